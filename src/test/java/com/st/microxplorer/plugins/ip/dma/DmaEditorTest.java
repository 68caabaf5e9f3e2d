/*
 * Checks how the DMA editor lays out its outer tabs for two device descriptions, and holds the
 * helpers the other DMA tests import: open builds a Dma plugin from a description path, all walks
 * a Swing tree for components of one type, and titles reads tab titles in order.
 */
package com.st.microxplorer.plugins.ip.dma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.junit.Test;

public class DmaEditorTest {

    /**
     * Description whose DMA setup is expected to give a single merged DMA1 tab and no MemToMem
     * tab.
     */
    static final String B = "stubs/src/main/resources/mcu/B.xml";

    /** Opens a description the way Dma.main does, without the window. */
    static Dma open(String path) {
        // Registration is repeated on every call before open; the cast below relies on open
        // returning a Dma.
        IpPluginManagement.registerViewForDebug(Dma.class, "DMA.*");
        return (Dma) MicroXplorer.open(path);
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            // The unchecked cast holds because isInstance has just confirmed the type.
            found.add((T) root);
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    static List<String> titles(JTabbedPane tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        return titles;
    }

    @Test
    public void editorHasATabPerControllerAndMemToMem() {
        // get(0) takes the first JTabbedPane in pre-order, the editor's outer tabs; an empty
        // result would throw IndexOutOfBoundsException.
        JTabbedPane tabs = all(open(null).getUI(), JTabbedPane.class).get(0);
        assertEquals(java.util.Arrays.asList("DMA1", "DMA2", "MemToMem"), titles(tabs));
    }

    @Test
    public void splittableServiceWithUniqueContextHasOneMergedTabAndNoMemToMem() {
        JTabbedPane tabs = all(open(B).getUI(), JTabbedPane.class).get(0);
        assertEquals(java.util.Arrays.asList("DMA1"), titles(tabs));
        assertFalse(titles(tabs).contains(Dma.m2m));
    }
}
