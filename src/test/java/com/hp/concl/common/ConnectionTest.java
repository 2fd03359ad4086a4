/*
 * Checks the two ways of reaching the object manager. LocalOM queries synchronously, and its three
 * SQL methods answer errors differently. AsyncOM connects in the background and reports to
 * AsyncOMClient callbacks, which Client puts on a queue for the test thread to wait on. A node
 * whose connection failed keeps the exception, refuses later starts with the same message and ends
 * operations with that stored failure.
 */
package com.hp.concl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ConnectionTest extends ConclTestCase {
  /** Keeps what each connection attempt told it. */
  static class Client implements AsyncOMClient {
    /**
     * The callbacks come from the connecting thread, so a blocking queue hands them to the test
     * thread safely.
     */
    BlockingQueue<Object> told = new LinkedBlockingQueue<Object>();

    public void connectionFailed(AsyncOM asyncOM, Exception e) {
      told.add(e);
    }

    public void connectionSucceeded(AsyncOM asyncOM) {
      told.add("connected");
    }

    /**
     * A 20 s poll gives null when no callback arrives, so the assertion fails instead of the test
     * hanging.
     */
    Object outcome() throws InterruptedException {
      return told.poll(20, TimeUnit.SECONDS);
    }
  }

  @Test
  public void queriesTheLocalObjectManager() throws Exception {
    LocalOM om = LocalOM.instance();
    assertEquals("salesconcl", om.runSQL("select name from DRContinentalCluster").get("name"));
    assertEquals("west", om.drSQL("select clusterName from DRContinentalClusterClusterContainment"
                                  + " where containeeId = 'sgc-west'").get("clusterName"));
    // debugSQL returns the result table; one SGCluster row is configured.
    assertEquals(1, om.debugSQL("select id from SGCluster").size());
  }

  @Test
  public void queryErrorsGiveTheErrnoOrExit() {
    LocalOM om = LocalOM.instance();
    try {
      om.drSQL("select * from NoSuchClass");
      fail();
    } catch (DRProviderException e) {
      assertEquals(1, e.getError());
    }
    try {
      om.runSQL("select * from NoSuchClass");
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("CMProviderException"));
    }
    assertNull(om.debugSQL("select * from NoSuchClass"));
  }

  @Test
  public void connectsAsynchronouslyAndTellsTheClient() throws Exception {
    AsyncOM om = new AsyncOM("localhost");
    Client client = new Client();
    // The connection is made in the background, so the first check is false and the client hears
    // the outcome later.
    assertFalse(om.isConnected(client));
    assertEquals("connected", client.outcome());
    assertTrue(om.isConnected());
  }

  @Test
  public void aFailedNodeTellsItsClientsAndRefusesLaterStarts() throws Exception {
    // The .invalid top-level name is reserved and never resolves, so the connection must fail with
    // UnknownHostException.
    AsyncOM om = new AsyncOM("no-such-host.invalid");
    Client client = new Client();
    om.startConnection(client);
    Object told = client.outcome();
    assertTrue(String.valueOf(told), told instanceof UnknownHostException);
    assertSame(told, om.getException());
    try {
      // Once failed, the node refuses a new start with a ConnectException that carries the first
      // failure's message.
      om.startConnection(new Client());
      fail();
    } catch (ConnectException e) {
      assertEquals(((Exception) told).getMessage(), e.getMessage());
    }
    // an operation on it ends at once with the stored failure
    ApiOperation[] ops = new SqlOperation("select id from SGCluster").run(new AsyncOM[] {om}, 10000);
    // The operation gets the stored exception object itself, without a new connection attempt.
    assertSame(told, ops[0].getException());
  }
}
