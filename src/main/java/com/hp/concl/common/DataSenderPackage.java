/*
 * Represents a data sender package as one DRPackageReplicationConnection row, queried through
 * LocalOM. find locates the sender for a receiver by matching objectId2 to the receiver's package
 * id, while findLocalPkgs and findInstances select by objectId1. isOKToStart checks the recovery
 * package of every bundle for a start conflict.
 */
package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;

import java.util.Vector;

public class DataSenderPackage extends ReplicationPackage {

    public static final String SCHEMACLASSNAME = "DRPackageReplicationConnection";

    public DataSenderPackage(String id, Cluster cc) {
	super(SCHEMACLASSNAME, id, cc);
    }


    public DataSenderPackage(CMInstance instance, Cluster cc) {
	super(SCHEMACLASSNAME, instance, cc);
    }


    /**
     * Only a single matching row produces a sender, built from that row's id rather than its full
     * instance; zero rows give null quietly, and several rows log an error and give null.
     */
    public static DataSenderPackage find(DataReceiverPackage drp, Cluster cc) {
        String sql =
            "select id from DRPackageReplicationConnection where objectId2 = \""
            +drp.getPackageId()+"\"";
        CMInstanceTable instances = LocalOM.instance().runSQL(sql);
        if (instances.size() == 1) {
            String id = (String)instances.get("id");
            return new DataSenderPackage(id, cc);
        }
        else {
            if (instances.size()>0) {
                DRLog.log(CMLog.LOGERROR, "Too many data sender packages ("+instances.size()
                          +" for receiver package "+drp.getName());
            }
            return null;
        }
    }


    /**
     * @return the local DSP instances with the specified id
     */
    public static DataSenderPackage[] findLocalPkgs(String id)
	throws DRCorruptConfigurationException {
	Cluster localCluster = Cluster.findLocalCluster();
	CMInstanceTable instances = findInstances(id);
	// No matching rows, or a null table, returns null instead of an empty array.
	if (instances != null
	    &&
	    instances.size() > 0) {
	    DRLog.log(CMLog.LOGTRACE, "Found "+instances.size()
		      +" sender packages with package id "
		      +id);
	    Vector dsps = new Vector();
	    // Rewinds the cursor so the walk covers every row, each bound to the local cluster.
	    instances.resetCursor();
	    while (instances.hasMoreElements()) {
		CMInstance instance = (CMInstance)instances.nextElement();
		DataSenderPackage dsp = new DataSenderPackage(instance, localCluster);
		dsps.addElement(dsp);
	    }
	    DataSenderPackage[] dspArray = new DataSenderPackage[dsps.size()];
	    dsps.copyInto(dspArray);
	    return dspArray;
	}
	else
	    return null;
    }



    public static CMInstanceTable findInstances(String id) {
	String sql =
	    "select * from DRPackageReplicationConnection where objectId1 = \""
	    +id+"\"";
	return LocalOM.instance().runSQL(sql);
    }


    public boolean isOKToStart()
	throws DRCorruptConfigurationException {
	// True when there are no bundles; each conflicting recovery package is still visited, so every
	// one emits its force-start message before false is returned.
	boolean okToStart = true;
	PackageRecoveryGroup[] bundles = getBundles();
	for (int bi=0;bi<bundles.length;bi++) {
	    PackageRecoveryGroup bundle = bundles[bi];
	    RecoveryPackage rp = bundle.getRecoveryPackage();
	    DRLog.log(CMLog.LOGTRACE, "Checking data sender package "
		      +getFullName()
		      +" in bundle "
		      +bundle.getName()
		      +" against recovery package "
		      + rp.getFullName());
	    if (rp.conflictingPackageCanStart())
		DRLog.log(CMLog.LOGTRACE, "Is OK to start data sender package "+getFullName());
	    else {
		okToStart = false;
		rp.forceStartMessage(this);
		DRLog.log(CMLog.LOGINFO, "Cannot start data sender package "
			  +getFullName()
			  +" because recovery package "
			  +rp.getFullName()
			  +" conflicts");
	    }
	}
	return okToStart;
    }


    public PackageRecoveryGroup[] getBundles()
	throws DRCorruptConfigurationException {
	return PackageRecoveryGroup.getBundles(this);
    }


    /*
     * @return the id of the package providing data to this Replication Package.
     */
    public String getPackageId() {
	// objectId1 holds the providing package id, the same column findInstances matches against.
	return getStringProperty("objectId1");
    }
}
