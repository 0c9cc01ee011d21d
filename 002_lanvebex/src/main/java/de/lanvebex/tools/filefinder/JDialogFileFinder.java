package de.lanvebex.tools.filefinder;

import de.lanvebex.tools.dirchooser.JDialogDirectoryChooser;
import de.lanvebex.umzugshelferpro.AppUmzugshelferPro;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Searches a folder tree, chosen by the user, for files that one of the matchers accepts. While
 * the search runs, the dialog shows the folder being read and the number of files found.
 */
public class JDialogFileFinder extends JDialog implements ActionListener
{
    private FileFilter[] fileMatchers_;
    private Vector results_ = new Vector();
    private ConcurrentLinkedQueue queue_;
    private ThreadFileFinder finder_;
    private Timer timer_ = new Timer(200, this);
    private JDialogDirectoryChooser dirChooser_;
    private ResourceMap resourceMap_;
    private JLabel jLabelFolder = new JLabel(" ");
    private JLabel jLabelCount = new JLabel(" ");

    public JDialogFileFinder(Frame parent, boolean modal)
    {
        super(parent, modal);
        resourceMap_ = Application.getInstance(AppUmzugshelferPro.class).getContext().getResourceMap(JDialogFileFinder.class);
        JButton jButtonStop = new JButton(resourceMap_.getString("jButtonStop.text"));
        jButtonStop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                finder_.interrupt();
            }
        });
        JPanel jPanelInfo = new JPanel(new GridLayout(2, 1, 4, 4));
        jPanelInfo.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanelInfo.add(jLabelFolder);
        jPanelInfo.add(jLabelCount);
        JPanel jPanelButtons = new JPanel();
        jPanelButtons.add(jButtonStop);
        getContentPane().add(jPanelInfo, BorderLayout.CENTER);
        getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
        // Closing the window is the same as the stop button; the dialog goes once the search ended.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                finder_.interrupt();
            }
        });
        setSize(520, 160);
    }

    public void setFileMatcher(FileFilter matcher)
    {
        fileMatchers_ = new FileFilter[] { matcher };
    }

    public void setFileMatchers(FileFilter[] matchers)
    {
        fileMatchers_ = matchers;
    }

    /**
     * Lets the user choose the folder, then blocks in the modal dialog until the search has ended.
     * A cancelled folder choice leaves the results empty.
     */
    public void execute()
    {
        results_.clear();
        if (dirChooser_ == null) {
            dirChooser_ = new JDialogDirectoryChooser(null, true);
        }
        dirChooser_.setTitle(getTitle());
        dirChooser_.setVisible(true);
        File dir = dirChooser_.getSelectedFolder();
        if (dir == null) {
            return;
        }
        queue_ = new ConcurrentLinkedQueue();
        finder_ = new ThreadFileFinder(dir, queue_, fileMatchers_);
        finder_.start();
        timer_.start();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * The files found by the last search, in the order they were found.
     */
    public Enumeration getResults()
    {
        return results_.elements();
    }

    /**
     * Timer tick: collects what the search thread found and closes the dialog once it has ended.
     */
    public void actionPerformed(ActionEvent e)
    {
        boolean done = !finder_.isAlive();
        while (!queue_.isEmpty()) {
            results_.add(queue_.poll());
        }
        File current = finder_.getCurrentFile();
        jLabelFolder.setText(resourceMap_.getString("jLabelFolder.text") + " " + (current == null ? "" : current.getPath()));
        jLabelCount.setText(resourceMap_.getString("jLabelCount.text") + " " + results_.size());
        if (done) {
            timer_.stop();
            setVisible(false);
        }
    }
}
