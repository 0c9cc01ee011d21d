/*
 * Runs a step-by-step Swing wizard that converts a .pfc mail archive into either a folder of EML
 * files or a single mbox file. Buttons move through the panels of a CardLayout, and the chosen
 * source is stored in sourceFile_. startStopProcessing then asks for an output target, builds the
 * matching MailWriter and hands both to a ProcessPFCFilesThread, which feeds the file to the
 * parser off the event thread. The flag running_ and the shared messageFrame_ link the worker to
 * the screen: the worker reports progress through showProgress, and its threadHasDied callback
 * clears running_ and calls updateGUIState to switch the screen back.
 */
package de.lanvebex.umzugshelferclassic;

import de.lanvebex.aol.AOLParser;
import de.lanvebex.aol.EmlFilesMailWriter;
import de.lanvebex.aol.MailWriter;
import de.lanvebex.aol.MboxMailWriter;
import de.lanvebex.aol.Registrierung;
import de.lanvebex.tools.Tools;
import de.lanvebex.tools.filefinder.FileExtFilter;
import de.lanvebex.tools.swingthreads.ConcurrentMessageDisplay;
import de.lanvebex.tools.swingthreads.RunnableWithReturnValue;
import de.lanvebex.tools.swingthreads.WatchableThread;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;

/**
 * Cards are added to mainPanel in the order card2, card3, cardStep2, cardStep3, cardProgress,
 * card8. Every next/previous handler below moves through exactly that order, so inserting or
 * reordering a card in initComponents changes where each wizard button lands.
 */
public class UmzugshelferClassicView extends FrameView {


    /**
     * Created once with the view and reused for every EML run. startProcessing treats a null
     * folder from chooseEMLOutputFolder as a cancel and starts nothing.
     */
    private EmlDirectoryChooser dirChooser_ = new EmlDirectoryChooser(null, true);
    /**
     * Holds the most recently started conversion thread. stopProcessing interrupts it while it is
     * alive, and sets it back to null only when it finds no live thread.
     */
    private ProcessPFCFilesThread pfcThread_ = null;
    /**
     * Collects the messages the parser reports while it reads a file. It is cleared before each
     * start and passed into every parseFile call, and whether it is empty decides if the details
     * button is shown.
     */
    private ConcurrentMessageDisplay messageFrame_;
    /**
     * Built eagerly and reused, so the F1 menu item only has to make the same window visible
     * again.
     */
    private HelpViewer helpViewer_ = new HelpViewer();
    /**
     * Static so that other windows can take the same image through getMyFrameIcon. The constructor
     * assigns it, and it stays null until the first view has been constructed.
     */
    private static java.awt.Image frameIcon_ = null;

    /**
     * Returns null if called before any UmzugshelferClassicView constructor has run.
     */
    public static java.awt.Image getMyFrameIcon() {
        return frameIcon_;
    }

    /**
     * Both choosers are created lazily and then kept, so each dialog reopens in the folder the
     * user last visited.
     */
    private JFileChooser fileChooser_ = null,  fileChooserMbox_ = null;
    /**
     * Matches files with the extension pfc. selectSourceFile installs it as the preselected filter
     * while the accept-all filter stays available.
     */
    private FileFilter fileExtensionsFilter_ = new FileExtFilter("AOL Personal Filing Cabinet (*.pfc)", new String[]{"pfc"});
    /**
     * True from a successful start until the worker's threadHasDied callback runs.
     * startStopProcessing uses it to decide between starting and stopping, and updateGUIState uses
     * it to choose every button's visibility.
     */
    private boolean running_ = false;
    /**
     * Stays null until the user approves a file in selectSourceFile, and is reset to null when the
     * chooser is cancelled. startStopProcessing refuses to start while it is null.
     */
    private File sourceFile_ = null;

    /**
     * The placeholder appears twice. String.replace substitutes every occurrence, so both spots
     * receive the output folder's last path component. Example: for the folder C:\Mail\Export both
     * spots show Export. The text is set before the run and revealed by updateGUIState only after
     * it ends.
     */
    private String emlMessage = "<html>Ihre Mails wurden als EML-Dateien im Ordner\n"
            + "<b>:::OUTFILE:::</b>\n"
            + "gespeichert.<br>\n"
            + "\n<br><b>So importieren Sie die Mails in Outlook-Express (oder Windows Mail):</b>\n"
            + "<ul>\n"
            + "<li>Erzeugen Sie in Outlook-Express einen neuen Ordner, z.B. <b>AOLMail</b>.</li>\n"
            + "<li>&Ouml;ffnen Sie den Ordner <b>:::OUTFILE:::</b> und markieren Sie alle Dateien (<b>Strg-A</b>).</li>\n"
            + "<li>Ziehen Sie die Dateien mit der Maus in den neuen Ordner in Outlook-Express.</li>\n"
            + "</ul>\n"
            + "<b>Tipp:</b> Wenn sich die Fenster gegenseitig überdecken, ziehen Sie die Dateien zunächst auf\n"
            + "das Outlook-Express-Symbol in der Taskleiste. Halten Sie dabei die Maustaste gedrückt, bis das Outlook-Express-Fenster in den Vordergrund rückt.</html>";
    /**
     * Only the output file's name is substituted, not its path. Example: for
     * C:\Mail\archiv.pfc.mbox the label shows archiv.pfc.mbox.
     */
    private String mboxMessage = "<html>Ihre Mails wurden in der Datei\n"
            + "<b>:::OUTFILE:::</b>\n"
            + "gespeichert.<br><br>\n"
            + "<b>Tipp:</b> Die Programme <b>Opera</b>, <b>Evolution</b> und <b>Apple Mail</b> besitzen Import-Filter für MBOX-Dateien.</html>";
    /**
     * Overwrites the completion text when the user cancels a running conversion. It becomes
     * visible once the worker has died and updateGUIState finds jLabelMessage non-empty.
     */
    private String abortMessage = "<html><font color=\"red\"><b>Die Verarbeitung wurde vorzeitig abgebrochen.</b></font></html>";

    public UmzugshelferClassicView(SingleFrameApplication app) {
        super(app);

        // Must run first: every statement below uses components that initComponents creates.
        initComponents();

        // Hides the menu whose two radio items jump to the first and last card. initComponents
        // also disables it, so those items cannot be reached from the menu bar.
        jMenu1.setVisible(false);

        messageFrame_ = new ConcurrentMessageDisplay();


        running_ = false;
        ResourceMap resourceMap = getResourceMap();


        // icon handling: the hidden label only carries the frame icon resource
        jLabelFrameIcon.setVisible(false);

        // Reads the icon straight from the resource key rather than from the hidden label.
        // getImage is called on the result without a null check, so the key has to resolve to an
        // image.
        ImageIcon icon = resourceMap.getImageIcon("jLabelFrameIcon.icon");
        frameIcon_ = icon.getImage();

        // The same image goes to the main frame and the help viewer. jMenuItemInfoActionPerformed
        // later reuses frameIcon_ for the info dialog.
        this.getFrame().setIconImage(frameIcon_);
        helpViewer_.setIconImage(frameIcon_);

        // The value is in milliseconds, as javax.swing.Timer expects. It is unboxed to int, so the
        // resource key must exist.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        // Empties the status label when it fires, so a message does not stay on screen forever.
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        // Fires once per start instead of periodically. Because every "message" event calls
        // restart, the label clears one timeout after the latest message. Example: with 5000, a
        // message posted at second 3 is cleared at second 8, even if an earlier one was due to
        // clear sooner.
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");

        // Kept hidden until a task reports "started" or updateGUIState shows it for a running
        // conversion.
        progressBar.setVisible(false);


        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // Mirrors the application framework's task events onto the status bar. The four property
        // names handled below are the ones this view reacts to; any other event is ignored.
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                // A task that has started but not yet reported progress gets an indeterminate bar.
                if ("started".equals(propertyName)) {
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    // The value is reset to 0 so the next task does not briefly show the previous
                    // task's final position.
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    // A null message is shown as an empty label instead of failing on setText.
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // Switches to a determinate bar as soon as a concrete number arrives. The cast
                    // assumes the event carries an Integer, as the framework's "progress" property
                    // does.
                    final int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });

        // invokeLater defers the check until the events already queued have been handled, so
        // construction finishes before the modal dialog opens. Only unregistered copies see the
        // license notice on startup; registered users reach it through the menu.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                if (!Registrierung.isRegistered()) {
                    showLicenseInfo();
                }
            }
        });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        jPanelFirst = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        jButtonWt0 = new javax.swing.JButton();
        jPanelStep1 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        jButtonZk1 = new javax.swing.JButton();
        jButtonWt1 = new javax.swing.JButton();
        jPanelStep2 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jButton12 = new javax.swing.JButton();
        jButtonToStep3 = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        jButtonChooseFile = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        jLabelPFC = new javax.swing.JLabel();
        jPanelStep3 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jRadioEml = new javax.swing.JRadioButton();
        jRadioMbox = new javax.swing.JRadioButton();
        jLabel5 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jPanel10 = new javax.swing.JPanel();
        jButton9 = new javax.swing.JButton();
        jButtonStart = new javax.swing.JButton();
        jPanelProgress = new javax.swing.JPanel();
        jPanel14 = new javax.swing.JPanel();
        jButtonDetails = new javax.swing.JButton();
        jButtonAgain = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        jLabelProgressCaption = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        jLabelTyping = new javax.swing.JLabel();
        statusMessageLabel = new javax.swing.JLabel();
        jLabelMessage = new javax.swing.JLabel();
        jPanelCompact = new javax.swing.JPanel();
        jButton11 = new javax.swing.JButton();
        jLabelPFC1 = new javax.swing.JLabel();
        jButton13 = new javax.swing.JButton();
        jButtonEnd1 = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();
        jPanel7 = new javax.swing.JPanel();
        jRadioEml1 = new javax.swing.JRadioButton();
        jRadioMbox1 = new javax.swing.JRadioButton();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        jMenu1 = new javax.swing.JMenu();
        jRadioButtonMenuItem1 = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItem2 = new javax.swing.JRadioButtonMenuItem();
        jMenuInfo = new javax.swing.JMenu();
        jMenuItemHelp = new javax.swing.JMenuItem();
        jMenuItem1 = new javax.swing.JMenuItem();
        jMenuItemInfo = new javax.swing.JMenuItem();
        jPanelIsRegistered = new javax.swing.JPanel();
        jLabelRegistered = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        jPanelNotRegistered = new javax.swing.JPanel();
        jLabelNotRegistered = new javax.swing.JLabel();
        jLabelFrameIcon = new javax.swing.JLabel();
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        buttonGroup3 = new javax.swing.ButtonGroup();

        // A 6-pixel empty border around a 600x333 preferred area. The CardLayout shows exactly one
        // of the panels added below at a time.
        mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setPreferredSize(new java.awt.Dimension(600, 333));
        mainPanel.setLayout(new java.awt.CardLayout());

        jPanelFirst.setName("jPanelFirst"); // NOI18N
        jPanelFirst.setLayout(new java.awt.BorderLayout());

        // Every text, icon and font below is looked up by the key "<componentName>.<property>" in
        // this class's resource map, so renaming a component also means renaming its resource
        // keys.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(de.lanvebex.umzugshelferclassic.AppUmzugshelferClassic.class).getContext().getResourceMap(UmzugshelferClassicView.class);
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLabel1.setAlignmentY(0.0F);
        jLabel1.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        jLabel1.setName("jLabel1"); // NOI18N
        jLabel1.setVerifyInputWhenFocusTarget(false);
        jLabel1.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        jPanelFirst.add(jLabel1, java.awt.BorderLayout.CENTER);

        jPanel3.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N
        jPanel3.add(jLabel6);

        jButtonWt0.setIcon(resourceMap.getIcon("jButtonWt0.icon")); // NOI18N
        jButtonWt0.setMnemonic('w');
        jButtonWt0.setText(resourceMap.getString("jButtonWt0.text")); // NOI18N
        jButtonWt0.setName("jButtonWt0"); // NOI18N
        // Each generated listener only forwards to a private handler method further down, where
        // the actual wizard logic lives.
        jButtonWt0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonWt0ActionPerformed(evt);
            }
        });
        jPanel3.add(jButtonWt0);

        jPanelFirst.add(jPanel3, java.awt.BorderLayout.SOUTH);

        // The first card added is the one CardLayout shows initially, so jPanelFirst is the
        // wizard's start screen.
        mainPanel.add(jPanelFirst, "card2");

        jPanelStep1.setName("jPanelStep1"); // NOI18N
        jPanelStep1.setLayout(new java.awt.BorderLayout());

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLabel2.setName("jLabel2"); // NOI18N
        jPanelStep1.add(jLabel2, java.awt.BorderLayout.CENTER);

        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jLabel7.setText(resourceMap.getString("jLabel7.text")); // NOI18N
        jLabel7.setName("jLabel7"); // NOI18N
        jPanel2.add(jLabel7);

        jButtonZk1.setIcon(resourceMap.getIcon("jButtonZk1.icon")); // NOI18N
        jButtonZk1.setMnemonic('z');
        jButtonZk1.setText(resourceMap.getString("jButtonZk1.text")); // NOI18N
        jButtonZk1.setName("jButtonZk1"); // NOI18N
        jButtonZk1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonZk1ActionPerformed(evt);
            }
        });
        jPanel2.add(jButtonZk1);

        jButtonWt1.setIcon(resourceMap.getIcon("jButtonWt1.icon")); // NOI18N
        jButtonWt1.setMnemonic('w');
        jButtonWt1.setText(resourceMap.getString("jButtonWt1.text")); // NOI18N
        jButtonWt1.setName("jButtonWt1"); // NOI18N
        jButtonWt1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonWt1ActionPerformed(evt);
            }
        });
        jPanel2.add(jButtonWt1);

        jPanelStep1.add(jPanel2, java.awt.BorderLayout.PAGE_END);

        mainPanel.add(jPanelStep1, "card3");

        jPanelStep2.setName("jPanelStep2"); // NOI18N
        jPanelStep2.setLayout(new java.awt.BorderLayout());

        jPanel4.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jButton12.setIcon(resourceMap.getIcon("jButton12.icon")); // NOI18N
        jButton12.setMnemonic('z');
        jButton12.setText(resourceMap.getString("jButton12.text")); // NOI18N
        // Swing ignores a second press within 1000 ms, so a double click cannot skip two cards at
        // once. The same threshold is set on the forward button of this card.
        jButton12.setMultiClickThreshhold(1000L);
        jButton12.setName("jButton12"); // NOI18N
        jButton12.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton12ActionPerformed(evt);
            }
        });
        jPanel4.add(jButton12);

        jButtonToStep3.setIcon(resourceMap.getIcon("jButtonToStep3.icon")); // NOI18N
        jButtonToStep3.setMnemonic('w');
        jButtonToStep3.setText(resourceMap.getString("jButtonToStep3.text")); // NOI18N
        // Stays disabled until selectSourceFile gets an approved file, so the user cannot reach
        // the format step without a source.
        jButtonToStep3.setEnabled(false);
        jButtonToStep3.setMultiClickThreshhold(1000L);
        jButtonToStep3.setName("jButtonToStep3"); // NOI18N
        jButtonToStep3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonToStep3ActionPerformed(evt);
            }
        });
        jPanel4.add(jButtonToStep3);

        jPanelStep2.add(jPanel4, java.awt.BorderLayout.PAGE_END);

        jPanel5.setName("jPanel5"); // NOI18N

        jButtonChooseFile.setIcon(resourceMap.getIcon("jButtonChooseFile.icon")); // NOI18N
        jButtonChooseFile.setMnemonic('d');
        jButtonChooseFile.setText(resourceMap.getString("jButtonChooseFile.text")); // NOI18N
        jButtonChooseFile.setName("jButtonChooseFile"); // NOI18N
        jButtonChooseFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChooseFileActionPerformed(evt);
            }
        });

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLabel3.setName("jLabel3"); // NOI18N

        jLabelPFC.setText(resourceMap.getString("jLabelPFC.text")); // NOI18N
        jLabelPFC.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLabelPFC.setName("jLabelPFC"); // NOI18N
        jLabelPFC.setVerticalTextPosition(javax.swing.SwingConstants.TOP);

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        // The trailing container gap of 434 that may grow to Short.MAX_VALUE keeps the choose
        // button at its preferred width on the left, while the two labels stretch to the panel's
        // width.
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabel3, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 597, Short.MAX_VALUE)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonChooseFile)
                .addContainerGap(434, Short.MAX_VALUE))
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelPFC, javax.swing.GroupLayout.DEFAULT_SIZE, 577, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addComponent(jLabel3)
                .addGap(18, 18, 18)
                .addComponent(jButtonChooseFile)
                .addGap(18, 18, 18)
                .addComponent(jLabelPFC)
                .addContainerGap(135, Short.MAX_VALUE))
        );

        jPanelStep2.add(jPanel5, java.awt.BorderLayout.CENTER);

        mainPanel.add(jPanelStep2, "cardStep2");

        jPanelStep3.setName("jPanelStep3"); // NOI18N
        jPanelStep3.setLayout(new java.awt.BorderLayout());

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));

        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLabel4.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 8, 1));
        jLabel4.setName("jLabel4"); // NOI18N
        jLabel4.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        jPanel1.add(jLabel4);

        // Both format radios start unselected, which is why jButtonStart begins disabled.
        // startProcessing reads only jRadioMbox, so any state other than mbox selected means EML
        // output.
        buttonGroup1.add(jRadioEml);
        jRadioEml.setMnemonic('e');
        jRadioEml.setText(resourceMap.getString("jRadioEml.text")); // NOI18N
        jRadioEml.setName("jRadioEml"); // NOI18N
        jRadioEml.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioEmlActionPerformed(evt);
            }
        });
        jPanel1.add(jRadioEml);

        buttonGroup1.add(jRadioMbox);
        jRadioMbox.setMnemonic('m');
        jRadioMbox.setText(resourceMap.getString("jRadioMbox.text")); // NOI18N
        jRadioMbox.setName("jRadioMbox"); // NOI18N
        jRadioMbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioMboxActionPerformed(evt);
            }
        });
        jPanel1.add(jRadioMbox);

        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setIconTextGap(8);
        jLabel5.setName("jLabel5"); // NOI18N
        jPanel1.add(jLabel5);

        jLabel8.setIcon(resourceMap.getIcon("jLabel8.icon")); // NOI18N
        jLabel8.setText(resourceMap.getString("jLabel8.text")); // NOI18N
        jLabel8.setName("jLabel8"); // NOI18N
        jPanel1.add(jLabel8);

        jPanelStep3.add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel10.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel10.setName("jPanel10"); // NOI18N
        jPanel10.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jButton9.setIcon(resourceMap.getIcon("jButton9.icon")); // NOI18N
        jButton9.setMnemonic('z');
        jButton9.setText(resourceMap.getString("jButton9.text")); // NOI18N
        jButton9.setName("jButton9"); // NOI18N
        jButton9.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton9ActionPerformed(evt);
            }
        });
        jPanel10.add(jButton9);

        jButtonStart.setIcon(resourceMap.getIcon("jButtonStart.icon")); // NOI18N
        jButtonStart.setMnemonic('k');
        jButtonStart.setText(resourceMap.getString("jButtonStart.text")); // NOI18N
        // Enabled by either format radio's handler. Until then startStopProcessing cannot be
        // reached from this card.
        jButtonStart.setEnabled(false);
        jButtonStart.setName("jButtonStart"); // NOI18N
        jButtonStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonStartActionPerformed(evt);
            }
        });
        jPanel10.add(jButtonStart);

        jPanelStep3.add(jPanel10, java.awt.BorderLayout.SOUTH);

        mainPanel.add(jPanelStep3, "cardStep3");

        jPanelProgress.setName("jPanelProgress"); // NOI18N
        jPanelProgress.setLayout(new java.awt.BorderLayout());

        jPanel14.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel14.setName("jPanel14"); // NOI18N
        jPanel14.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jButtonDetails.setIcon(resourceMap.getIcon("jButtonDetails.icon")); // NOI18N
        jButtonDetails.setText(resourceMap.getString("jButtonDetails.text")); // NOI18N
        jButtonDetails.setName("jButtonDetails"); // NOI18N
        jButtonDetails.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDetailsActionPerformed(evt);
            }
        });
        jPanel14.add(jButtonDetails);

        jButtonAgain.setIcon(resourceMap.getIcon("jButtonAgain.icon")); // NOI18N
        jButtonAgain.setMnemonic('w');
        jButtonAgain.setText(resourceMap.getString("jButtonAgain.text")); // NOI18N
        jButtonAgain.setName("jButtonAgain"); // NOI18N
        jButtonAgain.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAgainActionPerformed(evt);
            }
        });
        jPanel14.add(jButtonAgain);

        jButtonCancel.setIcon(resourceMap.getIcon("jButtonCancel.icon")); // NOI18N
        jButtonCancel.setMnemonic('a');
        // The text comes from resources like the other buttons. The button is only shown while a
        // conversion runs, because updateGUIState ties its visibility to running_.
        jButtonCancel.setText(resourceMap.getString("jButtonCancel.text")); // NOI18N
        jButtonCancel.setAlignmentX(0.5F);
        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanel14.add(jButtonCancel);

        jPanelProgress.add(jPanel14, java.awt.BorderLayout.SOUTH);

        jPanel6.setName("jPanel6"); // NOI18N

        jLabelProgressCaption.setText(resourceMap.getString("jLabelProgressCaption.text")); // NOI18N
        jLabelProgressCaption.setName("jLabelProgressCaption"); // NOI18N

        // The bar is shared: the TaskMonitor listener and updateGUIState both set its visibility
        // and mode.
        progressBar.setName("progressBar"); // NOI18N

        jLabelTyping.setIcon(resourceMap.getIcon("jLabelTyping.icon")); // NOI18N
        jLabelTyping.setText(resourceMap.getString("jLabelTyping.text")); // NOI18N
        jLabelTyping.setName("jLabelTyping"); // NOI18N

        // Receives the worker's progress text, because startProcessing passes this label to the
        // thread as view_. The message timer also clears it on its own schedule.
        statusMessageLabel.setText(resourceMap.getString("statusMessageLabel.text")); // NOI18N
        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        jLabelMessage.setText(resourceMap.getString("jLabelMessage.text")); // NOI18N
        jLabelMessage.setName("jLabelMessage"); // NOI18N

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelProgressCaption)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabelTyping)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(statusMessageLabel))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabelMessage)))
                .addContainerGap(352, Short.MAX_VALUE))
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addComponent(jLabelProgressCaption)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabelTyping)
                    .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(statusMessageLabel)
                        .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelMessage)
                .addGap(181, 181, 181))
        );

        jPanelProgress.add(jPanel6, java.awt.BorderLayout.CENTER);

        mainPanel.add(jPanelProgress, "cardProgress");

        jPanelCompact.setName("jPanelCompact"); // NOI18N

        jButton11.setIcon(resourceMap.getIcon("jButton11.icon")); // NOI18N
        jButton11.setMnemonic('d');
        jButton11.setText(resourceMap.getString("jButton11.text")); // NOI18N
        jButton11.setName("jButton11"); // NOI18N
        jButton11.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton11ActionPerformed(evt);
            }
        });

        jLabelPFC1.setText(resourceMap.getString("jLabelPFC1.text")); // NOI18N
        jLabelPFC1.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLabelPFC1.setName("jLabelPFC1"); // NOI18N
        jLabelPFC1.setVerticalTextPosition(javax.swing.SwingConstants.TOP);

        jButton13.setIcon(resourceMap.getIcon("jButton13.icon")); // NOI18N
        jButton13.setMnemonic('k');
        jButton13.setText(resourceMap.getString("jButton13.text")); // NOI18N
        jButton13.setEnabled(false);
        jButton13.setName("jButton13"); // NOI18N
        jButton13.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton13ActionPerformed(evt);
            }
        });

        jButtonEnd1.setIcon(resourceMap.getIcon("jButtonEnd1.icon")); // NOI18N
        jButtonEnd1.setMnemonic('a');
        jButtonEnd1.setText(resourceMap.getString("jButtonEnd1.text")); // NOI18N
        jButtonEnd1.setAlignmentX(0.5F);
        jButtonEnd1.setName("jButtonEnd1"); // NOI18N
        jButtonEnd1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEnd1ActionPerformed(evt);
            }
        });

        jButton4.setIcon(resourceMap.getIcon("jButton4.icon")); // NOI18N
        jButton4.setText(resourceMap.getString("jButton4.text")); // NOI18N
        jButton4.setName("jButton4"); // NOI18N
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        // The compact card has its own titled border and its own radio group (buttonGroup2). Its
        // selection never affects buttonGroup1, which is what startProcessing reads.
        jPanel7.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel7.border.title"))); // NOI18N
        jPanel7.setName("jPanel7"); // NOI18N
        jPanel7.setLayout(new javax.swing.BoxLayout(jPanel7, javax.swing.BoxLayout.PAGE_AXIS));

        buttonGroup2.add(jRadioEml1);
        jRadioEml1.setMnemonic('e');
        jRadioEml1.setText(resourceMap.getString("jRadioEml1.text")); // NOI18N
        jRadioEml1.setName("jRadioEml1"); // NOI18N
        jRadioEml1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioEml1ActionPerformed(evt);
            }
        });
        jPanel7.add(jRadioEml1);

        buttonGroup2.add(jRadioMbox1);
        jRadioMbox1.setMnemonic('m');
        jRadioMbox1.setText(resourceMap.getString("jRadioMbox1.text")); // NOI18N
        jRadioMbox1.setName("jRadioMbox1"); // NOI18N
        jRadioMbox1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioMbox1ActionPerformed(evt);
            }
        });
        jPanel7.add(jRadioMbox1);

        javax.swing.GroupLayout jPanelCompactLayout = new javax.swing.GroupLayout(jPanelCompact);
        jPanelCompact.setLayout(jPanelCompactLayout);
        jPanelCompactLayout.setHorizontalGroup(
            jPanelCompactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCompactLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelCompactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButton11)
                    .addComponent(jLabelPFC1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 577, Short.MAX_VALUE)
                    .addComponent(jPanel7, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanelCompactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addComponent(jButton13, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanelCompactLayout.createSequentialGroup()
                            .addComponent(jButton4)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jButtonEnd1))))
                .addContainerGap())
        );
        jPanelCompactLayout.setVerticalGroup(
            jPanelCompactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCompactLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButton11)
                .addGap(18, 18, 18)
                .addComponent(jLabelPFC1)
                .addGap(18, 18, 18)
                .addComponent(jPanel7, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButton13)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelCompactLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton4)
                    .addComponent(jButtonEnd1))
                .addContainerGap(78, Short.MAX_VALUE))
        );

        // card8 is the last card, reachable only through CardLayout.last in
        // jRadioButtonMenuItem2ActionPerformed.
        mainPanel.add(jPanelCompact, "card8");

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setMnemonic('d');
        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        // Maps action names to this view's annotated methods and the application's built-in
        // actions. "quit" is taken from here, so the exit item shuts the application down through
        // the framework rather than through a local handler.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(de.lanvebex.umzugshelferclassic.AppUmzugshelferClassic.class).getContext().getActionMap(UmzugshelferClassicView.class, this);
        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        // The accelerator that comes with the quit action is removed, leaving only the menu
        // mnemonic.
        exitMenuItem.setAccelerator(null);
        exitMenuItem.setIcon(resourceMap.getIcon("exitMenuItem.icon")); // NOI18N
        exitMenuItem.setText(resourceMap.getString("exitMenuItem.text")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        jMenu1.setMnemonic('a');
        jMenu1.setText(resourceMap.getString("jMenu1.text")); // NOI18N
        jMenu1.setEnabled(false);
        jMenu1.setName("jMenu1"); // NOI18N

        // The two menu radio items share buttonGroup3, so only one is marked. The first starts
        // selected to match the first card being shown.
        buttonGroup3.add(jRadioButtonMenuItem1);
        jRadioButtonMenuItem1.setSelected(true);
        jRadioButtonMenuItem1.setText(resourceMap.getString("jRadioButtonMenuItem1.text")); // NOI18N
        jRadioButtonMenuItem1.setName("jRadioButtonMenuItem1"); // NOI18N
        jRadioButtonMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItem1ActionPerformed(evt);
            }
        });
        jMenu1.add(jRadioButtonMenuItem1);

        buttonGroup3.add(jRadioButtonMenuItem2);
        jRadioButtonMenuItem2.setText(resourceMap.getString("jRadioButtonMenuItem2.text")); // NOI18N
        jRadioButtonMenuItem2.setName("jRadioButtonMenuItem2"); // NOI18N
        jRadioButtonMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItem2ActionPerformed(evt);
            }
        });
        jMenu1.add(jRadioButtonMenuItem2);

        menuBar.add(jMenu1);

        jMenuInfo.setText(resourceMap.getString("jMenuInfo.text")); // NOI18N
        jMenuInfo.setName("jMenuInfo"); // NOI18N
        jMenuInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuInfoActionPerformed(evt);
            }
        });

        // F1 opens the help viewer from any card, without any modifier key.
        jMenuItemHelp.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0));
        jMenuItemHelp.setMnemonic('h');
        jMenuItemHelp.setText(resourceMap.getString("jMenuItemHelp.text")); // NOI18N
        jMenuItemHelp.setName("jMenuItemHelp"); // NOI18N
        jMenuItemHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpActionPerformed(evt);
            }
        });
        jMenuInfo.add(jMenuItemHelp);

        jMenuItem1.setMnemonic('z');
        jMenuItem1.setText(resourceMap.getString("jMenuItem1.text")); // NOI18N
        jMenuItem1.setName("jMenuItem1"); // NOI18N
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenuInfo.add(jMenuItem1);

        // The item first takes the "showAboutBox" action from the map, then its text is replaced
        // from resources. The listener added below opens JDialogInfo.
        jMenuItemInfo.setAction(actionMap.get("showAboutBox")); // NOI18N
        jMenuItemInfo.setText(resourceMap.getString("jMenuItemInfo.text")); // NOI18N
        jMenuItemInfo.setName("jMenuItemInfo"); // NOI18N
        jMenuItemInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemInfoActionPerformed(evt);
            }
        });
        jMenuInfo.add(jMenuItemInfo);

        menuBar.add(jMenuInfo);

        // This panel is never added to mainPanel. showLicenseInfo passes it to JOptionPane as the
        // dialog's message body.
        jPanelIsRegistered.setName("jPanelIsRegistered"); // NOI18N

        jLabelRegistered.setText(resourceMap.getString("jLabelRegistered.text")); // NOI18N
        jLabelRegistered.setName("jLabelRegistered"); // NOI18N

        jScrollPane1.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jScrollPane1.border.title"))); // NOI18N
        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTextArea1.setColumns(20);
        jTextArea1.setEditable(false);
        jTextArea1.setFont(resourceMap.getFont("jTextArea1.font")); // NOI18N
        jTextArea1.setRows(5);
        // The license text is read once, when the components are built. A registration that
        // changes later is not reflected in this text area.
        jTextArea1.setText(Registrierung.getLicenseText());
        jTextArea1.setName("jTextArea1"); // NOI18N
        jScrollPane1.setViewportView(jTextArea1);

        javax.swing.GroupLayout jPanelIsRegisteredLayout = new javax.swing.GroupLayout(jPanelIsRegistered);
        jPanelIsRegistered.setLayout(jPanelIsRegisteredLayout);
        jPanelIsRegisteredLayout.setHorizontalGroup(
            jPanelIsRegisteredLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabelRegistered, javax.swing.GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
        );
        jPanelIsRegisteredLayout.setVerticalGroup(
            jPanelIsRegisteredLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelIsRegisteredLayout.createSequentialGroup()
                .addComponent(jLabelRegistered)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 236, Short.MAX_VALUE))
        );

        // Like jPanelIsRegistered, this panel is built but not placed on any card. showLicenseInfo
        // shows only its label, for unregistered copies.
        jPanelNotRegistered.setName("jPanelNotRegistered"); // NOI18N

        jLabelNotRegistered.setText(resourceMap.getString("jLabelNotRegistered.text")); // NOI18N
        jLabelNotRegistered.setName("jLabelNotRegistered"); // NOI18N

        javax.swing.GroupLayout jPanelNotRegisteredLayout = new javax.swing.GroupLayout(jPanelNotRegistered);
        jPanelNotRegistered.setLayout(jPanelNotRegisteredLayout);
        jPanelNotRegisteredLayout.setHorizontalGroup(
            jPanelNotRegisteredLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 396, Short.MAX_VALUE)
            .addGroup(jPanelNotRegisteredLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabelNotRegistered, javax.swing.GroupLayout.DEFAULT_SIZE, 396, Short.MAX_VALUE))
        );
        jPanelNotRegisteredLayout.setVerticalGroup(
            jPanelNotRegisteredLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 161, Short.MAX_VALUE)
            .addGroup(jPanelNotRegisteredLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabelNotRegistered, javax.swing.GroupLayout.PREFERRED_SIZE, 161, Short.MAX_VALUE))
        );

        // The label is never added to a container. It exists so the frame icon has a resource key
        // that the constructor can read back as an image.
        jLabelFrameIcon.setIcon(resourceMap.getIcon("jLabelFrameIcon.icon")); // NOI18N
        jLabelFrameIcon.setText(resourceMap.getString("jLabelFrameIcon.text")); // NOI18N
        jLabelFrameIcon.setName("jLabelFrameIcon"); // NOI18N

        // Hands the card panel and the menu bar to FrameView, which places them in the application
        // frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
    }// </editor-fold>//GEN-END:initComponents

    private void jMenuItemHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemHelpActionPerformed
        // Reuses the same HelpViewer, so its window keeps its state between openings.
        helpViewer_.setVisible(true);
    }//GEN-LAST:event_jMenuItemHelpActionPerformed

    private void jMenuInfoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuInfoActionPerformed
    }//GEN-LAST:event_jMenuInfoActionPerformed

    private void jMenuItemInfoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemInfoActionPerformed
        JFrame mainFrame = AppUmzugshelferClassic.getApplication().getMainFrame();
        // The dialog is modal and parented to the main frame. setVisible(true) below blocks the
        // event handler until the user closes it.
        JDialog info = new JDialogInfo(mainFrame, true);
        info.setIconImage(frameIcon_);
        info.setLocationRelativeTo(mainFrame);
        info.setVisible(true);
    }//GEN-LAST:event_jMenuItemInfoActionPerformed

    private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed
        // The menu route to the same dialog that the constructor shows automatically for
        // unregistered copies.
        showLicenseInfo();
    }//GEN-LAST:event_jMenuItem1ActionPerformed

    private void jButtonWt0ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonWt0ActionPerformed
        // Moves from card2 to card3, following the order in which initComponents added the cards.
        CardLayout cl = (CardLayout) (mainPanel.getLayout());
        cl.next(mainPanel);
    }//GEN-LAST:event_jButtonWt0ActionPerformed

    private void jButtonZk1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonZk1ActionPerformed
        // Moves from card3 back to card2.
        CardLayout cl = (CardLayout) (mainPanel.getLayout());
        cl.previous(mainPanel);
    }//GEN-LAST:event_jButtonZk1ActionPerformed

    private void jButtonWt1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonWt1ActionPerformed
        // Moves from card3 to cardStep2, the file-selection card.
        CardLayout cl = (CardLayout) (mainPanel.getLayout());
        cl.next(mainPanel);
    }//GEN-LAST:event_jButtonWt1ActionPerformed

    private void jButton12ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton12ActionPerformed
        // Moves from cardStep2 back to card3.
        CardLayout cl = (CardLayout) (mainPanel.getLayout());
        cl.previous(mainPanel);
    }//GEN-LAST:event_jButton12ActionPerformed

    private void jButtonToStep3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonToStep3ActionPerformed
        // Moves from cardStep2 to cardStep3, the format card. The button is only enabled after a
        // file has been chosen.
        CardLayout cl = (CardLayout) (mainPanel.getLayout());
        cl.next(mainPanel);
    }//GEN-LAST:event_jButtonToStep3ActionPerformed

    private void jButtonChooseFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonChooseFileActionPerformed
        selectSourceFile();
    }//GEN-LAST:event_jButtonChooseFileActionPerformed

    private void jButton9ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton9ActionPerformed
        // Moves from cardStep3 back to cardStep2, so the user can pick another file.
        CardLayout cl = (CardLayout) (mainPanel.getLayout());
        cl.previous(mainPanel);
    }//GEN-LAST:event_jButton9ActionPerformed

    private void jButtonStartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonStartActionPerformed
        // The same method starts and stops the conversion. At this point running_ is false, so it
        // attempts a start.
        startStopProcessing();
    }//GEN-LAST:event_jButtonStartActionPerformed

    private void jRadioEmlActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioEmlActionPerformed
        // Picking either format is enough to allow a start. The handlers never disable the button
        // again, because a ButtonGroup cannot return to having nothing selected.
        jButtonStart.setEnabled(true);
    }//GEN-LAST:event_jRadioEmlActionPerformed

    private void jRadioMboxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioMboxActionPerformed
        jButtonStart.setEnabled(true);
    }//GEN-LAST:event_jRadioMboxActionPerformed

    private void jButtonAgainActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAgainActionPerformed
        // Jumps straight back to the file card by name, keeping sourceFile_ and the chosen format.
        // The button then hides itself until updateGUIState shows it again after a run.
        CardLayout cl = (CardLayout) (mainPanel.getLayout());
        cl.show(mainPanel, "cardStep2");
        jButtonAgain.setVisible(false);
    }//GEN-LAST:event_jButtonAgainActionPerformed

    private void jButtonDetailsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDetailsActionPerformed
        // Opens the collected parser messages. The button is visible only when messageFrame_ is
        // non-empty.
        messageFrame_.setFrameVisible(true);
    }//GEN-LAST:event_jButtonDetailsActionPerformed

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // The order matters: while a run is active, startStopProcessing does not clear
        // jLabelMessage. So the abort text set here survives, and updateGUIState reveals it once
        // the worker has died.
        jLabelMessage.setText(abortMessage);
        startStopProcessing();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButton11ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton11ActionPerformed
    }//GEN-LAST:event_jButton11ActionPerformed

    private void jButton13ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton13ActionPerformed
    }//GEN-LAST:event_jButton13ActionPerformed

    private void jButtonEnd1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEnd1ActionPerformed
    }//GEN-LAST:event_jButtonEnd1ActionPerformed

    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
    }//GEN-LAST:event_jButton4ActionPerformed

    private void jRadioMbox1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioMbox1ActionPerformed
    }//GEN-LAST:event_jRadioMbox1ActionPerformed

    private void jRadioEml1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioEml1ActionPerformed
    }//GEN-LAST:event_jRadioEml1ActionPerformed

    private void jRadioButtonMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItem1ActionPerformed
        // Jumps to the first card, card2.
        CardLayout cl = (CardLayout) (mainPanel.getLayout());
        cl.first(mainPanel);
    }//GEN-LAST:event_jRadioButtonMenuItem1ActionPerformed

    private void jRadioButtonMenuItem2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItem2ActionPerformed
        // Jumps to the last card, card8.
        CardLayout cl = (CardLayout) (mainPanel.getLayout());
        cl.last(mainPanel);
    }//GEN-LAST:event_jRadioButtonMenuItem2ActionPerformed
// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.ButtonGroup buttonGroup3;
    private javax.swing.JButton jButton11;
    private javax.swing.JButton jButton12;
    private javax.swing.JButton jButton13;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton9;
    private javax.swing.JButton jButtonAgain;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonChooseFile;
    private javax.swing.JButton jButtonDetails;
    private javax.swing.JButton jButtonEnd1;
    private javax.swing.JButton jButtonStart;
    private javax.swing.JButton jButtonToStep3;
    private javax.swing.JButton jButtonWt0;
    private javax.swing.JButton jButtonWt1;
    private javax.swing.JButton jButtonZk1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabelFrameIcon;
    private javax.swing.JLabel jLabelMessage;
    private javax.swing.JLabel jLabelNotRegistered;
    private javax.swing.JLabel jLabelPFC;
    private javax.swing.JLabel jLabelPFC1;
    private javax.swing.JLabel jLabelProgressCaption;
    private javax.swing.JLabel jLabelRegistered;
    private javax.swing.JLabel jLabelTyping;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenuInfo;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItemHelp;
    private javax.swing.JMenuItem jMenuItemInfo;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanelCompact;
    private javax.swing.JPanel jPanelFirst;
    private javax.swing.JPanel jPanelIsRegistered;
    private javax.swing.JPanel jPanelNotRegistered;
    private javax.swing.JPanel jPanelProgress;
    private javax.swing.JPanel jPanelStep1;
    private javax.swing.JPanel jPanelStep2;
    private javax.swing.JPanel jPanelStep3;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItem1;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItem2;
    private javax.swing.JRadioButton jRadioEml;
    private javax.swing.JRadioButton jRadioEml1;
    private javax.swing.JRadioButton jRadioMbox;
    private javax.swing.JRadioButton jRadioMbox1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextArea1;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel statusMessageLabel;
    // End of variables declaration//GEN-END:variables
    private final Timer messageTimer;

    /**
     * Thread zum Konvertieren der AOL-Ablagedatei mit dem gewählten MailWriter
     */
    private class ProcessPFCFilesThread extends WatchableThread {

        /**
         * True while files are still being parsed. It is set to false after dest_.done(), which
         * makes interrupt a no-op and disables the cancel button in showProgress.
         */
        private boolean canBeInterrupted_;
        private int count_;
        /**
         * The name of the file in progress: "" before the first file and "Beendet" once run has
         * finished. showProgress builds its status text from it.
         */
        private String msg1_;
        /**
         * Files still to be parsed. After run ends it holds any files left unprocessed, followed
         * by the failed ones.
         */
        private Vector data_;
        /**
         * Files whose parse returned false or failed with an IOException, plus files after an
         * OutOfMemoryError or other exception when the user answered OK.
         */
        private Vector dataFailed_ = new Vector();
        /**
         * A single writer collects the mails from all files. Its counters feed showProgress, and
         * done is called on it once after the loop.
         */
        private final MailWriter dest_;
        private JLabel view_;
        /**
         * One option pane is shared by all error dialogs. Each dialog sets its message type and
         * message before calling createDialog, so settings left over from an earlier dialog do not
         * leak into the next.
         */
        private JOptionPane narrowOptionPane = AppUmzugshelferClassic.getNarrowOptionPane(72);

        public ProcessPFCFilesThread(File[] files, MailWriter dest, JLabel view, int watcherDelay) {
            // Copies the array into a Vector, so removing entries in run does not touch the
            // caller's array.
            data_ = new Vector(Arrays.asList(files));
            dest_ = dest;
            view_ = view;
            count_ = files.length;
            // A new thread can be interrupted until run has finished parsing and closed the
            // writer.
            canBeInterrupted_ = true;
            msg1_ = "";
            // Sets up the watcher with the given delay. startProcessing passes 250.
            initWatcher(watcherDelay);
        }

        public void run() {
            // One parser instance is reused for every file, all writing into the same dest_.
            AOLParser aolParser = new AOLParser(dest_);
            while (!data_.isEmpty()) {
                // Takes files from the end of the list, so {a, b, c} is processed as c, b, a.
                // startProcessing always passes exactly one file.
                int index = data_.size() - 1;
                File file = (File) data_.get(index);
                data_.remove(index);
                try {
                    // Set before parsing, so progress text names the file even while parseFile is
                    // still running.
                    msg1_ = file.getName();
                    // True moves on to the next file. False records the file as failed and falls
                    // through to the break below, ending the loop. The loop never checks the
                    // interrupt flag itself.
                    if (aolParser.parseFile(file, messageFrame_)) {
                        continue;
                    }
                    dataFailed_.add(file);
                } catch (IOException ex) {
                    dataFailed_.add(file);
                    System.err.println(ex);
                    final File ffile = file;
                    // The dialogs must run on the event thread. invokeAndWait blocks this worker
                    // until the user has dealt with both dialogs in run.
                    final RunnableWithReturnValue dialog = new RunnableWithReturnValue() {

                        public void run() {
                            // The yes/no answer is stored first. The detailed dialog that follows
                            // does not change it, so this answer alone decides whether the loop
                            // goes on.
                            result_ = JOptionPane.showConfirmDialog(null,
                                    "Die Datei\n'" + ffile + "'\n"
                                    + "konnte nicht verarbeitet werden. "
                                    + "Mit der nächsten "
                                    + "Datei fortsetzen?",
                                    "Fehler",
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.ERROR_MESSAGE);
                            final String stackTrace = AppUmzugshelferClassic.printStackTrace(ex);
                            final String msg = "Es ist ein Fehler aufgetreten.\n\n"
                                    + "Bitte senden Sie diese Fehlermeldung an 'support@mailhelfer.example'.\n"
                                    + "(Sie können die Meldung mit Strg-V in Ihre Mail einfügen oder mit\n"
                                    + "Alt-Drucken einen Screenshot machen.)\n\n" + ex
                                    + "\n\nStacktrace:\n" + stackTrace;
                            narrowOptionPane.setMessageType(JOptionPane.WARNING_MESSAGE);
                            narrowOptionPane.setMessage(msg);
                            JDialog dialog = narrowOptionPane.createDialog(null, "Fehler!");
                            // The full message is copied to the clipboard before the dialog opens,
                            // so the user can paste it even while the dialog is still showing.
                            AppUmzugshelferClassic.StringToClipboard(msg);
                            dialog.setVisible(true);
                        }
                    };
                    try {
                        java.awt.EventQueue.invokeAndWait(dialog);
                    } catch (Exception ex1) {
                        System.err.println(ex1);
                    }
                    // Only YES moves on to the next file. NO, closing the dialog, or a failed
                    // invokeAndWait that leaves no result all reach the break. Comparing through
                    // Integer.valueOf(...).equals also copes with a null result.
                    if (Integer.valueOf(JOptionPane.YES_OPTION).equals(dialog.getResult())) {
                        continue;
                    }
                } catch (OutOfMemoryError ex) {
                    final File ffile = file;
                    final RunnableWithReturnValue dialog = new RunnableWithReturnValue() {

                        public void run() {
                            final String stackTrace = AppUmzugshelferClassic.printStackTrace(ex);
                            final String msg = "Es steht nicht genug Speicher zur Verfügung. Die Verarbeitung ist nicht vollständig.\n"
                                    + "Datei: '" + ffile + "'.\n\n"
                                    + "Bitte senden Sie diese Fehlermeldung an 'support@mailhelfer.example'.\n"
                                    + "(Sie können die Meldung mit Strg-V in Ihre Mail einfügen oder mit\n"
                                    + "Alt-Drucken einen Screenshot machen.)\n\n"
                                    + ex + "\n\nStacktrace:\n" + stackTrace;
                            narrowOptionPane.setMessageType(JOptionPane.WARNING_MESSAGE);
                            narrowOptionPane.setMessage(msg);
                            JDialog dialog = narrowOptionPane.createDialog(null, "Fehler!");
                            AppUmzugshelferClassic.StringToClipboard(msg);
                            dialog.setVisible(true);
                            // The OK button gives YES_OPTION; closing the dialog gives null.
                            result_ = narrowOptionPane.getValue();
                        }
                    };
                    try {
                        java.awt.EventQueue.invokeAndWait(dialog);
                    } catch (Exception ex1) {
                        System.err.println(ex1);
                    }
                    // The file is recorded as failed only when the user confirms with OK. Either
                    // way the loop then ends at the break.
                    if (Integer.valueOf(JOptionPane.YES_OPTION).equals(dialog.getResult())) {
                        dataFailed_.add(file);
                    }
                } catch (Exception ex) {
                    final File ffile = file;
                    final RunnableWithReturnValue dialog = new RunnableWithReturnValue() {

                        public void run() {
                            final String stackTrace = AppUmzugshelferClassic.printStackTrace(ex);
                            final String msg = "Es ist ein unbekannter Fehler aufgetreten. Die Verarbeitung ist nicht vollständig.\n"
                                    + "Datei: '" + ffile + "'.\n\n"
                                    + "Bitte senden Sie diese Fehlermeldung an 'support@mailhelfer.example'.\n"
                                    + "(Sie können die Meldung mit Strg-V in Ihre Mail einfügen oder mit\n"
                                    + "Alt-Drucken einen Screenshot machen.)\n\n"
                                    + ex + "\n\nStacktrace:\n" + stackTrace;
                            narrowOptionPane.setMessageType(JOptionPane.WARNING_MESSAGE);
                            narrowOptionPane.setMessage(msg);
                            JDialog dialog = narrowOptionPane.createDialog(null, "Fehler!");
                            AppUmzugshelferClassic.StringToClipboard(msg);
                            dialog.setVisible(true);
                            result_ = narrowOptionPane.getValue();
                        }
                    };
                    try {
                        java.awt.EventQueue.invokeAndWait(dialog);
                    } catch (Exception ex1) {
                        System.err.println(ex1);
                    }
                    if (Integer.valueOf(JOptionPane.YES_OPTION).equals(dialog.getResult())) {
                        dataFailed_.add(file);
                    }
                } catch (Throwable ex) {
                    final File ffile = file;
                    final RunnableWithReturnValue dialog = new RunnableWithReturnValue() {

                        public void run() {
                            final String stackTrace = AppUmzugshelferClassic.printStackTrace(ex);
                            final String msg = "Es ist ein schwerer Fehler ist aufgetreten. Das Programm wird beendet.\n\n"
                                    + "Bitte senden Sie diese Fehlermeldung an 'support@mailhelfer.example'.\n"
                                    + "(Sie können die Meldung mit Strg-V in Ihre Mail einfügen oder mit\n"
                                    + "Alt-Drucken einen Screenshot machen.)\n"
                                    + "Datei: '" + ffile + "'.\n\n"
                                    + ex + "\n\nStacktrace:\n" + stackTrace;
                            narrowOptionPane.setMessageType(JOptionPane.WARNING_MESSAGE);
                            narrowOptionPane.setMessage(msg);
                            JDialog dialog = narrowOptionPane.createDialog(null, "Fehler!");
                            AppUmzugshelferClassic.StringToClipboard(msg);
                            dialog.setVisible(true);
                            result_ = narrowOptionPane.getValue();
                        }
                    };
                    try {
                        java.awt.EventQueue.invokeAndWait(dialog);
                    } catch (Exception ex1) {
                        System.err.println(ex1);
                    }
                    if (Integer.valueOf(JOptionPane.YES_OPTION).equals(dialog.getResult())) {
                        System.exit(2);
                    }
                }
                // every failure ends the loop unless it continued above
                break;
            } // while
            try {
                // Runs however the loop ended, except after System.exit. A failure here is only
                // printed, so the state updates below still happen.
                dest_.done();
            } catch (Exception ex) {
                System.err.println(ex);
            }


            // From here on, interrupt is ignored and showProgress disables the cancel button.
            canBeInterrupted_ = false;
            // Puts the failed files back behind any unprocessed ones, so data_ ends up listing
            // everything that was not converted.
            data_.addAll(dataFailed_);
            msg1_ = "Beendet";
        } // end of run()

        @Override
        public void threadHasDied() {
            // The worker's end is the only point where running_ returns to false after a
            // successful start. The cursor reset undoes the wait cursor that stopProcessing set.
            running_ = false;
            mainPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            updateGUIState();
        }

        /**
         * Example: with msg1_ "archiv.pfc" and a writer that counts duplicates, having written 10,
         * skipped 2 and seen 12 in total, the text is "archiv.pfc, Mails: 10 neu, 2 doppelt, 12
         * gesamt.". Without duplicate counting it becomes "archiv.pfc, 12 Mails verarbeitet.".
         */
        public void showProgress() {
            String message = "";
            if (msg1_ != null) {
                if (!msg1_.equals("")) {
                    if (dest_.countsSkippedMails()) {
                        message = msg1_ + ", Mails: " + dest_.getMailsWritten()
                                + " neu, " + dest_.getMailsSkipped() + " doppelt, "
                                + dest_.getMailsTotal() + " gesamt.";
                    } else {
                        message = msg1_ + ", " + dest_.getMailsTotal() + " Mails verarbeitet.";
                    }
                } else {
                    // An empty name gives an empty status text rather than counters with no file
                    // name in front of them.
                    message = msg1_;
                }
            }
            view_.setText(message);
            // The details button appears as soon as the parser has reported anything.
            jButtonDetails.setVisible(!messageFrame_.isEmpty());
            // Cancel stays enabled only while no interrupt has been requested and the thread still
            // accepts one.
            jButtonCancel.setEnabled(!isInterrupted() && canBeInterrupted_);
        }

        @Override
        public void interrupt() {
            // After parsing and done() have finished, the request is dropped.
            if (canBeInterrupted_) {
                super.interrupt();
            }
        }
    }

    private void showLicenseInfo() {
        // Shows the license text panel to registered copies and the plain notice label to everyone
        // else. Both come from initComponents, and neither is placed on a card.
        boolean reg = Registrierung.isRegistered();
        if (reg) {
            JOptionPane.showMessageDialog(null, jPanelIsRegistered,
                    "E-Mail-Umzugshelfer (Standard)",
                    JOptionPane.PLAIN_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(null, jLabelNotRegistered,
                    "E-Mail-Umzugshelfer (Standard)",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Toggles on running_: start when idle, stop when a run is active. It always ends with
     * updateGUIState, so the buttons match the new state.
     */
    private void startStopProcessing() {
        if (!running_) {
            // Clears the previous run's completion or abort text, so it cannot reappear when a new
            // start is cancelled in a chooser.
            jLabelMessage.setVisible(false);
            jLabelMessage.setText("");
            if (sourceFile_ == null) {
                JOptionPane.showMessageDialog(mainPanel, "Bitte wählen Sie zunächst "
                        + "Dateien aus, die verarbeitet werden sollen.",
                        "Keine Dateien gewählt.",
                        JOptionPane.INFORMATION_MESSAGE);
            } else {
                // running_ becomes true only when startProcessing has actually launched the
                // thread. A cancelled chooser or a failed writer leaves it false, and
                // updateGUIState keeps the current card.
                running_ = startProcessing();
            }
        } else {
            stopProcessing();
        }
        updateGUIState();
    }

    /**
     *
     * @return boolean true, wenn die Verarbeitung gestartet werden konnte
     */
    private boolean startProcessing() {
        MailWriter mailWriter = null;
        // Mbox is used only when its radio is selected; every other state means EML.
        if (jRadioMbox.isSelected()) {
            // Created on first use and kept, so later runs reopen in the last output folder.
            if (fileChooserMbox_ == null) {
                fileChooserMbox_ = new JFileChooser();
            }
            // The proposed name is the source path plus ".mbox". Example: C:\Mail\archiv.pfc
            // becomes C:\Mail\archiv.pfc.mbox.
            fileChooserMbox_.setSelectedFile(new File(sourceFile_.getAbsoluteFile() + ".mbox"));
            File outFile = Tools.chooseMboxOutputFile(fileChooserMbox_);
            // A null file means the user cancelled the dialog, so nothing starts.
            if (outFile == null) {
                return false;
            }
            try {
                // If creating the writer fails, the cause is printed and false is returned, so
                // running_ stays false and the wizard stays on its card.
                mailWriter = new MboxMailWriter(outFile);
            } catch (Exception ex) {
                System.err.println(ex);
                return false;
            }
            // The text is prepared now but stays hidden until updateGUIState finds the run ended.
            jLabelMessage.setText(mboxMessage.replace(":::OUTFILE:::", outFile.getName()));
        } else {
            File outDir = null;
            outDir = dirChooser_.chooseEMLOutputFolder();
            if (outDir == null) {
                return false;
            }
            try {
                mailWriter = new EmlFilesMailWriter(outDir);
            } catch (Exception ex) {
                System.err.println(ex);
                return false;
            }
            jLabelMessage.setText(emlMessage.replace(":::OUTFILE:::", outDir.getName()));
        }
        // Cleared before the new thread starts, so the details window and button reflect only this
        // run.
        messageFrame_.clear();
        // Wraps the single source file in a one-element array. statusMessageLabel becomes the
        // thread's view_ for progress text.
        pfcThread_ = new ProcessPFCFilesThread(new File[]{sourceFile_}, mailWriter, statusMessageLabel, 250);
        pfcThread_.start();
        return true;
    }

    private void stopProcessing() {
        if (pfcThread_ != null && pfcThread_.isAlive()) {
            // The wait cursor stays until threadHasDied restores the default cursor. Cancel is
            // disabled right away so a second click cannot send another request.
            mainPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            jButtonCancel.setEnabled(false);
            // running_ stays true here; only threadHasDied clears it once the worker has really
            // finished.
            pfcThread_.interrupt();
        } else {
            // With no live thread there is nothing to wait for, so the state is reset directly.
            pfcThread_ = null;
            running_ = false;
        }
    }

    private void selectSourceFile() {

        // The chooser is configured only on first use. Later calls reuse it with its last folder
        // and filter.
        JFileChooser fc = fileChooser_;
        if (fileChooser_ == null) {
            fileChooser_ = new JFileChooser();
            fc = fileChooser_;
            fc.setAcceptAllFileFilterUsed(true);
            // Accepts a single file only, which is what sourceFile_ and the one-element array in
            // startProcessing expect.
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setMultiSelectionEnabled(false);
            fc.resetChoosableFileFilters();
            if (fileExtensionsFilter_ != null) {
                fc.setFileFilter(fileExtensionsFilter_);
            }
            fc.setDialogTitle("Wählen Sie eine AOL-Ablage-Datei.");
        }

        // The dialog is positioned relative to the choose button. It returns APPROVE_OPTION only
        // when a file was actually confirmed.
        int returnVal = fc.showOpenDialog(jButtonChooseFile);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            jButtonToStep3.setEnabled(true);
            // The compact card's start button and file label are kept in step with the wizard's,
            // so both views show the same choice.
            jButton13.setEnabled(true);
            File pfcFile = fc.getSelectedFile();
            sourceFile_ = pfcFile;
            // Shows the full path in bold on an HTML label. Example: for C:\Mail\archiv.pfc the
            // second line reads C:\Mail\archiv.pfc.
            jLabelPFC.setText("<html>Ausgew&auml;hlte Datei:<br>" + "<b>" + pfcFile + "</b></html>");
            jLabelPFC1.setText("<html>Ausgew&auml;hlte Datei:<br>" + "<b>" + pfcFile + "</b></html>");
        } else {
            // Cancelling also discards any earlier choice, which disables the forward buttons and
            // blocks a start until a file is chosen again.
            jButtonToStep3.setEnabled(false);
            jButton13.setEnabled(false);
            jLabelPFC.setText("");
            jLabelPFC1.setText("");
            sourceFile_ = null;
        }
    }

    public void updateGUIState() {
        if (running_) {
            // A running conversion always switches to the progress card. When nothing is running,
            // the current card is left as it is.
            CardLayout cl = (CardLayout) (mainPanel.getLayout());
            cl.show(mainPanel, "cardProgress");
            jLabelProgressCaption.setText("<html><h2>E-Mails werden konvertiert.</h2></html>");
        } else {
            // The caption changes as soon as running_ is false. This happens both after a finished
            // run and when a start was abandoned in a chooser.
            jLabelProgressCaption.setText("<html><h2>Verarbeitung beendet.</h2></html>");
            // The completion or abort text is revealed only when one was set. An abandoned start
            // cleared it, so it stays hidden.
            if (!jLabelMessage.getText().equals("")) {
                jLabelMessage.setVisible(true);
            }
        }
        // Also checked here, because messages may arrive between the last showProgress call and
        // the end of the run.
        jButtonDetails.setVisible(!messageFrame_.isEmpty());
        jLabelTyping.setVisible(running_);
        jButtonChooseFile.setEnabled(!running_);
        jRadioEml.setEnabled(!running_);
        // "Again" and "Start" appear only when idle, and "Cancel" only while running, so only
        // buttons that fit the current state are visible.
        jButtonAgain.setVisible(!running_);
        jRadioMbox.setEnabled(!running_);
        jButtonStart.setVisible(!running_);
        jButtonCancel.setVisible(running_);
        // Reset to indeterminate on every call. A determinate value left by a task therefore does
        // not carry over into the busy display.
        progressBar.setIndeterminate(true);
        progressBar.setVisible(running_);
    }
}
