/*
 * Swing timer that, every delay milliseconds on the event thread, calls showProgress on the
 * watched thread. Once that thread is no longer alive, it stops itself and calls threadHasDied
 * after the final showProgress call.
 */
package de.lanvebex.tools.swingthreads;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ThreadWatcher extends javax.swing.Timer
implements ActionListener
{
   private final WatchableThread thread_;
   
   public ThreadWatcher(int delay, WatchableThread threadToWatch)
   {
      super(delay, null);
      addActionListener(this);
      thread_ = threadToWatch;
      start();
   }
   
   public void actionPerformed(ActionEvent e) 
   {
      if (thread_ == null)
         return;
   
      thread_.showProgress();
      
      if (!thread_.isAlive())
      {
         stop();
         thread_.threadHasDied();
      }
   }
}
