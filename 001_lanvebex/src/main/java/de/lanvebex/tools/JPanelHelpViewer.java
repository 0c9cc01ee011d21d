/*
 * A Swing panel that shows a read-only editor pane inside a scroll pane filling the whole panel.
 * The constructor builds the components through initComponents, taking the pane's content type
 * from the application's resource map for this class. setPage then loads a classpath resource into
 * that pane.
 */
package de.lanvebex.tools;

import java.io.IOException;
import java.net.URL;

import javax.swing.JPanel;

/**
 * Zeigt HTML-Hilfedateien in Umzugshelfer-Classic.
 */
public class JPanelHelpViewer extends JPanel {

    public JPanelHelpViewer() {
        initComponents();
    }

    public void setPage(String resource) {
        // getResource resolves a name without a leading slash relative to this class's package; if
        // no resource is found, the URL is null and the pane is left unchanged without any
        // message.
        URL url = getClass().getResource(resource);
        if (url != null) {
            try {
                jEditorPane1.setPage(url);
            } catch (IOException ex) {
                // A failed load is only printed to standard error and is not passed on to the
                // caller.
                System.err.println(ex); // TODO Logging
            }
        }
    }

    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jEditorPane1 = new javax.swing.JEditorPane();

        setName("Form"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(de.lanvebex.umzugshelferclassic.AppUmzugshelferClassic.class).getContext().getResourceMap(JPanelHelpViewer.class);
        jEditorPane1.setContentType(resourceMap.getString("jEditorPane1.contentType")); // NOI18N
        // Read-only, so users can scroll and select text but not change the shown page.
        jEditorPane1.setEditable(false);
        jEditorPane1.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
        jEditorPane1.setAutoscrolls(false);
        jEditorPane1.setMargin(new java.awt.Insets(8, 8, 8, 8));
        jEditorPane1.setName("jEditorPane1"); // NOI18N
        jEditorPane1.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jEditorPane1KeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(jEditorPane1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // In both directions the scroll pane starts at its preferred size of 400 by 300 and may
        // grow up to Short.MAX_VALUE, so it fills the panel when resized.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
        );
    }

    private void jEditorPane1KeyPressed(java.awt.event.KeyEvent evt) {
    }

    private javax.swing.JEditorPane jEditorPane1;
    private javax.swing.JScrollPane jScrollPane1;
}
