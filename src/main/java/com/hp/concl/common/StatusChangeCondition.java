package com.hp.concl.common;

/**
 * A StatusChangeCondition causes the CC to perform an action
 * whenever the WatchRequest status changes.
 */
public class StatusChangeCondition {
  /** schema class name */
  static public String SCHEMACLASSNAME = "DRStatusChangeCondition";
}
