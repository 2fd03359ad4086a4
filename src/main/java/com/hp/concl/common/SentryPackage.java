/*
 * A sentry package is a row of the sentry connection class linking an SG cluster id (objectId1) to
 * a package id (objectId2), paired with a Cluster given by the caller. find expects at most one
 * such row per cluster, and isOKToStart never blocks a start.
 */
package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;

public class SentryPackage extends CCPackage {
  public static final String SCHEMACLASSNAME =
	"DRSentryPackageConnection";

  public SentryPackage(String packageId, Cluster cluster) {
    super(SCHEMACLASSNAME, packageId, cluster);
  }
  public SentryPackage(CMInstance packageInstance, Cluster cluster) {
    super(SCHEMACLASSNAME, packageInstance, cluster);
  }
  public AsyncOM findSentryDaemon() {
    return super.findUpInstance();
  }
  /**
   * Zero rows is a normal case and returns null. Two or more end in Program.exit, which either
   * stops the JVM or throws a RuntimeException, so the return after it is there only for the
   * compiler.
   */
  public static SentryPackage find(Cluster cluster) {
    CMInstanceTable instances = LocalOM.instance().runSQL(
      "select id from DRSentryPackageConnection" +
      " where objectId1 = \"" + cluster.getSGClusterId() + "\"");
    if (instances.size() == 1) {
      return new SentryPackage((String)instances.get("id"), cluster);
    }
    if (instances.size() == 0) {
      DRLog.log(CMLog.LOGTRACE, "Found no sentry package for cluster " + cluster.getName());
      return null;
    } else {
      Program.exit(1,
       new DRCorruptConfigurationException(
         "Found too many Monitor packages (" + instances.size() +
         ") for cluster " + cluster.getName() +
         "\n" +
         "Please re-apply (cmapplyconcl) your configuration"));
      return null;
    }
  }
  public static SentryPackage findLocalPkg(String packageId)
  throws DRCorruptConfigurationException {
    // The local cluster is looked up before the row and becomes the cluster of the returned
    // package.
    Cluster cluster = Cluster.findLocalCluster();
    CMInstance packageInstance = findInstance(packageId);
    if (packageInstance != null) {
      DRLog.log(CMLog.LOGTRACE,
        "Found a sentry package with package id " + packageId);
      return new SentryPackage(packageInstance, cluster);
    }
    return null;
  }
  public static CMInstance findInstance(String packageId)
  throws DRCorruptConfigurationException {
    return CCSchemaObject.findInstance(
      "select * from " + SCHEMACLASSNAME +
      " where objectId2 = \"" + packageId + "\"");
  }
  /**
   *  Check to see whether it is OK to start this local sentry package
   */
  public boolean isOKToStart() {
      return true;
  }
  public String getPackageId() { return super.getStringProperty("objectId2"); }
}
