/*
 * Checks how CCPackage decides whether a package may start, using the role of each local package
 * and the state of the packages it conflicts with. It also covers how a package's status is put
 * together from its node statuses and the transition flag, and what the force flag does when the
 * status is unknown. Tests that change the configuration undo it in finally. Where the cached
 * continental cluster would hide the change, they clear it by reflection before and after, so each
 * test reads the data it expects.
 */
package com.hp.concl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.Test;

public class PackageTest extends ConclTestCase {
  /**
   * findLocal returns an array, or null for an unknown name, and every package used here has
   * exactly one match.
   */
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
    // An unknown package is not blocked from starting.
    assertNull(CCPackage.findLocal("nosuchpkg"));
    assertTrue(CCPackage.isOKToStart("nosuchpkg"));
  }

  @Test
  public void aCorruptConfigurationAllowsTheStart() throws Exception {
    // A second SGPackage row with the same name makes the lookup find two rows; that corrupt
    // configuration lets the start go ahead instead of blocking it.
    sql("insert into SGPackage values ('pkg-twin', 'salesdb_rec', 0, 0)");
    try {
      assertTrue(CCPackage.isOKToStart("salesdb_rec"));
    } finally {
      sql("delete from SGPackage where id = 'pkg-twin'");
    }
  }

  /** Forgets the continental cluster read so far, as a new process would. */
  private static void rereadConfiguration() throws Exception {
    // Clears the static cache field through reflection, with null as the target since it is
    // static, so the next getLocalContinentalCluster reads the data again.
    Field cached = ContinentalCluster.class.getDeclaredField("localContinentalCluster");
    cached.setAccessible(true);
    cached.set(null, null);
  }

  @Test
  public void groupsWithoutAPrimaryOrARecoveryPackageArePassedOver() throws Exception {
    // prg-orphan links only pkg-orphan-rec, which has no SGPackage row, and prg-solo links only
    // solo, so neither group has both a primary and a recovery package.
    sql("insert into SGPackage values ('pkg-solo', 'solo', 1, 0)");
    sql("insert into DRPackageRecoveryGroup values ('prg-orphan', 'orphan_group'),"
        + " ('prg-solo', 'solo_group')");
    sql("insert into DRContinentalClusterPackageRecoveryGroupContainment values"
        + " ('cc-sales', 'prg-orphan'), ('cc-sales', 'prg-solo')");
    sql("insert into DRPackageRecoveryGroupPackageConnection values"
        + " ('prgc-orphan-2', 'prg-orphan', 'pkg-orphan-rec', 2, 'sgc-east', 'orphan_rec'),"
        + " ('prgc-solo-1', 'prg-solo', 'pkg-solo', 1, 'sgc-west', 'solo')");
    sql("insert into DRPackageDataDependencyConnection values"
        + " ('dep-orphan', 'pkg-orphan-rec', 'pkg-orphan-rcv', 'orphan_rcv')");
    try {
      // The cache is cleared so that the two new groups are read.
      rereadConfiguration();
      assertTrue(CCPackage.isOKToStart("solo"));       // no recovery package, nothing conflicts
      // The incomplete groups are skipped without stopping the decision for packages of other
      // groups.
      assertTrue(CCPackage.isOKToStart("hrdb_snd"));
    } finally {
      sql("delete from SGPackage where id = 'pkg-solo'");
      sql("delete from DRPackageRecoveryGroup where id in ('prg-orphan', 'prg-solo')");
      sql("delete from DRContinentalClusterPackageRecoveryGroupContainment"
          + " where containeeId in ('prg-orphan', 'prg-solo')");
      sql("delete from DRPackageRecoveryGroupPackageConnection"
          + " where id in ('prgc-orphan-2', 'prgc-solo-1')");
      sql("delete from DRPackageDataDependencyConnection where id = 'dep-orphan'");
      // Read again after cleanup so that later tests do not keep the two groups.
      rereadConfiguration();
    }
  }

  @Test
  public void aRecoveryPackageWithAKnownFlagStillYieldsToItsRunningPrimary() throws Exception {
    // Without the data dependency there is no data receiver for salesdb_rec, so only its running
    // primary can block it.
    sql("delete from DRPackageDataDependencyConnection where id = 'dep-salesdb'");
    try {
      rereadConfiguration();                             // no data receiver to conflict
      CCPackage recovery = local("salesdb_rec");
      assertFalse(recovery.isEnabled());
      assertFalse(recovery.isOKToStart());
    } finally {
      sql("insert into DRPackageDataDependencyConnection values"
          + " ('dep-salesdb', 'pkg-salesdb-rec', 'pkg-salesdb-rcv', 'salesdb_rcv')");
      rereadConfiguration();
    }
  }

  @Test
  public void aPackageWithoutAClusterEndsTheProgram() {
    try {
      // No cluster makes getName fail with the program's abort message; with exit turned off by
      // ConclTestCase, this arrives as a RuntimeException.
      new SentryPackage("sentry-west", null).getName();
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.toString(), e.getMessage().contains("Could not find cluster for package"));
    }
    try {
      // getStatus fails the same way, but may throw a checked exception, hence the wider catch.
      new SentryPackage("sentry-west", null).getStatus();
      fail();
    } catch (Exception e) {
      assertTrue(e.toString(), e.getMessage().contains("Could not find cluster for package"));
    }
  }

  @Test
  public void readsStatusRunningEnabledAndTheUpNode() throws Exception {
    CCPackage hrdb = local("hrdb");
    assertEquals("up", hrdb.getStatus());
    assertTrue(hrdb.isRunning());
    assertTrue(hrdb.isEnabled());
    assertEquals("localhost", hrdb.getUpAddress());
    // findUpInstance gives the node where the package is up, and null when no node is up.
    assertEquals("localhost", hrdb.findUpInstance().getAddress());
    assertEquals("hrdb", hrdb.getName());
    assertEquals("west/hrdb", hrdb.getFullName());
    CCPackage rec = local("salesdb_rec");
    assertEquals("down", rec.getStatus());
    assertFalse(rec.isRunning());
    assertFalse(rec.isEnabled());
    assertNull(rec.findUpInstance());
  }

  /**
   * Pairs of node statuses show the order of precedence: starting beats down, down beats halted
   * whichever node has it, and failed beats halted. The package's transition flag overrides them
   * all and also counts as running.
   */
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
      // Both nodes are set back to down and the transition flag is cleared even if an assertion
      // failed.
      sql("update SGPackageNodeConnection set status = 'down' where objectId1 = 'pkg-salesdb-rec'");
      sql("update SGPackage set statusInTransition = 0 where id = 'pkg-salesdb-rec'");
    }
  }

  @Test
  public void anUndeterminedStatusLeavesTheStartToTheForceFlag() throws Exception {
    // With no node rows, the recovery package's status is unknown, so the decision rests on the
    // force flag alone.
    sql("delete from SGPackageNodeConnection where objectId1 = 'pkg-salesdb-rec'");
    try {
      CCPackage primary = local("salesdb");
      CCPackage recovery = local("salesdb_rec");
      String log = logOf(() -> {
        assertFalse(recovery.conflictingPackageCanStart());
        recovery.forceStartMessage(primary);
      });
      assertEquals("unknown", recovery.getStatus());
      // The message names the conflicting package and its cluster, and breaks the line before
      // cluster.
      assertTrue(log, log.contains("the salesdb can be forced to start on the\neast cluster"));
      sql("update DROptions set forceFlag = 1");
      assertTrue(local("salesdb_rec").conflictingPackageCanStart());
      // A null force flag counts as not set, the same as 0.
      sql("update DROptions set forceFlag = null");
      assertFalse(local("salesdb_rec").conflictingPackageCanStart());
    } finally {
      sql("update DROptions set forceFlag = 0");
      // Puts back the two node rows deleted above.
      sql("insert into SGPackageNodeConnection values ('pkg-salesdb-rec', 'node-w1', 'down'),"
          + " ('pkg-salesdb-rec', 'node-w2', 'down')");
    }
  }
}
