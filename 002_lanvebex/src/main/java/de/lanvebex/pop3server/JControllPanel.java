/*
 * Swing control panel that starts and stops a POP3 server and shows its activity log and the state
 * of the mail directory. The toggle button handler reads user, password and port from the form. It
 * then rebuilds the single mail store inside mst_ from the current directory watcher through
 * resetMailStore, and asks ServerManager for a server that shares mst_ and the log queue. A Swing
 * timer started in the constructor fires every LOG_DELAY ms on the event thread; each tick
 * refreshes the message count, moves queued log entries into the text area, trims it, and unlocks
 * the form once the server has stopped. Locking is reported to registered LockGUIListeners, which
 * needs setStatusMessageLabel to have been called before the first lock change.
 */
package de.lanvebex.pop3server;

import de.lanvebex.tools.LockGUIListener;
import de.lanvebex.tools.LockGUISource;
import de.lanvebex.umzugshelferpro.AppUmzugshelferPro;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Implements ActionListener only for its own log timer; the toggle button gets a separate
 * anonymous listener, so actionPerformed here always means a timer tick.
 */
public class JControllPanel extends JPanel implements ActionListener, LockGUISource {

    /**
     * True while the input fields are editable; updateGUIState hands its negation to every lock
     * listener.
     */
    private boolean guiEnabled_ = true;
    /**
     * The running server, or null when stopped or when the last start failed; both the toggle
     * handler and the timer tick test it.
     */
    private ServerManager serverManager_;
    /**
     * Handed to the server at each start and drained by the timer; being a concurrent queue,
     * entries may be added from another thread while the timer removes them.
     */
    private ConcurrentLinkedQueue log_;
    /**
     * Replaced by setMailDirectory. resetMailStore refuses to start without it, and
     * showMailStoreInfo uses it for the file count while no store exists.
     */
    private DirectoryWatcher mailDirWatcher_;
    private long lastUpdate_ = -1;
    /**
     * One provider kept for the panel's whole life and given to every new server, so stores are
     * swapped inside it rather than replacing the object.
     */
    MailStoreProvider mst_ = new MailStoreProvider();
    /**
     * Store of the current run; null when stopped, after a failed start, or when the lookup in
     * resetMailStore found nothing.
     */
    MailStore mailStore_ = null;
    /** delay in ms to update the servers activity log **/
    public static final int LOG_DELAY = 500;
    /** max nr of lines to be appended to text area at once **/
    public static final int MAX_LOG_LINES = 256;
    private JLabel statusMessageLabel_;

    
    /**
     * Sets the status label of the main program.
     * @param label
     */
    public void setStatusMessageLabel(JLabel label) {
        // updateGUIState writes to this label without a null check, so it must be set before the
        // form can be locked or unlocked.
        statusMessageLabel_ = label;
    }

    /** Creates new form JControllPanel */
    public JControllPanel() {
        // Components are built before the timer starts, because every tick touches the text area
        // and the labels.
        initComponents();
        log_ = new ConcurrentLinkedQueue();
        // A javax.swing.Timer fires on the event dispatch thread, so actionPerformed may change
        // Swing components directly; the timer is never stopped.
        Timer timer = new Timer(LOG_DELAY, this);
        timer.setInitialDelay(LOG_DELAY);
        // If ticks pile up while the event thread is busy, they are merged into one call instead
        // of running back to back.
        timer.setCoalesce(true);
        timer.start();
    }

    /**
     * Invoked when timer fires. Pulls log messages from queue and appends them to the text area.
     * @param e
     */
    public void actionPerformed(ActionEvent e) {

        try {
            // Runs on every tick whether a server is up or not, so the count also follows the
            // directory while stopped; an IOException is ignored and the tick goes on with the
            // log.
            showMailStoreInfo();
        } catch (IOException ex) {
        }
        LinkedList latest = new LinkedList();
        // Takes at most MAX_LOG_LINES entries per tick; isEmpty is tested first so remove is never
        // called on an empty queue.
        for (int i = 0; i < MAX_LOG_LINES && !log_.isEmpty(); i++) {
            latest.add(log_.remove());
        }
        // Whatever is still queued beyond those MAX_LOG_LINES entries is dropped, so one tick adds
        // at most 256 new lines.
        log_.clear();

        for (Iterator it = latest.iterator(); it.hasNext();) {
            // toString is called on each entry, so the queue may hold any object; every entry gets
            // its own newline.
            jTextArea1.append(it.next().toString() + '\n');
        }

        // removes the oldest lines so that at most MAX_LOG_LINES remain,
        // then moves the caret to the end of the text
        int linesToBeDeleted = jTextArea1.getLineCount() - MAX_LOG_LINES;
        if (linesToBeDeleted > 0) {
            try {
                int end = jTextArea1.getLineStartOffset(linesToBeDeleted);
                jTextArea1.getDocument().remove(0, end);
                jTextArea1.setCaretPosition(jTextArea1.getDocument().getLength());

            } catch (BadLocationException ex) {
                System.err.println(ex);
            }
        }
        // Only the form fields are unlocked here; serverManager_ keeps its value and the toggle
        // button keeps its text and selection.
        if(serverManager_ != null && !serverManager_.isAlive() ) { // server thread has terminated
            enableUI(true);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        jLabel2 = new JLabel();
        jTextField2 = new JTextField();
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        jTextField3 = new JTextField();
        jCheckBox1 = new JCheckBox();
        jToggleButton1 = new JToggleButton();
        jPanel4 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jPanel3 = new JPanel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabelMessageCount = new JLabel();
        jTextFieldMailDir = new JTextField();

        setName("Form"); // NOI18N

        // Every key below has the form component name, dot, property, looked up in the resource
        // map for JControllPanel.
        ResourceMap resourceMap = Application.getInstance(AppUmzugshelferPro.class).getContext().getResourceMap(JControllPanel.class);
        jPanel1.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("jPanel1.border.title"))); // NOI18N
        jPanel1.setName("jPanel1"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jTextField1.setText(resourceMap.getString("jTextField1.text")); // NOI18N
        jTextField1.setName("jTextField1"); // NOI18N

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        jTextField2.setText(resourceMap.getString("jTextField2.text")); // NOI18N
        jTextField2.setName("jTextField2"); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextField1, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextField2, GroupLayout.DEFAULT_SIZE, 101, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(19, Short.MAX_VALUE))
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("jPanel2.border.title"))); // NOI18N
        jPanel2.setName("jPanel2"); // NOI18N

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N

        jTextField3.setText(resourceMap.getString("jTextField3.text")); // NOI18N
        jTextField3.setName("jTextField3"); // NOI18N

        // Checked by default; its state is passed as the boolean argument of
        // ServerManager.createServer at each start.
        jCheckBox1.setSelected(true);
        jCheckBox1.setText(resourceMap.getString("jCheckBox1.text")); // NOI18N
        jCheckBox1.setName("jCheckBox1"); // NOI18N

        jToggleButton1.setIcon(resourceMap.getIcon("jToggleButton1.icon")); // NOI18N
        jToggleButton1.setText(resourceMap.getString("jToggleButton1.text")); // NOI18N
        jToggleButton1.setName("jToggleButton1"); // NOI18N
        // The selected icon is shown while the toggle is on, which the handler ties to a server
        // being present.
        jToggleButton1.setSelectedIcon(resourceMap.getIcon("jToggleButton1.selectedIcon")); // NOI18N
        jToggleButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jToggleButton1ActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextField3, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jToggleButton1))
                    .addComponent(jCheckBox1))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jTextField3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jToggleButton1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBox1)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel4.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("jPanel4.border.title"))); // NOI18N
        jPanel4.setName("jPanel4"); // NOI18N

        jScrollPane1.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTextArea1.setBackground(resourceMap.getColor("jTextArea1.background")); // NOI18N
        jTextArea1.setColumns(50);
        // Read-only, so the log can only change through the timer's appends and trims.
        jTextArea1.setEditable(false);
        jTextArea1.setFont(new Font("Monospaced", Font.PLAIN, 12));
        jTextArea1.setForeground(resourceMap.getColor("jTextArea1.foreground")); // NOI18N
        jTextArea1.setRows(8);
        jTextArea1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jTextArea1.setName("jTextArea1"); // NOI18N
        jScrollPane1.setViewportView(jTextArea1);

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel3.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("jPanel3.border.title"))); // NOI18N
        jPanel3.setName("jPanel3"); // NOI18N

        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N

        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N

        jLabelMessageCount.setText(resourceMap.getString("jLabelMessageCount.text")); // NOI18N
        jLabelMessageCount.setName("jLabelMessageCount"); // NOI18N

        // Read-only; filled by resetMailStore and by showMailStoreInfo.
        jTextFieldMailDir.setEditable(false);
        jTextFieldMailDir.setText(resourceMap.getString("jTextFieldMailDir.text")); // NOI18N
        jTextFieldMailDir.setName("jTextFieldMailDir"); // NOI18N

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addGap(6, 6, 6)
                        .addComponent(jLabelMessageCount))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldMailDir, GroupLayout.DEFAULT_SIZE, 396, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jTextFieldMailDir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(jLabelMessageCount))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // jPanel1 and jPanel2 share the top row and are stretched to the same height; jPanel3
        // keeps its preferred height and jPanel4 takes all remaining vertical space.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

	/**
	 * Each click first stops any running server and drops the current store, so a click always
	 * ends the current run. Only when the button is now selected does it try to start again. The
	 * last block sets text, selection and form lock from whether serverManager_ ended up non-null,
	 * not from the click itself.
	 */
	private void jToggleButton1ActionPerformed(ActionEvent evt)
        {

            if (serverManager_ != null) {
                serverManager_.interrupt();
            }
            serverManager_ = null;
            mailStore_ = null;

            if (jToggleButton1.isSelected()) {
                // Assumes the panel sits two containers deep; the wait cursor goes on that
                // grandparent and is reset after the start attempt.
                getParent().getParent().setCursor(new Cursor(Cursor.WAIT_CURSOR));

                if (serverManager_ != null) {
                    serverManager_.interrupt();
                }
                serverManager_ = null;

                String user = jTextField1.getText().trim();
                String pass = jTextField2.getText().trim();
                // Stays -1 when parsing fails, so the start below is skipped; after the port
                // dialog, a second dialog follows only if a credential is also empty.
                int port = -1;
                try {
                    port = Integer.parseInt(jTextField3.getText().trim());
                } catch (NumberFormatException ex) {
                    JOptionPane.showMessageDialog(this, "Ungültiger Port: '" + jTextField3.getText() + "'", "Fehler", JOptionPane.ERROR_MESSAGE);
                }

                // A numeric port of 0 or below with both credentials set shows no message; the
                // button just falls back to unselected.
                if (port > 0 && !user.isEmpty() && !pass.isEmpty()) {
                    try {
                        // The mail store must be rebuilt before createServer, because the server
                        // gets mst_ and looks up stores there. Without a mail directory
                        // resetMailStore throws, and the error below is shown.
                        resetMailStore();
                        serverManager_ = ServerManager.createServer(mst_, port, jCheckBox1.isSelected(), log_);
                    } catch (IOException ex) {
                        String msg = "Es ist ein Fehler aufgetreten.\n\nDer POP3-Server konnte nicht gestartet werden.\n\n" +
                                "Bitte senden Sie diese Fehlermeldung an 'support@vendor.example'.\n" +
                                "(Sie können die Meldung mit Strg-V in Ihre Mail einfügen oder mit\nAlt-Drucken einen Screenshot machen.)\n\n" + ex;
                        // Both catch blocks show the same text in a narrow option pane built with
                        // argument 72, and copy it to the clipboard before the modal dialog opens.
                        JOptionPane narrowOptionPane = AppUmzugshelferPro.getNarrowOptionPane(72);
                        narrowOptionPane.setMessageType(JOptionPane.ERROR_MESSAGE);
                        narrowOptionPane.setMessage(msg);
                        JDialog dialog = narrowOptionPane.createDialog(null, "Fehler!");
                        AppUmzugshelferPro.StringToClipboard(msg);
                        dialog.setVisible(true);
                    } catch (MailStoreAlreadyExistsException ex) {
                        String msg = "Es ist ein Fehler aufgetreten.\n\nDer POP3-Server konnte nicht gestartet werden.\n\n" +
                                "Bitte senden Sie diese Fehlermeldung an 'support@vendor.example'.\n" +
                                "(Sie können die Meldung mit Strg-V in Ihre Mail einfügen oder mit\nAlt-Drucken einen Screenshot machen.)\n\n" + ex;
                        JOptionPane narrowOptionPane = AppUmzugshelferPro.getNarrowOptionPane(72);
                        narrowOptionPane.setMessageType(JOptionPane.ERROR_MESSAGE);
                        narrowOptionPane.setMessage(msg);
                        JDialog dialog = narrowOptionPane.createDialog(null, "Fehler!");
                        AppUmzugshelferPro.StringToClipboard(msg);
                        dialog.setVisible(true);
                    }

                } else if (user.isEmpty() || pass.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "Benutzername und Passwort müssen gesetzt werden.", "Fehlende Benutzerdaten", JOptionPane.ERROR_MESSAGE);
                }

                getParent().getParent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }

            // After a failed start serverManager_ is still null, so the button reads as a start
            // button again, is unselected and the fields stay editable.
            if (serverManager_ == null) {
                jToggleButton1.setText("Starten...");
            } else {
                jToggleButton1.setText("Stoppen...");
            }
            jToggleButton1.setSelected(serverManager_ != null);
            enableUI(serverManager_ == null);
        }

    /**
     * Sets the flag, the four input fields and the listeners via updateGUIState; the toggle button
     * is never disabled, so a running server can still be stopped.
     */
    private void enableUI(boolean enabled) {
        guiEnabled_ = enabled;
        jTextField1.setEnabled(guiEnabled_);
        jTextField2.setEnabled(guiEnabled_);
        jTextField3.setEnabled(guiEnabled_);
        jCheckBox1.setEnabled(guiEnabled_);
        updateGUIState();
    }

    /**
     * The new watcher is used at the next start. A running mail store keeps the watcher it was
     * created with. A null directory (it could not be created) leaves no watcher.
     */
    public void setMailDirectory(File mailDir) {
        mailDirWatcher_ = (mailDir == null) ? null : new DirectoryWatcher(mailDir);
    }

    /**
     * Clearing mailStore_ first means that if this throws, showMailStoreInfo falls back to the
     * watcher's own file count.
     */
    private void resetMailStore() throws IOException, MailStoreAlreadyExistsException {
        mailStore_ = null;
        String user = jTextField1.getText().trim();
        String pass = jTextField2.getText().trim();
        // Checked before the provider is touched, so a missing directory leaves mst_ exactly as it
        // was.
        if (mailDirWatcher_ == null) {
            throw new IOException("Kein POP3-Ordner vorhanden.");
        }
        // create mailstore:
        mst_.removeAllMailStores();
        // The clearing just above lets the same user and directory be added again; without it the
        // second start would throw MailStoreAlreadyExistsException for the directory already in
        // use.
        mst_.add(user, pass, mailDirWatcher_);
        // Looked up with the credentials just added; if the store's verify rejects them,
        // mailStore_ stays null.
        mailStore_ = mst_.get(user, pass);
        jTextFieldMailDir.setText(mailDirWatcher_.getDir().toString());
    }

    /**
     * Shows the store's count while a store exists; otherwise, with a known directory, the
     * watcher's file count if it is idle or a reading marker if it is busy; with no directory, a
     * dash.
     */
    private void showMailStoreInfo() throws IOException {
        if (mailStore_ != null) {
            jLabelMessageCount.setText("" + mailStore_.count());
        } else if (mailDirWatcher_ != null) {
            if (!mailDirWatcher_.isBusy()) {
                int count = mailDirWatcher_.countFiles();
                jLabelMessageCount.setText("" + count);
                try {
                    // An exception from getDir or its string form is printed and the count already
                    // set stays visible.
                    jTextFieldMailDir.setText(mailDirWatcher_.getDir().toString());
                } catch (Exception ex) {
                    System.err.println(ex);
                }
            } else {
                jLabelMessageCount.setText("(wird gelesen...)");
            }
        } else {
            jLabelMessageCount.setText("-");
        }
    }

    public void updateGUIState() {
        // Clears the main status label on every lock change; throws NullPointerException if
        // setStatusMessageLabel was never called.
        statusMessageLabel_.setText(""); // (no status message here needed))

        // Listeners get the inverse of guiEnabled_, so they are locked exactly while the form
        // fields are disabled.
        for (Iterator it = lockGuiListeners_.iterator(); it.hasNext();) {
            LockGUIListener item = (LockGUIListener)it.next();
            item.setLocked(!guiEnabled_);
        }

    }

    private JCheckBox jCheckBox1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabelMessageCount;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;
    private JTextField jTextField1;
    private JTextField jTextField2;
    private JTextField jTextField3;
    private JTextField jTextFieldMailDir;
    private JToggleButton jToggleButton1;

    // <editor-fold defaultstate="collapsed" desc=" implement LockGUISource ">

    private ArrayList<LockGUIListener> lockGuiListeners_ = new ArrayList<LockGUIListener>();
    
    
    /**
     * contains compares with equals, so a listener registered twice is kept and notified once.
     */
    public void addLockGUIListener(LockGUIListener listener) {        
        if(!lockGuiListeners_.contains(listener)) {
            lockGuiListeners_.add(listener);
        }
    }
    // </editor-fold>
}
