/*
 * Reads the continental cluster configuration through ContinentalCluster, Cluster and
 * CCSchemaObject and checks names, node addresses, recovery sets and the package roles of a
 * recovery group. A second test checks that lookups return null when nothing is found and throw
 * DRCorruptConfigurationException when more than one row comes back or a cluster is unknown.
 */
package com.hp.concl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class ConfigurationTest extends ConclTestCase {
  @Test
  public void readsTheContinentalClusterConfiguration() throws Exception {
    ContinentalCluster cc = ContinentalCluster.getLocalContinentalCluster();
    assertEquals("salesconcl", cc.getName());
    Cluster[] clusters = cc.getClusters();
    assertEquals(2, clusters.length);
    // The clusters come back with east first.
    assertEquals("east", clusters[0].getName());
    Cluster west = cc.getCluster("sgc-west");
    assertEquals("west", west.getName());
    assertEquals("sgc-west", Cluster.findLocalCluster().getSGClusterId());
    assertEquals(2, west.getAddresses().length);
    assertEquals("localhost", west.getAddresses()[1].getAddress());
    // The scope prints the cluster's addresses separated by spaces, here the two west nodes.
    assertEquals("localhost localhost", west.getScope().toString());
    // Three addresses in total: west's two and east's one, all localhost.
    assertEquals("localhost localhost localhost", cc.getAddressesString());
    assertEquals(3, cc.getAsyncOMs().length);
    assertEquals(2, cc.getClusterRecoverySets().length);
    // The pair is ordered: east then west gives crs-east-west, and the reverse order gives
    // crs-west-east.
    assertEquals("crs-east-west",
                 cc.getClusterRecoverySet(cc.getCluster("sgc-east"), west).getId());

    PackageRecoveryGroup group = cc.getBundles()[0];
    assertEquals("salesdb_group", group.getName());
    assertEquals("east/salesdb", group.getPrimaryPackage().getFullName());
    assertEquals("west/salesdb_rec", group.getRecoveryPackage().getFullName());
    assertEquals("west/salesdb_rcv", group.getDataReceiverPackage().getFullName());
    assertEquals("east/salesdb_snd", group.getDataSenderPackage().getFullName());

    // findInstance returns the single matching row, read by column name.
    assertEquals("cc-sales", CCSchemaObject.findInstance("select id from DRContinentalCluster").get("id"));
    assertTrue(Arrays.asList(CCSchemaObject.getSchemaClassNames()).contains("DRSentryPackageConnection"));
  }

  @Test
  public void lookupsTellNoneFromTooMany() throws Exception {
    ContinentalCluster cc = ContinentalCluster.getLocalContinentalCluster();
    // No row gives null rather than an exception.
    assertNull(CCSchemaObject.findInstance("select id from SGPackage where name = 'nosuchpkg'"));
    try {
      // Every package matches this query, and more than one row counts as a corrupt configuration.
      CCSchemaObject.findInstance("select id from SGPackage");
      fail();
    } catch (DRCorruptConfigurationException e) {
      // more than one row
    }
    try {
      // sgc-north is not in the continental cluster, and that is treated as corrupt too, not
      // answered with null.
      Cluster.findCluster("sgc-north");
      fail();
    } catch (DRCorruptConfigurationException e) {
      // not in the continental cluster
    }
    // recovery sets have a direction
    assertEquals("crs-west-east",
                 cc.getClusterRecoverySet(cc.getCluster("sgc-west"), cc.getCluster("sgc-east")).getId());
  }
}
