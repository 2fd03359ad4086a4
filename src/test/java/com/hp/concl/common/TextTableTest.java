/*
 * Tests TextTable's fixed-column layout on a three-column table, and the errors it raises for bad
 * column definitions and for rows of the wrong size.
 */
package com.hp.concl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TextTableTest extends ConclTestCase {
  private static TextTable table() {
    // Columns start at 0, 8 and 14 with widths 6, 4 and 5, so a full row string is 19 characters.
    TextTable table = new TextTable(3);
    table.defineColumn(0, 0, 6);
    table.defineColumn(1, 8, 4);
    table.defineColumn(2, 14, 5);
    return table;
  }

  @Test
  public void laysOutTitleAndRowsInTheirColumns() {
    TextTable table = table();
    table.setTitle("NAME,UP,NOTE");
    table.addRow("east,yes,ok");
    table.addRow(new String[] {"westcluster", "no", null});
    assertEquals("NAME    UP    NOTE ", table.getTitleString());
    assertEquals("east    yes   ok   ", table.nextRowString());
    // a value longer than its column is not cut, and shifts what follows
    assertEquals("westcluster  no         ", table.nextRowString());
    assertFalse(table.hasMoreRows());
    table.resetCursor();
    assertEquals("east    yes   ok   ", table.nextRowString());
    // showRow fills the missing third value with blanks, while addRow refuses an array of two
    // values below.
    assertEquals("a       b          ", table.showRow("a,b"));
  }

  @Test
  public void refusesBadColumnsAndRows() {
    TextTable table = table();
    try {
      table.defineColumn(3, 20, 2);
      fail();
    } catch (RuntimeException e) {
      // index beyond the table's columns
    }
    try {
      table.defineColumn(1, 8, 4);
      fail();
    } catch (RuntimeException e) {
      // column already defined
    }
    try {
      table.addRow("a,b,c,d");
      fail();
    } catch (RuntimeException e) {
      // too many values
    }
    try {
      table.addRow(new String[] {"a", "b"});
      fail();
    } catch (RuntimeException e) {
      // too few values
    }
    try {
      table.setTitle(new String[] {"A"});
      fail();
    } catch (ArrayIndexOutOfBoundsException e) {
      // a header for each column
    }
  }
}
