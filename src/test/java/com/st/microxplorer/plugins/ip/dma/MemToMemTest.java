/*
 * Checks the MemToMem tab, where Add creates a memory-to-memory request at once instead of a
 * placeholder row, and how the service, the table and the settings reflect each new request.
 */
package com.st.microxplorer.plugins.ip.dma;

import static com.st.microxplorer.plugins.ip.dma.DmaEditorTest.all;
import static com.st.microxplorer.plugins.ip.dma.DmaEditorTest.open;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.named;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.table;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.mcu.DMAService;
import com.st.microxplorer.mcu.UserDMARequest;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

public class MemToMemTest {

    @Test
    public void addAddsAMemoryToMemoryRequestAtOnce() {
        Dma plugin = open(null);
        DMAService dma = (DMAService) plugin.getIP();
        // With the null description, tab index 2 is MemToMem.
        DmaPanel memToMem = (DmaPanel) tabs(plugin.getUI()).getComponentAt(2);
        JTable table = table(memToMem);
        AbstractButton add = named(memToMem, AbstractButton.class, "Add");

        // Row 0 becomes MEMTOMEM on DMA1 Stream 0 with direction Memory To Memory. The settings
        // show Src Memory and Dst Memory labels, and FIFO is on by default, with a tooltip
        // starting DMDIS bit and a stored DMA_FIFOMODE_ENABLE.
        add.doClick();

        assertEquals(1, dma.getUserMemoryToMemoryRequests().size());
        UserDMARequest request = dma.getUserMemoryToMemoryRequests().get(0);
        assertEquals("MEMTOMEM", table.getValueAt(0, 0));
        assertEquals("DMA1 Stream 0", table.getValueAt(0, 1));
        assertEquals("Memory To Memory", table.getValueAt(0, 2));
        List<String> labels = new ArrayList<>();
        for (JLabel label : all(memToMem, JLabel.class)) {
            labels.add(label.getText());
        }
        assertTrue(labels.toString(), labels.contains("Src Memory") && labels.contains("Dst Memory"));
        AbstractButton fifo = named(memToMem, AbstractButton.class, "Use Fifo");
        assertTrue(fifo.isSelected());
        assertTrue(fifo.getToolTipText().startsWith("DMDIS bit"));
        assertEquals("DMA_FIFOMODE_ENABLE", request.getRequestParameterValue("FIFOMode"));

        // A second Add takes the next stream, DMA1_Stream1, and adds a second row.
        add.doClick();

        assertEquals(2, dma.getUserMemoryToMemoryRequests().size());
        assertEquals("DMA1_Stream1", dma.getUserMemoryToMemoryRequests().get(1).getFlowName());
        assertEquals(2, table.getRowCount());
    }
}
