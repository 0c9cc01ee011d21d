package de.lanvebex.umzugshelferclassic;

import de.lanvebex.tools.JPanelHelpViewer;

import javax.swing.JFrame;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Window with the program's help page. Title and page come from the resources of the runtime
 * class, so a subclass in another program shows that program's page.
 */
public class HelpViewer extends JFrame {

    public HelpViewer() {
        ResourceMap resourceMap = Application.getInstance(AppUmzugshelferClassic.class).getContext().getResourceMap(getClass());
        setTitle(resourceMap.getString("Form.title"));
        JPanelHelpViewer helpPanel = new JPanelHelpViewer();
        helpPanel.setPage(resourceMap.getString("helpPage"));
        getContentPane().add(helpPanel);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setSize(640, 520);
    }
}
