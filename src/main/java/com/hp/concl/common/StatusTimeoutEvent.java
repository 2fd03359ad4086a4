package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;

/**
 * StatusTimeoutEvents are generated whenever a WatchRequest has remained in
 * a given status for a specified period of time.
 */
public class StatusTimeoutEvent extends ConditionMetEvent
{
  /**
   * Find, sort and filter status timeout events for a WatchRequest and State.
   * @param statusTimeoutCondition condition that caused the events
   * @param lowestFirst true if result should be sorted with lowest timestamps first
   * @return filtered and sorted array of StatusTimeoutEvents, null if there aren't any
   */
  static public StatusTimeoutEvent[] findSorted(StatusTimeoutCondition statusTimeoutCondition, boolean lowestFirst) {
    // sorted by timestamp
    CMInstanceTable instances = getInstances(statusTimeoutCondition, true /*sorted*/, !lowestFirst);
    if (instances == null) {
      return null;
    }

    // construct array from table
    StatusTimeoutEvent[] events = new StatusTimeoutEvent[instances.size()];
    for (int i = 0; i < events.length; i++) {
      events[i] = new StatusTimeoutEvent(instances.getInstanceAt(i), statusTimeoutCondition);
    }

    return events;
  }

  /**
   * Constructor
   * @param instance CMInstance of the event
   * @param statusTimeoutCondition condition that caused the event
   */
  public StatusTimeoutEvent(CMInstance instance, StatusTimeoutCondition statusTimeoutCondition) {
    super(instance, statusTimeoutCondition);
  }

  /**
   * Determine whether a StatusTimeoutEvent is still current.  It is not current if
   * the status for which it was registered has changed or if there are StatusTimeoutEvents
   * which are newer but have shorter timeout values.  Example:  the new timeout value
   * indicates that the request was stuck during a previous reload request, but it
   * went into the current reload request and got stuck again in that one.
   * @return true if the StatusTimeoutEvent is still current
   */
  public boolean isCurrent() {
	  // check if the status has changed since the event
	  long timestamp = super.getTimestamp(); // simple getter
	  WatchRequest watchRequest = getStatusTimeoutCondition().getWatchRequest();
	  // any status change after this event's timestamp makes the event stale
	  StatusChangeEvent[] statusChangeEvents = StatusChangeEvent.findLaterThan(timestamp, watchRequest, false /*sorted*/, false /*lowestFirst*/);
	  if (statusChangeEvents != null) {
	      /*
	       * the status has changed since the event was registered, so it
	       * does not apply to the current status anymore
	       */
		  return false;
	  }

	  StatusTimeoutCondition statusTimeoutCondition = getStatusTimeoutCondition();
	  // without its condition the event cannot be compared, so it is not current
	  if (statusTimeoutCondition == null) {
	    DRLog.log(CMLog.LOGTRACE, "Could not find StatusTimeoutCondition for event " + getId());
	    return false;
	  }

		// go through all the status timeout events
	  StatusTimeoutEvent[] events = StatusTimeoutEvent.findSorted(statusTimeoutCondition, false);
	  // no events at all for the condition counts as not current
	  if (events == null) {
	  	DRLog.log(CMLog.LOGTRACE, "No events to compare with in isCurrent");
	  	return false;
	  }
	  // A newer event for the same status with a shorter timeout supersedes this one, e.g. this
	  // event at time 100 with 60000 ms is dropped if another at time 200 has 30000 ms
	  for (int i = 0; i < events.length; i++) {
	      StatusTimeoutEvent event = events[i];
	      // newer event with shorter timeout?
			  if (event.getTimestamp() > timestamp &&
		          event.getStatusValue().equals(getStatusValue()) &&
		          event.getTimeout() < getTimeout())
			  {
		    DRLog.log(CMLog.LOGTRACE, "StatusTimeoutEvent " + getId() + "discarded because of event " + event.getId());
			  	return false;
			  }
	  }

	  return true;
  }

  /**
   * Get the condition that registered for this event.
   * @return describes the condition for this event, null if there isn't one
   */
  public StatusTimeoutCondition getStatusTimeoutCondition() {
    return (StatusTimeoutCondition)super.getWatchCondition();
  }

  /**
   * Get the status for this timeout event.
   * @return status name
   */
  public String getStatusValue() {
    return getStatusTimeoutCondition().getStatusValue();
  }

  /**
   * Get the timeout value for this timeout event.
   * @return timeout in milliseconds
   */
  public long getTimeout() {
    // the int timeout of the condition widened to long
    return getStatusTimeoutCondition().getTimeout();
  }
}
