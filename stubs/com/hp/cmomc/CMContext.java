// Stand-in for the cluster object manager's client, which is the maker's and can't be had.
package com.hp.cmomc;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs SQL on a connection's object manager.
 */
public class CMContext {
  private static Timer timer = new Timer("CMContext timeouts", true);

  public CMInstanceTable execSQL(CMConnection connection, String sql)
    throws IOException, CMException, InterruptedException {
    return execSQL(connection, sql, null, 0, null, null);
  }

  public CMInstanceTable execSQL(CMConnection connection, String sql, CMScope scope,
                                 Map<String, Object> variables, CMLog log)
    throws IOException, CMException, InterruptedException {
    return execSQL(connection, sql, scope, 0, variables, log);
  }

  /**
   * A statement without a result, such as a delete, gives an empty table.
   * @param timeToLive milliseconds the statement may run, when positive
   */
  public CMInstanceTable execSQL(CMConnection connection, String sql, CMScope scope,
                                 long timeToLive, Map<String, Object> variables, CMLog log)
    throws IOException, CMException, InterruptedException {
    Statement statement = null;
    TimerTask timeout = null;
    try {
      statement = connection.jdbc().createStatement();
      if (timeToLive > 0) {
        final Statement running = statement;
        timeout = new TimerTask() {
          public void run() {
            try {
              running.cancel();
            } catch (SQLException e) {
              // the statement has ended
            }
          }
        };
        timer.schedule(timeout, timeToLive);
      }
      List<CMInstance> instances = new ArrayList<CMInstance>();
      if (statement.execute(sql)) {
        ResultSet rows = statement.getResultSet();
        ResultSetMetaData columns = rows.getMetaData();
        while (rows.next()) {
          Map<String, Object> properties = new HashMap<String, Object>();
          for (int i = 1; i <= columns.getColumnCount(); i++)
            properties.put(columns.getColumnLabel(i), value(rows, i, columns.getColumnTypeName(i)));
          instances.add(new CMInstance(properties));
        }
      }
      return new CMInstanceTable(instances);
    } catch (SQLException e) {
      if (timeout != null && !timeout.cancel())
        throw new InterruptedException("SQL timed out after " + timeToLive + " ms: " + sql);
      throw new CMProviderException(e.getMessage(), e.getErrorCode());
    } finally {
      if (timeout != null)
        timeout.cancel();
      try {
        if (statement != null)
          statement.close();
      } catch (SQLException e) {
        // closed either way
      }
    }
  }

  /**
   * BOOLEAN columns give Boolean, INTEGER columns Integer, others String.
   */
  private static Object value(ResultSet rows, int column, String type) throws SQLException {
    if (rows.getObject(column) == null)
      return null;
    type = type == null ? "" : type.toUpperCase();
    if (type.startsWith("BOOL"))
      return Boolean.valueOf(rows.getInt(column) != 0);
    if (type.startsWith("INT"))
      return Integer.valueOf(rows.getInt(column));
    return rows.getString(column);
  }
}
