/*
 * A recovery package may start only if every related package of its group lets it: first the
 * primary package, then the data receiver, then the data sender. Whichever package blocks it is
 * usually sent forceStartMessage, the reason is logged, and later checks are skipped. The data
 * receiver found for this package is cached in a field.
 */
package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMLog;

public class RecoveryPackage extends RecoverablePackage {

  private DataReceiverPackage dataReceiverPackage;

  public RecoveryPackage(String id) { super(id); initialize(); }
  public RecoveryPackage(CMInstance instance) { super(instance); initialize(); }
  private void initialize() { dataReceiverPackage = null; }

  public static RecoveryPackage findLocalPkg(String packageId)
  throws DRCorruptConfigurationException {
    Cluster.findLocalCluster();
    CMInstance packageInstance = findInstance(packageId, PackageRecoveryGroup.RECOVERYPRIORITY);
    if (packageInstance != null) {
      DRLog.log(CMLog.LOGTRACE, "Found a recovery package with package id " + packageId);
      return new RecoveryPackage(packageInstance);
    }
    return null;
  }
  /**
   *  Check to see whether it is OK to start this local recovery package
   *
   */
  public boolean isOKToStart()
  throws DRCorruptConfigurationException {
    // The receiver and sender are read from the group before any check, so both lookups run even
    // when the primary already blocks the start.
    PackageRecoveryGroup bundle = getBundle();
    PrimaryPackage primaryPackage = bundle.getPrimaryPackage();
    DataReceiverPackage dataReceiverPackage = bundle.getDataReceiverPackage();
    DataSenderPackage dataSenderPackage = bundle.getDataSenderPackage();
    
    DRLog.log(CMLog.LOGTRACE, "Package " + getFullName() + " belongs to bundle " + bundle.getName());
    boolean ok = true;
    if (primaryPackage.conflictingPackageCanStart()) {
      ok = true;
    } else if (getStatus().equals(STATUSUNKNOWN) || getEnabled() == null) {
      Cluster recoveryCluster = getCluster();
      Cluster primaryCluster = primaryPackage.getCluster();
      if (recoveryCluster.isRecovering(primaryCluster)) {
	ok = true;
      } else {
        primaryPackage.forceStartMessage(this);
	ok = false;
        DRLog.log(CMLog.LOGINFO,
	  "Cannot start recovery package " + getFullName() + " because primary package " +
	  primaryPackage.getFullName() + " conflicts");
      }
    } else {
      ok = false;
      DRLog.log(CMLog.LOGINFO,
	"Cannot start recovery package " + getFullName() + " because primary package " +
	primaryPackage.getFullName() + " conflicts");
    }
    // Each later check runs only while ok is still true, so at most one package receives
    // forceStartMessage per call.
    if (ok == true && dataReceiverPackage != null) {
      if (dataReceiverPackage.conflictingPackageCanStart()) {
      } else {
        dataReceiverPackage.forceStartMessage(this);
        DRLog.log(CMLog.LOGINFO,
          "Cannot start recovery package " + getFullName() + " because data receiver package " +
  	  dataReceiverPackage.getFullName() + " conflicts");
        ok = false;
      }
    }
    if (ok == true && dataSenderPackage != null) {
      if (dataSenderPackage.conflictingPackageCanStart()) {
      } else {
        dataSenderPackage.forceStartMessage(this);
        DRLog.log(CMLog.LOGINFO,
          "Cannot start recovery package " + getFullName() + 
          " because data sender package " + dataSenderPackage.getFullName() + " conflicts");
        ok = false;
      }
    }
    if (ok) { 
      DRLog.log(CMLog.LOGTRACE,
        "Is OK to start package " + getFullName());
    }
    return ok;
  }
  public DataReceiverPackage getDataReceiverPackage() {
    return getDataReceiverPackage(getCluster());
  }
  public DataReceiverPackage getDataReceiverPackage(Cluster localCluster) {
    // Only a non-null result is cached, and once cached the cluster argument is ignored, so later
    // calls with another cluster get the same receiver.
    if (dataReceiverPackage == null) {
      dataReceiverPackage = DataReceiverPackage.find(this, localCluster);
    }
    return dataReceiverPackage;
  }
  public DataSenderPackage getDataSenderPackage(Cluster localCluster) {
    DataReceiverPackage drp = getDataReceiverPackage();
    if (drp == null) { return null; }
    return drp.getDataSenderPackage(localCluster);
  }
  public PackageRecoveryGroup getBundle()
  throws DRCorruptConfigurationException {
    return PackageRecoveryGroup.getBundle(this);
  }
}
