/*
 * Swing panel that lets the user pick PFC files, choose an output format (POP3 directory, one mbox
 * file or an EML folder) and convert the files on a background thread. Start and Cancel both go
 * through startStopProcessing, which either builds a MailWriter for the chosen format and launches
 * ProcessPFCFilesThread, or interrupts the thread already running. The worker takes files from its
 * own copy of the list, hands each to AOLParser with the shared message display, and shows modal
 * error dialogs on the Swing thread through invokeAndWait. The running_ flag is shared by both
 * sides: startProcessing's result sets it and threadHasDied clears it, while updateGUIState
 * mirrors it onto the controls and every registered LockGUIListener.
 */
package de.lanvebex.umzugshelferpro;

import de.lanvebex.aol.AOLParser;
import de.lanvebex.aol.EmlFilesMailWriter;
import de.lanvebex.aol.MailWriter;
import de.lanvebex.aol.MboxMailWriterNotClosing;
import de.lanvebex.tools.LockGUIListener;
import de.lanvebex.tools.LockGUISource;
import de.lanvebex.tools.Tools;
import de.lanvebex.tools.filefinder.AolPfcMatcher;
import de.lanvebex.tools.filefinder.FileExtFilter;
import de.lanvebex.tools.swingthreads.ConcurrentMessageDisplay;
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

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JPanelPfc extends JPanel implements LockGUISource
{
	/**
	 * Worker of the current or last run; stopProcessing uses it to tell whether a conversion is
	 * still alive.
	 */
	private ProcessPFCFilesThread pfcThread_ = null;
  /**
   * Collects the parser's messages for the run; it is cleared before each start, and the Details
   * button appears only once it holds something.
   */
  private ConcurrentMessageDisplay messageFrame_;
	/**
	 * Target folder for the POP3 option; while it is null, starting with that option silently does
	 * nothing.
	 */
	private File pop3Directory_;
  /**
   * Label that receives the worker's progress text; it must be set before a run starts, because
   * showProgress writes to it without a null check.
   */
  private JLabel statusMessageLabel_;
  /**
   * Supplies the EML output folder; it has to be injected before the EML option is used.
   */
  private EmlDirectoryChooser dirChooser_;

  /**
   * Besides storing the POP3 folder, this installs a fresh AolPfcMatcher on the file chooser, as
   * the constructor also does.
   */
  public void setPop3ServerDirectory(File pop3Dir)
  {
    jPanelMultipleFilesChooser.setFileMatcher(new AolPfcMatcher());
    pop3Directory_ = pop3Dir;
  }

  public void setStatusMessageLabel(JLabel label)
  {
    statusMessageLabel_ = label;
  }

  public void setDirChooser(EmlDirectoryChooser dirChooser)
  {
    dirChooser_ = dirChooser;
  }


  /**
   * Created on the first mbox run and then reused, so the dialog keeps its last directory between
   * runs.
   */
  private JFileChooser fileChooser_ = null;
	
  /**
   * True from a successful startProcessing until threadHasDied; it decides whether the shared
   * Start/Cancel handler starts or stops.
   */
  private boolean running_ = false;

  public JPanelPfc()
  {
    initComponents();
    messageFrame_ = new ConcurrentMessageDisplay();
    // Runs once here so the initial visibility matches the idle state, with Cancel and the busy
    // label hidden.
    updateGUIState();
    jPanelMultipleFilesChooser.setFileMatcher(new AolPfcMatcher());
    // The empty string in the extension list matches the "*." entry in the description, next to
    // the pfc extension.
    jPanelMultipleFilesChooser.setFileExtensionsFilter(new FileExtFilter("AOL Personal Filing Cabinet (*.pfc, *.)", new String[] { "pfc", "" }));
    jPanelMultipleFilesChooser.setSearchDialogTitle("Suchen nach PFC-Dateien und AOL-Datenbanken...");
    // Lets the user add files by hand even when the matcher would reject them.
    jPanelMultipleFilesChooser.setAllowManuallySelectUnmatchedFiles(true);
  }



  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()//GEN-BEGIN:initComponents
  {

    buttonGroup = new javax.swing.ButtonGroup();
    jPanelMultipleFilesChooser = new de.lanvebex.tools.filefinder.JPanelMultipleFilesChooser();
    jPanelOutputFormat = new javax.swing.JPanel();
    jRadioPop3 = new javax.swing.JRadioButton();
    jRadioMbox = new javax.swing.JRadioButton();
    jRadioEml = new javax.swing.JRadioButton();
    jButtonStart = new javax.swing.JButton();
    jButtonCancel = new javax.swing.JButton();
    jLabelTyping = new javax.swing.JLabel();
    jButtonDetails = new javax.swing.JButton();

    setName("Form"); // NOI18N

    // Texts, icons and border titles are looked up in this resource map by component-name keys
    // such as "jRadioPop3.text".
    org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(de.lanvebex.umzugshelferpro.AppUmzugshelferPro.class).getContext().getResourceMap(JPanelPfc.class);
    jPanelMultipleFilesChooser.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanelMultipleFilesChooser.border.title"))); // NOI18N
    jPanelMultipleFilesChooser.setName("jPanelMultipleFilesChooser"); // NOI18N

    jPanelOutputFormat.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanelOutputFormat.border.title"))); // NOI18N
    jPanelOutputFormat.setName("jPanelOutputFormat"); // NOI18N

    buttonGroup.add(jRadioPop3);
    // POP3 starts selected, and the button group keeps one option checked, so startProcessing
    // always finds a format.
    jRadioPop3.setSelected(true);
    jRadioPop3.setText(resourceMap.getString("jRadioPop3.text")); // NOI18N
    jRadioPop3.setName("jRadioPop3"); // NOI18N

    buttonGroup.add(jRadioMbox);
    jRadioMbox.setText(resourceMap.getString("jRadioMbox.text")); // NOI18N
    jRadioMbox.setName("jRadioMbox"); // NOI18N

    buttonGroup.add(jRadioEml);
    jRadioEml.setText(resourceMap.getString("jRadioEml.text")); // NOI18N
    jRadioEml.setName("jRadioEml"); // NOI18N

    javax.swing.GroupLayout jPanelOutputFormatLayout = new javax.swing.GroupLayout(jPanelOutputFormat);
    jPanelOutputFormat.setLayout(jPanelOutputFormatLayout);
    jPanelOutputFormatLayout.setHorizontalGroup(
      jPanelOutputFormatLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanelOutputFormatLayout.createSequentialGroup()
        .addGroup(jPanelOutputFormatLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(jRadioMbox)
          .addComponent(jRadioPop3)
          .addComponent(jRadioEml))
        .addContainerGap(131, Short.MAX_VALUE))
    );
    jPanelOutputFormatLayout.setVerticalGroup(
      jPanelOutputFormatLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanelOutputFormatLayout.createSequentialGroup()
        .addComponent(jRadioPop3)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jRadioMbox)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jRadioEml)
        .addContainerGap())
    );

    jButtonStart.setIcon(resourceMap.getIcon("jButtonStart.icon")); // NOI18N
    jButtonStart.setMnemonic('w');
    jButtonStart.setText(resourceMap.getString("jButtonStart.text")); // NOI18N
    jButtonStart.setName("jButtonStart"); // NOI18N
    jButtonStart.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonStartActionPerformed(evt);
      }
    });

    jButtonCancel.setIcon(resourceMap.getIcon("jButtonCancel.icon")); // NOI18N
    jButtonCancel.setMnemonic('a');
    jButtonCancel.setText(resourceMap.getString("jButtonCancel.text")); // NOI18N
    jButtonCancel.setName("jButtonCancel"); // NOI18N
    jButtonCancel.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonCancelActionPerformed(evt);
      }
    });

    jLabelTyping.setIcon(resourceMap.getIcon("jLabelTyping.icon")); // NOI18N
    jLabelTyping.setText(resourceMap.getString("jLabelTyping.text")); // NOI18N
    jLabelTyping.setName("jLabelTyping"); // NOI18N

    jButtonDetails.setText(resourceMap.getString("jButtonDetails.text")); // NOI18N
    jButtonDetails.setName("jButtonDetails"); // NOI18N
    jButtonDetails.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonDetailsActionPerformed(evt);
      }
    });

    // Generated layout: the file chooser fills the top and grows, the format panel sits below it,
    // and the button row is at the bottom with a flexible gap before Details.
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(jPanelMultipleFilesChooser, javax.swing.GroupLayout.DEFAULT_SIZE, 570, Short.MAX_VALUE)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jButtonStart)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jButtonCancel)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addComponent(jLabelTyping)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 41, Short.MAX_VALUE)
        .addComponent(jButtonDetails)
        .addContainerGap())
      .addComponent(jPanelOutputFormat, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addComponent(jPanelMultipleFilesChooser, javax.swing.GroupLayout.DEFAULT_SIZE, 194, Short.MAX_VALUE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jPanelOutputFormat, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
          .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
            .addComponent(jButtonStart)
            .addComponent(jButtonCancel))
          .addComponent(jButtonDetails)
          .addComponent(jLabelTyping, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addContainerGap())
    );
  }//GEN-END:initComponents

	/**
	 * Start and Cancel share one toggle; running_ decides which action happens, so only one of the
	 * two buttons is visible at a time.
	 */
	private void jButtonStartActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonStartActionPerformed
  {//GEN-HEADEREND:event_jButtonStartActionPerformed
    startStopProcessing();
  }//GEN-LAST:event_jButtonStartActionPerformed

  private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCancelActionPerformed
  {//GEN-HEADEREND:event_jButtonCancelActionPerformed
    startStopProcessing();
  }//GEN-LAST:event_jButtonCancelActionPerformed

  /**
   * Opens the collected parser messages; the button exists only while the display is not empty.
   */
  private void jButtonDetailsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonDetailsActionPerformed
  {//GEN-HEADEREND:event_jButtonDetailsActionPerformed
    messageFrame_.setFrameVisible(true);
  }//GEN-LAST:event_jButtonDetailsActionPerformed


	/**
	 * With no files chosen, an info dialog is shown and nothing starts. The GUI state is refreshed
	 * on every path, so a failed or cancelled start puts the controls back to idle.
	 */
	private void startStopProcessing()
  {
		if (!running_)
    {
			if (jPanelMultipleFilesChooser.isEmpty())
				JOptionPane.showMessageDialog(this, "Bitte wählen Sie zunächst Dateien aus, die verarbeitet werden sollen.", "Keine Dateien gewählt.", JOptionPane.INFORMATION_MESSAGE);
			else
      {
				// running_ becomes true only if a writer was created and the thread was launched;
				// any chooser cancel or writer error leaves the panel idle.
				running_ = startProcessing();
			}
		}
    else
    {
			stopProcessing();
		}
		updateGUIState();
	}
	
	/**
	 * Builds the MailWriter for the selected format and starts the worker. It returns false
	 * without a message when the user cancels a chooser or the writer throws; the exception is
	 * only printed to System.err.
	 */
	private boolean startProcessing()
  {
		File outDir;
		MailWriter mailWriter = null;
		if (jRadioMbox.isSelected())
    {
			if (fileChooser_ == null)
				fileChooser_ = new JFileChooser();
			// A null result means the user dismissed the file dialog, which aborts the start.
			File outFile = Tools.chooseMboxOutputFile(fileChooser_);
			if (outFile == null) return false;
      try
      {
        mailWriter = new MboxMailWriterNotClosing(outFile);
      }
      catch (Exception ex)
      {
        System.err.println(ex);
        return false;
      }
		}
    else
    {
      // Both folder-based formats share the EmlFilesMailWriter below; they differ only in where
      // the folder comes from.
      outDir = null;
      if (jRadioEml.isSelected())
      {
        outDir = dirChooser_.chooseEMLOutputFolder();
        if (outDir == null) return false;
      }
      else if (jRadioPop3.isSelected())
      {
        outDir = pop3Directory_;
        if (outDir == null) return false;
      }
			try
			{
				mailWriter = new EmlFilesMailWriter(outDir);
			}
			catch (Exception ex)
			{
				System.err.println(ex);
				return false;
			}
		}

		// Clearing first keeps messages from an earlier run out of the Details view.
		messageFrame_.clear();
		// The chooser's current list is passed in, and the worker copies it. The 250 is handed on
		// to the thread's initWatcher as its watcher delay.
		pfcThread_ = new ProcessPFCFilesThread(jPanelMultipleFilesChooser.getList(), mailWriter, statusMessageLabel_, 250);
		pfcThread_.start();
		return true;
	}

	/**
	 * A finished or missing thread just resets the state. A live one is only asked to stop, and
	 * running_ stays true until threadHasDied reports the end.
	 */
	private void stopProcessing()
  {
		if ((pfcThread_ == null) || (!pfcThread_.isAlive()))
    {
			pfcThread_ = null;
			running_ = false;
		}
    else
    {
			// The wait cursor goes on the container two levels up, and Cancel is disabled so the
			// interrupt is not sent twice; threadHasDied undoes both.
			getParent().getParent().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			jButtonCancel.setEnabled(false);
			pfcThread_.interrupt();
		}		
	}
	
	/**
	 * Pushes running_ onto every control. While running, the file list and format choices are
	 * locked, Start is swapped for Cancel and the busy label shows, and each LockGUIListener
	 * receives the same lock flag.
	 */
	public void updateGUIState()
  {
		jButtonDetails.setVisible(!messageFrame_.isEmpty());
		jLabelTyping.setVisible(running_);
		jPanelMultipleFilesChooser.setLocked(running_);
		jRadioEml.setEnabled(!running_);
		jRadioMbox.setEnabled(!running_);
    jRadioPop3.setEnabled(!running_);
		jButtonStart.setVisible(!running_);
		jButtonCancel.setVisible(running_);
    Iterator it = lockGuiListeners_.iterator();
    while (it.hasNext())
    {
      LockGUIListener item = (LockGUIListener) it.next();
      item.setLocked(running_);
    }
	}

  /**
   * Other views that must lock during a run; updateGUIState notifies each one of them.
   */
  private ArrayList<LockGUIListener> lockGuiListeners_ = new ArrayList<LockGUIListener>();

  public void addLockGUIListener(LockGUIListener listener)
  {
    // Duplicates are detected with equals, so registering the same listener twice has no effect.
    if (!lockGuiListeners_.contains(listener))
      lockGuiListeners_.add(listener);
  }

	// die Import-Threadklasse
  private class ProcessPFCFilesThread extends WatchableThread
  {
    /**
     * Cleared once all files are done, after which interrupt is ignored and showProgress keeps
     * Cancel disabled.
     */
    private boolean canBeInterrupted_;
    /**
     * Total number of files at start, used as the denominator in the progress text.
     */
    private int count_;
    /**
     * File part of the progress text, rewritten before each file and set to "Fertig" at the end.
     */
    private String msg1_;
    /**
     * Files still to do, taken from the end. After the run it is refilled with the failed files so
     * that showProgress shows them in the chooser again.
     */
    private Vector data_;
		/**
		 * Files whose parse failed or that the user chose to mark as failed; they are added back
		 * to data_ when the run ends.
		 */
		private Vector dataFailed_ = new Vector();
		private final MailWriter dest_;
    private JLabel view_;
		/**
		 * One option pane is shared by all error handlers; each handler overwrites its message and
		 * type before creating a dialog from it.
		 */
		private JOptionPane narrowOptionPane = AppUmzugshelferPro.getNarrowOptionPane(72);

    public ProcessPFCFilesThread(File[] files, MailWriter dest, JLabel view, int watcherDelay)
    {
			// The worker removes entries from data_ as it goes, so it works on its own Vector
			// rather than the caller's array.
			data_ = new Vector(Arrays.asList(files));  // kopieren!
			dest_ = dest;
      view_ = view;
			count_ = files.length;
			canBeInterrupted_ = true;
      msg1_ = "";
			initWatcher(watcherDelay);
		}

		/**
		 * Files are taken last-first. A parse that returns true moves straight on to the next
		 * file. Every other outcome ends the loop at the break below, unless the user chose to go
		 * on after an IOException. done() on the writer runs after the loop in every case.
		 */
		public void run()
    {
			AOLParser aolParser = new AOLParser(dest_);
			while (!data_.isEmpty())
      {
				int index = data_.size() - 1;
				File file = (File) data_.get(index);
				data_.remove(index);

				try
        {
          // Counts the file just removed. With 3 files, the first one taken leaves 2, which gives
          // "name (1/3)".
          msg1_ = file.getName() + " (" + (count_ - data_.size()) + "/" + count_ + ")";
					if (aolParser.parseFile(file, messageFrame_))
          {
						continue;
					}
					// The parser reported failure without throwing; the file is recorded and the
					// loop then ends at the break.
					dataFailed_.add(file);
				}
				catch (IOException ioex) 
        {
					dataFailed_.add(file);
          System.err.println(ioex);
          final File ffile = file;
          final IOException ex = ioex;
          // The dialog code runs on the Swing thread. First a yes/no question asks whether to go
          // on, then a detailed warning appears with the message already copied to the clipboard.
          RunnableWithReturnValue dialog = new RunnableWithReturnValue()
          {
            public void run()
            {
              result_ = JOptionPane.showConfirmDialog(null,
                "Die Datei\n'" + ffile +
                "'\nkonnte nicht verarbeitet werden. " +
                "Mit der nächsten " +
                "Datei fortsetzen?",
                "Fehler",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE);
              String stackTrace = AppUmzugshelferPro.printStackTrace(ex);
              String msg =  "Es ist ein Fehler aufgetreten.\n\n" +
                            "Bitte senden Sie diese Fehlermeldung an 'support@helpdesk.example'.\n" +
                            "(Sie können die Meldung mit Strg-V in Ihre Mail einfügen oder mit\n" +
                            "Alt-Drucken einen Screenshot machen.)\n\n" +
                            ex + "\n\nStacktrace:\n" + stackTrace;

              narrowOptionPane.setMessageType(JOptionPane.WARNING_MESSAGE);
              narrowOptionPane.setMessage(msg);
              JDialog dialog = narrowOptionPane.createDialog(null, "Fehler!");
              AppUmzugshelferPro.StringToClipboard(msg);
              dialog.setVisible(true);
            }
          };


          try
          {
            // invokeAndWait blocks this worker until both dialogs are closed, so the result is
            // ready when it is read below.
            SwingUtilities.invokeAndWait(dialog);
          }
          catch (Exception theException)
          {
            System.err.println(theException);
          }
          // Yes skips to the next file; No, or closing the dialog, falls through to the break and
          // stops the run.
          if (Integer.valueOf(JOptionPane.YES_OPTION).equals(dialog.getResult()))
          {
            continue;
          }
				}
        catch (OutOfMemoryError err)
        {
          final File ffile = file;
          final OutOfMemoryError ex = err;

          // Unlike the IOException case, this handler offers no choice to go on: the loop always
          // stops after the warning.
          RunnableWithReturnValue dialog = new RunnableWithReturnValue()
          {
            public void run()
            {

              String stackTrace = AppUmzugshelferPro.printStackTrace(ex);
              String msg = "Es steht nicht genug Speicher zur Verfügung. Die Verarbeitung ist nicht vollständig.\n" +
                "Datei: '" + ffile + "'." + "\n\n" +
                "Bitte senden Sie diese Fehlermeldung an 'support@helpdesk.example'.\n" +
                "(Sie können die Meldung mit Strg-V in Ihre Mail einfügen oder mit\n" +
                "Alt-Drucken einen Screenshot machen.)" +
                "\n\n" +
                ex + "\n\nStacktrace:\n" + stackTrace;

              narrowOptionPane.setMessageType(JOptionPane.WARNING_MESSAGE);
              narrowOptionPane.setMessage(msg);
              JDialog dialog = narrowOptionPane.createDialog(null, "Fehler!");
              AppUmzugshelferPro.StringToClipboard(msg);
              dialog.setVisible(true);
              // The OK button gives YES_OPTION; closing the dialog gives null.
              result_ = narrowOptionPane.getValue();
            }
          };


          try
          {
            SwingUtilities.invokeAndWait(dialog);
          }
          catch (Exception theException)
          {
            System.err.println(theException);
          }
          // The file goes on the failed list only when the dialog returns YES_OPTION; either way
          // the break below ends the run.
          if (Integer.valueOf(JOptionPane.YES_OPTION).equals(dialog.getResult()))
          {
            dataFailed_.add(file);
          }
        }
        catch (Exception ex) {
          final File ffile = file;
          final Exception ex2 = ex;
          // Same handling as the memory case, for any other exception from parsing or from the
          // progress text.
          RunnableWithReturnValue dialog = new RunnableWithReturnValue()
          {
            public void run()
            {
              String stackTrace = AppUmzugshelferPro.printStackTrace(ex);
              String msg = "Es ist ein unbekannter Fehler aufgetreten. Die Verarbeitung ist nicht vollständig.\n" +
                "Datei: '" + ffile + "'." + "\n\n" +
                "Bitte senden Sie diese Fehlermeldung an 'support@helpdesk.example'.\n" +
                "(Sie können die Meldung mit Strg-V in Ihre Mail einfügen oder mit\n" +
                "Alt-Drucken einen Screenshot machen.)" +
                "\n\n" +
                ex2 + "\n\nStacktrace:\n" + stackTrace;
              
              narrowOptionPane.setMessageType(JOptionPane.WARNING_MESSAGE);
              narrowOptionPane.setMessage(msg);
              JDialog dialog = narrowOptionPane.createDialog(null, "Fehler!");
              AppUmzugshelferPro.StringToClipboard(msg);
              dialog.setVisible(true);
              result_ = narrowOptionPane.getValue();
            }
          };
          try
          {
            SwingUtilities.invokeAndWait(dialog);
          }
          catch (Exception theException)
          {
            System.err.println(theException);
          }
          // As above, only a YES_OPTION result records the file, and processing stops in both
          // cases.
          if (Integer.valueOf(JOptionPane.YES_OPTION).equals(dialog.getResult()))
          {
            dataFailed_.add(file);
          }
        }
        catch (Throwable tr)
        {
          // last chance
          final File ffile = file;
          final Throwable ex = tr;
          // Reached only for throwables the handlers above do not catch; the message says the
          // program will end.
          RunnableWithReturnValue dialog = new RunnableWithReturnValue()
          {
            public void run()
            {
              String stackTrace = AppUmzugshelferPro.printStackTrace(ex);
              String msg = "Es ist ein schwerer Fehler ist aufgetreten. Das Programm wird beendet.\n\n" +
                "Bitte senden Sie diese Fehlermeldung an 'support@helpdesk.example'.\n" +
                "(Sie können die Meldung mit Strg-V in Ihre Mail einfügen oder mit\n" +
                "Alt-Drucken einen Screenshot machen.)\n" +
                "Datei: '"+ ffile + "'." + "\n\n" +
                ex + "\n\nStacktrace:\n" + stackTrace;

              narrowOptionPane.setMessageType(JOptionPane.WARNING_MESSAGE);
              narrowOptionPane.setMessage(msg);
              JDialog dialog = narrowOptionPane.createDialog(null, "Fehler!");
              AppUmzugshelferPro.StringToClipboard(msg);
              dialog.setVisible(true);
              result_ = narrowOptionPane.getValue();
            }
          };
          try
          {
            SwingUtilities.invokeAndWait(dialog);
          }
          catch (Exception theException)
          {
            System.err.println(theException);
          }
          // Exit code 2 is used only when the dialog returns YES_OPTION; otherwise the loop stops
          // like the other error paths.
          if (Integer.valueOf(JOptionPane.YES_OPTION).equals(dialog.getResult()))
          {
            System.exit(2);
          }
        }
        // stop after a file that could not be processed
        break;
			}

			// fertig
      try
      {
        // Runs after normal completion and after a break alike; an error in done() is only
        // printed, so the cleanup below still runs.
        dest_.done();
      }
      catch (Exception ex)
      {
        System.err.println(ex);
      }
			// From here on interrupt is ignored, so the final cleanup cannot be cut short by a
			// late Cancel.
			canBeInterrupted_ = false;
			// Leaves the unprocessed files plus the failed ones in data_, so the chooser list ends
			// up showing what still needs to be handled.
			data_.addAll(dataFailed_);
      msg1_ = "Fertig";
		}
		
		/**
		 * Called when the worker ends. It resets running_, restores the normal cursor and
		 * re-enables Cancel, which stopProcessing had disabled, then refreshes the whole GUI.
		 */
		public void threadHasDied()
    {
			running_ = false;
			getParent().getParent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			jButtonCancel.setEnabled(true);
			updateGUIState();
		}
		
		/**
		 * Builds the status text from msg1_ and the writer's counters, for example "a.pfc (1/3),
		 * Mails: 5 neu, 2 doppelt, 7 gesamt."; an empty msg1_ clears the label. It also syncs the
		 * Details button, the file list and whether Cancel may be pressed.
		 */
		public void showProgress()
    {
        String message = "";
        if (msg1_!=null)
        {
          if (!msg1_.equals(""))
          {
            message = msg1_+
                        ", Mails: "+dest_.getMailsWritten()+" neu, "+
                        dest_.getMailsSkipped()+" doppelt, "+
                        dest_.getMailsTotal()+" gesamt.";
          }
          else
          {
            message = msg1_;
          }
        }
        view_.setText(message);
				jButtonDetails.setVisible(!messageFrame_.isEmpty());
				// Mirrors the remaining queue into the chooser, so files drop off the list as they
				// are taken.
				jPanelMultipleFilesChooser.setList(data_);
				jButtonCancel.setEnabled(!isInterrupted() && canBeInterrupted_);
		}

		/**
		 * Once canBeInterrupted_ is false the interrupt request is dropped, so the thread's
		 * interrupt flag stays unset.
		 */
		public void interrupt()
    {
			if (canBeInterrupted_)
				super.interrupt();
		}
	}
  private javax.swing.ButtonGroup buttonGroup;
  private javax.swing.JButton jButtonCancel;
  private javax.swing.JButton jButtonDetails;
  private javax.swing.JButton jButtonStart;
  private javax.swing.JLabel jLabelTyping;
  private de.lanvebex.tools.filefinder.JPanelMultipleFilesChooser jPanelMultipleFilesChooser;
  private javax.swing.JPanel jPanelOutputFormat;
  private javax.swing.JRadioButton jRadioEml;
  private javax.swing.JRadioButton jRadioMbox;
  private javax.swing.JRadioButton jRadioPop3;
  // End of variables declaration//GEN-END:variables
	
}
