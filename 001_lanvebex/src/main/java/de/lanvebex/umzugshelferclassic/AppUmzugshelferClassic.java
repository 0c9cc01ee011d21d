/*
 * Entry point built on the Swing Application Framework: main calls launch, startup shows the main
 * view, and getApplication returns the single instance. The class also holds shared user-facing
 * texts: an error-reporting prompt, and a shareware notice in a plain-text version and an HTML
 * version. Static helpers build a line-wrapping option pane, turn a stack trace into text, and
 * copy text to the system clipboard.
 */
package de.lanvebex.umzugshelferclassic;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javax.swing.JOptionPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class AppUmzugshelferClassic extends SingleFrameApplication 
{
    /**
     * The prompt tells the user to paste the message with Ctrl-V, which matches text placed there
     * by StringToClipboard.
     */
    public static final String ERROR_MESSAGE
        = "Bitte senden Sie diese Fehlermeldung an 'mail@vendor.example'.\n"+
        "(Sie können die Meldung mit Strg-V in Ihre Mail einfügen oder mit\n"+
        "Alt-Drucken einen Screenshot machen.)";
    /**
     * Uses CRLF line ends and ASCII spellings; the HTML version below uses entities such as &uuml;
     * for the umlauts instead.
     */
    public static final String SW_MESSAGE_PLAIN
         = "\r\n\r\n=== SHAREWARE-HINWEIS ===\r\n"
         + "Der Text dieser Nachricht wurde um ein drittel gekuerzt.\r\n"
         + "Die Nachricht wurde mit der Shareware-Version des\r\n"
         + "E-Mail-Umzugshelfers erzeugt.\r\n"
         + "Die Vollversion ist unter\r\n"
         + "http://www.vendor.example erhaeltlich.\r\n"
         + "-------------------------\r\n";
    public static final String SW_MESSAGE_HTML
         = "\r\n<center><b>=== SHAREWARE-HINWEIS ===</b>\r\n"
         + "<br>Der Text dieser Nachricht wurde um ein drittel gek&uuml;rzt.\r\n"
         + "<br>Die Nachricht wurde mit der Shareware-Version des E-Mail-Umzugshelfers erzeugt.\r\n"
         + "<br>Die Vollversion ist unter <a href=\"http://www.vendor.example\">http://www.vendor.example</a> erh&auml;ltlich.\r\n"
         + "</center><hr>\r\n";

    /**
     * At startup create and show the main frame of the application.
     */
   @Override 
   protected void startup()
   {
      // Passes this application to the view, and show() makes the view's frame the main frame.
      show(new UmzugshelferClassicView(this));
   }

   /**
    * Left empty: no resources are injected into the specified window.
    */
   @Override 
   protected void configureWindow(Window root)
   {
   }

   /**
    * A convenient static getter for the application instance.
    * @return the instance of AppUmzugshelferClassic
    */
   public static AppUmzugshelferClassic getApplication() 
   {
      return Application.getInstance(AppUmzugshelferClassic.class);
   }

   /**
    * Main method launching the application.
    */
   public static void main(String[] args)
   {
      launch(AppUmzugshelferClassic.class, args);
   }
   
   public static String T = null;
   
   /**
    * JOptionPane wraps message strings longer than getMaxCharactersPerLineCount, which by default
    * is effectively unlimited; passing 60 makes long messages wrap at about 60 characters.
    */
   public static JOptionPane getNarrowOptionPane(final int maxCharactersPerLineCount)
   {
      return new NarrowOptionPane(maxCharactersPerLineCount);
   }
   
   private static class NarrowOptionPane extends JOptionPane 
   {
      int maxCharactersPerLineCount;

      NarrowOptionPane(int maxCharactersPerLineCount)
         {this.maxCharactersPerLineCount = maxCharactersPerLineCount;}

      @Override
      public int getMaxCharactersPerLineCount()
         {return maxCharactersPerLineCount;}
   }   
   
   /**
    * Fehlermeldungen
    */
   public static String printStackTrace(Throwable ex)
   {
      // Prints the exception and each frame to stderr. The returned text holds only the frames,
      // one per line, each ending in "\n", and is "" when there are no frames.
      StackTraceElement[] elem = ex.getStackTrace();
      System.err.println(ex);
      System.err.println();
      for (int i=0; i<elem.length; i++)
      {
         System.err.println(elem[i].toString());
      }
      String text = "";
      for (int i=0; i<elem.length; i++)
      {
         text += elem[i].toString()+"\n";
      }   
      
      return text;
   }
    
   /** copy message to clipboard */
   public static void StringToClipboard(String msg)
   {
      // Any exception from clipboard access is printed to stderr and not rethrown, so callers
      // continue either way.
      try
      {
         Clipboard systemClip = Toolkit.getDefaultToolkit().getSystemClipboard();
         systemClip.setContents(new StringSelection(msg), null);
      }
      catch (Exception ex)
      {
         System.err.println("StringToClipboard "+ex);
      }
   }   

      
}
