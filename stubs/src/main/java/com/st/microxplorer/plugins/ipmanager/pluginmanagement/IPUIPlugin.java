/* Stand-in for the host program: the base class of an IP's UI plug-in. */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.IP;

import java.awt.Component;
import java.awt.Window;

public abstract class IPUIPlugin {

    protected IP ip;
    protected String mState = "NOT_USED";
    private Window parent;

    public IP getIP() {
        return ip;
    }

    public Window getParent() {
        return parent;
    }

    public String getState() {
        return mState;
    }

    public abstract Component getUI();

    public abstract void setConfigurationState();

    /** Asks the host to redraw the states of its IPs. */
    public void updateAllDiagram() {
        MicroXplorer.updateAllDiagram();
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Called by the host when it leaves the plug-in's UI. */
    public void clearGraphicListeners(Component ipPluginUI) {
    }

    void join(IP ip, Window parent) {
        this.ip = ip;
        this.parent = parent;
    }
}
