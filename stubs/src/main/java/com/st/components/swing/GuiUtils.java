/* Stand-in for the host program: dialog helpers; when headless the message goes to standard error. */
package com.st.components.swing;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class GuiUtils {

    public static int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType, Icon icon) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(title + ": " + message);
            return JOptionPane.CLOSED_OPTION;
        }
        return JOptionPane.showOptionDialog(parent, message, title, optionType, messageType, icon, null, null);
    }

    public static Frame getParentFrame(Component component) {
        return component == null ? null : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, component);
    }
}
