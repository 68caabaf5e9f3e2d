/*
 * Checks the security and privilege checkboxes of a DMA request, and the reduced layout of the
 * DMA2 tab with its Use MDMA option. The helper titled finds a settings panel by the title of its
 * TitledBorder.
 */
package com.st.microxplorer.plugins.ip.dma;

import static com.st.microxplorer.plugins.ip.dma.DmaEditorTest.all;
import static com.st.microxplorer.plugins.ip.dma.DmaEditorTest.open;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.add;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.named;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.request;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.table;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.mcu.DMAService;
import com.st.microxplorer.mcu.UserDMARequest;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.junit.Test;

public class SecurityAndDeviceTreeTest {

    /**
     * Returns the first JPanel in pre-order whose border is a TitledBorder with exactly this
     * title; otherwise the test fails.
     */
    static JPanel titled(Component root, String title) {
        for (JPanel panel : all(root, JPanel.class)) {
            if (panel.getBorder() instanceof TitledBorder && ((TitledBorder) panel.getBorder()).getTitle().equals(title)) {
                return panel;
            }
        }
        throw new AssertionError("no " + title);
    }

    @Test
    public void securityCheckBoxesStoreTheirParameters() {
        Dma plugin = open(null);
        DMAService dma = (DMAService) plugin.getIP();
        DmaPanel dma1 = (DmaPanel) tabs(plugin.getUI()).getComponentAt(0);
        // Selecting row 0 shows the settings of the existing SPI1_TX request.
        table(dma1).setRowSelectionInterval(0, 0);
        UserDMARequest spi = request(dma, "SPI1_TX");
        JPanel security = titled(dma1, "DMA Request Security/Privilege");
        assertTrue(security.isVisible());
        List<String> labels = new ArrayList<>();
        for (JLabel label : all(security, JLabel.class)) {
            labels.add(label.getText());
        }
        assertEquals(Arrays.asList("Channel Secure", "Channel Privileged", "Source Secure", "Destination Secure"), labels);
        List<JCheckBox> boxes = all(security, JCheckBox.class);

        // The asserts tie box 0 to Channel_SEC_NSEC and box 2 to Src_SEC_NSEC; each click toggles
        // between the ENABLE and DISABLE values.
        boxes.get(0).doClick();
        boxes.get(2).doClick();
        assertEquals("DMA_CHANNEL_SEC_ENABLE", spi.getRequestParameterValue("Channel_SEC_NSEC"));
        assertEquals("DMA_SRC_SEC_ENABLE", spi.getRequestParameterValue("Src_SEC_NSEC"));
        boxes.get(0).doClick();
        assertEquals("DMA_CHANNEL_SEC_DISABLE", spi.getRequestParameterValue("Channel_SEC_NSEC"));
        // Channel Privileged stays selected while disabled.
        assertFalse(boxes.get(1).isEnabled());
        assertTrue(boxes.get(1).isSelected());

        // After USART1_RX is added, the security panel is hidden.
        add(dma1, "USART1_RX");
        assertFalse(security.isVisible());
    }

    @Test
    public void aDeviceTreeControllerGetsTheOneColumnTableAndUseMdma() {
        Dma plugin = open(null);
        DmaPanel dma2 = (DmaPanel) tabs(plugin.getUI()).getComponentAt(1);
        // DMA2 has a one-column table and shows none of the Mode or data width combos.
        assertEquals(1, table(dma2).getColumnCount());
        for (JComboBox combo : all(dma2, JComboBox.class)) {
            assertFalse(combo.getName(), Arrays.asList("Mode", "Peripheral Data Width", "Memory Data Width").contains(combo.getName()));
        }
        add(dma2, "USART1_RX");
        UserDMARequest request = request((DMAService) plugin.getIP(), "USART1_RX");
        assertEquals("DMA2_Stream0", request.getFlowName());

        // Use MDMA writes MDMA_CHAINING_ENABLE, turns FIFO on and hides the synchronization panel.
        named(dma2, AbstractButton.class, "Use MDMA").doClick();

        assertEquals("MDMA_CHAINING_ENABLE", request.getRequestParameterValue("MDMA_Chaining"));
        assertTrue(request.isFifoEnabled());
        assertFalse(all(dma2, DMASynchronizationPanel.class).get(0).isVisible());
    }
}
