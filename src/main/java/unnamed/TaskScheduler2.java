/*
 * Runs timer events kept as a singly linked list of ScheduledEvent ordered by due time. waitFor
 * fires every due event through its listener, reschedules repeating ones, then waits on lock. The
 * wait lasts until the next due time, the caller's deadline or a wake signal. Only waitForSignal
 * takes lock; addTask and removeTask change the list without locking.
 */
package unnamed;

public final class TaskScheduler2 {

  private volatile boolean wakeSignaled;
  private volatile boolean stopped;
  private ScheduledEvent head;
  private Object lock = new Object();
  private ObjectList pending = new ObjectList();

  private void clearTasks( ObjectList list ) {
    int count = list.size();
    for( int i = 0; i < count; i++ ) {
      list.get( i );
    }
  }

  /**
   * Reads the clock once and fires every event due by then, removing each before firing and
   * ignoring listener exceptions. Returns the next due time, or Long.MAX_VALUE when the list is
   * empty.
   */
  private long processDue() {
    long due = 0;
    if( head == null ) {
      due = Long.MAX_VALUE;
    } else {
      long time = System.currentTimeMillis();
      due = head.time;
      while( due <= time ) {
        ScheduledEvent task = head;
        TimerListener listener = task.listener;
        boolean repeat = task.period > 0;
        // Only events still active when reached are fired and, if periodic, rescheduled.
        boolean queued = task.active;
        removeTask( task );
        if( queued ) {
          try {
            listener.fire( task, time );
          } catch( Throwable throwable ) {
          }
        }
        if( repeat && queued ) {
          long period = task.period;
          long fixedDueTime;
          // A task with queued set keeps its schedule by subtracting the lateness. Example: due
          // 1000, fired at 1030, period 100 gives 1100 with queued and 1130 without.
          if( task.queued ) {
            fixedDueTime = time + Math.max( period - ( time - due ) , 0 );
          } else {
            fixedDueTime = time + period;
          }
          // Forcing a later time keeps a rescheduled event from firing again in this same pass.
          if( fixedDueTime <= time ) {
            fixedDueTime = time + 1;
          }
          task.time = fixedDueTime;
          addTask( task );
        }
        if( head != null ) {
          due = head.time;
        } else {
          due = Long.MAX_VALUE;
        }
      }
    }
    return due;
  }

  /**
   * A pending wake signal is consumed without waiting. Interrupts are ignored, and the flag is
   * cleared after either path.
   */
  private void waitForSignal( long timeout ) {
    synchronized(lock) {
      if( wakeSignaled ) {
        wakeSignaled = false;
      } else {
        try {
          lock.wait( timeout );
        } catch( InterruptedException exception ) {
          MiscUtil.noop();
        }
        wakeSignaled = false;
      }
    }
  }

  public long nextDueTime() {
    return head != null ? head.time : Long.MAX_VALUE;
  }

  public void waitFor( long untilTime ) {
    long nextDue = processDue();
    if( !pending.isEmpty() ) {
      clearTasks( pending );
    }
    long time = System.currentTimeMillis();
    // Example: now 5000, next due 5200, untilTime 6000 waits at most 200 ms; no wait when the
    // result is not positive or the scheduler is stopped.
    long timeout = Math.min( nextDue, untilTime ) - time;
    if( timeout > 0 && !stopped ) {
      waitForSignal( timeout );
    }
  }

  public void addTask( ScheduledEvent task ) {
    // Inactive events are not queued.
    if( task.active ) {
      if( head == null ) {
        head = task;
        head.owner = this;
      } else {
        long time = task.time;
        ScheduledEvent prev = null;
        ScheduledEvent next = head;
        while( next != null ) {
          long dueTime = next.time;
          // Inserted before the first event with an equal or later time, so it goes ahead of
          // events due at the same moment.
          if( dueTime >= time ) {
            break;
          }
          prev = next;
          next = next.next;
        }
        if( prev != null ) {
          task.next = next;
          prev.next = task;
        } else {
          task.next = head;
          head = task;
        }
        task.owner = this;
      }
    }
  }

  /**
   * An event not in the list is left alone; a removed event gets its link and owner cleared.
   */
  public void removeTask( ScheduledEvent task ) {
    if( head == task ) {
      head = head.next;
      task.next = null;
      task.owner = null;
    } else {
      boolean found = false;
      ScheduledEvent ptr = head;
      ScheduledEvent prev = null;
      while( ptr != null ) {
        if( ptr == task ) {
          found = true;
          break;
        }
        prev = ptr;
        ptr = prev.next;
      }
      if( found ) {
        if( prev != null ) {
          prev.next = task.next;
        } else {
          head = task.next;
        }
        task.next = null;
        task.owner = null;
      }
    }
  }

}
