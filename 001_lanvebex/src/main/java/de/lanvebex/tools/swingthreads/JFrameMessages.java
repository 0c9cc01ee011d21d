/*
 * Collects text messages in a concurrent queue and shows them in a read-only "Details" window.
 * Worker code adds entries with addMessage or addRawMessage. A Swing timer started in the
 * constructor empties the queue on the event thread every 500 ms and appends each entry to the
 * text area in arrival order. clear() and the timer both change the queue and the text area while
 * holding the queue's lock. The buttons copy the shown text to the system clipboard or hide the
 * window, and setFrameVisible schedules showing and hiding on the event thread.
 */
package de.lanvebex.tools.swingthreads;

import de.lanvebex.umzugshelferclassic.UmzugshelferClassicView;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;

class JFrameMessages extends javax.swing.JFrame
implements ActionListener
{
   /**
    * Pending entries waiting to be displayed; producers only add, and only a timer tick or clear()
    * removes entries.
    */
   ConcurrentLinkedQueue messageQueue_;
   javax.swing.Timer messagePolling_; 
   
   public JFrameMessages()
   {
      initComponents();
      messageQueue_ = new ConcurrentLinkedQueue<String>();
      // A javax.swing.Timer fires on the event thread, so appends happen there; an added message
      // can take up to 500 ms to appear, and ticks continue while the frame is hidden.
      messagePolling_ = new javax.swing.Timer(500,this);
      // Started last, because every tick reads both the text area and the queue, and both must
      // exist by then.
      messagePolling_.start();   
   }

    /**
     * Nests a label (north), a scrolling text area (center) and a button row (south) inside a
     * panel with a 4-pixel border, then packs the frame to its preferred size, bounded below by
     * 523x400.
     */
    private void initComponents() {

        jPanel4 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();

        setTitle("Details");
        setMinimumSize(new java.awt.Dimension(523, 400));

        jPanel4.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jPanel4.setLayout(new java.awt.BorderLayout());

        jButton1.setMnemonic('k');
        jButton1.setText("Text in Zwischenablage kopieren");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanel2.add(jButton1);

        jButton2.setText("Schließen");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jButton2.addAncestorListener(new javax.swing.event.AncestorListener() {
            public void ancestorMoved(javax.swing.event.AncestorEvent evt) {
            }
            public void ancestorAdded(javax.swing.event.AncestorEvent evt) {
                jButton2AncestorAdded(evt);
            }
            public void ancestorRemoved(javax.swing.event.AncestorEvent evt) {
            }
        });
        jPanel2.add(jButton2);

        jPanel4.add(jPanel2, java.awt.BorderLayout.SOUTH);

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jPanel1.setLayout(new java.awt.BorderLayout());

        jLabel1.setText("Falls Probleme bei der Umwandlung auftreten, werden hier die zugehörigen Meldungen gesammelt.");
        jPanel1.add(jLabel1, java.awt.BorderLayout.CENTER);
        jLabel1.getAccessibleContext().setAccessibleName("");

        jPanel4.add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jPanel3.setLayout(new java.awt.BorderLayout());

        jTextArea1.setColumns(20);
        // Not editable, so the text only changes through the timer's append and through clear().
        jTextArea1.setEditable(false);
        jTextArea1.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
        jTextArea1.setRows(5);
        jScrollPane1.setViewportView(jTextArea1);

        jPanel3.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel4.add(jPanel3, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel4, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Copies only text already shown; entries still queued before the next tick are not included,
     * and any exception from clipboard access is caught.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
       try
       {
         Clipboard systemClip = Toolkit.getDefaultToolkit().getSystemClipboard();
         systemClip.setContents(new StringSelection(jTextArea1.getText()), null);
       }
       catch (Exception ex)
       {
         
       }
    }

    private void jButton2AncestorAdded(AncestorEvent evt) {

    }

    /**
     * Hides rather than disposes, so the queue and timer keep working and the collected text is
     * still there the next time the window is shown.
     */
    private void jButton2ActionPerformed(ActionEvent evt) 
    {
      this.setVisible(false);
    }
    

    /**
     * Standalone start-up that builds and shows an empty frame on the event thread.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new JFrameMessages().setVisible(true);
            }
        });
    }
    
   /**
    * Builds "dd.MM.yyyy HH:mm:ss" from the current local time, giving each field below 10 a
    * leading zero.
    */
   public static String currentTime()
   {
      GregorianCalendar cal = new GregorianCalendar();
      String result = "";
      int DAY = cal.get(Calendar.DAY_OF_MONTH);
      if (DAY<10)
         result += "0";
      result += DAY+".";
      // Calendar.MONTH counts from 0, so a MONTH value of 2 becomes 3 and is written as "03.".
      int MON = cal.get(Calendar.MONTH) + 1;
      if (MON<10)
         result += "0";
      result += MON+".";
      result += cal.get(Calendar.YEAR)+" ";
      
      // HOUR_OF_DAY uses the 24-hour range 0 to 23; for example, hour 9, minute 7 and second 3
      // produce "09:07:03".
      int HH = cal.get(Calendar.HOUR_OF_DAY);
      if (HH<10)
         result += "0";
      result += HH+":";
      
      int MM = cal.get(Calendar.MINUTE);
      if (MM<10)
         result += "0";
      result += MM+":";
      
      int SS = cal.get(Calendar.SECOND);
      if (SS<10)
         result += "0";
      result += SS;
      
      return result;
   }        
      
   public void addMessage(String message)
   {
      // Prefixes the time in parentheses and ends with two newlines, so timestamped entries are
      // separated by a blank line.
      messageQueue_.add( "("+currentTime()+") " + message + "\n\n" );
   }
   
   public void addRawMessage(String message)
   {
      // No timestamp and a single newline, so consecutive raw entries sit on adjacent lines.
      messageQueue_.add( message + "\n" );
   }
   
   public void clear()
   {
      // Queue and text area are emptied together on the event thread, where the timer drains the
      // queue, and another thread waits for that: a message posted after clear() is never wiped.
      Runnable reset = new Runnable()
      {
         public void run()
         {
            // Shares the queue lock with actionPerformed.
            synchronized(messageQueue_)
            {
               messageQueue_.clear();
               jTextArea1.setText("");
            }
         }
      };
      // invokeAndWait may not be called from the event thread itself, so in that case the reset
      // runs directly.
      if (SwingUtilities.isEventDispatchThread())
      {
         reset.run();
      }
      else try
      {
         SwingUtilities.invokeAndWait(reset);
      }
      catch (Exception ex)
      {
         // If the wait is interrupted or the reset throws, the exception is printed and clear()
         // returns.
         System.err.println(ex);
      }
   }

   /**
    * Counts queued messages as well as the displayed text, so a message posted within the last
    * timer interval counts at once; any exception counts as empty.
    */
   public boolean isEmpty()
   {
      boolean result = true;
      try
      {
        // Both parts must be empty, because a message may still be queued or may already have been
        // moved into the text area.
        result = messageQueue_.isEmpty() && jTextArea1.getText().isEmpty();
      }
      catch (Exception ex)
      {
        result = true;
      }
      
      return result;
   }
    
   public void actionPerformed(java.awt.event.ActionEvent e) 
   {
      synchronized(messageQueue_)
      {
         // Only this loop and clear() remove entries, and both hold the same lock, so poll after a
         // non-empty check always returns an entry; entries added while the loop runs are drained
         // in the same tick.
         while (!messageQueue_.isEmpty())
         {
            String msg = (String)messageQueue_.poll();
            jTextArea1.append(msg);
         }
      }
   }
   
    /**
     * The parameter is final so the anonymous Runnable can read it later on the event thread.
     */
    public void setFrameVisible(final boolean visible)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            // The icon is refreshed from the main view each time, before the visibility change.
            JFrameMessages.this.setIconImage(UmzugshelferClassicView.getMyFrameIcon());
            setVisible(visible);
         }
      });         
    }
        
    /**
     * These fields are all assigned in initComponents, before the constructor creates the queue
     * and the timer.
     */
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextArea1;
}
