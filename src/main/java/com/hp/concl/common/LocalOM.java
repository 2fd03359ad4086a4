/*
 * Gives the program a connection to the local node. The constructor targets "localhost", connects,
 * authenticates with CMLocalHostAuthenProvider, and sends any failure to Program.exit or
 * Program.abort. The runSQL and drSQL overrides call the GeneralOM versions and turn their checked
 * exceptions into those same calls, so callers need no throws clauses. drSQL still passes
 * DRProviderException through to its caller. debugSQL instead logs any failure at debug level and
 * returns null, and the local cluster id is only stored and returned for callers.
 */
package com.hp.concl.common;

import com.hp.cmomc.CMBadProtocolException;
import com.hp.cmomc.CMBadSyntaxException;
import com.hp.cmomc.CMException;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLocalHostAuthenProvider;
import com.hp.cmomc.CMLog;
import com.hp.cmomc.CMObjectExistsException;
import com.hp.cmomc.CMObjectNotFoundException;
import com.hp.cmomc.CMSecurityException;
import com.hp.cmomc.CMTransactionConflictException;
import com.hp.cmomc.CMUnsetQueryVariableException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class LocalOM
extends GeneralOM
{
  /**
   * The local cluster id.
   */
  private String localClusterId = null;

  /**
   * The shared instance of the LocalOM.  Since there is only one
   * local node on which to operate, this is a singleton.
   */
  static private LocalOM instance_ = null;

  /**
   * Builds the shared instance on the first call and returns that same object afterwards; the
   * constructor stays public, so other instances can still be made.
   */
  static public LocalOM instance()
  {
    if (null == instance_)
      instance_ = new LocalOM();
    return instance_;
  }

  /**
   * Connects and authenticates to the local node.
   */
  public LocalOM()
  {
    // Setting the address here lets the no-argument connect pass its non-null check.
    super("localhost");
    try
    {
      connect();
      // Must follow connect, because authentication goes through the connection that connect
      // creates.
      authenticate();
      DRLog.log(CMLog.LOGTRACE, "Local communication initialized");
    }
    catch (java.net.NoRouteToHostException ex)
    {
      Program.exit(1, ex, "Local communication initialization failed");
    }
    catch (java.net.UnknownHostException ex)
    {
      Program.exit(1, ex, "Local communication initialization failed");
    }
    catch (IOException ex)
    {
      Program.exit(1, ex, "Local communication initialization failed");
    }
    catch (CMBadProtocolException ex)
    {
      Program.exit(1, ex, "Local communication initialization failed");
    }
    catch (InterruptedException ex)
    {
      Program.exit(1, ex, "Local communication initialization failed");
    }
    catch (CMException ex)
    {
      Program.exit(1, ex, "Local communication initialization failed");
    }
    catch (Exception ex)
    {
      // Reached only by exceptions not caught above, such as runtime exceptions.
      Program.abort(ex, "Error connecting to host " + fullAddress);
    }
  }

  private void authenticate()
  {
    try
    {
      super.authenticate(new CMLocalHostAuthenProvider());
    }
    catch (IOException ex)
    {
      Program.exit(1, ex, "Local authentication failed");
    }
    catch (CMSecurityException ex)
    {
      Program.exit(1, ex, "Local authentication failed");
    }
    catch (CMException ex)
    {
      Program.exit(1, ex, "Local authentication failed");
    }
    catch (InterruptedException ex)
    {
      Program.exit(1, ex, "Local authentication failed");
    }
  }

  /**
   * Runs the SQL on the local node; any failure exits the program.
   */
  public CMInstanceTable runSQL(String sql)
  {
    // Is returned as null if a failure is handled and Program.exit returns.
    CMInstanceTable rc = null;
    try
    {
      // Reaches GeneralOM.runSQL(sql, 0, null), which is not overridden here, so the call does not
      // loop back into this method.
      rc = super.runSQL(sql);
    }
    catch (CMBadSyntaxException ex)
    {
      Program.exit(1, ex, "api operation to local node failed");
    }
    catch (IOException ex)
    {
      Program.exit(1, ex, "api operation to local node failed");
    }
    catch (CMObjectNotFoundException ex)
    {
      Program.exit(1, ex, "api operation to local node failed");
    }
    catch (CMObjectExistsException ex)
    {
      Program.exit(1, ex, "api operation to local node failed");
    }
    catch (CMUnsetQueryVariableException ex)
    {
      Program.exit(1, ex, "api operation to local node failed");
    }
    catch (CMTransactionConflictException ex)
    {
      Program.exit(1, ex, "api operation to local node failed");
    }
    catch (CMException ex)
    {
      Program.exit(1, ex, "api operation to local node failed");
    }
    catch (InterruptedException ex)
    {
      Program.exit(1, ex, "api operation to local node failed");
    }
    catch (Exception ex)
    {
      Program.abort(ex, "runSQL unexpected exception");
    }
    return rc;
  }

  public CMInstanceTable drSQL(String query)
  throws DRProviderException
  {
    CMInstanceTable rc = null;
    try
    {
      rc = super.drSQL(query);
    }
    catch (DRProviderException ex)
    {
      // Provider failures go back to the caller unchanged; only environment failures are sent to
      // Program.exit.
      throw ex;
    }
    catch (EnvironmentException ex)
    {
      Program.exit(1, ex);
    }
    catch (Exception ex)
    {
      Program.abort(ex, "runSQL unexpected exception");
    }
    return rc;
  }
  
  /**
   * The LocalOM provides a debugging wrapper 
   * around runSQL so that additional debugging 
   * information can be obtained.
   */
  public CMInstanceTable debugSQL(String sql)
  {
    CMInstanceTable rc = null;
    try
    {
      DRLog.log(CMLog.LOGDEBUG, "Clearing cache");
      // With no connection, this throws NullPointerException, which the catch below logs like any
      // other failure.
      connection.clearCache();
      rc = super.runSQL(sql);
    }
    catch (Exception ex)
    {
      // Failures are logged rather than passed on, and rc is returned as null.
      debugPrint(ex);
    }
    return rc;
  }
  
  /**
   * The stack trace is captured into a string so it goes through DRLog at debug level.
   */
  private void debugPrint(Exception ex)
  {
    DRLog.log(CMLog.LOGDEBUG, ex.getMessage());
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    ex.printStackTrace(pw);
    DRLog.log(CMLog.LOGDEBUG, sw.toString());
  }

  /**
   * Return the local cluster id.
   * @return the local cluster id.
   */
  public String getLocalClusterId()
  {
    return localClusterId;
  }

  /**
   * Set the local cluster id.
   * @param localClusterId the local cluster id.
   */
  public void setLocalClusterId(String localClusterId)
  {
    this.localClusterId = localClusterId;
  }
}
