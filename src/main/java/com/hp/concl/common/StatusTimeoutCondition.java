package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;

import java.util.Vector;

/**
 * The StatusTimeoutCondition causes the CC to perform the
 * expected recovery action if a WatchRequest stays in the
 * statusValue for timeout milliseconds.
 */
public class StatusTimeoutCondition extends WatchCondition {
  /** value returned by getSchemaClassName */
  public final static String SCHEMACLASSNAME = "DRStatusTimeoutCondition";

  /**
   * Find all StatusTimeoutConditions for a given WatchRequest and status value.
   * @param watchRequest watch request for which conditions are sought
   * @param statusValue we only want conditions that are waiting on this value
   * @return array of StatusTimeoutConditions, null if there aren't any
   */
  static public StatusTimeoutCondition[] find(WatchRequest watchRequest, String statusValue) {
    // find StatusTimeoutConditions for the request
    CMInstanceTable instances = WatchCondition.findInstances(watchRequest, SCHEMACLASSNAME);
    // null is returned only when the request has no such conditions at all; when none has this
    // statusValue the result is an empty array
    if (instances == null || instances.size() == 0) {
      DRLog.log(CMLog.LOGTRACE, "Found no status timeout conditions for " + watchRequest.getId());
      return null;
    }

    // build array of StatusTimeoutCondition with this statusValue
    Vector conditions = new Vector();
    for (int i = 0; i < instances.size(); i++) {
      CMInstance instance = instances.getInstanceAt(i);
      // statusValue must not be null; an instance whose statusValue is null never matches
      if (statusValue.equals(getStatusValue(instance))) {
        conditions.addElement(new StatusTimeoutCondition(instance, watchRequest));
      }
    }

    // convert Vector to array
    StatusTimeoutCondition[] result = new StatusTimeoutCondition[conditions.size()];
    conditions.copyInto(result);

    return result;
  }

  /**
   * Constructor
   * @param instance the schema object
   * @param watchRequest the request associated with this condition
   */
  public StatusTimeoutCondition(CMInstance instance, WatchRequest watchRequest) {
    super(SCHEMACLASSNAME, instance, watchRequest);
  }

  /**
   * Get the last StatusTimeout event for this condition.
   * @return last event, null if it none have occurred
   */
  public StatusTimeoutEvent getLastEvent() {
    // highest timestamps first, so element 0 is the newest event
    StatusTimeoutEvent[] events = StatusTimeoutEvent.findSorted(this, false /*highest first*/);
    if (events != null && events.length > 0) {
      return events[0];
    }
    DRLog.log(CMLog.LOGTRACE, "Found no events for timeout " + getId());
    return null;
  }

  /**
   * Get the status on which this condition waits.
   * @return status value
   */
  public String getStatusValue() {
    return super.getStringProperty("statusValue");
  }

  /**
   * Get the length of time this condition waits for the WatchRequest
   * to get out of the statusValue.
   * @return milliseconds to wait
   */
  public int getTimeout() {
    // milliseconds, held as an int property
    return super.getIntProperty("timeout");
  }

  /**
   * Get the status value directly from a schema instance.
   * @param instance the schema object
   * @return status value
   */
  static public String getStatusValue(CMInstance instance) {
    // a null instance fails the assertion before the property is read
    Program.assert_(instance != null, "Null instance");
    return (String) instance.get("statusValue");
  }
}
