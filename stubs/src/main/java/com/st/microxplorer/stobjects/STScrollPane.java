/* Stand-in for the host program: the host's scroll pane is a plain JScrollPane. */
package com.st.microxplorer.stobjects;

import java.awt.Component;

import javax.swing.JScrollPane;

public class STScrollPane extends JScrollPane {

    public STScrollPane(Component view) {
        super(view);
    }
}
