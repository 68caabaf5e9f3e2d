/*
 * Lets the user view and edit the synchronization settings of the DMA request currently selected
 * in the owning DmaPanel: a sync-enable and an event-enable checkbox, a signal list, a polarity
 * list and a request-number text field. refresh() reads the request's parameters into the controls
 * and chooses which ones are enabled. The listener methods write user edits back through the three
 * setValue overloads, using parameterComponentMap to tie parameter keys to controls. The shared
 * refreshInProgress flag makes actionPerformed ignore the events that refresh itself causes.
 * Numeric text is accepted as decimal or 0x-prefixed hex, must fall within the RefParameter
 * display range, and signal choices that would form a triggering event cycle are refused.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class DMASynchronizationPanel extends JPanel implements ActionListener, FocusListener, KeyListener 
{
	/**
	 * Owning panel. It supplies the selected and last-selected requests, panelId, generatorPanel
	 * and the displaySynchronization switch that refresh checks.
	 */
	DmaPanel dmaPanel;
	/**
	 * Source of the RefParameter descriptions (type, range, possible values and comments) that
	 * getValue, saveTextValue and keyReleased look up by parameter key.
	 */
	DMAService   dmaService;

	JLabel    jLabelSynchronizationSignal;
	JComboBox jComboBoxSynchronizationSignal;

	JLabel    jLabelSynchronizationSignalPolarity;
	JComboBox jComboBoxSynchronizationSignalPolarity;

	JLabel    jLabelSynchronizationEnable;
	JCheckBox jCheckBoxSynchronizationEnable;

	JLabel    jLabelEventEnable;
	JCheckBox jCheckBoxEventEnable;

	JLabel    jLabelSynchronizationRequestNumber;
	JTextField jTextFieldSynchronizationRequestNumber;

	private final int    hGap   = 10;
	private final int    vGap   = 10;
	/**
	 * True only while refresh runs. Programmatic changes such as removeAllItems, setSelectedItem
	 * and setSelected can fire action events, and actionPerformed skips them so they are not
	 * written back as user edits. The flag also makes a nested refresh call return at once.
	 */
	private       boolean refreshInProgress = false;

	/**
	 * Maps request parameter keys to their controls. The fill and save helpers look up by key, and
	 * focusLost and keyReleased look up a key by control.
	 */
	private Map<String,JComponent> parameterComponentMap ;

    /**
     * Single empty entry that the signal list shows until the first refresh fills it from the
     * request.
     */
    private final String [] emptySelect          = { "" };

	/**
	 * Builds every control and registers this panel as its action listener. It then lays the
	 * controls out and fills the parameter map. The AWTException can only come from addComponent,
	 * which throws it when the layout is not a GridBagLayout, and the layout was set to one just
	 * before.
	 */
	public DMASynchronizationPanel(DmaPanel dmaPanel, DMAService dmaService) throws AWTException 
	{
		this.dmaPanel    = dmaPanel;
		this.dmaService   = dmaService;

		setLayout( new GridBagLayout() );
		this.setBorder(BorderFactory.createTitledBorder("DMA Request Synchronization Settings"));

		jLabelSynchronizationSignal = new JLabel("Synchronization signal", SwingConstants.LEFT );

		// The signal list is a SelectComboBox rather than a plain JComboBox.
		// setSelectComboBoxPossibleValues can then hide single entries and attach diagnostics to
		// them instead of leaving them out.
		jComboBoxSynchronizationSignal = new SelectComboBox(-1,-1, emptySelect );
		jComboBoxSynchronizationSignal.setPreferredSize(new Dimension(GuiConstants.Combo_WidthCte, GuiConstants.Combo_HeightCte));
		jComboBoxSynchronizationSignal.addActionListener(this);
		jComboBoxSynchronizationSignal.setName("Synchronization signal");

        final int left = 5, right = 5, top = 5, bottom = 5;
		Insets insets = new Insets(top, left, bottom, right);

		jLabelSynchronizationSignalPolarity = new JLabel("Signal polarity", SwingConstants.LEFT );

		jComboBoxSynchronizationSignalPolarity = new JComboBox();
		jComboBoxSynchronizationSignalPolarity.setPreferredSize(new Dimension(GuiConstants.Combo_WidthCte, GuiConstants.Combo_HeightCte));
		jComboBoxSynchronizationSignalPolarity.addActionListener(this);
		jComboBoxSynchronizationSignalPolarity.setName("Signal polarity");

		jLabelSynchronizationEnable = new JLabel("Enable synchronization", SwingConstants.LEFT );

		jCheckBoxSynchronizationEnable = new JCheckBox();
		jCheckBoxSynchronizationEnable.addActionListener(this);
		jCheckBoxSynchronizationEnable.setName("Enable synchronization");

		jLabelEventEnable = new JLabel("Enable event", SwingConstants.LEFT );

		jCheckBoxEventEnable = new JCheckBox();
		jCheckBoxEventEnable.addActionListener(this);
		jCheckBoxEventEnable.setName("Enable event");

		jLabelSynchronizationRequestNumber = new JLabel("Request number", SwingConstants.LEFT );

		jTextFieldSynchronizationRequestNumber = new JTextField();
		jTextFieldSynchronizationRequestNumber.setPreferredSize(new Dimension(GuiConstants.Combo_WidthCte, GuiConstants.Combo_HeightCte));
		jTextFieldSynchronizationRequestNumber.addActionListener(this);
		jTextFieldSynchronizationRequestNumber.setName("Request number");
		// The request number is committed on Enter (action event) and on focus loss, and each
		// keystroke is screened in keyReleased.
		jTextFieldSynchronizationRequestNumber.addFocusListener(this);
		jTextFieldSynchronizationRequestNumber.addKeyListener(this);

		// Add in main panel
		addComponent( this, jLabelSynchronizationEnable,               0,0,1,1,0.5,0,GridBagConstraints.NONE,      GridBagConstraints.LINE_START, insets ); 
		addComponent( this, jCheckBoxSynchronizationEnable,            1,0,1,1,0.5,0,GridBagConstraints.NONE,      GridBagConstraints.LINE_START, insets ); 
		
		addComponent( this, jLabelSynchronizationSignal,               0,1,1,1,0.5,0,GridBagConstraints.NONE,      GridBagConstraints.LINE_START, insets ); 
		addComponent( this, jComboBoxSynchronizationSignal,            1,1,1,1,0.5,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.LINE_START, insets ); 
		
		addComponent( this, jLabelSynchronizationSignalPolarity,       0,2,1,1,0.5,0,GridBagConstraints.NONE,      GridBagConstraints.LINE_START, insets ); 
		addComponent( this, jComboBoxSynchronizationSignalPolarity,    1,2,1,1,0.5,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.LINE_START, insets ); 

		addComponent( this, jLabelEventEnable,                         0,3,1,1,0.5,0,GridBagConstraints.NONE,      GridBagConstraints.LINE_START, insets ); 
		addComponent( this, jCheckBoxEventEnable,                      1,3,1,1,0.5,0,GridBagConstraints.NONE,      GridBagConstraints.LINE_START, insets ); 

		addComponent( this, jLabelSynchronizationRequestNumber,        0,4,1,1,0.5,0,GridBagConstraints.NONE,      GridBagConstraints.LINE_START, insets ); 
		addComponent( this, jTextFieldSynchronizationRequestNumber,    1,4,1,1,0.5,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.LINE_START, insets ); 

        // Must run after all controls exist, because the map stores references to them.
        initializeParameterComponentMap();

	}

	/**
	 * Places one component with a fresh GridBagConstraints built from the arguments. It is static
	 * so any GridBagLayout container can use it. It throws AWTException, naming the layout, when
	 * the container uses another layout manager, and then adds nothing.
	 */
	public static void addComponent(Container container, 
			Component component,
			int     gridx,
			int     gridy,
			int     gridwidth,
			int     gridheight,
			double  weightx,
			double  weighty,
			int     fill, 
			int     anchor, 
			Insets  insets) throws AWTException
	{
		LayoutManager lm = container.getLayout();
		if (lm instanceof GridBagLayout) 
		{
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
			((GridBagLayout)lm).setConstraints(component, gbc);
			container.add(component);
		}
		else
		{
			throw new AWTException("Invalid layout " + lm);
		}
	}

	/**
	 * Keys are the request parameter names passed to UserDMARequest getters and setters. Exactly
	 * one control is stored per key, and the reverse lookups depend on that.
	 */
	private void initializeParameterComponentMap() 
    {
		parameterComponentMap = new HashMap<>();

		parameterComponentMap.put( "SyncSignalID",           jComboBoxSynchronizationSignal         );
		parameterComponentMap.put( "SyncPolarity",           jComboBoxSynchronizationSignalPolarity );
		parameterComponentMap.put( "SyncEnable",             jCheckBoxSynchronizationEnable         );
		parameterComponentMap.put( "EventEnable",            jCheckBoxEventEnable                   );
		parameterComponentMap.put( "SyncRequestNumber",      jTextFieldSynchronizationRequestNumber );
    }

	/**
	 * Refills a plain combobox with the display comments of the values that appear both in the
	 * reference list and in the request's possible values and whose error condition is false.
	 * Excluded values get no entry at all. Any exception silently ends the fill and leaves
	 * whatever items were added so far.
	 */
	private void setComboboxPossibleValues(String paramName, UserDMARequest request) 
	{
		try
		{
		    if( request != null )
		    {    
		        List<String> possibleValues = request.getParameterPossibleValues(paramName);

		        RefParameter ref              = request.getRequestParameter(paramName);
		        String       currentParamValue = request.getRequestParameterValue(paramName);

		        JComponent component = parameterComponentMap.get(paramName);

		        if( component instanceof JComboBox ) 
		        {
		            JComboBox combobox = (JComboBox)component;
		            // Clearing can fire action events. Callers run inside refresh, so
		            // actionPerformed ignores them.
		            combobox.removeAllItems();

		            // index counts only the items actually added, so it equals the combobox
		            // position. Example: reference values A, B, C, possible values A and C, C's
		            // condition false. The items become [A, C], and a current value of C selects
		            // index 1.
		            int index = -1;
		            int currentValueIndex = -1;

		            for(RefParameter.ParamValue paramValue : ref.getPossibleValues() ) 
		            {
		                if( possibleValues.contains( paramValue.getValue() ) ) 
		                {
		                	String   condition = paramValue.getErrorCondition();

		                    if( !request.checkErrorCondition( condition ) )
		                    {
		                        index++;
		                        combobox.addItem( paramValue.getComment() );

		                        if( paramValue.getValue().equals(currentParamValue) )
                                {
		                            currentValueIndex = index;
                                }
		                    }
		                }
		            }

		            if( currentValueIndex != -1 )
		            {
		                combobox.setSelectedIndex(currentValueIndex);
		            }
		        }
		    }
		}
		catch(Exception e)
		{
		}
    }

    /**
     * Unlike setComboboxPossibleValues, entries whose error condition holds are still added, then
     * hidden and given a diagnostic. Positions therefore follow every possible value, and the
     * current value can stay selected even when its condition now fails. Example: current value
     * B's condition holds, so B is added at its index, hidden, marked with the current-value flag,
     * selected, and the list text turns fuchsia.
     */
    private void setSelectComboBoxPossibleValues(String param, UserDMARequest request) 
    {
        try
        {
            if( request != null )
            {    
                List<String> possibleValues = request.getParameterPossibleValues(param);

                RefParameter ref              = request.getRequestParameter(param);
                String       currentParamValue = request.getRequestParameterValue(param);

                JComponent component = parameterComponentMap.get(param);

                if( component instanceof SelectComboBox ) 
                {
                    SelectComboBox combobox = (SelectComboBox)component;
                    combobox.removeAllItems();

                    int index = -1;
                    int currentValueIndex = -1;
                    // Set only when the current value is found and its error condition is false.
                    // It decides between black and fuchsia text below.
                    boolean currentValuePossible = false;

                    for(RefParameter.ParamValue paramValue : ref.getPossibleValues() ) 
                    {
                    	String   condition = paramValue.getErrorCondition();

                        if( possibleValues.contains( paramValue.getValue() ) ) 
                        {
                            index++;
                            combobox.addItem( paramValue.getComment() );

                            if( paramValue.getValue().equals(currentParamValue) )
	                        {
                                currentValueIndex = index;
                                if( !request.checkErrorCondition( condition ) )
                        		{
		               				currentValuePossible = true;
		                		}
	                        }

                            if( request.checkErrorCondition( condition ) ) 
                            {
                                combobox.setVisible(index, false);
                                String diagnostic = paramValue.getErrorDiagnostic();
                                if( diagnostic.isEmpty() )
                                {
                                    diagnostic = null;
                                }
                                else
                                {
                                    // A non-empty diagnostic loses its first character. An empty
                                    // one becomes null, which the false branch below also passes
                                    // for entries without an error.
                                    diagnostic = diagnostic.substring(1);
                                }
                                // The third argument is true only for the entry holding the
                                // request's current value.
                                if( paramValue.getValue().equals(currentParamValue) )
                                {
                                    combobox.setDiagnostic(index, diagnostic, true );
                                }
                                else
                                {
                                    combobox.setDiagnostic(index, diagnostic, false);
                                }
                            }
                            else 
                            {
                                combobox.setVisible(index, true);
                                combobox.setDiagnostic(index, null, false);
                            }
                        }
                    }

                    if( currentValueIndex != -1 )
                    {
                        // The signal list is selected with forceSelectedIndex, so the current
                        // value is shown even when its entry was hidden above.
                        combobox.forceSelectedIndex(currentValueIndex);
	                    if( !currentValuePossible ) 
	            		{
		                	combobox.setForeground( STGraphicChart.Fuchsia.getColor() );
		            	} 
		                else 
		            	{
		                	combobox.setForeground( STGraphicChart.BlackFG.getColor() );
		            	}
                    }
	            	else if( currentParamValue.isEmpty() )
	            	{
	            		combobox.setForeground( STGraphicChart.Fuchsia.getColor() );
	            		// The old value carries the panel id and the new value is a fixed string,
	            		// so listeners go by the event name, not by the values.
	            		firePropertyChange("EventGuiTabStatusChanged", dmaPanel.panelId, "Never Mind" );
	            	}
                }
            }
        }
        catch(Exception e)
        {
        }
    }

	/**
	 * A box is ticked only when the value is exactly "ENABLE". "DISABLE" or any other text unticks
	 * it. A null value throws and leaves the box unchanged.
	 */
	private void setCheckboxValue(String parameterName, UserDMARequest request) 
	{
		try
		{
		    if( request != null )
		    {    
		        String currentParamValue = request.getRequestParameterValue(parameterName);

		        JComponent component = parameterComponentMap.get(parameterName);

		        if( component instanceof JCheckBox ) 
		        {
		            JCheckBox checkbox = (JCheckBox)component;
                    checkbox.setSelected( currentParamValue.equals( "ENABLE" ));
		        }
		    }
		}
		catch(Exception e)
		{
		}
    }

	/**
	 * Shows the display form of the value, the same form that saveTextValue and setValue(String,
	 * JTextField) write. It has no null check, so callers pass a non-null request; refresh does
	 * so.
	 */
	private void setTextValue(String parameterName, UserDMARequest request) 
	{
        JComponent component = parameterComponentMap.get(parameterName);

		if( component instanceof JTextField ) 
		{
		    JTextField textfield = (JTextField)component;
			textfield.setText( request.getRequestParameterDisplayValue(parameterName) );
		}
    }

    private UserDMARequest getSelectedRequest() 
    {
        if( dmaPanel != null ) 
        {
            return dmaPanel.getSelectedRequest();
        }
        return null;
    }

	/**
	 * When true, refresh disables and clears every control.
	 */
	private boolean severalRequestsSelected() 
	{
        if( dmaPanel != null ) 
        {
            return dmaPanel.multipleRequestSelection();
        }
        return false;
    }

	/**
	 * True only when the request defines both SyncEnable and EventEnable, which marks it as having
	 * these settings at all.
	 */
	protected boolean isAvailable( UserDMARequest request )
	{
        if( request == null)
        {    
            return false;
        }
        else
	    {
	    	return ( request.getRequestParameterValue("SyncEnable") != null
	    		  && request.getRequestParameterValue("EventEnable") != null ); 
	    }
	}

	/**
	 * Tests whether the checkboxes are enabled, not whether they are ticked. Only the editable
	 * branch of refresh enables them.
	 */
	protected boolean isUsed()
	{
        return( jCheckBoxEventEnable.isEnabled() || jCheckBoxSynchronizationEnable.isEnabled() );
	}

	/**
	 * A missing parameter counts as disabled, the same as in isEventEnabled.
	 */
	private boolean isSyncEnabled(UserDMARequest request)
	{
        String syncEnable = request.getRequestParameterValue("SyncEnable");
        return( syncEnable!=null ? syncEnable.equals("ENABLE") : false );
	}

	private boolean isEventEnabled(UserDMARequest request)
	{
        String eventEnable = request.getRequestParameterValue("EventEnable");
        return( eventEnable!=null ? eventEnable.equals("ENABLE") : false );
	}

    private UserDMARequest getLastSelectedRequest()
	{
        if( dmaPanel != null ) 
        {
            return dmaPanel.getLastSelectedRequest();
        }
        return null;
    }

    /**
     * Writes pending text into the request from getLastSelectedRequest, not getSelectedRequest.
     * refresh calls it before reading the new selection, so typed text goes to the request it was
     * typed for.
     */
    private void saveTextValues() 
	{
		UserDMARequest selectedRequest = getLastSelectedRequest();
        if( selectedRequest != null) 
        {
		    saveTextValue("SyncRequestNumber",      selectedRequest );
        }
	}

	/**
	 * Empty text is skipped, which keeps the stored value. Other text is written only after the
	 * range check; on failure the error dialog appears and the request is left unchanged.
	 */
	private void saveTextValue(String param, UserDMARequest request) 
    {
        JComponent component = parameterComponentMap.get(param);
        if( component instanceof JTextField ) 
        {
	        JTextField textfield = (JTextField)component;
	        String value = textfield.getText();

	        if( !value.isEmpty() ) 
	        {
                RefParameter refParam = dmaService.getLastRefParameter(param);
                if( isCorrectIntegerValue(refParam, value) )
                {
                    request.setRequestParameterDisplayValue(param, value);
                }
	        }
		}
    }

	/**
	 * apply and ok both only flush the request-number field. The other controls write to the
	 * request as soon as they change.
	 */
	protected void apply()
	{
		saveTextValues();
	}

	protected void ok()
	{
		saveTextValues();
	}

	/**
	 * Saves pending text, then decides whether the selection is editable. Five conditions must all
	 * hold: one request, a name without "MEMTOMEM", a non-memory-to-memory direction, and a panel
	 * that displays synchronization. Only then are the controls enabled and loaded from the
	 * request.
	 */
	protected void refresh()
	{
		if( !refreshInProgress ) 
		{
		    refreshInProgress = true;

		    saveTextValues();

	        UserDMARequest selectedRequest = getSelectedRequest();

            if( (selectedRequest !=null ) && (!severalRequestsSelected()) && !selectedRequest.getRequestName().contains("MEMTOMEM") && dmaPanel.displaySynchronization() && !selectedRequest.isDirectionEqualToMemoryToMemory()) 
            {
		        if( isSyncEnabled( selectedRequest) )
                {
		        	jLabelSynchronizationSignal.setEnabled(true);
		        	jLabelSynchronizationSignalPolarity.setEnabled(true);
		        	jComboBoxSynchronizationSignal.setEnabled(true);
		        	jComboBoxSynchronizationSignalPolarity.setEnabled(true);

		        	// The signal list is filled before polarity so both reflect the request at
		        	// this point. setValue then stores the polarity the list ended up showing.
		        	setSelectComboBoxPossibleValues( "SyncSignalID",  selectedRequest );
		        	setComboboxPossibleValues( "SyncPolarity",  selectedRequest );

		        	setValue( "SyncPolarity",  jComboBoxSynchronizationSignalPolarity );
                }
                else
                {
		        	jLabelSynchronizationSignal.setEnabled(false);
		        	jLabelSynchronizationSignalPolarity.setEnabled(false);
		        	jComboBoxSynchronizationSignal.setEnabled(false);
		        	jComboBoxSynchronizationSignalPolarity.setEnabled(false);

		        	// With the selection cleared, setValue takes its default branch and writes the
		        	// default signal and polarity. The cycle test returns false at once because
		        	// sync is disabled, so the defaults are stored as they are.
		        	jComboBoxSynchronizationSignal.setSelectedItem(null);
	                setValue( "SyncSignalID",  jComboBoxSynchronizationSignal );

		        	jComboBoxSynchronizationSignalPolarity.setSelectedItem(null);
		        	setValue( "SyncPolarity",  jComboBoxSynchronizationSignalPolarity );
                }

		        jLabelSynchronizationEnable.setEnabled(true);
		        jLabelEventEnable.setEnabled(true);
		        jCheckBoxSynchronizationEnable.setEnabled(true);
		        jCheckBoxEventEnable.setEnabled(true);

		        setCheckboxValue( "SyncEnable", selectedRequest );
		        setCheckboxValue( "EventEnable", selectedRequest );

		        // The request number applies when either sync or event is enabled. Otherwise the
		        // field is emptied, and setValue on empty text resets the parameter to its
		        // default.
		        if( !isSyncEnabled( selectedRequest) && !isEventEnabled( selectedRequest) )
                {
		        	jLabelSynchronizationRequestNumber.setEnabled(false);
		        	jTextFieldSynchronizationRequestNumber.setEnabled(false);
		        	jTextFieldSynchronizationRequestNumber.setText(null);
	                setValue( "SyncRequestNumber",  jTextFieldSynchronizationRequestNumber );

                }
                else
                {
		        	jLabelSynchronizationRequestNumber.setEnabled(true);
		        	jTextFieldSynchronizationRequestNumber.setEnabled(true);
		        	setTextValue( "SyncRequestNumber",  selectedRequest );
                }
            }
            else 
            {
		        // Not editable: every control is disabled and cleared, and nothing is written to
		        // the request.
		        jLabelSynchronizationSignal.setEnabled(false);
		        jLabelSynchronizationSignalPolarity.setEnabled(false);
		        jLabelSynchronizationEnable.setEnabled(false);
		        jLabelEventEnable.setEnabled(false);
		        jLabelSynchronizationRequestNumber.setEnabled(false);
		        jComboBoxSynchronizationSignal.setEnabled(false);
		        jComboBoxSynchronizationSignalPolarity.setEnabled(false);
		        jCheckBoxSynchronizationEnable.setEnabled(false);
		        jCheckBoxEventEnable.setEnabled(false);
		        jTextFieldSynchronizationRequestNumber.setEnabled(false);

		        jComboBoxSynchronizationSignal.setSelectedItem(null);
		        jComboBoxSynchronizationSignalPolarity.setSelectedItem(null);
		        jCheckBoxSynchronizationEnable.setSelected(false);
		        jCheckBoxEventEnable.setSelected(false);
		        jTextFieldSynchronizationRequestNumber.setText( null );
            }
        
		    // Cleared only at the end, so every event fired by the updates above is ignored.
		    refreshInProgress = false;
        }
	}

    /**
     * Set while error() is showing a dialog, so a call made before that call returns shows no
     * second dialog.
     */
    boolean errorInProgress = false;

    private void error(String message )
    {
        if( errorInProgress ) 
        {
            return;
        }

        errorInProgress = true;

        Container container = this;

        // Walks up the parent chain to the nearest JDialog. If there is none, container ends null
        // and the dialog gets no parent.
        while( (container != null) && !(container instanceof JDialog) )
        {
            container = container.getParent();
        }

        GuiUtils.showOptionDialog( container,
                                   message,
                                   "Error",
                                   JOptionPane.DEFAULT_OPTION,
                                   JOptionPane.ERROR_MESSAGE,
                                   MXGuiUtils.getApplicationIcon() );
        errorInProgress = false;
    }

    /**
     * Parses 0x or 0X text as hex and other text as decimal, then checks the inclusive display
     * range. Examples: "0x1F" gives 31 and "42" gives 42. "abc" makes Long.parseLong report For
     * input string: "abc", which is shown as Incorrect input string: "abc" for the parameter
     * comment. Any failure shows a dialog and returns false.
     */
    private boolean isCorrectIntegerValue(RefParameter refParam, String value) 
    {
    	long lValue;
    	try
        {
    		if( value.startsWith("0x") || value.startsWith("0X") )
    		{
        		lValue  = Long.parseLong(value.substring(2), 16);
			}
    		else
    		{
				lValue   = Long.parseLong(value, 10);
			}
    	}
    	catch(NumberFormatException nfe)
    	{ 
    		error( nfe.getMessage().replace("For", "Incorrect") + " for \"" +refParam.getComment() + "\"!");
    		return false;
    	}
    	catch(Exception e)
    	{ 
    		error( "Not a correct number!" );
    		return false;
    	}

        // The display limits are cast to long before comparison. Both ends are allowed, so min and
        // max themselves pass.
        long min = (long)refParam.getDisplayMin();
        long max = (long)refParam.getDisplayMax();

        if( lValue < min || lValue > max ) 
        {
            error( "Value \"" + value + "\" not in allowed range [" + min + " .. " + max + "] for \"" +refParam.getComment() + "\"!");
            return false;
        }
        return true;
    }

    /**
     * Reverse lookup from a displayed comment to its stored value. The first matching comment
     * wins, and null means no match.
     */
    private String getStringValue( RefParameter refParam, String comment ) 
    {
        for( RefParameter.ParamValue val : refParam.getPossibleValues() )
        {
            if( val.getComment().equals(comment) )
            {
                return val.getValue();
            }
        }
        return null;
    }

    /**
     * Integer parameters store the typed text itself once it passes isCorrectIntegerValue. Other
     * types map the displayed comment back to its value. A null result makes every setValue caller
     * write nothing.
     */
    private String getValue( String param, String comment )
    {
        RefParameter refParam = dmaService.getLastRefParameter(param);

        if( refParam.getType().equals("integer") ) 
        {
            if( isCorrectIntegerValue(refParam, comment) )
            {
                return comment;
            }
            else 
            {
                return null;
            }
        }
        else 
        {
            return getStringValue(refParam, comment);
        }
    }

	/**
	 * Kept in a field because the Runnable posted by detectSynchroEventCycle reads it only when it
	 * later runs.
	 */
	String errorMessage = "";

    /**
     * Acts only for SyncSignalID while sync is enabled. A DMAMUX event signal links the request to
     * the request behind that event channel, then tests for a cycle. On a cycle the previous link
     * is restored and true is returned. With no cycle the new link stays set even though the
     * caller may not store the value. Any other signal clears the link.
     */
    private boolean detectSynchroEventCycle(UserDMARequest request, String param, String value, boolean displayMessage ) 
	{
		if( !param.equals("SyncSignalID") )
		{
			return false;
		}

		if( !isSyncEnabled( request ) )
		{
			return false;
		}

        if( DMAMuxService.isDmamuxSyncEvent(value) ) 
		{
			UserDMARequest previousTriggeringRequest = request.getSyncTriggeringRequest();
			request.setSyncTriggeringRequest(request.dma.getRequestFromEvent( 
                    DMAMuxService.getDmamuxEventChannelNumber( value ) ));

	        if( request.createEventCycle() )
	        {
                if( displayMessage )
                {
		            errorMessage = "Signal \"" + request.getComment( param, value ) + "\" is not possible!\n";
		            errorMessage += "It would create a triggering event cycle : " + request.getEventCycleMessage() + ".";
                    // The dialog is shown after the current event handling returns, through the
                    // Swing event queue.
                    SwingUtilities.invokeLater( new Runnable() { @Override public void run() { error(errorMessage); } } );
                }
				request.setSyncTriggeringRequest(previousTriggeringRequest);
				return true;

	        }
		}
		else 
		{
            request.setSyncTriggeringRequest(null);
		}

		return false;
    }

    /**
     * Maps the displayed entry to its stored value and writes it only if it differs and creates no
     * event cycle. A null selection writes the default value instead, or the first possible value
     * if the default would create a cycle. That branch writes but returns false; true means a
     * changed selection was stored.
     */
    private boolean setValue( String param, JComboBox combo ) 
    {
        UserDMARequest request = getSelectedRequest();

        if( request != null )
        {
            if( combo.getSelectedItem() != null ) 
            {
                String newValue = getValue( param, (String)combo.getSelectedItem() );
                if( newValue != null ) 
                {
					String currentValue = request.getRequestParameterValue(param);
					// An unchanged value skips both the cycle test and the write.
					if( !currentValue.equals( newValue ) )
					{
				          if( detectSynchroEventCycle( request, param, newValue, true ) )
				          {
					            return false;
					      }
					   request.setRequestParameterValue(param, newValue);
                       return true;
					}
				}
			}
			else 
			{
				String defaultValue = request.getRequestParameterDefaultValue(param);
				if( detectSynchroEventCycle( request, param, defaultValue, false ) )
		        {
                    List<String> possibleValues = request.getParameterPossibleValues(param);
		            defaultValue = possibleValues.get(0);
		        }
                request.setRequestParameterValue(param, defaultValue);
            }
		}
		return false;
    }

	/**
	 * Stores "ENABLE" or "DISABLE" from the tick state and returns true only when that changed the
	 * request.
	 */
	private boolean setValue( String param, JCheckBox checkbox ) 
    {
		UserDMARequest request = getSelectedRequest();

		if( request != null ) 
		{
			boolean isSelected = checkbox.isSelected();

			String newValue = (  isSelected ) ? "ENABLE" : "DISABLE";
			String currentParamValue = request.getRequestParameterValue(param);

			if( !currentParamValue.equals( newValue ) )
			{
                request.setRequestParameterValue(param, newValue );
				return true;
			}
		}
		return false;
    }

    /**
     * Empty or null text resets the parameter to its default and counts as a change. Other text is
     * validated and compared with the display value, not the raw value, so the same form is
     * compared as is written.
     */
    private boolean setValue( String param, JTextField textfield ) 
    {
        UserDMARequest request = getSelectedRequest();

        if( request != null ) 
        {
    	    String text = textfield.getText();
    	    if( text==null || text.isEmpty() )
            {    
	        	request.setRequestParameterValue(param, request.getRequestParameterDefaultValue( param ) );
                return true;
	        }
	        else
	        {
	            String newValue = getValue( param, text );
	            if( newValue != null ) 
	            {
	            	String currentParamValue = request.getRequestParameterDisplayValue(param);
	    		    if( !currentParamValue.equals( newValue ) )
	    		    {
	                	request.setRequestParameterDisplayValue(param, newValue);
	                    return true;
	    		    }
	            }
    	    }
		}
		return false;
    }

	/**
	 * Ignores the events caused by refresh. updateLastRequest runs before any write. Changes to
	 * the signal and to either checkbox re-run refresh, because they change which controls are
	 * enabled and which signals are offered. A polarity change only stores the value.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if( !refreshInProgress ) 
		{
			UserDMARequest request = getSelectedRequest();
			if (request == null) return;

			dmaPanel.updateLastRequest();

			if( e.getSource() == jComboBoxSynchronizationSignal ) 
			{
			    setValue( "SyncSignalID", (JComboBox)e.getSource() );
			    refresh();
	            firePropertyChange("EventGuiTabStatusChanged", dmaPanel.panelId, "Never Mind" );
			}
			else if( e.getSource() == jComboBoxSynchronizationSignalPolarity ) 
			{
			    setValue( "SyncPolarity", (JComboBox)e.getSource() );
			}
			else if( e.getSource() == jCheckBoxSynchronizationEnable )  
			{
			    setValue( "SyncEnable", (JCheckBox)e.getSource() );
	            refresh();
	            firePropertyChange("EventGuiTabStatusChanged", dmaPanel.panelId, "Never Mind" );
			}
			else if( e.getSource() == jCheckBoxEventEnable )  
			{
			    setValue( "EventEnable", (JCheckBox)e.getSource() );
	            refresh();
			    // Event enable also affects the generator panel, which refreshes when present.
			    if( dmaPanel.generatorPanel != null )
			    {
			        dmaPanel.generatorPanel.refresh();
			    }
	            firePropertyChange("EventGuiTabStatusChanged",dmaPanel.panelId, "Never Mind" );
			}
			else if( e.getSource() == jTextFieldSynchronizationRequestNumber ) 
			{
			    boolean valueSet = setValue( "SyncRequestNumber", (JTextField)e.getSource() );
				// Rejected or unchanged text both return false. The field is reset to the stored
				// display value, which also shows any normalised form.
				if( !valueSet )
				{
	                jTextFieldSynchronizationRequestNumber.setText(request.getRequestParameterDisplayValue( "SyncRequestNumber" ));
				}
			}
		}
	}

	@Override
	public void focusGained(FocusEvent e) 
	{
	}

	/**
	 * Commits the request number when the field loses focus, finding its parameter key by reverse
	 * map lookup. Unlike the Enter path, rejected text stays in the field.
	 */
	@Override
	public void focusLost(FocusEvent e) 
	{
        if( e.getSource() instanceof JTextField )  
	    {
            JTextField textField = (JTextField)e.getSource();

            String paramName = null;

            for( Map.Entry<String, JComponent> entry : parameterComponentMap.entrySet() )
            {
                if( entry.getValue().equals( textField ) )
                {
                    paramName = entry.getKey();
                }
            }

			if( paramName != null )
			{
                setValue( paramName, textField );
			}     
	    }
	}

    @Override
    public void keyTyped(KeyEvent e) 
    {
    }

    @Override
    public void keyPressed(KeyEvent e) 
    {
    }

    /**
     * Validates each keystroke. Text that cannot begin a decimal or "0x" hex number is replaced
     * with the stored display value, and an error dialog appears through isCorrectIntegerValue.
     * The beginning of a number, even one still below the minimum, is left for Enter or focus loss
     * to range check, so a number can be typed key by key.
     */
    @Override
    public void keyReleased(KeyEvent e) 
    {
        if( e.getSource() instanceof JTextField ) 
        {
            JTextField textField = (JTextField)e.getSource();

            String paramName = null;

            for( Map.Entry<String, JComponent> entry : parameterComponentMap.entrySet() )
            {
                if( entry.getValue().equals( textField ) )
                {
                    paramName = entry.getKey();
                }
            }

            // paramName comes from the reverse lookup, so it stays null only for a text field
            // missing from the map.
            RefParameter refParam = dmaService.getLastRefParameter(paramName);
            UserDMARequest request = getSelectedRequest();

		    String currentParamValue = request.getRequestParameterDisplayValue(paramName);

            // isCorrectIntegerValue runs only when the regex fails, because the && stops early.
            // Example: "12a" fails the regex and the parse, so a dialog appears and the text is
            // reset. "-4" fails the regex but parses, so it stays unless it is outside the display
            // range.
            if( !textField.getText().matches("0[xX][0-9a-fA-F]*|[0-9]*") && !isCorrectIntegerValue( refParam, textField.getText() ) )
            {
                textField.setText(currentParamValue);
		    }
        }
    }
}
