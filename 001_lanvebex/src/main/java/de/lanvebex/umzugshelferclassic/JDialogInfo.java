package de.lanvebex.umzugshelferclassic;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * The About dialog: program name, version and copyright line from the resources of the runtime
 * class, and a close button.
 */
public class JDialogInfo extends JDialog {

    public JDialogInfo(Frame parent, boolean modal) {
        super(parent, modal);
        // Looking resources up by getClass() lets a subclass supply its own texts under the same
        // keys.
        ResourceMap resourceMap = Application.getInstance(AppUmzugshelferClassic.class).getContext().getResourceMap(getClass());
        setTitle(resourceMap.getString("Form.title"));
        JLabel jLabelInfo = new JLabel("<html><h2>" + resourceMap.getString("Application.title") + "</h2>"
                + resourceMap.getString("Application.version") + "<br>"
                + resourceMap.getString("Application.copyright") + "</html>");
        jLabelInfo.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JButton jButtonClose = new JButton(resourceMap.getString("jButtonClose.text"));
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });
        JPanel jPanelButtons = new JPanel();
        jPanelButtons.add(jButtonClose);
        getContentPane().add(jLabelInfo, BorderLayout.CENTER);
        getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
        // No size is set, so pack alone fits the dialog to label and button panel.
        pack();
    }
}
