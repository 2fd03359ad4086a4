/*
 * Abstract base for monitor requests stored in the local OM, keyed by a watching cluster and a
 * target cluster. The two cluster IDs are read as string properties. The getters turn them into
 * Cluster objects through the local continental cluster and cache the result in fields. A static
 * lookup fetches the single stored request for a given cluster pair by running an SQL query
 * against the local OM.
 */
package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;

/**
 * This class represents a data center monitor request.
 */

public abstract class WatchRequest extends CCSchemaObject
{
  static public String CONTAINMENTCLASSNAME = "DRContinentalClusterWatchRequestContainment";
  /**
   * Caches filled lazily by the cluster getters; null means not yet resolved.
   */
  private Cluster watchingCluster;
  private Cluster targetCluster;
  private StatusTimeoutCondition statusTimeoutConditions[];
  
  /**
   * Construct a watch request with the given local instance ID.
   */
  public WatchRequest(String requestClassName, String instanceId)
  {
    super(requestClassName, instanceId);
    initialize();
  }
  
  /**
   * Construct a watch request from an OM query result instance.
   */
  public WatchRequest(String requestClassName, CMInstance requestInstance)
  {
    super(requestClassName, requestInstance);
    initialize();
  }
  
  /**
   * Clears the caches so that the first getter call does the lookup. Both constructors run this
   * after the superclass has been set up.
   */
  private void initialize()
  {
    watchingCluster = null;
    targetCluster = null;
    statusTimeoutConditions = null;
  }
  
  /**
   * Find the instance of a data center monitor request that is currently
   * saved in the OM, if any exists.
   *
   * @return the request instance if exactly one exists in the local OM,
   * null otherwise.
   */
  
  static protected CMInstance findRequest(Cluster watchingCluster,
					Cluster targetCluster,
					String requestClassName)
  {
    LocalOM localOM = LocalOM.instance();
    CMInstanceTable requests;
    CMInstance request;
    
    // For example, IDs a and b give: select id from <class> where watchingClusterId = "a" and
    // targetClusterId = "b".
    String getRequestsQuery = new StringBuffer().
      append("select id from ").append(requestClassName).
	append(" where watchingClusterId = \"").
	  append(watchingCluster.getSGClusterId()).
	    append("\" and targetClusterId = \"").
	      append(targetCluster.getSGClusterId()).
		append("\"").toString();
    requests = localOM.runSQL(getRequestsQuery);
    // Both no match and several matches return null, so a caller cannot tell them apart. Only the
    // several-matches case logs an error with the count.
    switch (requests.size())
    {
      case 0:
      return null;
      case 1:
      return requests.getInstanceAt(0);
      default:
      DRLog.log(CMLog.LOGERROR,
		new StringBuffer().
		append("Found too many (").
		  append(requests.size()).
		    append(") monitor requests from cluster ").
		      append(watchingCluster.getName()).
			append(" to cluster ").
			  append(targetCluster.getName()).toString());
      return null;
    }
  }
  
  public Cluster getWatchingCluster()
  {
    ContinentalCluster localContinentalCluster;
    String watchingClusterId;
    
    try
    {
      // If getCluster yields null, the cache stays null and the lookup is repeated on the next
      // call.
      if (watchingCluster == null)
      {
	watchingClusterId = getWatchingClusterId();
	localContinentalCluster =
	  ContinentalCluster.getLocalContinentalCluster();
	// Returning before the assignment leaves the cache empty, so a later call can still succeed.
	if (localContinentalCluster == null)
	{
	  DRLog.log(CMLog.LOGERROR, "Found no local continental cluster");
	  return null;
	}
	watchingCluster = 
	  localContinentalCluster.getCluster(watchingClusterId);
      }
      return watchingCluster;
    }
    catch (DRCorruptConfigurationException e)
    {
      // Corrupt configuration is logged and reported to the caller as null rather than rethrown.
      DRLog.logException(CMLog.LOGERROR, e,
			 "Detected bad local configuration data");
      return null;
    }
  }
  
  public Cluster getTargetCluster()
  {
    ContinentalCluster localContinentalCluster;
    String targetClusterId;
    
    try
    {
      // Same lazy resolution as for the watching cluster, using the targetClusterId property.
      if (targetCluster == null)
      {
	targetClusterId = getTargetClusterId();
	localContinentalCluster =
	  ContinentalCluster.getLocalContinentalCluster();
	if (localContinentalCluster == null)
	{
	  DRLog.log(CMLog.LOGERROR, "Found no local continental cluster");
	  return null;
	}
	targetCluster = 
	  localContinentalCluster.getCluster(targetClusterId);
      }
      return targetCluster;
    }
    catch (DRCorruptConfigurationException e)
    {
      DRLog.logException(CMLog.LOGERROR, e,
			 "Detected bad local configuration data");
      return null;
    }
  }
  
  /**
   * Unlike the cluster getters, the property getters read the stored property on every call with
   * no caching.
   */
  public String getWatchingClusterId()
  {
    return getStringProperty("watchingClusterId");
  }
  
  public String getTargetClusterId()
  {
    return getStringProperty("targetClusterId");
  }
  
  public int getPollingInterval()
  {
    return getIntProperty("pollingInterval");
  }
  
  public String getQueryString()
  {
    return getStringProperty("queryString");
  }
}
