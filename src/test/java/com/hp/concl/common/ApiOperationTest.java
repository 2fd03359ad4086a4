/*
 * Runs operations against the local object manager through AsyncOM connections and checks what run
 * gives back for each kind of target. A cluster, a continental cluster or an array of AsyncOMs
 * yields one operation per node address, while a single AsyncOM yields a result read straight with
 * get. Queries, property matching, a delete on every node and deadlines are covered, including an
 * operation that answers after it has timed out and a caller that is woken when a connection fails
 * and no client is set.
 */
package com.hp.concl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.UnknownHostException;

import org.junit.Test;

public class ApiOperationTest extends ConclTestCase {
  /**
   * The recursive query has no stopping condition, so count(*) never returns and each run using it
   * can only end at its deadline.
   */
  private static final String ENDLESS =
    "with recursive r(i) as (select 1 union all select i + 1 from r) select count(*) as n from r";

  /** An operation that answers only after a second, whatever its deadline. */
  static class LateOperation extends ApiOperation {
    /**
     * Sleeps a full second whatever deadline the run was given, so a 300 ms deadline always passes
     * before the answer.
     */
    public void run() {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        // answer now
      }
      // Result and done are both set after the deadline has passed; the last test checks that this
      // late result is not kept.
      setResult("late");
      operationDone();
    }

    public ApiOperation[] cloneMe(int count) {
      return cloneMe(new ApiOperation[count]);
    }
  }

  /**
   * The counts follow the node addresses: sgc-west has two and the continental cluster has three,
   * every one of them localhost.
   */
  @Test
  public void runsOnEveryNodeOfAClusterAContinentalClusterOrAList() throws Exception {
    ContinentalCluster cc = ContinentalCluster.getLocalContinentalCluster();
    StringPropertyQuery[] onWest = (StringPropertyQuery[])
      new StringPropertyQuery("select name from SGPackage where id = 'pkg-hrdb'", "name")
        .run(cc.getCluster("sgc-west"), 10000);
    assertEquals(2, onWest.length);
    assertEquals("hrdb", StringPropertyQuery.getNonNullValue(onWest));

    // Each of the three per-node copies reads the same row, so every copy must hold the same name.
    ApiOperation[] onConcl = new SqlOperation("select name from DRContinentalCluster").run(cc, 10000);
    assertEquals(3, onConcl.length);
    for (ApiOperation op : onConcl)
      assertEquals("salesconcl", ((SqlOperation) op).getResultValue(0, "name"));

    ApiOperation[] onList = new SqlOperation("select id from SGCluster")
      .run(new AsyncOM[] {new AsyncOM("localhost")}, 10000);
    assertEquals("sgc-west", ((SqlOperation) onList[0]).nextResultValue("id"));

    // With a single AsyncOM, run returns the result itself instead of an operation array, so get
    // reads the column directly.
    assertEquals("sgc-west", new SqlOperation("select id from SGCluster")
                 .run(new AsyncOM("localhost"), 10000).get("id"));
  }

  /**
   * match takes a separator, so "up,starting" gives the two values up and starting. These are
   * compared exactly: the row Up does not match up, and the first matching value is starting.
   */
  @Test
  public void propertyQueriesMatchExactlyAndSkipNulls() {
    StringPropertyQuery query = new StringPropertyQuery(
      "select 'down' as status union all select 'Up' union all select 'starting'", "status");
    query.match("up,starting", ",");
    StringPropertyQuery[] results = (StringPropertyQuery[])
      query.run(new AsyncOM[] {new AsyncOM("localhost")}, 10000);
    assertEquals("starting", StringPropertyQuery.getMatchingValue(results));
    assertTrue(results[0].gotMatchingValue());
    // Values are indexed by row; index 1 is the second row, Up, kept even though it did not match.
    assertEquals("Up", results[0].getValue(1));

    // No match is set here; getNonNullValue skips the null first row and returns down.
    StringPropertyQuery[] nulls = (StringPropertyQuery[])
      new StringPropertyQuery("select null as status union all select 'down'", "status")
        .run(new AsyncOM[] {new AsyncOM("localhost")}, 10000);
    assertEquals("down", StringPropertyQuery.getNonNullValue(nulls));
    assertFalse(nulls[0].gotMatchingValue());
    StringPropertyQuery afterNull = new StringPropertyQuery(
      "select null as status union all select 'up'", "status");
    afterNull.match("up", ",");
    assertEquals("up", StringPropertyQuery.getMatchingValue((StringPropertyQuery[])
      afterNull.run(new AsyncOM[] {new AsyncOM("localhost")}, 10000)));
    // After the cursor is reset, nextValue returns the first row again, which is the null.
    nulls[0].resetCursor();
    assertNull(nulls[0].nextValue());
  }

  /**
   * Both addresses of sgc-west are localhost, so both copies delete from one store. The second
   * copy finds no row and must still report a result without aborting.
   */
  @Test
  public void aDeleteRunsOnAllNodes() throws Exception {
    sql("insert into DRStatusEvent values ('status-gone', 'watch-west-east',"
        + " '00000000000000000001', 'to be deleted')");
    try {
      ApiOperation[] ops = new DeleteOperation("delete from DRStatusEvent where id = 'status-gone'")
        .run(ContinentalCluster.getLocalContinentalCluster().getCluster("sgc-west"), 10000);
      assertEquals(2, ops.length);
      for (ApiOperation op : ops) {
        assertNotNull(op.getResult());
        assertFalse(op.getAborted());
      }
      assertEquals(0, LocalOM.instance()
                   .runSQL("select id from DRStatusEvent where id = 'status-gone'").size());
    } finally {
      // Removes the row even if an assertion failed, so later tests do not see it.
      sql("delete from DRStatusEvent where id = 'status-gone'");
    }
  }

  @Test(timeout = 30000)
  public void operationsEndAtTheirDeadline() throws Exception {
    try {
      // A synchronous run on one AsyncOM reports its deadline as an InterruptedException instead
      // of returning.
      new SqlOperation(ENDLESS).run(new AsyncOM("localhost"), 300);
      fail();
    } catch (InterruptedException e) {
      // the synchronous run timed out
    }
    long start = System.currentTimeMillis();
    // The array form does not throw: the operation comes back marked done with no result, well
    // under the 5 s bound.
    ApiOperation[] ops = new SqlOperation(ENDLESS).run(new AsyncOM[] {new AsyncOM("localhost")}, 500);
    assertTrue(System.currentTimeMillis() - start < 5000);
    assertTrue(ops[0].getDone());
    assertNull(ops[0].getResult());

    // an operation the multiplexer times out keeps the time-out, and its late answer is dropped
    ApiOperation[] late = new LateOperation().run(new AsyncOM[] {new AsyncOM("localhost")}, 300);
    assertTrue(String.valueOf(late[0].getException()),
               late[0].getException() instanceof InterruptedException);
    assertTrue(late[0].getTimedOut());
    // Waits past the one-second answer of LateOperation, so the null result proves its late
    // setResult was dropped.
    Thread.sleep(1500);
    assertNull(late[0].getResult());
  }

  /**
   * Passing null as the client leaves waiting on the operation's own monitor as the only way to
   * hear about a failed connection.
   */
  @Test(timeout = 30000)
  public void withNoClientACallerWaitingOnTheOperationIsWokenWhenTheConnectionFails()
    throws Exception {
    SqlOperation op = new SqlOperation("select id from SGCluster");
    long start = System.currentTimeMillis();
    // Holding op's monitor across start means a notify from the failing connection has to wait
    // until op.wait releases the monitor, so the wake-up cannot be lost.
    synchronized (op) {
      assertTrue(op.start(new AsyncOM("no-such-host.invalid"), start + 20000, null));
      op.wait(10000);
    }
    // The 8 s bound lies well below the 20 s deadline, so the wake-up comes from the failure and
    // not from the deadline.
    assertTrue(System.currentTimeMillis() - start < 8000);
    assertTrue(op.getException() instanceof UnknownHostException);
  }
}
