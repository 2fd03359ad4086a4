/*
 * Represents a data receiver package as one DRPackageDataDependencyConnection row, read through
 * LocalOM SQL queries. The static finders build receivers either from a recovery package (matching
 * objectId1) or from a package id (matching objectId2). isOKToStart asks the recovery package of
 * each bundle this package belongs to whether a conflicting package may start. The matching sender
 * is looked up lazily through DataSenderPackage.find and kept in a field.
 */
package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;

import java.util.Vector;

public class DataReceiverPackage extends ReplicationPackage {

    public static final String SCHEMACLASSNAME = "DRPackageDataDependencyConnection";

    /**
     * Cached sender package; stays null until a lookup succeeds, so a failed lookup is retried on
     * the next call.
     */
    private DataSenderPackage dataSenderPackage;


    public DataReceiverPackage(String id, Cluster cc) {
	super(SCHEMACLASSNAME, id, cc);
	initialize();
    }


    public DataReceiverPackage(CMInstance instance, Cluster cc) {
	super(SCHEMACLASSNAME, instance, cc);
	initialize();
    }


    /**
     * Initialize the data receiver package.  The data sender
     * package is looked up when needed and cached,
     * so the only thing to be done at initialization is
     * to clear it.
     */
    private void initialize() {
	dataSenderPackage = null;
    }

    
    /**
     * Returns a receiver only when exactly one row has objectId1 equal to the recovery package's
     * id; zero rows give null quietly, and two or more rows are logged as an error and also give
     * null.
     */
    public static DataReceiverPackage find(RecoveryPackage rp, Cluster cc) {
        String sql =
            "select * from DRPackageDataDependencyConnection where objectId1 = \""
            +rp.getPackageId()+"\"";
        CMInstanceTable instances = LocalOM.instance().runSQL(sql);
        if (instances.size() == 1) {
	    CMInstance instance = instances.getInstanceAt(0);
	    return new DataReceiverPackage(instance, cc);
        }
        else {
	    if (instances.size() > 0)
		DRLog.log(CMLog.LOGERROR, "Too many data receiver packages ("+instances.size()+") for recovery package "+rp.getName());
	    return null;
        }
    }


    /**
     * @return the local DRP instances with the specified id
     */
    public static DataReceiverPackage[] findLocalPkgs(String id)
	throws DRCorruptConfigurationException {
	Cluster localCluster = Cluster.findLocalCluster();
	CMInstanceTable instances = findInstances(id);
	// No matching rows, or a null table, returns null rather than an empty array, so callers must
	// check for null.
	if (instances != null
	    &&
	    instances.size() > 0) {
	    DRLog.log(CMLog.LOGTRACE, "Found "+instances.size()
		      +" receiver packages with package id "
		      +id);
	    Vector drps = new Vector();
	    // Rewinds the cursor so the walk covers every row, each bound to the local cluster.
	    instances.resetCursor();
	    while (instances.hasMoreElements()) {
		CMInstance instance = (CMInstance)instances.nextElement();
		DataReceiverPackage drp = new DataReceiverPackage(instance, localCluster);
		drps.addElement(drp);
	    }
	    DataReceiverPackage[] drpArray = new DataReceiverPackage[drps.size()];
	    drps.copyInto(drpArray);
	    return drpArray;
	}
	else
	    return null;
    }


    public static CMInstanceTable findInstances(String id) {
	String sql =
	    "select * from DRPackageDataDependencyConnection where objectId2 = \""
	    +id+"\"";
	return LocalOM.instance().runSQL(sql);
    }


    public boolean isOKToStart()
	throws DRCorruptConfigurationException {
	// Starts true, so a package in no bundles is OK to start; the loop does not stop at the first
	// conflict, so every conflicting recovery package gets its force-start message and log line.
	boolean okToStart = true;
	PackageRecoveryGroup[] bundles = getBundles();
	for (int bi=0;bi<bundles.length;bi++) {
	    PackageRecoveryGroup bundle = bundles[bi];
	    RecoveryPackage rp = bundle.getRecoveryPackage();
	    DRLog.log(CMLog.LOGTRACE, "Checking data receiver package "
		      +getFullName()
		      +" in bundle "
		      +bundle.getName()
		      +" against recovery package "
		      + rp.getFullName());
	    if (rp.conflictingPackageCanStart())
		DRLog.log(CMLog.LOGTRACE, "Is OK to start data receiver package "+getFullName());
	    else {
		okToStart = false;
		rp.forceStartMessage(this);
		DRLog.log(CMLog.LOGINFO, "Cannot start data receiver package "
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


    /**
     * @return the id of the receiving RecoveryPackage 
     */
    public String getPackageId() {
	return getStringProperty("objectId2");
    }


    /**
     * @return the package name
     */
    public String getName() {
	return getStringProperty("connecteePackageName");
    }


    /**
     * @return the cluster name plus package name.
     * This is for readable outputs and doesn't come from the CMOM.
     */
    public String getFullName() {
	// For example, cluster name "east" and package name "db" give "east/db".
	return getCluster().getName()+"/"+getName();
    }


    /**
     * The localCluster argument matters only until a lookup succeeds; after that the cached sender
     * is returned whatever cluster is passed.
     */
    public DataSenderPackage getDataSenderPackage(Cluster localCluster) {
	if (dataSenderPackage == null)
	    dataSenderPackage = DataSenderPackage.find(this, localCluster);
	return dataSenderPackage;
    }
}
