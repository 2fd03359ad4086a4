/*
 * Base for the connection states, in which each transition method returns the next state object
 * and each constructor logs the AsyncOM address and the state name.
 */
package com.hp.concl.common;

import com.hp.cmomc.CMLog;

/**
 * Represents the state associated with a connection
 */
public abstract class ConnectionState extends State {
   AsyncOM asyncOM;

   public ConnectionState(String stateName, AsyncOM asyncOM) {
      super(stateName);
      this.initialize(asyncOM);
   } // ConnectionState


   /**
    * asyncOM must not be null, because its address is read for the trace log.
    */
   private void initialize(AsyncOM asyncOM) { 
      this.asyncOM = asyncOM;
      DRLog.log(CMLog.LOGTRACE, "AsyncOM " + asyncOM.getAddress() + " entering state " + super.getName());
   } // initialize


   public abstract ConnectionState startConnection();

   protected abstract ConnectionState connectionSucceeded(); 

   protected abstract ConnectionState connectionFailed(Exception e); 
} // ConnectionState
