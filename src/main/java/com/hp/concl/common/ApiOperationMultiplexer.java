package com.hp.concl.common;

import com.hp.cmomc.CMLog;

import java.util.Date;

/**
 * Starts, monitors, and completes one API operation on multiple nodes.
 */
public class ApiOperationMultiplexer
	implements ApiOperationClient
{
	/** When multiplexing an operation to cluster nodes. */
	public ApiOperationMultiplexer(Cluster cluster)
	{
		DRLog.log(CMLog.LOGDEBUG, "Initializing ApiOpMultiplexer for cluster " + cluster.getName());

		initialize(cluster.getAsyncOMs());
	}
	
	/** When multiplexing an operation to continental cluster nodes. */
	public ApiOperationMultiplexer(ContinentalCluster concl)
	{
		DRLog.log(CMLog.LOGDEBUG, "Initializing ApiOpMultiplexer for concl " + concl.getName());

		initialize(concl.getAsyncOMs());
	}
	
	/** When multiplexing an operation to different addresses */
	public ApiOperationMultiplexer(AsyncOM[] asyncOMs)
	{
		DRLog.log(CMLog.LOGDEBUG, "Initializing ApiOpMultiplexer for addresses");
		initialize(asyncOMs);
	}
	
	private void initialize(AsyncOM[] asyncOMs)
	{
		this.asyncOMs = asyncOMs;
		firstTime = true;
	}
	
	public synchronized ApiOperation[] run(ApiOperation operation, long timeToQuit)
	{
		DRLog.log(CMLog.LOGDEBUG, "Starting api op " + operation);

		boolean status = false;	/* True if the operation started on at least one node */

		// One clone per address, in the same order as asyncOMs. ops is replaced on every run.
		ops = operation.cloneMe(asyncOMs.length);
		
		// The first run starts on every address. Later runs prefer addresses that are already
		// connected.
		if(firstTime)
		{
			status = startOpOnAll(operation, timeToQuit, ops);
		}
		else
		{
			status = startOpOnConnected(operation, timeToQuit, ops);
		}
		/* If the connection or operation failed, the respective structures were
		 * set to failed, so we can just return. */

		if(status)
		{
			/*
			 * We will block until all of the operations either finish or time out.
			 */
			try
			{
				long now = System.currentTimeMillis();
				// timeToQuit is absolute. If it has already passed, there is no wait and every
				// unfinished op is treated as timed out.
				if(now < timeToQuit)
				{
					// woke_up is cleared before waiting, so a timed-out wait can be told apart
					// from operationDone's notify. wait releases this lock so operationDone can
					// enter.
					woke_up = false;
					wait(timeToQuit - now);
				}
				
				/* Nobody woke us up in time */
				if(now >= timeToQuit || !woke_up)
				{
					DRLog.log(CMLog.LOGTRACE, "Operation timed out to some node");
					
					InterruptedException timedOut = new InterruptedException("Some node timed out");
					
					for(int i = 0; i < ops.length; i++)
					{
						ApiOperation op = ops[i];
						
						/* If we didn't get a result or exception from this op,
						 * then it timed out.
						 */
						if(op.getResult() == null && op.getException() == null)
						{
							// Abort first, so a late result from the op's own thread is ignored. The
							// op is marked timed out, so it still keeps this exception.
							op.abort();
							op.setTimedOut(true);
							op.setException(timedOut);
							// An address that never got connected is marked failed with the
							// timeout and disconnected.
							if(!op.getAsyncOM().isConnected())
							{
								op.getAsyncOM().operationFailed(timedOut);
								op.getAsyncOM().disconnect();
							}
						}
					}
				}
			}
			catch(InterruptedException e)
			{
				// An interrupt of the waiting thread is treated as fatal.
				Program.abort(e, "Interrupted wait");
			}
		}
		
		return(ops);
	}
	
	/**
	 * Invoked when one of the operations is done that we're waiting for.
	 */
	public synchronized void operationDone(ApiOperation completedOp, boolean othersNotNeeded)
	{
		/* If we've been reused to run other operations, it's too late. */
		if(!completedOp.getAborted())
		{
			DRLog.log(CMLog.LOGTRACE, new Date() + ": Operation at address " + completedOp.getAsyncOM().getAddress() + " completed");
			DRLog.log(CMLog.LOGTRACE, "noOthersNeeded is " + othersNotNeeded + ", allOpsDone is " + allOpsDone());
			
			/* If we don't need other ops or they're done, stop the other ops,
			 * otherwise, just wait until all are done */
			if(othersNotNeeded || allOpsDone())
			{
				/* Do this before notifying, so we don't get async
				 * ops results on ops that have been reused for other
				 * operations.
				 */
				cancelOpsExcept(completedOp);
				
				// Set before notify so run() counts this as a real wakeup, not a timeout.
				woke_up = true;

				notify();
			}
		}
	}
	
	/**
	 * Start the operation on each host we were initialized with.
	 * @param operation The operation that was cloned into ops.
	 * @param timeToQuit The time to complete the operation by.
	 * @param ops Each node's operation is assigned to an array slot.
	 * @return True if the operation started on atleast one node.
	 */
	private synchronized boolean startOpOnAll(
		ApiOperation operation, long timeToQuit, ApiOperation[] ops)
	{
		DRLog.log(CMLog.LOGDEBUG, this + ": startOpOnAll");

		boolean status = false;
		for(int i = 0; i < asyncOMs.length; i++)
		{
			AsyncOM asyncOM = asyncOMs[i];
			
			/* The separate op for this node. */
			ApiOperation op = ops[i];
			
			/* When start returns, status is true if the operation has started.
			 * If the connection succeeds, it starts the operation automatically.
			 */
			boolean opStarted = op.start(asyncOM, timeToQuit, this);

			// One started node is enough for run() to wait.
			if(!status && opStarted)
				status = true;
		}
		return(status);
	}
	
	/**
	 * Start the operation on each connected host we were initialized with,
	 * or on all of them if none is connected.
	 * @param operation The operation that was cloned into ops.
	 * @param timeToQuit The time to complete the operation by.
	 * @param ops Each node's operation is assigned to an array slot.
	 * @return True if the operation started on atleast one node.
	 */
	private synchronized boolean startOpOnConnected(
		ApiOperation operation, long timeToQuit, ApiOperation[] ops)
	{
		DRLog.log(CMLog.LOGDEBUG, this + ": startOpOnConnected");
		
		boolean status = false;

		for(int i = 0; i < asyncOMs.length; i++)
		{
			AsyncOM asyncOM = asyncOMs[i];

			/* Optimize later to check more than just this attr (e.g., isWorking, etc). */
			if(!asyncOM.isConnected())
				continue;
			
			/* The separate op for this node. */
			ApiOperation op = ops[i];
			
			/* When start returns, status is true if the operation has started.
			 */
			boolean opStarted = op.start(asyncOM, timeToQuit, this);
			if(!status && opStarted)
				status = true;
		}
		
		/* If we didn't start any of them fresh, then just start all of them fresh */
		if(status == false)
			status = startOpOnAll(operation, timeToQuit, ops);
		
		return(status);
	}

	/**
	 * Cancel all pending operations except this one, which just finished.
	 */
	private synchronized void cancelOpsExcept(ApiOperation op)
	{
		for(int i = 0; i < asyncOMs.length; i++)
		{
			/* XXX should tell AsyncOM to cancel */
			ApiOperation o = ops[i];
			// The finished op is left alone so its result stays readable.
			if(!o.equals(op))
				o.abort();
		}
	}
	
	/**
	 * Returns whether we have results for all ops yet (successes or failures)
	 */
	private synchronized boolean allOpsDone()
	{
		for(int i = 0; i < asyncOMs.length; i++)
		{
			// Aborted ops count as done, since abort sets done.
			if(!ops[i].isDone())
				return(false);
		}
		return(true);
	}
	
	private AsyncOM[]					asyncOMs;

	ApiOperation[]						ops;
	
	private boolean						firstTime;
	
	/** Set when a completed operation wakes up run() */
	private boolean						woke_up = false;
}
