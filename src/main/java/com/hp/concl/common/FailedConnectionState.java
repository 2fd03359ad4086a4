/*
 * A terminal connection state for an AsyncOM: each transition out of it (start, success or another
 * failure) calls Program.abort, so no further connection event is expected once an attempt has
 * failed.
 */
package com.hp.concl.common;

/**
 * Mark that a connection attempt has failed
 */
public class FailedConnectionState extends ConnectionState {
    public static final String NAME = "FailedConnectionState";

    public FailedConnectionState(AsyncOM om) {
	super(NAME, om);
    }


    public ConnectionState startConnection() {
	Program.abort("Connection start from Failed state");
	return null;
    }


    protected ConnectionState connectionSucceeded() {
	Program.abort("Connection succeeded from Failed state");
	return null;
    }


    protected ConnectionState connectionFailed(Exception t) {
	Program.abort("Connection failed from Failed state");
	return null;
    }
}
