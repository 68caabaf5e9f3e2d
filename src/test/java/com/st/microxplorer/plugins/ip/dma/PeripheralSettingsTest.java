/*
 * Tests the per-peripheral DMA Settings panel that the plugin gives the host for an IP, together
 * with the plugin and per-peripheral states. The host's buttons are simulated by calling the
 * plugin's ActionDoneListener with UPDATE, CANCEL, APPLY, OK or RESTORE and the IP. After each
 * step, the tests check the requests in the DMAService and the rows the panel shows.
 */
package com.st.microxplorer.plugins.ip.dma;

import static com.st.microxplorer.plugins.ip.dma.DmaEditorTest.open;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.add;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.cell;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.named;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.request;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.DMAService;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;

import org.junit.Test;

public class PeripheralSettingsTest {

    /** The peripheral's "DMA Settings" tab, as the host shows it. */
    static Component settings(Dma plugin, IP ip) {
        // Adding the panel to a tab gives it a parent, and UPDATE then loads the IP's requests
        // into it before it is returned.
        Component panel = plugin.getCommonComponent(ip);
        new JTabbedPane().addTab("DMA Settings", panel);
        plugin.getActionDoneListener().done(ActionDoneListener.UPDATE, ip);
        return panel;
    }

    @Test
    public void dmaSettingsOfAPeripheralFollowTheHostsButtons() {
        Dma plugin = open(null);
        DMAService dma = (DMAService) plugin.getIP();
        IP usart = MxSystem.getMxMcu().getIP("USART1");
        Component panel = settings(plugin, usart);
        ActionDoneListener buttons = plugin.getActionDoneListener();
        // USART1 has no requests yet, so the table is empty; after Add, the request combo offers 3
        // items.
        assertEquals(0, table(panel).getRowCount());
        named(panel, AbstractButton.class, "Add").doClick();
        assertEquals(3, cell(table(panel), 0, 0).getItemCount());
        cell(table(panel), 0, 0).setSelectedItem("USART1_RX");
        assertEquals("DMA1_Stream0", request(dma, "USART1_RX").getFlowName());

        // CANCEL drops the unapplied request and clears the modified flag; after an APPLY, CANCEL
        // undoes only the later USART1_TX.
        buttons.done(ActionDoneListener.CANCEL, usart);
        assertNull(request(dma, "USART1_RX"));
        assertFalse(MicroXplorer.getIMainFrame().getMainPanel().isModified());

        add(panel, "USART1_RX");
        buttons.done(ActionDoneListener.APPLY, usart);
        add(panel, "USART1_TX");
        buttons.done(ActionDoneListener.CANCEL, usart);
        assertNull(request(dma, "USART1_TX"));
        assertEquals(1, table(panel).getRowCount());

        add(panel, "USART1_TX");
        // OK keeps the added USART1_TX, leaving both rows.
        buttons.done(ActionDoneListener.OK, usart);
        assertEquals(2, table(panel).getRowCount());

        // RESTORE removes both USART1 requests from the service and empties the table.
        buttons.done(ActionDoneListener.RESTORE, usart);
        assertNull(request(dma, "USART1_RX"));
        assertNull(request(dma, "USART1_TX"));
        assertEquals(0, table(panel).getRowCount());

        // A request added directly in the service shows in the panel only after UPDATE, here on
        // DMA2 Stream 0.
        dma.addControllerRequest("USART1_TX", "DMA2");
        buttons.done(ActionDoneListener.UPDATE, usart);
        assertEquals("USART1_TX", table(panel).getValueAt(0, 0));
        assertEquals("DMA2 Stream 0", table(panel).getValueAt(0, 1));
    }

    @Test
    public void statesFollowTheRequestsAndTheirWrongValues() {
        Dma plugin = open(null);
        DMAService dma = (DMAService) plugin.getIP();
        IP usart = MxSystem.getMxMcu().getIP("USART1");
        IP spi = MxSystem.getMxMcu().getIP("SPI1");
        // TIM6 is not supported, so the plugin gives it no settings panel and returns null.
        assertFalse(plugin.isCommonComponentSupported(MxSystem.getMxMcu().getIP("TIM6")));
        assertNull(plugin.getCommonComponent(MxSystem.getMxMcu().getIP("TIM6")));
        assertTrue(plugin.isCommonComponentSupported(usart));
        assertEquals("CONFIGURED", plugin.getCommonComponentState(usart));

        // RESTORE on SPI1 leaves one user request. After an Add in SPI1's panel and a second
        // RESTORE, setConfigurationState reports NOT_CONFIGURED.
        plugin.getActionDoneListener().done(ActionDoneListener.RESTORE, spi);
        assertEquals(1, dma.getUserRequests().size());
        named(settings(plugin, spi), AbstractButton.class, "Add").doClick();
        plugin.getActionDoneListener().done(ActionDoneListener.RESTORE, spi);
        plugin.setConfigurationState();
        assertEquals("NOT_CONFIGURED", plugin.getState());

        // Each change is followed by setConfigurationState before the state is read.
        dma.addControllerRequest("USART1_RX", "DMA1");
        plugin.setConfigurationState();
        assertEquals("CONFIGURED", plugin.getState());

        // A wrong value on USART1_RX turns the plugin and USART1 to Error, while SPI1 stays
        // CONFIGURED.
        request(dma, "USART1_RX").setWrongValue("MemBurst", "16 Increments");
        plugin.setConfigurationState();
        assertEquals("Error", plugin.getState());
        assertEquals("Error", plugin.getCommonComponentState(usart));
        assertEquals("CONFIGURED", plugin.getCommonComponentState(spi));
    }
}
