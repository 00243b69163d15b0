/*
 * Keeps a list of TimerTask objects, each tagged with owner while it is attached. schedule adds a
 * task, and cancel removes it and resets it. While processing is true, a task's own cancel only
 * queues it in pendingTimers so timers is not altered mid-pass. IntervalTimer turns time amounts
 * passed to update into whole elapsed intervals. CountdownTimer turns that count into time
 * remaining.
 */
package com.eldabex.util;

import com.badlogic.gdx.utils.Array;
import com.eldabex.match.MatchService;

public final class TimerScheduler
{
  public final Array<TimerTask> timers = new Array(false, 16);
  
  public final Array<TimerTask> pendingTimers = new Array(false, 16);
  
  public boolean processing;
  
  public final MatchService clock;
  
  public long lastTime;
  
  public TimerScheduler(MatchService clock)
  {
    this.clock = clock;
    // Starts lastTime at the clock's current reading.
    lastTime = clock.currentTime();
  }
  
  public final void schedule(TimerTask timer)
  {
    // A task can be attached to only one scheduler at a time, and owner marks that attachment.
    if (timer.owner != null)
      throw new TimerException("21");
    timers.add(timer);
    timer.owner = this;
  }
  
  public final void cancel(int index)
  {
    // timers is unordered, so removeIndex moves the last task into the freed slot and the order of
    // tasks changes.
    TimerTask timer = timers.removeIndex(index);
    timer.owner = null;
    timer.reset();
  }
  
  public static class TimerTask
  {
    public TimerScheduler owner;
    
    // Detaches this timer from its scheduler; while the scheduler is processing, the removal is deferred.
    public void cancel()
    {
      // When the removal is deferred, owner stays set and the task stays in timers. It is only
      // added to pendingTimers.
      if (owner != null)
        if (owner.processing)
          owner.pendingTimers.add(this);
        else
          owner.cancel(owner.timers.indexOf(this, true));
    }
    
    public boolean update(long time) { return true; }
    public void reset()
    {
      
    }
  }

  public static class IntervalTimer extends TimerTask
  {
    private long interval;
    private long accumulated;
    private long count;
    
    protected boolean onInterval(long count) { return true; }
    
    /**
     * interval starts at 0 and update divides by it, so call this before the first update.
     */
    public final IntervalTimer everySecond()
    {
      interval = 1000;
      return this;
    }
    
    @Override
    public final boolean update(long time)
    {
      accumulated += time;
      if (accumulated >= interval)
      {
        // Carries the leftover forward. For example, with interval 1000, accumulated 400 and time
        // 1700, the sum is 2100, two intervals pass, 100 carries over and count grows by 2.
        long intervals = accumulated / interval;
        accumulated -= intervals * interval;
        count += intervals;
        return onInterval(count);
      }
      return false;
    }
    
    @Override
    public final void reset()
    {
      accumulated = count = 0;
    }
  }
  
  public static class CountdownTimer extends IntervalTimer
  {
    public long remaining;
    
    @Override
    protected final boolean onInterval(long time)
    {
      // The argument is the cumulative interval count. With remaining 5 and a count of 3,
      // onProgress gets 2. Once the count reaches 5, onFinish runs and true is returned.
      time = remaining - time;
      onProgress(time);
      if (time <= 0)
      {
        onFinish();
        return true;
      }
      return false;
    }
    
    protected void onFinish() {}
    protected void onProgress(long remaining) {}
  }
}
