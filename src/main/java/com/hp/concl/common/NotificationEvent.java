package com.hp.concl.common;

/**
 * Java object encapsulation of the notification event object.
 */
public class NotificationEvent
{
  /**
   * Schema class name only; this type has no instance state.
   */
  public static final String SCHEMACLASSNAME = "DRNotificationEvent";
}
