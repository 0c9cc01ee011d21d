/*
 * Shows a directory picker dialog built on a lazily loaded tree of FileSystemTreeNode objects, one
 * top-level entry per FileSystemView root. The constructor creates a hidden root holding a node
 * per file system root and loads each root's immediate subdirectories. Deeper levels load just
 * before a node expands. The user can create and name a folder under the selected node, after
 * which that node's children are reread from disk and the new folder is selected. OK stores the
 * selected node's file and Cancel clears it; both only hide the dialog, so the caller reads the
 * result afterwards through getSelectedFolder or getSelectedFolderName.
 */
package de.lanvebex.tools.dirchooser;

import de.lanvebex.umzugshelferclassic.UmzugshelferClassicView;

import java.awt.Cursor;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Ein JDialog zum Auswählen eines Zielverzeichnisses.
 */
public class JDialogDirectoryChooser extends javax.swing.JDialog
{

    /**
     * A return value. The path to the selected folder.
     */
    private File selectedFolder_ = null;
    
    /**
     * 
     * @return the selected folder.
     */
    public File getSelectedFolder()
    {
	// Stays null until OK is pressed with a tree selection, and Cancel sets it back to null.
	return selectedFolder_;
    }

    /**
     * 
     * @return the selected folder's SystemDisplayName.
     */
    public String getSelectedFolderName()
    {
	// Only meaningful after OK has stored a folder; before that selectedFolder_ is still null.
	return fsv.getSystemDisplayName(selectedFolder_);
    }

    /**
     * The model of the tree.
     */
    private DefaultTreeModel model_ = new DefaultTreeModel(null);

    /**
     * The same view is handed to every node, so tree labels and getSelectedFolderName use the same
     * display names.
     */
    private static FileSystemView fsv = FileSystemView.getFileSystemView();

    /** Creates new form DirectoryChooseDialog
     */
    public JDialogDirectoryChooser(java.awt.Frame parent, boolean modal)
    {
	super(parent, modal);
	initComponents();

	DefaultTreeCellRenderer cr = new DefaultTreeCellRenderer();
	// A folder whose subfolders are not loaded yet, or that has none, is a leaf; giving leaves the
	// closed-folder icon keeps them from looking like plain files.
	cr.setLeafIcon(cr.getClosedIcon());
	jTree1.setCellRenderer(cr);

	// This root has a null file, so it gets no dummy child and is hidden by setRootVisible(false);
	// the file system roots therefore appear as the top-level entries.
	FileSystemTreeNode rootNode = new FileSystemTreeNode(null, fsv);

	File[] roots = fsv.getRoots();

	for (File theRoot : roots)
	{
	    FileSystemTreeNode theNode = new FileSystemTreeNode(theRoot, fsv);
	    rootNode.add(theNode);
	    // Replaces the root's dummy child with its real subdirectories, so the first level is
	    // present before the user expands anything.
	    theNode.loadChildren();
	}

	model_.setRoot(rootNode);
	jTree1.setModel(model_);
	// Guards against an empty tree when no roots are returned; otherwise the first root is opened
	// and preselected, so New Folder and OK have a target.
	if (jTree1.getRowCount() > 0)
	{
	    jTree1.expandRow(0);
	    jTree1.setSelectionRow(0);
	}

	setIconImage(UmzugshelferClassicView.getMyFrameIcon());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
	jButtonNewFolder = new javax.swing.JButton();
	jButtonOk = new javax.swing.JButton();
	jButtonCancel = new javax.swing.JButton();
	jScrollPane1 = new javax.swing.JScrollPane();
	jTree1 = new javax.swing.JTree();

	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	setName("Form"); // NOI18N

	org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(de.lanvebex.umzugshelferclassic.AppUmzugshelferClassic.class).getContext().getResourceMap(JDialogDirectoryChooser.class);
	jButtonNewFolder.setIcon(resourceMap.getIcon("jButtonNewFolder.icon")); // NOI18N
	jButtonNewFolder.setText(resourceMap.getString("jButtonNewFolder.text")); // NOI18N
	jButtonNewFolder.setName("jButtonNewFolder"); // NOI18N
	jButtonNewFolder.addActionListener(new java.awt.event.ActionListener()
	{

	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		jButtonNewFolderActionPerformed(evt);
	    }
	});

	jButtonOk.setIcon(resourceMap.getIcon("jButtonOk.icon")); // NOI18N
	jButtonOk.setMnemonic('o');
	jButtonOk.setText(resourceMap.getString("jButtonOk.text")); // NOI18N
	jButtonOk.setName("jButtonOk"); // NOI18N
	jButtonOk.addActionListener(new java.awt.event.ActionListener()
	{

	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		jButtonOkActionPerformed(evt);
	    }
	});

	jButtonCancel.setIcon(resourceMap.getIcon("jButtonCancel.icon")); // NOI18N
	jButtonCancel.setText(resourceMap.getString("jButtonCancel.text")); // NOI18N
	jButtonCancel.setName("jButtonCancel"); // NOI18N
	jButtonCancel.addActionListener(new java.awt.event.ActionListener()
	{

	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		jButtonCancelActionPerformed(evt);
	    }
	});

	jScrollPane1.setName("jScrollPane1"); // NOI18N

	// The real model is installed by the constructor after initComponents returns.
	jTree1.setModel(null);
	jTree1.setName("jTree1"); // NOI18N
	jTree1.setRootVisible(false);
	// treeWillExpand runs before the node opens, so children loaded in the handler are already
	// there when it is shown.
	jTree1.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener()
	{

	    public void treeWillCollapse(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {}
	    public void treeWillExpand(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException
	    {
		jTree1TreeWillExpand(evt);
	    }
	});
	jScrollPane1.setViewportView(jTree1);

	javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	layout.setHorizontalGroup(
	    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
	    .addGroup(layout.createSequentialGroup()
		.addContainerGap()
		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 436, Short.MAX_VALUE)
		    .addGroup(layout.createSequentialGroup()
			.addComponent(jButtonNewFolder)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 111, Short.MAX_VALUE)
			.addComponent(jButtonOk)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(jButtonCancel)))
		.addContainerGap())
	);
	layout.setVerticalGroup(
	    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
	    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
		.addContainerGap()
		.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 445, Short.MAX_VALUE)
		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		    .addComponent(jButtonNewFolder)
		    .addComponent(jButtonCancel)
		    .addComponent(jButtonOk))
		.addContainerGap())
	);

	pack();
    }

    private void jButtonNewFolderActionPerformed(java.awt.event.ActionEvent evt)
    {
	TreePath path = jTree1.getSelectionPath();
	if (path == null)
	    return;
	FileSystemTreeNode node = (FileSystemTreeNode) path.getLastPathComponent();
	File parentFolder = node.getFile();
	// Picks the first free name: if "Neuer Ordner" and "Neuer Ordner (1)" exist, i counts up to 2
	// and "Neuer Ordner (2)" is created.
	File newFolder = new File(parentFolder, "Neuer Ordner");
	int i = 0;
	while (newFolder.exists())
	{
	    newFolder = new File(parentFolder, "Neuer Ordner (" + (++i) + ")");
	}
	if (!newFolder.mkdir())
	{
	    // Meldung: Verzeichnis konnte nicht angelegt werden.
	    JOptionPane.showMessageDialog(this, "In '" + node + "' konnte kein neuer Ordner angelegt werden.",
		"Fehler", JOptionPane.ERROR_MESSAGE);
	    return;
	}
	// Umbenennen
	while (true)
	{
	    // Repeats until a rename succeeds or the user cancels; the input field is prefilled with
	    // the folder's current name.
	    String name = JOptionPane.showInputDialog(this, "Ordnername:", newFolder.getName());
	    if (name == null) // Abbruch
	    {
		// On cancel the folder just created is removed again, so no placeholder folder is left
		// behind.
		newFolder.delete();
		return;
	    }
	    if (newFolder.renameTo(new File(parentFolder, name)))
	    {
		// neuen Namen speichern.
		newFolder = new File(parentFolder, name);
		// erledigt.
		break;
	    }
	    // Meldung: Ordner konnte nicht umbenannt werden.
	    JOptionPane.showMessageDialog(this,
		"'" + newFolder.getName() + "' konnte nicht in " + "'" + name + "' umbenannt werden.",
		"Fehler", JOptionPane.ERROR_MESSAGE);
	}
	// Modell neu erstellen.
	node.reloadChildren();
	// reloadChildren rebuilds the node's children from disk and reload tells the JTree that the
	// structure below the node changed; the path is then expanded again so the new folder is
	// visible.
	model_.reload(node);
	jTree1.expandPath(path);
	// Ordner in Baumansicht finden.
	FileSystemTreeNode child = node.findChildFile(newFolder);
	// The child is matched by File equality with the File built from the same parent and final
	// name, so it finds the node created by reloadChildren.
	if (child != null)
	{
	    // Ordner auswählen.
	    TreePath newNodePath = path.pathByAddingChild(child);
	    if (newNodePath != null)
	    {
		jTree1.setSelectionPath(newNodePath);
	    }
	    jTree1.expandPath(newNodePath);
	}
    }

    private void jTree1TreeWillExpand(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException
    {
	TreePath path = evt.getPath();

	if (path == null)
	    return;

	// The last path component is the node that is about to open.
	final FileSystemTreeNode node = (FileSystemTreeNode) path.getPathComponent(path.getPathCount() - 1);
	// Fenster auf "load"-Cursor einstellen
	setCursor(new Cursor(Cursor.WAIT_CURSOR));

	// loadChildren reads the disk only while the dummy is the sole child, so expanding an already
	// loaded node again does not reread it; the wait cursor covers that read.
	node.loadChildren();
	// append the new items to the tree
	model_.reload(node);
	// Fenster auf Standard-Cursor einstellen
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt)
    {
	// A null result lets the caller tell Cancel apart from OK.
	selectedFolder_ = null;
	setVisible(false);
    }

    private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt)
    {
	TreePath path = jTree1.getSelectionPath();
	// With nothing selected, OK leaves selectedFolder_ unchanged and just hides the dialog.
	if (path != null)
	{
	    FileSystemTreeNode node = (FileSystemTreeNode) path.getPathComponent(path.getPathCount() - 1);
	    if (node != null)
		selectedFolder_ = node.getFile();
	}
	setVisible(false);
    }

    /** Only for test purposes.
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
	// Test entry point. The dialog is modal, so setVisible(true) blocks until the dialog is
	// hidden, and "danach..." is printed only after OK or Cancel; closing the window exits the
	// JVM.
	java.awt.EventQueue.invokeLater(new Runnable()
	{

	    public void run()
	    {
		de.lanvebex.tools.dirchooser.JDialogDirectoryChooser dialog = new
		    de.lanvebex.tools.dirchooser.JDialogDirectoryChooser(null, true);
		dialog.addWindowListener(new java.awt.event.WindowAdapter()
		{

		    @Override
		    public void windowClosing(java.awt.event.WindowEvent e)
		    {
			System.exit(0);
		    }
		});
		System.err.println("davor...");
		dialog.setVisible(true);
		System.err.println("danach...");
	    }
	});
    }
    // Variables declaration
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonNewFolder;
    private javax.swing.JButton jButtonOk;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTree jTree1;
    // End of variables declaration

}
