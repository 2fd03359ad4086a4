package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMLog;

public class PrimaryPackage extends RecoverablePackage {

  public PrimaryPackage(String id) { super(id); }
  public PrimaryPackage(CMInstance instance) { super(instance); }


  /**
   * Finds the connection row for this package id at primary priority. Null when the id is not a
   * primary package.
   */
  public static PrimaryPackage findLocalPkg(String packageId)
  throws DRCorruptConfigurationException {
    CMInstance packageInstance = findInstance(packageId, PackageRecoveryGroup.PRIMARYPRIORITY);
    if (packageInstance != null) {
      DRLog.log(CMLog.LOGTRACE,
        "Found a primary package with package id " + packageId);
      return new PrimaryPackage(packageInstance);
    }
    return null;
  }
  /**
   *  Check to see whether it is OK to start this local primary package
   *
   */
  public boolean isOKToStart()
  throws DRCorruptConfigurationException {
    // The primary may start only when its recovery package does not block it. Otherwise
    // forceStartMessage is sent for this package and false is returned. A group without a
    // recovery package blocks nothing.
    PackageRecoveryGroup bundle = getBundle();
    RecoveryPackage recoveryPackage = bundle.getRecoveryPackage();
    if (recoveryPackage == null) { return true; }
    DRLog.log(CMLog.LOGTRACE,
      "Checking package " + getFullName() +
      " in bundle " + bundle.getName() +
      " against " +
      "recovery package " + recoveryPackage.getFullName());
    if (recoveryPackage.conflictingPackageCanStart()) {
      DRLog.log(CMLog.LOGTRACE, "Is OK to start primary package " + getFullName());
      return true;
    } else {
      recoveryPackage.forceStartMessage(this);
      DRLog.log(CMLog.LOGINFO,
	"Cannot start primary package " + getFullName() +
	" because recovery package " + recoveryPackage.getFullName() + " conflicts");
      return false;
    }
  }
  public PackageRecoveryGroup getBundle()
  throws DRCorruptConfigurationException {
    return PackageRecoveryGroup.getBundle(this);
  }
}
