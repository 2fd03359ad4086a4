/*
 * Holds a CMContext and a CMConnection to a node named by an address, and runs SQL over them.
 * Callers set the address in the constructor, then call connect to build the connection, then
 * authenticate, then runSQL or drSQL. setConnection and disconnect write the connection field
 * under this object's monitor, and runSQL reads it under the same monitor. authenticate and drSQL
 * read the fields directly.
 */
package com.hp.concl.common;

import com.hp.cmomc.CMAuthenProvider;
import com.hp.cmomc.CMBadProtocolException;
import com.hp.cmomc.CMBadSyntaxException;
import com.hp.cmomc.CMConnection;
import com.hp.cmomc.CMContext;
import com.hp.cmomc.CMException;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLog;
import com.hp.cmomc.CMObjectExistsException;
import com.hp.cmomc.CMObjectNotFoundException;
import com.hp.cmomc.CMProviderException;
import com.hp.cmomc.CMScope;
import com.hp.cmomc.CMSecurityException;
import com.hp.cmomc.CMTransactionConflictException;
import com.hp.cmomc.CMUnsetQueryVariableException;

import java.io.IOException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

public abstract class GeneralOM
{
  protected CMContext context;
  protected CMConnection connection;
  protected String fullAddress;
  /**
   * The address as given, without any probe port; the no-argument connect requires it to be
   * non-null.
   */
  protected String address;

  public GeneralOM()
  {
    initialize();
  }

  public GeneralOM(String address)
  {
    initialize(address);
  }

  private void initialize()
  {
    DRLog.log(CMLog.LOGDEBUG, "Initializing GeneralOM");
    context = new CMContext();
    connection = null;
    address = null;
  }

  /**
   * Calls the no-argument initialize first because that one resets address to null; storing the
   * address afterwards keeps it.
   */
  protected void initialize(String address)
  {
    DRLog.log(CMLog.LOGDEBUG,
              "Initializing GeneralOM for " + address);
    initialize();
    this.address = address;
    DRLog.log(CMLog.LOGTRACE, "General OM initialized for " 
              + this.address);
  }
   
  public void connect()
    throws UnknownHostException,
           NoRouteToHostException,
           IOException,
           CMBadProtocolException,
           InterruptedException,
           CMException
  {
    // Fails for an object built with the no-argument constructor, which leaves address null.
    Program.assert_(address != null,
                   "Address not set before connect");
    connect(address);
  }

  public void connect(String address)
    throws UnknownHostException,
           NoRouteToHostException,
           IOException,
           CMBadProtocolException,
           InterruptedException,
           CMException
  {
    // see if overriding the port for probe access
    String port = System.getProperty("PROBE_PORT");
    // For example, address "localhost" with PROBE_PORT set to "1234" gives fullAddress
    // "localhost:1234"; with the property unset, the address is used unchanged.
    if (port == null)
      this.fullAddress = address;
    else
      this.fullAddress = address + ":" + port;
    DRLog.log(CMLog.LOGTRACE, "GeneralOM connecting to " + this.fullAddress);
    setConnection(new CMConnection(this.fullAddress, 
                                   DRLog.getDefaultCategory(), 
                                   "provider:drprovider",
                                   DRLog.getLog()));
  }
   
  public synchronized void disconnect()
  {
    // Once the field is cleared, later calls do nothing.
    if (connection != null)
    {
      connection.disconnect();
      connection = null;
    }
  }

  public void authenticate(CMAuthenProvider authen)
    throws IOException,
           CMException,
           InterruptedException,
           CMSecurityException
  {
    DRLog.log(CMLog.LOGTRACE, "Authenticating " + fullAddress);
    // Dereferences connection directly, so connect must have run first; with a null connection
    // this throws NullPointerException.
    connection.getAuthentication(authen);
  }
    
  public CMInstanceTable runSQL(String sql)
    throws CMBadSyntaxException,
           IOException,
           CMException,
           CMObjectNotFoundException,
           CMObjectExistsException,
           CMUnsetQueryVariableException,
           CMTransactionConflictException,
           InterruptedException
  {
    return runSQL(sql, 0, null);
  }

  public CMInstanceTable runSQL(String sql, CMScope scope)
    throws CMBadSyntaxException,
           IOException,
           CMException,
           CMObjectNotFoundException,
           CMObjectExistsException,
           CMUnsetQueryVariableException,
           CMTransactionConflictException,
           InterruptedException
  {
    return runSQL(sql, 0, scope);
  }

  public CMInstanceTable runSQL(String sql, long timeToLive)
    throws CMBadSyntaxException,
           IOException,
           CMException,
           CMObjectNotFoundException,
           CMObjectExistsException,
           CMUnsetQueryVariableException,
           CMTransactionConflictException,
           InterruptedException
  {
    return runSQL(sql, timeToLive, null);
  }

  public CMInstanceTable runSQL(String sql, long timeToLive, CMScope scope)
    throws CMBadSyntaxException,
           IOException,
           CMException,
           CMObjectNotFoundException,
           CMObjectExistsException,
           CMUnsetQueryVariableException,
           CMTransactionConflictException,
           InterruptedException
  {
    DRLog.log(CMLog.LOGTRACE, "SQL: " + sql);
    CMConnection connection;
    CMContext context;
    // Copies both fields under the monitor, so a concurrent disconnect cannot null them mid-call;
    // the query itself runs outside the lock and does not block other callers.
    synchronized(this)
    {
      connection = this.connection;
      context = this.context;
      if (connection == null)
        throw new IOException("connection not ready");
    }
    connection.clearCache();
    // Only a positive value is passed on: 5000 uses the time-to-live overload, while 0 or -1 both
    // use the plain one.
    if (timeToLive > 0)
      return context.execSQL(connection, sql, scope, timeToLive, 
                             null, DRLog.getLog());
    else
      return context.execSQL(connection, sql, scope, null,
                             DRLog.getLog());
  }

  protected CMInstanceTable drSQL(String query)
    throws EnvironmentException,
           DRProviderException
  {
    DRLog.log(CMLog.LOGDEBUG, "SQL: " + query);
    try
    {
      // Unlike runSQL, reads the fields without locking, does not clear the cache and does not
      // check for a null connection.
      return context.execSQL(connection, query);
    }
    catch (IOException ex)
    {
      // I/O failures become EnvironmentException and provider failures become DRProviderException
      // carrying the query text; other exceptions go to Program.abort.
      throw new EnvironmentException("SQL " + query + " failed", ex);
    }
    catch (CMProviderException ex)
    {
      throw new DRProviderException("SQL to " + fullAddress + "failed", ex, query);
    }
    catch (Exception ex)
    {
      Program.abort(ex, "SQL " + query + " failed");
      // Java needs a value on every path, so null is returned should Program.abort return.
      return null;
    }
  }

  public String getAddress()
  {
    return address;
  }

  /**
   * Synchronized so this write pairs with the locked read in runSQL and the locked clear in
   * disconnect.
   */
  private synchronized void setConnection(CMConnection connection)
  {
    this.connection = connection;
  }
}
