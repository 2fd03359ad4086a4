package com.hp.concl.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;

/**
 * Base of the tests: failures reach the test as a RuntimeException instead of ending the JVM,
 * and helpers to change the stand-in's data, read the log and run a child java process.
 */
public abstract class ConclTestCase {
  @BeforeClass
  public static void failuresThrow() {
    Program.setExitOnAbort(false);
    Program.setExitOnException(false);
  }

  /** Runs a statement that changes the stand-in's objects, through the local object manager. */
  static void sql(String statement) {
    LocalOM.instance().runSQL(statement);
  }

  interface Body {
    void run() throws Exception;
  }

  /** Runs body with DRLog writing to a new file, and returns what it logged. */
  static String logOf(Body body) throws Exception {
    File file = File.createTempFile("concl-test", ".log");
    file.deleteOnExit();
    DRLog.setLogFile(file);
    try {
      body.run();
    } finally {
      DRLog.clearLogFile();
    }
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  static class Run {
    int status;
    String output;
  }

  /** Runs a main class in a child java process on this JVM's class path. */
  static Run runJava(String... mainAndArguments) throws Exception {
    List<String> command = new ArrayList<String>(Arrays.asList(
      System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
      "-cp", System.getProperty("java.class.path")));
    command.addAll(Arrays.asList(mainAndArguments));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    InputStream in = process.getInputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) > 0; )
      output.write(buffer, 0, n);
    Run run = new Run();
    run.status = process.waitFor();
    run.output = output.toString("UTF-8");
    return run;
  }
}
