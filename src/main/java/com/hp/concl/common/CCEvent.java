package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;

/**
 * This class represents a Continental Clusters event instance,
 * which is built while watching an entire concl or a single cluster.
 */
public abstract class CCEvent
	extends
		CCSchemaObject
{	
	public CCEvent(String eventId, CMInstance eventInstance, WatchRequest watchRequest)
	{
		super(eventId, eventInstance);

		initialize(watchRequest);
	}
	
	private void initialize(WatchRequest watchRequest)
	{
		this.watchRequest = watchRequest;
	}
	
	/**
	 * @return The timestamp of this event, or 0 if it has none.
	 */
	public long getTimestamp()
	{
		String timestamp = super.getStringProperty("timestamp");
		// The timestamp is stored as a decimal string. If absent it is 0. A non-numeric value
		// makes Long.parseLong throw NumberFormatException.
		return (timestamp != null) ? Long.parseLong(timestamp) : 0;
	}
	
	/**
	 * This is a user-legible string describing the details of the
	 * event.
	 */
	public String getContent()
	{
		return(super.getStringProperty("content"));
	}
	
	/**
	 * @param schemaClassName The schema class of the events.
	 * @param whereClause The where clause of the query, or null.
	 * @param orderByAppend Whether to order by timestamp as well.
	 * @param orderByAppendIsAscending Whether the timestamp order is ascending.
	 * @return The instances that are matching, or null if there are none.
	 */
	public static CMInstanceTable getInstances(
		WatchRequest	watchRequest,
		String			schemaClassName,
		String			whereClause,
		boolean			orderByAppend,
		boolean			orderByAppendIsAscending)
	{
		/*
		 * Build the order by portion of the query.
		 */
		String orderByAppendClause =
			" order by timestamp " + (orderByAppendIsAscending ? "ASC" : "DESC");
		// With no where clause, the timestamp clause follows the class name. Otherwise it is appended
		// to the caller's where clause as is.
		if(orderByAppend)
		{
			if(whereClause == null)
				whereClause = orderByAppendClause;
			else
			{
				whereClause += orderByAppendClause;
			}
		}
		
		/*
		 * Run the query against one daemon.
		 */
		AsyncOM sentryDaemon = 
			watchRequest.getWatchingCluster().findSentryDaemon();
		// No sentry daemon gives null, the same as an empty result.
		if(sentryDaemon == null)
		{
			return(null);
		}
		
		try
		{
			CMInstanceTable filteredEvents =
				CCSchemaObject.query(
					sentryDaemon,
					schemaClassName,
					"*",		/* what=all */
					whereClause);	/* where and order by */
			
			/*
			 * An empty instance table is returned as null.
			 */
			return(filteredEvents.size() != 0 ? filteredEvents : null);
		}
		catch(RuntimeException e)
		{
			// Runtime exceptions abort. Other failures are logged and return null, so callers
			// cannot tell a failure from no events.
			Program.abort(e, "Caught runtime exception in CCEvent.getInstances()");
			return(null);
		}
		catch(Exception e)
		{
			DRLog.log(
				CMLog.LOGERROR,
				"Could not retrieve event instances from " + 
					sentryDaemon.getAddress() + ": " +
					e.getMessage()
			);
			return(null);
		}
	}
	
	// -------------------------------------------------------------
	// Members
	
	private WatchRequest watchRequest;
}
