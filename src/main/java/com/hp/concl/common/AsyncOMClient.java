package com.hp.concl.common;

/*
 * Notified by an AsyncOM about the outcome of a connection attempt.
 */
public interface AsyncOMClient
{
	/**
	 * Notification upon failure of a connection initiated by startConnection().
	 * Not called if the call to connect synchronously fails, with the usual
	 * ConnectException.
	 * @param asyncOM A reference to the AsyncOM instance that has failed to connect.
	 * @param e A description of the error.
	 */
	void connectionFailed(AsyncOM asyncOM, Exception e);

	/**
	 * Notification upon success of a connection initiated by startConnection().
	 */
	void connectionSucceeded(AsyncOM asyncOM);
}
