package com.hp.concl.common;

import com.hp.cmomc.CMLog;
import com.hp.cmomc.CMScope;

import java.net.ConnectException;

/**
 * Represents an API operation that is common to all cluster types.
 */
public abstract class ApiOperation
	implements
		AsyncOMClient,
		Runnable,
		Cloneable
{
	/**
	 * The thread reference is read and written only under the lock, so the starting thread and the
	 * worker see the same value.
	 */
	private synchronized void thread(Thread thread)
	{
		thread_ = thread;
	}
	private synchronized Thread thread()
	{
		return thread_;
	}
	
	public ApiOperation()
	{
		initialize();
	}
	
	private void initialize()
	{
		DRLog.log(CMLog.LOGDEBUG, "Initializing ApiOperation " + this);
		
		asyncOM = null;
		
		result = null;
		exception = null;
		
		done = false;
		aborted = false;
		timedOut = false;
		
		allNodesNeeded = false;
		
		scope = null;
		
		thread(null);
	}
	
	/**
	 * @param asyncOM
	 * @param timeToQuit
	 * @param client If null, will run synchronously.  Otherwise will run asynchronously and
	 * will notify when operation has finished.
	 */
	public synchronized boolean start(AsyncOM asyncOM, long timeToQuit, ApiOperationClient client)
	{
		DRLog.log(CMLog.LOGDEBUG, "Starting ApiOperation " + this + " to " + asyncOM.getAddress());
		
		this.asyncOM = asyncOM;
		this.timeToQuit = timeToQuit;
		this.client = client;
		
		boolean status = false;
		try
		{
			// If not yet connected, this registers the op as a client and starts connecting. The
			// thread then starts from connectionSucceeded instead. status is true either way
			// unless this throws.
			if(asyncOM.isConnected(this))
				startThread();
			status = true;
		}
		catch(ConnectException e)
		{
			// The ConnectException means the AsyncOM is already failed, so its stored exception is
			// recorded. setException also marks this op done.
			setException(asyncOM.getException());
		}
		
		return status;
	}
	
	private synchronized void startThread()
	{
		DRLog.log(CMLog.LOGDEBUG, "Starting thread for " + this);

		// Each start runs run() on a new thread. opCompleted clears the reference.
		thread(new Thread(this));
		thread().start();
	}
	
	public synchronized void abort()
	{
		// Once done, abort does nothing, so a finished result or exception is kept and the op is
		// not marked aborted.
		if(done)
			return;

		DRLog.log(CMLog.LOGTRACE, "Aborting operation to address " + getAsyncOM().getAddress());
		
		// aborted is set before opCompleted, so later setResult, setException and notifyClient
		// calls ignore this op.
		aborted = true;
		opCompleted();
	}
	
	/**
	 * Part of the AsyncOMClient interface.
	 */
	public void connectionSucceeded(AsyncOM asyncOM)
	{
		DRLog.log(CMLog.LOGDEBUG, "Connection to " + asyncOM.getAddress() + " succeeded");
		startThread();
	}
	
	/**
	 * Part of the AsyncOMClient interface.
	 */
	public void connectionFailed(AsyncOM asyncOM, Exception e)
	{
		DRLog.log(CMLog.LOGDEBUG, "Connection to " + asyncOM.getAddress() + " failed");
		/* AsyncOM already set its state to Failed. */
		setException(e);
		notifyClient(false);	/* XXX should really abort pending requests from client... */
	}
	
	/**
	 * Runs the operation on the current thread;
	 * thus, is synchronous.
	 * Part of the Runnable interface.
	 */
	public abstract void run();
	
	/**
	 * Runs this operation on each node of the specified cluster.
	 */
	public ApiOperation[] run(Cluster cluster, long timeoutTime)
	{
		DRLog.log(CMLog.LOGDEBUG, "Running " + this + " against cluster " + cluster.getName());
		// Only the cluster overload records a scope; the other run overloads leave it unchanged.
		scope = cluster.getScope();
		ApiOperationMultiplexer mux = new ApiOperationMultiplexer(cluster);
		// timeoutTime is a duration, turned into an absolute deadline, e.g. 5000 means now plus
		// 5000 ms.
		return mux.run(this, System.currentTimeMillis() + timeoutTime);
	}
	
	/**
	 * Runs this operation on each node of the specified continental cluster.
	 */
	public ApiOperation[] run(ContinentalCluster concl, long timeoutTime)
	{
		ApiOperationMultiplexer mux = new ApiOperationMultiplexer(concl);
		return mux.run(this, System.currentTimeMillis() + timeoutTime);
	}
	
	/**
	 * Runs this operation on each of the specified addresses.
	 */
	public ApiOperation[] run(AsyncOM[] asyncOMs, long timeoutTime)
	{
		ApiOperationMultiplexer mux = new ApiOperationMultiplexer(asyncOMs);
		return mux.run(this, System.currentTimeMillis() + timeoutTime);
	}
	
	void operationDone()
	{
		DRLog.log(CMLog.LOGDEBUG, "Api op " + this + " done");

		if(client != null)
		{
			/*
			 * If we're not the cluster level, and if we got a result,
			 * we can stop running everything.
			 * At the cluster level, we need all of the nodes'
			 * ops, so this doesn't apply.
			 */
			if(!allNodesNeeded)
				notifyClient(result != null);
			else
				notifyClient(false);
		}
		else
		{
			// With no client, a caller waiting on this object is woken instead of getting a
			// callback.
			synchronized(this)
			{
				notify();
			}
		}
	}
	
	public synchronized boolean isDone()
	{
		if(done)
			DRLog.log(CMLog.LOGTRACE, "Operation at address " + getAsyncOM().getAddress() + " is done");
		else
			DRLog.log(CMLog.LOGTRACE, "Operation at address " + getAsyncOM().getAddress() + " is not done");

		return(done);
	}
	
	/**
	 * Once the API op is being run, set the result so we can stop running it.
	 * @param result
	 */
	protected synchronized void setResult(Object result)
	{
		// A result may be set only once. After an abort it is dropped and nothing is marked.
		Program.assert_(this.result == null, "Setting already set result");
		if(!aborted)
		{
			this.result = result;
			opCompleted();
		}
	}
	
	/**
	 * Once the API op is being run, set the exception so we can stop running it.
	 * @param e
	 */
	protected synchronized void setException(Exception e)
	{
		// An exception may be set only once. After an abort it is dropped, so a late failure
		// cannot overwrite the aborted state, unless it is the first one of a timed-out op.
		Program.assert_(exception == null || aborted, "Setting already set exception");
		if(exception == null && (!aborted || timedOut))
		{
			exception = e;
			opCompleted();
			DRLog.log(CMLog.LOGTRACE, "operation against " + getAsyncOM().getAddress() + " got exception " + e.getMessage());
		}
	}
	
	public synchronized Exception getException()
	{
		return(exception);
	}
	
	public synchronized boolean getTimedOut()
	{
		return(timedOut);
	}
	
	public synchronized void setTimedOut(boolean timedOut)
	{
		this.timedOut = timedOut;
	}
	
	public long getTimeToQuit()
	{
		return(timeToQuit);
	}
	
	public void setTimeToQuit(long timeToQuit)
	{
		this.timeToQuit = timeToQuit;
	}
	
	public AsyncOM getAsyncOM()
	{
		return(asyncOM);
	}
	
	public void setAsyncOM(AsyncOM asyncOM)
	{
		this.asyncOM = asyncOM;
	}
	
	public synchronized Object getResult()
	{
		return(result);
	}
	
	public synchronized boolean getAborted()
	{
		return(aborted);
	}
	
	public synchronized boolean getDone()
	{
		return(done);
	}
	
	public ApiOperation cloneMe()
	{
		try
		{
			// Object.clone is shallow: each clone shares asyncOM, client and scope and copies the
			// flags as they stand.
			return((ApiOperation)clone());
		}
		catch(CloneNotSupportedException e)
		{
			Program.abort(e, "Impossible exception");
			return(null);
		}
	}
	
	/**
	 * Fills every slot of the array with a clone of this operation.
	 * @param ops An array to be used as a place to put clones.
	 */
	public ApiOperation[] cloneMe(ApiOperation[] ops)
	{
		for(int i = 0; i < ops.length; i++)
		{
			ops[i] = cloneMe();
		}
		return(ops);
	}
	
	public abstract ApiOperation[]	cloneMe(int numToCreate);
	
	void notifyClient(boolean othersNotNeeded)
	{
		// Only a done op may notify its client.
		Program.assert_(getDone(), "Notifying before done");
		
		/* If we've been reused to run other operations, it's too late. */
		if(getAborted())
			return;
		
		// With no client, as in operationDone, a caller waiting on this object is woken instead.
		if(client != null)
			client.operationDone(this, othersNotNeeded);
		else
			synchronized(this)
			{
				notify();
			}
	}
	
	private void opCompleted()
	{
		// Clearing the thread marks that no worker belongs to this op any more.
		done = true;
		thread(null);
	}
	
	private long		timeToQuit;
	
	private AsyncOM		asyncOM;
	
	private ApiOperationClient	client;

	/** Only valid after run() completes. */
	private Object			result;
	private Exception		exception;
	
	/** Whether we are done with this operation. */
	private boolean			done;
	private boolean			aborted;
	private boolean			timedOut;
	
	/** whether all nodes' ops are needed to determine result. */
	private boolean			allNodesNeeded;
	
	private CMScope			scope;
	
	private Thread			thread_;
	public void setAllNodesNeeded(boolean allNodesNeeded)
	{
		this.allNodesNeeded = allNodesNeeded;
	}
	
	public boolean getAllNodesNeeded()
	{
		return(allNodesNeeded);
	}
	
	synchronized CMScope getScope()
	{
		return(scope);
	}
}
