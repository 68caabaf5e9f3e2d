/*
 * Edits the DMA requests of one peripheral, one DMA controller or the memory-to-memory case in a
 * Swing panel: a table lists the requests, each row with its own combo editors, and a settings
 * area below shows the parameters of the selected rows. Edits arrive through actionPerformed
 * (settings widgets), itemStateChanged (table combos) and valueChanged (row selection); each
 * writes into UserDMARequest objects through DMAService or DMAServiceSet and then calls refresh,
 * which rebuilds widgets and table cells from those requests. update empties the table, reloads
 * dmaRequests from the service and refreshes, so table row i matches dmaRequests.get(i), with a
 * pending "Select" row kept after the real requests. The shared refreshinprogress flag and the
 * *Processing flags stop the events fired by that rebuilding from being written back into the
 * model. cancel restores the configuration snapshot held in previousdmaRequests, and apply takes a
 * new snapshot.
 */
package com.st.microxplorer.plugins.ip.dma;

import com.st.components.swing.EachRowEditor;
import com.st.components.swing.GuiUtils;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.DMAController;
import com.st.microxplorer.mcu.DMAFlow;
import com.st.microxplorer.mcu.DMAMuxService;
import com.st.microxplorer.mcu.DMAService;
import com.st.microxplorer.mcu.DMAServiceSet;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.RefParameter.ParamValue;
import com.st.microxplorer.mcu.UserDMARequest;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.stobjects.STScrollPane;
import com.st.microxplorer.util.MXGuiUtils;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * This panel allows to add a dma request for:
 * <ul>
 * <li>a peripheral instance selected by the user</li>
 * <li>a dma instance</li>
 * <li>a dmamux instance</li>
 * </ul>
 */
public class DmaPanel extends javax.swing.JPanel implements GuiConstants, ActionListener, ItemListener,
		ListSelectionListener, AncestorListener, ChangeListener, PropertyChangeListener {

	static final Logger log = Logger.getLogger(DmaPanel.class.getName());

	private static final long serialVersionUID = 1L;

	/**
	 * Request name offered by getAllRequests in the memory-to-memory panel, and only while the
	 * service reports it available for this panel.
	 */
	private static String mem2mem = "MEMTOMEM";

	/**
	 * Holds one SelectComboBox per table cell; its rows are deleted by index in step with the
	 * table model, so both must always be shrunk together or getCombo(row, col) returns the wrong
	 * editor.
	 */
	private EachRowEditor rowEditor;
	/**
	 * Filled by setFieldsValues with every Priority comment mapped to true.
	 */
	private HashMap<String, Boolean> priorityMap;
	/**
	 * Requests shown in the table, in row order; table row i is dmaRequests.get(i), and a row past
	 * the end of the list is the pending "Select" row.
	 */
	private ArrayList<UserDMARequest> dmaRequests = new ArrayList<UserDMARequest>();
	/**
	 * Snapshot returned by storeConfiguration and handed back to restoreConfiguration by cancel;
	 * while it is null the next updateDMAs takes a fresh one.
	 */
	private Object previousdmaRequests = null;

	private DMAServiceSet dmaSet;
	/**
	 * Service used for most lookups; setValue and itemStateChanged replace it with the service of
	 * a request that moved to another controller.
	 */
	private DMAService dma;
	
	protected String panelId;
	/**
	 * For the memory-to-memory panel this is the controller name from the service, otherwise the
	 * panel id; the constructor splits it on commas and treats each part as a controller name.
	 */
	private String ipname;

	/**
	 * True when the looked-up IP is neither a DMAService nor a DMAController, i.e. the panel
	 * belongs to a peripheral; it keeps the generator panel from being built or applied.
	 */
	private boolean peripheralPanel = false;

	/**
	 * Comments of the Priority parameter, used as the options of every column-3 combo.
	 */
	private String[] priority;
	/**
	 * Single placeholder option for the flow and direction combos until setTableCombo fills them.
	 */
	private String[] select = { "Select" };
	/**
	 * Parameter names of the four table columns, indexed by column, so itemStateChanged and
	 * setValue can use tblparams[col] directly.
	 */
	private String[] tblparams = { "Request", "Instance", "Direction", "Priority" };

	private boolean m2m = false;

	/**
	 * Raised while refresh or addTableDmaRequest rebuilds widgets; actionPerformed and
	 * itemStateChanged return at once while it is set, so programmatic selections are not taken as
	 * user edits.
	 */
	private boolean refreshinprogress = false;

	private JTable jTableDmaRequests;
	private JPanel jPanelParameters;
	private JButton jButtonAdd;
	private JButton jButtonDelete;
	private JCheckBox jCheckBoxIncrementAddrMemory;
	private JCheckBox jCheckBoxIncrementAddrPeripheral;
	private JCheckBox jCheckBoxUseFifo;
	private JComboBox<String> jComboBoxBurstSizeMemory;
	private JComboBox<String> jComboBoxBurstSizePeripheral;
	private JComboBox<String> jComboBoxDataWidthMemory;
	private JComboBox<String> jComboBoxDataWidthPeripheral;
	private JComboBox<String> jComboBoxThreshold;
	private JComboBox<String> jComboBoxMode;

	private JLabel jLabelMode;
	private JLabel jLabelFifo;
	private JLabel jLabelIncrementAddress;
	private JLabel jLabelDataWidth;
	private JLabel jLabelPeripheral;
	private JLabel jLabelMemory;
	private JLabel jLabelBurstSize;
	private JLabel jLabelThreshold;

	private JSeparator jSeparatorVertical;
	private JSeparator jSeparatorHorizontal;

	/**
	 * Whether the project was already marked modified before this panel changed anything; cancel
	 * resets the modified mark only when this is false, and apply re-reads it.
	 */
	boolean isProjectInitiallyModified;

	/**
	 * Parameters compared across rows in handleMultipleRowSelection; the FIFO and burst entries
	 * are present only when the service set has a FIFO.
	 */
	private List<String> dmaParameters;
	/**
	 * Maps a parameter name to the widget that edits it; every dmaParameters entry has a component
	 * here, which handleMultipleRowSelection relies on when it casts to JComboBox or JCheckBox.
	 */
	private Map<String, JComponent> parameterComponentMap;

	/**
	 * Peripheral data width value to the matching memory data width value, used when memory width
	 * must follow peripheral width.
	 */
	private Map<String, String> periphToMemDataWidthMap;

	/**
	 * Re-entry guards for updateBurstSize and updateFifoThresholdSize, whose combo rebuilding
	 * fires action events that would call them again.
	 */
	private boolean updateburstsizeinprogress = false;
	private boolean updatefifothresholdsizeinprogress = false;

	private final int hGap = 10;
	private final int vGap = 10;

	protected DMAGeneratorPanel generatorPanel = null;
	protected DMASynchronizationPanel synchronizationPanel = null;

	/**
	 * currentRow is the single selected row (or -1 for a range) as seen by valueChanged; lastRow
	 * keeps its previous value for getLastSelectedRequest.
	 */
	private int currentRow = -1;
	private int lastRow = -1;

	/**
	 * Reference to this panel for use from the anonymous listener in the constructor.
	 */
	private DmaPanel panel;

	/**
	 * Layout and display switches; setLinuxDeviceTreeDisplay clears most of them, and they must be
	 * final before defineWindowsField and the parameter map are built.
	 */
	private boolean fourColumnTable = true;
	private boolean displayMode = true;
	private boolean displayDataWidth = true;
	private boolean displayUseFifo = true;
	private boolean displayBurstSize = true;
	private boolean displayUseMdma = false;
	private boolean displaySynchronization = true;
	
	private JLabel jLabelUseMdma;
	private JCheckBox jCheckBoxUseMdma;

	private JCheckBox jCheckBoxSecureNonSecure;
	private JCheckBox jCheckBoxPrivilege;
	private JLabel jLabelSecureNonSecure;
	private JLabel jLabelPrivileged;
	private JLabel jLabelSourceSecurity;
	private JCheckBox jCheckBoxSourceSecurity;
	private JLabel jLabelDestSecurity;
	private JCheckBox jCheckBoxDestSecurity;
	private JPanel jPanelSecurity;

	/**
	 * Display flags are decided first, then the widgets are built, filled and mapped, and only
	 * then is update run, because refresh reads parameterComponentMap and the display flags.
	 */
	public DmaPanel(DMAService d, DMAServiceSet s, String id) {
		super();
		panel = this;
		dma = d;
		dmaSet = s;
		panelId = id;
		setName(id);

		if (id.equals(Dma.m2m))
			m2m = true;

		// ipname is the memory-to-memory controller name in that case and the raw id otherwise.
		ipname = m2m ? dma.getMemToMemControllerName() : id;

		Mcu mcu = MxSystem.getMxMcu();
		Object ip = mcu.getIP(ipname);

		// Falls back to the service's controller object when the MCU has no IP of that name.
		if (ip == null) {
			ip = dma.getDMAController(ipname);
		}

        // Each comma-separated controller is checked for a "<name> Context" mode; the first one
        // found to use a non-"CUBE" context switches the panel to the reduced display and stops
        // the loop.
        String[] ctrlNameList = ipname.split(",") ;
        for(String ctrName : ctrlNameList) {
            Mode lMode = (dma==null)? null : dma.getMode(ctrName.trim()+" Context") ;
            if (lMode!=null) {
                List<Mode> modeList = lMode.getModesSet();
                if (!modeList.isEmpty()) {
                    String contextName = modeList.get(0).getInternalName();
                    Context lContext = MxSystem.getMxMcu().getContext(contextName) ;
                    // Only the first mode of the set is checked, via the context named by its
                    // internal name.
                    if (lContext!=null && (!lContext.getGenType().equals("CUBE"))) {
                        setLinuxDeviceTreeDisplay() ;
                        break;
                    }
                }
            } else { // lMode == null
                // Without such a mode, the panel switches only when every allowed context of the
                // IP has a gen type other than "CUBE" and there is at least one such context.
                boolean findCube = false ;
                boolean findNonCube = false ;
                for(Context context: ((IP)ip).getContextAllowed().getContextsContainingIP()) {
                    if (context.getGenType().equalsIgnoreCase("CUBE"))
                        findCube = true ;
                    else
                        findNonCube = true ;
                }
                if ((!findCube)&&findNonCube) {
                    setLinuxDeviceTreeDisplay() ;
                    break;
                }
            }
        }
			
		// A looked-up object that is not a DMA service or controller means the panel edits one
		// peripheral's requests.
		if (ip != null && !(ip instanceof DMAService) && !(ip instanceof DMAController))
			peripheralPanel = true;

		// A layout failure is only printed; the following steps use the widgets it creates.
		try {
			defineWindowsField();
		} catch (Exception e) {
			e.printStackTrace();
		}

		setFieldsValues();

		/* Use the per-row editor for every column of the table */

		TableColumnModel model = jTableDmaRequests.getColumnModel();
		// One EachRowEditor serves every column; it picks the combo stored for the row and column
		// being edited.
		rowEditor = new EachRowEditor(id + ":table", jTableDmaRequests);
		for (int i = 0; i < jTableDmaRequests.getColumnCount(); i++) {
			model.getColumn(i).setCellEditor(rowEditor);
		}

		// ancestorAdded performs the first update once the panel sits inside a JTabbedPane.
		addAncestorListener(this);

		/*
		 * Remember whether the project was already modified, so that a cancel can restore that state.
		 */
		isProjectInitiallyModified = MicroXplorer.getIMainFrame().getMainPanel().isModified();

		// Without a FIFO, only the first five parameters are compared for multi-row selection.
		if (dmaSet.hasFifo())
			dmaParameters = Arrays.asList("Mode", "MemInc", "PeriphInc", "MemDataAlignment", "PeriphDataAlignment", "FIFOMode", "FIFOThreshold", "MemBurst", "PeriphBurst");
		else
			dmaParameters = Arrays.asList("Mode", "MemInc", "PeriphInc", "MemDataAlignment", "PeriphDataAlignment");

		parameterComponentMap = new HashMap<String, JComponent>();

		parameterComponentMap.put("Mode", jComboBoxMode);
		parameterComponentMap.put("MemInc", jCheckBoxIncrementAddrMemory);
		parameterComponentMap.put("PeriphInc", jCheckBoxIncrementAddrPeripheral);
		parameterComponentMap.put("MemDataAlignment", jComboBoxDataWidthMemory);
		parameterComponentMap.put("PeriphDataAlignment", jComboBoxDataWidthPeripheral);
		if (dmaSet.hasFifo()) {
			parameterComponentMap.put("FIFOMode", jCheckBoxUseFifo);
			parameterComponentMap.put("FIFOThreshold", jComboBoxThreshold);
			parameterComponentMap.put("MemBurst", jComboBoxBurstSizeMemory);
			parameterComponentMap.put("PeriphBurst", jComboBoxBurstSizePeripheral);
		}

		// The security and privilege entries are mapped for every controller; refresh hides their
		// widgets when the request has no visible parameter of that name.
		parameterComponentMap.put("Channel_SEC_NSEC", jCheckBoxSecureNonSecure);
		parameterComponentMap.put("Channel_PRIV_NPRIV", jCheckBoxPrivilege);
		parameterComponentMap.put("Src_SEC_NSEC", jCheckBoxSourceSecurity);
		parameterComponentMap.put("Dest_SEC_NSEC", jCheckBoxDestSecurity);

		if (displayUseMdma) {
			parameterComponentMap.put("MDMA_Chaining", jCheckBoxUseMdma);
		}

		// Example: a peripheral width of DMA_PDATAALIGN_WORD sets the memory width to
		// DMA_MDATAALIGN_WORD; any other peripheral value maps to null.
		periphToMemDataWidthMap = new HashMap<String, String>();
		periphToMemDataWidthMap.put("DMA_PDATAALIGN_BYTE", "DMA_MDATAALIGN_BYTE");
		periphToMemDataWidthMap.put("DMA_PDATAALIGN_HALFWORD", "DMA_MDATAALIGN_HALFWORD");
		periphToMemDataWidthMap.put("DMA_PDATAALIGN_WORD", "DMA_MDATAALIGN_WORD");

		// Fills the table and the settings area; it needs the parameter map above, so it cannot
		// move earlier.
		update();

		addPropertyChangeListener(this);

		if (generatorPanel != null)
			generatorPanel.addPropertyChangeListener(this);
		if (synchronizationPanel != null)
			synchronizationPanel.addPropertyChangeListener(this);
		// Refreshes when the panel is shown; added only when the looked-up IP is named "SAI".
		ComponentAdapter adapter = new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				super.componentShown(e);
				panel.refresh();	
			}
		};
		if( ip != null && ((IP)ip).getName().equals("SAI") )
			panel.addComponentListener(adapter);	
	}

	/**
	 * A panel counts as configured once at least one request is loaded; a pending "Select" row
	 * does not count.
	 */
	public boolean isConfigured() {
		return !dmaRequests.isEmpty();
	}

	public void resetPreviousdmaRequests() {
		previousdmaRequests = null;
	}

	/**
	 * Ids starting with "dma" or "bdma" (any case) are controllers and load the controller's or
	 * the memory-to-memory requests; any other id is a peripheral and loads its requests from the
	 * service set. Example: "DMA1" loads controller requests, "USART2" peripheral requests.
	 */
	private void updateDMAs(String id) {

		String ip = id.toLowerCase().startsWith("dma") || id.toLowerCase().startsWith("bdma") ? null : id;

		/* Add the available user DMA requests to the DMA table */

		try {

			// An exception from the service ends loading silently, leaving whatever was added so
			// far.
			if (ip != null)
				dmaRequests.addAll(dmaSet.getUserPeripheralRequests(ip));
			else {
				if (m2m) {
					dmaRequests.addAll(dma.getUserMemoryToMemoryRequests());
				}
				else
					dmaRequests.addAll(dma.getUserControllerRequests(id));
			}

		} catch (Exception e) {
		}

		// Rows are appended in list order, which keeps row index equal to list index.
		for (UserDMARequest req : dmaRequests) {
			addTableDmaRequest(req, false);
		}

		// A snapshot is taken only once, so repeated updates keep the state cancel returns to.
		if (previousdmaRequests == null) {
			if (ip != null)
				previousdmaRequests = dmaSet.storeConfiguration(ipname);
			else
				previousdmaRequests = dma.storeConfiguration(ipname);
		}
	}

	/**
	 * Maps a displayed comment back to its parameter value by matching the comment of each
	 * possible value; with several services the first service whose parameter has a matching
	 * comment wins, otherwise null.
	 */
	private String getValue(String param, String comment, UserDMARequest request) {
		RefParameter ref;

		if (dmaSet.getDMAServiceList().size() > 1) {
			for (DMAService curdma : dmaSet.getDMAServiceList()) {
				ref = curdma.getLastRefParameter(param);
				if (ref != null) {
					for (RefParameter.ParamValue val : ref.getPossibleValues()) {
						if (val.getComment().equals(comment)) {
							return val.getValue();
						}
					}
				}
			}
		} else {
			ref = dma.getLastRefParameter(param);
			for (RefParameter.ParamValue val : ref.getPossibleValues()) {
				if (val.getComment().equals(comment)) {
					return val.getValue();
				}
			}
		}

		return null;
	}

	/**
	 * Maps a checkbox state to a value: the first possible value whose text contains "ENABLE" when
	 * checked or "DISABLE" when not, so the result depends on the order of the possible values.
	 */
	private String getValue(String param, boolean checked, UserDMARequest request) {
		RefParameter ref = request.getRequestParameter(param);
		String check = checked ? "ENABLE" : "DISABLE";

		for (RefParameter.ParamValue val : ref.getPossibleValues()) {
			if (val.getValue().contains(check)) {
				return val.getValue();
			}
		}
		return null;
	}

	/**
	 * Maps a parameter value to its displayed comment. With a single service a null value is
	 * replaced by the parameter's default for this request id and looked up again; with several
	 * services a null value matches nothing and yields null.
	 */
	private String getComment(String param, String value, String id) {
		if (dmaSet.getDMAServiceList().size() > 1) {
			for (DMAService curdma : dmaSet.getDMAServiceList()) {
				RefParameter ref = curdma.getLastRefParameter(param);
				if (ref != null) {
					for (RefParameter.ParamValue val : ref.getPossibleValues()) {
						if (val.getValue().equals(value)) {
							return val.getComment();
						}
					}
				}
			}
		} else {
			RefParameter ref = dma.getLastRefParameter(param);
			if (value == null) {
				String defaultValue = dma.getParameterDefaultValue(param, id);
				if (defaultValue == null) {
					return null;
				} else {
					return getComment(param, defaultValue, id);
				}
			}

			for (RefParameter.ParamValue val : ref.getPossibleValues()) {
				if (val.getValue().equals(value)) {
					return val.getComment();
				}
			}
		}

		return null;
	}

	/**
	 * Rebuilds a combo with the comments of values that are both possible for the request and
	 * whose error condition is false, then selects the default value if it survived; any exception
	 * leaves the combo as far as it got.
	 */
	private void setPossibleValues(String param, UserDMARequest request) {
	    try {

			if (request != null) {
				List<String> possibleValues = request.getParameterPossibleValues(param);
				RefParameter ref = request.getRequestParameter(param);
				String condition;
				String defaultValue = ref.getDefaultValue();
				JComponent component = parameterComponentMap.get(param);
				if (component instanceof JComboBox) {
					JComboBox combobox = (JComboBox) component;
					combobox.removeAllItems();
					int index = -1;
					int defaultValueIndex = -1;
					for (RefParameter.ParamValue paramValue : ref.getPossibleValues()) {
						condition = paramValue.getErrorCondition();
						if (possibleValues.contains(paramValue.getValue()) && !request.checkErrorCondition(condition)) {
							index++;
							combobox.addItem(paramValue.getComment());
							if (paramValue.getValue().equals(defaultValue)) {
								defaultValueIndex = index;
							}
						}
					}
					if (defaultValueIndex != -1) {
						combobox.setSelectedIndex(defaultValueIndex);
					}
				}
			}	        
	    } catch (Exception e) {
		}
	}

	private void updateDmaInterrupts() {
	}

	/**
	 * Applies a table combo to every selected row. For the flow column, a flow whose name starts
	 * with the request's own service name is set in place; otherwise the request is recreated in
	 * the service that owns the flow and swapped into the list.
	 */
	private void setValue(String param, JComboBox combo){
        try {

            int[] selectedRows = jTableDmaRequests.getSelectedRows();

            for (int i = 0; i < selectedRows.length; i++) {

				int selectedRow = selectedRows[i];

				if (selectedRow != -1 && combo.getSelectedItem() != null) {
					UserDMARequest request = dmaRequests.get(selectedRow);
					String value = getValue(param, (String) combo.getSelectedItem(), request);
					if (param.equals(tblparams[1])) {
						if (value.startsWith(request.dma.getName())) {
							if (request.setDMAFlow(value, panelId)) {

								updateDmaInterrupts();
							}
						} else {
							DMAService newDma = dmaSet.getDMAServiceForSpecifiedFlow(value);
							// The replacement request gets the flow first; only if setDMAFlow
							// succeeds are parameters copied and the old request deleted,
							// otherwise the new one is removed again.
							UserDMARequest newrequest = newDma.addControllerRequest(request.getRequestName(), panelId);
							if (newrequest != null) {
								if (newrequest.setDMAFlow(value, panelId)) {
									copyParams(request, newrequest);
									request.dma.deleteRequest(request);
									dmaRequests.remove(request);
									// Inserted at the table's selected row so list and table order
									// stay matched after the removal above.
									dmaRequests.add(jTableDmaRequests.getSelectedRow(), newrequest);
									dma = newDma;
									
									if (request.getWrongValues() != null) {
										firePropertyChange("EventGuiTabStatusChanged", panelId, "Never Mind");
									}
								} else {
									newDma.deleteRequest(newrequest);
								}
								updateDmaInterrupts();
							}
						}
					} else {
						// Writing only on change avoids touching the model when a refresh
						// re-selects the current value.
						String currentValue = request.getRequestParameterValue(param) ;
						if(! currentValue.equals(value))
						    request.setRequestParameterValue(param, value);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Single-request variant used by actionPerformed and refresh; for the flow column it calls
	 * setDMAFlow without moving the request to another service.
	 */
	private void setValue(String param, JComboBox combo, UserDMARequest request) {
		try {
			if (request != null && combo.getSelectedItem() != null) {
				String value = getValue(param, (String) combo.getSelectedItem(), request);
				if (param.equals(tblparams[1])) {
					if (request.setDMAFlow(value, panelId)) {
						updateDmaInterrupts();
					}
				} else {
                    String currentValue = request.getRequestParameterValue(param) ;
                    // A burst or threshold cleared to null while the FIFO was off takes the value.
                    if(currentValue == null || ! currentValue.equals(value))
                        request.setRequestParameterValue(param, value);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Converts the checkbox state with getValue and writes it only when it differs from the stored
	 * value.
	 */
	private void setValue(String param, JCheckBox checkBox, UserDMARequest request) {
		try {
			if (request != null) {
				String value = getValue(param, checkBox.isSelected(), request);
				String currentValue = request.getRequestParameterValue(param) ;
				if(! currentValue.equals(value) )
				    request.setRequestParameterValue(param, value);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Selects the comment of the stored value, or of its default; without one, FIFOThreshold falls
	 * back to index 3 and every other parameter to index 0.
	 */
	private void setItem(UserDMARequest request, String param, JComboBox combo) {
		try {
			String cmt = getComment(param, request.getRequestParameterValue(param), request.getRequestNameId());

			if (cmt != null && !cmt.isEmpty())
				combo.setSelectedItem(cmt);
			else if (param.equals("FIFOThreshold"))
				combo.setSelectedIndex(3);
			else
				combo.setSelectedIndex(0);
		} catch (Exception e) {
			combo.setSelectedIndex(0);
		}
	}
	
	/**
	 * A parameter with exactly one selectable value cannot be changed, so its checkbox and label
	 * are disabled.
	 */
	private void setDisableItem (UserDMARequest request, String param, JCheckBox checkbox, JLabel label) {
		List<ParameterValue> values;
		
		values = getParameterSelectableValues(request,param);
		if (values.size() == 1) {
			checkbox.setEnabled(false);
			label.setEnabled(false);
		}
		else {
			checkbox.setEnabled(true);
			label.setEnabled(true);
		}
	}
	
	/**
	 * A stored value containing "ENABLE" checks the box; a missing value throws and unchecks it.
	 */
	private void setItem(UserDMARequest request, String param, JCheckBox checkbox) {
		try {
			checkbox.setSelected(request.getRequestParameterValue(param).contains("ENABLE"));
		} catch (Exception e) {
			checkbox.setSelected(false);
		}
	}

	/**
	 * Places a component in a GridBagLayout container with all constraints given explicitly; any
	 * other layout raises AWTException instead of adding the component.
	 */
	public static void addComponent(Container container, Component component, int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int fill, int anchor, Insets insets)
			throws AWTException {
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
	 * Builds the table with its Add and Delete buttons on top and, below it, the settings,
	 * security, synchronization and optional generator panels, all inside one scroll pane.
	 */
	private void defineWindowsField() throws AWTException {

		setLayout(new BorderLayout(hGap, vGap));

		JPanel globalPanel = new JPanel(new BorderLayout(hGap, vGap));

		JPanel topPanel = new JPanel(new BorderLayout(hGap, vGap));

		// DMA requests

		jTableDmaRequests = new JTable();
		// The second column is titled with the service set's flow type; the reduced display keeps
		// only the request column.
		jTableDmaRequests.setModel(new DefaultTableModel(new Object[0][], fourColumnTable ? new String[] { "DMA Request", this.dmaSet.getFlowType(), "Direction",
				"Priority" } : new String[] { "DMA Request" }));

		jTableDmaRequests.getSelectionModel().addListSelectionListener(this);
		jTableDmaRequests.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jTableDmaRequests.setRowHeight(STGuiConst.resizeInt(20d));
		jTableDmaRequests.getTableHeader().setReorderingAllowed(false);

		// The header is added by hand because the table is not placed in its own scroll pane.
		topPanel.add(jTableDmaRequests.getTableHeader(), BorderLayout.NORTH);
		topPanel.add(jTableDmaRequests, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new GridBagLayout());

		Component buttonFiller = Box.createRigidArea(new Dimension(1, 1));
		Insets zero_insets = new Insets(0, 0, 0, 0);

		jButtonAdd = new JButton("Add");
		jButtonAdd.addActionListener(this);
		Component horizontalStrut = Box.createHorizontalStrut(10);

		jButtonDelete = new JButton("Delete");
		jButtonDelete.addActionListener(this);
		
		addComponent(buttonPanel, jButtonAdd, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, zero_insets);

		addComponent(buttonPanel, horizontalStrut, 1, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, zero_insets);

		addComponent(buttonPanel, jButtonDelete, 2, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, zero_insets);

		addComponent(buttonPanel, buttonFiller, 3, 0, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, zero_insets);

		// Gives both buttons the Delete button's preferred size.
		jButtonAdd.setPreferredSize(jButtonDelete.getPreferredSize());


		topPanel.add(buttonPanel, BorderLayout.SOUTH);

		globalPanel.add(topPanel, BorderLayout.CENTER);

		// DMA parameters

		jPanelParameters = new JPanel();
		jPanelParameters.setLayout(new GridBagLayout());
		jPanelParameters.setBorder(BorderFactory.createTitledBorder("DMA Request Settings"));

		// Mode

		jLabelMode = new JLabel("Mode", SwingConstants.LEFT);
		jComboBoxMode = new JComboBox<String>();
		jComboBoxMode.setPreferredSize(new Dimension(Combo_WidthCte, Combo_HeightCte));
		jComboBoxMode.addActionListener(this);
		jComboBoxMode.setName("Mode");

		jLabelPeripheral = new JLabel("Peripheral", SwingConstants.CENTER);
		jLabelMemory = new JLabel("Memory", SwingConstants.CENTER);

		// Increment address

		jLabelIncrementAddress = new JLabel("Increment Address", SwingConstants.LEFT);
		jCheckBoxIncrementAddrPeripheral = new JCheckBox();
		jCheckBoxIncrementAddrPeripheral.addActionListener(this);
		jCheckBoxIncrementAddrPeripheral.setName("Increment AddressPeripheral");
		jCheckBoxIncrementAddrMemory = new JCheckBox();
		jCheckBoxIncrementAddrMemory.addActionListener(this);
		jCheckBoxIncrementAddrMemory.setName("Increment AddressMemory");

		// Data Width

		jLabelDataWidth = new JLabel("Data Width", SwingConstants.LEFT);
		jComboBoxDataWidthPeripheral = new JComboBox<String>();
		jComboBoxDataWidthPeripheral.setPreferredSize(new Dimension(Combo_SmallWidthCte, Combo_HeightCte));
		jComboBoxDataWidthPeripheral.addActionListener(this);
		jComboBoxDataWidthPeripheral.setName("Peripheral Data Width");
		jComboBoxDataWidthMemory = new JComboBox<String>();
		jComboBoxDataWidthMemory.setPreferredSize(new Dimension(Combo_SmallWidthCte, Combo_HeightCte));
		jComboBoxDataWidthMemory.addActionListener(this);
		jComboBoxDataWidthMemory.setName("Memory Data Width");

		// Use Fifo

		jLabelFifo = new JLabel("Use Fifo", SwingConstants.LEFT);
		jCheckBoxUseFifo = new JCheckBox();
		jCheckBoxUseFifo.addActionListener(this);
		jCheckBoxUseFifo.setName("Use Fifo");

		// Threshold

		jLabelThreshold = new JLabel("Threshold", SwingConstants.LEFT);
		jComboBoxThreshold = new JComboBox<String>();
		jComboBoxThreshold.setPreferredSize(new Dimension(Combo_WidthCte, Combo_HeightCte));
		jComboBoxThreshold.addActionListener(this);
		
		// These renderers colour list entries that the selected request records as wrong values.
		ComboBoxRenderer renderer = new ComboBoxRenderer("jComboBoxThreshold");
		jComboBoxThreshold.setRenderer(renderer);
		
		jComboBoxThreshold.setName("Threshold");

		// Burst Size

		jLabelBurstSize = new JLabel("Burst Size", SwingConstants.LEFT);
		jComboBoxBurstSizePeripheral = new JComboBox<String>();
		jComboBoxBurstSizePeripheral.setPreferredSize(new Dimension(Combo_SmallWidthCte, Combo_HeightCte));
		jComboBoxBurstSizePeripheral.addActionListener(this);
		
		ComboBoxRenderer periphBurstSizeRenderer = new ComboBoxRenderer("jComboBoxBurstSizePeripheral");
		jComboBoxBurstSizePeripheral.setRenderer(periphBurstSizeRenderer);
		
		jComboBoxBurstSizePeripheral.setName("Peripheral Burst Size");
		jComboBoxBurstSizeMemory = new JComboBox<String>();
		jComboBoxBurstSizeMemory.setPreferredSize(new Dimension(Combo_SmallWidthCte, Combo_HeightCte));
		jComboBoxBurstSizeMemory.addActionListener(this);
		
		ComboBoxRenderer memBurstSizeRenderer = new ComboBoxRenderer("jComboBoxBurstSizeMemory");
		jComboBoxBurstSizeMemory.setRenderer(memBurstSizeRenderer);
		
		jComboBoxBurstSizeMemory.setName("Memory Burst Size");

		Insets insets = new Insets(5, 5, 5, 5);
		// Use MDMA

		if (displayUseMdma) {
			JPanel jPanelMdma = new JPanel(new GridBagLayout());
			jLabelUseMdma = new JLabel("Use MDMA", SwingConstants.LEFT);
			jCheckBoxUseMdma = new JCheckBox();
			jCheckBoxUseMdma.addActionListener(this);
			jCheckBoxUseMdma.setName("Use MDMA");
			Component mdmaFiller = Box.createRigidArea(new Dimension(1, 1));
			addComponent(jPanelMdma, jLabelUseMdma, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
			addComponent(jPanelMdma, jCheckBoxUseMdma, 1, 0, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
			addComponent(jPanelMdma, mdmaFiller, 2, 0, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
			addComponent(jPanelParameters, jPanelMdma, 0, 5, 2, 1, 4, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);
		} else {

			// Mode
			JPanel jPanelMode = new JPanel(new GridBagLayout());
			Component modeFiller = Box.createRigidArea(new Dimension(100, 1));
			addComponent(jPanelMode, jLabelMode, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
			addComponent(jPanelMode, jComboBoxMode, 1, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);
			addComponent(jPanelMode, modeFiller, 2, 0, 1, 1, 2, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);

			// Use Fifo

			JPanel jPanelFifo = null;
			// FIFO and burst rows exist only when the service set has a FIFO; the threshold sits
			// on grid row 3 beside the data width, bursts on row 4.
			if (dmaSet.hasFifo()) {
				jPanelFifo = new JPanel(new GridBagLayout());
				Component fifoFiller = Box.createRigidArea(new Dimension(1, 1));
				addComponent(jPanelFifo, jLabelFifo, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
				addComponent(jPanelFifo, jCheckBoxUseFifo, 1, 0, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
				addComponent(jPanelFifo, jLabelThreshold, 2, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
				addComponent(jPanelFifo, jComboBoxThreshold, 3, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);
				addComponent(jPanelFifo, fifoFiller, 4, 0, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);

				addComponent(jPanelParameters, jPanelFifo, 0, 3, 2, 1, 4, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);

				addComponent(jPanelParameters, jLabelBurstSize, 2, 4, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
				addComponent(jPanelParameters, jComboBoxBurstSizePeripheral, 3, 4, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);
				addComponent(jPanelParameters, jComboBoxBurstSizeMemory, 5, 4, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);
			}
			jSeparatorVertical = new JSeparator(JSeparator.VERTICAL);
			jSeparatorHorizontal = new JSeparator(JSeparator.HORIZONTAL);
			// The vertical separator spans rows 0 to 3, or 0 to 4 when the burst row exists.
			int gridRowNumber = 4;
			Insets hSeparatorInsets = zero_insets;
			if (dmaSet.hasFifo()) {
				gridRowNumber++;
			} else
				hSeparatorInsets = insets;
			addComponent(jPanelParameters, jLabelPeripheral, 3, 0, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);
			addComponent(jPanelParameters, jSeparatorVertical, 4, 0, 1, gridRowNumber, 0, 1, GridBagConstraints.VERTICAL, GridBagConstraints.CENTER, insets);
			addComponent(jPanelParameters, jLabelMemory, 5, 0, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);

			addComponent(jPanelParameters, jPanelMode, 0, 1, 2, 1, 4, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);

			// Increment address
			addComponent(jPanelParameters, jLabelIncrementAddress, 2, 1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
			addComponent(jPanelParameters, jCheckBoxIncrementAddrPeripheral, 3, 1, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);
			addComponent(jPanelParameters, jCheckBoxIncrementAddrMemory, 5, 1, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);

			// Separator

			addComponent(jPanelParameters, jSeparatorHorizontal, 0, 2, 6, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, hSeparatorInsets);

			// Data width
			addComponent(jPanelParameters, jLabelDataWidth, 2, 3, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
			addComponent(jPanelParameters, jComboBoxDataWidthPeripheral, 3, 3, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);
			addComponent(jPanelParameters, jComboBoxDataWidthMemory, 5, 3, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, insets);
		}
	
		// DMA Request Security/Privilege
		
		jLabelSecureNonSecure = new JLabel("Channel Secured", SwingConstants.LEFT);
		jCheckBoxSecureNonSecure = new JCheckBox();
		jCheckBoxSecureNonSecure.addActionListener(this);
		jCheckBoxSecureNonSecure.setName("Channel Secured");
		
		jLabelPrivileged = new JLabel("Channel Privileged", SwingConstants.LEFT);
		jCheckBoxPrivilege = new JCheckBox();
		jCheckBoxPrivilege.addActionListener(this);
		jCheckBoxPrivilege.setName("Channel Privileged");
		
		jLabelSourceSecurity = new JLabel();
		jCheckBoxSourceSecurity = new JCheckBox();
		jCheckBoxSourceSecurity.addActionListener(this);
		jCheckBoxSourceSecurity.setName("Source Security");
		
		jLabelDestSecurity = new JLabel();
		jCheckBoxDestSecurity = new JCheckBox();
		jCheckBoxDestSecurity.addActionListener(this);
		jCheckBoxDestSecurity.setName("Destination Security");
		
		jPanelSecurity = new JPanel(new GridBagLayout());
		jPanelSecurity.setBorder(BorderFactory.createTitledBorder("DMA Request Security/Privilege"));
		
		addComponent(jPanelSecurity, jLabelSecureNonSecure, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
		addComponent(jPanelSecurity, jCheckBoxSecureNonSecure, 1, 0, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
		
		addComponent(jPanelSecurity, jLabelPrivileged, 2, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
		addComponent(jPanelSecurity, jCheckBoxPrivilege, 3, 0, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
		
		addComponent(jPanelSecurity, jLabelSourceSecurity, 0, 1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
		addComponent(jPanelSecurity, jCheckBoxSourceSecurity, 1, 1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
		
		addComponent(jPanelSecurity, jLabelDestSecurity, 2, 1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
		addComponent(jPanelSecurity, jCheckBoxDestSecurity, 3, 1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, insets);
	
		// bottom panel : parameters + security + sync + dmamux generator
		
        JPanel bottomPanel = new JPanel () ;
        bottomPanel.setLayout(new BoxLayout(bottomPanel,BoxLayout.Y_AXIS));

        bottomPanel.add(jPanelParameters);
        bottomPanel.add(jPanelSecurity);
        // The synchronization panel is always created; the generator panel only for a DMA mux
        // controller panel that is not limited to device-tree contexts.
        synchronizationPanel = new DMASynchronizationPanel(this, dma);
        bottomPanel.add(synchronizationPanel);
		if ((dma instanceof DMAMuxService) && !peripheralPanel && !(dma.hasOnlyDeviceTreeContext()))
		{
			generatorPanel = new DMAGeneratorPanel(this, dma);
			bottomPanel.add(generatorPanel);
		}
		globalPanel.add(bottomPanel, BorderLayout.SOUTH);
		
		// add final filling and scroll bar
		Component filler_east = Box.createRigidArea(new Dimension(1, 1));
		add(filler_east, BorderLayout.EAST);
		
		Component filler_west = Box.createRigidArea(new Dimension(1, 1));
		add(filler_west, BorderLayout.WEST);
		
		Component filler_north = Box.createRigidArea(new Dimension(1, 1));
		add(filler_north, BorderLayout.NORTH);
		
		STScrollPane globalScrollPane = new STScrollPane(globalPanel);
		globalScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		globalScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		add(globalScrollPane);
	}

	

	/**
	 * Fills the settings combos and the priority array with the comments of the service's
	 * parameters; the memory data width combo reuses the PeriphDataAlignment values.
	 */
	private void setFieldsValues() {
		List<ParamValue> clParamValueList;

		for (RefParameter clRefParameter : dma.getAllRefParameters()) {
			switch (clRefParameter.getName()) {
			case "Mode":
				clParamValueList = clRefParameter.getPossibleValues();

				jComboBoxMode.removeAllItems();

				for (ParamValue clParamValue : clParamValueList) {
					jComboBoxMode.addItem(clParamValue.getComment());
				}

				break;
				
			case "PeriphDataAlignment":
				clParamValueList = clRefParameter.getPossibleValues();

				jComboBoxDataWidthPeripheral.removeAllItems();
				jComboBoxDataWidthMemory.removeAllItems();

				for (ParamValue clParamValue : clParamValueList) {
					jComboBoxDataWidthPeripheral.addItem(clParamValue.getComment());
					jComboBoxDataWidthMemory.addItem(clParamValue.getComment());
				}

				break;

			case "Priority":
				clParamValueList = clRefParameter.getPossibleValues();
				priority = new String[clParamValueList.size()];
				priorityMap = new HashMap<String, Boolean>();
				int iIndex = 0;

				for (ParamValue clParamValue : clParamValueList) {
					String sComment = clParamValue.getComment();
					priorityMap.put(sComment, true);
					priority[iIndex++] = sComment;
				}

				break;

			case "FIFOThreshold":
				clParamValueList = clRefParameter.getPossibleValues();

				jComboBoxThreshold.removeAllItems();

				for (ParamValue clParamValue : clParamValueList) {
					jComboBoxThreshold.addItem(clParamValue.getComment());
				}

				break;

			case "MemBurst":
				clParamValueList = clRefParameter.getPossibleValues();

				jComboBoxBurstSizeMemory.removeAllItems();

				for (ParamValue clParamValue : clParamValueList) {
					jComboBoxBurstSizeMemory.addItem(clParamValue.getComment());
				}

				break;

			case "PeriphBurst":
				clParamValueList = clRefParameter.getPossibleValues();

				jComboBoxBurstSizePeripheral.removeAllItems();

				for (ParamValue clParamValue : clParamValueList) {
					jComboBoxBurstSizePeripheral.addItem(clParamValue.getComment());
				}

				break;
				
			default:
				break;
			}
		}
	}

	/**
	 * A parameter with exactly one possible value gets that value written, unless a wrong value is
	 * recorded for it.
	 */
	private void setFixedParameter(String param, UserDMARequest request) {
		List<String> requestPossibleValues = request.getParameterPossibleValues(param);
		if (requestPossibleValues.size() == 1 && request.getWrongValue(param) == null) {
			request.setRequestParameterValue(param, requestPossibleValues.get(0));
		}
	}

	/**
	 * Set while a data width or burst event is handled; actionPerformed returns at once while any
	 * is set, so events from the combos being rebuilt are ignored.
	 */
	boolean dataWidthMemoryProcessing = false;
	boolean dataWidthPeripheralProcessing = false;
	boolean burstSizeMemoryProcessing = false;
	boolean burstSizePeripheralProcessing = false;
	/**
	 * Parallel to the array returned by getAllRequests and read by addTableDmaRequest right after
	 * it.
	 */
	private boolean[] isavailable;
	private String[] diagnostic;

	/**
	 * Rebuilds a burst combo with the sizes allowed for the request and reselects burstSize. A
	 * size not allowed is appended, shown in fuchsia with a tooltip and recorded as the request's
	 * wrong value; otherwise the wrong value is cleared. Example: a size missing from the allowed
	 * list is added last and marked.
	 */
	private void updateBurstSize(JComboBox<String> jComboBoxBurstSize, String burstSizeParam, String burstSize, UserDMARequest request) {

		if (updateburstsizeinprogress)
			return;
		updateburstsizeinprogress = true;

		String condition;

		boolean wrongBurstSize = true;

		List<String> requestPossibleValues = request.getParameterPossibleValues(burstSizeParam);
		RefParameter parameter = request.getRequestParameter(burstSizeParam);
		List<ParamValue> genericParamValues = parameter.getPossibleValues();
		jComboBoxBurstSize.removeAllItems();
		for (ParamValue paramValue : genericParamValues) {
			condition = paramValue.getErrorCondition();
			if (requestPossibleValues.contains(paramValue.getValue()) && !request.checkErrorCondition(condition)) {
				jComboBoxBurstSize.addItem(paramValue.getComment());
				if (paramValue.getComment().equals(burstSize)) {
					jComboBoxBurstSize.setSelectedItem(burstSize);
					wrongBurstSize = false;
				}
			}
		}

		// With nothing selected, a previously recorded wrong size is shown again so the error
		// stays visible.
		if (burstSize == null && request.getWrongValue(burstSizeParam) != null)
			burstSize = request.getWrongValue(burstSizeParam);

		if (wrongBurstSize && burstSize != null) {
			jComboBoxBurstSize.addItem(burstSize);
			jComboBoxBurstSize.setSelectedItem(burstSize);
			jComboBoxBurstSize.setForeground(STGraphicChart.Fuchsia.getColor());

			if (burstSizeParam.equals("PeriphBurst"))
				jComboBoxBurstSize.setToolTipText("Incorrect peripheral burst size for chosen peripheral data width");
			else
				jComboBoxBurstSize.setToolTipText("Incorrect memory burst size for chosen memory data width");

			request.setWrongValue(burstSizeParam, burstSize);
		} else {
			jComboBoxBurstSize.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));
			jComboBoxBurstSize.setToolTipText(null);
			request.removeWrongValue(burstSizeParam);
		}

		firePropertyChange("EventGuiTabStatusChanged", panelId, "Never Mind");

		updateburstsizeinprogress = false;
	}

	/**
	 * Same rebuild and wrong-value marking as updateBurstSize, for the FIFO threshold; a null
	 * threshold leaves the combo untouched.
	 */
	private void updateFifoThresholdSize(String fifoThresholdSize, UserDMARequest request) {

		if (updatefifothresholdsizeinprogress)
			return;
		updatefifothresholdsizeinprogress = true;

		if (fifoThresholdSize == null) {
			updatefifothresholdsizeinprogress = false;
			return;
		}

		String condition;

		boolean wrongThresholdSize = true;

		List<String> requestPossibleValues = request.getParameterPossibleValues("FIFOThreshold");
		RefParameter parameter = request.getRequestParameter("FIFOThreshold");
		List<ParamValue> genericParamValues = parameter.getPossibleValues();
		jComboBoxThreshold.removeAllItems();
		for (ParamValue paramValue : genericParamValues) {
			condition = paramValue.getErrorCondition();
			if (requestPossibleValues.contains(paramValue.getValue()) && !request.checkErrorCondition(condition)) {
				jComboBoxThreshold.addItem(paramValue.getComment());
				if (paramValue.getComment().equals(fifoThresholdSize)) {
					jComboBoxThreshold.setSelectedItem(fifoThresholdSize);
					wrongThresholdSize = false;
				}
			}
		}

		if (wrongThresholdSize) {
			jComboBoxThreshold.addItem(fifoThresholdSize);
			jComboBoxThreshold.setSelectedItem(fifoThresholdSize);
			jComboBoxThreshold.setForeground(STGraphicChart.Fuchsia.getColor());

			// The "Three Quarters Full" threshold gets a tooltip naming the peripheral settings as
			// well.
			if (fifoThresholdSize.equals("Three Quarters Full"))
				jComboBoxThreshold.setToolTipText("Incorrect FIFO threshold for chosen memory data width and burst size or peripheral data width and burst size");
			else
				jComboBoxThreshold.setToolTipText("Incorrect FIFO threshold for chosen memory data width and burst size");

			request.setWrongValue("FIFOThreshold", fifoThresholdSize);
		} else {
			jComboBoxThreshold.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));
			jComboBoxThreshold.setToolTipText(null);
			request.removeWrongValue("FIFOThreshold");
		}

		firePropertyChange("EventGuiTabStatusChanged", panelId, "Never Mind");

		updatefifothresholdsizeinprogress = false;
	}

	/**
	 * Refills a burst combo with every size of the service's parameter and clears its error
	 * display and recorded wrong value; returns early when the service has no such parameter.
	 */
	private void restoreBurstSize(JComboBox<String> jComboBoxBurstSize, String burstSizeParam, UserDMARequest request) {

		List<ParamValue> paramValueList;
		RefParameter parameter = dma.getLastRefParameter(burstSizeParam);
		if (parameter == null) {
			return;
		}
		paramValueList = parameter.getPossibleValues();

		jComboBoxBurstSize.removeAllItems();

		for (ParamValue paramValue : paramValueList) {
			jComboBoxBurstSize.addItem(paramValue.getComment());
		}

		jComboBoxBurstSize.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));
		jComboBoxBurstSize.setToolTipText(null);
		if (request != null)
			request.removeWrongValue(burstSizeParam);

		firePropertyChange("EventGuiTabStatusChanged", panelId, "Never Mind");
	}

	/**
	 * FIFO-threshold counterpart of restoreBurstSize.
	 */
	private void restoreFifoThresholdSize(UserDMARequest request) {

		List<ParamValue> paramValueList;
		RefParameter parameter = dma.getLastRefParameter("FIFOThreshold");
		if (parameter == null) {
			return;
		}
		paramValueList = parameter.getPossibleValues();

		jComboBoxThreshold.removeAllItems();

		for (ParamValue paramValue : paramValueList) {
			jComboBoxThreshold.addItem(paramValue.getComment());
		}

		jComboBoxThreshold.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));
		jComboBoxThreshold.setToolTipText(null);

		if (request != null)
			request.removeWrongValue("FIFOThreshold");

		firePropertyChange("EventGuiTabStatusChanged", panelId, "Never Mind");
	}

	/**
	 * Writes the memory width that matches the peripheral width and shows it as the only item of
	 * the memory combo.
	 */
	private void updateMemDataWidthfromPeriphDataWidth(UserDMARequest request) {

		String memDataWidthValue;
		String memDataWidthComment;

		String periphDataWidthValue = request.getRequestParameterValue("PeriphDataAlignment");
		memDataWidthValue = periphToMemDataWidthMap.get(periphDataWidthValue);
		request.setRequestParameterValue("MemDataAlignment", memDataWidthValue);

		memDataWidthComment = getComment("MemDataAlignment", memDataWidthValue, request.getRequestNameId());
		ParameterValue parameterValue = new ParameterValue(memDataWidthValue, memDataWidthComment);
		List<ParameterValue> parameterValues = new ArrayList<ParameterValue>();
		parameterValues.add(parameterValue);
		updateCombobox(jComboBoxDataWidthMemory, parameterValues, memDataWidthComment);
	}

	/**
	 * Refills the memory width combo with every peripheral width comment.
	 */
	private void restoreMemoryDataWidth(UserDMARequest request) {
		RefParameter parameter = request.getRequestParameter("PeriphDataAlignment");
		List<ParamValue> paramValues = parameter.getPossibleValues();
		jComboBoxDataWidthMemory.removeAllItems();
		for (ParamValue paramValue : paramValues) {
			jComboBoxDataWidthMemory.addItem(paramValue.getComment());
		}
	}

	/**
	 * Applies a settings widget change to every selected row, then refreshes once; Mode changes do
	 * not trigger a refresh.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (refreshinprogress || dataWidthPeripheralProcessing || dataWidthMemoryProcessing || burstSizeMemoryProcessing
				|| burstSizePeripheralProcessing)
			return;

		if (evt.getSource() == jButtonDelete) {
			jButtonDeleteAction();
		} else if (evt.getSource() == jButtonAdd) {
			jButtonAddAction();
		} else {

			int[] selectedRows = jTableDmaRequests.getSelectedRows();
			boolean bRefresh = false;

			for (int ii = 0; ii < selectedRows.length; ii++) {

				int iSelected = selectedRows[ii];

				UserDMARequest dmaRequest = null;

				if (iSelected >= 0 && iSelected < dmaRequests.size())
					dmaRequest = dmaRequests.get(iSelected);

				if (evt.getSource() == jCheckBoxUseFifo) {
					setValue("FIFOMode", (JCheckBox) evt.getSource(), dmaRequest);
					bRefresh = true;
				} else if (evt.getSource() == jComboBoxThreshold) {

					if (!updatefifothresholdsizeinprogress) {
						setValue("FIFOThreshold", (JComboBox) evt.getSource(), dmaRequest);
						// Threshold follow-up runs only outside a width or burst change, where
						// updateFifoThresholdSize is already called.
						if (dmaRequest != null && !dataWidthMemoryProcessing && !burstSizeMemoryProcessing && !dataWidthPeripheralProcessing && !burstSizePeripheralProcessing) {

							String fifoThresholdSize = (String) jComboBoxThreshold.getSelectedItem();
							updateFifoThresholdSize(fifoThresholdSize, dmaRequest);
						}

						bRefresh = true;
					}
				} else if (evt.getSource() == jComboBoxDataWidthPeripheral) {

					dataWidthPeripheralProcessing = true;

					if (dma.hasFifo() && dmaRequest != null) {

						// Burst and threshold selections are read before setValue because
						// updateBurstSize clears and refills those combos.
						String periphBurstSize = (String) jComboBoxBurstSizePeripheral.getSelectedItem();
						String fifoThresholdSize = (String) jComboBoxThreshold.getSelectedItem();

						setValue("PeriphDataAlignment", (JComboBox) evt.getSource(), dmaRequest);

						updateBurstSize(jComboBoxBurstSizePeripheral, "PeriphBurst", periphBurstSize, dmaRequest);
						updateFifoThresholdSize(fifoThresholdSize, dmaRequest);

						// Without FIFO the memory width is forced to match the peripheral width.
						if (!dmaRequest.isFifoEnabled()) {
							updateMemDataWidthfromPeriphDataWidth(dmaRequest);
						}

					} else {
						setValue("PeriphDataAlignment", (JComboBox) evt.getSource(), dmaRequest);
					}

					bRefresh = true;

					dataWidthPeripheralProcessing = false;

				} else if (evt.getSource() == jComboBoxDataWidthMemory) {

					dataWidthMemoryProcessing = true;

					if (dma.hasFifo() && dmaRequest != null) {

						String memBurstSize = (String) jComboBoxBurstSizeMemory.getSelectedItem();
						String fifoThresholdSize = (String) jComboBoxThreshold.getSelectedItem();

						setValue("MemDataAlignment", (JComboBox) evt.getSource(), dmaRequest);

						updateBurstSize(jComboBoxBurstSizeMemory, "MemBurst", memBurstSize, dmaRequest);

						updateFifoThresholdSize(fifoThresholdSize, dmaRequest);

					} else {
						setValue("MemDataAlignment", (JComboBox) evt.getSource(), dmaRequest);
					}

					bRefresh = true;

					dataWidthMemoryProcessing = false;

				} else if (evt.getSource() == jComboBoxBurstSizeMemory) {

					if (!updateburstsizeinprogress) {

						burstSizeMemoryProcessing = true;

						String fifoThresholdSize = (String) jComboBoxThreshold.getSelectedItem();

						setValue("MemBurst", (JComboBox) evt.getSource(), dmaRequest);

						if (dmaRequest != null && !dataWidthMemoryProcessing) {

							String memBurstSize = (String) jComboBoxBurstSizeMemory.getSelectedItem();
							updateBurstSize(jComboBoxBurstSizeMemory, "MemBurst", memBurstSize, dmaRequest);
							updateFifoThresholdSize(fifoThresholdSize, dmaRequest);
						}

						bRefresh = true;

						burstSizeMemoryProcessing = false;
					}
				} else if (evt.getSource() == jComboBoxBurstSizePeripheral) {

					burstSizePeripheralProcessing = true;

					String fifoThresholdSize = (String) jComboBoxThreshold.getSelectedItem();

					setValue("PeriphBurst", (JComboBox) evt.getSource(), dmaRequest);

					if (dmaRequest != null && !dataWidthPeripheralProcessing) {

						String periphBurstSize = (String) jComboBoxBurstSizePeripheral.getSelectedItem();
						updateBurstSize(jComboBoxBurstSizePeripheral, "PeriphBurst", periphBurstSize, dmaRequest);
						updateFifoThresholdSize(fifoThresholdSize, dmaRequest);
					}

					bRefresh = true;

					burstSizePeripheralProcessing = false;

				} else if (evt.getSource() == jCheckBoxIncrementAddrMemory) {
					setValue("MemInc", (JCheckBox) evt.getSource(), dmaRequest);
					bRefresh = true;
				} else if (evt.getSource() == jCheckBoxIncrementAddrPeripheral) {
					setValue("PeriphInc", (JCheckBox) evt.getSource(), dmaRequest);
					bRefresh = true;
				} else if (evt.getSource() == jComboBoxMode) {
					setValue("Mode", (JComboBox) evt.getSource(), dmaRequest);
				} else if (evt.getSource() == jCheckBoxUseMdma) {
					setValue("MDMA_Chaining", (JCheckBox) evt.getSource(), dmaRequest);
					bRefresh = true;
				} else if (evt.getSource() == jCheckBoxSecureNonSecure) {
					setValue("Channel_SEC_NSEC", (JCheckBox) evt.getSource(), dmaRequest);
					bRefresh = true;
				} else if (evt.getSource() == jCheckBoxPrivilege) {
					setValue("Channel_PRIV_NPRIV", (JCheckBox) evt.getSource(), dmaRequest);
					bRefresh = true;
				} else if (evt.getSource() == jCheckBoxSourceSecurity) {
					setValue("Src_SEC_NSEC", (JCheckBox) evt.getSource(), dmaRequest);
					bRefresh = true;
				} else if (evt.getSource() == jCheckBoxDestSecurity) {
					setValue("Dest_SEC_NSEC", (JCheckBox) evt.getSource(), dmaRequest);
					bRefresh = true;
				}
			}
			if (bRefresh) {
				refresh();
			}
		}
	}

	/**
	 * Deletes every selected row, always taking the first selected index because removing a row
	 * shifts the rest; table model, row editor, service and list are trimmed at the same index to
	 * keep them aligned.
	 */
	private void jButtonDeleteAction() {

		DefaultTableModel model = (DefaultTableModel) jTableDmaRequests.getModel();

		MxSystem.getMxSystem().refreshing(true);
		


		int[] delidx;
		while ((delidx = jTableDmaRequests.getSelectedRows()) != null && delidx.length > 0) {
			
			try {
				model.removeRow(delidx[0]);
				jTableDmaRequests.removeEditor();
				rowEditor.deleteRow(delidx[0]);
				// dmaRequests.get throws for the "Select" row; the catch skips the remaining steps
				// for that pass, and the loop continues with what is still selected.
				dmaSet.deleteRequest(dmaRequests.get(delidx[0]));
				dmaRequests.remove(delidx[0]);
				if (dma.hasFifo()) {
					restoreBurstSize(jComboBoxBurstSizePeripheral, "PeriphBurst", null);
					restoreBurstSize(jComboBoxBurstSizeMemory, "MemBurst", null);
					restoreFifoThresholdSize(null);
				}
				restoreDefaultParameterValuesInUI();
				updateDmaInterrupts();

			} catch (Exception e) {
			}
		}
		MxSystem.getMxSystem().refreshing(false);		

		
		// Rebuilds from the service so the table reflects what the deletion left.
		update();
		MxSystem.getMxSystem().firePropertyChange("EventGuiDmaDelete", dma.getInstanceName(), "null");

		if (dma.hasFifo() || (dma instanceof DMAMuxService)) {
			firePropertyChange("EventGuiTabStatusChanged", panelId, "Never Mind");
		}
	}

	/**
	 * Adds a "Select" row and opens its editor; when nothing can be added, an error dialog names
	 * either the peripheral or the configured peripherals of a controller.
	 */
	private void jButtonAddAction() {

		lastRow = currentRow;

		refresh();

		if (!addTableDmaRequest(null, true)) {
			String errorMessage = "No available DMA requests for this peripheral";

			if (ipname.startsWith("DMA") || ipname.startsWith("BDMA")) {
				errorMessage = "No available DMA requests for configured peripherals";
			}

			GuiUtils.showOptionDialog(GuiUtils.getParentFrame(this), errorMessage, "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, MXGuiUtils.getApplicationIcon());
		}
	}

	/**
	 * Returns the sorted request names for a row's request combo, with "Select" first when no
	 * request is chosen, and fills isavailable and diagnostic in parallel. Example: selected null
	 * and {A:true, B:false} give ["Select", A, B] with availability [true, true, false] and a
	 * conflict text for B.
	 */
	private String[] getAllRequests(String selected) {

		TreeSet<String> ret = new TreeSet<String>();
		Map<String, Boolean> requests = new HashMap<String, Boolean>();
		HashMap<String, String> diags = new HashMap<String, String>();

		if (selected != null)
			ret.add(selected);

		
		if (m2m) {
			if (selected == null && dma.isAvailable(mem2mem, panelId, true)) {
				ret.add(mem2mem);
				requests.put(mem2mem, m2m);
			}
		} else {
			// Controllers list their own requests, peripherals those of the whole service set.
			requests = (ipname.startsWith("DMA") || ipname.startsWith("BDMA")) ? dma.getAllControllerDMARequests(ipname) : dmaSet.getAllPeripheralDMARequests(ipname);
			for (String next : requests.keySet()) {
				if (m2m) {
					if (next.equalsIgnoreCase(Dma.m2m))
						ret.add(next);
				} else
					ret.add(next);
			}
		}
	
		// One extra slot for the leading "Select" entry when no request is chosen.
		String retArray[] = new String[ret.size() + (selected != null ? 0 : 1)];
		isavailable = new boolean[ret.size() + (selected != null ? 0 : 1)];
		diagnostic = new String[ret.size() + (selected != null ? 0 : 1)];
		
		int pos = 0;

		if (selected == null) {
			isavailable[pos] = true;
			retArray[pos++] = "Select";
		}

		for (String str : ret) {
			
			// The row's own request stays available even if the service marks it taken.
			isavailable[pos] = str.equals(selected) ? true : requests.get(str);
			diagnostic[pos] = diags.get(str);

			if (!isavailable[pos] && diagnostic[pos] == null) {
				boolean found = false;
				UserDMARequest req;
				diagnostic[pos] = "Conflicts with ";


				// Names every request already mapped on a flow that this request could use, adding
				// the controller name when it is another controller.
				for (DMAFlow flow : dma.getFlows(str)) {
					req = flow.getMappedRequest();
					if (req != null) {
						if (found) {
							diagnostic[pos] += " and with ";
						}
						diagnostic[pos] += req.getRequestName();
						if (ipname.startsWith("DMA") || ipname.startsWith("BDMA")) {
							if (!flow.getControllerName().equals(ipname)) {
								diagnostic[pos] += " in " + flow.getControllerName();
							}
						}
						found = true;
					}
				}
				
				// Otherwise names the first loaded request the service reports as incompatible.
				if (!found) {
					for (UserDMARequest r : dmaRequests) 
						if (dma.incompatibleRequests(str, r.getRequestName())) {
							diagnostic[pos] += r.getRequestName();
							found = true;
							break;
						}
				}
			}
			retArray[pos++] = str;
			
			
		}

		return retArray;
	}

	/**
	 * Adds one table row with its own editors: either an existing request (cur) or an empty
	 * "Select" row. Returns false when there is nothing available to add. refreshinprogress is
	 * raised throughout so that listener events from building the row are ignored, and put back
	 * as the caller had it on return, so that a refresh rebuilding a row stays guarded.
	 */
	private boolean addTableDmaRequest(UserDMARequest cur, boolean forceEditing) {
		boolean refreshing = refreshinprogress;
		refreshinprogress = true;

		DefaultTableModel model = (DefaultTableModel) jTableDmaRequests.getModel();

		int row = model.getRowCount();

		// Only one pending "Select" row is kept; asking for another reports success without
		// adding.
		if (cur == null && row > 0 && (model.getValueAt(row - 1, 0)).equals("Select")) {
			refreshinprogress = refreshing;
			return true;
		}
		
		String[] availableRequests = getAllRequests(cur != null ? cur.getRequestName() : null);
			
		// Only the "Select" entry left means nothing can be added.
		if (cur == null && availableRequests.length <= 1) {
			refreshinprogress = refreshing;
			return false;
		}
		

		boolean found = false;
		
		// Skips "Select" and succeeds only if at least one real request is available.
		int i = availableRequests[0].equals("Select") ? 1 : 0;
		while(!found && i<availableRequests.length) {
			if (isavailable[i])
				found = true;
			i++;
		}
		
		if (!found) {
			refreshinprogress = refreshing;
			return false;
		}
		
		SelectComboBox reqCombo = new SelectComboBox(row, 0, availableRequests);
		
		// For an existing request, incompatible requests stay visible without a diagnostic; other
		// entries are shown only when available and flagged when their text starts with
		// "Conflict".
		for (i = 0; i < availableRequests.length; i++) {
			if (cur != null && !isavailable[i] && dma.incompatibleRequests(cur.getRequestName(), availableRequests[i])) {
				reqCombo.setVisible(i, true);
				reqCombo.setDiagnostic(i, null, false);
			} else {
				reqCombo.setVisible(i, isavailable[i]);
				reqCombo.setDiagnostic(i, diagnostic[i], diagnostic[i] != null && diagnostic[i].startsWith("Conflict") );
			}
		}
	
		rowEditor.setEditorAt(row, 0, reqCombo);

		SelectComboBox streamCombo = null;
		SelectComboBox directionCombo = null;
		SelectComboBox priorityCombo = null;

		if (fourColumnTable) {
			streamCombo = new SelectComboBox(row, 1, select);
			directionCombo = new SelectComboBox(row, 2, select);
			priorityCombo = new SelectComboBox(row, 3, priority);
			rowEditor.setEditorAt(row, 1, streamCombo);
			rowEditor.setEditorAt(row, 2, directionCombo);
			rowEditor.setEditorAt(row, 3, priorityCombo);
		}

		// Drops any open edit so the new editors take effect.
		rowEditor.cancelCellEditing();

		if (cur != null) {

			String flowName = cur.getFlowName();
			String requestId = cur.getRequestNameId();

			// Priority and direction cells show comments, not raw values.
			String p = getComment(tblparams[3], cur.getRequestParameterValue(tblparams[3]), requestId);
			String d = getComment(tblparams[2], cur.getRequestParameterValue(tblparams[2]), requestId);

			if (fourColumnTable)
				model.addRow(new String[] { cur.getRequestName(), flowName, d, p });
			else
				model.addRow(new String[] { cur.getRequestName() });

			reqCombo.setSelectedItem(cur.getRequestName());

			if (streamCombo != null)
				setTableCombo(row, 1, getFlows(cur), getComment(tblparams[1], flowName, requestId));

			if (directionCombo != null)
				setTableCombo(row, 2, getDirections(cur), d);

			if (priorityCombo != null)
				priorityCombo.setSelectedItem(p);
		} else {
			if (fourColumnTable)
				model.addRow(new String[] { "Select", "", "", "" });
			else
				model.addRow(new String[] { "Select" });
		}

		// Listeners are attached only after the combos hold their initial selection, so those
		// selections are not reported as edits.
		reqCombo.addItemListener(this);

		if (streamCombo != null)
			streamCombo.addItemListener(this);
		if (directionCombo != null)
			directionCombo.addItemListener(this);
		if (priorityCombo != null)
			priorityCombo.addItemListener(this);

		// When exactly one real request can be chosen, it is selected automatically. The row is
		// selected first because itemStateChanged reads the selected row; the row is built, so
		// refreshinprogress is put back first, and outside a refresh itemStateChanged takes it.
		refreshinprogress = refreshing;
		if (cur == null && availableRequests.length == 2) {
			jTableDmaRequests.changeSelection(row, 0, false, false);
			reqCombo.setSelectedIndex(1);
		}

		// Opens the request combo at once so the user can pick from the new row.
		if (forceEditing) {
			jTableDmaRequests.changeSelection(row, 0, false, false);
			jTableDmaRequests.editCellAt(row, 0);
		}

		refreshinprogress = refreshing;
		return true;
	}

	/*
	 * For enable/disable parameter when there is only one selectable value
	 * 
	 */
	private boolean isEnableValue(String value) {
		if (value == null)
			return false;
		
		return value.contains("Enable");
	}
	
	/**
	 * Brings the settings area and the table in line with the selected requests: for each selected
	 * row (or once with none) it enables widgets, writes fixed values and shows stored ones, then
	 * rewrites every table row; afterwards it merges multi-row values and sets panel visibility
	 * and the Delete button.
	 */
	private synchronized void refresh() {

		boolean isDisplayed = false;
		boolean bMemToMem = false;
		boolean bFifo = false;

		boolean displaySynchro = false;
		boolean isMandatoryRequests = false;

		boolean displaySecurity = false;
	

       if (!refreshinprogress)
        {
			refreshinprogress = true;

			int[] selectedRows = jTableDmaRequests.getSelectedRows();

			
			// With no row selected the body runs once with iSelected = -1 and ends at the break
			// below.
			for (int ii = 0; ii < selectedRows.length || selectedRows.length == 0; ii++) {

				int iSelected ;

				if(selectedRows.length == 0) {
					iSelected=-1;
				} else {				
					iSelected = selectedRows[ii];
				}

				UserDMARequest clDmaRequest = null;

				if (iSelected >= 0 && iSelected < dmaRequests.size()) {
					clDmaRequest = dmaRequests.get(iSelected);
					isDisplayed = true;
					bMemToMem = clDmaRequest.isMemoryToMemoryTransfer();

					isMandatoryRequests  |= clDmaRequest.isMandatoryRequest();
				} else if (isDisplayed) {
					// A pending "Select" row selected with requests, always the last row, has no
					// request to show; the requests stay displayed.
					continue;
				}

				jLabelMode.setEnabled(isDisplayed && displayMode);
				jComboBoxMode.setEnabled(isDisplayed && displayMode);

				if (clDmaRequest != null && displayMode) {
					setFixedParameter("Mode", clDmaRequest);
					setPossibleValues("Mode", clDmaRequest);
				}

				if (clDmaRequest != null) {
					if (dma != clDmaRequest.dma)
						log.debug("Current DMA is not the DMA of DMA Request");
				}


				// Memory-to-memory requests are kept on the first Mode entry and the request is
				// updated to match.
				if (isDisplayed && bMemToMem && jComboBoxMode.getSelectedIndex() != 0) {
					jComboBoxMode.setSelectedIndex(0);
					setValue("Mode", jComboBoxMode, clDmaRequest);
				}

				// Memory-to-memory transfers relabel the two columns as source and destination
				// memory.
				if (m2m|| (isDisplayed && bMemToMem)) {
					jLabelPeripheral.setText("Src Memory");
					jLabelMemory.setText("Dst Memory");
				} else {

					jLabelPeripheral.setText("Peripheral");
					jLabelMemory.setText("Memory");
				}

				jLabelPeripheral.setEnabled(isDisplayed);
				jLabelMemory.setEnabled(isDisplayed);

				jLabelIncrementAddress.setEnabled(isDisplayed);
				jCheckBoxIncrementAddrPeripheral.setEnabled(isDisplayed);
				jCheckBoxIncrementAddrMemory.setEnabled(isDisplayed);
								
				boolean hasFifo = dmaSet.hasFifo();
				boolean requestHasFifo = hasFifo;
				
				if (clDmaRequest != null) {
					requestHasFifo = clDmaRequest.dma.hasFifo();

					// A request with a Channel_SEC_NSEC parameter clears the service's parameter
					// cache before the security widgets are read.
					RefParameter refParam = clDmaRequest.getRequestParameter("Channel_SEC_NSEC");
					if (refParam != null) {
						dma.clearRefParameterCache() ;
					}	
				}

				
				if (clDmaRequest != null) {
					displaySynchro = synchronizationPanel.isAvailable(clDmaRequest);

					RefParameter refParam = clDmaRequest.getRequestParameter("Channel_SEC_NSEC");
					// Each security widget is shown only when the request has that parameter and
					// it is visible; its label takes the parameter's comment.
					if (refParam != null && refParam.isVisible()) {
						setItem(clDmaRequest, "Channel_SEC_NSEC", jCheckBoxSecureNonSecure);
						setDisableItem(clDmaRequest, "Channel_SEC_NSEC", jCheckBoxSecureNonSecure, jLabelSecureNonSecure);
						jLabelSecureNonSecure.setText(refParam.getComment());
						displaySecurity = true;
						jLabelSecureNonSecure.setVisible(true);
						jCheckBoxSecureNonSecure.setVisible(true);
					} else {
						jLabelSecureNonSecure.setVisible(false);
						jCheckBoxSecureNonSecure.setVisible(false);
					}
					refParam = clDmaRequest.getRequestParameter("Channel_PRIV_NPRIV");
					if (refParam != null && refParam.isVisible()) {
						setItem(clDmaRequest, "Channel_PRIV_NPRIV", jCheckBoxPrivilege);
						setDisableItem(clDmaRequest, "Channel_PRIV_NPRIV", jCheckBoxPrivilege, jLabelPrivileged);
						jLabelPrivileged.setText(refParam.getComment());
						displaySecurity = true;
						jLabelPrivileged.setVisible(true);
						jCheckBoxPrivilege.setVisible(true);
					}						
					else {
						jLabelPrivileged.setVisible(false);
						jCheckBoxPrivilege.setVisible(false);						
					}
					refParam = clDmaRequest.getRequestParameter("Src_SEC_NSEC");
					if (refParam != null && refParam.isVisible()) {
						setItem(clDmaRequest, "Src_SEC_NSEC", jCheckBoxSourceSecurity);
						jLabelSourceSecurity.setText(refParam.getComment());
						setDisableItem(clDmaRequest, "Src_SEC_NSEC", jCheckBoxSourceSecurity, jLabelSourceSecurity);
						displaySecurity = true;
						jLabelSourceSecurity.setVisible(true);
						jCheckBoxSourceSecurity.setVisible(true);
					}
					else {
						jLabelSourceSecurity.setVisible(false);
						jCheckBoxSourceSecurity.setVisible(false);
					}
					refParam = clDmaRequest.getRequestParameter("Dest_SEC_NSEC");
					if (refParam != null && refParam.isVisible()) {
						setItem(clDmaRequest, "Dest_SEC_NSEC", jCheckBoxDestSecurity);
						setDisableItem(clDmaRequest, "Dest_SEC_NSEC", jCheckBoxDestSecurity, jLabelDestSecurity);
						jLabelDestSecurity.setText(refParam.getComment());
						displaySecurity = true;
						jLabelDestSecurity.setVisible(true);
						jCheckBoxDestSecurity.setVisible(true);
					}	
					else {
						jLabelDestSecurity.setVisible(false);
						jCheckBoxDestSecurity.setVisible(false);
					}
				}
				
				if (hasFifo) {
					jLabelFifo.setEnabled(isDisplayed && requestHasFifo && displayUseFifo);
					jCheckBoxUseFifo.setEnabled(isDisplayed && requestHasFifo && displayUseFifo);
					if (isDisplayed) {
						// Memory-to-memory transfers force FIFO mode on.
						if (bMemToMem) {
							jCheckBoxUseFifo.setSelected(true);
							jCheckBoxUseFifo.setToolTipText("DMDIS bit (Direct mode disable) is forced to 1 by hardware for memory-to-memory transfers");
							setValue("FIFOMode", jCheckBoxUseFifo, clDmaRequest);
						} else {
							// if there is no FIFO, then jCheckBoxUseFifo has to be reset
							if (!requestHasFifo) {
								jCheckBoxUseFifo.setSelected(false);
							}
							jCheckBoxUseFifo.setToolTipText(null);
							// A single selectable FIFOMode value is written straight to the
							// service.
							List<ParameterValue> values = getParameterSelectableValues(clDmaRequest,"FIFOMode");
							if (values.size() == 1) {
								dma.setParameterValue("FIFOMode", values.get(0).getValue(), clDmaRequest.getRequestNameId());
								jCheckBoxIncrementAddrMemory.setSelected(isEnableValue(values.get(0).getComment()));
							}
						}
					}
				}

				boolean fifoEnabled = false;
				if (dmaSet.hasFifo()) {
					if (clDmaRequest != null) {

						// When the FIFO checkbox is hidden, FIFO mode is forced on.
						if (!displayUseFifo) {
							jCheckBoxUseFifo.setSelected(true);	
							setValue("FIFOMode", jCheckBoxUseFifo, clDmaRequest);
						}
						fifoEnabled = clDmaRequest.isFifoEnabled();						
						// With FIFO on, fixed values are written first so the combos then show
						// valid burst and threshold values, or mark wrong ones.
						if (fifoEnabled) {							
							if (displayBurstSize) {
								setFixedParameter("MemBurst", clDmaRequest);
								RefParameter parameter = clDmaRequest.getRequestParameter("MemBurst");
								String memBurstSizeValue = dma.getParameterValue(parameter, clDmaRequest.getRequestNameId());
								String memBurstSize = getComment("MemBurst", memBurstSizeValue, clDmaRequest.getRequestNameId());
								updateBurstSize(jComboBoxBurstSizeMemory, "MemBurst", memBurstSize, clDmaRequest);
								setFixedParameter("PeriphBurst", clDmaRequest);
								parameter = clDmaRequest.getRequestParameter("PeriphBurst");
								String periphBurstSizeValue = dma.getParameterValue(parameter, clDmaRequest.getRequestNameId());
								String periphBurstSize = getComment("PeriphBurst", periphBurstSizeValue, clDmaRequest.getRequestNameId());
								updateBurstSize(jComboBoxBurstSizePeripheral, "PeriphBurst", periphBurstSize, clDmaRequest);
							}
							setFixedParameter("FIFOThreshold", clDmaRequest);
							RefParameter parameter = clDmaRequest.getRequestParameter("FIFOThreshold");							
							String fifoThresholdSizeValue = dma.getParameterValue(parameter, clDmaRequest.getRequestNameId());
							// A missing threshold falls back to the service's default.
							if (fifoThresholdSizeValue == null) {
								fifoThresholdSizeValue = dma.getLastRefParameter("FIFOThreshold").getDefaultValue();
							}
							String fifoThresholdSize = getComment("FIFOThreshold", fifoThresholdSizeValue, clDmaRequest.getRequestNameId());							
							updateFifoThresholdSize(fifoThresholdSize, clDmaRequest);
						} else {
							jComboBoxBurstSizeMemory.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));
							jComboBoxBurstSizePeripheral.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));
							jComboBoxThreshold.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));
							jComboBoxBurstSizeMemory.setSelectedItem(null);
							jComboBoxBurstSizePeripheral.setSelectedItem(null);
							jComboBoxThreshold.setSelectedItem(null);
						}
					} else {
						jComboBoxMode.setSelectedItem(null);
						jComboBoxDataWidthMemory.setSelectedItem(null);
						jComboBoxDataWidthPeripheral.setSelectedItem(null);
						jCheckBoxUseFifo.setSelected(false);
						jComboBoxThreshold.setSelectedItem(null);
						jComboBoxBurstSizeMemory.setSelectedItem(null);
						jComboBoxBurstSizePeripheral.setSelectedItem(null);
						if (displayUseMdma) {
							jCheckBoxUseMdma.setSelected(false);
						}
					}
				} else {
					// If no Fifo is available we still have to consider the
					// case where the Mode parameter is not yet set
					// That's why we still have to consider clDmaRequest
					if (clDmaRequest == null) {
						jComboBoxMode.setSelectedItem(null);
						jComboBoxDataWidthMemory.setSelectedItem(null);
						jComboBoxDataWidthPeripheral.setSelectedItem(null);
					}
				}

				if (dma.hasFifo()) {

					bFifo = jCheckBoxUseFifo.isSelected();

					if (clDmaRequest != null) {
						bFifo = fifoEnabled;
					}
				}

				if (clDmaRequest != null) {
					List<ParameterValue> values = getParameterSelectableValues(clDmaRequest,"MemInc");
					// A single selectable increment value is written to the service and the
					// checkbox set from whether its comment contains "Enable"; the peripheral
					// checkbox is also disabled.
					if (values.size() == 1) {
						dma.setParameterValue("MemInc", values.get(0).getValue(), clDmaRequest.getRequestNameId());
						jCheckBoxIncrementAddrMemory.setSelected(isEnableValue(values.get(0).getComment()));
					}
					values = getParameterSelectableValues(clDmaRequest,"PeriphInc");
					if (values.size() == 1) {
						RefParameter refP = clDmaRequest.getRequestParameter("PeriphInc");
						refP.isInUse(clDmaRequest.getRequestNameId());
						dma.setParameterValue("PeriphInc", values.get(0).getValue(), clDmaRequest.getRequestNameId());
						jCheckBoxIncrementAddrPeripheral.setSelected(isEnableValue(values.get(0).getComment()));
						jCheckBoxIncrementAddrPeripheral.setEnabled(false);
					}

				} else {
					jCheckBoxIncrementAddrMemory.setSelected(false);
					jCheckBoxIncrementAddrPeripheral.setSelected(false);
				}
				
				if (dmaSet.hasFifo()) {
					jLabelThreshold.setEnabled(isDisplayed && bFifo);
					jComboBoxThreshold.setEnabled(isDisplayed && bFifo);
				}

				jLabelDataWidth.setEnabled(isDisplayed && displayDataWidth);
				jComboBoxDataWidthPeripheral.setEnabled(isDisplayed && displayDataWidth);
				jComboBoxDataWidthMemory.setEnabled(isDisplayed && displayDataWidth);

				if (clDmaRequest != null && displayDataWidth) {
					setFixedParameter("MemDataAlignment", clDmaRequest);
					setPossibleValues("MemDataAlignment", clDmaRequest);
					setFixedParameter("PeriphDataAlignment", clDmaRequest);
					setPossibleValues("PeriphDataAlignment", clDmaRequest);
				}

				// Memory data width follows peripheral data width when Fifo is disabled
				if (isDisplayed && dma.hasFifo() && !bFifo && displayDataWidth) {
					updateMemDataWidthfromPeriphDataWidth(clDmaRequest);
				}

				if (dmaSet.hasFifo()) {
					jLabelBurstSize.setEnabled(isDisplayed & bFifo & displayBurstSize);
					jComboBoxBurstSizePeripheral.setEnabled(isDisplayed & bFifo & displayBurstSize);
					jComboBoxBurstSizeMemory.setEnabled(isDisplayed & bFifo & displayBurstSize);

					// FIFO off: burst and threshold values are cleared to null in the request;
					// selecting indexes here happens under refreshinprogress, so no action event
					// writes them back.
					if (isDisplayed && !bFifo && dma.hasFifo()) {

						// Fifo disabled: reset burst sizes and fifo threshold

						if (displayBurstSize) {
							restoreBurstSize(jComboBoxBurstSizePeripheral, "PeriphBurst", clDmaRequest);
							jComboBoxBurstSizePeripheral.setSelectedIndex(0);
							clDmaRequest.setRequestParameterValue("PeriphBurst", null);
							jComboBoxBurstSizePeripheral.setSelectedItem(null);
							restoreBurstSize(jComboBoxBurstSizeMemory, "MemBurst", clDmaRequest);
							jComboBoxBurstSizeMemory.setSelectedIndex(0);
							clDmaRequest.setRequestParameterValue("MemBurst", null);
							restoreFifoThresholdSize(clDmaRequest);
							jComboBoxBurstSizeMemory.setSelectedItem(null);
						}
						jComboBoxThreshold.setSelectedIndex(3);
						clDmaRequest.setRequestParameterValue("FIFOThreshold", null);
						jComboBoxThreshold.setSelectedItem(null);
					}
				}

				if (displayUseMdma) {
					jLabelUseMdma.setEnabled(isDisplayed);
					jCheckBoxUseMdma.setEnabled(isDisplayed);

					if (isDisplayed) {
						List<ParameterValue> values = getParameterSelectableValues(clDmaRequest,"MDMA_Chaining");
						if (values.size() == 1) {
							dma.setParameterValue("MDMA_Chaining", values.get(0).getValue(), clDmaRequest.getRequestNameId());
							jCheckBoxUseMdma.setSelected(isEnableValue(values.get(0).getComment()));
							jCheckBoxUseMdma.setEnabled(false);
							jLabelUseMdma.setEnabled(false);
						}
					}
				}

				// Shows the stored values in the widgets; any failure resets them to defaults.
				if (isDisplayed) {
					try {
						if (displayMode) {
							setItem(clDmaRequest, "Mode", jComboBoxMode);
						}

						setItem(clDmaRequest, "PeriphInc", jCheckBoxIncrementAddrPeripheral);
						setItem(clDmaRequest, "MemInc", jCheckBoxIncrementAddrMemory);

						if (displayDataWidth) {
							setItem(clDmaRequest, "PeriphDataAlignment", jComboBoxDataWidthPeripheral);
							setItem(clDmaRequest, "MemDataAlignment", jComboBoxDataWidthMemory);
						}

						if (dma.hasFifo()) {

							setItem(clDmaRequest, "FIFOMode", jCheckBoxUseFifo);

							if (clDmaRequest != null && clDmaRequest.isFifoEnabled()) {
								setItem(clDmaRequest, "FIFOThreshold", jComboBoxThreshold);

								if (displayBurstSize) {
									setItem(clDmaRequest, "PeriphBurst", jComboBoxBurstSizePeripheral);
									setItem(clDmaRequest, "MemBurst", jComboBoxBurstSizeMemory);
								}
							}
						}

						if (displayUseMdma) {
							setItem(clDmaRequest, "MDMA_Chaining", jCheckBoxUseMdma);
						}
					} catch (Exception e) {
						restoreDefaultParameterValuesInUI();
					}

				}

				// Refresh table
				DefaultTableModel model = (DefaultTableModel) jTableDmaRequests.getModel();
				// Rewrites every table cell from the requests. The selected row's request combo is
				// cut down to its own name and its flow and direction lists rebuilt; other rows
				// only reselect their values.
				for (int row = 0; row < jTableDmaRequests.getRowCount(); row++) 
				{

					if (row < dmaRequests.size()) 
					{

						clDmaRequest = dmaRequests.get(row);

						String flowName = clDmaRequest.getFlowName();
						String requestId = clDmaRequest.getRequestNameId();

						if (iSelected == row) {
							SelectComboBox req = rowEditor.getCombo(row, 0);
							req.removeAllItems();
							req.addItem(clDmaRequest.getRequestName());

							if (fourColumnTable) {
								setTableCombo(row, 1, getFlows(clDmaRequest), getComment(tblparams[1], flowName, requestId));
								setTableCombo(row, 2, getDirections(clDmaRequest),
										getComment(tblparams[2], clDmaRequest.getRequestParameterValue(tblparams[2]), requestId));
							}
						} else {
							rowEditor.getCombo(row, 0).setSelectedItem(clDmaRequest.getRequestName());
							if (fourColumnTable) {
								rowEditor.getCombo(row, 1).setSelectedItem(getComment(tblparams[1], clDmaRequest.getRequestParameterValue(tblparams[1]), requestId));
								rowEditor.getCombo(row, 2).setSelectedItem(getComment(tblparams[2], clDmaRequest.getRequestParameterValue(tblparams[2]), requestId));
							}
						}

						if (fourColumnTable) {
							rowEditor.getCombo(row, 3).setSelectedItem(getComment(tblparams[3], clDmaRequest.getRequestParameterValue(tblparams[3]), requestId));
						}

						for (int i = 0; i < jTableDmaRequests.getColumnCount(); i++) 
						{
							model.setValueAt(rowEditor.getCombo(row, i).getSelectedItem(), row, i);
						}
					} 
					else 
					{
						// A trailing row with no request that is not selected is rebuilt so its
						// request list reflects current availability.
						if (iSelected != row) {
							model.removeRow(row);
							jTableDmaRequests.removeEditor();
							rowEditor.deleteRow(row);
							addTableDmaRequest(null, false);
						}
					}
				}

				if(selectedRows.length == 0) {
					break;
				}
			}
			
			// Multi-row selection overrides the per-row widget states set above.
			handleMultipleRowSelection();

			// The settings, security, synchronization and generator panels are hidden when no real
			// request is selected.
			if (!isDisplayed) {
				jPanelParameters.setVisible(false);
				jPanelSecurity.setVisible(false);
				if (generatorPanel != null)
					generatorPanel.setVisible(false);
				synchronizationPanel.setVisible(false);
			} else {
				jPanelParameters.setVisible(true);
				jPanelSecurity.setVisible(displaySecurity);
				
				if (generatorPanel != null)
					generatorPanel.setVisible(true);
				synchronizationPanel.setVisible(displaySynchro);
				if (displaySynchro) {
					synchronizationPanel.refresh();
					// The synchronization panel stays visible only when it reports being in use
					// after its refresh.
					if (!synchronizationPanel.isUsed()) {
						synchronizationPanel.setVisible(false);
					} else {
						synchronizationPanel.setVisible(true);
					}
				}
			}

			
			/* Update the generator panel */
			
			if ((dma instanceof DMAMuxService) && !peripheralPanel && (generatorPanel != null)) {
				generatorPanel.refresh();
				if (!generatorPanel.isUsed()) {
					generatorPanel.setVisible(false);
				} else {
					generatorPanel.setVisible(true);
				}
			}

			
			/* Disable/enable the delete button */
			
			jButtonDelete.setEnabled(!isMandatoryRequests);
		
			if (isMandatoryRequests)
				 jButtonDelete.setToolTipText("A mandatory Request is selected: it can't be deleted");
			else
				 jButtonDelete.setToolTipText(null);
			
			refreshinprogress = false;
		}

	}

	/**
	 * Resets the settings widgets to their first entries; a four-item threshold list selects its
	 * last entry instead.
	 */
	private void restoreDefaultParameterValuesInUI() {
		jComboBoxMode.setSelectedIndex(0);
		jCheckBoxIncrementAddrPeripheral.setSelected(false);
		jCheckBoxIncrementAddrMemory.setSelected(false);
		jComboBoxDataWidthPeripheral.setSelectedIndex(0);
		jComboBoxDataWidthMemory.setSelectedIndex(0);
		if (dma.hasFifo()) {
			jCheckBoxUseFifo.setSelected(false);
			if (jComboBoxThreshold.getItemCount() == 4) {
				jComboBoxThreshold.setSelectedIndex(3);
			} else {
				jComboBoxThreshold.setSelectedIndex(0);
			}
			jComboBoxBurstSizePeripheral.setSelectedIndex(0);
			jComboBoxBurstSizeMemory.setSelectedIndex(0);
		}
	}

	/**
	 * Replaces the threshold model with every comment of the selected request's FIFOThreshold
	 * parameter and clears its error colour.
	 */
	private void jComboBoxThresholdPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
		UserDMARequest dmaRequest = null;

		int iSelected = jTableDmaRequests.getSelectedRow();

		if (iSelected >= 0 && iSelected < dmaRequests.size())
			dmaRequest = dmaRequests.get(iSelected);

		if (dmaRequest != null) {
			RefParameter parameter = dmaRequest.getRequestParameter("FIFOThreshold");
			List<ParamValue> paramValueList = parameter.getPossibleValues();
			List<String> items = new ArrayList<String>();
			for (ParamValue paramValue : paramValueList) {
				items.add(paramValue.getComment());
			}
			jComboBoxThreshold.setModel(new DefaultComboBoxModel<String>(items.toArray(new String[0])));
			jComboBoxThreshold.setForeground(UIManager.getDefaults().getColor("ComboBox.foreground"));
		}
	}

	/**
	 * Fills a table cell combo with the sorted keys of vals, hiding those mapped to false, and
	 * selects selection or else the first visible key. A selection missing from vals is added to
	 * the caller's map as visible. Example: {B:true, A:false} with null selection gives items A, B
	 * with A hidden and B selected.
	 */
	public void setTableCombo(int row, int col, Map<String, Boolean> vals, String selection) {
		try {
			String toSelect = selection;
			SelectComboBox combo = rowEditor.getCombo(row, col);
			combo.removeAllItems();

			if (selection != null && !vals.containsKey(selection)) {
				vals.put(selection, true);
			}

			TreeSet<String> sorted = new TreeSet<String>();
			for (String str : vals.keySet()) {
				sorted.add(str);
			}

			for (String str : sorted) {
				boolean visible = vals.get(str);
				combo.addItem(str);
				combo.setVisible(str, visible);
				if (visible && toSelect == null)
					toSelect = str;
			}
			combo.setSelectedItem(toSelect);
		} catch (Exception e) {
		}
	}

	/**
	 * Handles table combo selections: the row is selected first because the following code reads
	 * the selected row; column 0 replaces the row's request, other columns set the column's
	 * parameter.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (refreshinprogress)
			return;

		if (e.getStateChange() != ItemEvent.SELECTED)
			return;

		boolean updated = false;

		final Object src = e.getSource();

		if (src instanceof SelectComboBox) {
			SelectComboBox req = (SelectComboBox) src;
			UserDMARequest request;
			log.debug("itemStateChanged row=" + req.getRow() + " col=" + req.getCol());

			jTableDmaRequests.setRowSelectionInterval(req.getRow(), req.getRow());

			// Picking "Select" changes nothing.
			if (req.getSelectedItem().toString().equals("Select"))
				return;

			MxSystem.getMxSystem().refreshing(true);

			if (req.getCol() == 0) {
				// For a row with a request, the old request is deleted and a new one added with
				// its parameters copied; for the "Select" row dmaRequests.get throws and the catch
				// only adds the new request.
				try {
					request = dmaRequests.get(jTableDmaRequests.getSelectedRow());
					log.debug("itemStateChanged row=" + jTableDmaRequests.getSelectedRow() + " exists; the request is " + request.getRequestName());
					dmaSet.deleteRequest(request);
					updateDmaInterrupts();

					UserDMARequest newrequest = dmaSet.addRequest(req.getSelectedItem().toString(), panelId);
					if (newrequest != null) {
						copyParam(request, newrequest);
					}
					@SuppressWarnings("unused")
					boolean request_already_added = !dmaRequests.remove(request);
					request = newrequest;

				} catch (Exception ex) {
					log.debug("itemStateChanged row=" + jTableDmaRequests.getSelectedRow() + " doesn't exist; the request to be added is "
							+ req.getSelectedItem().toString());
					@SuppressWarnings("unused")
					boolean request_already_added = false;
					request = dmaSet.addRequest(req.getSelectedItem().toString(), panelId);
				}

				// The request is inserted at the selected row, and dma follows the service that
				// accepted it.
				if (request != null) {
					dma = request.dma;
					dmaRequests.add(jTableDmaRequests.getSelectedRow(), request);
				} else {
					GuiUtils.showOptionDialog(this, "Can't add DMA requests", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, MXGuiUtils.getApplicationIcon());
				}
			} else {

				if (fourColumnTable) {
					setValue(tblparams[req.getCol()], req);

					if (req.getCol() == 1 && dma.isDmamux()) {
						firePropertyChange("EventGuiTabStatusChanged", panelId, "Never Mind");

					}

					// When controllers depend on each other, a flow change can affect other rows,
					// so the whole table is reloaded instead of refreshed.
					if (!dma.areControllersIndependent() && req.getCol() == 1)
					{
						update();
						updated = true;
					}
				}
			}
		}
		if (!updated)
			refresh();			
	
		MxSystem.getMxSystem().refreshing(false);		
		
	}

	/**
	 * Copies every non-null parameter except flow and direction, which depend on the new request.
	 */
	private void copyParam(UserDMARequest request, UserDMARequest newrequest) {
		String val;
		for (RefParameter param : dma.getAllRefParameters()) {
			if (!param.getName().equals(tblparams[1]) && !param.getName().equals(tblparams[2])) {
				val = request.getRequestParameterValue(param.getName());
				if (val != null)
					newrequest.setRequestParameterValue(param.getName(), val);
			}
		}
	}

	/**
	 * Copies visible, non-null parameters except the flow, each name once, used when a request
	 * moves to another service.
	 */
	private void copyParams(UserDMARequest request, UserDMARequest newrequest) {
		String val;
		List<String> params = new ArrayList<String>();
		for (RefParameter param : dma.getAllRefParameters()) {
			if (!param.getName().equals(tblparams[1]) && param.isVisible() && !params.contains(param.getName())) {
				val = request.getRequestParameterValue(param.getName());
				if (val != null)
					newrequest.setRequestParameterValue(param.getName(), val);
				params.add(param.getName());
			}
		}
	}
	
	/**
	 * Directions of the request as comments, all shown.
	 */
	private Map<String, Boolean> getDirections(UserDMARequest dmaRequest) {
		String requestId = dmaRequest.getRequestNameId();

		Map<String, Boolean> dirs = new HashMap<String, Boolean>();

		for (String dir : dmaRequest.getParameterPossibleValues(tblparams[2])) {
			dirs.put(getComment(tblparams[2], dir, requestId), Boolean.TRUE);
		}

		return dirs;
	}

	/**
	 * Return the (value, comment) pairs of the possible values of the parameter paramName for the specified DMA request.
	 * 
	 * @param dmaRequest
	 *            DMA request the parameter belongs to
	 * @param paramName
	 *            (String) parameter name
	 * @return list of ParameterValue containing values and comments of the parameter possible values
	 */
	private List<ParameterValue> getModeParameterValues(UserDMARequest dmaRequest, String paramName) {
		String requestId = dmaRequest.getRequestNameId();

		List<ParameterValue> values = new ArrayList<>();
		String comment;

		for (String value : dmaRequest.getParameterPossibleValues(paramName)) {
			comment = getComment(paramName, value, requestId);
			values.add(new ParameterValue(value, comment));
		}

		return values;
	}


	/**
	 * Filter the parameter values
	 */

	private List<ParameterValue> getParameterSelectableValues(UserDMARequest dmaRequest, String paramName) {
		List<String> sValues;
		List<ParameterValue> parameterValues = getModeParameterValues(dmaRequest, paramName);

		if (parameterValues.size() > 1) {
			RefParameter parameter = dmaRequest.getRequestParameter(paramName);

			sValues = new ArrayList<String>();

			for (ParameterValue parameterValue : parameterValues) {
				sValues.add(parameterValue.getValue());
			}

			parameterValues = new ArrayList<ParameterValue>();

			String condition;
			String value;
			for (ParamValue paramValue : parameter.getPossibleValues()) {
				condition = paramValue.getErrorCondition();
				value = paramValue.getValue();
				if (sValues.contains(value) && !dmaRequest.checkErrorCondition(condition)) {
					parameterValues.add(new ParameterValue(value, paramValue.getComment()));
				}
			}
		}

		return parameterValues;
	}

	/**
	 * Fills a combo with the given comments and selects comment, appending it when missing; an
	 * empty list with no comment disables the combo, and the memory width combo then explains why
	 * in its tooltip.
	 */
	private void updateCombobox(JComboBox combobox, List<ParameterValue> parameterValues, String comment) {
		boolean found = false;
		combobox.removeAllItems();
		for (ParameterValue parameterValue : parameterValues) {
			combobox.addItem(parameterValue.getComment());
			if (parameterValue.getComment().equals(comment)) {
				found = true;
			}
		}
		if (!found && comment != null) {
			combobox.addItem(comment);
		}
		combobox.setSelectedItem(comment);
		if (parameterValues.isEmpty() && comment == null) {
			combobox.setEnabled(false);
			if ("Memory Data Width".equals(combobox.getName())) {
				combobox.setToolTipText("There is no common value for PERIPHERAL data width. There is therefore no possible value for MEMORY data width.");
			}
		}
	}

	/**
	 * Null-safe equality of two values.
	 */
	private boolean sameValues(String value1, String value2) {
		if (value2 == null) {
			return (value1 == null);
		} else {
			return value2.equals(value1);
		}
	}

	/**
	 * With several rows selected, the first selected request with a recorded wrong threshold sets
	 * the threshold colour and tooltip, then the search stops.
	 */
	private void updateFifoThresholdSelectedValue() {
		String fifoThresholdSize = (String) jComboBoxThreshold.getSelectedItem();

		int[] selectedRows = jTableDmaRequests.getSelectedRows();
		UserDMARequest request = null;

		boolean bError = false;

		for (int i = 0; i < selectedRows.length; i++) {

			int selectedRow = selectedRows[i];

			if (selectedRow >= 0 && selectedRow < dmaRequests.size())
				request = dmaRequests.get(selectedRow);

			if (request != null) {

				Map<String, String> wrongParamValueMap = request.getWrongValues();

				if (wrongParamValueMap != null) {

					Set<String> wrongParameters = wrongParamValueMap.keySet();

					for (String wrongParameter : wrongParameters) {

						if (!wrongParameter.equals("FIFOThreshold"))
							continue;

						String wrongValue = wrongParamValueMap.get(wrongParameter);

						if (wrongValue.equals(fifoThresholdSize))
							jComboBoxThreshold.setForeground(STGraphicChart.Fuchsia.getColor());

						if (wrongValue.equals("Three Quarters Full"))
							jComboBoxThreshold.setToolTipText("Incorrect FIFO threshold for chosen memory data width and burst size or peripheral data width and burst size");
						else
							jComboBoxThreshold.setToolTipText("Incorrect FIFO threshold for chosen memory data width and burst size");

						bError = true;
						break;
					}
					if (bError) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Same as updateFifoThresholdSelectedValue for the given burst parameter.
	 */
	private void updateBurstSelectedValue(String burstSizeParam) {

		JComboBox<String> jComboBoxBurstSize = (JComboBox<String>) parameterComponentMap.get(burstSizeParam);
		String burstSize = (String) jComboBoxBurstSize.getSelectedItem();

		int[] selectedRows = jTableDmaRequests.getSelectedRows();
		UserDMARequest request = null;

		boolean bError = false;

		for (int i = 0; i < selectedRows.length; i++) {

			int selectedRow = selectedRows[i];

			if (selectedRow >= 0 && selectedRow < dmaRequests.size())
				request = dmaRequests.get(selectedRow);

			if (request != null) {

				Map<String, String> wrongParamValueMap = request.getWrongValues();

				if (wrongParamValueMap != null) {

					Set<String> wrongParameters = wrongParamValueMap.keySet();

					for (String wrongParameter : wrongParameters) {

						if (!wrongParameter.equals(burstSizeParam))
							continue;

						if (wrongParamValueMap.get(wrongParameter).equals(burstSize)) {
							jComboBoxBurstSize.setForeground(STGraphicChart.Fuchsia.getColor());
						}

						if (burstSizeParam.equals("PeriphBurst"))
							jComboBoxBurstSize.setToolTipText("Incorrect peripheral burst size for chosen peripheral data width");
						else
							jComboBoxBurstSize.setToolTipText("Incorrect memory burst size for chosen memory data width");

						bError = true;
						break;
					}
					if (bError) {
						return;
					}
				}
			}
		}
	}

	/**
	 * For more than one selected row, each parameter's combo is narrowed to the values all rows
	 * can take and cleared when rows disagree. Example: rows allowing {Byte, Half} and {Half,
	 * Word} leave {Half}; checkboxes are cleared on disagreement and disabled when any row has
	 * fewer than two choices.
	 */
	private void handleMultipleRowSelection() {
		int[] selectedRows = jTableDmaRequests.getSelectedRows();
		UserDMARequest request;

		if (selectedRows.length > 1) {

			boolean bSeveralValues;
			boolean bSameValue;
			boolean bOnlyOneValue;
			boolean bOneFifoDisabled = false;
			boolean bOneFifoEnabled = false;
			boolean bAllMemToMem = true;
			boolean bSamePeriphDataSize = false;
			String value;
			String otherValue;
			String comment;
			String otherComment;
			ParameterValue pvValue;
			ParameterValue pvOtherValue;

			List<ParameterValue> pvValues;
			List<ParameterValue> pvOtherValues;
			List<ParameterValue> pvCommonValues;

			/* Update parameter values */

			for (String param : dmaParameters) {

				request = dmaRequests.get(selectedRows[0]);

				bSeveralValues = true;
				bSameValue = true;
				bOnlyOneValue = false;

				if (dma.hasFifo()) {
					if (request.isFifoEnabled()) {
						bOneFifoEnabled = true;
						// A row with FIFO on allows every memory width again for the rows that
						// follow.
						bOnlyOneValue = false; // both values are then possible
					} else {
						bOneFifoDisabled = true;
						// A row with FIFO off offers only its own memory width, which follows its
						// peripheral width.
						if (param.equals("MemDataAlignment")) {
							bOnlyOneValue = true;
						}
					}
				}

				if (!request.isMemoryToMemoryTransfer()) {
					bAllMemToMem = false;
				}

				value = dma.getDMARequestParameterValue(request, param);

				// A missing value is compared as the service's default.
				if (value == null)
					value = dma.getLastRefParameter(param).getDefaultValue();

				comment = getComment(param, value, request.getRequestNameId());

				pvValue = new ParameterValue(value, comment);

				if (bOnlyOneValue) {
					pvValues = new ArrayList<ParameterValue>();
					pvValues.add(pvValue);
				} else {
					pvValues = getParameterSelectableValues(request, param);
				}

				if (!pvValues.contains(pvValue)) {
					pvValues.add(pvValue);
				}

				if (pvValues.size() < 2) {
					bSeveralValues = false;
				}

				pvCommonValues = new ArrayList<ParameterValue>(pvValues);

				for (int i = 1; i < selectedRows.length; i++) {

					request = dmaRequests.get(selectedRows[i]);

					if (dma.hasFifo()) {
						if (request.isFifoEnabled()) {
							bOneFifoEnabled = true;
							bOnlyOneValue = false; // both values are then possible
						} else {
							bOneFifoDisabled = true;
							if (param.equals("MemDataAlignment")) {
								bOnlyOneValue = true;
							}
						}
					}

					if (!request.isMemoryToMemoryTransfer()) {
						bAllMemToMem = false;
					}

					otherValue = dma.getDMARequestParameterValue(request, param);

					if (otherValue == null)
						otherValue = dma.getLastRefParameter(param).getDefaultValue();

					otherComment = getComment(param, otherValue, request.getRequestNameId());

					pvOtherValue = new ParameterValue(otherValue, otherComment);

					if (bOnlyOneValue) {
						pvOtherValues = new ArrayList<ParameterValue>();
						pvOtherValues.add(pvOtherValue);
					} else
						pvOtherValues = getParameterSelectableValues(request, param);

					if (!pvOtherValues.contains(pvOtherValue)) {
						pvOtherValues.add(pvOtherValue);
					}

					for (ParameterValue currentValue : pvValues) {
						if (!pvOtherValues.contains(currentValue)) {
							pvCommonValues.remove(currentValue);
						}
					}

					if (pvOtherValues.size() < 2) {
						bSeveralValues = false;
					}

					if (!(sameValues(value, otherValue))) {
						bSameValue = false;
					}
				}

				if (param.equals("PeriphDataAlignment")) {
					bSamePeriphDataSize = bSameValue;
				}

				JComponent component = parameterComponentMap.get(param);

				if (component instanceof JComboBox) {
					JComboBox combobox = (JComboBox) component;
					// The combo is rebuilt only when the common values are fewer than its items,
					// so an unchanged list keeps its selection.
					if (combobox.getItemCount() > pvCommonValues.size()) {
						updateCombobox(combobox, pvCommonValues, bSameValue ? comment : null);
					} else {
						if (!bSameValue) {
							combobox.setSelectedItem(null);
						}
					}
				} else {
					JCheckBox checkbox = (JCheckBox) component;
					if (!bSameValue) {
						checkbox.setSelected(false);
					}
					if (!bSeveralValues) {
						checkbox.setEnabled(false);
					}
				}
			}

			if (dma.hasFifo()) {

				// Any selected row with FIFO off disables threshold and burst for the whole
				// selection; differing peripheral widths leave no common memory width.
				if (bOneFifoDisabled) { // FIFO disabled
					parameterComponentMap.get("FIFOThreshold").setEnabled(false);
					parameterComponentMap.get("MemBurst").setEnabled(false);
					parameterComponentMap.get("PeriphBurst").setEnabled(false);
					((JComboBox) parameterComponentMap.get("FIFOThreshold")).setSelectedItem(null);
					((JComboBox) parameterComponentMap.get("MemBurst")).setSelectedItem(null);
					((JComboBox) parameterComponentMap.get("PeriphBurst")).setSelectedItem(null);
					jLabelThreshold.setEnabled(false);
					jLabelBurstSize.setEnabled(false);

					if (!bSamePeriphDataSize) {
						updateCombobox(jComboBoxDataWidthMemory, new ArrayList<ParameterValue>(), null);
					}
				}

				if (bOneFifoEnabled) { // FIFO enabled
					updateFifoThresholdSelectedValue();
					updateBurstSelectedValue("MemBurst");
					updateBurstSelectedValue("PeriphBurst");
				}

				if (!bAllMemToMem) {
					jLabelPeripheral.setText("Peripheral");
					jLabelMemory.setText("Memory");
				}
			}
		}
	}

	/**
	 * Acts on the final selection event only; a single row becomes currentRow, a range sets it to
	 * -1. Example: selecting rows 2 to 4 gives currentRow -1 and keeps the previous value in
	 * lastRow.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		DefaultListSelectionModel source = (DefaultListSelectionModel) e.getSource();

		int row1 = source.getMinSelectionIndex();
		int row2 = source.getMaxSelectionIndex();
		boolean isAdjusting = e.getValueIsAdjusting();

		if (!isAdjusting) {
			log.debug("valueChanged row1=" + row1 + " row2=" + row2);
			if (row1 != -1) {
				lastRow = currentRow;
				currentRow = row1;
			}
			if (row1 != row2) {
				currentRow = -1;
				log.debug("lastRow=" + lastRow + " currentRow=" + currentRow);
			} else
				log.debug("lastRow=" + lastRow + " currentRow=" + currentRow);

			refresh();
		}
	}

	/**
	 * Puts the service back to the last snapshot, except in the memory-to-memory panel, and clears
	 * the project modified mark if it was clear when the panel started; with update, the table is
	 * reloaded and the same row reselected if the row count did not change.
	 */
	public void cancel(boolean update) {
		if (!m2m) {
			dma.restoreConfiguration(previousdmaRequests);
			if (!isProjectInitiallyModified) {
				MicroXplorer.getIMainFrame().getMainPanel().resetModified();
			}
		}
		
		if (update) {
			int row = jTableDmaRequests.getSelectedRow();
			int rowCount = jTableDmaRequests.getRowCount();
			update();
			updateRowSelection(row, rowCount);

			updateTabIcons();
		}
	}

	private void updateRowSelection(int row, int rowCount) {
		if (row == -1 || jTableDmaRequests.getRowCount() != rowCount) {
			jTableDmaRequests.clearSelection();
		} else {
			jTableDmaRequests.setRowSelectionInterval(row, row);
		}
		
	}

	/**
	 * Applies the mux sub-panels, then takes a new snapshot and modified state so a later cancel
	 * returns here.
	 */
	public void apply() {

		if (!m2m) {

			if (dma instanceof DMAMuxService) {
				lastRow = currentRow;
				if (!peripheralPanel && (generatorPanel != null))
					generatorPanel.apply();
				synchronizationPanel.apply();
			}

			previousdmaRequests = dma.storeConfiguration(ipname);

			isProjectInitiallyModified = MicroXplorer.getIMainFrame().getMainPanel().isModified();
		}
	}

	public void ok() {

		if (dma instanceof DMAMuxService) {
			lastRow = currentRow;
			if (!peripheralPanel && (generatorPanel != null))
				generatorPanel.ok();
			synchronizationPanel.ok();
		}
	}

	/**
	 * A new list is created before rows are removed, so the old requests are dropped from the
	 * panel, not deleted from the service.
	 */
	public void update() {
		dmaRequests = new ArrayList<UserDMARequest>();

		DefaultTableModel model = (DefaultTableModel) jTableDmaRequests.getModel();
		while (model.getRowCount() > 0) {
			jTableDmaRequests.removeEditor();
			model.removeRow(0);
			rowEditor.deleteRow(0);
		}

		updateDMAs(ipname);

		refresh();
	}

	/**
	 * Removes every row and deletes each loaded request from the service.
	 */
	public void restoreDefault() {
		DefaultTableModel model = (DefaultTableModel) jTableDmaRequests.getModel();
		boolean restoreDone = false;
		while (model.getRowCount() > 0) {
			model.removeRow(0);
			jTableDmaRequests.removeEditor();
			rowEditor.deleteRow(0);

			// A pending "Select" row has no request behind it.
			if (!dmaRequests.isEmpty()) {
				dma.deleteRequest(dmaRequests.get(0));
				dmaRequests.remove(0);
			}
			restoreDone = true;
		}
		if (restoreDone) {
			updateDmaInterrupts();
			refresh();
		}
	}

	/**
	 * With several services the service set supplies the flows directly; otherwise the request's
	 * flows are re-keyed by comment.
	 */
	private Map<String, Boolean> getFlows(UserDMARequest dmaRequest) {

		if (this.dmaSet.getDMAServiceList().size() > 1) {
			return this.dmaSet.getDMAFlows(dmaRequest);
		}

		Map<String, Boolean> dmaFlows = dmaRequest.getDMAFlows(panelId);
		HashMap<String, Boolean> flows = new HashMap<String, Boolean>();
		for (String flow : dmaFlows.keySet()) {
			flows.put(getComment(tblparams[1], flow, dmaRequest.getRequestNameId()), dmaFlows.get(flow));
		}
		return flows;
	}

	private Dimension lastSize = new Dimension(0, 0);

	/**
	 * Keys whose value equals the given one, used to find which parameters hold a wrong value.
	 */
	private List<String> getKeys(Map<String, String> map, String value) {
		List<String> keys = new ArrayList<String>();
		for (String key : map.keySet()) {
			if (map.get(key).equals(value))
				keys.add(key);
		}
		return keys;
	}

	/**
	 * The first time the panel sits directly in a JTabbedPane, listens to tab changes instead and
	 * loads the table.
	 */
	@Override
	public void ancestorAdded(AncestorEvent event) {
		Container c = getParent();

		if (c instanceof JTabbedPane) {
			removeAncestorListener(this);
			((JTabbedPane) c).addChangeListener(this);
			update();
		}
	}

	@Override
	public void ancestorRemoved(AncestorEvent event) {
	}

	@Override
	public void ancestorMoved(AncestorEvent event) {
	}

	/**
	 * Reloads the table whenever a tab change leaves this panel showing.
	 */
	@Override
	public void stateChanged(ChangeEvent e) { // the parent JTabbedPane notifies that a tab is selected
		if (isShowing()) 
			update();
	}

	protected String getPanelId() {
		return panelId;
	}

	/**
	 * Returns null when nothing or the "Select" row is selected.
	 */
	protected UserDMARequest getSelectedRequest() {
		int row = jTableDmaRequests.getSelectedRow();
		if (row != -1 && row < dmaRequests.size()) {
			return dmaRequests.get(row);
		}
		return null;
	}

	protected UserDMARequest getLastSelectedRequest() {
		if (lastRow != -1 && lastRow < dmaRequests.size()) {
			return dmaRequests.get(lastRow);
		}
		return null;
	}

	protected boolean multipleRequestSelection() {
		return jTableDmaRequests.getSelectedRows().length > 1;
	}

	protected void updateLastRequest() {
		
		lastRow = currentRow;
	}

	/**
	 * Climbs to the enclosing JTabbedPane and sets each DmaPanel tab's icon from this panel's
	 * service's configurationError for that tab's panel id.
	 */
	private void updateTabIcons() {
		
		Container parent = getParent();
		while (!(parent instanceof JTabbedPane) ) {
			parent = parent.getParent();
		}
		
		JTabbedPane jTabbedPaneIp = (JTabbedPane) parent;
		
		for (int i = 0; i < jTabbedPaneIp.getTabCount(); i++) {
		    
		    Component panel = jTabbedPaneIp.getComponentAt(i) ;
		    
		    if (panel instanceof DmaPanel) {
		        
			DmaPanel ipPanel = (DmaPanel) panel;
			
			if (dma.configurationError(ipPanel.getPanelId()))
				jTabbedPaneIp.setIconAt(i, IconsList.ConfigIssue.getIcon(STGuiConst.resizeInt(16.0)));
			else
				jTabbedPaneIp.setIconAt(i, IconsList.ConfigOK.getIcon(STGuiConst.resizeInt(16.0)));
			}
		}
	}

	/**
	 * Tab status events from the panel or its sub-panels update the icons; those from MxSystem are
	 * ignored.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("EventGuiTabStatusChanged")) {
			if (!(evt.getSource() instanceof MxSystem)) {
				updateTabIcons();
			}
		}
	}

	public void handleChangePinExtiSignal() {
		if (dma instanceof DMAMuxService) {
			if (generatorPanel != null)
				generatorPanel.refresh();
			if (synchronizationPanel != null)
				synchronizationPanel.refresh();
			updateTabIcons();
		}
	}

	/**
	 * Value and comment pair; lists of these are compared with contains and remove, which use the
	 * equals below.
	 */
	public class ParameterValue {
		private String value = "";
		private String comment = "";

		public ParameterValue(String name, String text) {
			value = name;
			comment = text;
		}

		protected String getValue() {
			return value;
		}

		protected String getComment() {
			return comment;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof ParameterValue) {
				ParameterValue pv = (ParameterValue) o;
				return (pv.value.equals(value) && pv.comment.equals(comment));
			} else {
				return false;
			}
		}
	}
	
	/**
	 * List renderer that paints an entry fuchsia when a selected request records it as a wrong
	 * value of the parameter this combo edits, and shows the matching tooltip.
	 */
	class ComboBoxRenderer extends DefaultListCellRenderer {
		
	    String comboBoxId = "";

	    public ComboBoxRenderer(String id) {
	        super();
	        comboBoxId = id;
	        setOpaque(true);
	    }

		@Override
	    public Component getListCellRendererComponent(JList list, Object value,
	            int index, boolean isSelected, boolean cellHasFocus) {

	        // A null entry renders as empty text and is never checked for errors.
	        String text = value == null? "": value.toString();

	        if (isSelected) {
	            setBackground(list.getSelectionBackground());
	            setForeground(list.getSelectionForeground());
	            list.setToolTipText(null);
	        } else {
	            setBackground(list.getBackground());
	            setForeground(list.getForeground());
	        }
			UserDMARequest dmaRequest = null;
			int[] selectedRows = jTableDmaRequests.getSelectedRows();
			
			for (int i = 0; i < selectedRows.length; i++) {

				int iSelected = selectedRows[i];

				if (iSelected >= 0 && iSelected < dmaRequests.size())
					dmaRequest = dmaRequests.get(iSelected);

				if (dmaRequest != null && !text.isEmpty()) {

					Map<String, String> wrongValues = dmaRequest.getWrongValues();
					if (wrongValues != null && wrongValues.containsValue(text)) {
						boolean error = false;
						
						List<String> wrongParameters = getKeys(wrongValues, text);
						
						for (String wrongParameter : wrongParameters) {

							if (wrongParameter.equals("FIFOThreshold")	&& comboBoxId.equals("jComboBoxThreshold")) {
								if (text.equals("Three Quarters Full")) {
									list.setToolTipText(
											"Incorrect FIFO threshold for chosen memory data width and burst size or peripheral data width and burst size");
								} else {
									list.setToolTipText(
										"Incorrect FIFO threshold for chosen memory data width and burst size");
								}
								error = true;
								break;
							}

							if ( wrongParameter.equals("MemBurst") && comboBoxId.equals("jComboBoxBurstSizeMemory")) {
									list.setToolTipText("Incorrect memory burst size for chosen memory data width");
									error = true;
									break;
								}
								
							if (wrongParameter.equals("PeriphBurst") && comboBoxId.equals("jComboBoxBurstSizePeripheral")) {
								
									list.setToolTipText(
											"Incorrect peripheral burst size for chosen peripheral data width");
									error = true;
									break;
								}
							}
						if (error) {
							setBackground(STGraphicChart.Fuchsia.getColor());
							setForeground(list.getForeground());
						}
					}
				}
			}

	        setFont(list.getFont());
	        setText(text);
	        return this;

	    }
	}

	protected boolean displaySynchronization() {
		return displaySynchronization;
	}
	
	/**
	 * Switches to the reduced display: request column only, Mode, data width, FIFO, burst and
	 * synchronization hidden, MDMA shown; it must run before defineWindowsField to take effect on
	 * the layout.
	 */
	private void setLinuxDeviceTreeDisplay() {
        this.fourColumnTable = false;
        this.displayMode = false;
        this.displayDataWidth = false;
        this.displayUseFifo = false;
        this.displayBurstSize = false;
        this.displayUseMdma = true;
        this.displaySynchronization = false;
	}
}
