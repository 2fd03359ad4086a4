// Stand-in for the cluster object manager's client, which is the maker's and can't be had.
package com.hp.cmomc;

public class CMBadSyntaxException extends CMException {
  public CMBadSyntaxException(String message) {
    super(message);
  }
}
