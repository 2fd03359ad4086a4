package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMLog;

import java.util.Date;

/**
 * MonitoredRecoveryStatus provides functions to evaluate the recovery
 * status of a monitored cluster.
 */

abstract public class MonitoredRecoveryStatus
{
  /** Recovery status assumed in primary. */
  public  static final String PRIMARYENABLED = "primaryEnabled";
  /** Recovery status timed out in primary. */
  public  static final String PRIMARYTIMEDOUT = "primaryTimedout";
  /** Recovery status failed in primary. */
  public  static final String PRIMARYFAILED = "primaryFailed";
  /** Recovery status assumed in recovery. */
  public  static final String RECOVERYENABLED = "recoveryEnabled";
  /** Recovery status not monitored. */
  public  static final String UNMONITORED = "Unmonitored";

  /**
   * Evaluate the monitored status of a cluster.
   * @param crs the CRS observable node instance contain the status.
   * @return the evaluated status.
   */

  public static String evaluate(CMInstance crs)
  {
    // A queryTime property present but empty or unparsable yields UNMONITORED rather than falling
    // back to the clock.
    long currentTime;
    // In order to support analyzing previously obtained data,
    // the ability to set the current time/date is being provided.
    if (crs.getProperty("queryTime") == null)
      currentTime = System.currentTimeMillis();
    else
    {
      String currentTimeString = (String) crs.get("queryTime");
      if (currentTimeString == null || currentTimeString.length() == 0)
      {
        DRLog.log(CMLog.LOGTRACE, "Null or empty queryTime");
        return UNMONITORED;
      }
      try
      {
        currentTime = Long.parseLong(currentTimeString);
      }
      catch (NumberFormatException ex)
      {
        DRLog.log(CMLog.LOGERROR,
                  "Invalid value for recovery query time: " + currentTimeString);
        return UNMONITORED;
      }
    }

    // Get the latest recovery status.
    String status =
      (String) crs.get("status");
    // The current status is validated before any time field, so a bad status masks bad times.
    if (!statusOK(status))
    {
      return UNMONITORED;
    }
    // Get the most recent time we saw this recovery status.
    String timeLastSeenString =
      (String) crs.get("timeStatusLastSeen");
    if (timeLastSeenString == null || 
        timeLastSeenString.length() == 0)
    {
      DRLog.log(CMLog.LOGTRACE, "Null or empty crc.timeStatusLastSeen");
      return UNMONITORED;
    }

    long timeStatusLastSeen;
    try
    {
      timeStatusLastSeen = Long.parseLong(timeLastSeenString);
    }
    catch (NumberFormatException ex)
    {
      DRLog.log(CMLog.LOGERROR,
                "Invalid value for recovery status time: " + timeLastSeenString);
      return UNMONITORED;
    }

    String timeStatusExpiresString =
      (String) crs.get("timeStatusExpires");
    if (timeStatusExpiresString == null || 
        timeStatusExpiresString.length() == 0)
    {
      DRLog.log(CMLog.LOGTRACE, "Null or empty crc.timeStatusExpires");
      return UNMONITORED;
    }

    long timeStatusExpires;
    try
    {
      timeStatusExpires = Long.parseLong(timeStatusExpiresString);
    }
    catch (NumberFormatException ex)
    {
      DRLog.log(CMLog.LOGERROR,
                "Invalid value for recovery status expiration time: " + timeStatusExpiresString);
      return UNMONITORED;
    }

    if (timeStatusLastSeen == 0)
    {
      DRLog.log(CMLog.LOGTRACE, "crs.timeStatusLastSeen = " + timeStatusLastSeen);
      return UNMONITORED;
    }

    // Expiry must be nonzero and not before last seen; equal values pass.
    if (timeStatusExpires == 0 || timeStatusExpires < timeStatusLastSeen)
    {
      DRLog.log(CMLog.LOGTRACE, "Zero recovery status expires");
      return UNMONITORED;
    }

    // Example: last seen 1000, expires 5000. A query time of 6000 returns status; 4000 or 5000
    // returns lastKnownStatus.
    if (currentTime > timeStatusExpires)
    {
      DRLog.log(CMLog.LOGTRACE, "Saved recovery status " + status
                + " has expired");
      return status;
    }
    else
    {
      String lastKnownStatus =
      (String) crs.get("lastKnownStatus");
      // lastKnownStatus is only checked on this branch, so a bad value matters only before expiry.
      if (!statusOK(lastKnownStatus))
      {
        return UNMONITORED;
      }

      DRLog.log(CMLog.LOGTRACE,
                "Using saved recovery status " + status
                + " which was last detected on "
                + new Date(timeStatusLastSeen));
      return lastKnownStatus;
    }
  }

  /**
   * Check if a given status is an OK status. 
   * It is OK if it is PRIMARYENABLED, PRIMARYTIMEDOUT, PRIMARYFAILED,
   * RECOVERYENABLED, or UNMONITORED.
   * Otherwise, it is a programming error.
   * @param status the status to be checked.
   */

  public static boolean statusOK(String status)
  {
    // Comparisons are case-sensitive; UNMONITORED is "Unmonitored".
    if (status == null || status.length() == 0)
    {
      DRLog.log(CMLog.LOGTRACE, "Null or empty crc.status");
      return  false;
    }

    if (status.equals(PRIMARYENABLED) || status.equals(PRIMARYTIMEDOUT)
        || status.equals(PRIMARYFAILED) || status.equals(RECOVERYENABLED)
        || status.equals(UNMONITORED))
    {
      return true;  // status OK
    }
    else
    {
      // Something is wrong with the status as OM value.
      String programError = "Unrecognized cluster status \"" +
                            status + "\"";
      DRLog.log(CMLog.LOGWARN, programError);
      return  false;  // programming error
    }
  }
}
