/*
 * Holds only a schema class name string, with no behavior.
 */
package com.hp.concl.common;

public class EmsMonitor {

    public static final String SCHEMACLASSNAME = "DREmsMonitorDaemon";

}
