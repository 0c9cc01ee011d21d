/*
 * Lets the user gather EML files in a file chooser and copies them into the POP3 folder on a
 * background CopyEmlFilesThread. The start and cancel buttons share one toggle,
 * startStopProcessing, which looks at running_ to either start a copy thread or interrupt the
 * running one. updateGUIState then shows the matching button, locks the chooser and passes the
 * same lock state to every registered LockGUIListener. setPop3ServerDirectory must be called
 * before a start can succeed. The copy thread shares msg1_, its counters and data_ with
 * showProgress, which writes them to the status label and the chooser; threadHasDied clears
 * running_ and restores cursor and buttons.
 */
package de.lanvebex.umzugshelferpro;

import de.lanvebex.pop3server.MailStore;
import de.lanvebex.tools.LockGUIListener;
import de.lanvebex.tools.LockGUISource;
import de.lanvebex.tools.filefinder.EmlFilesMatcher;
import de.lanvebex.tools.filefinder.FileExtFilter;
import de.lanvebex.tools.swingthreads.RunnableWithReturnValue;
import de.lanvebex.tools.swingthreads.WatchableThread;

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

/**
 * Tab that copies EML files into the POP3 folder, leaving out files that are already there.
 */
public class JPanelEml extends JPanel implements LockGUISource {

    /**
     * Destination of the copies; null until setPop3ServerDirectory is called, and while it is null
     * startProcessing refuses to start.
     */
    private File pop3Directory_;

    /**
     * The search leaves out the EML files that already lie in the POP3 folder.
     */
    public void setPop3ServerDirectory(File pop3Dir) {
        jPanelMultipleFilesChooser.setFileMatcher(new EmlFilesMatcher(pop3Dir));
        // Both the matcher and the folder are replaced on every call, so passing null puts the tab
        // back into the state where a start does nothing.
        pop3Directory_ = pop3Dir;
    }

    /**
     * The current or last copy thread; stopProcessing interrupts it while alive and sets it to
     * null once it has ended.
     */
    private CopyEmlFilesThread copyEmlFilesThread_;

    /**
     * The label the copy thread writes progress to; it is handed to the thread at start, so it has
     * to be set before the first start.
     */
    private JLabel statusMessageLabel_;

    public void setStatusMessageLabel(JLabel label) {
        // Kept only by reference; a later call affects only copy threads started afterwards.
        this.statusMessageLabel_ = label;
    }

    public JPanelEml() {
        initComponents();
        // Until setPop3ServerDirectory replaces it, the folder search uses a matcher built without
        // a POP3 folder.
        this.jPanelMultipleFilesChooser.setFileMatcher(new EmlFilesMatcher(null));
        // Sets the idle state: start visible, cancel and the typing indicator hidden, chooser
        // unlocked.
        updateGUIState();
    }

    /**
     * Builds the chooser, both buttons and the typing indicator, taking texts and icons from the
     * resource map of JPanelEml, and lays them out.
     */
    private void initComponents() {

        jPanelMultipleFilesChooser = new de.lanvebex.tools.filefinder.JPanelMultipleFilesChooser();
        jButtonStart = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jLabelTyping = new javax.swing.JLabel();

        setName("Form"); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(de.lanvebex.umzugshelferpro.AppUmzugshelferPro.class).getContext().getResourceMap(JPanelEml.class);
        jPanelMultipleFilesChooser.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanelMultipleFilesChooser.border.title"))); // NOI18N
        jPanelMultipleFilesChooser.setName("jPanelMultipleFilesChooser"); // NOI18N
        // The extension list given to the chooser holds only "eml".
        jPanelMultipleFilesChooser.setFileExtensionsFilter(
                new FileExtFilter(resourceMap.getString("fileExtensionsFilter.description"), new String[] {"eml"}));
        jPanelMultipleFilesChooser.setSearchDialogTitle(resourceMap.getString("searchDialog.title"));

        jButtonStart.setIcon(resourceMap.getIcon("jButtonStart.icon")); // NOI18N
        jButtonStart.setMnemonic('w');
        jButtonStart.setText(resourceMap.getString("jButtonStart.text")); // NOI18N
        jButtonStart.setName("jButtonStart"); // NOI18N
        jButtonStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Both buttons call the same toggle; only one of them is visible at a time, and
                // running_ decides what a click does.
                startStopProcessing();
            }
        });

        jButtonCancel.setIcon(resourceMap.getIcon("jButtonCancel.icon")); // NOI18N
        jButtonCancel.setMnemonic('a');
        jButtonCancel.setText(resourceMap.getString("jButtonCancel.text")); // NOI18N
        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startStopProcessing();
            }
        });

        jLabelTyping.setIcon(resourceMap.getIcon("jLabelTyping.icon")); // NOI18N
        jLabelTyping.setText(resourceMap.getString("jLabelTyping.text")); // NOI18N
        jLabelTyping.setName("jLabelTyping"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The chooser stretches over the full width; the buttons and the indicator sit in one row
        // below it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelMultipleFilesChooser, javax.swing.GroupLayout.DEFAULT_SIZE, 482, Short.MAX_VALUE)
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
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonStart)
                        .addComponent(jButtonCancel))
                    .addComponent(jLabelTyping, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }

    /**
     * True from a successful start until threadHasDied; updateGUIState reads it for every
     * visibility and lock decision.
     */
    private boolean running_;

    /**
     * Start and cancel share this toggle. Which action runs depends only on running_.
     */
    private void startStopProcessing() {
        if (!running_) {
            // An empty list only shows the message and leaves running_ false.
            if (jPanelMultipleFilesChooser.isEmpty()) {
                JOptionPane.showMessageDialog(this,
                        "Bitte wählen Sie zunächst Dateien aus, die verarbeitet werden sollen.",
                        "Keine Dateien gewählt.",
                        JOptionPane.INFORMATION_MESSAGE);
            } else {
                // running_ takes the result of startProcessing, so a missing POP3 folder leaves
                // the tab idle without any message.
                running_ = startProcessing();
            }
        } else {
            // While running, a click either asks the thread to stop or, if it has already ended,
            // resets the state.
            stopProcessing();
        }
        // Runs after every branch, including the message branch, so buttons and locks always match
        // running_.
        updateGUIState();
    }

    /**
     * Without a POP3 folder nothing starts.
     */
    private boolean startProcessing() {
        if (pop3Directory_ == null) {
            return false;
        }
        // The thread gets the chooser's current list and the label; 500 is the delay passed to
        // initWatcher.
        copyEmlFilesThread_ = new CopyEmlFilesThread(jPanelMultipleFilesChooser.getList(), pop3Directory_, this.statusMessageLabel_, 500);
        copyEmlFilesThread_.start();
        return true;
    }

    private void stopProcessing() {
        if (copyEmlFilesThread_ != null && copyEmlFilesThread_.isAlive()) {
            // The wait cursor is set two parents up, the same component threadHasDied resets to
            // the default cursor.
            getParent().getParent().setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // Cancel stays disabled until threadHasDied, so further clicks cannot interrupt again;
            // running_ stays true until then.
            jButtonCancel.setEnabled(false);
            // Goes through the overriding interrupt, which does nothing once the copy loop has
            // ended.
            copyEmlFilesThread_.interrupt();
        } else {
            // The thread has already ended or none was started, so the state is reset here instead
            // of in threadHasDied.
            copyEmlFilesThread_ = null;
            running_ = false;
        }
    }

    public void updateGUIState() {
        jLabelTyping.setVisible(running_);
        jPanelMultipleFilesChooser.setLocked(running_);
        jButtonStart.setVisible(!running_);
        jButtonCancel.setVisible(running_);
        // Listeners get the same lock state as the chooser on every call.
        for (Iterator<LockGUIListener> it = lockGuiListeners_.iterator(); it.hasNext();) {
            it.next().setLocked(running_);
        }
    }

    /**
     * Copies the files into the POP3 folder, from the end of the list; the list keeps the files
     * not copied.
     */
    private class CopyEmlFilesThread extends WatchableThread {

        /**
         * True while the copy loop runs; cleared after it, so interrupt no longer reaches the
         * thread while failed files are merged back and showProgress keeps cancel disabled.
         */
        private boolean canBeInterrupted_;
        /**
         * Number of files at start, the denominator of the progress text.
         */
        private int count_;
        /**
         * Empty until the first file, then "name (n/count)", and "Fertig" once the loop has ended;
         * showProgress adds the counts only when it is not empty.
         */
        private String msg1_;
        /**
         * Files still to copy; showProgress puts this list into the chooser.
         */
        private Vector data_;
        /**
         * Files whose copy threw IOException; appended to data_ after the loop so they stay in the
         * chooser.
         */
        private Vector dataFailed_;
        private final File dest_;
        private JLabel view_;
        /**
         * A file counts as skipped when the copy returns null and as written otherwise; total is
         * their sum, and failed files count in none.
         */
        private int countWritten_ = 0, countSkipped_ = 0, countTotal_ = 0;

        public CopyEmlFilesThread(final File[] files, final File dest, JLabel view, int watcherDelay) {
            data_ = new Vector(Arrays.asList(files));
            dataFailed_ = new Vector();
            dest_ = dest;
            view_ = view;
            count_ = files.length;
            canBeInterrupted_ = true;
            msg1_ = "";
            initWatcher(watcherDelay);
        }

        @Override
        public void run() {
            // The loop ends when the list is empty, the thread was interrupted, or the user
            // declines to go on after an error.
            while (!data_.isEmpty() && !isInterrupted()) {
                // Taking the last element means removal shifts nothing, so files are copied in
                // reverse list order.
                int index = data_.size() - 1;
                File file = (File) data_.get(index);
                data_.remove(index);
                try {
                    // The position is computed after the removal: with count_ 5 and four files
                    // left, the text ends in "(1/5)".
                    msg1_ = file.getName()
                            + " (" + (count_ - data_.size()) + "/" + count_ + ")";
                    // The file's Adler32 checksum goes to the copy; a null result counts as a
                    // duplicate.
                    if (MailStore.copyFile_IfNoDuplicates(file, MailStore.getAdler32(file), dest_) == null) {
                        countSkipped_++;
                    } else {
                        countWritten_++;
                    }
                    countTotal_++;
                } catch (IOException ex) {
                    // The failed file is set aside before asking, so it is kept whatever the
                    // answer.
                    dataFailed_.add(file);
                    System.err.println(ex);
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
                        // invokeAndWait shows the dialog on the event thread and blocks this
                        // thread until the user has answered.
                        SwingUtilities.invokeAndWait(dialog);
                    } catch (Exception ex1) {
                        System.err.println(ex1);
                    }
                    // Anything but YES ends the loop: NO, a closed dialog, or a null result when
                    // invokeAndWait failed; the files not yet taken stay in data_.
                    if (!Integer.valueOf(JOptionPane.YES_OPTION).equals(dialog.getResult())) {
                        break;
                    }
                }
            }
            // From here interrupt is ignored, so the merge below always runs to the end.
            canBeInterrupted_ = false;
            // Leaves data_ holding every file not copied: those never reached plus those that
            // failed.
            data_.addAll(dataFailed_);
            msg1_ = "Fertig";
        }

        @Override
        public void threadHasDied() {
            // Clears the running state that stopProcessing left set, restores the cursor and
            // re-enables cancel, which stopProcessing disabled.
            running_ = false;
            JPanelEml.this.getParent().getParent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            jButtonCancel.setEnabled(true);
            updateGUIState();
        }

        @Override
        public void showProgress() {
            String message = msg1_;
            // Example: "a.eml (1/5), Mails: 1 neu, 0 doppelt, 1 gesamt."
            if (!msg1_.equals("")) {
                message = msg1_ + ", Mails: " + countWritten_ + " neu, " + countSkipped_ + " doppelt, "
                        + countTotal_ + " gesamt.";
            }
            view_.setText(message);
            // Shows the files not yet copied, so after the run the chooser lists only what is
            // left.
            jPanelMultipleFilesChooser.setList(data_);
            // Cancel is enabled only while the loop runs and no interrupt has been requested.
            jButtonCancel.setEnabled(!isInterrupted() && canBeInterrupted_);
        }

        @Override
        public void interrupt() {
            // Once the loop has ended an interrupt request is dropped.
            if (canBeInterrupted_) {
                super.interrupt();
            }
        }
    }

    private ArrayList<LockGUIListener> lockGuiListeners_ = new ArrayList<LockGUIListener>();

    public void addLockGUIListener(LockGUIListener listener) {
        // Adding the same listener twice has no effect; each listener is told the lock state on
        // every updateGUIState.
        if (!lockGuiListeners_.contains(listener)) {
            lockGuiListeners_.add(listener);
        }
    }

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonStart;
    private javax.swing.JLabel jLabelTyping;
    private de.lanvebex.tools.filefinder.JPanelMultipleFilesChooser jPanelMultipleFilesChooser;
}
