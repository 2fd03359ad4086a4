package com.hp.concl.common;

import com.hp.cmomc.CMLog;

import java.util.StringTokenizer;

/**
 * Extends SqlOperation to add methods for retrieving property values by name.
 *
 */
public class StringPropertyQuery extends SqlOperation {
  // private data
  private String propertyName;
  /**
   * null until match() is called; null means operationDone checks for any non-null value instead
   * of a match
   */
  private String matchValues;
  private String delimiters;

  /**
   * Constructor
   * @param sqlString SQL query string
   * @param propertyName name of property to query
   */
  public StringPropertyQuery(String sqlString, String propertyName) {
    super(sqlString);
    initialize(propertyName);
  }

  private void initialize(String propertyName) {
    this.propertyName = propertyName;
    matchValues = null;
    delimiters = null;
  }

  /**
   * Set match value(s) and delimiter(s) for matching result values.
   * @param matchValues can be a list of strings separated by delimiters
   * @param delimiters separators to distinguish valid matchValues
   */
  synchronized public void match(String matchValues, String delimiters) {
    // both must be given; delimiters split matchValues into the accepted values
    Program.assert_(matchValues != null && delimiters != null,
               "null matchValues or delimiters");
    this.matchValues = matchValues;
    this.delimiters = delimiters;
  }

  /* (non-Javadoc)
   * @see com.hp.concl.common.SqlOperation#operationDone()
   */
  void operationDone() {
    if (getAllNodesNeeded()) {
      // get the default response from Api
      super.operationDone();
    } else {
      // not gathering from all nodes
      // check whether we got a match or any non-null value
      if (matchValues!=null) {
        String matchedValue = nextMatchingValue();
        resetCursor();
        if (matchedValue == null) {
          DRLog.log(CMLog.LOGTRACE, "Found no matching values at address " + getAsyncOM().getAddress());
        } else {
          DRLog.log(CMLog.LOGTRACE, "Found matching value " + matchedValue + " at address " + getAsyncOM().getAddress());
        }
        super.notifyClient(gotMatchingValue(true));
      } else {
        // not matching, check for any non-null value
        String value = nextNonNullValue();
        resetCursor();
        if (value == null) {
          DRLog.log(CMLog.LOGTRACE, "Found no non-null values at address " + getAsyncOM().getAddress());
        } else {
          DRLog.log(CMLog.LOGTRACE, "Found non-null value " + value + " at address " + getAsyncOM().getAddress());
        }
        super.notifyClient(gotNonNullValue(true));
      }
    }
  }

  /**
   * Get the value of the configured field, for a given row index.
   * If row index is out of range, returns null.
   * @param rowIndex row index
   *
   * @return the value of the configured field for the row index,
   * or null.
   */
  synchronized public String getValue(int rowIndex) {
    // the property value must be a String or the cast throws ClassCastException
    String value = (String)getResultValue(rowIndex, propertyName);
    DRLog.log(CMLog.LOGDEBUG, this + ": value[" + rowIndex + "] is " + value);
    return value;
  }

  /**
   * Get the next value of the configured field.
   * If there there are no more rows in the operation's result
   * table, returns null.
   *
   * @return the next value of the configured field,
   * or null if there are no more rows.
   */
  synchronized public String nextValue() {
    String value = (String)nextResultValue(propertyName);
    DRLog.log(CMLog.LOGDEBUG, this + ": value is " + value);
    return value;
  }

  /**
   * Get the next value of the configured field that matches the
   * list of match strings that were set in match().
   * If there there are no more rows in the operation's result
   * table, or it no matches were set, returns null.
   *
   * @return the next matching value of the configured field,
   * or null if there are no more matching field values
   */
  synchronized public String nextMatchingValue() {
    if (matchValues == null) {
      return null;
    }
    String value = null;
    do {
      // A new tokenizer for each row because tokens are used up by the inner loop. Comparison is
      // exact, e.g. matchValues "up,down" with delimiters "," matches "down" but not "Down"
      StringTokenizer tokens = new StringTokenizer(matchValues, delimiters);
      value = nextValue();
      if (value != null) {
        while (tokens.hasMoreTokens()) {
          String token = tokens.nextToken();
          DRLog.log(CMLog.LOGDEBUG, this + ": value=" + value + " match=" + token);
          if (value.equals(token))
            return value;
        }
      }
    } while (hasMoreValues());  // a null value is skipped, like in nextNonNullValue
    return null;
  }

  /**
   * Find out whether there is a non-null value for the configured field.
   * Does not reset the query internal read pointer.
   *
   * @return true if there is a non-null value, false otherwise.
   */
  public boolean gotNonNullValue() {
    // continues from the current cursor and leaves it after the value found
    return gotNonNullValue(false);
  }

  /**
   * Find out whether there is a non-null value for the configured field.
   *
   * @param retainPosition true if the read position should be reset
   * before returning, false if it should be left where the search stopped
   *
   * @return true if there is a value, false otherwise.
   */
  public boolean gotNonNullValue(boolean retainPosition) {
    String value = nextNonNullValue();
    if (retainPosition)
      resetCursor();
    return value != null;
  }

  /**
   * Get the next non-null value of the configured field.
   * Repeatedly calls the nextValue() method until there are no more
   * rows, or a row has a non-null field.
   *
   * @return the next non-null value of the configured field,
   * or null if none found.
   */
  public String nextNonNullValue() {
    // Loops on hasMoreValues rather than on a null value, so rows with a null field are skipped
    // instead of ending the scan
    while (super.hasMoreValues()) {
      String value = nextValue();
      if (value != null)
        return value;
    }
    return null;
  }

  /**
   * Find out whether there is a matching value for the configured field.
   * Resets the query internal read pointer.
   *
   * @return true if there is a matching value, false otherwise.
   */
  public boolean gotMatchingValue() {
    // rewinds before and after the search
    return gotMatchingValue(true);
  }

  /**
   * Find out whether there is a matching value for the configured field.
   * The search always starts at the beginning of the result table.
   *
   * @param retainPosition true if the read position should be reset
   * before returning, false if it should be left where the search stopped
   *
   * @return true if there is a matching value, false otherwise.
   */
  public boolean gotMatchingValue(boolean retainPosition) {
    // initialize
    resetCursor();
    // the search always starts at the first row, whatever the cursor was
    boolean result;
    if (nextMatchingValue() != null) {
      result = true;
    } else {
      result = false;
    }
    if (retainPosition)
      resetCursor();
    return result;
  }

  /**
   * Find the non-null value of the configured field, for an
   * array of StringPropertyQueries.
   *
   * @param queries array of StringPropertyQueries to run
   *
   * @return the non-null value of the configured
   * field in the array of StringPropertyQueries, or null if there is none.
   */
  static public String getNonNullValue(StringPropertyQuery[] queries) {
    for (int i = 0; i < queries.length; i++) {
      StringPropertyQuery query = queries[i];
      // Each query is rewound before it is searched; queries are tried in array order and the
      // first value found wins, leaving that query's cursor just after it
      query.resetCursor();
      String value = query.nextNonNullValue();
      if (value != null)
        return value;
    }
    return null;
  }

  /**
   * Find the matching value of the configured field, for an
   * array of StringPropertyQueries.
   *
   * @param queries array of StringPropertyQueries to run
   *
   * @return the matching value of the configured
   * field in the array of StringPropertyQueries, or null if there is no match
   */
  static public String getMatchingValue(StringPropertyQuery[] queries) {
    for (int i = 0; i < queries.length; i++) {
      StringPropertyQuery query = queries[i];
      query.resetCursor();
      String value = query.nextMatchingValue();
      if (value != null)
        return value;
    }
    return null;
  }

  /* (non-Javadoc)
   * @see com.hp.concl.common.ApiOperation#cloneMe(int)
   */
  public ApiOperation[] cloneMe(int count) {
    // the base class is handed a StringPropertyQuery array of length count to fill
    return cloneMe(new StringPropertyQuery[count]);
  }
}
