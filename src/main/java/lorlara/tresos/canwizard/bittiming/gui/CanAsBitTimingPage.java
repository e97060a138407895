/*
 * Builds a guided-configuration page where the user picks a CAN controller and then chooses its
 * CAN and CAN FD bit timings from two tables. Choosing a controller in the combo goes through
 * onSelectCC, which fills the info browsers and loads the controller's base clock rate into the
 * text field. It also refreshes both tables and restores each table's selected row. Each table is
 * built from a BusSystemBitTimingTableAdaptor, which supplies the columns, per-column converters
 * and editors, the callback that stores a selected row in the Controller, and the system-model
 * predicate. State is shared through the backend memento: the combo's value under
 * MEMENTO_COMBO_CTRS is read again by the row filter, the table selection listeners and selectCC.
 * doCreateControls and doShow read m_backend, so doInit has to have run before them.
 */
package lorlara.tresos.canwizard.bittiming.gui;

import lorlara.tresos.canwizard.bittiming.backend.CanAsBitTimingWizard;
import lorlara.tresos.canwizard.bittiming.datamodel.BitTimingConfig;
import lorlara.tresos.canwizard.bittiming.datamodel.Controller;
import lorlara.tresos.canwizard.bittiming.datamodel.Controller.BitTiming;
import lorlara.tresos.canwizard.generated.nls.CanWizardNLS;
import lorlara.tresos.canwizard.hohassignment.gui.CustomComboBoxCellEditorFactory;
import lorlara.tresos.canwizard.hohassignment.gui.GUIHelper;
import lorlara.tresos.canwizard.internal.IntegerParser;
import lorlara.tresos.canwizard.memento.DataObjectMemento;
import lorlara.tresos.guidedconfig.api.backend.AbstractBackend;
import lorlara.tresos.guidedconfig.api.gui.WidgetFactory;
import lorlara.tresos.guidedconfig.api.gui.WidgetFactory.GroupDecoration;
import lorlara.tresos.guidedconfig.api.gui.WidgetFactory.GroupLayout;
import lorlara.tresos.guidedconfig.api.gui.WidgetFactory.TextFormat;
import lorlara.tresos.guidedconfig.api.gui.eventing.ComboboxSelectionEvent;
import lorlara.tresos.guidedconfig.api.gui.eventing.TableSelectionEvent;
import lorlara.tresos.guidedconfig.api.gui.eventing.WidgetSelectionEvent;
import lorlara.tresos.guidedconfig.api.gui.form.AbstractTableRowCellEditorFactory;
import lorlara.tresos.guidedconfig.api.gui.form.AbstractTableRowValueConverter;
import lorlara.tresos.guidedconfig.api.gui.form.CellEditorFactory;
import lorlara.tresos.guidedconfig.api.gui.form.ComboBoxCellEditorFactory;
import lorlara.tresos.guidedconfig.api.gui.form.ISelectionEventListener;
import lorlara.tresos.guidedconfig.api.gui.form.IntegerValueConverter;
import lorlara.tresos.guidedconfig.api.gui.form.SWTBrowser;
import lorlara.tresos.guidedconfig.api.gui.form.SWTCheckBox;
import lorlara.tresos.guidedconfig.api.gui.form.SWTColumnDescription;
import lorlara.tresos.guidedconfig.api.gui.form.SWTComboBox;
import lorlara.tresos.guidedconfig.api.gui.form.SWTGroup;
import lorlara.tresos.guidedconfig.api.gui.form.SWTTable;
import lorlara.tresos.guidedconfig.api.gui.form.SWTTableController;
import lorlara.tresos.guidedconfig.api.gui.form.SWTTableController.AbstractRowFilter;
import lorlara.tresos.guidedconfig.api.gui.form.SWTText;
import lorlara.tresos.guidedconfig.api.gui.form.SWTTextController;
import lorlara.tresos.guidedconfig.api.gui.form.ValueConverter;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;
import lorlara.tresos.guidedconfig.api.memento.Memento;
import lorlara.tresos.lib2.api.util.Pair;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class CanAsBitTimingPage extends AbstractPage {
    /**
     * WIDGET_* constants identify the widgets, while MEMENTO_* constants are the keys under which
     * widget values are stored in the backend memento; the combo and clock-rate keys are public.
     */
    private static final String WIDGET_LABEL_CTRS = "WIDGET_LABEL_CTRS_BT";  //$NON-NLS-1$
    private static final String WIDGET_COMBO_CTRS = "WIDGET_COMBO_CTRS_BT";  //$NON-NLS-1$
    private static final String WIDGET_LABEL_CC_CLOCK = "WIDGET_LABEL_CC_CLOCK";  //$NON-NLS-1$
    private static final String WIDGET_TEXT_CC_CLOCK = "WIDGET_TEXT_CC_CLOCK";  //$NON-NLS-1$
    private static final String WIDGET_TABLE_BT_CAN = "WIDGET_TABLE_BT_CAN";  //$NON-NLS-1$
    private static final String WIDGET_TABLE_BT_CANFD = "WIDGET_TABLE_BT_CANFD";  //$NON-NLS-1$
    private static final String WIDGET_LABEL_CAN_BR = "WIDGET_LABEL_BR_INFO_CAN";  //$NON-NLS-1$
    private static final String WIDGET_LABEL_FILTER_SYS = "WIDGET_LABEL_FILTER_SYS_BT";  //$NON-NLS-1$
    private static final String WIDGET_CHECK_BOX_FILTER_SYS = "WIDGET_CHECK_BOX_FILTER_SYS_BT";  //$NON-NLS-1$
    private static final String MEMENTO_LABEL_CTRS = "CTRS_LABEL_BT";  //$NON-NLS-1$
    public static final String MEMENTO_COMBO_CTRS = "CTRS_COMBO_BT"; //$NON-NLS-1$
    private static final String MEMENTO_LABEL_CAN_BR = "CAN_BR_INFO";  //$NON-NLS-1$
    private static final String MEMENTO_LABEL_FILTER_SYS = "FILTER_SYS_LABEL"; //$NON-NLS-1$
    private static final String MEMENTO_LABEL_CC_CLOCK = "CTRS_LABEL_CC_CLOCK"; //$NON-NLS-1$
    public static final String MEMENTO_TEXT_CC_CLOCK = "CTRS_TEXT_CLOCK"; //$NON-NLS-1$
    
    /**
     * Visible row count passed to createTable for both bit timing tables.
     */
    private static final int NUMBER_DISPLAY_ROWS = 7;
    
    /**
     * Size and grid span shared by all three info browsers through createBrowser: 100 by 45,
     * spanning 4 columns and 2 rows.
     */
    private static final int INFO_LINE_WIDTH = 100;
    private static final int INFO_LINE_HEIGHT = 45;
    private static final int INFO_LINE_SPAN_VERT = 2;
    private static final int INFO_LINE_SPAN_HOR = 4;
    
    private static final String ID = "CanAsBitTimingPage"; //$NON-NLS-1$
    
    /**
     * Set in doInit; the controls, row filters and cell editors all read controllers from it.
     */
    private CanAsBitTimingWizard m_backend = null;
    private SWTComboBox m_comboCC = null;
    private SWTText m_CanCCBaseClockRateTextField = null;
    private SWTTable m_canBitTimingTable = null;
    private SWTTable m_canFDBitTimingTable = null;
    private SWTBrowser m_canBRInfo = null;
    private SWTBrowser m_canFDBRInfo = null;
    private SWTBrowser m_canControllerClockRateInfo = null;
    
    /**
     * Shared by both tables; single-row selection fits the selection listener in
     * createBitTimingTable, which only uses the first selected row.
     */
    private static final WidgetFactory.TableFlags [] FLAGS = new WidgetFactory.TableFlags[] {
            WidgetFactory.TableFlags.SINGLE_ROW_SELECTION, WidgetFactory.TableFlags.ACTION_FILTER,
            WidgetFactory.TableFlags.HIDE_INDEX, WidgetFactory.TableFlags.HIDE_COLUMN_TYPE_ICON};

    /**
     * Headers are indexed by position: the CAN table uses entries 0 to 5 and the CAN FD table uses
     * all eight, matching the idx values in each adaptor's ColumnAdaptors list.
     */
    private static final String [] TBL_COL_NAMES = new String[] {
        "Tqs/Bit", "PropSeg [Tq]", "Seg1 [Tq]", "Seg2 [Tq]", "SJW [Tq]", "Sample Point [%]", "Secondary SP [%|Tq]", "TxBitRateSwitch"
    };
    
    /**
     * One converter instance is reused for every integer column of both tables.
     */
    private static final IntegerValueConverter INT_VAL_CONF = new IntegerValueConverter();

    private static class SspCompValueConverter extends AbstractTableRowValueConverter {
        // Compares secondary sample point values of the form "x|y" by their second part
        @Override
        public int doCompare(String o1, String o2) {
            // Example: "75|3" against "80|5" gives 3 - 5 = -2, so the first value sorts earlier
            // whatever the part before the bar is.
            int value1 = getEditorValueAsInt(o1);
            int value2 = getEditorValueAsInt(o2);
            return value1 - value2;
        }

        /**
         * Yields -1 when there is no bar or when the part after it does not parse, so such cells
         * sort before any cell with a non-negative second part.
         */
        private int getEditorValueAsInt(String value) {
            int ret = -1;
            String[] vals = value.split("\\|");
            if (vals.length > 1) {
                ret = IntegerParser.parse(vals[1], -1);
            }
            return ret;
        }
    }
    
    /**
     * idx points into the column description array; each factory takes the table controller, so
     * converters and editors can only be built after the table exists, and a null factory leaves
     * that column's default untouched.
     */
    private static class ColumnAdaptors {
        public final int idx;
        public final Function<SWTTableController, ValueConverter> valueConverterFac;
        public final Function<SWTTableController, CellEditorFactory> cellFactoryFac;

        public ColumnAdaptors(int idx, Function<SWTTableController, ValueConverter> valueConverterFac, Function<SWTTableController, CellEditorFactory> cellFactoryFac) {
            this.idx = idx;
            this.valueConverterFac = valueConverterFac;
            this.cellFactoryFac = cellFactoryFac;
        }
    }

    /**
     * Collects everything that differs between the CAN and CAN FD tables, so createBitTimingTable
     * can build either one.
     */
    private static abstract class BusSystemBitTimingTableAdaptor {
        public abstract Consumer<Pair<Controller, BitTiming>> getCCSelector();
        public abstract Function<Controller, Predicate<BitTimingConfig>> getFilterGetter();
        public abstract SWTColumnDescription[] getColumnDescriptions();
        
        /**
         * Must run after createTable, because the factories need the table's controller; it
         * changes the same description objects that were passed to createTable.
         */
        public void setColumnAdaptors(SWTColumnDescription[] btCols, SWTTableController controller) {
            for (ColumnAdaptors colAdaptors: getColumnAdaptors()) {
                SWTColumnDescription colDesc = btCols[colAdaptors.idx];
                if (colAdaptors.valueConverterFac != null) {
                    colDesc.setValueConverter(colAdaptors.valueConverterFac.apply(controller));
                }
                if (colAdaptors.cellFactoryFac != null) {
                    colDesc.setCellEditorFactory(colAdaptors.cellFactoryFac.apply(controller));
                }
            }
        }
        
        abstract protected List<ColumnAdaptors> getColumnAdaptors();
    }

    /**
     * Six columns, with only SJW editable; the sample point column (index 5) has no entry in
     * getColumnAdaptors, so it keeps the settings from makeColDesc.
     */
    private static final BusSystemBitTimingTableAdaptor BTT_ADAPTOR_CAN = new BusSystemBitTimingTableAdaptor() {
        @Override
        public Consumer<Pair<Controller, BitTiming>> getCCSelector() {
            // Stores the chosen row as the controller's selected CAN bit timing; getFirst is the
            // controller and getLast is the row's BitTiming.
            return (p) -> p.getFirst().selectCANBitTiming(p.getLast());
        }

        @Override
        public Function<Controller, Predicate<BitTimingConfig>> getFilterGetter() {
            // Supplies the CAN predicate that BitTimingRowFilter applies when system requirement
            // filters are on.
            return (cc) -> cc.getCANSystemModelFilter();
        }
        
        @Override
        public SWTColumnDescription[] getColumnDescriptions() {
            SWTColumnDescription[] ret = new SWTColumnDescription[] {
                    makeColDesc(TBL_COL_NAMES[0], "TQS", 90, false), //$NON-NLS-1$
                    makeColDesc(TBL_COL_NAMES[1], "PropSeg", 90, false), //$NON-NLS-1$
                    makeColDesc(TBL_COL_NAMES[2], "TimeSeg1", 90, false), //$NON-NLS-1$
                    makeColDesc(TBL_COL_NAMES[3], "TimeSeg2", 90, false), //$NON-NLS-1$
                    makeColDesc(TBL_COL_NAMES[4], "SJW", 90, true), //$NON-NLS-1$
                    makeColDesc(TBL_COL_NAMES[5], "SPP", 210, false) //$NON-NLS-1$
            };
            
            return ret;
        }
        
        @Override
        protected List<ColumnAdaptors> getColumnAdaptors() {
            return Arrays.asList(new ColumnAdaptors[] {
                new ColumnAdaptors(0, (cc) -> INT_VAL_CONF, null),
                new ColumnAdaptors(1, (cc) -> INT_VAL_CONF, null),
                new ColumnAdaptors(2, (cc) -> INT_VAL_CONF, null),
                new ColumnAdaptors(3, (cc) -> INT_VAL_CONF, null),
                new ColumnAdaptors(4, (cc) -> INT_VAL_CONF, (cc) -> new SyncJumpWidthCellEditorFactory(cc))
            });
        }
    }; 
    
    /**
     * Eight columns, with SJW, TDC and TXBRS editable; column 6 gets both a sort converter for
     * "x|y" values and a combo editor, and column 7 gets only an editor.
     */
    private static final BusSystemBitTimingTableAdaptor BTT_ADAPTOR_CANFD = new BusSystemBitTimingTableAdaptor() {
        @Override
        public Consumer<Pair<Controller, BitTiming>> getCCSelector() {
            // Same as the CAN selector, but it stores the CAN FD selection.
            return (p) -> p.getFirst().selectCANFDBitTiming(p.getLast());
        }
        
        @Override
        public Function<Controller, Predicate<BitTimingConfig>> getFilterGetter() {
            return (cc) -> cc.getCANFDSystemModelFilter();
        }

        @Override
        public SWTColumnDescription[] getColumnDescriptions() {
            SWTColumnDescription[] ret = new SWTColumnDescription[] {
                    makeColDesc(TBL_COL_NAMES[0], "TQS", 90, false), //$NON-NLS-1$
                    makeColDesc(TBL_COL_NAMES[1], "PropSeg", 90, false), //$NON-NLS-1$
                    makeColDesc(TBL_COL_NAMES[2], "TimeSeg1", 90, false), //$NON-NLS-1$
                    makeColDesc(TBL_COL_NAMES[3], "TimeSeg2", 90, false), //$NON-NLS-1$
                    makeColDesc(TBL_COL_NAMES[4], "SJW", 90, true), //$NON-NLS-1$
                    makeColDesc(TBL_COL_NAMES[5], "SPP", 110, false), //$NON-NLS-1$
                    makeColDesc(TBL_COL_NAMES[6], "TDC", 120, true), //$NON-NLS-1$
                    makeColDesc(TBL_COL_NAMES[7], "TXBRS", 110, true) //$NON-NLS-1$
            };

            return ret;
        }
        
        @Override
        protected List<ColumnAdaptors> getColumnAdaptors() {
            return Arrays.asList(new ColumnAdaptors[] {
                new ColumnAdaptors(0, (cc) -> INT_VAL_CONF, null),
                new ColumnAdaptors(1, (cc) -> INT_VAL_CONF, null),
                new ColumnAdaptors(2, (cc) -> INT_VAL_CONF, null),
                new ColumnAdaptors(3, (cc) -> INT_VAL_CONF, null),
                new ColumnAdaptors(4, (cc) -> INT_VAL_CONF, (cc) -> new SyncJumpWidthCellEditorFactory(cc)),
                new ColumnAdaptors(6, (cc) -> new SspCompValueConverter(), (cc) -> new SspCellEditorFactory(cc)),
                new ColumnAdaptors(7, null, (cc) -> new TxBitRateSwitchCellEditorFactory(cc))
            });
        }
    }; 
    
    /**
     * Builds a new combo for each edit from the SJW values of the edited row's BitTiming, limited
     * to the system-model values when the backend's filters are applied. Each edit replaces
     * m_comboCellEditorFactory, so the two conversion methods use the choices of the most recently
     * opened editor. The initial factory with no choices covers conversions before any editor has
     * been opened.
     */
    private static class SyncJumpWidthCellEditorFactory extends AbstractTableRowCellEditorFactory {
        private ComboBoxCellEditorFactory m_comboCellEditorFactory = new CustomComboBoxCellEditorFactory(new String [] {});
        private final SWTTableController m_controller;
        
        public SyncJumpWidthCellEditorFactory(SWTTableController controller) {
            m_controller = controller;
        }
        
        @Override
        public CellEditor doCreateCellEditor(int row, Composite parent) {
            CellEditor ret = null;
            Memento rowMemento = m_controller.getRowMemento(row);
            // The row memento is expected to be a DataObjectMemento wrapping a BitTiming; any
            // other type throws ClassCastException.
            BitTiming bt = (BitTiming) ((DataObjectMemento) rowMemento).getDataObject();
            // The backend behind the table controller is cast to the page's wizard type to read
            // the filter checkbox state.
            boolean applySysModelReqs = ((CanAsBitTimingWizard) m_controller.getBackend()).areSystemRequirementFiltersApplied();
            m_comboCellEditorFactory = new CustomComboBoxCellEditorFactory(bt.getSJWValues(applySysModelReqs));
            ret = m_comboCellEditorFactory.doCreateCellEditor(parent);
            return ret;
        }
        
        @Override
        public Object doConvertCellValueToEditorValue(int row, String value) {
            return m_comboCellEditorFactory.doConvertCellValueToEditorValue(value);
        }
        
        @Override
        public String doConvertEditorValueToCellValue(int row, Object value) {
            return m_comboCellEditorFactory.doConvertEditorValueToCellValue(value);
        }
    }
    
    /**
     * Same pattern as SyncJumpWidthCellEditorFactory, with the combo choices taken from the row's
     * secondary sample point values.
     */
    private static class SspCellEditorFactory extends AbstractTableRowCellEditorFactory {
        private ComboBoxCellEditorFactory m_comboCellEditorFactory = new CustomComboBoxCellEditorFactory(new String [] {});
        private final SWTTableController m_controller;

        public SspCellEditorFactory(SWTTableController controller) {
            m_controller = controller;
        }

        @Override
        public CellEditor doCreateCellEditor(int row, Composite parent) {
            CellEditor ret = null;
            Memento rowMemento = m_controller.getRowMemento(row);
            BitTiming bt = (BitTiming) ((DataObjectMemento) rowMemento).getDataObject();
            boolean applySysModelReqs = ((CanAsBitTimingWizard) m_controller.getBackend()).areSystemRequirementFiltersApplied();
            m_comboCellEditorFactory = new CustomComboBoxCellEditorFactory(bt.getSspValues(applySysModelReqs));
            ret = m_comboCellEditorFactory.doCreateCellEditor(parent);
            return ret;
        }
        
        @Override
        public Object doConvertCellValueToEditorValue(int row, String value) {
            return m_comboCellEditorFactory.doConvertCellValueToEditorValue(value);
        }
        
        @Override
        public String doConvertEditorValueToCellValue(int row, Object value) {
            return m_comboCellEditorFactory.doConvertEditorValueToCellValue(value);
        }
    }
    
    /**
     * Same pattern as SyncJumpWidthCellEditorFactory, with the combo choices taken from the row's
     * transmit bit rate switch values.
     */
    private static class TxBitRateSwitchCellEditorFactory extends AbstractTableRowCellEditorFactory {
        private ComboBoxCellEditorFactory m_comboCellEditorFactory = new CustomComboBoxCellEditorFactory(new String [] {});
        private final SWTTableController m_controller;
        
        public TxBitRateSwitchCellEditorFactory(SWTTableController controller) {
            m_controller = controller;
        }
        
        @Override
        public CellEditor doCreateCellEditor(int row, Composite parent) {
            CellEditor ret = null;
            Memento rowMemento = m_controller.getRowMemento(row);
            BitTiming bt = (BitTiming) ((DataObjectMemento) rowMemento).getDataObject();
            boolean applySysModelReqs = ((CanAsBitTimingWizard) m_controller.getBackend()).areSystemRequirementFiltersApplied();
            m_comboCellEditorFactory = new CustomComboBoxCellEditorFactory(bt.getTxBitRateSwitchValues(applySysModelReqs));
            ret = m_comboCellEditorFactory.doCreateCellEditor(parent);
            return ret;
        }
        
        @Override
        public Object doConvertCellValueToEditorValue(int row, String value) {
            return m_comboCellEditorFactory.doConvertCellValueToEditorValue(value);
        }
        
        @Override
        public String doConvertEditorValueToCellValue(int row, Object value) {
            return m_comboCellEditorFactory.doConvertEditorValueToCellValue(value);
        }
    }
    
    /**
     * Decides for each row whether it is shown. A row needs a selected controller whose memento
     * string occurs in the row's memento path. When system requirement filters are on, the row
     * must also have at least one SJW value under system requirements and pass the bus-specific
     * predicate.
     */
    private static class BitTimingRowFilter extends AbstractRowFilter {
        private final CanAsBitTimingWizard m_backend;
        private final SWTTable m_swtTable;
        /**
         * Chooses the CAN or CAN FD predicate from a Controller; it comes from the adaptor's
         * getFilterGetter.
         */
        Function<Controller, Predicate<BitTimingConfig>> m_filterGetter;
        
        public BitTimingRowFilter(CanAsBitTimingWizard backend, SWTTable swtTable, Function<Controller, Predicate<BitTimingConfig>> filterGetter) {
            m_backend = backend;
            m_swtTable = swtTable;
            m_filterGetter = filterGetter;
        }
        
        @Override
        public boolean doFilterRow(int row) {
            boolean ret = false;
            // The selected controller is read from the memento on every call rather than cached,
            // so a combo change takes effect at the next table refresh.
            Controller selCC = m_backend.getControllerByMementoString(m_backend.getMemento().getString(CanAsBitTimingPage.MEMENTO_COMBO_CTRS));

            DataObjectMemento mem = (DataObjectMemento)m_swtTable.getController().getRowMemento(row);
            boolean filterSysReq = m_backend.areSystemRequirementFiltersApplied();
            
            // The match is a substring test on the path, and with no controller selected every row
            // is hidden.
            if (selCC != null && mem.getPath().contains(selCC.getMementoString())) {
                // With filters off the row is shown without calling filter, so the predicate and
                // SJW check only run when the checkbox is on.
                ret = !filterSysReq || filter(selCC, mem);
            }

            return ret;
        }

        private boolean filter(Controller selCC, DataObjectMemento mem) {
            Predicate<BitTimingConfig> filter = m_filterGetter.apply(selCC);
            BitTiming bt = getBitTiming(mem);
        
            // The SJW length check comes first, so a row with no valid SJW under system
            // requirements is hidden without testing the predicate.
            return bt.getSJWValues(true).length > 0 && filter.test(bt.getBitTimingConfig());
        }
        
        private BitTiming getBitTiming(DataObjectMemento mem) {
            return (BitTiming) mem.getDataObject();
        }
    }

    
    /**
     * Every column is a decimal text column with "0" as the default; only the editable flag and
     * width differ between callers.
     */
    private static SWTColumnDescription makeColDesc(String name, String mementoId, int width, boolean editable) {
        return new SWTColumnDescription(name, mementoId, WidgetFactory.TextFormat.TEXT, width, null, "0", ValueConverter.NumberFormat.DEC, false, editable); //$NON-NLS-1$
    }
    
    public CanAsBitTimingPage() {
        super();
    }
    
    @Override
    public String doGetId() {
        return ID;
    }

    @Override
    public String doGetTitle() {
        return CanWizardNLS.LABEL_BITTIMING_TITLE();
        
    }

    @Override
    public String doGetDescription() {
        return CanWizardNLS.LABEL_BITTIMING_DESC();
    }

    @Override
    protected void doCreateControls(Composite parent) {
        WidgetFactory factory = getWidgetFactory();
        SWTGroup topGroup = factory.createGroup(parent, "Top", GroupLayout.VERTICAL); //$NON-NLS-1$
        SWTGroup topGroupCC = factory.createGroup(topGroup, "TopCC", GroupLayout.HORIZONTAL); //$NON-NLS-1$

        factory.createLabel(topGroupCC, WIDGET_LABEL_CTRS, MEMENTO_LABEL_CTRS, CanWizardNLS.LABEL_COMBO_CTRS());
        // The combo choices are the backend's controller memento strings, and the listener passes
        // each newly chosen string to onSelectCC.
        m_comboCC = factory.createCombo(topGroupCC, WIDGET_COMBO_CTRS, MEMENTO_COMBO_CTRS, TextFormat.TEXT, m_backend.getControllerMementoStrings().toArray(new String[0]));
        m_comboCC.getController().addSelectionEventListener(new ISelectionEventListener() {
            @Override
            public void selectionChanged(WidgetSelectionEvent event) {
                ComboboxSelectionEvent cse = (ComboboxSelectionEvent) event;
                onSelectCC(cse.getNewValue());
            }
         });
        
        factory.createLabel(topGroupCC, WIDGET_LABEL_CC_CLOCK, MEMENTO_LABEL_CC_CLOCK, CanWizardNLS.LABEL_TEXT_CTRS_CLOCKRATE());
        m_CanCCBaseClockRateTextField = factory.createText(topGroupCC, WIDGET_TEXT_CC_CLOCK, MEMENTO_TEXT_CC_CLOCK, TextFormat.INTEGER);
        
        // Shows whether the clock rate is entered by hand or follows the CPU clock; the text comes
        // from onSelectCC.
        m_canControllerClockRateInfo = createBrowser(factory, topGroup, WIDGET_LABEL_CC_CLOCK, MEMENTO_LABEL_CC_CLOCK);
        
        SWTGroup filterSysReq = factory.createGroup(topGroup, "filterSysReq", GroupDecoration.NONE, GroupLayout.HORIZONTAL, ""); //$NON-NLS-1$
        factory.createLabel(filterSysReq, WIDGET_LABEL_FILTER_SYS, MEMENTO_LABEL_FILTER_SYS, CanWizardNLS.LABEL_FILTER_SYS_REQS());
        SWTCheckBox checkBoxFilterSysReq = factory.createCheckBox(filterSysReq, WIDGET_CHECK_BOX_FILTER_SYS, "FILTER_SYS_CHECK_BOX"); //$NON-NLS-1$

        m_canBitTimingTable = createBitTimingTable(topGroup, WIDGET_TABLE_BT_CAN, "BIT_TIMINGS_CAN", CanWizardNLS.LABEL_TABLE_BTS_CAN(), factory, BTT_ADAPTOR_CAN); //$NON-NLS-1$
        m_canBRInfo = createBrowser(factory, topGroup, WIDGET_LABEL_CAN_BR, MEMENTO_LABEL_CAN_BR);
        
        m_canFDBitTimingTable = createBitTimingTable(topGroup, WIDGET_TABLE_BT_CANFD, "BIT_TIMINGS_CANFD", CanWizardNLS.LABEL_TABLE_BTS_CANFD(), factory, BTT_ADAPTOR_CANFD); //$NON-NLS-1$
        m_canFDBRInfo = createBrowser(factory, topGroup, WIDGET_LABEL_CAN_BR, MEMENTO_LABEL_CAN_BR);
        
        // The value converter serves as a change hook. On "true" it applies the system-model
        // constraints to every known controller's bit timings. For any value, including
        // unchecking, it refreshes both tables so BitTimingRowFilter runs again, and it accepts
        // every value by returning true. Unchecking does not undo the constraints here.
        checkBoxFilterSysReq.setValueConverter(new ValueConverter() {
            @Override
            public boolean doVerifyValue(String original, String value) {
                if ("true".equals(value)) { //$NON-NLS-1$
                    for (String ctrMem: m_backend.getControllerMementoStrings()) {
                        Controller ctr = m_backend.getControllerByMementoString(ctrMem);
                        if (ctr != null) {
                            ctr.applySysModelConstraintsToBitTimings();
                        }
                    }
                }
                
                m_canBitTimingTable.refresh();
                m_canFDBitTimingTable.refresh();
                return true;
            }
        });
        
        // Layout runs once, after all widgets have been added.
        factory.layout(parent);
    }
    
    /**
     * All info browsers start empty and share one size; their text is set later by onSelectCC.
     */
    private SWTBrowser createBrowser(WidgetFactory factory, SWTGroup group, String widgetId, String mementoId) {
        return factory.createBrowser(group, widgetId, mementoId, "", INFO_LINE_SPAN_HOR, INFO_LINE_SPAN_VERT, INFO_LINE_WIDTH, INFO_LINE_HEIGHT, true); //$NON-NLS-1$
    }
    
    /**
     * Steps run in a fixed order: the column descriptions are built, the table is created, the
     * column adaptors are attached using the new table's controller, then the selection listener
     * and the row filter are added. It returns the configured table.
     */
    private SWTTable createBitTimingTable(SWTGroup parent, String widgetId, String mementoId, String label, WidgetFactory factory, BusSystemBitTimingTableAdaptor adaptor) {
        SWTColumnDescription[] btCols = adaptor.getColumnDescriptions();
        SWTTable ret = factory.createTable(parent, widgetId, mementoId, label, NUMBER_DISPLAY_ROWS, btCols, FLAGS);
        adaptor.setColumnAdaptors(btCols, ret.getController());
        
        ret.getController().addSelectionEventListener(new ISelectionEventListener() {
            // The table and selector are captured once, when the table is built.
            private final SWTTable m_swtTable = ret;
            private final Consumer<Pair<Controller, BitTiming>> m_ccSelector = adaptor.getCCSelector();
            
            @Override
            public void selectionChanged(WidgetSelectionEvent event) {
                if (event instanceof TableSelectionEvent) {
                    LinkedList<Memento> selBTs = GUIHelper.getSelectedRowMementos(m_swtTable);
                    // The controller is looked up from the memento at event time, so selections
                    // always go to the controller currently shown in the combo.
                    Controller cc = getSelectedController();
                    // Nothing is stored when no row is selected or no controller is chosen;
                    // otherwise only the first selected row is used.
                    if (!selBTs.isEmpty() && cc != null) {
                        DataObjectMemento memBitTiming = (DataObjectMemento) selBTs.get(0);
                        m_ccSelector.accept(new Pair<Controller, BitTiming>(cc, (BitTiming) memBitTiming.getDataObject()));
                    }
                }
            }
        });
        
        ret.getController().setRowFilter(new BitTimingRowFilter(m_backend, ret, adaptor.getFilterGetter()));
        
        return ret;
    }
    
    @Override
    public void doShow() {
        super.doShow();
        if (m_backend.getControllerMementoStrings().size() > 0) {
            selectCC();
        }
     }
    
    /**
     * Prefers the controller stored in the memento and falls back to the first backend controller;
     * for example, with nothing stored and controllers "A" and "B", "A" is shown.
     */
    public void selectCC() {
        String selectedCCString = getBackend().getMemento().getString(CanAsBitTimingPage.MEMENTO_COMBO_CTRS);
        String firstCCString = m_backend.getControllerMementoStrings().iterator().next();
        onSelectCC ( selectedCCString != null ? selectedCCString : firstCCString );
    }

    @Override
    public void doInit(AbstractBackend backend) {
        super.doInit(backend);
        m_backend = (CanAsBitTimingWizard) backend;
        m_backend.init();
     }
    
    /**
     * Returns null when the memento holds no combo value; otherwise it returns whatever
     * getControllerByMementoString returns for that string.
     */
    private Controller getSelectedController() {
        Controller ret = null;
        String memString = m_backend.getMemento().getString(MEMENTO_COMBO_CTRS);
        if (memString != null) {
            ret = m_backend.getControllerByMementoString(memString);
        }
        return ret;
    }

    /**
     * Updates the whole page for one controller: the baud rate info, both tables and their
     * selections, the clock rate field and its hint.
     */
    private void onSelectCC(String memString) {
        Controller cc = m_backend.getControllerByMementoString(memString);
        m_canBRInfo.setText(getBitTimingInfo("CAN", cc.getCANBaudRateString(), cc.getCANSystemModelFilterInfo())); //$NON-NLS-1$
        m_canBRInfo.redraw();
        
        String canFDBaudRateStr = cc.getCANFDBaudRateString();
        // The CAN FD info stays empty when the controller has no CAN FD baud rate string.
        m_canFDBRInfo.setText(canFDBaudRateStr != null ? getBitTimingInfo("CAN FD", canFDBaudRateStr, cc.getCANFDSystemModelFilterInfo()) : "");  //$NON-NLS-1$//$NON-NLS-2$
        m_canFDBRInfo.redraw();
        
        // Each call passes the bus-specific getter and fallback selector, so a controller with no
        // selected timing gets its first one chosen before the table is redrawn.
        updateGrid(cc, (cc1) -> cc1.getSelectedCANBitTiming(), (cc1) -> cc1.selectFirstCANBitTiming(), m_canBitTimingTable);
        updateGrid(cc, (cc1) -> cc1.getSelectedCANFDBitTiming(), (cc1) -> cc1.selectFirstCANFDBitTiming(), m_canFDBitTimingTable);

        Controller.CanCCBaseClockRate ccBaseClockrate = cc.getBaseClockRate();
        SWTTextController textController = (SWTTextController) m_CanCCBaseClockRateTextField.getController();
        // The clock rate is written into the memento under the field's path, and doUpdateView then
        // copies it into the widget; the field is editable only when the rate is read-write.
        textController.getMemento().setInteger(m_CanCCBaseClockRateTextField.getController().getWidgetMementoPath(), ccBaseClockrate.getClockRate());
        m_CanCCBaseClockRateTextField.setEnabled(ccBaseClockrate.isReadWrite());
        textController.doUpdateView(null);
        
        m_canControllerClockRateInfo.setText(getCanControllerClockInfo(cc));
        m_canControllerClockRateInfo.redraw();
    }
    
    /**
     * When the controller has no selected bit timing, selBTSetter picks the first one. The grid is
     * refreshed so the row filter runs for the current controller. The selection is then set by
     * the timing's memento index, or 0 when there is still none. The index is used only if the
     * grid has more rows than it; for example, index 3 with 3 rows leaves the selection unchanged.
     */
    private void updateGrid(Controller cc, Function<Controller, BitTiming> selBTGetter, Function<Controller, BitTiming> selBTSetter, SWTTable grid) {
        BitTiming bt = selBTGetter.apply(cc);
        if (bt == null) {
           bt = selBTSetter.apply(cc);
        }
        grid.refresh();
        int index = bt != null ? bt.getMemento().getIndex() : 0;
        if (grid.getNumberOfRows() > index) {
            grid.setSelection(index);
        }
    }
    
    /**
     * Builds the baud rate label and then one entry for each system requirement pair, joined by ",
     * "; an empty list gives the baud rate label alone.
     */
    private String getBitTimingInfo(String busType, String baudRateString, List<Pair<String, String>> sysReqInfo) {
        StringBuilder b = new StringBuilder();
        b.append(CanWizardNLS.LABEL_BR_INFO(busType, baudRateString));
        for (Iterator<Pair<String, String>> it = sysReqInfo.iterator(); it.hasNext();) {
            Pair<String, String> info = it.next();
            b.append(CanWizardNLS.LABEL_BR_SYSREQ(info.getFirst(), info.getLast()));
            if (it.hasNext()) {
                b.append(", "); //$NON-NLS-1$
            }
        }
        
        return b.toString();
    }
    
    /**
     * The hint depends on whether the base clock rate is read-write (entered by hand) or read-only
     * (taken from the CPU clock reference), and it is wrapped in the common clock rate label.
     */
    private String getCanControllerClockInfo(Controller cc) {
        Controller.CanCCBaseClockRate baseClockRate = cc.getBaseClockRate();
        String clockRateHint = baseClockRate.isReadWrite()
            ? CanWizardNLS.LABEL_CONTROLLER_CLOCK_RATE_MANUAL(cc.getName())
            : CanWizardNLS.LABEL_CONTROLLER_CLOCK_RATE_CPU_CLOCK_REF(cc.getName());
        return CanWizardNLS.LABEL_CONTROLLER_CLOCK_RATE(clockRateHint);
    }

    /**
     * Shows a modal error box about an invalid controller clock rate over the active shell, and
     * does nothing when no shell is active.
     */
    public void issueInvalidCCClockRateMsgBox() {
        Display display = Display.getDefault(); 
        Shell parentShell = display.getActiveShell();
        if (parentShell != null) {
            MessageBox box = new MessageBox(parentShell, SWT.ICON_ERROR | SWT.OK);
            box.setText(CanWizardNLS.LABEL_MSGBOX_INVALID_CC_CLOCK_RATE_HEADER_TEXT());
            box.setMessage(CanWizardNLS.LABEL_MSGBOX_INVALID_CC_CLOCK_RATE_MESSAGE());
            box.open();
        }
    }
}
