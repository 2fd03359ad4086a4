/*
 * Abstract checked exception that keeps the underlying exception and, when given, the SQL text
 * involved. log writes this exception's message and then the wrapped exception's message, each
 * only when non-null and non-empty; logWithStack adds this exception's stack.
 */
package com.hp.concl.common;

public abstract class SentryException extends Exception {
  private Exception originalException;
  private String sqlString;

  public SentryException(
    String message, Exception originalException, String sqlString) {
    super(message);
    initialize(originalException, sqlString);
  }
  public SentryException(
    String message, Exception originalException) {
    super(message);
    initialize(originalException);
  }
  /**
   * Leaves the message of this exception null, so log prints only the wrapped exception's message.
   */
  public SentryException(Exception originalException) {
    initialize(originalException);
  }
  private void initialize(Exception originalException,
    String sqlString) {
    initialize(originalException);
    this.sqlString = sqlString;
  }
  private void initialize(Exception originalException) {
    this.originalException = originalException;
  }
  public String getOriginalMessage() {
    return originalException.getMessage();
  }
  public void log(int severity) {
    if (getMessage() != null && getMessage().length() > 0) {
      DRLog.log(severity, getMessage());
    }
    if (getOriginalMessage() != null && getOriginalMessage().length() > 0) {
      DRLog.log(severity, getOriginalMessage());
    }
  }
  public void logWithStack(int severity) {
    log(severity);
    DRLog.logExceptionStack(severity, this);
  }
}
