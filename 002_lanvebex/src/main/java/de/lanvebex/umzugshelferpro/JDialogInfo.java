package de.lanvebex.umzugshelferpro;

import java.awt.Frame;

/**
 * The Pro program's About dialog; name, version and copyright come from Pro's resources.
 */
public class JDialogInfo extends de.lanvebex.umzugshelferclassic.JDialogInfo {

    public JDialogInfo(Frame parent, boolean modal) {
        super(parent, modal);
    }
}
