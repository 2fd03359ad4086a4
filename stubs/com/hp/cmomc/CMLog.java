// Stand-in for the cluster object manager's client, which is the maker's and can't be had.
package com.hp.cmomc;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A log of messages by category: a message is written when its category is at or below the
 * log's category.
 */
public class CMLog {
  public static final int LOGOFF = 0;
  public static final int LOGFATAL = 1;
  public static final int LOGERROR = 2;
  public static final int LOGWARN = 3;
  public static final int LOGINFO = 4;
  public static final int LOGTRACE = 5;
  public static final int LOGDEBUG = 6;
  private static final String[] CATEGORYNAMES =
    {"OFF", "FATAL", "ERROR", "WARNING", "INFO", "TRACE", "DEBUG"};

  private static CMLog defaultLog = null;

  private Writer writer;
  private int category = LOGINFO;
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public CMLog(Writer writer) {
    this.writer = writer;
  }

  /**
   * Appends to the file.
   */
  public CMLog(File file) throws CMBadSyntaxException, IOException {
    this(new FileWriter(file, true));
  }

  public static synchronized CMLog getDefault() {
    return defaultLog;
  }

  public static synchronized void setDefault(CMLog log) {
    defaultLog = log;
  }

  public synchronized void setDefaultLogCategory(int category) {
    this.category = category;
  }

  public synchronized void writemsg(String area, int category, String msg) {
    if (category > this.category)
      return;
    String name = (category >= 0 && category < CATEGORYNAMES.length)
      ? CATEGORYNAMES[category] : String.valueOf(category);
    try {
      writer.write(dateFormat.format(new Date()) + " " + area + " " + name + " " + msg
                   + System.getProperty("line.separator"));
      writer.flush();
    } catch (IOException e) {
      System.err.println("Could not write log message: " + e.getMessage());
    }
  }
}
