// Stand-in for the cluster object manager's client, which is the maker's and can't be had.
package com.hp.cmomc;

/**
 * Sign-in as a trusted host of the cluster.
 */
public class CMHostBasedAuthenProvider implements CMAuthenProvider {
}
