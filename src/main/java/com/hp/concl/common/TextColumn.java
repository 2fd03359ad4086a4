package com.hp.concl.common;

/**
 * Text version of a column.  Column has a character position and a size.
 * A text version of a column exists in a row of a TextTable.
 */
public class TextColumn extends Column {
  // private data
  private String string;

  /**
   * Constructor
   * @param startPosition starting text position of the column
   * @param size number of characters in the column
   * @param string text contents of the column
   */
  public TextColumn(int startPosition, int size, String string) {
    super(startPosition, size);
    initialize(string);
  }

  private void initialize(String string) {
    this.string = string;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // get the string, empty if there is none
    String str;

    if (string == null)
      str = "";
    else
      str = string;

    // pad it to the full column size
    int len = str.length();
    // Pads to the column size, e.g. size 5 and "ab" give "ab   "; a longer string is neither
    // padded nor cut
    return str + Text.repeatChars(' ', size - len);
  }
}
