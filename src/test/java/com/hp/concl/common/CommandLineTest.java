/*
 * Checks CommandLine against a fixed list of valid options: which ones it finds, and which
 * arguments count as options under the default and given prefixes. An invalid option ends the
 * process, so that case runs this class's main in a child JVM and reads the exit status and
 * output.
 */
package com.hp.concl.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CommandLineTest extends ConclTestCase {
  static final String USAGE = "usage: report [-v] [-f] file";
  static final String[] VALID = {"-v", "-f"};

  /** The child process of the invalid option test. */
  public static void main(String[] args) {
    // Sends the log to stdout so the parent test can read the message in the child's output.
    DRLog.setLogToOut(true);
    // Building the CommandLine does the check; an invalid option logs and exits here.
    new CommandLine(args, VALID, USAGE);
  }

  @Test
  public void findsValidOptionsBesidePlainArguments() {
    CommandLine line = new CommandLine(new String[] {"-v", "sales.txt"}, VALID, USAGE);
    assertTrue(line.optionFound("-v"));
    assertFalse(line.optionFound("-f"));
    assertFalse(line.optionFound("-z"));
    // The flags follow the order of VALID: -v found, -f not.
    assertArrayEquals(new boolean[] {true, false}, line.getValidOptionFound());
  }

  @Test
  public void anInvalidOptionIsLoggedAndExitsWithTheUsage() throws Exception {
    // The @BeforeClass that turns exits into exceptions does not run when main starts in a child,
    // so the real exit status 1 reaches the parent.
    Run run = runJava(CommandLineTest.class.getName(), "-v", "-x", "sales.txt");
    assertEquals(1, run.status);
    assertTrue(run.output, run.output.contains("Invalid option: -x"));
    assertTrue(run.output, run.output.contains(USAGE));
    // sales.txt has no option prefix, so it is taken as a plain argument and not reported.
    assertFalse(run.output, run.output.contains("Invalid option: sales.txt"));
  }

  @Test
  public void prefixesDecideWhatIsAnOption() {
    // "-x" is a plain argument when only "/" starts an option; a valid option needs no prefix
    CommandLine line = new CommandLine(new String[] {"/v", "-x", "all"},
                                       new String[] {"/v", "all"}, new String[] {"/"}, USAGE);
    // With "/" as the only prefix, -x is a plain argument and not an error, and "all" counts as
    // found although it has no prefix.
    assertArrayEquals(new boolean[] {true, true}, line.getValidOptionFound());
    try {
      new CommandLine(new String[] {"-v", null}, VALID, USAGE);
      fail();
    } catch (IllegalArgumentException e) {
      // a null argument is refused
    }
  }
}
