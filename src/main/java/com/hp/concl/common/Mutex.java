/*
 * Lets one thread at a time hold a lock, tracked by the owning thread and a hold count. Other
 * threads calling lock wait on this object's monitor until unlock clears the owner.
 */
package com.hp.concl.common;

import com.hp.cmomc.CMLog;

public class Mutex
{
  private Thread locker;
  private int lockCount;
   
  public Mutex()
  {
    initialize();
  }
   
  private void initialize()
  {
    locker = null;
    lockCount = 0;
  }
   
  synchronized public void lock()
  {
    if (locker == null)
      Program.assert_(lockCount == 0, "null locker with lockCount == " +
        lockCount);
    else
      Program.assert_(lockCount > 0, "lockCount == " + lockCount +
        " with locker " + locker);
    // The owning thread passes this loop, but the assertion below then requires the count to be 1,
    // so a second lock by the same thread fails it.
    while (locker != null && !locker.equals(Thread.currentThread()))
      try
      {
        wait();
      }
      catch (InterruptedException ex)
      {
        Program.abort(ex, "Unexpected exception in lock");
      }
    locker = Thread.currentThread();
    lockCount++;
    DRLog.log(CMLog.LOGDEBUG, "Thread " +
      locker.getName() + " locked");
    Program.assert_(lockCount < 2, "lockCount == " + lockCount);
  }

  synchronized public void unlock()
  {
    Program.assert_(locker == Thread.currentThread(),
      "Unlock without lock");
    if (locker == null)
      Program.assert_(lockCount == 0, "null locker with lockCount == " +
        lockCount);
    else
      Program.assert_(lockCount > 0, "lockCount == " + lockCount +
        " with locker " + locker);
    DRLog.log(CMLog.LOGDEBUG, "Thread " +
      locker.getName() + " unlocked");
    lockCount--;
    if (lockCount == 0)
    {
      locker = null;
      // Wakes one waiting thread, which re-checks the loop in lock before taking ownership.
      notify();
    }
    Program.assert_(lockCount >= 0, "lockCount == " + lockCount);
  }
}
