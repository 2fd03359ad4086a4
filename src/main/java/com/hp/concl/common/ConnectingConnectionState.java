/*
 * State for a connection in progress: success moves it to the connected state and failure to the
 * failed state, each new state sharing this AsyncOM.
 */
package com.hp.concl.common;

/**
 * Represents the state associated with a connecting connection
 */
public class ConnectingConnectionState extends ConnectionState {
   public final static String NAME = "ConnectingConnectionState";

   public ConnectingConnectionState(AsyncOM asyncOM) {
      super(NAME, asyncOM);
   } // ConnectingConnectionState


   /**
    * Returning this same object makes a repeated start while connecting a no-op.
    */
   public ConnectionState startConnection() {
      return this;
   } // startConnection


   protected ConnectionState connectionSucceeded() {
      return new ConnectedConnectionState(this.asyncOM);
   } // connectionSucceeded


   protected ConnectionState connectionFailed(Exception e) {
      return new FailedConnectionState(this.asyncOM);
   } // connectionFailed
} // ConnectingConnectionState
