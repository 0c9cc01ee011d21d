/*
 * Shows read-only pages from the classpath in a scrolling editor pane. The constructor builds the
 * pane, taking its content type from the application's resource map. setPage later loads a
 * resource path that is resolved against this class.
 */
package de.lanvebex.tools;

import de.lanvebex.umzugshelferpro.AppUmzugshelferPro;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class JPanelHelpViewer extends JPanel {

	/**
	 * Konstruktor: Erzeugt einen neuen HTML-Viewer im Default-Modus.
	 */
	public JPanelHelpViewer() {
		initComponents();
	}

	/**
	 * Öffnet eine neue HTML-Seite.
	 * 
	 * @param resource betroffene HTML-Seite
	 */
	public void setPage(String resource) {
		// A relative path is resolved against this class's package, and a path starting with '/'
		// against the classpath root. A resource that cannot be found yields null, and the call
		// then does nothing.
		URL url = this.getClass().getResource(resource);
		if (url != null) {
			try {
				jEditorPane1.setPage(url);
			} catch (IOException ex) {
				// A load failure is only written to standard error and is not passed back to the
				// caller.
				System.err.println(ex);
			}
		}
	}

	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		jEditorPane1 = new JEditorPane();

		setName("Form"); // NOI18N

		jScrollPane1.setName("jScrollPane1"); // NOI18N

		// The content type comes from the key jEditorPane1.contentType in the resources that the
		// AppUmzugshelferPro application keeps for this class.
		ResourceMap resourceMap = Application.getInstance(AppUmzugshelferPro.class).getContext().getResourceMap(JPanelHelpViewer.class);
		jEditorPane1.setContentType(resourceMap.getString("jEditorPane1.contentType")); // NOI18N
		jEditorPane1.setEditable(false);
		jEditorPane1.setFont(new Font("Arial", Font.PLAIN, 12));
		jEditorPane1.setAutoscrolls(false);
		jEditorPane1.setMargin(new Insets(8, 8, 8, 8));
		jEditorPane1.setName("jEditorPane1"); // NOI18N
		jEditorPane1.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent evt) {
				jEditorPane1KeyPressed(evt);
			}
		});
		jScrollPane1.setViewportView(jEditorPane1);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The scroll pane fills the panel in both directions, with a preferred size of 400 by 300
		// and no upper bound.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
		);
	}

	private void jEditorPane1KeyPressed(KeyEvent evt) {
	}

	private JEditorPane jEditorPane1;
	private JScrollPane jScrollPane1;
}
