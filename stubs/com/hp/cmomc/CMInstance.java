// Stand-in for the cluster object manager's client, which is the maker's and can't be had.
package com.hp.cmomc;

import java.util.Map;

/**
 * One object of a query's result: its properties by name.
 */
public class CMInstance {
  private Map<String, Object> properties;

  CMInstance(Map<String, Object> properties) {
    this.properties = properties;
  }

  public Object get(String name) {
    return properties.get(name);
  }

  /**
   * @return null when the instance has no such property or it has no value
   */
  public Object getProperty(String name) {
    return properties.get(name);
  }
}
