/*
 * Shared base for primary and recovery packages, each backed by a row of the group-to-package
 * connection class in which objectId2 holds the package id and priority holds the role.
 * findInstance locates that row by package id and role. getCluster turns the row's clusterId into
 * a Cluster of the local continental cluster, falling back to the package's containing cluster
 * when clusterId no longer matches.
 */
package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMLog;

public abstract class RecoverablePackage extends CCPackage {
  public static final String SCHEMACLASSNAME =
	"DRPackageRecoveryGroupPackageConnection";

  public RecoverablePackage(String id) {
    super(SCHEMACLASSNAME, id);
  }
  public RecoverablePackage(CMInstance instance) {
    super(SCHEMACLASSNAME, instance);
  }
  public static CMInstance findInstance(String packageId, int priority)
  throws DRCorruptConfigurationException {
    return CCSchemaObject.findInstance(
      "select * from " + SCHEMACLASSNAME +
      " where objectId2 = \"" + packageId + "\"" +
      " and priority = " + priority);
  }
  public int getPriority() { return getIntProperty("priority"); }
  public String getPackageId() { return getStringProperty("objectId2"); }
  /**
   * Resolution stops with null, after logging, if clusterId is absent, the local continental
   * cluster cannot be read or is missing, or the fallback query finds no container; only a result
   * that reaches super.setCluster is stored.
   */
  public Cluster getCluster() {
    if (cluster == null) {
      String clusterId = getStringProperty("clusterId");
      if (clusterId == null) { logCorruptDataError(); return null; }
      ContinentalCluster cc = null;
      try {
	cc = ContinentalCluster.getLocalContinentalCluster();
      } catch(DRCorruptConfigurationException e) {
	DRLog.logException(CMLog.LOGERROR, e, "Detected bad local configuration data");
	return null;
      }
      if (cc == null) { 
	DRLog.log(CMLog.LOGERROR, "Found no local continental cluster");
	return null;
      }
      Cluster cluster = cc.getCluster(clusterId);
      if (cluster == null) {
	// data in the obsolete format: look up the cluster containing the package
	logObsoleteDataWarning();
	String containerQuery = "select containerId from " + 
	    "SGClusterPackageContainment" + 
	    " where containeeId = \"" + getPackageId() + "\"";
	//cluster has corrupt data; package has no container
	String containerId = StringPropertyQuery.getNonNullValue(
	  (StringPropertyQuery[]) new StringPropertyQuery(containerQuery, "containerId").run(cc, 100000L));
	if (containerId == null) {
	  logCorruptDataError();
	  return null;
	}
	cluster = cc.getCluster(containerId);
      }
      super.setCluster(cluster);
    }
    return super.getCluster();
  }
  public String getName() {
    return getStringProperty("packageName");
  }
  /**
   * Per-object flag, so each package reports its missing cluster once.
   */
  private boolean corruptDataErrorLogged = false;
  private void logCorruptDataError() {
    if (! corruptDataErrorLogged) {
      DRLog.log(CMLog.LOGERROR,
        "Corrupt configuration: no cluster found for package " + getName() + "\n" +
        "Please re-run cmapplyconcl");
      corruptDataErrorLogged = true;
    }
  }
  /**
   * Static, so the obsolete-format warning appears once for the whole process, whatever package
   * triggers it.
   */
  private static boolean obsoleteDataWarningLogged = false;
  private static void logObsoleteDataWarning() {
    if (! obsoleteDataWarningLogged) {
      DRLog.log(CMLog.LOGWARN,
        "Detected obsolete configuration data format\n" +
        "Please re-run cmapplyconcl");
      obsoleteDataWarningLogged = true;
    }
  }
}
