package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMLog;

/**
 * Represents a recovery connection.
 *
 */
public class ClusterRecoverySet extends CCSchemaObject {
   /**
    * objectId1 holds the primary cluster id and objectId2 the recovery cluster id. Both are
    * resolved through the owning ContinentalCluster.
    */
   public final static String SCHEMACLASSNAME = "DRClusterRecoveryConnection";

   private ContinentalCluster continentalCluster;
   private Cluster primaryCluster;
   private Cluster recoveryCluster;


   /**
    * Obtain a reference to a ClusterRecoverySet object.
    *
    * @param cc  the ContinentalCluster to which this belongs
    * @param id  the Root id of the object
    */
   public ClusterRecoverySet(ContinentalCluster cc, String id) {
      super(SCHEMACLASSNAME, id);
      this.initialize(cc);
   } // ClusterRecoverySet


   /**
    * Initialize the internals of the node.
    *
    * @param cc  the ContinentalCluster to which this belongs
    */
   private void initialize(ContinentalCluster cc) {
      this.continentalCluster = cc;
      DRLog.log(CMLog.LOGTRACE, "Initialized recovery set with id " + this.getId());
   } // initialize


   /**
    * Get the id of the primary cluster.
    *
    * @return the id of the cluster
    */
   public String getObjectId1() {
      return this.getStringProperty("objectId1");
   } // getObjectId1


   /**
    * Get the id of the recovery cluster.
    *
    * @return the id of the cluster
    */
   public String getObjectId2() {
      return this.getStringProperty("objectId2");
   } // getObjectId2


   /**
    * Get the primary cluster.
    *
    * @return the primary clsuter in the recovery set
    */
   public Cluster getPrimaryCluster() {
      // Resolved again on every call; the result is not kept.
      return this.continentalCluster.getCluster(this.getObjectId1());
   } // getPrimaryCluster


   /**
    * Get the recovery cluster.
    *
    * @return the recovery clsuter in the recovery set
    */
   public Cluster getRecoveryCluster() {
      return this.continentalCluster.getCluster(this.getObjectId2());
   } // getRecoveryCluster


   /**
    * Get the status of the recovery connection.
    *
    * @return the status
    */
   public String getStatus() {
      return this.getStringProperty("status");
   } // getStatus


   /**
    * Return the monitored status of the primary cluster in the recovery set.
    *
    * @return the recovery status
    */
   public String getMonitoredStatus() {
      // The recovery cluster's sentry reports this connection's status. It must resolve to a
      // cluster, or the next line fails.
      Cluster recoveryCluster = this.getRecoveryCluster();
      AsyncOM om = recoveryCluster.findSentryDaemon();

      if (om == null) {
         return Cluster.STATUSUNMONITORED;
      }

      try {
         CMInstance instance = super.queryInstance(om, "*");

         if (instance == null) {
            return Cluster.STATUSUNMONITORED;
         }

         // Unlike Cluster.getMonitoredStatus, the instance is evaluated as a recovery status.
         return MonitoredRecoveryStatus.evaluate(instance);
      } catch (Exception ex) {
         // The primary cluster is looked up again here just for the log message.
         DRLog.log(CMLog.LOGERROR, "Could not get recovery status of cluster "
                   + this.getPrimaryCluster().getName() + 
                   " from cluster " + recoveryCluster.getName());
      }

      return "<unknown>";
   } // getMonitoredStatus
} // ClusterRecoverySet
