/*
 * Tests the watch model against the fixture objects of the local continental cluster. It covers
 * the request found for sgc-west and sgc-east, its unreachable condition, and the status-change
 * and condition-met events tied to them. One test adds a later status row only for the length of
 * its check.
 */
package com.hp.concl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WatchTest extends ConclTestCase {
  private static ClusterStatusWatchRequest westWatchingEast() throws Exception {
    ContinentalCluster cc = ContinentalCluster.getLocalContinentalCluster();
    return ClusterStatusWatchRequest.find(cc.getCluster("sgc-west"), cc.getCluster("sgc-east"));
  }

  private static StatusTimeoutCondition unreachable() throws Exception {
    // Takes the first match; readsConditionsAndTheirEvents checks that there is exactly one.
    return StatusTimeoutCondition.find(westWatchingEast(), "unreachable")[0];
  }

  @Test
  public void findsAWatchRequestAndItsStatus() throws Exception {
    ContinentalCluster cc = ContinentalCluster.getLocalContinentalCluster();
    ClusterStatusWatchRequest request = westWatchingEast();
    assertEquals("watch-west-east", request.getId());
    // Requests are directional: swapping the two clusters finds nothing and gives null.
    assertNull(ClusterStatusWatchRequest.find(cc.getCluster("sgc-east"), cc.getCluster("sgc-west")));
    // A condition leads back to the request it belongs to.
    assertEquals("watch-west-east", ClusterStatusWatchRequest.find(unreachable()).getId());
    // The cluster looked up as sgc-east reports its name as east.
    assertEquals("east", request.getTargetCluster().getName());
    assertEquals(60000, request.getPollingInterval());
    assertTrue(request.getQueryString().startsWith("select clusterStatus from"));
    assertEquals("up", request.getClusterStatus());
    assertEquals("primaryEnabled", request.getRecoveryStatus());
  }

  @Test
  public void readsConditionsAndTheirEvents() throws Exception {
    ClusterStatusWatchRequest request = westWatchingEast();
    StatusTimeoutCondition[] conditions = StatusTimeoutCondition.find(request, "unreachable");
    assertEquals(1, conditions.length);
    StatusTimeoutCondition condition = conditions[0];
    assertEquals(300000, condition.getTimeout());
    assertTrue(condition.getRecoveryEnabled());
    // A condition type with no match gives an empty array, whereas findLaterThan below gives null.
    assertEquals(0, StatusTimeoutCondition.find(request, "error").length);

    StatusTimeoutEvent last = condition.getLastEvent();
    assertEquals(1765000900000L, last.getTimestamp());
    assertEquals("east unreachable for 15 minutes", last.getContent());
    assertTrue(last.isCurrent());

    StatusChangeEvent[] changes = StatusChangeEvent.findLaterThan(1764999999999L, request, false, true);
    assertEquals(1, changes.length);
    assertEquals("status-1", changes[0].getId());
    // The bound is exclusive. status-1 is found after 1764999999999 but not after 1765000000000,
    // so it is stamped 1765000000000.
    assertNull(StatusChangeEvent.findLaterThan(1765000000000L, request, false, true));

    ConditionMetEvent[] met = ConditionMetEvent.find(condition);
    assertEquals(2, met.length);
    assertEquals("cond-unreachable", met[1].getSource());
  }

  @Test
  public void aLaterStatusChangeMakesAnEventStale() throws Exception {
    StatusTimeoutCondition condition = unreachable();
    // 1765001000000, zero-padded to 20 digits, is later than the last event's 1765000900000, so
    // that event is no longer current.
    sql("insert into DRStatusEvent values ('status-later', 'watch-west-east',"
        + " '00000001765001000000', 'east is down')");
    try {
      assertFalse(condition.getLastEvent().isCurrent());
    } finally {
      // Removing the row keeps the last event current for the other test, which asserts that it
      // is.
      sql("delete from DRStatusEvent where id = 'status-later'");
    }
  }

  @Test
  public void conditionMetEventsSortNewestFirstWhenDescending() throws Exception {
    StatusTimeoutCondition condition = unreachable();
    ConditionMetEvent[] descending = ConditionMetEvent.findSorted(condition, true);
    assertEquals("met-2", descending[0].getId());
    assertEquals("met-1", descending[1].getId());
    assertEquals("met-1", ConditionMetEvent.findSorted(condition, false)[0].getId());
    // The last event carries the id of the first condition-met event in the descending sort.
    assertEquals("met-2", condition.getLastEvent().getId());
  }
}
