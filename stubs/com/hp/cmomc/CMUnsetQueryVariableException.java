// Stand-in for the cluster object manager's client, which is the maker's and can't be had.
package com.hp.cmomc;

public class CMUnsetQueryVariableException extends CMException {
  public CMUnsetQueryVariableException(String message) {
    super(message);
  }
}
