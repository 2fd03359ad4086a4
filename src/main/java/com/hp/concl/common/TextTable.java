package com.hp.concl.common;

import com.hp.cmomc.CMLog;

import java.util.StringTokenizer;
import java.util.Vector;

public class TextTable
{
  // private data
  private TextColumn[] title;
  /**
   * Each element is a TextColumn[] of length maxColumns, or null when newRow rejected the contents
   */
  private Vector rows;  // of arrays of TextColumns
  private Column[] columns;
  /**
   * index of the row nextRowString returns next
   */
  private int currentRow;

  /**
   * Constructor
   * @param maxColumns maximum number of columns in any row of the table
   */
  public TextTable(int maxColumns) {
    initialize(maxColumns);
  }

  private void initialize(int maxColumns) {
    title = null;
    rows = new Vector(0,1);
    columns = new Column[maxColumns];
    for (int i = 0; i < columns.length; i++) {
      columns[i] = null;
    }
    currentRow = 0;
  }

  /**
   * Define the position of a column in the table.
   * @param columnIndex index of the column, must be less than the maxColumns argument to the constructor
   * @param startPosition character position of column start
   * @param size number of characters in the column
   */
  public void defineColumn(int columnIndex, int startPosition, int size) {
    // indexes run from 0 to maxColumns-1 and each may be defined only once
    Program.assert_(columnIndex < columns.length, "column index " + columnIndex + " is too large (" + columns.length + " max)");
    Program.assert_(columns[columnIndex] == null, "Column " + columnIndex + " is already in use");
    Column column = new Column(startPosition, size);
    columns[columnIndex] = column;
  }

  /**
   * Construct the text to be shown for a title row.  Same as showRow.
   * @param commaString titles for the columns, separated by commas
   */
  public String showTitle(String commaString) {
    return showRow(commaString);
  }

  /**
   * Construct the text to be shown for a row.
   * @param commaString value in each column, separated by commas
   */
  public String showRow(String commaString) {
    return columnsToString(newRow(parseCommas(commaString)));
  }

  /**
   * Set the title (header) row.
   * @param headers titles for the columns
   */
  public void setTitle(String[] headers) {
    // Every column must already be defined with defineColumn, since each header takes that
    // column's position and size
    if (headers.length != columns.length) {
      throw new ArrayIndexOutOfBoundsException(
      "Headers length " + headers.length +
      " does not match " + "columns length " + columns.length);
    }
    // allocate
    title = new TextColumn[columns.length];
    // copy each header into a TextColumn
    for (int i = 0; i < columns.length; i++) {
      title[i] = new TextColumn(columns[i].startPosition,
          columns[i].size,
          headers[i]);
    }
  }

  /**
   * Set the title (header) row.
   * @param commaString titles for the columns, separated by commas
   */
  public void setTitle(String commaString) {
    setTitle(parseCommas(commaString));
  }

  // parse comma separated string to array of values
  private String[] parseCommas(String commaString) {
    // StringTokenizer skips empty fields, so "a,,b" yields two values, not three with an empty
    // one; unused slots stay null and print as blanks
    Program.assert_(commaString!=null, "Null commaString");
    StringTokenizer parser = new StringTokenizer(commaString, ",");
    // check that number of tokens is not too big
    Program.assert_(parser.countTokens() <= columns.length,
      "Too many columns (" + parser.countTokens() + ") in comma string " + commaString);
    // parse to array
    String[] tokens = new String[columns.length];
    // the array always has maxColumns slots, so newRow's length check passes for parsed strings
    for (int i = 0; parser.hasMoreTokens(); i++) {
      tokens[i] = parser.nextToken();
    }
    return tokens;
  }

  /**
   * Create a new row.  The new row has one TextColumn for each Column that was
   * defined with defineColumn(). If the number of columns in the new row does not
   * match what was defined in defineColumn, does nothing.
   * @param contents array of Strings.  The length of the array must be the same as
   * the number of columns defined by defineColumn()
   * @return the new row, null if the lengths do not match
   */
  private TextColumn[] newRow(String[] contents) {
    // A length mismatch gives null, and showRow then returns null
    if (contents.length != columns.length) {
      return null;
    }
    // allocate
    TextColumn[] row = new TextColumn[columns.length];
    // copy each value into a TextColumn
    for (int i = 0; i < columns.length; i++) {
      row[i] = new TextColumn(columns[i].startPosition,
                         columns[i].size,
                         contents[i]);
    }
    return row;
  }

  /**
   * Add a row using an array of String contents.  The number of columns in the
   * row must be equal to the number of columns defined by defineColumn()
   * @param contents array of Strings for the new row.
   * The contents are stored in TextColumn objects and the row is added
   * to the table.
   */
  public void addRow(String[] contents) {
    Program.assert_(contents.length == columns.length, "Number of columns in new row " +
      "(" + contents.length + ") does not match table width " + columns.length);
    // make the row
    TextColumn[] row = newRow(contents);
    // add it to the table
    rows.addElement(row);
  }

  /**
   * Add a row using a comma separated String.  The number of columns in the
   * new row must be equal to the number defined by defineColumns().
   * @param commaString comma separated String, one value for each column in the row
   */
  public void addRow(String commaString) {
    DRLog.log(CMLog.LOGTRACE, "Adding row: " + commaString);
    addRow(parseCommas(commaString));
  }

  /**
   * Get the title row in String format.
   * @return null if there is no title row, otherwise String title row.
   */
  public String getTitleString() {
    return columnsToString(title);
  }

  /**
   * Get the next row in String format.  Use hasMoreRows to check
   * that there is one.
   * @return the next row
   */
  public String nextRowString() {
    // no bounds check here; call hasMoreRows first or elementAt throws
    DRLog.log(CMLog.LOGDEBUG, "nextRow: currentRow="+currentRow+", rows[currentRow]="+rows.elementAt(currentRow));
    return columnsToString((TextColumn[])rows.elementAt(currentRow++));
  }

  /**
   * Return true if there are a more rows.
   */
  public boolean hasMoreRows() {
    if (rows == null)
      return false;
    return currentRow < rows.size();
  }

  /**
   * Reset row to beginning of table.
   */
  public void resetCursor() {
    currentRow = 0;
  }

  /**
   * Returns a String representation of the table row
   *
   */
  private String columnsToString(TextColumn[] textColumns) {
    if (textColumns == null) {
      return null;
    }
    String line = "";
    // character position just past the previous column
    int padfrom = 0;
    // Columns must be in order of start position and must not overlap; a negative gap adds no
    // padding and shifts later text. Example: columns at 0 size 5 and at 8 size 4 give 5
    // characters, 3 spaces, then 4 characters
    for (int i = 0; i < textColumns.length; i++) {
      DRLog.log(CMLog.LOGDEBUG, "Column "+i+" out of "+textColumns.length+": "+textColumns[i]);
      // get the padding needed before the column
      int paddingNeeded = textColumns[i].getStartPosition() - padfrom;
      // add the padding to the line
      line = line + Text.repeatChars(' ', paddingNeeded);
      // append the column string to the line
      line = line + textColumns[i].toString();
      // remember how much of the line we used up
      padfrom = textColumns[i].getStartPosition() + textColumns[i].getSize();
    }
    return line;
  }

  /**
   * rewinds the row cursor and leaves it at the end of the table
   */
  public void log(int verbosity) {
    // show title if there is one
    if (title != null) {
      DRLog.log(verbosity, "");
      DRLog.log(verbosity, getTitleString());
    }
    // get the row strings until no more
    for (resetCursor(); hasMoreRows(); ) {
      DRLog.log(verbosity, nextRowString());
    }
  }
}
