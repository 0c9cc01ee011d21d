/*
 * Builds the main window of a mail conversion tool: four tabbed panels, a menu, a status bar with
 * a message label, a progress bar and a busy animation, plus a help viewer. The constructor calls
 * initComponents first, then loads the frame icon and timers from the resource map, wires a
 * TaskMonitor into the status bar, and hands each panel the shared directory chooser, status label
 * and POP3 data directory. Panels call back through setLocked while they work, which disables the
 * tabs and runs the busy animation. The license dialog is queued to run after construction when
 * the registration check fails.
 */
package de.lanvebex.umzugshelferpro;

import de.lanvebex.aol.Registrierung;
import de.lanvebex.pop3server.JControllPanel;
import de.lanvebex.tools.LockGUIListener;
import de.lanvebex.tools.swingthreads.RunnableWithReturnValue;
import de.lanvebex.umzugshelferclassic.EmlDirectoryChooser;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileSystemView;

import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;

/**
 * The application's main frame.
 */
public class UmzugshelferProView extends FrameView implements LockGUIListener {

  /**
   * One help window shared by the F1 menu item and the toolbar button, so both show the same
   * instance; the constructor gives it the frame icon.
   */
  private HelpViewer helpViewer_ = new HelpViewer();
  /**
   * Static, so the icon can be read without a view instance; it stays null until the first view's
   * constructor has run.
   */
  private static Image frameIcon_ = null;
  private JButton jButton1;
  private JLabel jLabelFrameIcon;
  private JLabel jLabelNotRegistered;
  private JLabel jLabelRegistered;
  private JMenu jMenuInfo;
  private JMenuItem jMenuItem1;
  private JMenuItem jMenuItemHelp;
  private JMenuItem jMenuItemInfo;
  private JPanelEml jPanelEml;
  private JPanel jPanelIsRegistered;
  private JPanelMbox jPanelMbox;
  private JPanel jPanelNotRegistered;
  private JPanelPfc jPanelPfc;
  private JControllPanel jPanelPop3;
  private JScrollPane jScrollPane1;
  private JTabbedPane jTabbedPane1;
  private JTextArea jTextArea1;
  private JToolBar jToolBar1;
  private JPanel mainPanel;
  private JMenuBar menuBar;
  private JProgressBar progressBar;
  private JLabel statusAnimationLabel;
  private JLabel statusMessageLabel;
  private JPanel statusPanel;
  /**
   * The three final fields below are assigned once in the constructor, after initComponents has
   * created the labels the timers update.
   */
  private final Timer messageTimer;
  private final Timer busyIconTimer;
  private final Icon idleIcon;

  /**
   * Returns null if no view has been constructed yet, because the field is only set in the
   * constructor.
   */
  public static Image getMyFrameIcon() {
    return frameIcon_;
  }

  /**
   * The order matters: initComponents must run first, since every later step uses the labels, the
   * progress bar and the panels that it creates.
   */
  public UmzugshelferProView(SingleFrameApplication app) {
    super(app);

    initComponents();

    // status bar initialization - message timeout, idle icon and busy animation, etc
    ResourceMap resourceMap = getResourceMap();

    // das reine Framesymbol
    jLabelFrameIcon.setVisible(false);
    // The hidden jLabelFrameIcon uses the same resource key, so the window icon and that label
    // share one image.
    ImageIcon icon = resourceMap.getImageIcon("jLabelFrameIcon.icon");
    frameIcon_ = icon.getImage();
    getFrame().setIconImage(frameIcon_);
    this.helpViewer_.setIconImage(frameIcon_);

    //
    // die normale Statusleiste
    //
    int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
    // One-shot timer that blanks the status message once the configured timeout passes; restarting
    // it on each new message gives every message the full timeout.
    messageTimer = new Timer(messageTimeout, new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        statusMessageLabel.setText("");
      }
    });
    messageTimer.setRepeats(false);
    int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
    // The busyIcons array is filled by its field initializer, which Java runs before this
    // constructor body, so it already has its 15 slots and loads the keys "StatusBar.busyIcons[0]"
    // up to "StatusBar.busyIcons[14]".
    for (int i = 0; i < busyIcons.length; i++) {
      busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
    }
    busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Steps through the frames in a loop: at index 14 the next value is 15 % 15 = 0, so the
        // animation wraps to the first icon.
        busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
        statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
      }
    });
    idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
    statusAnimationLabel.setIcon(idleIcon);
    progressBar.setVisible(false);

    // connecting action tasks to status bar via TaskMonitor
    TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
    // The TaskMonitor reports property changes of framework tasks; this listener maps the four
    // property names it handles onto the status bar widgets and ignores any others.
    taskMonitor.addPropertyChangeListener(new PropertyChangeListener() {

      public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        if ("started".equals(propertyName)) {
          // Starting only when the timer is idle keeps a second task from resetting an animation
          // already in progress.
          if (!busyIconTimer.isRunning()) {
            statusAnimationLabel.setIcon(busyIcons[0]);
            busyIconIndex = 0;
            busyIconTimer.start();
          }
          // Until a "progress" value arrives, the bar runs in indeterminate mode because the
          // task's share of completed work is not yet known.
          progressBar.setVisible(true);
          progressBar.setIndeterminate(true);
        } else if ("done".equals(propertyName)) {
          // Stops the animation and hides the bar; resetting the value to 0 means the next
          // determinate run starts from an empty bar.
          busyIconTimer.stop();
          statusAnimationLabel.setIcon(idleIcon);
          progressBar.setVisible(false);
          progressBar.setValue(0);
        } else if ("message".equals(propertyName)) {
          // A null message becomes an empty string, so the label is cleared instead of failing,
          // and the clear timer starts again.
          String text = (String) (evt.getNewValue());
          statusMessageLabel.setText((text == null) ? "" : text);
          messageTimer.restart();
        } else if ("progress".equals(propertyName)) {
          // The new value is cast to Integer and unboxed; switching off indeterminate mode lets
          // the bar show it, for example 40 as 40 percent on the default 0 to 100 range.
          int value = (Integer) (evt.getNewValue());
          progressBar.setVisible(true);
          progressBar.setIndeterminate(false);
          progressBar.setValue(value);
        }
      }
    });

    // Initialisierung

    EmlDirectoryChooser dirChooser = new EmlDirectoryChooser(null, true);
    jPanelPfc.setDirChooser(dirChooser);
    jPanelMbox.setDirChooser(dirChooser);
    // Each of the four panels reports lock changes to this view, which then runs setLocked.
    jPanelPfc.addLockGUIListener(this);
    jPanelMbox.addLockGUIListener(this);
    jPanelEml.addLockGUIListener(this);
    jPanelPop3.addLockGUIListener(this);

    // All four panels write into this same label. Text set directly by a panel is cleared only
    // when the message timer fires, and that timer is restarted only by TaskMonitor "message"
    // events.
    jPanelPfc.setStatusMessageLabel(statusMessageLabel);
    jPanelMbox.setStatusMessageLabel(statusMessageLabel);
    jPanelEml.setStatusMessageLabel(statusMessageLabel);
    jPanelPop3.setStatusMessageLabel(statusMessageLabel);

    // das Pop3-Server-Verzeichnis wird bei Bedarf im Standardverzeichnis des Benutzers angelegt
    FileSystemView fsv = FileSystemView.getFileSystemView();
    File userDir = fsv.getDefaultDirectory();
    File mailDir = new File(userDir, "Umzugshelfer-Pop3Server-Dateien");
    if (!mailDir.exists()) {
      if (!mailDir.mkdirs()) {
        // The copy is needed because mailDir is reassigned on the next line, and the anonymous
        // class below may only capture a final variable.
        final File mailDirCopy = mailDir;
        // From here on, a null mailDir tells every panel that got it that no POP3 data directory
        // exists.
        mailDir = null;

        try {
          // This blocks until the user closes the error dialog. Any exception is only printed, and
          // construction continues with the null directory either way. The view is built on the
          // event thread, where invokeAndWait may not be called, so the dialog runs directly there.
          Runnable dialog = new RunnableWithReturnValue() {

            public void run() {
              JOptionPane.showMessageDialog(null, "Fehler: Das Datenverzeichnis f\u00fcr den POP3-Server\n" + "'" + mailDirCopy.toString() + "'\n" + "konnte nicht " + "angelegt werden. Der POP3-Server kann nicht " + "verwendet werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
            }
          };
          if (SwingUtilities.isEventDispatchThread()) {
            dialog.run();
          } else {
            SwingUtilities.invokeAndWait(dialog);
          }
        } catch (Exception ex) {
          System.err.println(ex);
        }
      }
    }

    // The same directory, or null after a failed creation, goes to the POP3 control panel and the
    // three conversion panels.
    jPanelPop3.setMailDirectory(mailDir);
    jPanelMbox.setPop3ServerDirectory(mailDir);
    jPanelEml.setPop3ServerDirectory(mailDir);
    jPanelPfc.setPop3ServerDirectory(mailDir);

    // Queued with invokeLater so the license dialog opens only after the constructor and the
    // current event have finished, rather than during window construction.
    SwingUtilities.invokeLater(new Runnable() {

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
  // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
  private void initComponents() {

    // Generated form setup: it creates every component, sets names, texts and icons from the
    // resource map, lays them out and finally installs the panels in the FrameView.
    mainPanel = new JPanel();
    jTabbedPane1 = new JTabbedPane();
    jPanelPfc = new JPanelPfc();
    jPanelMbox = new JPanelMbox();
    jPanelEml = new JPanelEml();
    jPanelPop3 = new JControllPanel();
    menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu();
    JMenuItem exitMenuItem = new JMenuItem();
    jMenuInfo = new JMenu();
    jMenuItemHelp = new JMenuItem();
    jMenuItem1 = new JMenuItem();
    jMenuItemInfo = new JMenuItem();
    statusPanel = new JPanel();
    jToolBar1 = new JToolBar();
    jButton1 = new JButton();
    progressBar = new JProgressBar();
    statusAnimationLabel = new JLabel();
    statusMessageLabel = new JLabel();
    jPanelIsRegistered = new JPanel();
    jLabelRegistered = new JLabel();
    jScrollPane1 = new JScrollPane();
    jTextArea1 = new JTextArea();
    jPanelNotRegistered = new JPanel();
    jLabelNotRegistered = new JLabel();
    jLabelFrameIcon = new JLabel();

    mainPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    mainPanel.setName("mainPanel"); // NOI18N

    jTabbedPane1.setName("jTabbedPane1"); // NOI18N

    jPanelPfc.setName("jPanelPfc"); // NOI18N

    // The resource map of this class supplies every text, icon and font below, each looked up
    // under a key built from the component name.
    ResourceMap resourceMap = Application.getInstance(de.lanvebex.umzugshelferpro.AppUmzugshelferPro.class).getContext().getResourceMap(UmzugshelferProView.class);
    // The tabs are added in a fixed order, so their indices are PFC 0, mbox 1, EML 2 and POP3 3.
    jTabbedPane1.addTab(resourceMap.getString("jPanelPfc.TabConstraints.tabTitle"), jPanelPfc); // NOI18N

    jPanelMbox.setName("jPanelMbox"); // NOI18N
    jTabbedPane1.addTab(resourceMap.getString("jPanelMbox.TabConstraints.tabTitle"), jPanelMbox); // NOI18N

    jPanelEml.setName("jPanelEml"); // NOI18N
    jTabbedPane1.addTab(resourceMap.getString("jPanelEml.TabConstraints.tabTitle"), jPanelEml); // NOI18N

    jPanelPop3.setName("jPanelPop3"); // NOI18N
    jTabbedPane1.addTab(resourceMap.getString("jPanelPop3.TabConstraints.tabTitle"), jPanelPop3); // NOI18N

    GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
    mainPanel.setLayout(mainPanelLayout);
    // The tabbed pane fills the main panel, with a preferred size of 499 by 395 that can grow up
    // to Short.MAX_VALUE in each direction.
    mainPanelLayout.setHorizontalGroup(
      mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 499, Short.MAX_VALUE)
    );
    mainPanelLayout.setVerticalGroup(
      mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 395, Short.MAX_VALUE)
    );

    menuBar.setName("menuBar"); // NOI18N

    fileMenu.setMnemonic('d');
    fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
    fileMenu.setName("fileMenu"); // NOI18N

    // Actions are looked up by name in the framework's action map for this view; setting text and
    // icon after setAction replaces the values the action supplied.
    ActionMap actionMap = Application.getInstance(de.lanvebex.umzugshelferpro.AppUmzugshelferPro.class).getContext().getActionMap(UmzugshelferProView.class, this);
    exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
    // Setting the accelerator to null removes any keyboard shortcut the "quit" action carries.
    exitMenuItem.setAccelerator(null);
    exitMenuItem.setIcon(resourceMap.getIcon("exitMenuItem.icon")); // NOI18N
    exitMenuItem.setText(resourceMap.getString("exitMenuItem.text")); // NOI18N
    exitMenuItem.setName("exitMenuItem"); // NOI18N
    fileMenu.add(exitMenuItem);

    menuBar.add(fileMenu);

    jMenuInfo.setText(resourceMap.getString("jMenuInfo.text")); // NOI18N
    jMenuInfo.setName("jMenuInfo"); // NOI18N
    jMenuInfo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jMenuInfoActionPerformed(evt);
      }
    });

    // F1 opens the help window from anywhere in the frame, without opening the menu first.
    jMenuItemHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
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

    // This item has both a mapped action and its own listener, so a click fires the "showAboutBox"
    // action and also opens the JDialogInfo dialog.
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

    statusPanel.setName("statusPanel"); // NOI18N

    jToolBar1.setFloatable(false);
    jToolBar1.setRollover(true);
    jToolBar1.setName("jToolBar1"); // NOI18N

    // The toolbar button is a second way to open the shared help window.
    jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
    jButton1.setFocusable(false);
    jButton1.setHorizontalTextPosition(SwingConstants.CENTER);
    jButton1.setName("jButton1"); // NOI18N
    jButton1.setVerticalTextPosition(SwingConstants.BOTTOM);
    jButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButton1ActionPerformed(evt);
      }
    });
    jToolBar1.add(jButton1);

    progressBar.setBorderPainted(false);
    progressBar.setName("progressBar"); // NOI18N

    statusAnimationLabel.setHorizontalAlignment(SwingConstants.LEFT);
    statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

    statusMessageLabel.setText(resourceMap.getString("statusMessageLabel.text")); // NOI18N
    statusMessageLabel.setName("statusMessageLabel"); // NOI18N

    GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
    statusPanel.setLayout(statusPanelLayout);
    // From left to right, the status bar holds the toolbar, an 18 pixel gap, a message label that
    // takes the spare width, a progress bar 27 pixels wide and a 24 pixel animation icon.
    statusPanelLayout.setHorizontalGroup(
      statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(statusPanelLayout.createSequentialGroup()
        .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addGap(18, 18, 18)
        .addComponent(statusMessageLabel, GroupLayout.DEFAULT_SIZE, 365, Short.MAX_VALUE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(statusAnimationLabel, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
        .addContainerGap())
    );
    statusPanelLayout.setVerticalGroup(
      statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addComponent(statusMessageLabel, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
      .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
      .addGroup(statusPanelLayout.createSequentialGroup()
        .addComponent(statusAnimationLabel, GroupLayout.DEFAULT_SIZE, 16, Short.MAX_VALUE)
        .addContainerGap())
    );

    // This panel and jPanelNotRegistered are never added to the frame; showLicenseInfo uses them
    // as the content of a message dialog.
    jPanelIsRegistered.setName("jPanelIsRegistered"); // NOI18N

    jLabelRegistered.setText(resourceMap.getString("jLabelRegistered.text")); // NOI18N
    jLabelRegistered.setName("jLabelRegistered"); // NOI18N

    jScrollPane1.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("jScrollPane1.border.title"))); // NOI18N
    jScrollPane1.setName("jScrollPane1"); // NOI18N

    jTextArea1.setColumns(20);
    jTextArea1.setEditable(false);
    jTextArea1.setFont(resourceMap.getFont("jTextArea1.font")); // NOI18N
    jTextArea1.setRows(5);
    // The license text is read once, when the form is built, and not refreshed afterwards.
    jTextArea1.setText(Registrierung.getLicenseText());
    jTextArea1.setName("jTextArea1"); // NOI18N
    jScrollPane1.setViewportView(jTextArea1);

    GroupLayout jPanelIsRegisteredLayout = new GroupLayout(jPanelIsRegistered);
    jPanelIsRegistered.setLayout(jPanelIsRegisteredLayout);
    jPanelIsRegisteredLayout.setHorizontalGroup(
      jPanelIsRegisteredLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(jLabelRegistered, GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
      .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
    );
    jPanelIsRegisteredLayout.setVerticalGroup(
      jPanelIsRegisteredLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(jPanelIsRegisteredLayout.createSequentialGroup()
        .addComponent(jLabelRegistered)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 236, Short.MAX_VALUE))
    );

    jPanelNotRegistered.setName("jPanelNotRegistered"); // NOI18N

    jLabelNotRegistered.setText(resourceMap.getString("jLabelNotRegistered.text")); // NOI18N
    jLabelNotRegistered.setName("jLabelNotRegistered"); // NOI18N

    GroupLayout jPanelNotRegisteredLayout = new GroupLayout(jPanelNotRegistered);
    jPanelNotRegistered.setLayout(jPanelNotRegisteredLayout);
    jPanelNotRegisteredLayout.setHorizontalGroup(
      jPanelNotRegisteredLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 396, Short.MAX_VALUE)
      .addGroup(jPanelNotRegisteredLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(jLabelNotRegistered, GroupLayout.DEFAULT_SIZE, 396, Short.MAX_VALUE))
    );
    jPanelNotRegisteredLayout.setVerticalGroup(
      jPanelNotRegisteredLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 161, Short.MAX_VALUE)
      .addGroup(jPanelNotRegisteredLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(jLabelNotRegistered, GroupLayout.PREFERRED_SIZE, 161, Short.MAX_VALUE))
    );

    // This label is hidden in the constructor; it exists so the frame icon resource is attached to
    // a component.
    jLabelFrameIcon.setIcon(resourceMap.getIcon("jLabelFrameIcon.icon")); // NOI18N
    jLabelFrameIcon.setText(resourceMap.getString("jLabelFrameIcon.text")); // NOI18N
    jLabelFrameIcon.setName("jLabelFrameIcon"); // NOI18N

    // Hands the built panels to FrameView, which places them in the application frame as content,
    // menu bar and status bar.
    setComponent(mainPanel);
    setMenuBar(menuBar);
    setStatusBar(statusPanel);
  }// </editor-fold>

  private void jMenuItemHelpActionPerformed(ActionEvent evt) {
    // setVisible on the same instance brings back the existing help window rather than creating a
    // new one.
    helpViewer_.setVisible(true);
  }

  private void jMenuInfoActionPerformed(ActionEvent evt) {
  }

  private void jMenuItemInfoActionPerformed(ActionEvent evt) {
    // The info dialog is modal, so setVisible blocks until the user closes it; it is centred on
    // the main frame and shows the shared frame icon.
    JFrame mainFrame = AppUmzugshelferPro.getApplication().getMainFrame();
    JDialog info = new JDialogInfo(mainFrame, true);
    info.setIconImage(frameIcon_);
    info.setLocationRelativeTo(mainFrame);
    info.setVisible(true);
  }

  private void jMenuItem1ActionPerformed(ActionEvent evt) {
    showLicenseInfo();
  }

  private void jButton1ActionPerformed(ActionEvent evt) {
    helpViewer_.setVisible(true);
  }

  /**
   * Holds the 15 animation frames loaded in the constructor; busyIconIndex is the frame currently
   * shown and is advanced only by busyIconTimer.
   */
  private final Icon[] busyIcons = new Icon[15];
  private int busyIconIndex = 0;

  /**
   * Disabling the tabbed pane while locked stops the user from switching panels during a running
   * job. restart keeps the current frame index, and unlocking returns to the idle icon. The
   * progress bar is left as it is.
   */
  public void setLocked(boolean locked) {
    jTabbedPane1.setEnabled(!locked);
    if (locked) {
      busyIconTimer.restart();
    } else {
      busyIconTimer.stop();
      statusAnimationLabel.setIcon(idleIcon);
    }
  }

  private void programmeInfo() {
    String msg = "<html>\n" + "<b>E-Mail-Umzugshelfer</b><br>\n" + "Version 1.080822<br>\n" + "Copyright (C) 2005-08 by Max Mustermann<br>\n" + "Alle Rechte vorbehalten.<br>\n" + "<br>\n" + "Homepage:\n" + "<a href=\"http://www.mailmove.example\">http://www.mailmove.example</a><br>\n" + "E-Mail: <a href=\"mailto:mail@mailmove.example\">mail@mailmove.example</a><br>\n" + "<br>\n" + "<hr>\n" + "<br>\n" + "Der E-Mail-Umzugshelfer konvertiert E-Mails aus <b>AOL</b><br>\n" + "in Formate, die von anderen Mail-Programmen wie z.B.<br>\n" + "<b>Thunderbird</b>, <b>Outlook-Express</b>, <b>Mozilla</b> oder<br>\n" + "<b>Evolution</b> verstanden werden.";

    // Swing renders a message string that starts with "<html>" as HTML, which is what makes the
    // bold text and line breaks show.
    JOptionPane.showMessageDialog(jTabbedPane1, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Shows the registered panel with the license text, or only the not-registered label, depending
   * on the registration check made at call time; the null parent centres the dialog on the screen.
   */
  private void showLicenseInfo() {
    boolean reg = Registrierung.isRegistered();
    if (reg) {
      JOptionPane.showMessageDialog(null, jPanelIsRegistered, "E-Mail-Umzugshelfer Pro", JOptionPane.PLAIN_MESSAGE);
    } else {
      JOptionPane.showMessageDialog(null, jLabelNotRegistered, "E-Mail-Umzugshelfer Pro", JOptionPane.INFORMATION_MESSAGE);
    }
  }
}
