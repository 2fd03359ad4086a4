/*
 * Works out monitored statuses through MonitoredClusterStatus and MonitoredRecoveryStatus. Each
 * test table is built as SQL rows by the local object manager, one case a row, with the expected
 * result in the first column. Until its expiry time the monitored value is the last known status;
 * after it, the current status is used. Any malformed or inconsistent field gives Unmonitored. The
 * first test reads statuses from the live configuration and changes a recovery connection's last
 * known status to see isRecovering turn on.
 */
package com.hp.concl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;

import org.junit.Test;

public class MonitoredStatusTest extends ConclTestCase {
  /**
   * Cluster status instances, one case a row: the result expected, then the properties.
   * Times are milliseconds; 4102444800000 is in 2100.
   */
  private static final String CLUSTER_CASES =
    "select 'down' as expected, 'up' as clusterStatus, 'down' as lastKnownClusterStatus,"
    + " '2000' as timeClusterStatusLastSeen, '1000' as timeClusterStatusFirstFound,"
    + " '4102444800000' as timeClusterStatusExpires"     // not expired: the last known status
    + " union all select 'up', 'up', 'down', '5000', '1000', '5000'"  // expired, seen at expiry
    + " union all select 'Unmonitored', 'up', 'down', null, '1000', '5000'"
    + " union all select 'Unmonitored', 'Up', 'down', '2000', '1000', '5000'"
    + " union all select 'Unmonitored', 'up', 'gone', '2000', '1000', '5000'"
    + " union all select 'Unmonitored', 'up', 'down', 'soon', '1000', '5000'"
    + " union all select 'Unmonitored', 'up', 'down', '2000', '1000', '0'"
    + " union all select 'Unmonitored', 'up', 'down', '6000', '1000', '5000'"
    + " union all select 'Unmonitored', 'up', 'down', '2000', '3000', '5000'"
    + " union all select 'Unmonitored', 'up', 'down', '2000', '0', '5000'";

  /** Recovery status instances, one case a row; a null queryTime means now. */
  private static final String RECOVERY_CASES =
    "select 'primaryFailed' as expected, 'primaryEnabled' as status,"
    + " 'primaryFailed' as lastKnownStatus, '1000' as timeStatusLastSeen,"
    + " '4102444800000' as timeStatusExpires, null as queryTime"
    + " union all select 'primaryEnabled', 'primaryEnabled', 'primaryFailed', '1000', '5000', '6000'"
    + " union all select 'primaryFailed', 'primaryEnabled', 'primaryFailed', '1000', '5000', '5000'"
    + " union all select 'Unmonitored', 'primaryEnabled', 'primaryFailed', '1000', '5000', ''"
    + " union all select 'Unmonitored', 'primaryEnabled', 'primaryFailed', '1000', '5000', 'later'"
    + " union all select 'Unmonitored', 'PrimaryEnabled', 'primaryFailed', '1000', '5000', '2000'"
    + " union all select 'Unmonitored', 'primaryEnabled', 'primaryFailed', '0', '5000', '2000'"
    + " union all select 'Unmonitored', 'primaryEnabled', 'primaryFailed', '1000', '500', '2000'"
    + " union all select 'recoveryEnabled', 'recoveryEnabled', 'bogus', '1000', '5000', '6000'"
    + " union all select 'Unmonitored', 'recoveryEnabled', 'bogus', '1000', '5000', '2000'";

  @Test
  public void readsMonitoredStatusesAndWhetherAClusterIsRecovering() throws Exception {
    ContinentalCluster cc = ContinentalCluster.getLocalContinentalCluster();
    Cluster east = cc.getCluster("sgc-east");
    Cluster west = cc.getCluster("sgc-west");
    // West monitoring east reports up from the configured status rows.
    assertEquals("up", east.getMonitoredStatus(west));
    assertEquals("primaryEnabled", cc.getClusterRecoverySet(east, west).getMonitoredStatus());
    assertFalse(west.isRecovering(east));
    // primaryTimedout as the last known status of crs-east-west is enough for west to count as
    // recovering from east.
    sql("update DRClusterRecoveryConnection set lastKnownStatus = 'primaryTimedout'"
        + " where id = 'crs-east-west'");
    try {
      assertTrue(west.isRecovering(east));
    } finally {
      // Put back in finally so that later tests see primaryEnabled again.
      sql("update DRClusterRecoveryConnection set lastKnownStatus = 'primaryEnabled'"
          + " where id = 'crs-east-west'");
    }
  }

  @Test
  public void clusterStatusExpiryAndValidity() {
    // A missing instance gives Unmonitored.
    assertEquals("Unmonitored", MonitoredClusterStatus.evaluate(null));
    CMInstanceTable cases = LocalOM.instance().runSQL(CLUSTER_CASES);
    // Row 0 is not yet expired and gives its last known down. Row 1 was last seen at its own
    // expiry of 5000 and gives the current up. The other rows each break one rule: no last-seen
    // time, a capitalised Up, an unknown last known value, a non-numeric time, an expiry of 0, a
    // last-seen time after expiry, first found after last seen, and a first-found time of 0.
    for (int i = 0; i < cases.size(); i++) {
      CMInstance instance = cases.getInstanceAt(i);
      assertEquals("case " + i, instance.get("expected"), MonitoredClusterStatus.evaluate(instance));
    }
  }

  @Test
  public void recoveryStatusExpiryAndValidityWithQueryTime() {
    CMInstanceTable cases = LocalOM.instance().runSQL(RECOVERY_CASES);
    // The query time decides expiry. A null means now, which is not yet expired, so primaryFailed
    // is kept. 6000 is past 5000, so the current status is used. 5000 equals the expiry, so the
    // last known status still holds. An empty or non-numeric query time, a capitalised status, a
    // last-seen time of 0 and an expiry before last seen each give Unmonitored. The last known
    // bogus is ignored once expired, but if it must be used, it gives Unmonitored.
    for (int i = 0; i < cases.size(); i++) {
      CMInstance instance = cases.getInstanceAt(i);
      assertEquals("case " + i, instance.get("expected"), MonitoredRecoveryStatus.evaluate(instance));
    }
  }
}
