/*
 * Builds query strings that select rows of one table whose id appears in a subquery on a
 * containment or connection table.
 */
package com.hp.concl.common;

/**
 *  Build queries
 */
public abstract class Select {
  public static String findContainees(String containerId, String containmentTableName, String containeeTableName) {
    return findContainees("*", containerId, containmentTableName, containeeTableName);
  }
  public static String findConnectees2(String objectId1, String connectionTableName, String connecteeTableName) {
    return findConnectees2("*", objectId1, connectionTableName, connecteeTableName);
  }
  /**
   * For propertyList id, containerId c1, containment C and containee P the result is: select id
   * from P where id in (select containeeId from C where containerId = "c1"). The two shorter
   * overloads pass * as the property list.
   */
  public static String findContainees(
      String propertyList,
      String containerId, String containmentTableName, String containeeTableName) {
    return
      "select " + propertyList +
      " from " + containeeTableName +
      " where id in " +
	"(select containeeId from " + containmentTableName +
	" where containerId = \"" + containerId + "\")";
  }
  /**
   * Same shape for connection tables: rows of the connectee table whose id is an objectId2 of a
   * connection with the given objectId1.
   */
  public static String findConnectees2(
    String propertyList,
    String objectId1, String connectionTableName,
    String connecteeTableName) {
    return
      "select " + propertyList +
      " from " + connecteeTableName +
      " where id in " +
	"(select objectId2 from " + connectionTableName +
	" where objectId1 = \"" + objectId1 + "\")";
  }
  public static String findContainer(
      String propertyList,
      String containeeId, String containmentTableName, String containerTableName) {
    return "select " + propertyList +
      " from " + containerTableName +
      " where id in " +
        "(select containerId from " + containmentTableName +
	" where containeeId = \"" + containeeId + "\")";
  }
}
