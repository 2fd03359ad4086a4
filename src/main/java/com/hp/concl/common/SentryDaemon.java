/*
 * Holds only the schema class name used for sentry daemon objects.
 */
package com.hp.concl.common;

public class SentryDaemon {
  public static String SCHEMACLASSNAME = "DRSentryDaemon";
}
