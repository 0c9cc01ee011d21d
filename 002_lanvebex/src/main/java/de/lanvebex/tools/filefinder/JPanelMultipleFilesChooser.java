/*
 * Shows a user-maintained list of File objects and lets the user add files through a file chooser,
 * add search results from a JDialogFileFinder, and remove the selected entries with the Remove
 * button or the Delete key. Every entry lives in two places: listModel_, which the JList displays,
 * and the set shaddowListModel_, which is used to reject duplicates; every method that changes the
 * list updates both. Files added by hand must pass the configured matchers unless that check is
 * switched off. The same matchers are handed to the search dialog each time a search starts.
 */
package de.lanvebex.tools.filefinder;

import de.lanvebex.umzugshelferpro.AppUmzugshelferPro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * A panel that allows the user to maintain a list of files.
 * Files can be added from disk. No directories are allowed.
 * 
 */
public class JPanelMultipleFilesChooser extends JPanel {

    /**
     * Model shown by jListFiles. deleteSelectedItems and setList replace this object, so the JList
     * must always be re-pointed at the current instance.
     */
    private DefaultListModel listModel_ = new DefaultListModel();

    /**
     * Holds the same files as listModel_ so that a duplicate can be detected with a single add()
     * call, which returns false when the file is already present.
     */
    private HashSet shaddowListModel_ = new HashSet();

    /**
     * Chooser used by addFiles; stays null until the first add unless one was passed to the
     * constructor, and is reused (and reconfigured) on every later add.
     */
    private JFileChooser fileChooser_;

    /**
     * Matchers checked by matchesAny for manually chosen files and passed to the search dialog;
     * null means any file is accepted by hand.
     */
    private FileFilter[] fileMatchers_;

    /**
     * Remembered here so it can be applied when addFiles creates or reconfigures the chooser
     * later.
     */
    private boolean acceptAllFileFilterUsed_ = true;

    /**
     * When true, files picked in the chooser skip the matcher check and are added without a
     * warning.
     */
    private boolean allowManuallySelectUnmatchedFiles_ = false;

    public void setAllowManuallySelectUnmatchedFiles(boolean allow)
    {
	allowManuallySelectUnmatchedFiles_ = allow;
    }

    public void setSearchDialogTitle(String title)
    {
	searchDialog_.setTitle(title);
    }

    /**
     * Set as the chooser's active filter on each add; null leaves the chooser without one after
     * its filters are reset.
     */
    private FileFilter fileExtensionsFilter_ = null;

    public void setFileExtensionsFilter(FileFilter fext)
    {
	fileExtensionsFilter_ = fext;
    }

    private JDialogFileFinder searchDialog_ = new JDialogFileFinder(null, true);

    public void enableSearch()
    {
	jButtonSearch.setVisible(true);
    }

    public void setFileMatcher(FileFilter matcher)
    {
	// Wraps the single matcher so that matchesAny and the search dialog always work on an array.
	fileMatchers_ = new FileFilter[]
	{ matcher };
    }

    public void setFileMatchers(FileFilter[] matchers)
    {
	fileMatchers_ = matchers;
    }

    public void disableSearch()
    {
	jButtonSearch.setVisible(false);
    }

    public JPanelMultipleFilesChooser()
    {
	initComponents();
	searchDialog_.setFileMatcher(new AllFilesFileMatcher());
    }

    public JPanelMultipleFilesChooser(JFileChooser fileChooser)
    {
	// this() must run first so the components exist; the given chooser then replaces the lazily
	// created one in addFiles.
	this();
	fileChooser_ = fileChooser;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
	jScrollPane1 = new JScrollPane();
	jListFiles = new JList();
	jToolBar1 = new JToolBar();
	jButtonAdd = new JButton();
	jButtonRemove = new JButton();
	jButtonSearch = new JButton();

	setName("Form"); // NOI18N

	jScrollPane1.setName("jScrollPane1"); // NOI18N

	jListFiles.setModel(listModel_);
	jListFiles.setName("jListFiles"); // NOI18N
	jListFiles.addKeyListener(new KeyAdapter()
	{

	    public void keyTyped(KeyEvent evt)
	    {
		keyTypedHandler(evt);
	    }
	});
	jScrollPane1.setViewportView(jListFiles);

	jToolBar1.setFloatable(false);
	jToolBar1.setOrientation(javax.swing.SwingConstants.VERTICAL);
	jToolBar1.setRollover(true);
	jToolBar1.setName("jToolBar1"); // NOI18N

	ResourceMap resourceMap = Application
		.getInstance(AppUmzugshelferPro.class)
		.getContext().getResourceMap(JPanelMultipleFilesChooser.class);
	jButtonAdd.setIcon(resourceMap.getIcon("jButtonAdd.icon")); // NOI18N
	jButtonAdd.setText(resourceMap.getString("jButtonAdd.text")); // NOI18N
	jButtonAdd.setToolTipText(resourceMap.getString("jButtonAdd.toolTipText")); // NOI18N
	jButtonAdd.setName("jButtonAdd"); // NOI18N
	jButtonAdd.setRolloverIcon(resourceMap.getIcon("jButtonAdd.rolloverIcon")); // NOI18N
	jButtonAdd.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent evt)
	    {
		jButtonAddActionPerformed(evt);
	    }
	});
	jToolBar1.add(jButtonAdd);

	jButtonRemove.setIcon(resourceMap.getIcon("jButtonRemove.icon")); // NOI18N
	jButtonRemove.setText(resourceMap.getString("jButtonRemove.text")); // NOI18N
	jButtonRemove.setToolTipText(resourceMap
		.getString("jButtonRemove.toolTipText")); // NOI18N
	jButtonRemove.setName("jButtonRemove"); // NOI18N
	jButtonRemove
		.setRolloverIcon(resourceMap.getIcon("jButtonRemove.rolloverIcon")); // NOI18N
	jButtonRemove.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent evt)
	    {
		jButtonRemoveActionPerformed(evt);
	    }
	});
	jToolBar1.add(jButtonRemove);

	jButtonSearch.setIcon(resourceMap.getIcon("jButtonSearch.icon")); // NOI18N
	jButtonSearch.setText(resourceMap.getString("jButtonSearch.text")); // NOI18N
	jButtonSearch
		.setToolTipText(resourceMap.getString("jButtonSearch.toolTipText")); // NOI18N
	jButtonSearch.setName("jButtonSearch"); // NOI18N
	jButtonSearch.setRolloverIcon(resourceMap.getIcon("jButtonSearch.rolloverIcon")); // NOI18N
	jButtonSearch.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent evt)
	    {
		jButtonSearchActionPerformed(evt);
	    }
	});
	jToolBar1.add(jButtonSearch);

	GroupLayout layout = new GroupLayout(this);
	this.setLayout(layout);
	layout.setHorizontalGroup(layout.createParallelGroup(
		GroupLayout.Alignment.LEADING).addGroup(
		GroupLayout.Alignment.TRAILING,
		layout.createSequentialGroup().addComponent(jScrollPane1,
			GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jToolBar1,
				GroupLayout.PREFERRED_SIZE, 39,
				GroupLayout.PREFERRED_SIZE)));
	layout.setVerticalGroup(layout.createParallelGroup(
		GroupLayout.Alignment.LEADING).addComponent(jScrollPane1,
		GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE).addComponent(jToolBar1,
		GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE));
    }

    private void jButtonAddActionPerformed(ActionEvent evt)
    {
	addFiles();
    }

    private void keyTypedHandler(KeyEvent evt)
    {
	// Only the typed Delete character triggers removal; other keys are ignored.
	if (evt.getKeyChar() == KeyEvent.VK_DELETE)
	{
	    deleteSelectedItems();
	}
    }

    private void jButtonRemoveActionPerformed(ActionEvent evt)
    {
	deleteSelectedItems();
    }

    private void jButtonSearchActionPerformed(ActionEvent evt)
    {
	// Matchers are passed again on every search, so a change made after construction takes effect
	// on the next search.
	searchDialog_.setFileMatchers(fileMatchers_);
	searchDialog_.execute();
	Enumeration e = searchDialog_.getResults();
	// While the results are appended, the JList shows an empty placeholder model; listModel_ is
	// attached again afterwards.
	jListFiles.setModel(new DefaultListModel());
	while (e.hasMoreElements())
	{
	    File file = (File) e.nextElement();
	    // Files already in the list are skipped, so running the same search twice adds nothing
	    // new.
	    if (shaddowListModel_.add(file))
	    {
		listModel_.addElement(file);
	    }
	}
	jListFiles.setModel(listModel_);
    }

    /**
     * Removes all selected rows by copying the model to an array, nulling the selected slots and
     * rebuilding the model and the set from the remaining entries. A selection is then restored:
     * with [a,b,c,d] and rows 1 and 2 selected, selIndex is 1, the new list is [a,d], and row 1
     * (d) gets selected; deleting only row 3 of four gives selIndex 3 >= 3, so the last row, 2, is
     * selected.
     */
    private void deleteSelectedItems()
    {
	int selIndex = jListFiles.getSelectedIndex();
	int[] sel = jListFiles.getSelectedIndices();

	Object[] old = listModel_.toArray();
	DefaultListModel newListModel = new DefaultListModel();

	for (int i = 0; i < sel.length; i++)
	{
	    old[sel[i]] = null;
	}

	// The set is rebuilt together with the new model so that both stay in step after the removal.
	shaddowListModel_.clear();
	for (int i = 0; i < old.length; i++)
	{
	    if (old[i] != null)
	    {
		newListModel.addElement(old[i]);
		shaddowListModel_.add(old[i]);
	    }
	}

	listModel_ = newListModel;
	jListFiles.setModel(listModel_);

	// Selection herstellen
	// wenn das gleiche Element gelöscht wurde, neues Element an diese Stelle
	// wenn das letzte Element gelöscht wurde, neues Element an letzte Stelle
	// wenn ein null-Array entstanden ist, dann gibt es kein Element zum Auswählen
	int size = shaddowListModel_.size();
	if (size > 0)
	{
	    if (selIndex >= size)
	    {
		jListFiles.setSelectedIndex(size - 1);
	    }
	    else if (selIndex >= 0)
	    {
		jListFiles.setSelectedIndex(selIndex);
	    }
	    else
	    {
		// Nothing was selected (selIndex is -1), so nothing was removed and the first row is
		// selected.
		jListFiles.setSelectedIndex(0);
	    }
	}
    }

    private void addFiles()
    {
	// The chooser is created lazily on first use when none was supplied.
	if (fileChooser_ == null)
	{
	    fileChooser_ = new JFileChooser();
	}
	JFileChooser fc = fileChooser_;
	fc.setAcceptAllFileFilterUsed(acceptAllFileFilterUsed_);
	fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	fc.setMultiSelectionEnabled(true);
	// Earlier filters are cleared so that repeated calls don't pile up filters on a reused
	// chooser.
	fc.resetChoosableFileFilters();
	if (fileExtensionsFilter_ != null)
	{
	    fc.setFileFilter(fileExtensionsFilter_);
	}
	fc.setDialogTitle("Wählen Sie eine oder mehrere Dateien.");
	int returnVal = fc.showOpenDialog(this);
	if (returnVal == JFileChooser.APPROVE_OPTION)
	{
	    File[] selFiles = fc.getSelectedFiles();
	    for (int i = 0; i < selFiles.length; i++)
	    {
		// A file that fails the check is not added; the user gets a notice for it and can continue
		// with the next file.
		if (allowManuallySelectUnmatchedFiles_ || matchesAny(selFiles[i]))
		{
		    if (shaddowListModel_.add(selFiles[i]))
		    {
			listModel_.addElement(selFiles[i]);
		    }
		}
		else
		{
		    int sel = JOptionPane.showConfirmDialog(this, "Die Datei '"
			    + selFiles[i].getName() + "'" + " entspricht nicht dem benötigten Dateiformat.", "Hinweis", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
		    // Cancel stops the loop, so the remaining selected files are not looked at; OK, or
		    // closing the dialog, goes on with the next file.
		    if (sel == JOptionPane.CANCEL_OPTION)
			return;
		}
	    }
	}
    }

    public void clearList()
    {
	listModel_.clear();
	shaddowListModel_.clear();
    }

    /**
     * Replaces the whole list with the vector's contents in their order; every element must be a
     * File, or the cast throws.
     */
    public void setList(Vector v)
    {
	listModel_ = new DefaultListModel();
	shaddowListModel_.clear();
	Enumeration e = v.elements();
	while (e.hasMoreElements())
	{
	    File next = (File) e.nextElement();
	    listModel_.addElement(next);
	    shaddowListModel_.add(next);
	}
	jListFiles.setModel(listModel_);
    }

    /**
     * Returns a new array in display order; an empty list gives an array of length 0.
     */
    public File[] getList()
    {
	Object[] list = listModel_.toArray();
	int size = list.length;
	File[] files = new File[size];
	for (int i = 0; i < size; i++)
	{
	    files[i] = (File) list[i];
	}
	return files;
    }

    public boolean isEmpty()
    {
	return listModel_.isEmpty();
    }

    /**
     * Blocks every way of changing the list, namely adding, removing, searching and key deletion
     * through the JList.
     */
    public void setLocked(boolean locked)
    {
	jButtonAdd.setEnabled(!locked);
	jButtonRemove.setEnabled(!locked);
	jButtonSearch.setEnabled(!locked);
	jListFiles.setEnabled(!locked);
    }

    /**
     * Applies the setting at once if a chooser already exists, and in any case on the next add.
     */
    public void setAcceptAllFileFilterUsed(boolean b)
    {
	acceptAllFileFilterUsed_ = b;
	if (fileChooser_ != null)
	    fileChooser_.setAcceptAllFileFilterUsed(b);
    }

    private JButton jButtonAdd;

    private JButton jButtonRemove;

    private JButton jButtonSearch;

    private JList jListFiles;

    private JScrollPane jScrollPane1;

    private JToolBar jToolBar1;

    /**
     * A null array accepts every file; otherwise the file matches if any one matcher accepts it,
     * so an empty array accepts nothing.
     */
    private boolean matchesAny(File file)
    {
	if (fileMatchers_ == null)
	    return true;

	for (int i = 0; i < fileMatchers_.length; i++)
	{
	    if (fileMatchers_[i].accept(file))
		return true;
	}
	return false;
    }

}
