/*
 * Checks where DRLog writes and which levels pass. To a file, through logOf, the default category
 * is the cutoff, with 2, 3 and 4 shown as ERROR, WARNING and INFO, and exceptions log their
 * cause's message too. A debug log file is made only when the DEBUG system property is set. On
 * stdout, messages get a level prefix and an optional limit on characters written. Every setting
 * changed is put back afterwards, because DRLog's settings outlast each test.
 */
package com.hp.concl.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class DRLogTest extends ConclTestCase {
  @Test
  public void logsToAFileByCategoryAndToADebugLogFile() throws Exception {
    String log = logOf(() -> {
      DRLog.setArea("logtest");
      // With WARNING as the cutoff, level 4 (INFO) is dropped while levels 2 and 3 are written.
      DRLog.setDefaultCategory("WARNING");
      DRLog.log(2, "disk nearly full");
      DRLog.log(4, "routine note");
      // logException writes the context text and then the exception's own message, both under the
      // given level.
      DRLog.logException(3, new IOException("link down"), "probing east");
      // The exception logs its own message and its cause's message, both as ERROR.
      new EnvironmentException("probe failed", new IOException("no route")).log(2);
      DRLog.setDefaultCategory("INFO");
      DRLog.setArea(null);
    });
    assertTrue(log, log.contains(" logtest ERROR disk nearly full"));
    assertFalse(log, log.contains("routine note"));
    assertTrue(log, log.contains("WARNING probing east"));
    assertTrue(log, log.contains("WARNING link down"));
    assertTrue(log, log.contains("ERROR probe failed"));
    assertTrue(log, log.contains("ERROR no route"));

    // a debug log file is made only when DEBUG is set
    DRLog.createDebugLogFile("concl-debug");
    // DEBUG is not set yet, so the first createDebugLogFile call makes no file and no log is open.
    assertNull(DRLog.getLog());
    System.setProperty("DEBUG", "1");
    try {
      DRLog.createDebugLogFile("concl-debug");
      assertNotNull(DRLog.getLog());
      DRLog.log(2, "written to the debug file");
    } finally {
      // Closes the debug log and clears DEBUG even on failure, so later tests neither write to the
      // file nor make new ones.
      DRLog.clearLogFile();
      System.clearProperty("DEBUG");
    }
    boolean found = false;
    // The file name is not returned, so the test looks in the temp directory for the prefix and
    // deletes each match it reads.
    for (File file : new File(System.getProperty("java.io.tmpdir")).listFiles()) {
      if (file.getName().startsWith("concl-debug")) {
        found |= new String(Files.readAllBytes(file.toPath()), "UTF-8")
          .contains("written to the debug file");
        file.delete();
      }
    }
    assertTrue(found);
  }

  @Test
  public void standardOutputHasPrefixesAndALimit() throws Exception {
    // Keeps the real stdout so that the finally block can put it back.
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured, true));
    try {
      DRLog.setArea("outtest");
      DRLog.setLogToOut(true);
      DRLog.log(2, "disk full");          // "ERROR: disk full", 16 characters
      DRLog.log(3, "low space");          // "WARNING: low space", 18 more
      DRLog.log(4, "ok");                 // "ok", 2 more: 36
      DRLog.log(6, "hidden");             // above INFO: neither written nor counted
      DRLog.limitLogToOut(50);
      DRLog.log(4, "1234567890123");      // 36 + 13 < 50: written
      DRLog.log(4, "z");                  // 49 + 1 is not under 50: dropped
      // a limited stdout stays at INFO whatever the default category
      DRLog.limitLogToOut(Long.MAX_VALUE - 1);
      DRLog.setDefaultCategory("DEBUG");
      DRLog.log(6, "still hidden");
      // Long.MAX_VALUE lifts the limit, so the DEBUG default now lets level 5 through as TRACE and
      // level 6 as DEBUG.
      DRLog.limitLogToOut(Long.MAX_VALUE);
      DRLog.setDefaultCategory("DEBUG");
      DRLog.log(5, "step");
      DRLog.log(6, "probe");
    } finally {
      DRLog.limitLogToOut(Long.MAX_VALUE);
      DRLog.setDefaultCategory("INFO");
      DRLog.setLogToOut(false);
      DRLog.setArea(null);
      System.setOut(out);
    }
    String log = captured.toString();
    String thread = Thread.currentThread().getName();
    // Stdout lines carry the area and category, and the message itself gets a level prefix, so
    // ERROR appears twice.
    assertTrue(log, log.contains(" outtest ERROR ERROR: disk full"));
    assertTrue(log, log.contains(" WARNING WARNING: low space"));
    assertTrue(log, log.contains(" INFO ok"));
    assertFalse(log, log.contains("hidden"));
    assertTrue(log, log.contains(" INFO 1234567890123"));
    assertFalse(log, log.contains(" INFO z"));
    // TRACE and DEBUG lines name the calling thread in brackets, followed by a tab.
    assertTrue(log, log.contains(" TRACE trace [" + thread + "]:\tstep"));
    assertTrue(log, log.contains(" DEBUG debug [" + thread + "]:\tprobe"));
  }
}
