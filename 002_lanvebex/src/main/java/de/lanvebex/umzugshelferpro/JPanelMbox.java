/*
 * Lets the user pick mbox files and an output folder, then converts them one by one into EML files
 * on a background thread through MboxToEmlWriter. The output folder is either the POP3 directory
 * set from outside or a folder chosen through the EmlDirectoryChooser when the EML radio button is
 * selected. Start and Cancel both go through startStopProcessing, which toggles on running_.
 * updateGUIState mirrors running_ onto the widgets and every registered LockGUIListener. While the
 * worker runs, its showProgress hook writes status text and the remaining file list, and its
 * threadHasDied hook resets the panel. The status label, and for EML runs the directory chooser,
 * must be set before Start is pressed.
 */
package de.lanvebex.umzugshelferpro;

import de.lanvebex.mbox.MboxToEmlWriter;
import de.lanvebex.tools.LockGUIListener;
import de.lanvebex.tools.LockGUISource;
import de.lanvebex.tools.filefinder.FileExtFilter;
import de.lanvebex.tools.filefinder.MboxFileMatcher;
import de.lanvebex.tools.swingthreads.RunnableWithReturnValue;
import de.lanvebex.tools.swingthreads.WatchableThread;
import de.lanvebex.umzugshelferclassic.EmlDirectoryChooser;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JPanelMbox extends JPanel implements LockGUISource {

    /**
     * Output folder for the POP3 option; if it is still null when Start is pressed,
     * startProcessing returns false and no worker starts.
     */
    private File pop3Directory_;

    /**
     * Installs a new MboxFileMatcher on the file chooser besides storing the folder, replacing the
     * matcher set in the constructor.
     */
    public void setPop3ServerDirectory(File pop3Dir) {
        jPanelMultipleFilesChooser.setFileMatcher(new MboxFileMatcher());
        pop3Directory_ = pop3Dir;
    }

    /**
     * Current or last worker; stopProcessing uses it to tell a live run from a finished one, and
     * clears it once the run is over.
     */
    private SplitMboxFilesThread splitMboxFilesThread_;

    /**
     * Label the worker writes its progress text into; it is handed to each new worker in
     * startProcessing.
     */
    private JLabel statusMessageLabel_;

    public void setStatusMessageLabel(JLabel label) {
        this.statusMessageLabel_ = label;
    }

    private EmlDirectoryChooser dirChooser_;

    public void setDirChooser(EmlDirectoryChooser dirChooser) {
        dirChooser_ = dirChooser;
    }

    /**
     * initComponents must run first because it creates the chooser and buttons configured below;
     * with running_ still false, updateGUIState then shows Start and hides Cancel and the typing
     * label.
     */
    public JPanelMbox() {
        initComponents();
        this.jPanelMultipleFilesChooser.setFileMatcher(new MboxFileMatcher());
        updateGUIState();
        // Restricts the chooser's file dialog to the extensions mbox and mbx.
        this.jPanelMultipleFilesChooser.setFileExtensionsFilter(
                new FileExtFilter("Unix-Mailbox-Format (*.mbox, *.mbx)",
                new String[] {"mbox", "mbx"}));
        this.jPanelMultipleFilesChooser.setSearchDialogTitle(
                "Suchen nach MBOX-Dateien...");
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        buttonGroup = new javax.swing.ButtonGroup();
        jPanelMultipleFilesChooser = new de.lanvebex.tools.filefinder.JPanelMultipleFilesChooser();
        jPanel1 = new javax.swing.JPanel();
        jRadioPop3 = new javax.swing.JRadioButton();
        jRadioEml = new javax.swing.JRadioButton();
        jButtonStart = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jLabelTyping = new javax.swing.JLabel();

        setName("Form"); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(de.lanvebex.umzugshelferpro.AppUmzugshelferPro.class).getContext().getResourceMap(JPanelMbox.class);
        jPanelMultipleFilesChooser.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanelMultipleFilesChooser.border.title"))); // NOI18N
        jPanelMultipleFilesChooser.setName("jPanelMultipleFilesChooser"); // NOI18N

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Ausgabeformat"));
        jPanel1.setName("jPanel1"); // NOI18N

        // Both radio buttons share one ButtonGroup, so at most one output format is selected, with
        // POP3 selected at start.
        buttonGroup.add(jRadioPop3);
        jRadioPop3.setSelected(true);
        jRadioPop3.setText(resourceMap.getString("jRadioPop3.text")); // NOI18N
        jRadioPop3.setName("jRadioPop3"); // NOI18N

        buttonGroup.add(jRadioEml);
        jRadioEml.setText(resourceMap.getString("jRadioEml.text")); // NOI18N
        jRadioEml.setName("jRadioEml"); // NOI18N

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioPop3)
                    .addComponent(jRadioEml))
                .addContainerGap(43, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jRadioPop3)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioEml))
        );

        jButtonStart.setIcon(resourceMap.getIcon("jButtonStart.icon")); // NOI18N
        jButtonStart.setMnemonic('w');
        jButtonStart.setText(resourceMap.getString("jButtonStart.text")); // NOI18N
        jButtonStart.setName("jButtonStart"); // NOI18N
        jButtonStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonStartActionPerformed(evt);
            }
        });

        jButtonCancel.setIcon(resourceMap.getIcon("jButtonCancel.icon")); // NOI18N
        jButtonCancel.setMnemonic('a');
        jButtonCancel.setText(resourceMap.getString("jButtonCancel.text")); // NOI18N
        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jLabelTyping.setIcon(resourceMap.getIcon("jLabelTyping.icon")); // NOI18N
        jLabelTyping.setText(resourceMap.getString("jLabelTyping.text")); // NOI18N
        jLabelTyping.setName("jLabelTyping"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelMultipleFilesChooser, javax.swing.GroupLayout.DEFAULT_SIZE, 482, Short.MAX_VALUE)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonStart)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCancel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelTyping)
                .addContainerGap(48, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jPanelMultipleFilesChooser, javax.swing.GroupLayout.DEFAULT_SIZE, 155, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonStart)
                        .addComponent(jButtonCancel))
                    .addComponent(jLabelTyping, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Cancel and Start call the same toggle; what happens depends on running_, not on which button
     * was pressed.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCancelActionPerformed
    {//GEN-HEADEREND:event_jButtonCancelActionPerformed
        startStopProcessing();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonStartActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonStartActionPerformed
    {//GEN-HEADEREND:event_jButtonStartActionPerformed
        startStopProcessing();
    }//GEN-LAST:event_jButtonStartActionPerformed

    /**
     * True from a successful start until threadHasDied, or stopProcessing finding no live worker,
     * sets it back to false.
     */
    private boolean running_;

    /**
     * Idle with an empty file list only shows a hint and stays idle; idle otherwise stores whether
     * a worker was started; running asks the worker to stop. The GUI is refreshed in every case.
     */
    private void startStopProcessing() {
        if (!running_) {
            if (jPanelMultipleFilesChooser.isEmpty()) {
                JOptionPane.showMessageDialog(this,
                        "Bitte wählen Sie zunächst Dateien aus, die verarbeitet werden sollen.",
                        "Keine Dateien gewählt.",
                        JOptionPane.INFORMATION_MESSAGE);
            } else {
                running_ = startProcessing();
            }
        } else {
            stopProcessing();
        }
        updateGUIState();
    }

    /**
     * Returns true only when a worker was started. A cancelled EML folder dialog (null) or an
     * unset POP3 folder returns false, so running_ stays false. The worker receives the chooser's
     * current file list and a watcher delay of 500.
     */
    private boolean startProcessing() {
        File outDir = null;
        if (jRadioEml.isSelected()) {
            outDir = dirChooser_.chooseEMLOutputFolder();
            if (outDir == null) {
                return false;
            }
        } else if (jRadioPop3.isSelected()) {
            outDir = this.pop3Directory_;
        }
        if (outDir != null) {
            splitMboxFilesThread_ = new SplitMboxFilesThread(jPanelMultipleFilesChooser.getList(), outDir, this.statusMessageLabel_, 500);
            splitMboxFilesThread_.start();
            return true;
        }
        return false;
    }

    /**
     * running_ is left true while a live worker is interrupted; the reset happens later in
     * threadHasDied, which restores the cursor and the Cancel button.
     */
    private void stopProcessing() {
        if (splitMboxFilesThread_ != null && splitMboxFilesThread_.isAlive()) {
            // Shows the wait cursor on the container two levels above this panel, so the panel
            // must sit at least that deep in a component tree.
            getParent().getParent().setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // Disabled so Cancel cannot be pressed again while the interrupt takes effect.
            jButtonCancel.setEnabled(false);
            splitMboxFilesThread_.interrupt();
        } else {
            splitMboxFilesThread_ = null;
            running_ = false;
        }
    }

    /**
     * Locks the file chooser, the radio buttons and every registered listener while running, and
     * swaps the visibility of Start and Cancel.
     */
    public void updateGUIState() {
        jLabelTyping.setVisible(running_);
        jPanelMultipleFilesChooser.setLocked(running_);
        jRadioEml.setEnabled(!running_);
        jRadioPop3.setEnabled(!running_);
        jButtonStart.setVisible(!running_);
        jButtonCancel.setVisible(running_);
        for (Iterator<LockGUIListener> it = lockGuiListeners_.iterator(); it.hasNext();) {
            LockGUIListener guiListener = it.next();
            guiListener.setLocked(running_);
        }
    }

    /**
     * Worker that converts the selected files and reports through the overridden WatchableThread
     * hooks showProgress and threadHasDied.
     */
    private class SplitMboxFilesThread extends WatchableThread {

        /**
         * Cleared once the loop in run is over; from then on interrupt is ignored and Cancel stays
         * disabled.
         */
        private boolean canBeInterrupted_;
        /**
         * Number of files at start, used as the denominator in the progress text.
         */
        private int count_;
        /**
         * Current file name with its position, such as "c (1/3)", or "Fertig" at the end; the
         * empty string means nothing has started yet.
         */
        private String msg1_;
        /**
         * Files not yet processed; run removes from it and showProgress shows it in the chooser.
         */
        private Vector data_;
        /**
         * Files that failed, put back into data_ when run ends.
         */
        private Vector dataFailed_;
        private final File dest_;
        private JLabel view_;
        private MboxToEmlWriter mailWriter_;

        /**
         * Copies the array into a Vector so run can remove entries while showProgress reads the
         * list.
         */
        public SplitMboxFilesThread(final File[] files, final File dest, JLabel view, int watcherDelay) {
            data_ = new Vector(Arrays.asList(files));
            dataFailed_ = new Vector();
            dest_ = dest;
            view_ = view;
            count_ = files.length;
            canBeInterrupted_ = true;
            msg1_ = "";
            mailWriter_ = new MboxToEmlWriter();
            initWatcher(watcherDelay);
        }

        @Override
        public void run() {
            // Takes files from the end of the list. Example with [a, b, c]: c is removed first,
            // leaving size 2, so msg1_ becomes "c (1/3)". The loop does not check the interrupt
            // flag itself; it ends on an empty list, a false result or any answer other than YES.
            while (!data_.isEmpty()) {
                int index = data_.size() - 1;
                File file = (File) data_.get(index);
                data_.remove(index);
                try {
                    msg1_ = file.getName() 
                            + " (" + (count_ - data_.size()) + "/" + count_ + ")";
                    // A false result records the file as failed and stops at once without a
                    // dialog, leaving the unprocessed files in data_.
                    if (mailWriter_.mbox2eml(file, dest_) == false) {
                        dataFailed_.add(file);
                        break;
                    }
                } catch (IOException ex) {
                    dataFailed_.add(file);
                    System.err.println(ex);
                    // Final copy so the anonymous Runnable can capture the file.
                    final File ffile = file;
                    RunnableWithReturnValue dialog = new RunnableWithReturnValue() {
                        @Override
                        public void run() {
                            result_ = JOptionPane.showConfirmDialog(null,
                                    "Die Datei\n'" + ffile + "'\nkonnte nicht verarbeitet werden. "
                                    + "Mit der nächsten "
                                    + "Datei fortsetzen?",
                                    "Fehler",
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    };
                    try {
                        // Blocks this worker until the user answers the dialog on the event
                        // dispatch thread.
                        SwingUtilities.invokeAndWait(dialog);
                    } catch (Exception ex1) {
                        // If the wait fails, for example when it is interrupted, the result stays
                        // unset, which the check below treats as not YES.
                        System.err.println(ex1);
                    }
                    // YES continues with the next file. Any other answer, or none when Cancel
                    // interrupted the wait, ends the run, and the remaining files stay in data_.
                    if (Integer.valueOf(JOptionPane.YES_OPTION).equals(dialog.getResult())) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
            // Set before the cleanup so a late Cancel can no longer interrupt the worker while
            // failed files are merged back.
            canBeInterrupted_ = false;
            // Failed files return to the list after the remaining ones. Example: [a, b, c], c
            // succeeds, b fails and the user answers NO; data_ becomes [a] plus [b], which gives
            // [a, b].
            data_.addAll(dataFailed_);
            msg1_ = "Fertig";
        }

        /**
         * Resets running_, the cursor and the Cancel button, then refreshes the GUI, which unlocks
         * the chooser and all listeners.
         */
        @Override
        public void threadHasDied() {
            running_ = false;
            JPanelMbox.this.getParent().getParent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            jButtonCancel.setEnabled(true);
            updateGUIState();
        }

        /**
         * Leaves the text empty while msg1_ is null or empty; otherwise it appends the writer's
         * counters for new, duplicate and total mails.
         */
        @Override
        public void showProgress() {
            String message = "";
            if (msg1_ == null) {
            } else if (msg1_.equals("")) {
                message = msg1_;
            } else {
                message =
                        msg1_ +
                        ", Mails: " + mailWriter_.getMailsWritten() + " neu, " +
                        mailWriter_.getMailsSkipped() + " doppelt, " +
                        mailWriter_.getMailsTotal() + " gesamt.";
                        
            }
            view_.setText(message);
            // Shows the files still to process, and the failed ones once run has finished, in the
            // chooser.
            jPanelMultipleFilesChooser.setList(data_);
            // Cancel is enabled only while no interrupt has been requested and the worker can
            // still be interrupted.
            jButtonCancel.setEnabled(!isInterrupted() && canBeInterrupted_);
        }

        /**
         * Ignoriert den Abbruch, sobald der Thread nicht mehr abgebrochen werden darf
         */
        @Override
        public void interrupt() {
            // After canBeInterrupted_ is cleared, the call is dropped, so the worker always
            // finishes its cleanup.
            if (!canBeInterrupted_) {
                return;
            }
            super.interrupt();
        }
    }

    /**
     * Listeners locked and unlocked in updateGUIState.
     */
    private ArrayList<LockGUIListener> lockGuiListeners_ = new ArrayList<LockGUIListener>();

    @Override
    public void addLockGUIListener(LockGUIListener listener) {
        // Uses contains, so a listener equal to one already registered is added only once.
        if (!lockGuiListeners_.contains(listener)) {
            lockGuiListeners_.add(listener);
        }
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonStart;
    private javax.swing.JLabel jLabelTyping;
    private javax.swing.JPanel jPanel1;
    private de.lanvebex.tools.filefinder.JPanelMultipleFilesChooser jPanelMultipleFilesChooser;
    private javax.swing.JRadioButton jRadioEml;
    private javax.swing.JRadioButton jRadioPop3;
    // End of variables declaration//GEN-END:variables
}
