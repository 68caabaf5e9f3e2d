/* Stand-in for the host program: a table cell editor holding one combo box per (row, column). */
package com.st.components.swing;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class EachRowEditor extends AbstractCellEditor implements TableCellEditor {

    private final Map<Integer, Map<Integer, JComboBox>> combos = new HashMap<>();
    private JComboBox current;

    public EachRowEditor(String name, JTable table) {
    }

    public void setEditorAt(int row, int col, JComboBox combo) {
        combos.computeIfAbsent(row, r -> new HashMap<>()).put(col, combo);
    }

    @SuppressWarnings("unchecked")
    public <T extends JComboBox> T getCombo(int row, int col) {
        Map<Integer, JComboBox> cols = combos.get(row);
        return cols == null ? null : (T) cols.get(col);
    }

    /** Removes the combos of a row; the combos of the later rows move up by one. */
    public void deleteRow(int row) {
        Map<Integer, Map<Integer, JComboBox>> moved = new HashMap<>();
        for (Map.Entry<Integer, Map<Integer, JComboBox>> entry : combos.entrySet()) {
            if (entry.getKey() != row) {
                moved.put(entry.getKey() > row ? entry.getKey() - 1 : entry.getKey(), entry.getValue());
            }
        }
        combos.clear();
        combos.putAll(moved);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        current = getCombo(row, column);
        return current;
    }

    @Override
    public Object getCellEditorValue() {
        return current == null ? null : current.getSelectedItem();
    }
}
