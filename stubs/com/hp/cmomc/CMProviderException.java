// Stand-in for the cluster object manager's client, which is the maker's and can't be had.
package com.hp.cmomc;

/**
 * An error that the provider behind the object manager reported, with its error number.
 */
public class CMProviderException extends CMException {
  private int errno;

  public CMProviderException(String message, int errno) {
    super(message);
    this.errno = errno;
  }

  public int getErrno() {
    return errno;
  }
}
