/*
 * Abstract base for packages created with an explicit cluster; constructors pass the class name,
 * id or instance, and cluster to the parent and start name and status as null.
 */
package com.hp.concl.common;

import com.hp.cmomc.CMInstance;

public abstract class ReplicationPackage extends CCPackage {
  private String name;
  private String status;
  public ReplicationPackage(String className, String id, Cluster cluster) {
    super(className, id, cluster);
    initialize();
  }
  public ReplicationPackage(String className, CMInstance instance, Cluster cluster) {
    super(className, instance, cluster);
    initialize();
  }
  private void initialize() {
    name = null;
    status = null;
  }
}
