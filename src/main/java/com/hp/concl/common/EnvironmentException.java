/*
 * Signals an environment problem by wrapping a cause exception as a SentryException, optionally
 * with a message and details.
 */
package com.hp.concl.common;

/**
 * Indicates some problem in the environment.
 */
public class EnvironmentException extends SentryException {
    public EnvironmentException(String msg, Exception e, String details) {
	super(msg, e, details);
    }


    public EnvironmentException(String msg, Exception e) {
	super(msg, e);
    }


    public EnvironmentException(Exception e) {
	super(e);
    }
}
