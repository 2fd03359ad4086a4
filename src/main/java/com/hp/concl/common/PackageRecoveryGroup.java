/*
 * Models a package recovery group stored as a schema object. Its connection rows pair it with one
 * primary package (priority 1) and one recovery package (priority 2). The static lookups fetch
 * every group of the local continental cluster and keep those whose matching package has the same
 * full name as the argument. Primary and recovery packages are loaded on first use and kept in
 * fields. The data receiver is obtained through the recovery package, and the data sender through
 * the receiver and the primary package's cluster. Lookups that find nothing return null rather
 * than an empty array.
 */
package com.hp.concl.common;

import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;

import java.util.Vector;

public class PackageRecoveryGroup extends CCSchemaObject {

  public static final String SCHEMACLASSNAME = "DRPackageRecoveryGroup";
  public static final String CONTAINMENTCLASSNAME =
	"DRContinentalClusterPackageRecoveryGroupContainment";

  /**
   * Values of the priority column in the connection rows; getPackageId filters on them to tell the
   * primary member from the recovery member.
   */
  public static final int PRIMARYPRIORITY = 1;
  public static final int RECOVERYPRIORITY = 2;

  private String name;
  private PrimaryPackage primaryPackage;
  private RecoveryPackage recoveryPackage;

  public PackageRecoveryGroup(String id) {
    super(SCHEMACLASSNAME, id);
    initialize();
  }
  private void initialize() {
    name = null;
    primaryPackage = null;
    recoveryPackage = null;
  }
  /**
   * Builds one group per id returned by the containment query for the cluster's id; only the id is
   * set, and other properties are read later through the base class. Returns null, not an empty
   * array, when the cluster contains no groups.
   */
  public static PackageRecoveryGroup[] find(ContinentalCluster cc) {
    CMInstanceTable instances = LocalOM.instance().runSQL(Select.
	findContainees("id",
	cc.getId(),
	CONTAINMENTCLASSNAME,
	PackageRecoveryGroup.SCHEMACLASSNAME));
    if (instances.size() == 0) { 
      DRLog.log(CMLog.LOGWARN,
        "Found no package recovery groups in continental cluster " + cc.getName());
      return null;
    } 
    PackageRecoveryGroup[] bundles = new PackageRecoveryGroup[instances.size()];
    for(int i = 0; i < instances.size(); i++) {
      bundles[i] = new PackageRecoveryGroup((String)instances.getInstanceAt(i).get("id"));
    }
    return bundles;
  }
  /**
   * Linear scan of the local cluster's groups where the first group whose primary package has the
   * same full name wins, so if two groups named the same primary the later one is never returned.
   */
  public static PackageRecoveryGroup getBundle(PrimaryPackage pp)
  throws DRCorruptConfigurationException {
    PackageRecoveryGroup[] bundles = ContinentalCluster.getLocalContinentalCluster().getBundles();
    if (bundles == null) { return null; }
    for(int i = 0; i < bundles.length; i++) {
      if (bundles[i].isPrimaryPackage(pp)) { return bundles[i]; }
    }
    return null;
  }
  public static PackageRecoveryGroup getBundle(RecoveryPackage rp)
  throws DRCorruptConfigurationException {
    PackageRecoveryGroup[] bundles = ContinentalCluster.getLocalContinentalCluster().getBundles();
    if (bundles == null) { return null; }
    for(int i = 0; i < bundles.length; i++) {
      if (bundles[i].isRecoveryPackage(rp)) { return bundles[i]; }
    }
    return null;
  }
  /**
   * Unlike the single-match lookups, one data receiver may serve several groups, so every match is
   * collected. Null comes back both when the cluster has no groups and when none match.
   */
  public static PackageRecoveryGroup[] getBundles(DataReceiverPackage drp)
  throws DRCorruptConfigurationException {
    PackageRecoveryGroup[] bundles = ContinentalCluster.getLocalContinentalCluster().getBundles();
    if (bundles == null) { return null; }
    Vector v = new Vector();
    for(int i = 0; i < bundles.length; i++) {
      if (bundles[i].isDataReceiverPackage(drp)) { v.addElement(bundles[i]); }
    }
    if (v.size() > 0) {
      PackageRecoveryGroup[] tmp = new PackageRecoveryGroup[v.size()];
      v.copyInto(tmp);
      return tmp;
    } else {
      return null;
    }
  }
  public static PackageRecoveryGroup[] getBundles(DataSenderPackage dsp)
  throws DRCorruptConfigurationException {
    PackageRecoveryGroup[] bundles = ContinentalCluster.getLocalContinentalCluster().getBundles();
    if (bundles == null) { return null; }
    Vector v = new Vector();
    for(int i = 0; i < bundles.length; i++) {
      if (bundles[i].isDataSenderPackage(dsp)) { v.addElement(bundles[i]); }
    }
    if (v.size() > 0) {
      PackageRecoveryGroup[] tmp = new PackageRecoveryGroup[v.size()];
      v.copyInto(tmp);
      return tmp;
    } else {
      return null;
    }
  }
  public String getName() {
    return getStringProperty("name");
  }
  public PrimaryPackage getPrimaryPackage() {
    // Only a found package is cached, so while the connection row is missing each call queries
    // again.
    if (primaryPackage == null) {
      String primaryPkgId = getPackageId(PRIMARYPRIORITY);
      if (primaryPkgId != null) {
	primaryPackage = new PrimaryPackage(primaryPkgId);
      }
    }
    return primaryPackage;
  }
  public boolean isPrimaryPackage(PrimaryPackage pp) {
    PrimaryPackage pp2 = getPrimaryPackage();
    if (pp2 == null) { return false; }
    return pp2.getFullName().equals(pp.getFullName());
  }
  public boolean isRecoveryPackage(RecoveryPackage rp) {
    RecoveryPackage rp2 = getRecoveryPackage();
    if (rp2 == null) { return false; }
    return rp2.getFullName().equals(rp.getFullName());
  }
  public boolean isDataReceiverPackage(DataReceiverPackage drp) {
    DataReceiverPackage drp2 = getDataReceiverPackage();
    if (drp2 == null) { return false; }
    return drp2.getFullName().equals(drp.getFullName());
  }
  public boolean isDataSenderPackage(DataSenderPackage dsp) {
    DataSenderPackage dsp2 = getDataSenderPackage();
    if (dsp2 == null) { return false; }
    return dsp2.getFullName().equals(dsp.getFullName());
  }
  /**
   * Needs exactly one connection row whose objectId1 equals this group's id and whose priority
   * matches. For group g1 and priority 2, zero rows log a warning and more than one log an error;
   * both return null, so callers cannot tell the cases apart.
   */
  public String getPackageId(int priority) {
    CMInstanceTable instances = LocalOM.instance().runSQL(
      "select id from " + 
      RecoverablePackage.SCHEMACLASSNAME +
      " where objectId1 = \"" + getId() + "\"" +
      " and priority = " + priority);
    DRLog.log(CMLog.LOGTRACE,
      "Found " + instances.size() + " priority " + priority + " packages in bundle " + getName());
    if (instances.size() == 1) {
      // success
      return (String)instances.get("id");
    } else if (instances.size() == 0) {
      DRLog.log(CMLog.LOGWARN,
	"Found no packages with priority " + priority + " in package recovery group " +
	getName());
    } else {
      DRLog.log(CMLog.LOGERROR,
        "Found more than 1 (" +
        instances.size() + ") primary package in recovery group " + getName());
    } 
    return null;
  }
  public RecoveryPackage getRecoveryPackage() {
    if (recoveryPackage == null) {
      String recoveryPkgId = getPackageId(RECOVERYPRIORITY);
      if (recoveryPkgId != null) {
	recoveryPackage = new RecoveryPackage(recoveryPkgId);
      }
    }
    return recoveryPackage;
  }
  public DataReceiverPackage getDataReceiverPackage() {
    RecoveryPackage rp = getRecoveryPackage();
    if (rp != null) {
      // The receiver is searched on the recovery package's own cluster; if that cluster resolves
      // to null, null is passed on as is.
      return getRecoveryPackage().getDataReceiverPackage(getRecoveryPackage().getCluster());
    } else {
      return null;
    }
  }
  /**
   * The sender is looked up on the primary package's cluster by way of the receiver. Null when
   * there is no receiver or no primary package.
   */
  public DataSenderPackage getDataSenderPackage() {
    DataReceiverPackage drp = getDataReceiverPackage();
    if (drp != null && getPrimaryPackage() != null) {
      return drp.getDataSenderPackage(getPrimaryPackage().getCluster());
    } else {
      return null;
    }
  }
}
