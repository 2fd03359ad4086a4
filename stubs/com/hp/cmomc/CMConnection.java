// Stand-in for the cluster object manager's client, which is the maker's and can't be had.
// The object manager behind it is an SQLite store, loaded once a JVM from the SQL script that the
// system property CMOM_OBJECTS names, and shared by every connection whatever node it names.
package com.hp.cmomc;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A connection to the object manager of one node.
 */
public class CMConnection {
  private static File store = null;

  private Connection jdbc;

  /**
   * @param address host, or host:port
   */
  public CMConnection(String address, int logCategory, String provider, CMLog log)
    throws IOException {
    int colon = address.indexOf(':');
    InetAddress.getByName(colon < 0 ? address : address.substring(0, colon));
    try {
      jdbc = DriverManager.getConnection("jdbc:sqlite:" + store().getPath());
    } catch (SQLException e) {
      throw new IOException("Could not open the object store: " + e.getMessage());
    }
  }

  private static synchronized File store() throws IOException {
    if (store == null) {
      String script = System.getProperty("CMOM_OBJECTS");
      if (script == null)
        throw new IOException("CMOM_OBJECTS names no object script");
      String sql = new String(Files.readAllBytes(Paths.get(script)), "UTF-8");
      File file = File.createTempFile("cmom", ".db");
      file.deleteOnExit();
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
           Statement s = c.createStatement()) {
        s.executeUpdate(sql);
      } catch (SQLException e) {
        throw new IOException("Could not load " + script + ": " + e.getMessage());
      }
      store = file;
    }
    return store;
  }

  synchronized Connection jdbc() throws IOException {
    if (jdbc == null)
      throw new IOException("Not connected");
    return jdbc;
  }

  /**
   * Signing in is not rebuilt: it is accepted while connected.
   */
  public void getAuthentication(CMAuthenProvider provider) throws IOException {
    jdbc();
  }

  /**
   * The stand-in keeps no cache.
   */
  public void clearCache() {
  }

  public synchronized void disconnect() {
    try {
      if (jdbc != null)
        jdbc.close();
    } catch (SQLException e) {
      // closed either way
    }
    jdbc = null;
  }
}
