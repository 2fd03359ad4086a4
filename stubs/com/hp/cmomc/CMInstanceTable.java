// Stand-in for the cluster object manager's client, which is the maker's and can't be had.
package com.hp.cmomc;

import java.util.Enumeration;
import java.util.List;

/**
 * The result of a query: its instances in order, with a cursor.
 */
public class CMInstanceTable implements Enumeration<Object> {
  private List<CMInstance> instances;
  private int cursor = 0;

  CMInstanceTable(List<CMInstance> instances) {
    this.instances = instances;
  }

  public int size() {
    return instances.size();
  }

  /**
   * A property of the instance under the cursor.
   */
  public Object get(String name) {
    CMInstance instance = getInstance();
    return instance == null ? null : instance.get(name);
  }

  /**
   * @return the instance under the cursor, or null past the end
   */
  public CMInstance getInstance() {
    return getInstanceAt(cursor);
  }

  /**
   * @return the instance at the index, or null when it is out of range
   */
  public CMInstance getInstanceAt(int index) {
    if (index < 0 || index >= instances.size())
      return null;
    return instances.get(index);
  }

  public boolean hasMoreElements() {
    return cursor < instances.size();
  }

  /**
   * @return the instance under the cursor; the cursor then moves on
   */
  public Object nextElement() {
    CMInstance instance = getInstance();
    cursor++;
    return instance;
  }

  public void resetCursor() {
    cursor = 0;
  }
}
