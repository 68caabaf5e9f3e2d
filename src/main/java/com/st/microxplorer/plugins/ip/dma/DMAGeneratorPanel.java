/*
 * Shows and edits the generator settings of the DMA request selected in the owning panel: a
 * signal, a polarity and a request number. refresh reads the selected request and fills the two
 * combo boxes from the reference parameter's value list, filtered by the values the request
 * allows. The request number field shows the request's display value. User edits come back through
 * actionPerformed, focusLost and keyReleased to the setValue overloads, which turn the shown text
 * into a stored value and write it to the request. The refreshInProgress flag makes action events
 * raised while refresh repopulates the widgets do nothing. Typed request numbers are also flushed
 * by saveTextValues on refresh, apply and ok.
 */
package com.st.microxplorer.plugins.ip.dma;

import com.st.components.swing.GuiUtils;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mcu.DMAMuxService;
import com.st.microxplorer.mcu.DMAService;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.UserDMARequest;
import com.st.microxplorer.util.MXGuiUtils;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class DMAGeneratorPanel extends JPanel implements ActionListener, FocusListener, KeyListener {

    /**
     * Owning panel that supplies the selected request, the last selected request, multi-selection
     * state and the panelId sent with tab status events; the private accessors below return null
     * or false when it is null.
     */
    DmaPanel dmaPanel;
    /**
     * Supplies the reference parameter definitions (type, value/comment pairs, display range)
     * looked up by parameter name through getLastRefParameter.
     */
    DMAService dmaService;

    JLabel jLabelGeneratorSignal;
    JComboBox jComboBoxGeneratorSignal;

    JLabel jLabelPolarity;
    JComboBox jComboBoxGeneratorSignalPolarity;

    JLabel jLabelGeneratorRequestNumber;
    JTextField jTextFieldGeneratorRequestNumber;

    private final int hGap = 10;
    private final int vGap = 10;

    /**
     * True while refresh runs. It blocks re-entry into refresh, and actionPerformed ignores the
     * action events that removeAllItems, addItem and setSelectedItem raise while the widgets are
     * rebuilt.
     */
    private boolean refreshInProgress = false;
    /**
     * Lets only one error dialog be open at a time. A nested error call made while the dialog is
     * showing returns at once.
     */
    boolean errorInProgress = false;

    /**
     * Links parameter names, as the request knows them, to their widgets. It is used by name to
     * fill or save a widget, and searched by value in focusLost and keyReleased to find a text
     * field's parameter.
     */
    private Map<String, JComponent> parameterComponentMap;
    /**
     * Single blank item the signal box is created with, before refresh fills it.
     */
    private final String[] emptySelect = new String[] {""};


    /**
     * Create the panel.
     */
    public DMAGeneratorPanel(DmaPanel dmaPanel, DMAService dmaService) throws AWTException {
        this.dmaPanel = dmaPanel;
        this.dmaService = dmaService;

        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder("DMA Request Generator Settings"));

        jLabelGeneratorSignal = new JLabel("Request generation Signal", SwingConstants.LEFT);
        jComboBoxGeneratorSignal = new SelectComboBox(-1, -1, emptySelect);
        jComboBoxGeneratorSignal.setPreferredSize(new Dimension(GuiConstants.Combo_WidthCte, GuiConstants.Combo_HeightCte));
        // Both combo boxes and the text field share this panel as their action listener;
        // actionPerformed tells them apart by event source.
        jComboBoxGeneratorSignal.addActionListener(this);
        jComboBoxGeneratorSignal.setName("Request generation Signal");
        Insets insets = new Insets(5, 5, 5, 5);

        jLabelPolarity = new JLabel("Signal polarity", SwingConstants.LEFT);
        jComboBoxGeneratorSignalPolarity = new JComboBox();
        jComboBoxGeneratorSignalPolarity.setPreferredSize(new Dimension(GuiConstants.Combo_WidthCte, GuiConstants.Combo_HeightCte));
        jComboBoxGeneratorSignalPolarity.addActionListener(this);
        jComboBoxGeneratorSignalPolarity.setName("Signal polarity");

        jLabelGeneratorRequestNumber = new JLabel("Request number", SwingConstants.LEFT);
        jTextFieldGeneratorRequestNumber = new JTextField();
        jTextFieldGeneratorRequestNumber.setPreferredSize(new Dimension(GuiConstants.Combo_WidthCte, GuiConstants.Combo_HeightCte));
        jTextFieldGeneratorRequestNumber.addActionListener(this);
        jTextFieldGeneratorRequestNumber.setName("Request number");
        // Besides Enter, the field commits on focus loss and checks its text on every key release.
        jTextFieldGeneratorRequestNumber.addFocusListener(this);
        jTextFieldGeneratorRequestNumber.addKeyListener(this);

        // use GridBagLayout (GridBagConstraints)
        addComponent(this, jLabelGeneratorSignal, 0, 0, 1, 1, 0.5, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
        // Labels go in column 0 and widgets in column 1 on rows 0 to 2. Each cell has weightx 0.5,
        // so extra width is split evenly between the columns, and only the widgets stretch to fill
        // it.
        addComponent(this, jComboBoxGeneratorSignal, 1, 0, 1, 1, 0.5, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);

        addComponent(this, jLabelPolarity, 0, 1, 1, 1, 0.5, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
        addComponent(this, jComboBoxGeneratorSignalPolarity, 1, 1, 1, 1, 0.5, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);

        addComponent(this, jLabelGeneratorRequestNumber, 0, 2, 1, 1, 0.5, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
        addComponent(this, jTextFieldGeneratorRequestNumber, 1, 2, 1, 1, 0.5, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);

        // Built last, because the map stores references to widgets that must already exist.
        initializeParameterComponentMap();
    }

    /**
     * Adds a component to a container that must already use GridBagLayout; any other layout raises
     * AWTException before anything is added. The arguments are copied one to one into a fresh
     * GridBagConstraints, which is registered for the component before it is added.
     */
    public static void addComponent(Container container,Component component, int gridx, int gridy, int gridwidth, int gridheight, double weightx,double weighty,int fill,int anchor, Insets insets) throws AWTException {
        LayoutManager lm = container.getLayout();
        if (!(lm instanceof GridBagLayout)) {
            throw new AWTException("Invalid layout " + lm);
        }

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.insets = insets;

        ((GridBagLayout) lm).setConstraints(component, gbc);

        container.add(component);
    }

    /**
     * Keys are the parameter names passed to UserDMARequest and DMAService; the keyed widgets must
     * keep these types for the instanceof checks in the fill and save methods.
     */
    private void initializeParameterComponentMap() {
        // map parameter name => component
        parameterComponentMap = new HashMap<String, JComponent>();

        parameterComponentMap.put("SignalID", jComboBoxGeneratorSignal);
        parameterComponentMap.put("Polarity", jComboBoxGeneratorSignalPolarity);
        parameterComponentMap.put("RequestNumber", jTextFieldGeneratorRequestNumber);
    }

    /**
     * Rebuilds a plain combo box. It walks the reference values in reference order and adds the
     * comment of each value the request lists as possible and whose error condition does not hold.
     * index counts only added items, so it matches combo positions. Example: reference values A,
     * B, C; request allows A and C; current C, so the items are the comments of A and C, and
     * position 1 is selected. If the current value was not added, the default model keeps its
     * first added item selected. Any exception stops the rebuild silently.
     */
    private void setComboboxPossibleValues(String param, UserDMARequest request) {

        try {
            if (request != null) {

                List<String> possibleValues = request.getParameterPossibleValues(param);
                RefParameter ref = request.getRequestParameter(param);
                String currentParamValue = request.getRequestParameterValue(param);

                JComponent component = parameterComponentMap.get(param);

                if (component instanceof JComboBox) {
                    @SuppressWarnings("unchecked")
                    JComboBox<String> combobox = (JComboBox<String>) component;

                    combobox.removeAllItems();

                    int index = -1;
                    int currentValueIndex = -1;
                    for (RefParameter.ParamValue paramValue : ref.getPossibleValues()) {

                        String condition = paramValue.getErrorCondition();

                        if (possibleValues.contains(paramValue.getValue()) && (!request.checkErrorCondition(condition))) {
                            index++;
                            combobox.addItem(paramValue.getComment());

                            if (paramValue.getValue().equals(currentParamValue)) {
                                currentValueIndex = index;
                            }
                        }
                    }
                    if (currentValueIndex != -1) {
                        combobox.setSelectedIndex(currentValueIndex);
                    }

                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Rebuilds the signal select box. Unlike the plain version, values whose error condition holds
     * are still added but hidden with a diagnostic, so item positions always follow the filtered
     * reference order. Exceptions stop the rebuild silently.
     */
    private void setSelectComboBoxPossibleValues(String param, UserDMARequest request) {

        try {
            if (request != null) {

                List<String> possibleValues = request.getParameterPossibleValues(param);
                RefParameter ref = request.getRequestParameter(param);
                String currentParamValue = request.getRequestParameterValue(param);

                JComponent component = parameterComponentMap.get(param);

                if (component instanceof SelectComboBox) {
                    SelectComboBox combobox = (SelectComboBox) component;

                    combobox.removeAllItems();
                    int index = -1;
                    int currentValueIndex = -1;
                    boolean currentValuePossible = false;
                    for (RefParameter.ParamValue paramValue : ref.getPossibleValues()) {

                        String condition = paramValue.getErrorCondition();

                        // Only the request's possible values are listed; the error condition
                        // decides visibility below, not membership.
                        if (possibleValues.contains(paramValue.getValue())) {
                            index++;
                            combobox.addItem(paramValue.getComment());

                            if (paramValue.getValue().equals(currentParamValue)) {
                                currentValueIndex = index;
                                // The current value counts as possible only when its own error
                                // condition does not hold; this drives the text colour chosen
                                // after the loop.
                                if (!request.checkErrorCondition(condition)) {
                                    currentValuePossible = true;
                                }
                            }

                            // Example: with items A, B, C and B's condition true, B stays at
                            // position 1 but is hidden, and gets its diagnostic. The diagnostic is
                            // marked true only when B is the current value.
                            if (request.checkErrorCondition(condition)) {
                                combobox.setVisible(index,false);
                                String diagnostic = paramValue.getErrorDiagnostic();
                                // An empty diagnostic becomes null; otherwise its first character
                                // is dropped before it is passed on.
                                if (diagnostic.isEmpty())
                                    diagnostic = null;
                                else
                                    diagnostic = diagnostic.substring(1);

                                if (paramValue.getValue().equals(currentParamValue))
                                    combobox.setDiagnostic(index, diagnostic, true);
                                else
                                    combobox.setDiagnostic(index, diagnostic, false);
                            } else {
                                combobox.setVisible(index, true);
                                combobox.setDiagnostic(index, null, false);
                            }
                        }
                    }
                    // The stored value is selected even when its item is hidden. Fuchsia text
                    // marks a current value that fails its condition, black one that passes.
                    if (currentValueIndex != -1) {
                        combobox.forceSelectedIndex(currentValueIndex);
                        if (!currentValuePossible)
                            combobox.setForeground(STGraphicChart.Fuchsia.getColor());
                        else
                            combobox.setForeground(STGraphicChart.BlackFG.getColor());
                    } else {
                        // With no matching item, only an empty stored value changes the colour and
                        // sends a tab status event; a non-empty unmatched value leaves colour and
                        // selection as they are.
                        if (currentParamValue.isEmpty()) {
                            combobox.setForeground(STGraphicChart.Fuchsia.getColor());
                            // Tells listeners of this panel, under the event name
                            // "EventGuiTabStatusChanged", that the tab status may need updating.
                            firePropertyChange("EventGuiTabStatusChanged", dmaPanel.panelId, "Never Mind");
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

    }


    /**
     * Shows the display form of the parameter, not its raw value; request must not be null.
     */
    private void setTextValue(String param, UserDMARequest request) {

        JComponent component = parameterComponentMap.get(param);

        if (component instanceof JTextField) {
            JTextField textfield = (JTextField) component;
            textfield.setText(request.getRequestParameterDisplayValue(param));
        }
    }

    private UserDMARequest getSelectedRequest() {
        if (dmaPanel != null) {
            return dmaPanel.getSelectedRequest();
        }
        return null;
    }

    /**
     * True when the owning panel reports more than one selected request; refresh then disables the
     * settings.
     */
    private boolean severalRequestsSelected() {
        if (dmaPanel != null) {
            return dmaPanel.multipleRequestSelection();
        }
        return false;
    }


    /**
     * Request that text saves go to. Asking dmaPanel for this one, rather than the selected
     * request, lets refresh store what was typed before it reloads the fields for the new
     * selection.
     */
    private UserDMARequest getLastSelectedRequest() {
        if (dmaPanel != null) {
            return dmaPanel.getLastSelectedRequest();
        }
        return null;
    }

    private void saveTextValues() {
        UserDMARequest request = getLastSelectedRequest();
        if (request != null) {
            saveTextValue("RequestNumber", request);
        }
    }

    /**
     * Empty text is skipped. Otherwise the text is range checked against the parameter's reference
     * definition; invalid text opens the error dialog and is not written.
     */
    private void saveTextValue(String param, UserDMARequest request) {
        JComponent component = parameterComponentMap.get(param);

        if (component instanceof JTextField) {
            JTextField textfield = (JTextField) component;
            String value = textfield.getText();
            if (!value.isEmpty()) {
                RefParameter refParam = dmaService.getLastRefParameter(param);
                if (isCorrectIntegerValue(refParam, value))
                    request.setRequestParameterDisplayValue(param, value);
            }
        }
    }

    /**
     * Only the text field needs flushing here; combo changes are written to the request as soon as
     * they are made.
     */
    protected void apply() {
        saveTextValues();
    }

    protected void ok() {
        saveTextValues();
    }

    /**
     * Re-entry is ignored through refreshInProgress. Pending text is saved before the fields are
     * reloaded, so it is not lost when the new values are shown.
     */
    protected void refresh() {
        if (!refreshInProgress) {
            refreshInProgress = true;

            saveTextValues();

            UserDMARequest selectedRequest = getSelectedRequest();

            // The settings are active only for exactly one selected request whose name contains
            // "DMA_GENERATOR"; in any other case they are disabled and cleared.
            if ((selectedRequest != null) && (!severalRequestsSelected()) && selectedRequest.getRequestName().contains("DMA_GENERATOR")) {

                jLabelGeneratorSignal.setEnabled(true);
                jLabelPolarity.setEnabled(true);
                jLabelGeneratorRequestNumber.setEnabled(true);

                jComboBoxGeneratorSignal.setEnabled(true);
                jComboBoxGeneratorSignalPolarity.setEnabled(true);
                jTextFieldGeneratorRequestNumber.setEnabled(true);


                // The signal box is filled by the select version, which keeps invalid entries in
                // place as hidden items; polarity uses the plain version, which leaves them out.
                setSelectComboBoxPossibleValues("SignalID", selectedRequest);
                setComboboxPossibleValues("Polarity", selectedRequest);
                setTextValue("RequestNumber", selectedRequest);

            } else {

                jLabelGeneratorSignal.setEnabled(false);
                jLabelPolarity.setEnabled(false);
                jLabelGeneratorRequestNumber.setEnabled(false);

                jComboBoxGeneratorSignal.setEnabled(false);
                jComboBoxGeneratorSignalPolarity.setEnabled(false);
                jTextFieldGeneratorRequestNumber.setEnabled(false);

                // Clearing the selections raises action events, but refreshInProgress is still
                // true, so nothing is written to a request.
                jComboBoxGeneratorSignal.setSelectedItem(null);
                jComboBoxGeneratorSignalPolarity.setSelectedItem(null);
                jTextFieldGeneratorRequestNumber.setText(null);

            }

            refreshInProgress = false;
        }
    }

    /**
     *  @return true if used
     */
    protected boolean isUsed() {
        // The enabled state is set only by refresh, so true means the last refresh found a single
        // generator request.
        return (jComboBoxGeneratorSignal.isEnabled()
                        ||
                jComboBoxGeneratorSignalPolarity.isEnabled()
                        ||
                jTextFieldGeneratorRequestNumber.isEnabled());
    }

    /**
     * The dialog's parent is the nearest enclosing JDialog, found by walking up the parent chain,
     * or null when there is none.
     */
    private void error(String message) {

        if (errorInProgress) {
            return;
        }

        errorInProgress = true;

        Container container = this;
        while ((container != null) && !(container instanceof JDialog)) {
            container = container.getParent();
        }

        GuiUtils.showOptionDialog(container, message,
                "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, MXGuiUtils.getApplicationIcon());

        errorInProgress = false;
    }

    /**
     * Text starting with "0x" or "0X" is parsed as hex without the prefix, anything else as signed
     * decimal. A parse failure turns Long's message, which begins "For input string", into one
     * beginning "Incorrect input string", and names the parameter's comment. Other exceptions,
     * such as a null value, give a generic message. The display minimum and maximum are cast to
     * long, so any fraction is dropped. Example: range 1 to 32 and "0x40" parses to 64, which
     * opens the range error dialog and returns false.
     */
    private boolean isCorrectIntegerValue(RefParameter refParam, String value) {

        long lValue;

        try {
            if (value.startsWith("0x") || value.startsWith("0X"))
                lValue = Long.parseLong(value.substring(2), 16);
            else
                lValue = Long.parseLong(value, 10);
        } catch(NumberFormatException nfe) {
            error((nfe.getMessage()).replace("For", "Incorrect") + " for \"" + refParam.getComment() + "\"!");
            return false;
        } catch(Exception e) {
            error("Not a correct number!");
            return false;
        }

        long min = (long) refParam.getDisplayMin();
        long max = (long) refParam.getDisplayMax();

        if ((lValue < min) || (lValue > max)) {
            error("Value \"" + value + "\" not in allowed range [" + min + " .. " + max + "] for \"" + refParam.getComment() + "\"!");
            return false;
        }

        return true;
    }

    /**
     * Maps a shown comment back to its stored value, taking the first reference entry with that
     * comment; null if no entry matches.
     */
    private String getStringValue(RefParameter refParam, String comment) {
        for (RefParameter.ParamValue val : refParam.getPossibleValues()) {
            if (val.getComment().equals(comment))
                return val.getValue();
        }
        return null;
    }

    /**
     * Integer parameters store the typed text itself once it passes the range check; other types
     * store the value whose comment was picked. A null result means the input is rejected.
     */
    private String getValue(String param, String comment) {

        RefParameter refParam = dmaService.getLastRefParameter(param);

        if (refParam.getType().equals("integer")) {
            if (isCorrectIntegerValue(refParam,comment))
                return comment;
            else
                return null;
        } else {
            return getStringValue(refParam, comment);
        }
    }

    /**
     * Held in a field so the deferred dialog can read it; a later call before the dialog runs
     * replaces the text.
     */
    String errorMessage = "";

    /**
     * Only SignalID changes can form a cycle. For a DMAMUX generation event, the request from that
     * event's channel is set as the triggering request on trial, and createEventCycle is asked
     * whether a loop results. On a cycle the previous triggering request is restored, the error is
     * queued to show after the current event is handled, and true is returned. With no cycle the
     * new triggering request stays set. A signal that is not a generation event clears it.
     */
    private boolean detectGenerationEventCycle(UserDMARequest request, String param, String value) {

        if (!param.equals("SignalID")) {
            return false;
        }

        if (DMAMuxService.isDmamuxGenEvent(value)) {

            UserDMARequest previousTriggeringRequest = request.getGenTriggeringRequest();

            request.setGenTriggeringRequest(request.dma.getRequestFromEvent(DMAMuxService.getDmamuxEventChannelNumber(value)));

            if (request.createEventCycle()) {
                errorMessage = "Signal \"" + request.getComment(param,value) + "\" is not possible!\n";
                errorMessage += "It would create a triggering event cycle : " + request.getEventCycleMessage() + ".";

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        error(errorMessage);
                    }
                });
                request.setGenTriggeringRequest(previousTriggeringRequest);
                return true;
            }
        } else
            request.setGenTriggeringRequest(null);

        return false;
    }


    /**
     * Writes the parameter only when the shown comment maps to a value that differs from the
     * stored one and passes the cycle check; returns true only when a write took place.
     */
    private boolean setValue(String param, JComboBox combo) {

        UserDMARequest request = getSelectedRequest();

        if ((request != null) && (combo.getSelectedItem() != null)) {
            String value = getValue(param,(String) combo.getSelectedItem());
            if (value != null) {
                String currentValue = request.getRequestParameterValue(param);

                if (!currentValue.equals(value)) {

                    if (detectGenerationEventCycle(request, param, value)) {
                        return false;
                    }

                    request.setRequestParameterValue(param, value);
                    return true;

                }
            }
        }

        return false;
    }

    /**
     * Compares and writes display values, matching what setTextValue shows; true only when a new
     * valid value was written.
     */
    private boolean setValue(String param, JTextField textfield) {

        UserDMARequest request = getSelectedRequest();

        if ((request != null) && (textfield.getText() != null)) {
            String value = getValue(param,textfield.getText());
            if (value != null) {
                String currentValue = request.getRequestParameterDisplayValue(param);

                if (!currentValue.equals(value)) {
                    request.setRequestParameterDisplayValue(param, value);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Events raised by refresh are dropped. updateLastRequest is called before any write, so the
     * owning panel records the request that is about to be changed.
     */
    public void actionPerformed(ActionEvent e) {
        if (!refreshInProgress) {

            UserDMARequest request = getSelectedRequest();

            if (request == null) {
                return;
            }

            dmaPanel.updateLastRequest();

            if (e.getSource() == jComboBoxGeneratorSignal) {

                // Set event signal
                setValue("SignalID", (JComboBox) e.getSource());

                // A new signal can change which values are possible, so the panel is rebuilt. If a
                // cycle was found, the request is unchanged and the rebuild selects the stored
                // signal again.
                refresh();
                firePropertyChange("EventGuiTabStatusChanged", dmaPanel.panelId, "Never Mind");

            } else if (e.getSource() == jComboBoxGeneratorSignalPolarity) {

                // Set signal polarity
                setValue("Polarity", (JComboBox) e.getSource());

            } else if (e.getSource() == jTextFieldGeneratorRequestNumber) {

                // Set request number
                boolean valueSet = setValue("RequestNumber", (JTextField) e.getSource());

                // Invalid or unchanged text is replaced by the stored display value, so the field
                // never keeps text the request did not accept.
                if (!valueSet) {
                    // reset correct value
                    jTextFieldGeneratorRequestNumber.setText(request.getRequestParameterDisplayValue("RequestNumber"));
                }
            }
        }
    }

    public void focusGained(FocusEvent e) {
    }

    /**
     * Commits a text field when it loses focus, finding its parameter by searching the map for the
     * field. Invalid text opens the error dialog, but the field keeps its text until the next
     * refresh or key release.
     */
    public void focusLost(FocusEvent e) {
        if (e.getSource() instanceof JTextField) {
            JTextField textField = (JTextField) e.getSource();

            String paramName = null;
            for (Map.Entry<String, JComponent> entry : parameterComponentMap.entrySet()) {
                if (entry.getValue().equals(textField)) {
                    paramName = entry.getKey();
                }
            }
            if (paramName != null) {
                setValue(paramName, textField);
            }
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    /**
     * Validates after every key release. Text that cannot begin a decimal or "0x" hex number opens
     * the error dialog and restores the stored display value. The beginning of a number, even one
     * still below the minimum, is left for Enter or focus loss to range check, so a number can be
     * typed key by key.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getSource() instanceof JTextField) {
            JTextField textField = (JTextField) e.getSource();

            String paramName = null;
            for (Map.Entry<String, JComponent> entry : parameterComponentMap.entrySet()) {
                if (entry.getValue().equals(textField)) {
                    paramName = entry.getKey();
                }
            }

            // The reference definition and stored display value are read before the check, because
            // both are needed for the error message and for the reset.
            RefParameter refParam = dmaService.getLastRefParameter(paramName);
            UserDMARequest request = getSelectedRequest();

            String currentParamValue = request.getRequestParameterDisplayValue(paramName);

            // The pattern accepts empty text, decimal digits, or "0x" with hex digits. Example:
            // "12a" fails it and fails decimal parsing, so the dialog opens and the field is
            // reset. Text outside the pattern that still parses within range, such as "+7" when 7
            // is allowed, is kept.
            if (!textField.getText().matches("0[xX][0-9a-fA-F]*|[0-9]*") && !isCorrectIntegerValue(refParam,textField.getText())) {
                // reset correct value
                textField.setText(currentParamValue);
            }
        }
    }

}
