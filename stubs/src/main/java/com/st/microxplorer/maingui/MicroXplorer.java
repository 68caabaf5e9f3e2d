/*
 * Stand-in for the host program: it loads an MCU description, creates the registered plug-in for
 * the DMA IP and opens a plain window listing the IPs with their states, the DMA editor and each
 * peripheral's "DMA Settings" tab.
 */
package com.st.microxplorer.maingui;

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.util.CommonComponent;
import com.st.microxplorer.util.CommonComponentProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class MicroXplorer {

    private static final MicroXplorer mainFrame = new MicroXplorer();
    private static IPUIPlugin plugin;
    private static JFrame frame;
    private static JList<IP> ipList;
    private static Component pluginUI;

    private final MainPanel mainPanel = new MainPanel();

    public static MicroXplorer getIMainFrame() {
        return mainFrame;
    }

    public MainPanel getMainPanel() {
        return mainPanel;
    }

    /** The project's modified mark; each change redraws the IP states. */
    public static class MainPanel {

        private boolean modified = false;

        public boolean isModified() {
            return modified;
        }

        public void setModified() {
            modified = true;
            updateAllDiagram();
        }

        public void resetModified() {
            modified = false;
            updateAllDiagram();
        }
    }

    /**
     * Loads the MCU description at this path (description A when null), makes it the system's MCU
     * and creates the registered plug-in of its DMA IP, which it returns.
     */
    public static IPUIPlugin open(String path) {
        if (plugin != null) {
            plugin.onDisable();
        }
        plugin = null;
        try {
            MxSystem.setMxMcu(Mcu.load(path));
            for (IP ip : MxSystem.getMxMcu().getIPs()) {
                if (plugin == null) {
                    plugin = IpPluginManagement.createPlugin(ip, frame);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot open the MCU description " + (path == null ? Mcu.DEFAULT_DESCRIPTION : path), e);
        }
        mainFrame.mainPanel.resetModified();
        return plugin;
    }

    /** Recomputes the plug-in's state and redraws the IP list and the title. */
    public static void updateAllDiagram() {
        if (plugin != null) {
            plugin.setConfigurationState();
        }
        if (frame != null) {
            frame.setTitle("MicroXplorer stand-in - " + MxSystem.getMxMcu().getName() + (mainFrame.mainPanel.isModified() ? " *" : ""));
            ipList.repaint();
        }
    }

    public static void main(String[] args) {
        open(args.length > 0 ? args[0] : null);
        SwingUtilities.invokeLater(MicroXplorer::showWindow);
    }

    private static String stateOf(IP ip) {
        CommonComponentProvider provider = CommonComponent.getProvider("DMA");
        if (plugin != null && ip == plugin.getIP()) {
            plugin.setConfigurationState();
            return plugin.getState();
        }
        return provider == null ? "NOT_USED" : provider.getCommonComponentState(ip);
    }

    private static void showWindow() {
        frame = new JFrame();
        ipList = new JList<>(MxSystem.getMxMcu().getIPs().toArray(new IP[0]));
        ipList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                IP ip = (IP) value;
                return super.getListCellRendererComponent(list, ip.getInstanceName() + "  [" + stateOf(ip) + "]", index, selected, focus);
            }
        });
        JPanel content = new JPanel(new BorderLayout());
        ipList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                show(ipList.getSelectedValue(), content);
            }
        });
        JCheckBox exti0 = new JCheckBox("EXTI0 pin");
        exti0.addActionListener(e -> {
            MxSystem.getMxMcu().setPin("EXTI0", exti0.isSelected());
            MxSystem.getMxSystem().firePropertyChange("EventMcuChangePin", null, new Signal("EXTI0"));
            updateAllDiagram();
        });
        frame.add(new JScrollPane(ipList), BorderLayout.WEST);
        frame.add(content, BorderLayout.CENTER);
        frame.add(exti0, BorderLayout.SOUTH);
        frame.setSize(1100, 800);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        updateAllDiagram();
        frame.setVisible(true);
    }

    private static void show(IP ip, JPanel content) {
        if (pluginUI != null) {
            plugin.clearGraphicListeners(pluginUI);
            pluginUI = null;
        }
        content.removeAll();
        CommonComponentProvider provider = CommonComponent.getProvider("DMA");
        if (plugin != null && ip == plugin.getIP()) {
            pluginUI = plugin.getUI();
            content.add(pluginUI, BorderLayout.CENTER);
        } else if (provider != null && provider.isCommonComponentSupported(ip)) {
            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab("DMA Settings", provider.getCommonComponent(ip));
            provider.getCommonComponentPropertyChangeFirer(ip).addPropertyChangeListener("EventGuiTabStatusChanged", e -> updateAllDiagram());
            provider.getActionDoneListener().done(ActionDoneListener.UPDATE, ip);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            String[][] actions = { { "Restore Default", ActionDoneListener.RESTORE }, { "Cancel", ActionDoneListener.CANCEL },
                    { "Apply", ActionDoneListener.APPLY }, { "OK", ActionDoneListener.OK } };
            for (String[] action : actions) {
                JButton button = new JButton(action[0]);
                button.addActionListener(e -> {
                    provider.getActionDoneListener().done(action[1], ip);
                    updateAllDiagram();
                });
                buttons.add(button);
            }
            content.add(tabs, BorderLayout.CENTER);
            content.add(buttons, BorderLayout.SOUTH);
        } else if (ip != null) {
            content.add(new JLabel("No DMA settings for " + ip.getInstanceName()), BorderLayout.CENTER);
        }
        content.revalidate();
        content.repaint();
    }
}
