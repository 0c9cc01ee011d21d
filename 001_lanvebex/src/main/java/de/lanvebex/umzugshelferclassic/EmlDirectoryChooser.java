package de.lanvebex.umzugshelferclassic;

import de.lanvebex.pop3server.MailStore;
import de.lanvebex.tools.dirchooser.JDialogDirectoryChooser;

import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * File Chooser Dialog for selecting or creating a directory considered suitable
 * for storing EML-files. Empty directories and directories that already contain
 * EML-files are acceptable.
 */
public class EmlDirectoryChooser extends JDialogDirectoryChooser
{
   public EmlDirectoryChooser(Frame parent, boolean modal)
   {
      super(parent, modal);
   }
   
   /**
    * Lets the user choose the directory path where to store all previously
    * extracted e-mails (as EML-files).
    *
    * @return Selected folder, or null if the user cancelled the operation.
    */
   public File chooseEMLOutputFolder()
   {
      this.setTitle("Ordner zum Speichern der EML-Dateien wählen...");
      File outDir = null;

      // Reopens the chooser until the user cancels or picks a folder MailStore accepts; a rejected
      // folder only triggers a warning and another round.
      while (true)
      {
         //
         // let user choose the folder where to place the EML files
         //
         this.setVisible(true);
         // With a modal dialog, setVisible(true) blocks until it closes, so this reads the user's
         // final choice.
         outDir = getSelectedFolder();

         //
         // We only accept empty directories or directories that already
         // contain EML files.
         //
         if (outDir==null || MailStore.isMailDirectory(outDir))
         {
            break;
         }
         else
         {
            JOptionPane.showMessageDialog(
               this,
               "Der Ordner '" + getSelectedFolderName() + "' "
               + "enthält bereits andere Dateien. "
               + "Bitte wählen Sie einen "
               + "Ordner, der leer ist oder nur EML-Dateien enthält.",
               "Ordner nicht geeignet",
               JOptionPane.WARNING_MESSAGE
            );
         }
      }

      return outDir;
   }
}
