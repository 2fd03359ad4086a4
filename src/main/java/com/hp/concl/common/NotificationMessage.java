package com.hp.concl.common;

/**
 * Java object encapsulation of the notification message object.
 */
public class NotificationMessage
{
  /**
   * Schema class names only; this type has no instance state.
   */
  public static final String SCHEMACLASSNAME = "DRNotificationMessage";
  public static final String CONTAINMENTCLASSNAME = 
                               "DRConditionNotificationConnection";
}
