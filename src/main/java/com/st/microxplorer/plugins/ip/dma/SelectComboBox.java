/*
 * A combo box that can grey out items, skip them in setSelectedIndex, and show a tooltip and an
 * error colour per row. Items hidden with setVisible(false) stay in the list but are added to a
 * disabled set. The renderer draws them in the disabled foreground colour, or on a fuchsia
 * background when the row's diagnostic is marked as an error. Removals keep the disabled set in
 * step with the items, and forceSelectedIndex bypasses the set.
 */
package com.st.microxplorer.plugins.ip.dma;

import com.st.microxplorer.customgui.STGraphicChart;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.UIManager;

public class SelectComboBox extends JComboBox {

    /**
     * Grid position given to the first constructor; the other two set -1.
     */
    private int row;
    private int col;
    /**
     * Keyed by list index, not by item; the renderer looks up the row it is drawing.
     */
    private HashMap<Integer, String> diagnostics = new HashMap<>();
    private HashMap<Integer, Boolean> errors = new HashMap<>();
    private ActionListener curListener = null;

    public SelectComboBox(int r, int c, String[] vals) {
        super(vals);
        row = r;
        col = c;
        setRenderer(new DisabledItemsRenderer());
    }

    public SelectComboBox() {
        super();
        row = -1;
        col = -1;
        setRenderer(new DisabledItemsRenderer());
    }

    /**
     * Keeps at most one listener installed through this method, removing the previous one first;
     * listeners added with addActionListener directly are left alone.
     */
    public void setListener(ActionListener listener) {
        if (curListener != null) {
            this.removeActionListener(curListener);
        }
        curListener = listener;
        this.addActionListener(listener);
    }

    public SelectComboBox(String[] vals) {
        super(vals);
        row = -1;
        col = -1;
        setRenderer(new DisabledItemsRenderer());
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    /**
     * Holds item values rather than indices, so equal items share one disabled state.
     */
    private HashSet disabled_items = new HashSet();

    /**
     * Resolves the item at the index and passes it to the value-based overload.
     */
    public void setVisible(int i, boolean visible) {
        setVisible(getItemAt(i), visible);
    }

    public void setDiagnostic(int i, String diagnostic, boolean error) {
        diagnostics.put(i, diagnostic);
        errors.put(i, error);
    }

    /**
     * Passing false adds the item to the disabled set and true removes it; the item stays in the
     * list either way.
     */
    public void setVisible(Object anObject, boolean visible) {
        if (visible) {
            disabled_items.remove(anObject);
        } else {
            disabled_items.add(anObject);
        }
    }

    @Override
    public void removeAllItems() {
        super.removeAllItems();
        // A fresh set ensures no disabled entry outlives the removed items.
        disabled_items = new HashSet();
    }

    @Override
    public void removeItemAt(int anIndex) {
        // The item is looked up before removal; afterwards the index would point to a different
        // item.
        disabled_items.remove(getItemAt(anIndex));
        super.removeItemAt(anIndex);
    }

    @Override
    public void removeItem(Object anObject) {
        disabled_items.remove(anObject);
        super.removeItem(anObject);
    }

    @Override
    public void setSelectedIndex(int index) {
        // Selecting a disabled item does nothing, and the previous selection stays.
        if (!disabled_items.contains(getItemAt(index))) {
            super.setSelectedIndex(index);
        }
    }

    public void forceSelectedIndex(int index) {
        super.setSelectedIndex(index);
    }

    private class DisabledItemsRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The error flag is read only when the row has diagnostic text, so setDiagnostic with
            // a null text never shows the error colour.
            boolean error = false;
            String diagnostic = diagnostics.get(index);
            setToolTipText(diagnostic);
            if (diagnostic != null) {
                error = errors.get(index);
            }
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            // Disabled styling overrides the selection colours: an error row gets a fuchsia
            // background, and any other disabled row keeps the normal background with the disabled
            // foreground.
            if (disabled_items.contains(getItemAt(index))) {
                if (error) {
                    setBackground(STGraphicChart.Fuchsia.getColor());
                    setForeground(list.getForeground());
                } else {
                    setBackground(list.getBackground());
                    setForeground(UIManager.getColor("Label.disabledForeground"));
                }
            }
            setFont(list.getFont());
            // A null value is drawn as empty text.
            setText((value == null) ? "" : value.toString());
            return this;
        }
    }

}
