/*
 * Drives the DMA editor through its Swing controls as a user would, then checks the UserDMARequest
 * values held by the DMAService. Helpers find components by name or button text, reach the per-row
 * combo editors of the request table, and capture System.err to read messages the editor reports.
 * Each test opens a fresh plugin and works on a DmaPanel taken from the outer tabs. With the null
 * description, row 0 of DMA1 already holds SPI1_TX before any Add, so added rows start at index 1.
 */
package com.st.microxplorer.plugins.ip.dma;

import static com.st.microxplorer.plugins.ip.dma.DmaEditorTest.B;
import static com.st.microxplorer.plugins.ip.dma.DmaEditorTest.all;
import static com.st.microxplorer.plugins.ip.dma.DmaEditorTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.st.components.swing.EachRowEditor;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.DMAService;
import com.st.microxplorer.mcu.UserDMARequest;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.Test;

public class DmaRequestsTest {

    /**
     * For the null description, index 0 is DMA1, 1 is DMA2 and 2 is MemToMem, as DmaEditorTest
     * asserts.
     */
    static JTabbedPane tabs(Component ui) {
        return all(ui, JTabbedPane.class).get(0);
    }

    /**
     * The first JTable in pre-order is taken to be the panel's request table.
     */
    static JTable table(Component panel) {
        return all(panel, JTable.class).get(0);
    }

    /**
     * && binds tighter than ||, so the instanceof guards the cast; buttons and checkboxes such as
     * Use Fifo are matched by their text. The first match in pre-order wins, and no match fails
     * the test with an AssertionError.
     */
    static <T extends Component> T named(Component root, Class<T> type, String name) {
        for (T component : all(root, type)) {
            if (name.equals(component.getName()) || component instanceof AbstractButton && name.equals(((AbstractButton) component).getText())) {
                return component;
            }
        }
        throw new AssertionError("no " + name);
    }

    /**
     * The cast fails if the cell's editor is not an EachRowEditor, which keeps one combo per row
     * and column.
     */
    static SelectComboBox cell(JTable table, int row, int col) {
        return ((EachRowEditor) table.getCellEditor(row, col)).getCombo(row, col);
    }

    /** Add, then choose the request in the new row's combo. */
    static void add(Component panel, String request) {
        // After Add the new row is the last one, so its combo is read at getRowCount() - 1 once
        // the click has returned.
        JTable table = table(panel);
        named(panel, AbstractButton.class, "Add").doClick();
        cell(table, table.getRowCount() - 1, 0).setSelectedItem(request);
    }

    /**
     * Linear search by request name; it returns null when the request is absent, which tests use
     * to check removal.
     */
    static UserDMARequest request(DMAService dma, String name) {
        for (UserDMARequest request : dma.getUserRequests()) {
            if (request.getRequestName().equals(name)) {
                return request;
            }
        }
        return null;
    }

    /**
     * Matches by equals and returns -1 if the item is absent; JComboBox.setSelectedIndex(-1)
     * clears the selection.
     */
    static int indexOf(JComboBox combo, Object item) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (item.equals(combo.getItemAt(i))) {
                return i;
            }
        }
        return -1;
    }

    static String tooltip(JComboBox combo, Object item) {
        // Asks the combo's renderer to draw the item in a throwaway JList and reads the tooltip it
        // set, so per-item tooltips such as conflict reasons can be read without opening the
        // popup.
        Component shown = combo.getRenderer().getListCellRendererComponent(new JList<>(), item, indexOf(combo, item), false, false);
        return ((JComponent) shown).getToolTipText();
    }

    static String stderrOf(Runnable action) {
        // System.err is swapped only while the action runs and is restored in finally, so a
        // failing action cannot leave the capture in place; autoflush makes every println reach
        // the buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return captured.toString();
    }

    @Test
    public void addChoosesARequestOnAFreeStream() {
        Dma plugin = open(null);
        DmaPanel dma1 = (DmaPanel) tabs(plugin.getUI()).getComponentAt(0);
        JTable table = table(dma1);
        named(dma1, AbstractButton.class, "Add").doClick();
        // A new row starts on the placeholder Select until a request is chosen.
        assertEquals("Select", table.getValueAt(1, 0));
        SelectComboBox combo = cell(table, 1, 0);
        // SPI1_TX already sits in row 0, so choosing it is refused and the combo stays on Select.
        combo.setSelectedIndex(indexOf(combo, "SPI1_TX"));
        assertEquals("Select", combo.getSelectedItem());

        // A free request goes to DMA1_Stream0 with direction Peripheral To Memory and Low
        // priority, and the plugin becomes CONFIGURED.
        combo.setSelectedItem("USART1_RX");

        UserDMARequest request = request((DMAService) plugin.getIP(), "USART1_RX");
        assertEquals("DMA1_Stream0", request.getFlowName());
        assertEquals("USART1_RX", table.getValueAt(1, 0));
        assertEquals("DMA1 Stream 0", table.getValueAt(1, 1));
        assertEquals("Peripheral To Memory", table.getValueAt(1, 2));
        assertEquals("Low", table.getValueAt(1, 3));
        assertEquals("CONFIGURED", plugin.getState());
    }

    @Test
    public void aRequestWhoseOnlyChannelIsTakenConflictsAndNothingLeftCannotBeAdded() {
        Dma plugin = open(B);
        DmaPanel panel = (DmaPanel) tabs(plugin.getUI()).getComponentAt(0);
        // In B, USART1_TX is offered with a tooltip naming SPI1_TX as its conflict. ADC1, SPI1_RX
        // and USART1_RX then fill rows 1 to 3, so the next Add finds nothing, reports on stderr
        // and adds no row, leaving 4 rows.
        named(panel, AbstractButton.class, "Add").doClick();
        SelectComboBox combo = cell(table(panel), 1, 0);
        assertEquals("Conflicts with SPI1_TX", tooltip(combo, "USART1_TX"));
        combo.setSelectedItem("ADC1");
        add(panel, "SPI1_RX");
        add(panel, "USART1_RX");

        String shown = stderrOf(() -> named(panel, AbstractButton.class, "Add").doClick());

        assertTrue(shown, shown.contains("No available DMA requests for configured peripherals"));
        assertEquals(4, table(panel).getRowCount());
    }

    @Test
    public void deleteRemovesTheSelectedRequestsButNotAMandatoryOne() {
        Dma plugin = open(null);
        DMAService dma = (DMAService) plugin.getIP();
        DmaPanel dma1 = (DmaPanel) tabs(plugin.getUI()).getComponentAt(0);
        JTable table = table(dma1);
        AbstractButton delete = named(dma1, AbstractButton.class, "Delete");
        // Row 0 is mandatory: selecting it disables Delete, and the tooltip gives the reason.
        table.setRowSelectionInterval(0, 0);
        assertFalse(delete.isEnabled());
        assertEquals("A mandatory Request is selected: it can't be deleted", delete.getToolTipText());
        add(dma1, "USART1_RX");
        add(dma1, "USART1_TX");
        assertEquals(3, dma.getUserRequests().size());

        // Rows 1 and 2 hold the two added requests; deleting both leaves only the mandatory one,
        // in the table and in the service.
        table.setRowSelectionInterval(1, 2);
        delete.doClick();

        assertEquals(1, table.getRowCount());
        assertEquals(1, dma.getUserRequests().size());
        assertNull(request(dma, "USART1_RX"));
        assertEquals("CONFIGURED", plugin.getState());
    }

    @Test
    public void settingsAreWrittenAndABurstBreakingARuleIsAWrongValue() {
        Dma plugin = open(null);
        JTabbedPane tabs = tabs(plugin.getUI());
        tabs.setSelectedIndex(0);
        DmaPanel dma1 = (DmaPanel) tabs.getComponentAt(0);
        add(dma1, "USART1_RX");
        UserDMARequest request = request((DMAService) plugin.getIP(), "USART1_RX");
        // Settings controls write the matching parameter constant for the selected request, for
        // example Circular becomes DMA_CIRCULAR.
        named(dma1, JComboBox.class, "Mode").setSelectedItem("Circular");
        named(dma1, AbstractButton.class, "Increment AddressPeripheral").doClick();
        assertEquals("DMA_CIRCULAR", request.getRequestParameterValue("Mode"));
        assertEquals("DMA_PINC_ENABLE", request.getRequestParameterValue("PeriphInc"));

        named(dma1, AbstractButton.class, "Use Fifo").doClick();
        JComboBox memoryBurst = named(dma1, JComboBox.class, "Memory Burst Size");
        memoryBurst.setSelectedItem("16 Increments");
        named(dma1, JComboBox.class, "Threshold").setSelectedItem("Half Full");
        assertEquals("DMA_FIFOMODE_ENABLE", request.getRequestParameterValue("FIFOMode"));
        assertEquals("DMA_MBURST_INC16", request.getRequestParameterValue("MemBurst"));
        assertEquals("DMA_FIFO_THRESHOLD_HALFFULL", request.getRequestParameterValue("FIFOThreshold"));

        // With a Word memory width, a 16-increment memory burst breaks a rule. The value is kept
        // as the MemBurst wrong value, the combo turns fuchsia with the rule as its tooltip, and
        // the DMA1 tab icon becomes ConfigIssue.
        named(dma1, JComboBox.class, "Memory Data Width").setSelectedItem("Word");
        assertEquals("DMA_MDATAALIGN_WORD", request.getRequestParameterValue("MemDataAlignment"));
        assertEquals("16 Increments", request.getWrongValue("MemBurst"));
        assertEquals(STGraphicChart.Fuchsia.getColor(), memoryBurst.getForeground());
        assertEquals("Incorrect memory burst size for chosen memory data width", memoryBurst.getToolTipText());
        assertEquals("ConfigIssue", ((ImageIcon) tabs.getIconAt(0)).getDescription());

        // A Single burst clears the wrong value, and the tab icon returns to ConfigOK.
        memoryBurst.setSelectedItem("Single");
        assertNull(request.getWrongValue("MemBurst"));
        assertEquals("ConfigOK", ((ImageIcon) tabs.getIconAt(0)).getDescription());

        // With FIFO off again, choosing a Half Word peripheral width also sets the memory width to
        // DMA_MDATAALIGN_HALFWORD.
        named(dma1, AbstractButton.class, "Use Fifo").doClick();
        named(dma1, JComboBox.class, "Peripheral Data Width").setSelectedItem("Half Word");
        assertEquals("DMA_MDATAALIGN_HALFWORD", request.getRequestParameterValue("MemDataAlignment"));
    }

    @Test
    public void aThresholdThatABurstMakesWrongIsShownWithItsRule() {
        Dma plugin = open(null);
        DmaPanel dma1 = (DmaPanel) tabs(plugin.getUI()).getComponentAt(0);
        add(dma1, "USART1_RX");
        UserDMARequest request = request((DMAService) plugin.getIP(), "USART1_RX");
        named(dma1, AbstractButton.class, "Use Fifo").doClick();
        JComboBox threshold = named(dma1, JComboBox.class, "Threshold");
        // The Three Quarters Full threshold is set first and becomes wrong once a 16-increment
        // burst is chosen. The threshold combo, not the burst combo, carries the wrong value and
        // the rule text, and the service reports a configuration error for DMA1.
        threshold.setSelectedItem("Three Quarters Full");

        named(dma1, JComboBox.class, "Memory Burst Size").setSelectedItem("16 Increments");

        assertEquals("Three Quarters Full", request.getWrongValue("FIFOThreshold"));
        assertEquals("Incorrect FIFO threshold for chosen memory data width and burst size or peripheral data width and burst size",
                threshold.getToolTipText());
        assertTrue(((DMAService) plugin.getIP()).configurationError("DMA1"));
    }

    @Test
    public void tableCellsMoveTheRequestAndWriteDirectionAndPriority() {
        Dma plugin = open(null);
        DmaPanel dma1 = (DmaPanel) tabs(plugin.getUI()).getComponentAt(0);
        JTable table = table(dma1);
        add(dma1, "SAI1_A");
        UserDMARequest request = request((DMAService) plugin.getIP(), "SAI1_A");

        // Column 1 moves the request to another stream, column 2 writes Direction and column 3
        // writes Priority.
        cell(table, 1, 1).setSelectedItem("DMA1 Stream 3");
        cell(table, 1, 2).setSelectedItem("Memory To Peripheral");
        cell(table, 1, 3).setSelectedItem("High");

        assertEquals("DMA1_Stream3", request.getFlowName());
        // The flow map for DMA1 still holds DMA1_Stream0 as true after the move to Stream3.
        assertTrue(request.getDMAFlows("DMA1").get("DMA1_Stream0"));
        assertEquals("DMA_MEMORY_TO_PERIPH", request.getRequestParameterValue("Direction"));
        assertEquals("DMA_PRIORITY_HIGH", request.getRequestParameterValue("Priority"));
        assertEquals("DMA1 Stream 3", table.getValueAt(1, 1));
    }

    @Test
    public void severalRowsShowOnlyCommonValuesAndTakeAChangeTogether() {
        Dma plugin = open(null);
        DMAService dma = (DMAService) plugin.getIP();
        DmaPanel dma1 = (DmaPanel) tabs(plugin.getUI()).getComponentAt(0);
        add(dma1, "USART1_RX");
        add(dma1, "USART1_TX");
        JComboBox mode = named(dma1, JComboBox.class, "Mode");
        // Mode goes to Circular for USART1_TX only, since USART1_RX stays DMA_NORMAL below; Add
        // then creates an unset row at index 3.
        mode.setSelectedItem("Circular");
        named(dma1, AbstractButton.class, "Add").doClick();

        // Rows 1 and 2 disagree on Mode, so the combo shows no item; choosing Circular then writes
        // it to both requests.
        table(dma1).setRowSelectionInterval(1, 2);
        assertNull(mode.getSelectedItem());
        assertEquals("DMA_NORMAL", request(dma, "USART1_RX").getRequestParameterValue("Mode"));
        mode.setSelectedItem("Circular");

        assertEquals("DMA_CIRCULAR", request(dma, "USART1_RX").getRequestParameterValue("Mode"));
        assertEquals("DMA_CIRCULAR", request(dma, "USART1_TX").getRequestParameterValue("Mode"));
        // Rows 2 and 3 pair USART1_TX with the unset row, and Mode stays enabled and shows
        // Circular.
        table(dma1).setRowSelectionInterval(2, 3);
        assertTrue(mode.isEnabled());
        assertEquals("Circular", mode.getSelectedItem());
    }

    @Test
    public void applyKeepsTheConfigurationThatCancelRestores() {
        Dma plugin = open(null);
        DMAService dma = (DMAService) plugin.getIP();
        Component ui = plugin.getUI();
        DmaPanel dma1 = (DmaPanel) tabs(ui).getComponentAt(0);
        add(dma1, "USART1_RX");
        // Any change marks the main panel modified, and Cancel drops the change and clears the
        // flag. After an Apply, Cancel undoes only the later changes, and the flag stays set.
        assertTrue(MicroXplorer.getIMainFrame().getMainPanel().isModified());
        named(ui, AbstractButton.class, "Cancel").doClick();
        assertNull(request(dma, "USART1_RX"));
        assertFalse(MicroXplorer.getIMainFrame().getMainPanel().isModified());
        assertEquals(1, table(dma1).getRowCount());

        add(dma1, "USART1_RX");
        named(ui, AbstractButton.class, "Apply").doClick();
        add(dma1, "USART1_TX");
        named(ui, AbstractButton.class, "Cancel").doClick();

        assertEquals("DMA1_Stream0", request(dma, "USART1_RX").getFlowName());
        assertNull(request(dma, "USART1_TX"));
        assertTrue(MicroXplorer.getIMainFrame().getMainPanel().isModified());
    }

    @Test
    public void theSelectedTabIsRememberedForTheNextEditor() {
        Dma plugin = open(null);
        // getUI is called again for each read, so the chosen index must hold across calls, not
        // just on one JTabbedPane reference.
        tabs(plugin.getUI()).setSelectedIndex(1);
        assertEquals(1, tabs(plugin.getUI()).getSelectedIndex());
        tabs(plugin.getUI()).setSelectedIndex(0);
        assertEquals(0, tabs(plugin.getUI()).getSelectedIndex());
    }
}
