/*
 * Lets the user pick a folder from a file-system tree that is built lazily, inside a dialog that
 * hides itself on OK or Cancel so the caller can read the result afterwards. The constructor fills
 * a hidden root with one node per file-system root and loads each root's children. Deeper levels
 * are loaded just before a node expands. OK stores the selected node's file in selectedFolder_,
 * and Cancel clears it. The New Folder button creates and names a subfolder of the selected node.
 * All handlers share model_ and reload it after changing a node's children.
 */
package de.lanvebex.tools.dirchooser;

import de.lanvebex.umzugshelferpro.AppUmzugshelferPro;
import de.lanvebex.umzugshelferpro.UmzugshelferProView;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class JDialogDirectoryChooser extends JDialog {

	/**
	 * Null until OK is pressed with a selection, and reset to null by Cancel. Closing the window
	 * leaves it unchanged.
	 */
	private File selectedFolder_ = null;

	public File getSelectedFolder() {
		return selectedFolder_;
	}

	/**
	 * Uses the file system's display name, which can differ from File.getName.
	 */
	public String getSelectedFolderName() {
		return fsv.getSystemDisplayName(selectedFolder_);
	}

	private DefaultTreeModel model_ = new DefaultTreeModel(null);
	/**
	 * Shared by all dialogs and used both to list the roots and to back every tree node.
	 */
	private static FileSystemView fsv = FileSystemView.getFileSystemView();

	/** Erzeugt den Ordnerauswahldialog. */
	public JDialogDirectoryChooser(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();

		DefaultTreeCellRenderer cr = new DefaultTreeCellRenderer();
		// Folders whose children are not loaded yet may be drawn as leaves. Giving leaves the
		// closed-folder icon keeps every row looking like a folder.
		cr.setLeafIcon(cr.getClosedIcon());
		jTree1.setCellRenderer(cr);

		// This node has no file and is hidden by setRootVisible(false), so the file-system roots
		// appear as the top-level rows.
		FileSystemTreeNode rootNode = new FileSystemTreeNode(null, fsv);
		File[] roots = fsv.getRoots();

		for (File theRoot : roots) {
			FileSystemTreeNode theNode = new FileSystemTreeNode(theRoot, fsv);
			rootNode.add(theNode);
			// Only the roots' children are loaded here. Deeper levels wait for
			// jTree1TreeWillExpand.
			theNode.loadChildren();
		}
		model_.setRoot(rootNode);

		jTree1.setModel(model_);
		// With no rows nothing is expanded or selected. Otherwise the first root is opened and
		// selected, so OK has a default choice.
		if (jTree1.getRowCount() > 0) {
			jTree1.expandRow(0);
			jTree1.setSelectionRow(0);
		}

		setIconImage(UmzugshelferProView.getMyFrameIcon());
	}

	/** Wird vom Konstruktor aufgerufen, um die Oberfläche aufzubauen. */
	private void initComponents() {

		jButtonNewFolder = new JButton();
		jButtonOk = new JButton();
		jButtonCancel = new JButton();
		jScrollPane1 = new JScrollPane();
		jTree1 = new JTree();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setName("Form"); // NOI18N

		ResourceMap resourceMap = Application.getInstance(AppUmzugshelferPro.class).getContext().getResourceMap(JDialogDirectoryChooser.class);
		jButtonNewFolder.setIcon(resourceMap.getIcon("jButtonNewFolder.icon")); // NOI18N
		jButtonNewFolder.setText(resourceMap.getString("jButtonNewFolder.text")); // NOI18N
		jButtonNewFolder.setName("jButtonNewFolder"); // NOI18N
		jButtonNewFolder.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jButtonNewFolderActionPerformed(evt);
			}
		});

		jButtonOk.setIcon(resourceMap.getIcon("jButtonOk.icon")); // NOI18N
		jButtonOk.setMnemonic('o');
		jButtonOk.setText(resourceMap.getString("jButtonOk.text")); // NOI18N
		jButtonOk.setName("jButtonOk"); // NOI18N
		jButtonOk.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jButtonOkActionPerformed(evt);
			}
		});

		jButtonCancel.setIcon(resourceMap.getIcon("jButtonCancel.icon")); // NOI18N
		jButtonCancel.setText(resourceMap.getString("jButtonCancel.text")); // NOI18N
		jButtonCancel.setName("jButtonCancel"); // NOI18N
		jButtonCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jScrollPane1.setName("jScrollPane1"); // NOI18N

		// The real model is set in the constructor once the file-system nodes exist.
		jTree1.setModel(null);
		jTree1.setName("jTree1"); // NOI18N
		jTree1.setRootVisible(false);
		jTree1.addTreeWillExpandListener(new TreeWillExpandListener() {

			public void treeWillCollapse(TreeExpansionEvent evt) throws ExpandVetoException {
			}

			// Only expansion is intercepted, because collapsing needs no loading.
			public void treeWillExpand(TreeExpansionEvent evt) throws ExpandVetoException {
				jTree1TreeWillExpand(evt);
			}
		});
		jScrollPane1.setViewportView(jTree1);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 436, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addComponent(jButtonNewFolder)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 111, Short.MAX_VALUE)
						.addComponent(jButtonOk)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonCancel)))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 445, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonNewFolder)
					.addComponent(jButtonCancel)
					.addComponent(jButtonOk))
				.addContainerGap())
		);

		pack();
	}

	private void jButtonNewFolderActionPerformed(ActionEvent evt) {
		TreePath path = jTree1.getSelectionPath();
		// Without a selection there is no parent folder, so the button does nothing.
		if (path == null)
			return;
		FileSystemTreeNode node = (FileSystemTreeNode) path.getLastPathComponent();

		File parentFolder = node.getFile();
		File newFolder = new File(parentFolder, "Neuer Ordner");

		// Picks the first free name. With 'Neuer Ordner' and 'Neuer Ordner (1)' already present, i
		// reaches 2 and the folder becomes 'Neuer Ordner (2)'.
		for (int i = 1; newFolder.exists(); i++) {
			newFolder = new File(parentFolder, "Neuer Ordner (" + i + ")");
		}

		// The folder is created on disk before the user types a name, so every later path must
		// either rename it or delete it.
		if (!newFolder.mkdir()) {
			JOptionPane.showMessageDialog(this, "In '" + node + "' konnte kein neuer Ordner angelegt werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Asks until a rename succeeds or the user cancels. After a failed rename an error is
		// shown, and the prompt offers the placeholder name again.
		for (;;) {
			String name = JOptionPane.showInputDialog(this, "Ordnername:", newFolder.getName());
			if (name == null) { // Abbrechen
				// Cancel deletes the placeholder folder again.
				newFolder.delete();
				return;
			} else {
				File newFile = new File(parentFolder, name);
				if (newFolder.renameTo(newFile)) {
					newFolder = new File(parentFolder, name);
					// Re-reads the parent's children and notifies the model, so the renamed folder
					// is a tree node before findChildFile looks for it.
					node.reloadChildren();
					model_.reload(node);

					jTree1.expandPath(path);

					// The new child is found by its renamed File and is then selected and expanded
					// beneath the current selection path.
					FileSystemTreeNode child = node.findChildFile(newFolder);
					if (child != null) {
						TreePath newNodePath = path.pathByAddingChild(child);
						if (newNodePath != null) {
							jTree1.setSelectionPath(newNodePath);
						}
						jTree1.expandPath(newNodePath);
					}
					return;
				}
				JOptionPane.showMessageDialog(this, "'" + newFolder.getName() + "' konnte nicht in '" + name + "' umbenannt werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void jTree1TreeWillExpand(TreeExpansionEvent evt) throws ExpandVetoException {
		TreePath path = evt.getPath();
		if (path == null)
			return;
		// The expanding node is the last component of the event's path. A wait cursor is shown
		// while its children load, before the tree opens it.
		FileSystemTreeNode node = (FileSystemTreeNode) path.getPathComponent(path.getPathCount() - 1);
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		node.loadChildren();
		// Notifying the model for this node lets the tree show the children just loaded.
		model_.reload(node);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	private void jButtonCancelActionPerformed(ActionEvent evt) {
		selectedFolder_ = null;
		// Hiding instead of disposing returns control to a modal caller, which can still call
		// getSelectedFolder.
		setVisible(false);
	}

	private void jButtonOkActionPerformed(ActionEvent evt) {
		TreePath path = jTree1.getSelectionPath();
		// Without a selection OK keeps the previous value of selectedFolder_, which is null for a
		// new dialog.
		if (path != null) {
			FileSystemTreeNode node = (FileSystemTreeNode) path.getPathComponent(path.getPathCount() - 1);
			if (node != null) {
				selectedFolder_ = node.getFile();
			}
		}
		setVisible(false);
	}

	/**
	 * Standalone start: shows the dialog modally on the event thread and ends the process when its
	 * window is closed. The two messages on standard error bracket the blocking setVisible call.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				JDialogDirectoryChooser dialog = new JDialogDirectoryChooser(null, true);
				dialog.addWindowListener(new WindowAdapter() {

					@Override
					public void windowClosing(WindowEvent e) {
						System.exit(0);
					}
				});
				System.err.println("davor...");
				dialog.setVisible(true);
				System.err.println("danach...");
			}
		});
	}

	private JButton jButtonCancel;
	private JButton jButtonNewFolder;
	private JButton jButtonOk;
	private JScrollPane jScrollPane1;
	private JTree jTree1;
}
