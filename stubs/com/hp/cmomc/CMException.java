// Stand-in for the cluster object manager's client, which is the maker's and can't be had.
package com.hp.cmomc;

/**
 * Base of the client's checked exceptions.
 */
public class CMException extends Exception {
  public CMException(String message) {
    super(message);
  }
}
