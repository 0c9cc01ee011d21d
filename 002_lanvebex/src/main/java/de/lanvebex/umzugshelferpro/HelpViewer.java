package de.lanvebex.umzugshelferpro;

/**
 * The Pro program's help window: the Classic window with Pro's title and help page, which the
 * base class reads from this class's resources.
 */
public class HelpViewer extends de.lanvebex.umzugshelferclassic.HelpViewer {
}
