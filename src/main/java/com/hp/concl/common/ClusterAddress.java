package com.hp.concl.common;

import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;

/**
 * Represents a node in a cluster.
 *
 */
public class ClusterAddress extends CCSchemaObject {
   private String address;
   private AsyncOM asyncOM;

   public final static String SCHEMACLASSNAME = "DRClusterCommunicationPathConnection";


   /**
    * Obtain a reference to a ClusterAddress object.
    *
    * @param id  the Root id of the node
    */
   public ClusterAddress(String id) {
      super(SCHEMACLASSNAME, id);
      this.initialize();
   } // ClusterAddress


   /**
    * Initialize the internals of the node.
    */
   private void initialize() {
      this.address = null;
      this.asyncOM = null;
   } // initialize


   /**
    * Find the addresses of a cluster in the local continental cluster.
    *
    * @param cluster  the cluster whose addresses are wanted
    *
    * @return the addresses, or null if none were found
    */
   public static ClusterAddress[] find(Cluster cluster) {
      // The match is on rows whose objectId1 is the local continental cluster and whose objectId2
      // is this cluster's containee id.
      CMInstanceTable table = null;
      LocalOM om = LocalOM.instance();

      try {
         table = om.runSQL("select id from "
                           + SCHEMACLASSNAME
                           + " where objectId1 = \""
                           + ContinentalCluster.getLocalContinentalCluster().getId()
                           + "\" and objectId2 = \"" + cluster.getContaineeId()
                           + "\"");
      } catch (RuntimeException ex) {
         // Runtime failures abort. Any other exception, such as a bad local configuration, exits
         // with status 1.
         Program.abort(ex, "Failed to query cluster addresses");
      } catch (Exception ex) {
         Program.exit(1, new DRCorruptConfigurationException("Could not find addresses for "
                                               + "cluster " + cluster.getName()));
      }

      // Returns null rather than an empty array. Callers check for both null and zero length.
      if (table.size() == 0) {
         DRLog.log(CMLog.LOGWARN, "Found no addresses for cluster " + cluster.getName());
         return null;
      }

      ClusterAddress[] addresses = new ClusterAddress[table.size()];
      for (int i=0; i<table.size(); i++) {
         // Only the root id is kept here; the address property is read later, on first use.
         addresses[i] = new ClusterAddress((String) table.getInstanceAt(i).get("id"));
      }

      return addresses;
   } // find


   /**
    * Get the AsyncOM for this address.
    *
    * @return the AsyncOM
    */
   public AsyncOM getAsyncOM() {
      // One AsyncOM per address object, created on first use.
      if (this.asyncOM == null) {
         this.asyncOM = new AsyncOM(this.getAddress());
      }
   
      return this.asyncOM;
   } // getAsyncOM


   /**
    * Get the address of the node.
    *
    * @return the address of the node (IP or hostname)
    */
   public String getAddress() {
      // Cached after the first read. A null property is read again on each call.
      if (this.address == null) {
         this.address = this.getStringProperty("address");
      }

      return this.address;
   } // getAddress
} // ClusterAddress
