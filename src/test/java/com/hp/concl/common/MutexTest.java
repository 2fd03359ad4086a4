/*
 * Checks that Mutex makes a second thread wait until the owner unlocks, and that it throws a
 * RuntimeException both for an unlock by a thread that does not own it and for a second lock by
 * the owner.
 */
package com.hp.concl.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class MutexTest extends ConclTestCase {
  @Test
  public void aSecondThreadWaitsForTheLock() throws Exception {
    final Mutex mutex = new Mutex();
    final AtomicBoolean locked = new AtomicBoolean();
    mutex.lock();
    Thread other = new Thread(() -> {
      mutex.lock();
      locked.set(true);
      mutex.unlock();
    });
    other.start();
    // Gives the other thread 300 ms to reach lock; it must still be blocked, since the main thread
    // holds the mutex.
    other.join(300);
    assertFalse(locked.get());
    // Releasing lets the waiting thread take the lock, set the flag and unlock within the 5 s
    // join.
    mutex.unlock();
    other.join(5000);
    assertTrue(locked.get());
  }

  @Test
  public void refusesAnUnlockFromAnotherThreadAndANestedLock() throws Exception {
    final Mutex mutex = new Mutex();
    final AtomicReference<RuntimeException> refused = new AtomicReference<RuntimeException>();
    mutex.lock();
    Thread other = new Thread(() -> {
      try {
        // The other thread never locked, so its unlock must throw and leave the main thread
        // holding the mutex.
        mutex.unlock();
      } catch (RuntimeException e) {
        refused.set(e);
      }
    });
    other.start();
    other.join(5000);
    assertNotNull(refused.get());
    // the owner still holds the lock and can nest no further
    try {
      // A second lock by the owner throws instead of nesting or blocking forever.
      mutex.lock();
      fail();
    } catch (RuntimeException e) {
      // nesting is not allowed
    }
  }
}
