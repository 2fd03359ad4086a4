// Stand-in for the cluster object manager's client, which is the maker's and can't be had.
package com.hp.cmomc;

/**
 * Sign-in as a process on the local node.
 */
public class CMLocalHostAuthenProvider implements CMAuthenProvider {
}
