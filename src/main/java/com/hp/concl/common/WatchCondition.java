package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;

/**
 * A WatchCondition represents a WatchRequest's
 * notification preferences.  When conditions
 * are met, the CC performs the associated
 * recovery action.
 */

public abstract class WatchCondition extends CCSchemaObject
{
  // private data
  private WatchRequest watchRequest;

  /** WatchRequest has one WatchCondition for each of these schema classes */
  public static final String CONTAINMENTCLASSNAME = "DRWatchConditionContainment";

  /**
   * Constructor
   * @param schemaClassName name of schemaclass on which this object is based
   * @param instance instance from which to get properties
   * @param watchRequest the request associated with this condition
   *
   */
  public WatchCondition(String schemaClassName, CMInstance instance, WatchRequest watchRequest) {
    // this request is what getWatchRequest returns later
    super(schemaClassName, instance);
    initialize(watchRequest);
  }

  private void initialize(WatchRequest watchRequest) {
    this.watchRequest = watchRequest;
  }

  /**
   * Find WatchRequest's instance(s) of a given schema class.
   * @param watchRequest request for which to find instances
   * @param schemaClassName name of schema class of instance(s) to find
   * @return CMInstanceTable of instances found, could be empty/null
   */
  static protected CMInstanceTable findInstances(WatchRequest watchRequest, String schemaClassName) {
    // get instances of the schema class contained by the request
    CMInstanceTable instances = LocalOM.instance().runSQL(Select.findContainees(
      "*",
      watchRequest.getId(),
      CONTAINMENTCLASSNAME,
      schemaClassName));
    // Instances of schemaClassName contained by the request through the containment class, queried
    // on the local node; the result may be null or empty
    return instances;
  }

  /**
   * Get the value of the RecoveryEnabled property of this WatchCondition.
   * @return true==perform the configured recovery action
   */
  public boolean getRecoveryEnabled() {
    // true means the configured recovery action is performed when the condition is met
    return super.getBooleanProperty("recoveryEnabled");
  }

  /**
   * Get WatchRequest to which this condition belongs.
   * @return request for which this condition waits
   */
  public WatchRequest getWatchRequest() {
    // a condition built with a null request is caught here, on first use, not in the constructor
    Program.assert_(watchRequest != null, "Null WatchRequest");
    return watchRequest;
  }
}
