package com.hp.concl.common;

import com.hp.cmomc.CMLog;

/**
 *  Class to handle local abort, assert, and exit.
 *  normally, this aborts or exits. Otherwise, it converts an
 *  exception to a runtime exception
 */
public class Program {
  /**
   * Both flags default to true, so failures end the process. When a flag is set false, failures
   * reach the caller as a RuntimeException instead.
   */
  private static boolean exitOnAbort = true;
  private static boolean exitOnException = true;

  public static void exit(int status, SentryException exception, String extraMsg) {
    DRLog.log(CMLog.LOGFATAL, extraMsg);
    exit(status, exception);
  }
  public static void exit(int status, SentryException exception) {
    exception.log(CMLog.LOGFATAL);
    if (exitOnException) {
      System.exit(status);
    } else {
      convertException(exception);
    }
  }
  public static void exit(int status, Exception exception, String extraMsg) {
    DRLog.log(CMLog.LOGFATAL, extraMsg);
    exit(status, exception);
  }
  public static void exit(int status, Exception exception) {
    DRLog.log(CMLog.LOGFATAL, exception.getMessage());
    if (exitOnException) {
      System.exit(status);
    } else {
      convertException(exception);
    }
  }
  /**
   * Always exits, whatever exitOnException holds.
   */
  public static void exit(int status, String msg) {
    DRLog.log(CMLog.LOGFATAL, msg);
    System.exit(status);
  }
  /**
   * A fresh Exception is created only so the current stack trace can be logged.
   */
  public static void abort(String msg) {
    DRLog.log(CMLog.LOGFATAL, msg);
    Exception e = new Exception();
    DRLog.logExceptionStack(CMLog.LOGFATAL, e);
    if (exitOnAbort) {
      System.exit(1);
    } else {
      convertException(e);
    }
  }
  public static void abort(Exception e, String msg) {
    DRLog.logExceptionAndStack(CMLog.LOGFATAL, e, msg);
    if (exitOnAbort) {
      System.exit(1);
    } else {
      convertException(e);
    }
  }
  /**
   * The trailing underscore is needed because assert is a Java keyword.
   */
  public static void assert_(boolean condition, String msg) {
    if (! condition) { abort(msg); }
  }
  public static void setExitOnAbort(boolean b) {
    DRLog.log(CMLog.LOGTRACE,
      "common library exitOnAbort is " + b);
    exitOnAbort = b;
  }
  public static void setExitOnException(boolean b) {
    DRLog.log(CMLog.LOGTRACE,
      "common library exitOnException is " + b);
    exitOnException = b;
  }
  /**
   * Runtime exceptions are rethrown unchanged. Checked ones are wrapped in a RuntimeException
   * whose message carries the class name and message, without chaining the cause.
   */
  private static void convertException(Exception e) {
    try {
      throw e;
    } catch (RuntimeException re) {
      throw re;
    } catch (Exception e2) {
      throw new RuntimeException("Converted exception " + 
	e2.getClass().getName() +
	": " +
	e2.getMessage());
    }
  }
  /**
   *  Check the number of objects in the JVM; log and run garbage collection
   *  if the number is greater than max
   *  <p/>
   *  @param count number of objects you're concerned about
   *  @param max maximum number of objects
   *  @param className name of object class you're counting
   */
  public static void checkObjectCount(int count, int max, String className) {
    // Logs at trace level only. System.gc is a request to the JVM, not a guarantee.
    if (count > max) {
      DRLog.log(CMLog.LOGTRACE, "Class " + className + " has " + count + " objects, max is " + max);
      System.gc();
      if (count > max) {
	DRLog.log(CMLog.LOGTRACE, "Even after garbage collection");
	DRLog.log(CMLog.LOGTRACE, "Class " + className + " has " + count + " objects, max is " + max);
      }
    }
  }
}
