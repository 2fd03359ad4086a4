/*
 * State for a completed connection: a further start or another success calls Program.abort, and
 * only a failure moves it on.
 */
package com.hp.concl.common;

/**
 * Represents the state associated with a connected connection
 */
public class ConnectedConnectionState extends ConnectionState {
   public final static String NAME = "ConnectedConnectionState";

   public ConnectedConnectionState(AsyncOM asyncOM) {
      super(NAME, asyncOM);
   } // ConnectedConnectionState


   public ConnectionState startConnection() {
      Program.abort("Connection start after completed");
      return this;
   } // startConnection


   protected ConnectionState connectionSucceeded() {
      Program.abort("Connection succeeded from Connected state");
      return null;
   } // connectionSucceeded


   /**
    * A failure builds a new failed state that shares this AsyncOM; the exception itself is not
    * used.
    */
   protected ConnectionState connectionFailed(Exception e) {
      return new FailedConnectionState(this.asyncOM);
   } // connectionFailed
} // ConnectedConnectionState
