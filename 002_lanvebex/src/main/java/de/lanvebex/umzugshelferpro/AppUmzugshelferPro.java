package de.lanvebex.umzugshelferpro;

import de.lanvebex.umzugshelferclassic.AppUmzugshelferClassic;

import org.jdesktop.application.Application;

/**
 * The main class of the Pro program. The static helpers (getNarrowOptionPane, printStackTrace,
 * StringToClipboard) come from the Classic program's application class.
 */
public class AppUmzugshelferPro extends AppUmzugshelferClassic
{
   /**
    * At startup create and show the main frame of the application.
    */
   @Override
   protected void startup()
   {
      show(new UmzugshelferProView(this));
   }

   public static AppUmzugshelferPro getApplication()
   {
      return Application.getInstance(AppUmzugshelferPro.class);
   }

   public static void main(String[] args)
   {
      launch(AppUmzugshelferPro.class, args);
   }
}
