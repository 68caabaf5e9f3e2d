/* Stand-in for the host program: a mode of an IP; a controller's context mode holds its context. */
package com.st.microxplorer.mcu;

import java.util.List;

public class Mode {

    private final String internalName;
    private final List<Mode> modesSet;

    public Mode(String internalName, List<Mode> modesSet) {
        this.internalName = internalName;
        this.modesSet = modesSet;
    }

    public List<Mode> getModesSet() {
        return modesSet;
    }

    public String getInternalName() {
        return internalName;
    }
}
