/*
 * Exercises the DMAMUX parts of the DMA editor: the request generator panel, the synchronization
 * panel, and the refusal of a signal choice that would form a triggering cycle. Text fields are
 * driven in two ways. enter sets the whole text and fires the action, while type appends one
 * character at a time and calls each key listener's keyReleased directly. Both return what the
 * editor wrote to System.err, so an empty string means nothing was reported. The panels' fields
 * are read directly from the same package.
 */
package com.st.microxplorer.plugins.ip.dma;

import static com.st.microxplorer.plugins.ip.dma.DmaEditorTest.all;
import static com.st.microxplorer.plugins.ip.dma.DmaEditorTest.open;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.add;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.indexOf;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.named;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.request;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.stderrOf;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.table;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.tabs;
import static com.st.microxplorer.plugins.ip.dma.DmaRequestsTest.tooltip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.mcu.DMAService;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mcu.UserDMARequest;
import com.st.microxplorer.mxsystem.MxSystem;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.Test;

public class DmamuxTest {

    /** Types into the field and presses Enter; returns what was reported. */
    static String enter(JTextField field, String text) {
        return stderrOf(() -> {
            field.setText(text);
            // postActionEvent notifies the field's ActionListeners, as Enter would, on the calling
            // thread.
            field.postActionEvent();
        });
    }

    /** Types the keys one at a time, as a keyboard does; returns what was reported. */
    static String type(JTextField field, String keys) {
        return stderrOf(() -> {
            for (char key : keys.toCharArray()) {
                field.setText(field.getText() + key);
                // Each event carries the typed char with VK_UNDEFINED and no modifiers. Listeners
                // are called directly rather than through the event queue, so each key's effect is
                // complete before the next key.
                KeyEvent released = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, key);
                for (KeyListener listener : field.getKeyListeners()) {
                    listener.keyReleased(released);
                }
            }
        });
    }

    @Test
    public void generatorSettingsAreWrittenAndCheckedAndFollowTheExtiPin() {
        Dma plugin = open(null);
        DmaPanel dma1 = (DmaPanel) tabs(plugin.getUI()).getComponentAt(0);
        add(dma1, "DMA_GENERATOR0");
        UserDMARequest generator = request((DMAService) plugin.getIP(), "DMA_GENERATOR0");
        DMAGeneratorPanel panel = all(dma1, DMAGeneratorPanel.class).get(0);
        assertTrue(panel.isVisible() && panel.jComboBoxGeneratorSignal.isEnabled());
        SelectComboBox signal = (SelectComboBox) panel.jComboBoxGeneratorSignal;
        // 18 signal items are offered. EXTI0 is refused while its pin is not set, which leaves the
        // default LPTIM1 output selected and the reason in that item's tooltip.
        assertEquals(18, signal.getItemCount());
        signal.setSelectedIndex(indexOf(signal, "EXTI0"));
        assertEquals("LPTIM1 output", signal.getSelectedItem());
        assertEquals("EXTI0 needs the EXTI0 pin", tooltip(signal, "EXTI0"));

        // Setting the pin and firing EventMcuChangePin lets the panel re-evaluate, so the same
        // choice then writes GEN_EXTI0.
        MxSystem.getMxMcu().setPin("EXTI0", true);
        MxSystem.getMxSystem().firePropertyChange("EventMcuChangePin", null, new Signal("EXTI0"));
        signal.setSelectedIndex(indexOf(signal, "EXTI0"));
        assertEquals("GEN_EXTI0", generator.getRequestParameterValue("SignalID"));

        panel.jComboBoxGeneratorSignalPolarity.setSelectedItem("Falling edge");
        assertEquals("POLARITY_FALLING", generator.getRequestParameterValue("Polarity"));

        JTextField number = panel.jTextFieldGeneratorRequestNumber;
        enter(number, "4");
        assertEquals("4", generator.getRequestParameterValue("RequestNumber"));
        // Hex input is accepted: 0x5 is stored as 5, while the display value keeps 0x5.
        enter(number, "0x5");
        assertEquals("5", generator.getRequestParameterValue("RequestNumber"));
        assertEquals("0x5", generator.getRequestParameterDisplayValue("RequestNumber"));
        // Non-numbers and values outside 1 to 32 are reported, and the field reverts to the last
        // good text without changing the stored value.
        assertTrue(enter(number, "abc").contains("Incorrect input string: \"abc\" for \"Request number\"!"));
        assertEquals("0x5", number.getText());
        assertTrue(enter(number, "99").contains("Value \"99\" not in allowed range [1 .. 32] for \"Request number\"!"));
        assertEquals("0x5", number.getText());
        assertEquals("5", generator.getRequestParameterValue("RequestNumber"));

        number.setText("");
        // Typing 0x1F key by key must report nothing for the partial texts 0, 0x and 0x1; Enter
        // then stores 31 (16 + 15) and keeps 0x1F for display.
        assertEquals("", type(number, "0x1F") + enter(number, number.getText()));
        assertEquals("31", generator.getRequestParameterValue("RequestNumber"));
        assertEquals("0x1F", generator.getRequestParameterDisplayValue("RequestNumber"));
        number.setText("");
        // A lone x is rejected at its key release, and the field reverts to 0x1F.
        assertTrue(type(number, "x").contains("Incorrect input string: \"x\" for \"Request number\"!"));
        assertEquals("0x1F", number.getText());
    }

    @Test
    public void synchronizationSettingsFollowTheirCheckBoxes() {
        Dma plugin = open(null);
        JTabbedPane editor = tabs(plugin.getUI());
        DmaPanel dma1 = (DmaPanel) editor.getComponentAt(0);
        add(dma1, "USART1_RX");
        UserDMARequest request = request((DMAService) plugin.getIP(), "USART1_RX");
        DMASynchronizationPanel panel = all(dma1, DMASynchronizationPanel.class).get(0);
        assertTrue(panel.isVisible() && panel.jCheckBoxSynchronizationEnable.isEnabled() && panel.jCheckBoxEventEnable.isEnabled());
        // While sync is off, the signal combo is disabled.
        assertFalse(panel.jComboBoxSynchronizationSignal.isEnabled());

        panel.jCheckBoxSynchronizationEnable.doClick();
        assertEquals("ENABLE", request.getRequestParameterValue("SyncEnable"));
        assertTrue(panel.jComboBoxSynchronizationSignal.isEnabled() && panel.jComboBoxSynchronizationSignalPolarity.isEnabled());
        panel.jComboBoxSynchronizationSignal.setSelectedItem("DMAMUX channel 3 event");
        assertEquals("SYNC_DMAMUX_CH3_EVT", request.getRequestParameterValue("SyncSignalID"));
        enter(panel.jTextFieldSynchronizationRequestNumber, "7");
        assertEquals("7", request.getRequestParameterValue("SyncRequestNumber"));
        JTextField number = panel.jTextFieldSynchronizationRequestNumber;
        number.setText("");
        // 0x0A typed and then entered is stored as 10.
        assertEquals("", type(number, "0x0A") + enter(number, number.getText()));
        assertEquals("10", request.getRequestParameterValue("SyncRequestNumber"));

        // Turning sync off writes DISABLE, disables the number field, and resets SyncRequestNumber
        // to 1 and SyncSignalID to SYNC_LPTIM1_OUT, discarding the earlier 10 and the channel 3
        // choice.
        panel.jCheckBoxSynchronizationEnable.doClick();
        assertEquals("DISABLE", request.getRequestParameterValue("SyncEnable"));
        assertFalse(panel.jTextFieldSynchronizationRequestNumber.isEnabled());
        assertEquals("1", request.getRequestParameterValue("SyncRequestNumber"));
        assertEquals("SYNC_LPTIM1_OUT", request.getRequestParameterValue("SyncSignalID"));

        // A memory-to-memory request added on tab 2 has its synchronization panel hidden.
        DmaPanel memToMem = (DmaPanel) editor.getComponentAt(2);
        named(memToMem, AbstractButton.class, "Add").doClick();
        assertFalse(all(memToMem, DMASynchronizationPanel.class).get(0).isVisible());
    }

    @Test
    public void aSignalThatWouldCloseATriggeringCycleIsRefused() throws Exception {
        Dma plugin = open(null);
        DmaPanel dma1 = (DmaPanel) tabs(plugin.getUI()).getComponentAt(0);
        add(dma1, "DMA_GENERATOR0");
        add(dma1, "DMA_GENERATOR1");
        DMAService dma = (DMAService) plugin.getIP();
        JComboBox signal = all(dma1, DMAGeneratorPanel.class).get(0).jComboBoxGeneratorSignal;
        // With row 1 (DMA_GENERATOR0) selected, its signal is set to DMAMUX channel 1 event.
        table(dma1).setRowSelectionInterval(1, 1);
        signal.setSelectedItem("DMAMUX channel 1 event");
        assertEquals("GEN_DMAMUX_CH1_EVT", request(dma, "DMA_GENERATOR0").getRequestParameterValue("SignalID"));

        table(dma1).setRowSelectionInterval(2, 2);
        // Row 2 (DMA_GENERATOR1) then tries channel 0 event. The empty invokeAndWait lets
        // everything already queued on the event dispatch thread run first, so the message is
        // captured and the reverted selection is in place before the asserts.
        String shown = stderrOf(() -> {
            signal.setSelectedItem("DMAMUX channel 0 event");
            try {
                SwingUtilities.invokeAndWait(() -> { });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        assertTrue(shown, shown.contains("It would create a triggering event cycle : "));
        // The refused choice leaves GEN_LPTIM1_OUT stored and the combo back on LPTIM1 output.
        assertEquals("GEN_LPTIM1_OUT", request(dma, "DMA_GENERATOR1").getRequestParameterValue("SignalID"));
        assertEquals("LPTIM1 output", signal.getSelectedItem());
    }
}
