package com.hp.concl.common;

/**
 * The IdleConnectionState indicates that we currently 
 * do not have a connection attempt in progress.
 */
public class IdleConnectionState
extends ConnectionState
{

  public static final String NAME = "IdleConnectionState";

  /**
   * An IdleConnectionState constructor.
   * @param asyncOM the AsyncOM this state applies to.
   */
  public IdleConnectionState(AsyncOM asyncOM)
  {
    super(NAME, asyncOM);
  }

  /**
   * Leaving idle always starts a new connection thread; the caller must switch to the returned
   * connecting state.
   */
  public ConnectionState startConnection()
  {
    asyncOM.startNewThread();
    return new ConnectingConnectionState(asyncOM);
  }

  /**
   * Called when the connection attempt has succeeded.
   * Not expected in the idle state; aborts the program.
   * @return null
   */
  protected  ConnectionState connectionSucceeded()
  {
    // Only a connecting attempt may report a result, so any report here aborts.
    Program.abort("Connection succeeded in Idle state");
    return null;
  }

  /**
   * Called when the connection attempt has failed.
   * Not expected in the idle state; aborts the program.
   * @param connectException the exception that caused the connection
   *        attempt to fail.
   * @return null
   */
  protected ConnectionState connectionFailed(Exception connectException)
  {
    Program.abort("Connection failed in Idle state");
    return null;
  }
}
