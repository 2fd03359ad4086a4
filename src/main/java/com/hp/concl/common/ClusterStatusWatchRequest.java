package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;

/**
 * Represents a ClusterStatus watch request.
 *
 */
public class ClusterStatusWatchRequest extends WatchRequest {

   public final static String SCHEMACLASSNAME = "DRClusterStatusWatchRequest";


   /**
    * Constructor.
    *
    * @param id  the id of the instance
    */
   public ClusterStatusWatchRequest(String id) {
      super(SCHEMACLASSNAME, id);
   } // ClusterStatusWatchRequest


   /**
    * Constructor.
    *
    * @param instance  the CMInstance representing the instance
    */
   public ClusterStatusWatchRequest(CMInstance instance) {
      super(SCHEMACLASSNAME, instance);
   } // ClusterStatusWatchRequest


   /**
    * Given a target cluster, and the cluster that's supposed to do the
    * watching, find the watch request.
    *
    * @param watchingCluster  the Cluster that's supposed to be watching
    * @param targetCluster  the Cluster that's supposed to be watched
    *
    * @return the WatchRequest
    */
   public static ClusterStatusWatchRequest find(Cluster watchingCluster,
                                                Cluster targetCluster) {
      // Null means the watching cluster has no such request for the target.
      CMInstance instance =
         WatchRequest.findRequest(watchingCluster, targetCluster, SCHEMACLASSNAME);

      if (instance == null) {
         DRLog.log(CMLog.LOGTRACE, "Cluster " + watchingCluster.getName()
                   + " is not monitoring cluster " + targetCluster.getName());
         return null;
      }

      // Only the id of the found instance is used to build the request.
      ClusterStatusWatchRequest request =
         new ClusterStatusWatchRequest((String) instance.get("id"));

      DRLog.log(CMLog.LOGTRACE, "Cluster " + watchingCluster.getName()
                + " is monitoring cluster " + targetCluster.getName());
      return request;
   } // find


   /**
    * Look for the instance of ClusterStatusWatchRequest for the given condition.
    *
    * @param condition  the watch condition
    *
    * @return the request found
    */
   public static ClusterStatusWatchRequest find(WatchCondition condition) {
      // Finds the request that contains this condition through DRWatchConditionContainment.
      CMInstanceTable table = LocalOM.instance().
         runSQL(Select.findContainer("id",
                                     condition.getId(),
                                     WatchCondition.CONTAINMENTCLASSNAME,
                                     SCHEMACLASSNAME));

      // Zero matches and several matches both give null. With several, none is picked.
      if (table.size() == 0) {
         DRLog.log(CMLog.LOGTRACE, "Could not find cluster status watch "
                   + "request for condition " + condition.getId());
         return null;
      } else if (table.size() > 1) {
         DRLog.log(CMLog.LOGTRACE, "Found too many (" + table.size()
                   + ") cluster status watch requests " + "for condition "
                   + condition.getId());
         return null;
      }

      // With exactly one row, the id is read straight from the table.
      return new ClusterStatusWatchRequest((String) table.get("id"));
   } // find


   /**
    * Get the monitored status of the target cluster.
    *
    * @return the cluster status as computed
    */
   public String getClusterStatus() {
      // The target's status as its own watching cluster's sentry reports it.
      return this.getTargetCluster().getMonitoredStatus(this.getWatchingCluster());
   } // getClusterStatus


   /**
    * Get the status of the recovery connection that corresponds to the watch
    * request.
    *
    * @return the recovery status as computed, or null if it could not be
    *         found
    */
   public String getRecoveryStatus() {
      // Null covers three cases: a configuration error, no continental cluster, or no matching
      // recovery set.
      ContinentalCluster cc = null;
      try {
         cc = ContinentalCluster.getLocalContinentalCluster(); }
      catch (DRCorruptConfigurationException ex) {
         DRLog.logException(CMLog.LOGERROR,
                            ex,
                            "Detected bad local configuration data");
         return null;
      }

      if (cc == null) {
         return null;
      }

      // The target cluster is passed first and the watching cluster second.
      ClusterRecoverySet connection = cc.getClusterRecoverySet(this.getTargetCluster(),
                                                               this.getWatchingCluster());

      if (connection == null) {
         return null;
      }

      return connection.getMonitoredStatus();
   } // getRecoveryStatus
} // ClusterStatusWatchRequest
