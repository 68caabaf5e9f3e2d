/* Stand-in for the host program: the system's property change bus and the loaded MCU. */
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class MxSystem {

    private static final MxSystem system = new MxSystem();
    private static Mcu mcu;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public static MxSystem getMxSystem() {
        return system;
    }

    public static Mcu getMxMcu() {
        return mcu;
    }

    public static void setMxMcu(Mcu loaded) {
        mcu = loaded;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public void firePropertyChange(String name, Object oldValue, Object newValue) {
        support.firePropertyChange(name, oldValue, newValue);
    }

    /** Marks a batch of changes; this stand-in redraws on each change, so it has nothing to hold. */
    public void refreshing(boolean refreshing) {
    }
}
