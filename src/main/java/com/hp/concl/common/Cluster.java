package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;
import com.hp.cmomc.CMObjectNotFoundException;
import com.hp.cmomc.CMScope;

import java.net.UnknownHostException;

/**
 * Represents a cluster.
 *
 */
public class Cluster extends CCSchemaObject {
   // the various definitions of cluster status in ContinentalClusters
   public final static String STATUSUP = "up";
   public final static String STATUSDOWN = "down";
   public final static String STATUSUNREACHABLE = "unreachable";
   public final static String STATUSERROR = "error";
   public final static String STATUSUNMONITORED = "Unmonitored";

   /**
    * Shared by every caller once found. It stays null when no SGCluster row exists, so that lookup
    * is repeated on each call.
    */
   private static Cluster localCluster = null; // find it lazily

   private ClusterAddress[] addresses;
   private AsyncOM[] asyncOMs;
   private CMScope scope;
   private SentryPackage sentryPackage;

   public final static String SCHEMACLASSNAME = "DRContinentalClusterClusterContainment";
   public final static String STATUSCLASSNAME =
                             "DRContinentalClusterClusterContainment";

   /**
    * Obtain a reference to a CLuster object.
    *
    * @param id  the Root Id of the cluster to find
    */
   public Cluster(String id) {
      super(SCHEMACLASSNAME, id);

      this.initialize();
   } // Cluster


   /**
    * Obtain a reference to a Cluster object.
    *
    * @param instance  the CMInstance representing the cluster
    */
   public Cluster(CMInstance instance) {
      super(SCHEMACLASSNAME, instance);

      this.initialize();
   } // Cluster


   /**
    * Initialize the internals of the object.
    */
   public void initialize() {
      // Clearing these makes getAddresses and getScope do their lookups on first use rather than
      // at construction.
      this.addresses = null;
      this.scope = null;
      DRLog.log(CMLog.LOGTRACE, "Initialized cluster with id " + this.getId());
   } // initialize

   /**
    * Find the local cluster.
    *
    * @exception  DRCorruptConfigurationException  If the cluster can't be
    *                                              found
    */
   public static Cluster findLocalCluster()
                  throws DRCorruptConfigurationException {
      // cached in a static variable after the first lookup
      if (localCluster == null) {
         // Exactly one local SGCluster row is expected. With none, nothing is cached and the
         // method returns null; with several, it throws.
         LocalOM om = LocalOM.instance();
         CMInstanceTable table = om.runSQL("select id from SGCluster"); 
         String id;
         
         if (table.size() == 1) {
            // With a single row, the id is read straight from the table.
            id = (String) table.get("id");
            if (id == null || id.length() == 0) {
               throw new DRCorruptConfigurationException("Local cluster has no id");
            }
            
            // If findCluster throws, the cache stays null and the next call retries.
            localCluster = Cluster.findCluster(id);
         } else if (table.size() > 1) {
            throw new DRCorruptConfigurationException("Found more than "
                                            + "1 ServiceGuard clusters on the local node");
         }
      }
      return localCluster;
   } // findLocalCluster

   /**
    * Find a cluster, given its id, within the context of the local continental
    * cluster.
    *
    * @param id  the id of the cluster
    */
   public static Cluster findCluster(String id)
                  throws DRCorruptConfigurationException {
      // The match is on containeeId (the SG cluster id), not the root id. Exactly one containment
      // row must exist, or a configuration error is thrown.
      CMInstanceTable table =
         LocalOM.instance().runSQL("select * from "
                                   + SCHEMACLASSNAME
                                   + " where containeeId = \"" + id + "\"");

      if (table.size() == 1) {
         return new Cluster(table.getInstanceAt(0));
      } else if (table.size() == 0) {
         throw new DRCorruptConfigurationException("The cluster on the local node is "
                                         + "not in the local ContinentalClusters configuration");
      } else {
         throw new DRCorruptConfigurationException("Found " + table.size()
                                         + " instances of cluster with id \"" + id
                                         + "\"");
      }
   } // findCluster


   /**
    * Synchronized so concurrent callers share one fill. ClusterAddress.find returns null when
    * there are no addresses, so such a cluster is queried again on every call.
    */
   public synchronized ClusterAddress[] getAddresses() {
      if (this.addresses == null) {
         this.addresses = ClusterAddress.find(this);
      }

      return this.addresses;
   } // getAddresses


   public synchronized CMScope getScope() {
      if (this.scope == null) {
         ClusterAddress[] addresses = this.getAddresses();

         // With no addresses nothing is cached, so a later call retries once addresses exist.
         if (addresses == null || addresses.length == 0) {
            DRLog.log(CMLog.LOGINFO, "No addresses for cluster " + this.getName());
            return null;
         } else {
            // build a scope for the cluster
            CMScope scope = new CMScope(4);
            String addressesString = "";
            int i;

            for (i = 0; i < addresses.length; i++) {
               addressesString += addresses[i].getAddress() + " ";
               // A node that cannot be resolved or reached is logged and left out. The scope is
               // still built from the other nodes.
               try {
                  scope.addNodeName(addresses[i].getAddress());
               } catch (UnknownHostException ex) {
                  DRLog.log(CMLog.LOGERROR, "Unknown host " +
                            addresses[i].getAddress());
               } catch (IllegalStateException ex) {
                  DRLog.log(CMLog.LOGERROR, "Problem with connection to " +
                            addresses[i].getAddress());
                  DRLog.log(CMLog.LOGERROR, "Information reported may be " +
                                         "incomplete or incorrect");
               } catch (CMObjectNotFoundException ex) {
                  DRLog.log(CMLog.LOGERROR, "Trouble with connection to " +
                            addresses[i].getAddress());
                  DRLog.log(CMLog.LOGERROR, "Information reported may be " +
                                         "incomplete or incorrect");
               }
            }

            DRLog.log(CMLog.LOGTRACE, "Scope for cluster " + this.getName() + " is "
                      + scope + " (" + addressesString + ")");

            // Cached even if some or all nodes were skipped, so skipped nodes are not retried on
            // this object.
            this.scope = scope;
         }
      }

      return this.scope;
   } // getScope


   /**
    * Find the sentry that monitors a cluster. Note that this is the sentry
    * daemon, not the sentry package.
    *
    * @return an AsyncOM representing the sentry that monitors the cluster,
    *         or null if it can't be found.
    */
   public AsyncOM findSentryDaemon() {
      // No sentry package means no daemon, so null is returned instead of being passed on.
      SentryPackage sentryPackage = this.getSentryPackage();
      if (sentryPackage == null) {
         return null;
      }

      return sentryPackage.findSentryDaemon();
   } // findSentryDaemon


   /**
    * Find the sentry package that monitors a cluster.
    *
    * @return  a SentryPackage object representing the sentry package
    */
   public SentryPackage getSentryPackage() {
      // Not synchronized, unlike getAddresses. A null result is not cached, so the lookup runs
      // again on the next call.
      if (this.sentryPackage == null) {
         this.sentryPackage = SentryPackage.find(this);
      }

      return this.sentryPackage;
   } // getSentryPackage


   /**
    * Get a list of AsyncOM objects corresponding to the cluster's addresses.
    *
    * @return the AsyncOM objects, or null if the cluster has no addresses
    */
   public AsyncOM[] getAsyncOMs() {
      if (this.asyncOMs == null) {
         ClusterAddress[] addrs = this.getAddresses();
         int i;
         
         // Nothing is cached when there are no addresses, so this check runs again next time.
         if (addrs == null || addrs.length == 0) return null;

         this.asyncOMs = new AsyncOM[addrs.length];
         for (i=0; i<addrs.length; i++) {
            // Slot i matches address i. Each AsyncOM comes from its ClusterAddress, which keeps
            // its own copy.
            this.asyncOMs[i] = addrs[i].getAsyncOM();
         }
      }

      return this.asyncOMs;
   } // getAsyncOMs


   /**
    * Return the monitored status of the cluster. Note that this is the
    * name for the status as specified in the instance of the cluster
    * in the sentry package on another cluster.
    *
    * @param monitoredCluster  the watching cluster
    *
    * @return  the monitored status, STATUSUNMONITORED if there is no
    *          sentry, or "<unknown>" if the query failed
    */
   public String getMonitoredStatus(Cluster monitoredCluster) {
      // The sentry is taken from the cluster passed in, and this cluster's instance is read from
      // it. No sentry or no instance gives STATUSUNMONITORED; any exception is logged and gives
      // "<unknown>".
      AsyncOM om = monitoredCluster.findSentryDaemon();

      if (om == null) {
         return STATUSUNMONITORED;
      }

      try {
         CMInstance instance = super.queryInstance(om, "*");

         if (instance == null) {
            return STATUSUNMONITORED;
         }

         return MonitoredClusterStatus.evaluate(instance);
      } catch (Exception ex) {
         DRLog.log(CMLog.LOGERROR, "Could not get monitored status of cluster "
                   + this.getName() + " from cluster "
                   + monitoredCluster.getName());
      }

      return "<unknown>";
   } // getMonitoredStatus


   /**
    * Get the name of the cluster.
    *
    * @return the name of the cluster
    */
   public String getName() {
      return this.getStringProperty("clusterName");
   } // getName


   /**
    * Get the known status of the cluster.
    *
    * @return the status value
    */
   public String getStatus() {
      return this.getStringProperty("clusterStatus");
   } // getStatus


   /**
    * Convenience method to get the SG cluster id.
    *
    * @return the cluster id
    */
   public String getSGClusterId() {
      // Same value as getContaineeId.
      return this.getContaineeId();
   } // getSGClusterId


   /**
    * Get the cluster id.
    *
    * @return the cluster id
    */
   public String getContaineeId() {
      return this.getStringProperty("containeeId");
   } // getContaineeId


   /**
    * Returns a boolean indicating whether this cluster has been recovered
    * by the given cluster.
    *
    * @param cluster  the cluster running the recovery package
    *
    * @return true iff recovered
    */
   public boolean isRecovering(Cluster cluster) {
      ContinentalCluster cc = null;
      try {
         // A configuration error is logged and counts as not recovering.
         cc = ContinentalCluster.getLocalContinentalCluster(); }
      catch (DRCorruptConfigurationException ex) {
         DRLog.logException(CMLog.LOGERROR,
                            ex,
                            "Detected bad local configuration data");
         return false;
      }

      boolean isRecovering = false;
      if (cc != null) {
         ClusterRecoverySet recoveryConnection =
            cc.getClusterRecoverySet(cluster, this);
         if (recoveryConnection != null) {
            String recoveryStatus = recoveryConnection.getMonitoredStatus();
            // Only these three statuses count. "<unknown>" or STATUSUNMONITORED from a failed
            // query gives false.
            isRecovering = recoveryStatus.equals(MonitoredRecoveryStatus.PRIMARYTIMEDOUT)
               || recoveryStatus.equals(MonitoredRecoveryStatus.PRIMARYFAILED)
               || recoveryStatus.equals(MonitoredRecoveryStatus.RECOVERYENABLED);
         }
      }
      return isRecovering;
   } // isRecovering
} // Cluster
