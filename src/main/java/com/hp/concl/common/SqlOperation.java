package com.hp.concl.common;

import com.hp.cmomc.CMBadProtocolException;
import com.hp.cmomc.CMBadSyntaxException;
import com.hp.cmomc.CMException;
import com.hp.cmomc.CMHostBasedAuthenProvider;
import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;
import com.hp.cmomc.CMObjectExistsException;
import com.hp.cmomc.CMObjectNotFoundException;
import com.hp.cmomc.CMSecurityException;
import com.hp.cmomc.CMTransactionConflictException;
import com.hp.cmomc.CMUnsetQueryVariableException;

import java.io.IOException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

/**
 * Execute an ad hoc SQL statement.
 */
public class SqlOperation extends ApiOperation {
  // private data
  private String sqlString;

  /**
   * Constructor
   * @param sqlString string of sql to execute
   */
  public SqlOperation(String sqlString) {
    initialize(sqlString);
  }

  private void initialize(String sqlString) {
    DRLog.log(CMLog.LOGDEBUG, "Initializing SqlOperation " + sqlString);
    this.sqlString = sqlString;
  }

  /**
   * Run a SqlOperation synchronously.
   * @param asyncOM AsyncOM for accessing server
   * @param timeout timeout period in milliseconds, 0 for no timeout
   * @return result table
   * @throws UnknownHostException
   * @throws NoRouteToHostException
   * @throws CMBadProtocolException
   * @throws CMSecurityException
   * @throws CMBadSyntaxException
   * @throws IOException
   * @throws CMException
   * @throws CMObjectNotFoundException
   * @throws CMObjectExistsException
   * @throws CMUnsetQueryVariableException
   * @throws CMTransactionConflictException
   * @throws InterruptedException operation timed out
   */
  public CMInstanceTable run(AsyncOM asyncOM, long timeout)
    throws
    UnknownHostException,
    NoRouteToHostException,
    CMBadProtocolException,
    CMSecurityException,
    CMBadSyntaxException,
    IOException,
    CMException,
    CMObjectNotFoundException,
    CMObjectExistsException,
    CMUnsetQueryVariableException,
    CMTransactionConflictException,
    InterruptedException
  {
    // connect and authenticate to server if needed
    if (!asyncOM.isConnected()) {
      // connect and authenticate only when there is no connection yet, so an open connection is
      // reused as is
      asyncOM.connect();
      asyncOM.authenticate(new CMHostBasedAuthenProvider());
    }

    // prepare to run
    super.setAsyncOM(asyncOM);
    // A positive timeout becomes an absolute deadline, e.g. 5000 ms at time 1000 gives timeToQuit
    // 6000; zero or a negative timeout stores 0, which runSqlOperation reads as no deadline
    if (timeout > 0) {
      super.setTimeToQuit(System.currentTimeMillis() + timeout);
    }
    else {
      super.setTimeToQuit(0);
    }

    // run the SqlOperation
    return runSqlOperation();
  }

  /* (non-Javadoc)
   * @see com.hp.concl.common.ApiOperation#run()
   */
  public void run() {
    DRLog.log(CMLog.LOGDEBUG, "Running SqlOperation " + this);
    try {
      super.setResult(runSqlOperation());
    }
    catch (InterruptedException ex) {
      // runSqlOperation throws InterruptedException when the deadline has passed, so only this
      // path marks the operation as timed out
      handleRunException(ex, true);
    }
    catch (Exception ex) {
      handleRunException(ex, false);
    }

    // notify client that SqlOperation is done
    operationDone();
  }

  /**
   * Records the failure on this operation; the AsyncOM is told of the failure only if the
   * operation was not aborted
   */
  private synchronized void handleRunException(Exception ex, boolean wasTimedOut) {
    if (wasTimedOut) {
      super.setTimedOut(true);
    }
    super.setException(ex);
    if (!getAborted()) {
      // tell the AsyncOM that the operation failed
      getAsyncOM().operationFailed(getException());
    }
  }

  /**
   * Runs sqlString against the AsyncOM set on this operation, passing the time left before
   * timeToQuit; returns null without running if the operation was aborted
   */
  private CMInstanceTable runSqlOperation()
    throws
    CMBadSyntaxException,
    IOException,
    CMException,
    CMObjectNotFoundException,
    CMObjectExistsException,
    CMUnsetQueryVariableException,
    CMTransactionConflictException,
    InterruptedException
  {
    // result of the SQL
    CMInstanceTable instances = null;

    AsyncOM asyncOM = super.getAsyncOM();
    long timeToQuit = super.getTimeToQuit();
    DRLog.log(CMLog.LOGTRACE, "Running sql operation against " + asyncOM.getAddress());
    // timeToQuit 0 means no deadline; otherwise runSQL is given what is left of it, e.g.
    // timeToQuit 6000 at now 4500 gives 1500 ms
    if (timeToQuit > 0) {
      long now = System.currentTimeMillis();
      // a deadline already reached fails at once, which run() reports as a timeout
      if (now >= timeToQuit) {
        // already timed out
        DRLog.log(CMLog.LOGDEBUG, "Timed out before start");
        throw new InterruptedException("Operation timed out");
      }
      DRLog.log(CMLog.LOGDEBUG, "Timeout is " + (timeToQuit - now));
      // do not start the operation if it was aborted
      if (super.getAborted()) {
        // aborted before starting: no SQL is sent and the result stays null
        return null;
      }
      // run the SQL operation with timeout
      instances = asyncOM.runSQL(sqlString, timeToQuit - now, super.getScope());
    }
    else {
      DRLog.log(CMLog.LOGDEBUG, "No timeout");
      // do not start the operation if it was aborted
      if (super.getAborted()) {
        return null;
      }
      // run the SQL operation with no timeout
      instances = asyncOM.runSQL(sqlString, super.getScope());
    }

    return instances;
  }

  /**
   * Get the result table, thread safe
   * @return current result table, or null if there isnt one yet
   */
  public synchronized CMInstanceTable getResultTable() {
    return (CMInstanceTable)super.getResult();
  }

  /**
   * Find out whether the result table has more rows to be read with
   * nextResultValue.
   * @return false if there is no result table or all rows have already been retrieved
   */
  public synchronized boolean hasMoreValues() {
    CMInstanceTable instances = getResultTable();
    if (instances != null) {
      return instances.hasMoreElements();
    }
    return false;
  }

  /**
   * Get a value relative to the SqlOperation execution by random access.
   * @param rowIndex row index in the result table, counting from 0
   * @param fieldName field or header name of column in the result table
   * @return selected value from the result table, or null if rowIndex is out of bounds
   */
  public synchronized Object getResultValue(int rowIndex, String fieldName) {
    CMInstanceTable instances = getResultTable();
    if (instances != null) {
      CMInstance instance = instances.getInstanceAt(rowIndex);
      if (instance != null) {
        return instance.get(fieldName);
      }
    }
    return null;
  }

  /**
   * Get the value of a column in the next row of the result table.
   * @param fieldName name of the column from which to retrieve the value
   * @return the value selected by fieldName, or null if there are no more values from the result table
   */
  public synchronized Object nextResultValue(String fieldName) {
    CMInstanceTable instances = getResultTable();
    if (instances != null) {
      if (instances.hasMoreElements()) {
        // advances the same cursor read by hasMoreValues and rewound by resetCursor
        CMInstance instance = (CMInstance) instances.nextElement();
        if (instance != null) {
          return instance.get(fieldName);
        }
      }
    }
    return null;
  }

  /**
   * Reset cursor to start of result table, thread safe.
   */
  public synchronized void resetCursor() {
    CMInstanceTable instances = getResultTable();
    if (instances != null) {
      instances.resetCursor();
    }
  }

  /* (non-Javadoc)
   * @see com.hp.concl.common.ApiOperation#cloneMe(int)
   */
  public ApiOperation[] cloneMe(int count) {
    DRLog.log(CMLog.LOGDEBUG, "Cloning " + count + " of " + this);
    // the base class is handed a SqlOperation array of length count to fill
    return super.cloneMe(new SqlOperation[count]);
  }

  /* (non-Javadoc)
   * @see com.hp.concl.common.ApiOperation#operationDone()
   */
  void operationDone() {
    CMInstanceTable results = getResultTable();
    // With all nodes needed the base class decides; otherwise an empty or missing result tells the
    // client it is done, and any data tells it the result may still be incomplete
    if (getAllNodesNeeded()) {
      // use the default notifyClient method provided by super
      super.operationDone();
    }
    else if (results == null || results.size() == 0) {
      // not getting the result from all nodes and there is no result data
      super.notifyClient(true /*done*/);
    }
    else {
      /*
       * indicate to client that we have at least some result
       * data, but the result is potentially incomplete
       */
      super.notifyClient(false);
    }
  }
}
