package com.hp.concl.common;

/*
 * Notified by an ApiOperation when it has completed.
 */
public interface ApiOperationClient
{
	/** 
	 * Invoked when one of the operations the client waits for is done.
	 * @param completedOp The operation that finished.
	 * @param othersNotNeeded Whether the results from the other nodes are
	 *   not needed to know the result of the original API call.
	 */
	public void operationDone(ApiOperation completedOp, boolean othersNotNeeded);
}
