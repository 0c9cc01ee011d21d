/*
 * Thread base whose initWatcher replaces any previous watcher with a new ThreadWatcher, giving
 * subclasses periodic progress calls and one completion callback.
 */
package de.lanvebex.tools.swingthreads;

public abstract class WatchableThread extends Thread
{
    private ThreadWatcher watcher_;
    private int watcherDelay_; 
    
    protected void initWatcher(int watcherDelay)
    {
      if (watcher_!=null)
         watcher_.stop();
      
      watcher_ = new ThreadWatcher(watcherDelay,this);
    }
    
    abstract public void showProgress();
    abstract public void threadHasDied();
}
