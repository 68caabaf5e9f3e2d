/* Stand-in for the host program: the application icon, drawn in code. */
package com.st.microxplorer.util;

import com.st.microxplorer.customgui.IconsList;

import javax.swing.Icon;

public class MXGuiUtils {

    public static Icon getApplicationIcon() {
        return IconsList.ConfigOK.getIcon(32);
    }
}
