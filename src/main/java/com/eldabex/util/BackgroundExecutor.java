/*
 * Runs posted Runnables on one worker thread. post adds a task to pendingTasks under its lock and
 * notifies. The worker waits until that list is non-empty, moves the whole batch into activeTasks,
 * releases the lock and runs the batch in order. Tasks posted meanwhile wait for the next round.
 * dispose interrupts the worker.
 */
package com.eldabex.util;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import java.util.Iterator;

public final class BackgroundExecutor implements Disposable
{
  final Array<Runnable> pendingTasks = new Array();
  
  final Array<Runnable> activeTasks = new Array();
  
  public final Thread thread = new Thread(new Runnable() 
  {
    @Override
    public final void run()
    {
      while (!thread.isInterrupted())
        try
        {
          // Wait for work, then move the queued tasks out so they run without holding the lock.
          synchronized (pendingTasks) 
          {
            // The loop guards against spurious wakeups. The worker sleeps only while nothing is
            // queued.
            while (pendingTasks.isEmpty())
              pendingTasks.wait();
            activeTasks.addAll(pendingTasks);
            pendingTasks.clear();
          }
          
          Iterator<Runnable> iterator = activeTasks.iterator();
          while (iterator.hasNext())
            iterator.next().run();
          activeTasks.clear();
        }
        catch (InterruptedException e)
        {
          // wait clears the interrupt flag when it throws, so it is set again here to make the
          // while condition end the loop.
          thread.interrupt();
        }
    }
  });
  
  @Override
  public final void dispose()
  {
    thread.interrupt();
  }

  public final void post(Runnable task)
  {
    synchronized (pendingTasks)
    {
      pendingTasks.add(task);
      // One worker waits on this monitor, so notify is enough to wake it.
      pendingTasks.notify();
    }
  }
}
