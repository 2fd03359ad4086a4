// Stand-in for the cluster object manager's client, which is the maker's and can't be had.
package com.hp.cmomc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * The nodes a query is meant for.
 */
public class CMScope {
  private Vector<String> nodeNames;

  public CMScope(int capacity) {
    nodeNames = new Vector<String>(capacity);
  }

  /**
   * The name must resolve.
   */
  public void addNodeName(String nodeName)
    throws UnknownHostException, CMObjectNotFoundException {
    InetAddress.getByName(nodeName);
    nodeNames.addElement(nodeName);
  }

  public String toString() {
    StringBuilder s = new StringBuilder();
    for (String name : nodeNames)
      s.append(s.length() == 0 ? "" : " ").append(name);
    return s.toString();
  }
}
