/*
 * Hosts the DMA panels as tabs above a row of Apply and Cancel buttons. Apply calls apply on every
 * DmaPanel tab; Cancel calls cancel on each, passing true only for the selected tab. The selected
 * tab index is stored in tool preferences under a key built from the DMA service name and is
 * restored after the owner has added all tabs. The change listener is attached only during that
 * restore, and only after the selection is set. After that, each tab switch refreshes the newly
 * selected panel and saves its index.
 */
package com.st.microxplorer.plugins.ip.dma;

import com.st.components.swing.ToolPreferences;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mcu.DMAService;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class DmaTabbedPanel extends JPanel
        implements ActionListener, ChangeListener {

    static final Logger log =
            Logger.getLogger(DmaTabbedPanel.class.getName());
    private Window parent;
    private Dma dma;
    private DMAService dmaService;
    // Components
    private JButton jButtonApply;
    private JButton jButtonCancel;
    private JPanel jButtonPanel;
    private JTabbedPane jTabbedPaneDma;

    public DmaTabbedPanel(Window p, Dma d) {
        this.parent = p;
        this.dma = d;
        // The owner's IP is cast to DMAService here; Dma.getUI constructs this panel only inside
        // its DMAService check.
        this.dmaService = (DMAService) dma.getIP();

        // Initialize
        initComponents();

        // Listeners are attached after initComponents because that method creates the buttons.
        jButtonCancel.addActionListener(this);
        jButtonApply.addActionListener(this);
    }

    public void addTab(String name, DmaPanel panel) {
        jTabbedPaneDma.add(name, panel);
        // Icons for all tabs are recomputed on each add, so every tab shows the current result of
        // the configuration check.
        updateTabIcons();
    }

    /**
     * Each DmaPanel tab gets an issue icon when configurationError reports a problem for its panel
     * id (a controller name, the merged name or "MemToMem"), and an OK icon otherwise; both are
     * scaled from 16. Tabs that are not DmaPanels keep their icon.
     */
    private void updateTabIcons() {
        if (!(dma.getIP() instanceof DMAService)) {
            return;
        }
        for (int i = 0; i < jTabbedPaneDma.getTabCount(); ++i) {
            Component panel = jTabbedPaneDma.getComponentAt(i);
            if (panel instanceof DmaPanel) {
                DmaPanel dmaPanel = (DmaPanel) panel;
                if (dmaService.configurationError(dmaPanel.getPanelId())) {
                    jTabbedPaneDma.setIconAt(i, IconsList.ConfigIssue.getIcon(STGuiConst.resizeInt(16D)));
                } else {
                    jTabbedPaneDma.setIconAt(i, IconsList.ConfigOK.getIcon(STGuiConst.resizeInt(16D)));
                }
            }
        }
    }

    /**
     * This method initializes this Panel
     */
    private void initComponents() {
        // The insets use half of each gap, which gives every cell 10 above and below and 3 on each
        // side.
        int hGap = 6;
        int vGap = 20;

        // Internal
        jTabbedPaneDma = new JTabbedPane();

        jButtonPanel = new JPanel();
        jButtonCancel = new JButton();
        jButtonApply = new JButton();

        // This
        setLayout(new BorderLayout());
        add(jTabbedPaneDma, BorderLayout.CENTER);

        // Button Panel
        jButtonCancel.setText("Cancel");
        jButtonApply.setText("Apply");
        // Apply takes Cancel's preferred size, so the two buttons match.
        jButtonApply.setPreferredSize(jButtonCancel.getPreferredSize());

        jButtonPanel.setLayout(new GridBagLayout());
        // The 1x1 filler in column 0 has weightx 1 and takes all the extra width, which pushes the
        // buttons to the right end of the row.
        Component filler = Box.createRigidArea(new Dimension(1, 1));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0; // Set on col 0
        constraints.gridy = 0; // Set on row 0
        constraints.gridwidth = 1; // One column
        constraints.gridheight = 1;  // One row high
        constraints.weightx = 1.0; // Take all the space
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets = new Insets(vGap / 2, hGap / 2, vGap / 2, hGap / 2);
        jButtonPanel.add(filler, constraints);
        constraints.gridx++;
        constraints.weightx = 0;
        jButtonPanel.add(jButtonApply, constraints);
        constraints.gridx++;
        // Struts of 10 and 5 separate Apply from Cancel and Cancel from the right edge; they use
        // the same insets as the buttons.
        jButtonPanel.add(Box.createHorizontalStrut(10), constraints);
        constraints.gridx++;
        jButtonPanel.add(jButtonCancel, constraints);
        constraints.gridx++;
        jButtonPanel.add(Box.createHorizontalStrut(5), constraints);
        add(jButtonPanel, BorderLayout.SOUTH);
    }

    public void setParent(Window p) {
        this.parent = p;
    }

    /**
     * Both buttons loop over every tab; on Cancel, only the tab at the selected index gets true.
     */
    public void actionPerformed(ActionEvent e) {
        for (int i = 0; i < jTabbedPaneDma.getTabCount(); i++) {
            Component panel = jTabbedPaneDma.getComponentAt(i);
            if (panel instanceof DmaPanel) {
                if (e.getSource().equals(jButtonCancel)) {
                    // The selected index is read afresh for each tab, but it does not change
                    // during the loop.
                    int selectedIndex = jTabbedPaneDma.getSelectedIndex();
                    ((DmaPanel) panel).cancel(i == selectedIndex);
                } else if (e.getSource().equals(jButtonApply)) {
                    ((DmaPanel) panel).apply();
                }
            }
        }
    }

    public void handleChangePinExtiSignal() {
        for (int i = 0; i < jTabbedPaneDma.getTabCount(); i++) {
            Component component = jTabbedPaneDma.getComponentAt(i);
            if (component instanceof DmaPanel) {
                DmaPanel panel = (DmaPanel) component;
                panel.handleChangePinExtiSignal();
            }
        }
    }

    private void saveSelectedTab() {
        ToolPreferences tp = ToolPreferences.getPreferencesAccessor();
        // The key is "stm_microxplorer." plus the service name plus " TabSelectedIndex", and the
        // value is the index as a string.
        tp.writeString("stm_microxplorer." + dmaService.getName() + " " + "TabSelectedIndex", jTabbedPaneDma.getSelectedIndex() + "");
    }

    protected void restoreSelectedTab() {
        ToolPreferences tp = ToolPreferences.getPreferencesAccessor();
        try {
            // With a null default, parseInt throws when nothing is stored, and an out-of-range
            // index throws from setSelectedIndex; both land in the catch. A stored -1 is mapped to
            // tab 0.
            int tabIndex = Integer.parseInt(tp.readString("stm_microxplorer." + dmaService.getName() + " " + "TabSelectedIndex", null));
            if (tabIndex == -1) {
                jTabbedPaneDma.setSelectedIndex(0);
            } else {
                jTabbedPaneDma.setSelectedIndex(tabIndex);
            }
            // Removing before adding keeps a single registration if restore runs again. Adding
            // after the selection means the restore itself does not call stateChanged.
            jTabbedPaneDma.removeChangeListener(this);
            jTabbedPaneDma.addChangeListener(this);
        } catch (Exception e) {
            log.info("Cannot restore the selected Tab for " + dmaService.getName());
            jTabbedPaneDma.removeChangeListener(this);
            jTabbedPaneDma.addChangeListener(this);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        ((DmaPanel) jTabbedPaneDma.getSelectedComponent()).update();
        saveSelectedTab();
    }

    /**
     * Grows the minimum size to cover both the current minimum and the panel's, one dimension at a
     * time: a current 300x200 and a panel 250x260 give 300x260.
     */
    private void updateMinimumSize(DmaPanel content) {
        Dimension cur = getMinimumSize();
        Dimension panel = content.getMinimumSize();
        this.setMinimumSize(
                new Dimension(
                        Math.max(cur.width, panel.width),
                        Math.max(cur.height, panel.height)));
    }


    /**
     * Commits every DmaPanel tab by calling ok on it; Dma.clearGraphicListeners calls this.
     */
    void clear() {
        Component[] components = jTabbedPaneDma.getComponents();
        for (Component comp : components) {
            if (comp instanceof DmaPanel) {
                ((DmaPanel) comp).ok();
            }
        }
    }
}
