/*
 * Tests Program's process helpers. Version runs as a Java program and is checked for exit status
 * and output. exit, abort and assert_ are expected to throw RuntimeExceptions that the test
 * catches. The log is captured around checkObjectCount.
 */
package com.hp.concl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class ProgramTest extends ConclTestCase {
  @Test
  public void printsTheBuildIdentification() throws Exception {
    Run run = runJava("com.hp.whatstring.Version");
    assertEquals(0, run.status);
    // The output also serves as the assertion message, so a failure shows what was printed.
    assertTrue(run.output, run.output.contains("Build id:\tdr_a0500_1111_rel_vw"));
  }

  @Test
  public void exitAbortAndAssertThrowWhenToldTo() {
    try {
      // With a checked exception, exit throws a RuntimeException whose message names the wrapped
      // class and message.
      Program.exit(2, new IOException("disk gone"));
      fail();
    } catch (RuntimeException e) {
      assertEquals("Converted exception java.io.IOException: disk gone", e.getMessage());
    }
    IllegalStateException unchecked = new IllegalStateException("bad state");
    try {
      // An unchecked exception comes back as the same object, not wrapped.
      Program.abort(unchecked, "aborting");
      fail();
    } catch (RuntimeException e) {
      assertSame(unchecked, e);
    }
    try {
      // Only the outer message reaches the text, not the cause's.
      Program.exit(1, new EnvironmentException("no node", new IOException("no route")));
      fail();
    } catch (RuntimeException e) {
      assertEquals("Converted exception com.hp.concl.common.EnvironmentException: no node",
                   e.getMessage());
    }
    Program.assert_(true, "holds");
    try {
      // The assertion text is lost: the converted exception is a bare Exception with a null
      // message.
      Program.assert_(false, "does not hold");
      fail();
    } catch (RuntimeException e) {
      assertEquals("Converted exception java.lang.Exception: null", e.getMessage());
    }
  }

  @Test
  public void objectCountCheckLogsOnlyAboveTheMaximum() throws Exception {
    String log = logOf(() -> {
      DRLog.setDefaultCategory("TRACE");
      // The count 5 is above the maximum 3 and is logged. The count 3 equals its maximum and is
      // not, so the check is strictly greater.
      Program.checkObjectCount(5, 3, "Widget");
      Program.checkObjectCount(3, 3, "Gadget");
      DRLog.setDefaultCategory("INFO");
    });
    assertTrue(log, log.contains("Class Widget has 5 objects, max is 3"));
    assertFalse(log, log.contains("Gadget"));
  }
}
