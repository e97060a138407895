/*
 * Shows the PDUs and HOHs of the CAN controllers in two filterable tables, lets the user assign
 * PDUs to HOHs or clear assignments with buttons between the tables, and runs an automatic
 * assignment per controller. The backend cast in doInit supplies all data, and m_logic is only set
 * there, so doCreateControls relies on doInit having run first. Each button wraps a page action in
 * a memento operation that the backend runs. Selection listeners on both tables cache the selected
 * row mementos in shared fields. The row filter of the other table reads those fields, so the
 * selection in one table can narrow the rows shown in the other, depending on the filter combo.
 */
package lorlara.tresos.canwizard.hohassignment.gui;

import lorlara.tresos.canwizard.autoassignment.IAssignmentPolicy;
import lorlara.tresos.canwizard.generated.nls.CanWizardNLS;
import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.hohassignment.backend.BackendHelper;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.backend.IMementoRunnable;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.canwizard.memento.DataObjectMemento;
import lorlara.tresos.guidedconfig.api.backend.AbstractBackend;
import lorlara.tresos.guidedconfig.api.gui.WidgetFactory;
import lorlara.tresos.guidedconfig.api.gui.eventing.ButtonSelectionEvent;
import lorlara.tresos.guidedconfig.api.gui.eventing.TableSelectionEvent;
import lorlara.tresos.guidedconfig.api.gui.eventing.WidgetSelectionEvent;
import lorlara.tresos.guidedconfig.api.gui.form.ISelectionEventListener;
import lorlara.tresos.guidedconfig.api.gui.form.SWTButton;
import lorlara.tresos.guidedconfig.api.gui.form.SWTColumnDescription;
import lorlara.tresos.guidedconfig.api.gui.form.SWTComboBox;
import lorlara.tresos.guidedconfig.api.gui.form.SWTGroup;
import lorlara.tresos.guidedconfig.api.gui.form.SWTTable;
import lorlara.tresos.guidedconfig.api.gui.form.SWTTableController;
import lorlara.tresos.guidedconfig.api.gui.form.ValueConverter;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;
import lorlara.tresos.guidedconfig.api.memento.Memento;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;

public class BufferAssignmentPage extends AbstractPage
{
	private static final String ID = "BufferAssignmentPage";
	
	@Override
	public String doGetDescription()
	{
		return CanWizardNLS.LABEL_BUFFERASSIGNMENT_DESC();
	}
	@Override
	public String doGetId()
	{
		return ID;
	}
	@Override
	public String doGetTitle()
	{
		return CanWizardNLS.LABEL_BUFFERASSIGNMENT_TITLE();
	}
	@Override
	public void doInit(AbstractBackend backend)
	{
		super.doInit(backend);
		// The backend must be a CanWizard; any other AbstractBackend makes this cast throw a
		// ClassCastException.
		m_logic = (CanWizard) backend;
	}

	/**
	 * Widgets stay null until doCreateControls builds them, so no method that touches them may run
	 * earlier.
	 */
	private SWTTable		m_tablePDUs			= null;				// PDU table
	private SWTTable		m_tableHOHs			= null;				// HOH table
	private SWTComboBox		m_comboCtrs			= null;				// combo box to select controller to display

	/**
	 * Created with the page but only usable after init receives the table controller in
	 * doCreateControls.
	 */
	private RowFilterPDUs		m_filterPDUs	= new RowFilterPDUs();				// filters rows in the PDU table
	private RowFilterHOHs		m_filterHOHs	= new RowFilterHOHs();				// filters rows in the HOH table
	
	// Memento Operation Names (Buttons)
	public static final String MEMENTO_BUTTON_CLEAR_PDUS = "CLEAR_PDUS";
	/**
	 * Memento ids given to the mapping buttons in createMappingButtons; the memento operation
	 * names come from the localized button labels instead.
	 */
	public static final String MEMENTO_BUTTON_ASSIGN_PDUS = "ASSIGN_PDUS";
	public static final String MEMENTO_BUTTON_CLEAR_HOHS = "CLEAR_HOHS";
	
	// Top Combo Box Handling
	public static final String WIDGET_LABEL_CTRS = "WIDGET_LABEL_CTRS";
	/**
	 * Keys of the top combos; the two combo memento keys are read back by the row filters, the
	 * selection listeners and autoAssignAction.
	 */
	public static final String WIDGET_COMBO_CTRS = "WIDGET_COMBO_CTRS";
	public static final String MEMENTO_LABEL_CTRS = "CTRS_LABEL";
	public static final String MEMENTO_COMBO_CTRS = "CTRS_COMBO";
	public static final String WIDGET_LABEL_FILTER_ACTION = "WIDGET_LABEL_FILTER_ACTION";
	public static final String WIDGET_COMBO_FILTER_ACTION = "WIDGET_COMBO_FILTER_ACTION";
	public static final String MEMENTO_LABEL_FILTER_ACTION = "FILTER_ACTION_LABEL";
	public static final String MEMENTO_COMBO_FILTER_ACTION = "FILTER_ACTION_COMBO";
	
	// Table Handling
	private static final String WIDGET_TABLE_PDUS		= "WIDGET_TABLE_PDUS";
	private static final String WIDGET_TABLE_HOHS		= "WIDGET_TABLE_HOHS";

	// Mapping Buttons
	private static final String WIDGET_BUTTON_CLEAR_PDUS = "WIDGET_BUTTON_CLEAR_PDUS";
	private static final String WIDGET_BUTTON_ASSIGN_PDUS = "WIDGET_BUTTON_ASSIGN_PDUS";
	private static final String WIDGET_BUTTON_CLEAR_HOHS = "WIDGET_BUTTON_CLEAR_HOHS";
	private static final String WIDGET_GROUP_MAPPING_BUTTONS = "WIDGET_GROUP_MAPPING_BUTTONS";

	// Auto assignment
	private static final String WIDGET_GROUP_AUTO_ASSIGNMENT = "WIDGET_GROUP_AUTO_ASSIGNMENT";
	public static final String WIDGET_GROUP_LABEL_AUTO_ASSIGNMENT = "WIDGET_GROUP_LABEL_AUTO_ASSIGNMENT";
	public static final String MEMENTO_GROUP_LABEL_AUTO_ASSIGNMENT = "AA_GROUP_LABEL";
	private static final String WIDGET_GROUP_TOP_COMBOS = "WIDGET_GROUP_TOP_COMBOS";
	
	private static final String WIDGET_LABEL_AUTO_ASSIGNMENT = "WIDGET_LABEL_AUTO_ASSIGNMENT";
	private static final String MEMENTO_LABEL_AUTO_ASSIGNMENT = "AA_LABEL";
	
	private static final String WIDGET_LABEL_SUMMARY = "WIDGET_LABEL_SUMMARY";
	public static final String MEMENTO_LABEL_SUMMARY = "AA_SUMMARY";
	
	private static final String WIDGET_LABEL_PDU_SUMMARY = "WIDGET_LABEL_PDU_SUMMARY";
	public static final String MEMENTO_LABEL_PDU_SUMMARY = "PDU_SUMMARY";
	
	private static final String WIDGET_TEXT_AUTO_ASSIGNMENT = "WIDGET_TEXT_AUTO_ASSIGNMENT";
	public static final String MEMENTO_TEXT_AUTO_ASSIGNMENT = "AA_TEXT";
	/**
	 * Public default for the HTH count field; autoAssignAction reads the current value from the
	 * memento, not this constant.
	 */
	public static final int DEFAULT_TEXT_AUTO_ASSIGNMENT = 1;
	
	private static final String WIDGET_BUTTON_AUTO_ASSIGNMENT = "WIDGET_BUTTON_AUTO_ASSIGNMENT";
	private static final String MEMENTO_BUTTON_AUTO_ASSIGNMENT = "AA_BUTTON";
	
	private static final String WIDGET_CHECK_BOX_MIXED_HTHS = "WIDGET_CHECK_BOX_MIXED_HTHS";
	public static final String MEMENTO_CHECK_BOX_MIXED_HTHS = "AA_MIXED";
	private static final String WIDGET_LABEL_CHECK_BOX_MIXED_HTHS = "WIDGET_LABEL_CHECK_BOX_MIXED_HTHS";
	private static final String MEMENTO_LABEL_CHECK_BOX_MIXED_HTHS = "AA_L_MIXED";
	
	// write options
	private static final String WIDGET_CHECK_BOX_SORT_HTHS = "WIDGET_CHECK_BOX_SORT_HTHS";
	public static final String MEMENTO_CHECK_BOX_SORT_HTHS = "WRITE_SORT_HTHS";
	private static final String WIDGET_LABEL_CHECK_BOX_SORT_HTHS = "WIDGET_LABEL_CHECK_BOX_SORT_HTHS";
	private static final String MEMENTO_LABEL_CHECK_BOX_SORT_HTHS = "WRITE_L_SORT_HTHS";
	
	public static final boolean DEFAULT_CHECK_BOX_MIXED_HTHS = true;

	/**
	 * Shared by both tables through createTable: no row actions besides filtering, and neither the
	 * index column nor the column type icons are shown.
	 */
	private static final WidgetFactory.TableFlags[ ] TABLE_FLAGS  =
	{
		WidgetFactory.TableFlags.ACTION_NONE,
		WidgetFactory.TableFlags.ACTION_FILTER,
		WidgetFactory.TableFlags.HIDE_INDEX,
		WidgetFactory.TableFlags.HIDE_COLUMN_TYPE_ICON
	};

	private static final int TABLE_HOHS_NUMBER_OF_DISPLAYED_ROWS	= 8;
	private static final int TABLE_PDUS_NUMBER_OF_DISPLAYED_ROWS	= 8;
	
	/**
	 * Size of both summary browsers: they span 4 columns and 1 row, with a 100 by 45 size hint.
	 */
	private static final int SUMMARY_LINE_WIDTH                    = 100;
	private static final int SUMMARY_LINE_HEIGHT                   = 45;
	private static final int SUMMARY_LINE_SPAN_VERT 			   = 1;
	private static final int SUMMARY_LINE_SPAN_HOR  			   = 4;
	
	private static final String WIDGET_LABEL_CC_CONFIG				= "WIDGET_LABEL_CC_CONFIG";
	private static final String MEMENTO_LABEL_CC_CONFIG				= "MEMENTO_LABEL_CC_CONFIG";
	public static final String WIDGET_COMBO_CC_CONFIG				= "WIDGET_COMBO_CC_CONFIG";
	public static final String MEMENTO_COMBO_CC_CONFIG				= "CC_CONFIG_COMBO";
	
	/**
	 * Width hint passed to every combo made by createTopCombo.
	 */
	private static final int TOP_COMBO_WIDTH = 120;

	private CanWizard m_logic = null;
	
	/** Selected row mementos of each table, cached on selection and read by the
	 * PDU<->HOH row filter of the other table
	 */
	private LinkedList<Memento> m_cachedSelectedPduMementos = new LinkedList<Memento>();
	/**
	 * Both lists are replaced, not changed in place, on each selection event. They start empty, so
	 * a filter that depends on the other table's selection hides every row until something is
	 * selected there.
	 */
	private LinkedList<Memento> m_cachedSelectedHohMementos = new LinkedList<Memento>();
	
	/**
	 * Create the controls
	 * @param parent
	 */
	@Override
	protected void doCreateControls(Composite parent)
	{
		// The build order sets both the layout order and what exists when: each table must exist
		// before its filter gets its controller, and the mapping buttons end up between the two
		// tables.
		WidgetFactory factory = getWidgetFactory();
		createTopCombos(parent);
		
		createTablePDUs(parent);
		m_filterPDUs.init(m_tablePDUs.getController());
		createMappingButtons(parent);
		createTableHOHs(parent);
		// The backend updates the HOH table as soon as it exists, before the filters and listeners
		// are attached.
		updateTableHOHs();
		m_filterHOHs.init(m_tableHOHs.getController());
		createAutoAssignment(parent);
		
		// The selection listeners keep the cached selections current; they are attached after both
		// tables exist because each one refreshes the other table.
		m_tableHOHs.getController().addSelectionEventListener(new HohTableSelection());
		m_tablePDUs.getController().addSelectionEventListener(new PduTableSelection());
		
		// Row filters are set only after init, so each filter already knows its table controller
		// when it is first asked about a row.
		m_tablePDUs.getController().setRowFilter(m_filterPDUs);
		m_tableHOHs.getController().setRowFilter(m_filterHOHs);
		
		// Layout runs last so it covers every widget created above.
		factory.layout(parent);
	}

	private void createAutoAssignment(Composite parent)
	{
		WidgetFactory factory = getWidgetFactory();
		
		// Outer horizontal group: the summary browser on the left, and on the right a vertical
		// column holding the auto assignment group and the write options group.
		SWTGroup reportAndAutoAssignGroup = factory.createGroup(parent, "topGroup", WidgetFactory.GroupDecoration.NONE, WidgetFactory.GroupLayout.HORIZONTAL, "");
		
		factory.createBrowser(reportAndAutoAssignGroup, WIDGET_LABEL_SUMMARY, MEMENTO_LABEL_SUMMARY, "", 
				SUMMARY_LINE_SPAN_HOR, SUMMARY_LINE_SPAN_VERT, SUMMARY_LINE_WIDTH, SUMMARY_LINE_HEIGHT, true);

		SWTGroup autoAssignAndWriteOptsGroup = factory.createGroup(reportAndAutoAssignGroup, "autoAssignAndWriteOptsGroup", WidgetFactory.GroupDecoration.NONE, WidgetFactory.GroupLayout.VERTICAL, "");

		
		SWTGroup autoAssignmentGroup = factory.createGroup(autoAssignAndWriteOptsGroup, WIDGET_GROUP_AUTO_ASSIGNMENT, WidgetFactory.GroupDecoration.TITLE, WidgetFactory.GroupLayout.HORIZONTAL, CanWizardNLS.LABEL_AUTO_ASSIGNMENT());
		

		
		
		SWTButton assignButton = factory.createButton(autoAssignmentGroup, WIDGET_BUTTON_AUTO_ASSIGNMENT, MEMENTO_BUTTON_AUTO_ASSIGNMENT, CanWizardNLS.LABEL_BUTTON_ASSIGN(), null, WidgetFactory.ButtonFlags.PUSH);
		// The localized label doubles as the memento operation name; autoAssignAction always
		// returns true, so the operation is never reported as failed.
		assignButton.getController().addSelectionEventListener(new ButtonPressedListener(this, p -> p.autoAssignAction(), CanWizardNLS.LABEL_AUTO_ASSIGNMENT()));
		factory.createLabel(autoAssignmentGroup, WIDGET_LABEL_AUTO_ASSIGNMENT, MEMENTO_LABEL_AUTO_ASSIGNMENT, CanWizardNLS.LABEL_RES_HTHS());
		// Integer field whose memento value autoAssignAction reads as the number of HTHs to pass
		// to the backend.
		factory.createText(autoAssignmentGroup, WIDGET_TEXT_AUTO_ASSIGNMENT, MEMENTO_TEXT_AUTO_ASSIGNMENT, WidgetFactory.TextFormat.INTEGER);
		
		// option whether receive and transmit HTHs may be mixed
		SWTGroup mixedHTHgroup = factory.createGroup(autoAssignmentGroup, "mixedHTHgroup", WidgetFactory.GroupDecoration.NONE, WidgetFactory.GroupLayout.HORIZONTAL, "");
		factory.createLabel(mixedHTHgroup, WIDGET_LABEL_CHECK_BOX_MIXED_HTHS, MEMENTO_LABEL_CHECK_BOX_MIXED_HTHS, CanWizardNLS.LABEL_MIXED_HTHS());
		// Its memento value becomes allowMixedHTHs in autoAssignAction, for both the first try and
		// the retry.
		factory.createCheckBox(mixedHTHgroup, WIDGET_CHECK_BOX_MIXED_HTHS, MEMENTO_CHECK_BOX_MIXED_HTHS);

		
		// write options
		SWTGroup sortHTHgroup = factory.createGroup(autoAssignAndWriteOptsGroup, "sortHTHgroup", WidgetFactory.GroupDecoration.TITLE, WidgetFactory.GroupLayout.HORIZONTAL, CanWizardNLS.LABEL_WRITE_OPTIONS());
		factory.createLabel(sortHTHgroup, WIDGET_LABEL_CHECK_BOX_SORT_HTHS, MEMENTO_LABEL_CHECK_BOX_SORT_HTHS, CanWizardNLS.LABEL_SORT_HTHS_CANID());
		// Stores its state under MEMENTO_CHECK_BOX_SORT_HTHS; this page does not act on it.
		factory.createCheckBox(sortHTHgroup, WIDGET_CHECK_BOX_SORT_HTHS, MEMENTO_CHECK_BOX_SORT_HTHS);

	}

	private void createMappingButtons(Composite parent)
	{
		WidgetFactory factory = getWidgetFactory();
		
		// Because doCreateControls calls this between the two table builders, the buttons sit
		// between the PDU table and the HOH table.
		SWTGroup mappingButtonsGroup = factory.createGroup(parent, WIDGET_GROUP_MAPPING_BUTTONS, WidgetFactory.GroupLayout.HORIZONTAL);
		
		getWidgetFactory().createBrowser(mappingButtonsGroup, WIDGET_LABEL_PDU_SUMMARY, MEMENTO_LABEL_PDU_SUMMARY, "", 
				SUMMARY_LINE_SPAN_HOR, SUMMARY_LINE_SPAN_VERT, SUMMARY_LINE_WIDTH, SUMMARY_LINE_HEIGHT, true);

		// The button has no text, only an icon; the tooltip set below carries the localized label.
		SWTButton assignButton = factory.createButton(mappingButtonsGroup, WIDGET_BUTTON_ASSIGN_PDUS, MEMENTO_BUTTON_ASSIGN_PDUS, null, "icons/map_action_bottom.gif", WidgetFactory.ButtonFlags.PUSH);
		assignButton.getController().addSelectionEventListener(new ButtonPressedListener(this, p -> p.assignPdusAction(), CanWizardNLS.LABEL_ASSIGN()));
		assignButton.setToolTipText(CanWizardNLS.LABEL_ASSIGN());
		
		SWTButton clearPdusButton = factory.createButton(mappingButtonsGroup, WIDGET_BUTTON_CLEAR_PDUS, MEMENTO_BUTTON_CLEAR_PDUS, null, "icons/unmap_action_top.gif", WidgetFactory.ButtonFlags.PUSH);
		clearPdusButton.getController().addSelectionEventListener(new ButtonPressedListener(this, p -> p.clearPdusAction(), CanWizardNLS.LABEL_CLEAR_PDUS()));
		clearPdusButton.setToolTipText(CanWizardNLS.LABEL_CLEAR_PDUS());
		
		SWTButton clearHOHsButton = factory.createButton(mappingButtonsGroup, WIDGET_BUTTON_CLEAR_HOHS, MEMENTO_BUTTON_CLEAR_HOHS, null, "icons/unmap_action_bottom.gif", WidgetFactory.ButtonFlags.PUSH);
		clearHOHsButton.getController().addSelectionEventListener(new ButtonPressedListener(this, p -> p.clearHohsAction(), CanWizardNLS.LABEL_CLEAR_HOH()));
		clearHOHsButton.setToolTipText(CanWizardNLS.LABEL_CLEAR_HOH());
		
		// fill rest of the line
		factory.createSpacer(mappingButtonsGroup, 1, 1);
	}

	private void createTopCombos(Composite parent)
	{
		WidgetFactory factory = getWidgetFactory();
		
		SWTGroup topComboGroup = factory.createGroup(parent, WIDGET_GROUP_TOP_COMBOS, WidgetFactory.GroupLayout.HORIZONTAL);
		factory.createLabel(topComboGroup, WIDGET_LABEL_CTRS, MEMENTO_LABEL_CTRS, CanWizardNLS.LABEL_COMBO_CTRS());
		// The range starts with only "<all>"; updateComboCtrs later replaces it with "<all>"
		// followed by the backend's controller strings.
		m_comboCtrs = createTopCombo(topComboGroup, WIDGET_COMBO_CTRS, MEMENTO_COMBO_CTRS, new String[] { "<all>" });
		
		createCcConfig(topComboGroup);
		
		factory.createLabel(topComboGroup, WIDGET_LABEL_FILTER_ACTION, MEMENTO_LABEL_FILTER_ACTION, CanWizardNLS.LABEL_PDU_HOH_FILTER());
		// Offers none, HOH and PDU; the selection listeners and row filters compare the stored
		// string with these same localized labels.
		createTopCombo(topComboGroup, WIDGET_COMBO_FILTER_ACTION, MEMENTO_COMBO_FILTER_ACTION, new String[]{CanWizardNLS.LABEL_PDU_HOH_FILTER_VAL_NONE(), CanWizardNLS.LABEL_PDU_HOH_FILTER_VAL_HOH(), CanWizardNLS.LABEL_PDU_HOH_FILTER_VAL_PDU()});
		
	}

	private void createCcConfig(Composite parentComposite)
	{
		WidgetFactory factory = getWidgetFactory();
		factory.createLabel(parentComposite, WIDGET_LABEL_CC_CONFIG, MEMENTO_LABEL_CC_CONFIG, CanWizardNLS.LABEL_CC_CONFIG());
		
		// The names come from the backend; the enablement and tooltip call follows because the
		// combo has to exist before the backend can adjust it.
		String[] availableCCConfigs = m_logic.getCcConfigNames();
		createTopCombo(parentComposite, WIDGET_COMBO_CC_CONFIG, MEMENTO_COMBO_CC_CONFIG, availableCCConfigs);
		m_logic.setCcConfigComboEnablementAndToolTip();
	}

	/** Creates and returns a combo box window with given parameters. */
	private SWTComboBox createTopCombo(Composite composite, String widgetId, String mementoId, String[] range)
	{
		// Every top combo holds plain text with decimal number conversion and the shared width
		// hint.
		return getWidgetFactory().createCombo(composite, widgetId, mementoId, WidgetFactory.TextFormat.TEXT, range, ValueConverter.NumberFormat.DEC, false, TOP_COMBO_WIDTH);
	}

	/** Lets the backend update the HOH table. */
	private void updateTableHOHs()
	{
		m_logic.updateTableHOHs();
	}

	private SWTTable createTable(Composite parent, String widgetId, String memento, String title, SWTColumnDescription[] colDescs, int numRows)
	{
		return getWidgetFactory().createTable(parent, widgetId, memento, title, numRows, colDescs, TABLE_FLAGS);
	}

	private void createTableHOHs(Composite parent)
	{
		// The backend's list is copied, so appending "<undefined>" changes only the copy used for
		// the column descriptions.
		List<String> ctrs = new LinkedList<>(m_logic.getControllerStrings());
		ctrs.add("<undefined>");
		SWTColumnDescription[ ] hohCols = GUIHelper.createHOHColumnDescriptions(ctrs);
		// The HOH table uses the fixed memento "HOHS", while the PDU table gets its memento name
		// from the backend.
		m_tableHOHs = createTable(parent, WIDGET_TABLE_HOHS, "HOHS", CanWizardNLS.LABEL_TABLE_HOHS(), hohCols, TABLE_HOHS_NUMBER_OF_DISPLAYED_ROWS);
		
		m_tableHOHs.addTableAction(new TableActions.OptimizeFilterMaskAction(m_logic, m_tableHOHs));
		m_tableHOHs.addTableAction(new TableActions.BulkChangeHOHAction(m_logic, m_tableHOHs));
		// The cell editor factories need the table controller, which exists only after
		// createTable. The controller editor receives the backend strings without "<undefined>".
		hohCols[GUIHelper.TABLE_HOHS_COL_DIR].setCellEditorFactory(new HOHDirectionCellEditorFactory(m_tableHOHs.getController()));
		hohCols[GUIHelper.TABLE_HOHS_COL_CONTROLLER].setCellEditorFactory(new HOHControllersCellEditorFactory(m_tableHOHs.getController(),m_logic.getControllerStrings()));
	}

	private void createTablePDUs(Composite parent)
	{
		// add <undefined> to combo
		List<String> ctrs = new LinkedList<>(m_logic.getControllerStrings());
		ctrs.add("<undefined>");
		SWTColumnDescription[ ] pduCols = GUIHelper.createPDUColumnDescriptions(ctrs);
		m_tablePDUs = createTable(parent, WIDGET_TABLE_PDUS, m_logic.getPDUTableMementoString(), CanWizardNLS.LABEL_TABLE_PDUS(), pduCols, TABLE_PDUS_NUMBER_OF_DISPLAYED_ROWS);
		m_tablePDUs.addTableAction(new TableActions.BulkChangePDUAction(m_logic, m_tablePDUs));
		// Only the HOH sharing column gets a custom editor, built on the table controller for the
		// same reason as in the HOH table.
		pduCols[GUIHelper.TABLE_PDUS_COL_HOH_SHARING].setCellEditorFactory(new HOHSharingCellEditorFactory(m_tablePDUs.getController()));
	}

	/**
	 * Runs the given action as memento operation when a button is pressed.
	 */
	private static class ButtonPressedListener implements ISelectionEventListener
	{
		private final BufferAssignmentPage m_page;
		/**
		 * Page action to run; its boolean result becomes the result of the memento runnable.
		 */
		private final Predicate<BufferAssignmentPage> m_action;
		private final String m_mementoOpName;

		public ButtonPressedListener(BufferAssignmentPage page, Predicate<BufferAssignmentPage> action, String mementoOpName)
		{
			m_page = page;
			m_action = action;
			m_mementoOpName = mementoOpName;
		};

		private IMementoRunnable createRunnable()
		{
			return new IMementoRunnable()
			{
				@Override
				public boolean run()
				{
					// The predicate result passes straight through: the clear actions and the auto
					// assignment return true, while the assignment returns whether its status
					// stayed OK.
					return m_action.test(m_page);
				}
			};
		}

		@Override
		public void selectionChanged(WidgetSelectionEvent event)
		{
			// Button listeners can receive other selection events; those are ignored.
			if (!(event instanceof ButtonSelectionEvent))
			{
				return;
			}
			
			ButtonSelectionEvent bse = (ButtonSelectionEvent) event;
			// Only events whose action code equals 1 start the operation; any other code is
			// ignored.
			if (bse.getAction() == 1)
			{
				// The backend runs the action inside a memento operation named after the button
				// label.
				m_page.m_logic.runMementoOperation(createRunnable(), m_mementoOpName);
			}
		}
	}

	/**
	 * Clears the selected PDUs through BackendHelper, then has the backend update the HOH table.
	 * It always returns true.
	 */
	private boolean clearPdusAction()
	{
		List<PDU> selPDUObjs = GUIHelper.getSelectedPDUs(m_tablePDUs);
		BackendHelper.clearPDUs(selPDUObjs);
		updateTableHOHs();
				
		return true;
	}

	private boolean clearHohsAction()
	{
		for(Memento row : GUIHelper.getSelectedRowMementos(m_tableHOHs))
		{
			// Each selected HOH row is expected to be a DataObjectMemento wrapping an HOH; other
			// row types would fail this cast.
			HOH hoh = (HOH) ((DataObjectMemento) row).getDataObject();
			BackendHelper.clearHOH(hoh);
		}
		updateTableHOHs();
		
		return true;
	}

	/** Assigns all selected PDUs to all selected HOHs. */
	private boolean assignPdusAction()
	{
		List<PDU> selPDUObjs = GUIHelper.getSelectedPDUs(m_tablePDUs);
		List<HOH> selHOHObjs = GUIHelper.getSelectedHOHs(m_tableHOHs);
		
		APIOperationStatus status = APIOperationStatus.getOkStatus();
		// The backend reports problems by adding to the status passed in, so the table refresh and
		// the return value both depend on it after the call.
		m_logic.assignPDUsToHOHs(selPDUObjs, selHOHObjs, status);

		// The HOH table is updated only on success; returning false lets the memento operation see
		// the failure.
		if (status.isOk()) {
			updateTableHOHs();
		}
		
		return status.isOk();
	}

	/**
	 * Caches the HOH selection on every event. It repaints the PDU table only when the filter
	 * shows PDUs of the selected HOHs and the event is an actual row selection change.
	 */
	private class HohTableSelection implements ISelectionEventListener
	{
		@Override
		public void selectionChanged(WidgetSelectionEvent event)
		{
			/* If PDU<->HOH filter is enabled: Repaint other table (PDU table). */
			m_cachedSelectedHohMementos = GUIHelper.getSelectedRowMementos(m_tableHOHs);
			// The filter combo's stored string is compared with the localized label; null means no
			// choice yet, and then nothing is repainted.
			String filterAction = m_logic.getMemento().getString(MEMENTO_COMBO_FILTER_ACTION);
			
			//-To avoid table refresh on each row selection by checking the filter action
			if(filterAction != null && filterAction.equals(CanWizardNLS.LABEL_PDU_HOH_FILTER_VAL_PDU()))
			{
				//-Refresh only when the table row selection has been changed
				if(event instanceof TableSelectionEvent)
				{
					m_tablePDUs.refresh();
				}
			}
		}
	}

	/**
	 * Mirror of HohTableSelection: caches the PDU selection and repaints the HOH table only under
	 * the HOH filter value.
	 */
	private class PduTableSelection implements ISelectionEventListener
	{
		@Override
		public void selectionChanged(WidgetSelectionEvent event)
		{
			/* If PDU<->HOH filter is enabled: Repaint other table (HOH table). */
			m_cachedSelectedPduMementos = GUIHelper.getSelectedRowMementos(m_tablePDUs);
			String filterAction = m_logic.getMemento().getString(MEMENTO_COMBO_FILTER_ACTION);
			
			//-To avoid table refresh on each row selection by checking the filter action
			if(filterAction != null && filterAction.equals(CanWizardNLS.LABEL_PDU_HOH_FILTER_VAL_HOH()))
			{
				//-Refresh only when the table row selection has been changed
				if(event instanceof TableSelectionEvent)
				{
					m_tableHOHs.refresh();
				}
			}
		}
	}
	
	/**
	 * Shared row filter: returning true keeps a row. A row is hidden only when the controller
	 * check fails or the subclass rejects it against the other table's cached selection.
	 */
	private abstract class RowFilter extends SWTTableController.AbstractRowFilter
	{
		@Override
		public boolean doFilterRow(int row)
		{
			SWTTableController controller = getTableController();
			// Each subclass names its own controller column, because the two tables use different
			// memento keys for it.
			Memento rowMemento = controller.getRowMemento(row);
			
			String filterAction = m_logic.getMemento().getString(MEMENTO_COMBO_FILTER_ACTION);
			String selCC = m_logic.getMemento().getString(MEMENTO_COMBO_CTRS);
			String rowCC = rowMemento.getString(getRowMementoCCString());
			/* Without selected controller, filter action or row controller every row passes. */
			if((selCC == null) || (filterAction == null) || (rowCC == null))
			{
				return true;
			}
			/* Check if both match filter controller */
			if(!GUIHelper.isSelectedController(rowCC, selCC))
			{
				return false;
			}

			// else check matching PDU<->HOH assignment
			return matchesObjectInOtherGrid(filterAction, rowMemento, rowCC);
		}

		/** @return name of memento's field which contains controller */
		protected abstract String getRowMementoCCString();

		/** @param filterAction @param rowMemento @param ccName @return true if the given row is associated with other filter object from the other grid */ 
		protected abstract boolean matchesObjectInOtherGrid(String filterAction, Memento rowMemento, String ccName);
	}
	
	/** Filters rows in PDU table. */
	private class RowFilterPDUs extends RowFilter
	{
		@Override
		protected boolean matchesObjectInOtherGrid(String filterAction, Memento rowMemento, String ccName)
		{
			// The HOH name stored in the PDU row, used to find a direct assignment to a selected
			// HOH.
			String pduHOHName = rowMemento.getString("HOH");
			// Only the PDU filter value narrows this table; any other value keeps the row.
			if(filterAction.equals(CanWizardNLS.LABEL_PDU_HOH_FILTER_VAL_PDU()))
			{
				PDU pduFilterCandidate = (PDU) ((DataObjectMemento) rowMemento).getDataObject();
				for(Memento selRow : m_cachedSelectedHohMementos)
				{
					HOH hoh = (HOH) ((DataObjectMemento) selRow).getDataObject();
					String hohCC = selRow.getString("CONTROLLER");
					// A name match is a direct assignment. Otherwise the HOH is asked only if it
					// sits on the same controller as the row. Example: a PDU on CAN0 with HOH "H1"
					// and a single selected HOH "H2" on CAN0 has no name match, so H2.isProcessing
					// decides. With H2 on CAN1 the row is hidden.
					if(selRow.getString("NAME").equals(pduHOHName))
					{
						return true; // PDU matches selected HOH in the table cause of specific assignment
					}
					else
					{
						if(ccName.equals(hohCC)) // => OK may belong to selected HOH
						{
							if(hoh.isProcessing(pduFilterCandidate))
							{
								return true;
							}
						}
					}
				}
				
				// No selected HOH matched, including when nothing is selected, so the row is
				// hidden.
				return false;
			}
			
			return true; // May match some selection other than PDU
		}
		
		@Override
		protected String getRowMementoCCString()
		{
			// Key of the controller field in PDU row mementos.
			return "CTR";
		}
	}
	
	/** Filters rows in HOH table. */
	private class RowFilterHOHs extends RowFilter
	{
		@Override
		protected boolean matchesObjectInOtherGrid(String filterAction, Memento rowMemento, String ccName)
		{
			// The HOH row's name, compared with the HOH field of each selected PDU row.
			String hohName = rowMemento.getString("NAME");
			if(filterAction.equals(CanWizardNLS.LABEL_PDU_HOH_FILTER_VAL_HOH()))
			{
				HOH hohFilterCandidate = (HOH) ((DataObjectMemento) rowMemento).getDataObject();
				for(Memento selRow : m_cachedSelectedPduMementos)
				{
					PDU pdu = (PDU) ((DataObjectMemento) selRow).getDataObject();
					String pduCC = selRow.getString("CTR");
					// Same two checks as the PDU filter with the roles swapped: a selected PDU
					// naming this HOH keeps the row, otherwise a selected PDU on the same
					// controller keeps it if this HOH is processing it.
					if(selRow.getString("HOH").equals(hohName))
					{
						return true; // HOH matches selected PDU this table cause of specific assignment
					}
					else
					{
						if(ccName.equals(pduCC)) // => OK may belong to selected PDU
						{
							if(hohFilterCandidate.isProcessing(pdu))
							{
								return true;
							}
						}
					}
				}
				
				// No selected PDU matched, or none is selected, so the HOH row is hidden.
				return false;
			}
			
			return true; // May match some selection other than HOH
		}
		
		@Override
		protected String getRowMementoCCString()
		{
			// Key of the controller field in HOH row mementos.
			return "CONTROLLER";
		}
	}
	
	private void updateComboCtrs()
	{
		List<String> controllerNames = new LinkedList<String>();
		// "<all>" goes first, matching the initial range and the value autoAssignAction treats as
		// every controller.
		controllerNames.add("<all>");
		controllerNames.addAll(m_logic.getControllerStrings());
		m_comboCtrs.setRange(controllerNames.toArray(new String[0]));
	}
	
	private void updatePDUTableComboCtrs()
	{
		List<String> controllerNames = new LinkedList<String>();
		controllerNames.add("<undefined>");
		controllerNames.addAll(m_logic.getControllerStrings());
		// The controller column of the PDU table gets "<undefined>" first, then the controllers.
		// At creation the same column had "<undefined>" appended last instead.
		m_tablePDUs.getColumnDescriptions()[GUIHelper.TABLE_PDUS_COL_CTR].setRange(controllerNames.toArray(new String[0]));
	}

	/**
	 * Refreshes the controller selection combo and the PDU table's controller column from the
	 * backend's current controller strings.
	 */
	public void updateCombos()
	{
		updateComboCtrs();
		updatePDUTableComboCtrs();
	}
	
	// ########################################################################
	// AUTO ASSIGNMENT
	// ########################################################################
	
	private boolean autoAssignAction()
	{
		// Controllers to run the assignment on, filled from the controller combo below.
		List<Controller> ccsToProcess = new LinkedList<Controller>();
		
		// Get number of receive or transmit HTHs
		long numberOfTxHOHs = m_logic.getMemento().getInteger(MEMENTO_TEXT_AUTO_ASSIGNMENT);
		
		String ccComboSel = m_logic.getMemento().getString(MEMENTO_COMBO_CTRS);
		boolean allowMixedHTHs = m_logic.getMemento().getBoolean(MEMENTO_CHECK_BOX_MIXED_HTHS);
		
		// 1. retrieve CAN controller to process
		if (ccComboSel.equals("<all>"))
		{
			ccsToProcess.addAll(m_logic.getControllers());
		}
		else
		{
			Controller cc = m_logic.getControllerByString(ccComboSel);
			if (cc != null)
			{
				ccsToProcess.add(cc);
			}
		}
		
		// Collects the statuses of all controllers, so one log call at the end reports every
		// problem.
		APIOperationStatus status = APIOperationStatus.getOkStatus();
		// 2. auto assign
		int numberCCsNothingToAssign = 0;
		for (Controller cc : ccsToProcess)
		{
			APIOperationStatus ccStatus = APIOperationStatus.getOkStatus();
			// The fourth argument is false on this first try and true on the retry, which this
			// code uses when overlaps are allowed.
			IAssignmentPolicy.AssignmentResult assignmentResult = m_logic.autoAssign(cc, (int) numberOfTxHOHs, true, false, allowMixedHTHs, ccStatus);
			
			// When receive buffers run out, the user is asked whether to retry. On OK a fresh
			// status replaces the first one, so only the retry's messages are kept. The retry's
			// result is not stored, so the nothing-to-assign check below still sees the first
			// result.
			if (assignmentResult == IAssignmentPolicy.AssignmentResult.FAILURE_OUT_OF_RX_BUFFERS)
			{
				/* Ask the user whether to retry with overlaps allowed */
				int decision = GUIHelper.askMessage(CanWizardNLS.MSGBOX_QUEST_RETRY_WITH_OVERLAPS(cc.getName()), GUIHelper.ASK_MESSAGE_OK_ID);
				if(decision == GUIHelper.ASK_MESSAGE_OK_ID)
				{
					ccStatus = APIOperationStatus.getOkStatus();
					/* retry auto assign with overlaps allowed; the outcome is reported via ccStatus */
					m_logic.autoAssign(cc, (int) numberOfTxHOHs, true, true, allowMixedHTHs, ccStatus);
				}
			}
			// Counts controllers whose first try found nothing to assign.
			if(assignmentResult == IAssignmentPolicy.AssignmentResult.NOTHING_TO_ASSIGN)
			{
				/* Nothing to assign for CC */
				numberCCsNothingToAssign++;
			}
			status.addStatus(ccStatus);
		}
		// We search for CCs with nothing to assign
		if(ccsToProcess.size() == numberCCsNothingToAssign)
		{
			/* No unassigned PDUs, so auto assignment fails. Give user feedback. */
			List<Controller> controllersNoPdus = ccsToProcess;
			for(Controller cc : controllersNoPdus)
			{
				status.addStatus(CanWizardOperationStatus.AUTOASS_NO_UNASSIGNED_PDUS(cc.getName()));
			}
		}
		// Errors are only logged; they do not stop the refresh or change the return value.
		if(!status.isOk())
		{
			GUIHelper.logErrorMessages(status);
		}
		
		// 3. update
		updateTableHOHs();
		
		return true;
	}

}
