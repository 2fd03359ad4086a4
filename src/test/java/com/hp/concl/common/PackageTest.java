package com.hp.concl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PackageTest extends ConclTestCase {
  private static CCPackage local(String name) throws Exception {
    return CCPackage.findLocal(name)[0];
  }

  @Test
  public void decidesWhetherANamedPackageMayStart() throws Exception {
    assertTrue(local("salesdb") instanceof PrimaryPackage);
    assertTrue(CCPackage.isOKToStart("salesdb"));         // its recovery package is down, disabled
    assertTrue(local("salesdb_rec") instanceof RecoveryPackage);
    assertFalse(CCPackage.isOKToStart("salesdb_rec"));    // its primary is up and enabled
    assertTrue(local("salesdb_rcv") instanceof DataReceiverPackage);
    assertTrue(CCPackage.isOKToStart("salesdb_rcv"));
    assertTrue(local("hrdb_snd") instanceof DataSenderPackage);
    assertTrue(CCPackage.isOKToStart("hrdb_snd"));
    assertTrue(local("ccmonpkg_west") instanceof SentryPackage);
    assertTrue(CCPackage.isOKToStart("ccmonpkg_west"));
    assertNull(CCPackage.findLocal("nosuchpkg"));
    assertTrue(CCPackage.isOKToStart("nosuchpkg"));
  }

  @Test
  public void aCorruptConfigurationAllowsTheStart() throws Exception {
    sql("insert into SGPackage values ('pkg-twin', 'salesdb_rec', 0, 0)");
    try {
      assertTrue(CCPackage.isOKToStart("salesdb_rec"));
    } finally {
      sql("delete from SGPackage where id = 'pkg-twin'");
    }
  }

  @Test
  public void readsStatusRunningEnabledAndTheUpNode() throws Exception {
    CCPackage hrdb = local("hrdb");
    assertEquals("up", hrdb.getStatus());
    assertTrue(hrdb.isRunning());
    assertTrue(hrdb.isEnabled());
    assertEquals("localhost", hrdb.getUpAddress());
    assertEquals("localhost", hrdb.findUpInstance().getAddress());
    assertEquals("hrdb", hrdb.getName());
    assertEquals("west/hrdb", hrdb.getFullName());
    CCPackage rec = local("salesdb_rec");
    assertEquals("down", rec.getStatus());
    assertFalse(rec.isRunning());
    assertFalse(rec.isEnabled());
    assertNull(rec.findUpInstance());
  }

  @Test
  public void aNodeUpStartingOrStoppingWinsThenDownBeatsTheRest() throws Exception {
    try {
      sql("update SGPackageNodeConnection set status = case objectId2 when 'node-w1'"
          + " then 'down' else 'starting' end where objectId1 = 'pkg-salesdb-rec'");
      assertEquals("starting", local("salesdb_rec").getStatus());
      sql("update SGPackageNodeConnection set status = case objectId2 when 'node-w1'"
          + " then 'halted' else 'down' end where objectId1 = 'pkg-salesdb-rec'");
      assertEquals("down", local("salesdb_rec").getStatus());
      sql("update SGPackageNodeConnection set status = case objectId2 when 'node-w1'"
          + " then 'down' else 'halted' end where objectId1 = 'pkg-salesdb-rec'");
      assertEquals("down", local("salesdb_rec").getStatus());
      sql("update SGPackageNodeConnection set status = case objectId2 when 'node-w1'"
          + " then 'halted' else 'failed' end where objectId1 = 'pkg-salesdb-rec'");
      assertEquals("failed", local("salesdb_rec").getStatus());
      sql("update SGPackage set statusInTransition = 1 where id = 'pkg-salesdb-rec'");
      assertEquals("in transition", local("salesdb_rec").getStatus());
      assertTrue(local("salesdb_rec").isRunning());
    } finally {
      sql("update SGPackageNodeConnection set status = 'down' where objectId1 = 'pkg-salesdb-rec'");
      sql("update SGPackage set statusInTransition = 0 where id = 'pkg-salesdb-rec'");
    }
  }

  @Test
  public void anUndeterminedStatusLeavesTheStartToTheForceFlag() throws Exception {
    sql("delete from SGPackageNodeConnection where objectId1 = 'pkg-salesdb-rec'");
    try {
      CCPackage primary = local("salesdb");
      CCPackage recovery = local("salesdb_rec");
      String log = logOf(() -> {
        assertFalse(recovery.conflictingPackageCanStart());
        recovery.forceStartMessage(primary);
      });
      assertEquals("unknown", recovery.getStatus());
      assertTrue(log, log.contains("the salesdb can be forced to start on the\neast cluster"));
      sql("update DROptions set forceFlag = 1");
      assertTrue(local("salesdb_rec").conflictingPackageCanStart());
    } finally {
      sql("update DROptions set forceFlag = 0");
      sql("insert into SGPackageNodeConnection values ('pkg-salesdb-rec', 'node-w1', 'down'),"
          + " ('pkg-salesdb-rec', 'node-w2', 'down')");
    }
  }
}
