package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;

import java.util.Vector;

/**
 * The configuration of a continental cluster
 */
public class ContinentalCluster extends CCSchemaObject {
    //
    // The arrays are cached.
    // To update these arrays, create a new ContinentalCluster
    //
    private ClusterRecoverySet[] clusterRecoverySets;
    private PackageRecoveryGroup[] bundles;
    private Cluster[] clusters;
    private AsyncOM[] asyncOMs;
    public static final String  SCHEMACLASSNAME = "DRContinentalCluster";
    private static ContinentalCluster localContinentalCluster = null;
    
    
    /**
     * @param id primary key of the ContinentalCluster to create.
     * ContinentalCluster objects should generally not be created
     * directly.  Instead, use getLocalContinentalCluster.
     */
    public ContinentalCluster(String id) {
	// Fills only the caches named in initialize; clusters is left as-is, and on a new object every
	// cache starts null and is filled on first use.
	super(SCHEMACLASSNAME, id);
	initialize();
    }


    /**
     * Clears the cached arrays so each getter queries the configuration on its first call.
     */
    private void initialize() {
	clusterRecoverySets = null;
	bundles = null;
	asyncOMs = null;
	DRLog.log(CMLog.LOGTRACE, "Initialized CC with id " + getId());
    }


    /**
     * @return the local ContinentalCluster instance.
     * If no ContinentalCluster exists, this method returns null.
     */
    public static ContinentalCluster getLocalContinentalCluster() throws DRCorruptConfigurationException {
	// A null result is not cached, so while no continental cluster exists every call queries
	// again.
	if (localContinentalCluster == null)
	    localContinentalCluster = findLocalContinentalCluster();
	return localContinentalCluster;
    }


    /** @return the local ContinentalCluster instance.
     * If no ContinentalCluster exists, this method returns null.
     */
    private static ContinentalCluster findLocalContinentalCluster() throws DRCorruptConfigurationException {
	// Reached only from getLocalContinentalCluster while no instance is cached.
	Program.assert_(localContinentalCluster == null,
		       "Tried to create local CC that already exists");
	String sql = "select id from "+ SCHEMACLASSNAME;
	CMInstanceTable instances = LocalOM.instance().runSQL(sql);
	// Zero rows is a valid configuration and gives null; two or more means the configuration is
	// corrupt.
	if (instances.size() == 0) {
	    DRLog.log(CMLog.LOGTRACE, "Cannot find a local Continental Cluster");
	    return null;		// normal
	}
	else if (instances.size() > 1)
	    throw new DRCorruptConfigurationException("Found more than 1 ("+instances.size()+") local Continental Clusters");
	else {
	    // The table has exactly one row here, so this reads that row's id.
	    String id = (String)instances.get("id");
	    return new ContinentalCluster(id);
	}
    }


    /**
     * @return the continental cluster's name
     */
    public String getName() {
	return getStringProperty("name");
    }


    /*
     * @return the Clusters contained in the continental cluster
     */
    public Cluster[] getClusters() {
	// Built once, with one Cluster per row in query order; later configuration changes need a new
	// ContinentalCluster.
	if (clusters == null) {
	    String sql =
		"select id from "+SCHEMACLASSNAME+"ClusterContainment"+" where containerId = \""
		+ getId()+"\"";
	    CMInstanceTable instances =LocalOM.instance().runSQL(sql);
	    clusters = new Cluster[instances.size()];
	    int n=0;
	    while (instances.hasMoreElements()) {
		CMInstance instance = (CMInstance)instances.nextElement();
		String cid = (String)instance.get("id");
		clusters[n++] = new Cluster(cid);
	    }
	}
	return clusters;
    }


    /**
     * @return the cluster with the quoted id (i.e. the SG cluster id)
     * or null if not found
     */
    public Cluster getCluster(String id) {
	Cluster[] clusters = getClusters();
	for (int i=0; i<clusters.length; i++) {
	    // Matches on the SG cluster id, not on this object's schema id.
	    if (clusters[i].getSGClusterId().equals(id))
		return clusters[i];
	}
	return null;
    }


    /**
     * return the ClusterRecoverySet matching the specified clusters.
     * Returns null if not found.
     */
    public ClusterRecoverySet getClusterRecoverySet(Cluster primary, Cluster recovery) {
	ClusterRecoverySet[] crslist = getClusterRecoverySets();
	for (int i=0; i<crslist.length; i++) {
	    ClusterRecoverySet crs = crslist[i];
	    // Direction matters: a set with primary A and recovery B does not match a lookup for (B,
	    // A).
	    if (primary.equals(crs.getPrimaryCluster())
		&&
		recovery.equals(crs.getRecoveryCluster()))
		return crs;
	}
	DRLog.log(CMLog.LOGTRACE,
		  "Could not find recovery set for clusters ("
		  +primary.getName()
		  +", "
		  +recovery.getName());
	return null;
    }


    /**
     * @return the ClusterRecoverySets in the the Continental Cluster
     */
    public ClusterRecoverySet[] getClusterRecoverySets() { 
	if (clusterRecoverySets == null)
	    setUpClusterRecoverySets();
	return clusterRecoverySets;
    }


    /**
     * @return the asyncOMs of all clusters in the Continental Cluster.
     */
    public AsyncOM[] getAsyncOMs() {
	// Concatenates each cluster's asyncOMs in cluster order; an empty result is cached as a
	// zero-length array.
	if (asyncOMs == null) {
	    Vector asyncs = new Vector(0,1);
	    Cluster[] clusters = getClusters();
	    for (int ci=0; ci<clusters.length; ci++) {
		Cluster cluster = clusters[ci];
		AsyncOM[] oms = cluster.getAsyncOMs();
		for (int oi=0; oi<oms.length;oi++)
		    asyncs.addElement(oms[oi]);
	    }
	    asyncOMs = new AsyncOM[asyncs.size()];
	    asyncs.copyInto(asyncOMs);
	}
	return asyncOMs;
    }


    /**
     * Runs one query per cluster, selecting connections whose objectId1 is that cluster's SG
     * cluster id, and makes each row a ClusterRecoverySet.
     */
    private void setUpClusterRecoverySets() {
	Vector crsList = new Vector(0,1);
	int crsCount=0;
	LocalOM lom = LocalOM.instance();

	CMInstance lastInstance = null;
	Cluster[] clusters = getClusters();
	for (int ci=0; ci<clusters.length; ci++) {
	    Cluster cluster = clusters[ci];
	    String sql =
		"select id from DRClusterRecoveryConnection where objectId1 = \""
		+cluster.getSGClusterId()+"\"";
	    CMInstanceTable instances = lom.runSQL(sql);
	    DRLog.log(CMLog.LOGTRACE, "sql "+sql);
	    DRLog.log(CMLog.LOGTRACE, "resulted in " + instances.size() + " instances");
	    // Reads the id of the row under the cursor first, then advances; swapping the two calls
	    // would skip the first row.
	    while (instances.hasMoreElements()) {
		//Assume the instances are Cluster Recovery Sets Instances
		String clusterRecoverySetId = (String)instances.get("id");
		ClusterRecoverySet clusterRecoverySet =
		    new ClusterRecoverySet(this, clusterRecoverySetId);
		crsList.addElement(clusterRecoverySet);
		instances.nextElement();
	    }
	}
	DRLog.log(CMLog.LOGTRACE, "Found " + crsList.size() + " cluster recovery sets");
	// Convert the vector to an array
	clusterRecoverySets = new ClusterRecoverySet[crsList.size()];
	crsList.copyInto(clusterRecoverySets);
    }


    /**
     * @return the recovery package bundles in the Continential cluster. 
     */
    public PackageRecoveryGroup[] getBundles() {
	if (bundles == null)
	    bundles = PackageRecoveryGroup.find(this);
	return bundles;
    }


    /**
     * @return a string with the node addresses, space-separated
     */
    public String getAddressesString() {
	// Returns null rather than an empty string when no cluster has addresses, e.g. clusters with
	// "a b" and "c" give "a b c".
	String s = null;
	Cluster[] clusters = getClusters();
	for (int c=0;c<clusters.length;c++) {
	    ClusterAddress[] addresses = clusters[c].getAddresses();
	    if (addresses != null) {
		for (int a=0;a<addresses.length;a++) {
		    if (s==null)
			s = addresses[a].getAddress();
		    else
			s += " "+addresses[a].getAddress();
		}
	    }
	}
	return s;
    }

}
