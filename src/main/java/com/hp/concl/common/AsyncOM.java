package com.hp.concl.common;

import com.hp.cmomc.CMAuthenProvider;
import com.hp.cmomc.CMBadProtocolException;
import com.hp.cmomc.CMException;
import com.hp.cmomc.CMHostBasedAuthenProvider;
import com.hp.cmomc.CMLog;
import com.hp.cmomc.CMSecurityException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Represents an asynchronous CMOMC connection to a sentry daemon.
 * Clients of this class register themselves for notification on connection
 * results (success/failure), and the instance notifies all of its clients.
 */
public class AsyncOM
	extends
		GeneralOM
	implements
		Runnable
{
	private synchronized void thread(Thread thread)
	{
		DRLog.log(CMLog.LOGDEBUG, this + ": setting thread");
		thread_ = thread;
	}
	private synchronized Thread thread()
	{
		DRLog.log(CMLog.LOGDEBUG, this + ": getting thread");
		return thread_;
	}
	
	/**
	 * Constructor.  Sets initial connection state to IdleConnectionState.
	 */
	public AsyncOM(String address)
	{
		super(address);
		initialize();
	}

	private void initialize()
	{
		DRLog.log(CMLog.LOGDEBUG, "initializing asyncOM " + super.getAddress());

		clients = null;
		// A new AsyncOM starts idle, with no clients and no stored exception.
		connectionState = new IdleConnectionState(this);
		setException(null);
		connectionInUse = false;
	}
	
	/**
	 * Returns whether we're connected to the node.
	 */
	public synchronized boolean isConnected()
	{
		return(connectionState.isState(ConnectedConnectionState.NAME));
	}
	
	/**
	 * Starts a connection for the client if we're not connected yet.
	 * @return True if already connected, otherwise false (connection initiated).
	 */
	public synchronized boolean isConnected(AsyncOMClient client) throws ConnectException
	{
		// An already connected node returns true without registering the client, so that client
		// gets no callback.
		boolean	isConnected = isConnected();
		if(!isConnected)
			startConnection(client);
		return(isConnected);
	}
	
	
	public void run()
	{
		synchronized(this)
		{
			// A second thread entering while one is active returns at once, so each attempt
			// connects and notifies only once.
			if(connectionInUse)
				return;

			connectionInUse = true;
		}
		// The state is read outside the lock, because connecting and authenticating do network
		// work.
		String currentState = getConnectionState().getName();
		if(currentState.equals(ConnectingConnectionState.NAME))
		{
			try
			{
				super.connect();

				/* Each further step runs only while we're still connecting. */
				if(getConnectionState().getName().equals(ConnectingConnectionState.NAME))
					super.authenticate(new CMHostBasedAuthenProvider());

				if(getConnectionState().getName().equals(ConnectingConnectionState.NAME))
					connectionSucceeded();
			}
			catch(RuntimeException e)
			{
				// Runtime exceptions abort the program. Checked ones become a connection failure.
				Program.abort(e, getAddress() + ": unexpected exception");
			}
			catch(Exception e)
			{
				// Failure is reported only while still connecting. Otherwise no client is notified
				// from here.
				if(getConnectionState().getName().equals(ConnectingConnectionState.NAME))
					connectionFailed(e);
			}
		}
		else if(currentState.equals(FailedConnectionState.NAME))
		{
			// In the failed state, run only replays the stored exception to waiting clients.
			Program.assert_(exception != null, "Failed state without exception");
			notifyClients(exception);
		}
		else
		{
			DRLog.log(CMLog.LOGTRACE, "AsyncOM.run called in state " + connectionState.getName());
		}

		synchronized(this)
		{
			// Cleared so that a later attempt can run.
			connectionInUse = false;
		}
	}

	/**
	 * Calls GeneralOM.connect(address), first setting the state to Connecting,
	 * and back to Idle on failure.
	 */
	public void connect()
		throws
			UnknownHostException,
			NoRouteToHostException,
			IOException,
			CMBadProtocolException,
			InterruptedException,
			CMException
	{
		DRLog.log(CMLog.LOGDEBUG, "AsyncOM connecting to " + super.getAddress());
		Program.assert_(address != null, "Address not set before connect");
		Program.assert_(getConnectionState().isState(IdleConnectionState.NAME),
			"Bad connection state during connect: " + getConnectionState().getName());

		try
		{
			// The state is set to Connecting before the network call. Every listed failure
			// restores Idle and rethrows, so a later connect passes the Idle assertion.
			setConnectionState(new ConnectingConnectionState(this));
			super.connect(address);
		}
		catch(NoRouteToHostException e)
		{
			setConnectionState(new IdleConnectionState(this));
			throw(e);
		}
		catch(UnknownHostException e)
		{
			setConnectionState(new IdleConnectionState(this));
			throw(e);
		}
		catch(IOException e)
		{
			setConnectionState(new IdleConnectionState(this));
			throw(e);
		}
		catch(CMBadProtocolException e)
		{
			setConnectionState(new IdleConnectionState(this));
			throw(e);
		}
		catch(InterruptedException e)
		{
			setConnectionState(new IdleConnectionState(this));
			throw(e);
		}
		catch(CMException e)
		{
			setConnectionState(new IdleConnectionState(this));
			throw(e);
		}
	}
	
	public void authenticate(CMAuthenProvider authenProvider)
		throws
			IOException,
			CMException,
			InterruptedException,
			CMSecurityException
	{
		Program.assert_(getConnectionState().isState(ConnectingConnectionState.NAME),
			"Bad connection state during authentication: " + getConnectionState().getName());
		
		try
		{
			super.authenticate(authenProvider);
			// The state becomes Connected only after authentication succeeds. Each listed failure
			// resets it to Idle and rethrows.
			setConnectionState(new ConnectedConnectionState(this));
		}
		catch(IOException e)
		{
			setConnectionState(new IdleConnectionState(this));
			throw(e);
		}
		catch(CMSecurityException e)
		{
			setConnectionState(new IdleConnectionState(this));
			throw(e);
		}
		catch(CMException e)
		{
			setConnectionState(new IdleConnectionState(this));
			throw(e);
		}
		catch(InterruptedException e)
		{
			setConnectionState(new IdleConnectionState(this));
			throw(e);
		}
	}

	/**
	 * 
	 * Calls connect of the appropriate state and sets the resulting state
	 * and causes notification of listeners if the connection has already
	 * failed or succeeded.
	 * 
	 */
	public synchronized void startConnection(AsyncOMClient client) throws ConnectException
	{
		DRLog.log(CMLog.LOGTRACE, "Starting connection to " + super.getAddress());

		// A failed AsyncOM does not retry here. Callers get a ConnectException with the stored
		// message, and the client is not registered.
		if(getConnectionState().getName().equals(FailedConnectionState.NAME))
		{
			/* We've already been set to the failed state -- make it look to the
			 * client as if the connect() call synchronously failed with a
			 * ConnectException.
			 */
			throw(new ConnectException(getException().getMessage()));
		}

		/* add client not only if its interested in successful and failed
		 * connections, but also just being notified after an attempt to
		 * connect is made, either successfully or not.
		 */
		addClient(client);
		
		// The client is registered before the state object picks the next state, so it is in the
		// list whenever clients are notified.
		connectionState = connectionState.startConnection();
	}
	
	/**
	 * @see notifyClients(Exception)
	 */
	void notifyClients()
	{
		notifyClients(null);
	}
	
	/**
	 * Notifies all clients registered with AsyncOM if they have
	 * succeeded or failed to connect, or were notified after any
	 * attempt to connect, regardless of whether it succeeded or
	 * failed.
	 * @param e Null if connection succeeded/we're in connected state, otherwise,
	 * the exception representing why we're in the failed state.
	 */
	void notifyClients(Exception e)
	{
		/* this also sets clients to null */
		AsyncOMClient[] clients = deleteClients();

		// Clients are removed before the callbacks, so each is told once per attempt. A callback
		// that registers again goes into a new list.
		if(clients != null)
		{
			for(int i = 0; i < clients.length; i++)
			{
				AsyncOMClient client = clients[i];
				Program.assert_(client != null, "Null client element");
				
				if(e == null)
					client.connectionSucceeded(this);
				else
					client.connectionFailed(this, e);
			}
		}
	}
	
	synchronized void startNewThread()
	{
		DRLog.log(CMLog.LOGDEBUG, this + ": starting new thread");

		// Only one connecting thread may be started. setConnectionFailed clears the reference.
		Program.assert_(thread() == null, "Starting 2nd thread");
		thread(new Thread(this));
		thread().start();
	}
	
	/**
	 * Gets and removes all clients from asyncOM.
	 * @return An array of clients, or null if no clients are registered.
	 */
	private synchronized AsyncOMClient[] deleteClients()
	{
		/* Deregister all clients. */
		if(clients != null)
		{
			// The list is copied into an array so callbacks run on a snapshot after the list is
			// dropped.
			AsyncOMClient[] temp_clients = new AsyncOMClient[clients.size()];
			clients.copyInto(temp_clients);
			clients = null;
			return(temp_clients);
		}
		else
		{
			clients = null;
			return(null);
		}
	}
	
	/**
	 * Adds one client to the list of clients.
	 */
	private synchronized void addClient(AsyncOMClient client)
	{
		DRLog.log(CMLog.LOGTRACE, super.getAddress() + ": Add client " + client);

		if(clients == null) clients = new Vector<AsyncOMClient>();
		clients.addElement(client);
	}
	
	private void connectionSucceeded()
	{
		DRLog.log(CMLog.LOGTRACE, "Connection success to " + super.getAddress());
		
		synchronized(this)
		{
			// The state changes under the lock, but clients are notified after it is released.
			setConnectionState(connectionState.connectionSucceeded());
		}
		
		notifyClients();
	}
	
	private void connectionFailed(Exception e)
	{
		DRLog.log(CMLog.LOGTRACE, "Connection failed to " + super.getAddress());
		Program.assert_(e != null, "Failure without exception");
		
		// true tears down the connection before the failed state is recorded.
		setConnectionFailed(e, true);
		notifyClients(e);
	}
	
	synchronized void operationFailed(Exception e)
	{
		// Only the first failure is recorded. This path does not disconnect; callers do that
		// separately.
		if(exception == null)
		{
			setConnectionFailed(e, false);
		}
	}
	
	private synchronized void setConnectionFailed(Exception e, boolean disconnect)
	{
		if(disconnect)
			super.disconnect();
		
		thread(null);
		setException(e);
		
		setConnectionState(connectionState.connectionFailed(e));
	}
	
	private synchronized void setException(Exception e)
	{
		this.exception = e;
	}
	
	public synchronized Exception getException()
	{
		return(exception);
	}
	
	private synchronized ConnectionState getConnectionState()
	{
		DRLog.log(CMLog.LOGTRACE, this + "get connection state ");
		
		return(connectionState);
	}
	
	private synchronized void setConnectionState(ConnectionState connectionState)
	{
		DRLog.log(CMLog.LOGTRACE, this + "set connection state " + connectionState);

		this.connectionState = connectionState;
	}
	
	// --------------------------------------------------------------
	// Members
	
	/** These clients wait for connections to either succeed or fail. */
	private Vector							clients;

	/** State of the AsyncOM */
	private ConnectionState					connectionState;

	/* Set when the connection or an operation on it failed. */
	private Exception						exception;
	
	/** Set to true just before run() is run, and unset after run() finished,
	 * so we can know when a thread is using run to connect.
	 */
	private boolean							connectionInUse;
	
	private Thread							thread_;
}
