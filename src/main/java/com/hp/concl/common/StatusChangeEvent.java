package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;

import java.util.Date;

/**
 * A StatusChangeEvent is generated whenever WatchRequest's status
 * changes.  It is referenced by StatusTimeoutEvent's to determine
 * if the WatchRequest status did not change in a period of time.
 * A StatusChangeEvent has no corresponding condition.
 *
 */
public class StatusChangeEvent extends CCEvent {
  /** value returned by getSchemaClassName */
  public final static String SCHEMACLASSNAME = "DRStatusEvent";

  /**
   * Constructor
   * @param instance the schema object
   * @param watchRequest the request associated with this event
   */
  public StatusChangeEvent(CMInstance instance, WatchRequest watchRequest) {
    super(SCHEMACLASSNAME, instance, watchRequest);
  }

  /**
   * Get status change events for request that are after a given time.
   * @param time time must be later than time to be considered,
   * expressed as result of System.currentTimeMillis()
   * @param watchRequest WatchRequest for which events are sought
   * @param sorted true==sort the result by timestamp
   * @param lowestFirst true==sort the result with lowest timestamps first
   * @return sorted and filtered array, null if there aren't any
   */
  static public StatusChangeEvent[] findLaterThan(
      long time,
      WatchRequest watchRequest,
      boolean sorted,
      boolean lowestFirst) {
    String timestamp = Long.toString(time);
    // Left-pad with zeros to 20 digits so the quoted string comparison in the query orders like
    // the numbers, e.g. 1000 becomes "00000000000000001000"; 20 digits holds any non-negative long
    timestamp = Text.repeatChars('0', 20 - timestamp.length()) + timestamp;
    // only events whose source is this request and whose timestamp is strictly later than time
    CMInstanceTable instances = CCEvent.getInstances(watchRequest, SCHEMACLASSNAME,
        " where timestamp > \"" + timestamp + "\"" +
        " and source = \"" + watchRequest.getId() + "\"",
        sorted, lowestFirst);

    // only a null table returns null; an empty table gives an empty array
    if (instances == null) {
      DRLog.log(CMLog.LOGTRACE, "Found no status change events for " + watchRequest.getId() + " after " + new Date(time));
      return null;
    }
    DRLog.log(CMLog.LOGTRACE, "Found " + instances.size() + " status change events for " + watchRequest.getId() + " after " + new Date(time));

    StatusChangeEvent[] events = new StatusChangeEvent[instances.size()];
    for (int i = 0; i < events.length; i++) {
      events[i] = new StatusChangeEvent(instances.getInstanceAt(i), watchRequest);
    }
    return events;
  }
}
