package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMLog;

import java.util.Date;

/**
 * MonitoredClusterStatus provides functions to evaluate the cluster
 * status of a monitored cluster.
 */

abstract public class MonitoredClusterStatus
{

  /** Cluster status is up. */
  public  static final String UP = "up";
  /** Cluster status is down. */
  public  static final String DOWN = "down";
  /** Cluster is unreachable. */
  public  static final String UNREACHABLE = "unreachable";
  /** Error accessing cluster. */
  public  static final String ERROR = "error";
  /** Cluster not monitored. */
  public  static final String UNMONITORED = "Unmonitored";

  /**
   * Evaluate the monitored status of a cluster.
   * @param cluster the cluster instance to be evaluated.
   * @return the evaluated status.
   */
  public static String evaluate(CMInstance cluster)
  {
    // Make sure the cluster instance is not null.
    // If it is, report it as not monitored.
    if (cluster == null)
    {
      DRLog.log(CMLog.LOGERROR, "Null cluster status instance");
      return UNMONITORED;
    }

    // Times are milliseconds comparable with System.currentTimeMillis. Any missing, empty,
    // unparsable or inconsistent field yields UNMONITORED.
    long currentTime = System.currentTimeMillis();
    // Get the most recent time we saw this cluster.
    String timeLastSeenString =
      (String) cluster.get("timeClusterStatusLastSeen");
    if (timeLastSeenString == null || 
        timeLastSeenString.length() == 0)
    {
      DRLog.log(CMLog.LOGTRACE, "null or empty timeLastSeenString");
      return UNMONITORED;
    }

    // Check the current cluster status for validity.
    String clusterStatus =
      (String) cluster.get("clusterStatus");
    if (!statusOK(clusterStatus))
    {
      return UNMONITORED;
    }

    // Check the last known cluster status for validity.
    String lastKnownClusterStatus =
      (String) cluster.get("lastKnownClusterStatus");
    if (!statusOK(lastKnownClusterStatus))
    {
      return UNMONITORED;
    }

    // Get the first time we found this cluster in this state.
    String timeFirstFoundString =
      (String) cluster.get("timeClusterStatusFirstFound");
    if (timeFirstFoundString == null || 
        timeFirstFoundString.length() == 0)
    {
      DRLog.log(CMLog.LOGTRACE, "null or empty timeFirstFoundString");
      return UNMONITORED;
    }
    // Get the last time we know this status could be valid.
    String timeExpiresString =
      (String) cluster.get("timeClusterStatusExpires");
    if (timeExpiresString == null || 
        timeExpiresString.length() == 0)
    {
      DRLog.log(CMLog.LOGTRACE, "null or empty timeClusterStatusExpires");
      return UNMONITORED;
    }

    long timeLastSeen;
    try
    {
      timeLastSeen = Long.parseLong(timeLastSeenString);
    }
    catch (NumberFormatException ex)
    {
      DRLog.log(CMLog.LOGERROR,
                "Invalid value for last cluster status time: " + 
                timeLastSeenString);
      return UNMONITORED;
    }
    long timeFirstFound;
    try
    {
      timeFirstFound = Long.parseLong(timeFirstFoundString);
    }
    catch (NumberFormatException ex)
    {
      DRLog.log(CMLog.LOGERROR,
                "Invalid value for first cluster status time: " + 
                timeFirstFoundString);
      return UNMONITORED;
    }
    long timeExpires;
    try
    {
      timeExpires = Long.parseLong(timeExpiresString);
    }
    catch (NumberFormatException ex)
    {
      DRLog.log(CMLog.LOGERROR,
                "Invalid value for time cluster status expires: " + 
                timeExpiresString);
      return UNMONITORED;
    }

    // An expiration time of zero means no usable status.
    if (timeExpires == 0)
    {
      DRLog.log(CMLog.LOGTRACE, "timeClusterStatusExpires is 0");
      return UNMONITORED;
    }

    // Equal last-seen and expiry times are accepted.
    if (timeLastSeen > timeExpires)
    {
      DRLog.log(CMLog.LOGTRACE, "timeLastSeen out of range");
      return UNMONITORED;
    }

    // Example of accepted values: first found 1000, last seen 2000, expires 5000. At now 3000 the
    // result is lastKnownClusterStatus; at now 6000 it is clusterStatus.
    if (timeFirstFound == 0 
        || timeFirstFound > currentTime
        || timeFirstFound > timeLastSeen)
    {
      DRLog.log(CMLog.LOGTRACE, "timeFirstFound out of range");
      return UNMONITORED;
    }

    // A current time equal to the expiry still counts as unexpired.
    if (currentTime > timeExpires)
    {
      DRLog.log(CMLog.LOGTRACE, 
                 "Saved cluster status " + clusterStatus + 
                 "has expired");
      return clusterStatus;
    }
    else
    {
      DRLog.log(CMLog.LOGTRACE,
                "Using saved cluster status " + lastKnownClusterStatus +
                " first detected on " + new Date(timeFirstFound));
      DRLog.log(CMLog.LOGTRACE,
                "and last seen on " + new Date(timeLastSeen));
      return lastKnownClusterStatus;
    }
  }

  /**
   * Check if a given status is an OK status. 
   * It is OK if it is UP, DOWN, ERROR, UNREACHABLE, or UNMONITORED.
   * Otherwise, it is a programming error.
   * @param status the status to be checked.
   */

  public static boolean statusOK(String status)
  {
    if (status == null || status.length() == 0)
    {
      DRLog.log(CMLog.LOGTRACE, "null or empty clusterStatus");
      return  false;
    }
    // Comparisons are case-sensitive; UNMONITORED is "Unmonitored", so "unmonitored" is rejected.
    if (status.equals(UP) || status.equals(DOWN) 
        || status.equals(UNREACHABLE) || status.equals(ERROR) 
        || status.equals(UNMONITORED))
    {
      return true;  // status OK
    }
    else
    {
      // Something is wrong with the clusterStatus as OM value.
      String programError = "Unrecognized cluster status \"" + 
                            status + "\"";
      DRLog.log(CMLog.LOGWARN, programError);
      return  false;  // programming error
    }
  }
}
