// Stand-in for the cluster object manager's client, which is the maker's and can't be had.
package com.hp.cmomc;

/**
 * How a connection signs in to the object manager.
 */
public interface CMAuthenProvider {
}
