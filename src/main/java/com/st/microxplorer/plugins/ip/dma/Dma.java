/*
 * Supplies the DMA configuration UI in two forms: a tabbed editor for this plugin's own DMA IP,
 * and single panels handed out through the common-component registry to other IPs that use DMA.
 * getUI builds one DmaPanel tab per controller, or one merged tab, plus an optional
 * memory-to-memory tab, and all of them share one DMAServiceSet. Panels made by getCommonComponent
 * are kept per IP, so done can send Cancel, Apply, OK, Update and Restore to the right panel and
 * propertyChange can pass EXTI pin changes on. onEnable and onDisable add and remove the plugin as
 * a listener on system property-change events.
 */
package com.st.microxplorer.plugins.ip.dma;

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.DMAController;
import com.st.microxplorer.mcu.DMAService;
import com.st.microxplorer.mcu.DMAServiceSet;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.util.CommonComponent;
import com.st.microxplorer.util.CommonComponentProvider;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

public class Dma extends IPUIPlugin
        implements
        CommonComponentProvider,
        ActionDoneListener, PropertyChangeListener {

    /**
     * Panels handed out by getCommonComponent, keyed by the IP they edit; done and
     * getCommonComponentPropertyChangeFirer read from here, and the tabbed UI's panels are not
     * stored here.
     */
    private HashMap<IP, DmaPanel> panels = new HashMap<>();
    /**
     * Serves both as the DmaPanel id and as the tab title of the memory-to-memory tab.
     */
    protected static String m2m = "MemToMem";
    /**
     * Set only in getUI and null until then, which is why propertyChange checks it before
     * forwarding.
     */
    private DmaTabbedPanel pane = null;

    public Dma() {
        // Registers under the key "DMA" at construction, so other IP views can obtain a DMA panel
        // through CommonComponent.
        CommonComponent.addProvider("DMA", this);
    }

    @Override
    public Component getUI() {
        // Any IP that is not a DMAService gets null, and no pane is built.
        if (ip instanceof DMAService) {
            pane = new DmaTabbedPanel(super.getParent(), this);
            DMAService dma = (DMAService) ip;
            // One service set is created and passed to every tab, so all tabs work on the same
            // set.
            DMAServiceSet dmaSet = new DMAServiceSet(dma);
            // A splittable service with a unique context shows all controllers as one tab keyed by
            // the merged controller name; otherwise each controller gets its own tab, with its
            // instance name as the panel id and its user name as the title.
            if (dma.isSplittable() && dma.hasUniqueContext()) { //unique context
                String mergedControllerName = dma.getMergedControllerName();
                DmaPanel dmaPanel = new DmaPanel(dma,
                        dmaSet,
                        mergedControllerName);
                pane.addTab(mergedControllerName, dmaPanel);
            } else { // NOT unique context
                for (DMAController ctrl : dma.getControllers()) {
                    DmaPanel dmaPanel = new DmaPanel(dma,
                            dmaSet,
                            ctrl.getInstanceName());
                    pane.addTab(ctrl.getUserName(), dmaPanel);
                }
            }

            // A missing parameter counts as enabled: the memory-to-memory tab appears when the
            // parameter is absent or its value is "ENABLE", and any other value hides it.
            RefParameter displayMemToMemTabRefParam =
                    dma.getParameter("DisplayMemToMemTab");
            if (displayMemToMemTabRefParam == null ||
                    dma.getParameterValue(displayMemToMemTabRefParam).equals("ENABLE")) {
                DmaPanel dmaPanel = new DmaPanel(dma,
                        dmaSet,
                        m2m);
                pane.addTab(m2m, dmaPanel);
            }
            // Runs after every tab is added, so the stored index refers to the final tab order.
            pane.restoreSelectedTab();
            return pane;
        }
        return null;
    }

    /**
     * Debug entry point: registers this view for IPs matching "DMA.*" and then starts the main
     * application.
     */
    public static void main(String[] args) {
        IpPluginManagement.registerViewForDebug(Dma.class, "DMA.*");
        MicroXplorer.main(args);
    }

    /**
     * The set is sorted before the support check. An IP without a service set or an unsupported
     * instance yields null and nothing is stored; a repeat call replaces the earlier panel for the
     * same IP.
     */
    public Component getCommonComponent(IP ip) {
        DMAService dma = ip.getV2DMAServiceIfPossible(ip);
        DMAServiceSet dmaSet = ip.getDMAServiceSet();
        if (dmaSet == null) {
            return null;
        }
        dmaSet.sort();
        // The IP's instance name serves both for the support check and as the new panel's id.
        if (dmaSet.isDMASupported(ip.getInstanceName())) {
            DmaPanel panel = new DmaPanel(dma, dmaSet, ip.getInstanceName());
            panels.put(ip, panel);
            return panel;
        }
        return null;
    }

    @Override
    public Component getCommonComponentPropertyChangeFirer(IP ip) {
        // Gives null for an IP that has no stored panel, including one whose getCommonComponent
        // call returned null.
        return panels.get(ip);
    }

    public ActionDoneListener getActionDoneListener() {
        return this;
    }

    public void clearGraphicListeners(Component ipPluginUI) {
        // Commits every tab, since DmaTabbedPanel.clear calls ok on each DmaPanel.
        pane.clear();
    }

    /**
     * Sends a dialog action to the panel stored for the given IP. IPs with no panel are ignored,
     * and an unknown action does nothing. Cancel passes true, the flag that the tabbed view gives
     * only to its selected tab.
     */
    public void done(Object o, Object ip) {
        DmaPanel panel = panels.get(ip);
        if (panel != null) {
            if (o.equals(ActionDoneListener.CANCEL)) {
                panel.cancel(true);
            } else if (o.equals(ActionDoneListener.APPLY)) {
                panel.apply();
            } else if (o.equals(ActionDoneListener.OK)) {
                panel.ok();
            } else if (o.equals(ActionDoneListener.UPDATE)) {
                // Update clears the panel's earlier request record before refreshing it.
                panel.resetPreviousdmaRequests();
                panel.update();
            } else if (o.equals(ActionDoneListener.RESTORE)) {
                panel.restoreDefault();
            }
        }
    }

    @Override
    public void setConfigurationState() {
        // Starts at "NOT_USED" and stays there for an IP that is not a DMAService. A DMA IP with
        // no user requests becomes "NOT_CONFIGURED"; otherwise it becomes "Error" or "CONFIGURED",
        // based on configurationError for its instance name.
        mState = "NOT_USED";
        if (ip instanceof DMAService) {

            if (((DMAService) ip).getUserRequests().isEmpty()) {
                mState = "NOT_CONFIGURED";
            } else {
                if (((DMAService) ip).configurationError(ip.getInstanceName())) {
                    mState = "Error";
                } else {
                    mState = "CONFIGURED";
                }
            }
        }
    }

    @Override
    public String getCommonComponentState(IP ip) {
        // Unlike setConfigurationState, this never returns "NOT_CONFIGURED": an IP that has a set
        // and no error counts as "CONFIGURED".
        DMAServiceSet dmaSet = ip.getDMAServiceSet();
        if (dmaSet == null) {
            return "NOT_USED";
        }
        if (dmaSet.configurationError(ip.getInstanceName())) {
            return "Error";
        }
        return "CONFIGURED";
    }

    @Override
    public boolean isCommonComponentSupported(IP ip) {
        // An IP with no DMA service set is reported as unsupported.
        DMAServiceSet dmaSet = ip.getDMAServiceSet();
        if (dmaSet == null) {
            return false;
        }
        if (dmaSet.isDMASupported(ip.getInstanceName())) {
            return true;
        }
        return false;
    }


    @Override
    public void done(Object o, Object ip, Object component) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setSaveData(boolean save, IP ip) {

    }

    @Override
    public void onDisable() {
        super.onDisable();
        // Unregister as a property change listener
        MxSystem.getMxSystem().removePropertyChangeListener(this);
    }

    @Override
    public void onEnable() {
        super.onEnable();
        // Register the Panel to the property change support
        MxSystem.getMxSystem().addPropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // An EXTI pin change goes both to the tabbed view's panels, when that view exists, and to
        // every common-component panel.
        if (evt.getPropertyName().equals("EventMcuChangePin") && evt.getNewValue() instanceof Signal) {
            Signal signal = (Signal) evt.getNewValue();
            if (signal.isEXTISignal()) {
                if (pane != null) {
                    pane.handleChangePinExtiSignal();
                }
                for (DmaPanel panel : panels.values()) {
                    panel.handleChangePinExtiSignal();
                }
            }
        }
        // Refresh the state and diagrams when a request of this DMA is deleted
        if (evt.getPropertyName().equals("EventGuiDmaDelete") &&
                ip.getInstanceName().equals(evt.getOldValue())) {
            // Only a deletion whose old value is this IP's instance name triggers the refresh; the
            // state is recomputed before the diagrams are redrawn.
            setConfigurationState();
            updateAllDiagram();
        }
    }
}
