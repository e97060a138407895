/*
 * Static helpers shared by the HOH assignment pages. They build table column descriptions from two
 * fixed column tables, read the selected rows of a form table back as data objects, show
 * log-backed message boxes and dialogs, and write PDU and HOH summary strings into the root
 * memento. Column descriptions are built fresh from HOH_COL_DATA or PDU_COL_DATA, and then the
 * controller column's placeholder range is replaced with the real controller names. The summaries
 * and the controller filter both read the "CTRS_COMBO" memento value, where "<all>" selects every
 * controller.
 */
package lorlara.tresos.canwizard.hohassignment.gui;

import lorlara.tresos.canwizard.datamodel.AbstractDataObject;
import lorlara.tresos.canwizard.generated.nls.CanWizardNLS;
import lorlara.tresos.canwizard.hohassignment.backend.BackendHelper;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.DataObject;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.canwizard.internal.IntegerParser;
import lorlara.tresos.canwizard.memento.DataObjectMemento;
import lorlara.tresos.guidedconfig.api.gui.WidgetFactory.TextFormat;
import lorlara.tresos.guidedconfig.api.gui.form.SWTColumnDescription;
import lorlara.tresos.guidedconfig.api.gui.form.SWTComboBox;
import lorlara.tresos.guidedconfig.api.gui.form.SWTTable;
import lorlara.tresos.guidedconfig.api.gui.form.ValueConverter;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;
import lorlara.tresos.guidedconfig.api.memento.Memento;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.log.Log;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class GUIHelper {

	/**
	 * Immutable data for one table column, from which fresh description objects are built for each
	 * table; a non-null comboValueRange makes it a combo column.
	 */
	private static class SWTColumnData {
		
		public final String name;
		public final String mementoId;
		public final TextFormat textFormat;
		public final String[] comboValueRange;
		public final String defaultValue;
		public final int width;
		public final boolean editable;
		public final ValueConverter valueConverter;

		private SWTColumnData(String name, String mementoId, TextFormat textFormat, String[] comboValueRange,
				String defaultValue, int width, boolean editable, ValueConverter valueConverter) {
			this.name = name;
			this.mementoId = mementoId;
			this.textFormat = textFormat;
			// The range is cloned so later changes to the caller's array do not alter the column.
			this.comboValueRange = comboValueRange == null ? null : comboValueRange.clone();
			this.defaultValue = defaultValue;
			this.width = width;
			this.editable = editable;
			this.valueConverter = valueConverter;
		}
		
		/**
		 * Uses the combo constructor when a value range is set, and then textFormat is not passed;
		 * otherwise it builds a text column with the given format. The converter is set only when
		 * one was given.
		 */
		public SWTColumnDescription makeColumnDescription() {
			SWTColumnDescription ret = null;
			if (comboValueRange == null) {
				ret = new SWTColumnDescription(name, mementoId, textFormat, width, defaultValue);
			} else {
				ret = new SWTColumnDescription(name, mementoId, width, comboValueRange, defaultValue);
			}
			ret.setEditable(editable);
			if (valueConverter != null) {
				ret.setValueConverter(valueConverter);
			}
			return ret;
		}
		
		/**
		 * Takes the arguments in the order the column tables use (format, width, default, range)
		 * and reorders them for the constructor.
		 */
		public static SWTColumnData mk(String name, String mementoId, TextFormat textFormat, int width,
				String defaultValue, String[] comboValueRange, boolean editable, ValueConverter valueConverter) {
			return new SWTColumnData(name, mementoId, textFormat, comboValueRange, defaultValue, width, editable, valueConverter);
		}
		
		
	}
	
	
	/**
	 * One converter instance serves both editable filter columns of the HOH table.
	 */
	private static final FilterValueConverter FILTER_CONVERTER = new FilterValueConverter();
	
	/**
	 * Column indices into PDU_COL_DATA and HOH_COL_DATA; they must stay in step with the array
	 * order: index 1 is "CTR" in the PDU table and "CONTROLLER" in the HOH table, index 8 is
	 * "HOH_SHARING" and index 4 is "DIR".
	 */
	public static final int TABLE_PDUS_COL_CTR = 1;
	public static final int TABLE_PDUS_COL_HOH_SHARING = 8;
	
	public static final int TABLE_HOHS_COL_CONTROLLER = 1;
	public static final int TABLE_HOHS_COL_DIR = 4;

	/**
	 * Matches the index of the OK label among the buttons built by askMessage, so callers compare
	 * its result against this value.
	 */
	public static final int ASK_MESSAGE_OK_ID = 0;
	
	/**
	 * Columns of the HOH table; the second argument is each cell's memento key. The controller
	 * column's "<undefined>" range is only a placeholder, replaced in createHOHColumnDescriptions,
	 * and only the filter mask and filter value columns go through FILTER_CONVERTER.
	 */
	private static final SWTColumnData HOH_COL_DATA[] = {
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_HOHS_COL_NAME(), "NAME", TextFormat.TEXT, 100, "", null, true, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_HOHS_COL_CONTROLLER(), "CONTROLLER", TextFormat.TEXT, 100, "<undefined>", new String[]{"<undefined>"}, true, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_HOHS_COL_HANDLE_TYPE(), "HANDLE_TYPE", TextFormat.TEXT, 100, "0", null, false, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_HOHS_COL_CANID_TYPE(), "CANID_TYPE", TextFormat.TEXT, 100, "", null, false, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_HOHS_COL_DIR(), "DIR", TextFormat.TEXT, 50, "Tx", new String[]{"Rx", "Tx"}, true, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_HOHS_COL_PDU_COUNT(), "PDU_COUNT", TextFormat.INTEGER, 50, "0", null, false, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_HOHS_COL_TOTAL_PDU_COUNT(), "TOTAL_PDU_COUNT", TextFormat.INTEGER, 75, "0", null, false, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_HOHS_COL_FILTER_MASK(), "FILTER_MASK", TextFormat.TEXT, 75, "", null, true, FILTER_CONVERTER),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_HOHS_COL_INV_FILTER_MASK(), "INV_FILTER_MASK", TextFormat.TEXT, 75, "", null, false, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_HOHS_COL_FILTER_VALUE(), "FILTER_VALUE", TextFormat.TEXT, 75, "", null, true, FILTER_CONVERTER),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_HOHS_COL_MINFILTER_MASK(), "MINFILTER_MASK", TextFormat.TEXT, 85, "", null, false, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_HOHS_COL_MINFILTER_VALUE(), "MINFILTER_VALUE", TextFormat.TEXT, 75, "", null, false, null)		
	};
	
	/**
	 * Columns of the PDU table. Only the controller and HOH sharing columns are editable, both as
	 * combos whose one-entry ranges are placeholders.
	 */
	private static final SWTColumnData PDU_COL_DATA[] = {
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_PDUS_COL_NAME(), "NAME", TextFormat.TEXT, 150, "", null, false, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_PDUS_COL_CCNAME(), "CTR", TextFormat.TEXT, 125, "<undefined>", new String[]{"<undefined>"}, true, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_PDUS_COL_CANID(), "CANID", TextFormat.TEXT, 75, "0", null, false, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_PDUS_COL_MAXCANID(), "MAXCANID", TextFormat.TEXT, 75, "0", null, false, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_PDUS_COL_CANID_TYPE(), "CANID_TYPE", TextFormat.TEXT, 100, "", null, false, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_PDUS_COL_PROTOCOL(), "PROTOCOL", TextFormat.TEXT, 75, "", null, false, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_PDUS_COL_DIR(), "DIR", TextFormat.TEXT, 50, "", null, false, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_PDUS_COL_HOH(), "HOH", TextFormat.TEXT, 125, "", null, false, null),
		SWTColumnData.mk(CanWizardNLS.LABEL_TABLE_PDUS_COL_BUF(), "HOH_SHARING", TextFormat.TEXT, 75, "n/a", new String[]{"n/a"}, true, null)
	};

	private GUIHelper() {
	}

	/**
	 * Checks filter mask and filter value input: a few fixed non-numeric entries pass as they are,
	 * and anything else must parse as a non-negative decimal, or as hexadecimal when prefixed with
	 * "0x".
	 */
	public static class FilterValueConverter extends ValueConverter {

		private static final Set<String> VALID_NON_NUM_VALS = new LinkedHashSet<>(Arrays.asList(
				new String[]{"0x", "n/a", ""}));
		
		@Override
		public boolean doVerifyValue(String original, String value) {
			// The set holds "0x", "n/a" and the empty string, so a half-typed prefix or a cleared
			// cell is accepted.
			if (VALID_NON_NUM_VALS.contains(value)) {
				return true;
			}
			int radix = 10;
			// Only strings longer than two characters lose the prefix, since "0x" alone was
			// already accepted above. Example: "0x1F" becomes "1F" parsed in base 16, while "31"
			// is parsed in base 10.
			if (value.length() > 2 && value.substring(0, 2).equals("0x")) {
				value = value.substring(2);
				radix = 16;
			}
			// The value passes only when IntegerParser, given -1 as its second argument, yields
			// zero or more.
			return IntegerParser.parse(value, -1, radix) >= 0;
		}
		
	}

	
	
	
	/**
	 * Returns a list of Mementos representing the currently selected rows of a
	 * form table.
	 */	
	public static LinkedList<Memento> getSelectedRowMementos(SWTTable table) {
		LinkedList<Memento> ret = new LinkedList<Memento>();
		// The results follow the order of the indices from getSelections; an empty selection gives
		// an empty list.
		int[] selectedRows = table.getSelections();
		Memento[] selectedRowMementos = new Memento[selectedRows.length];
		for (int i = 0; i < selectedRowMementos.length; i++) {
			Memento selMem = table.getController().getRowMemento(selectedRows[i]);
			ret.add(selMem);
		}
		return ret;
	}

	
	/**
	 * Returns a LinkedList of PDU data objects representing the currently
	 * selected rows of a PDU table.
	 */
	public static LinkedList<PDU> getSelectedPDUs(SWTTable pduTable) {		
		return getSelectedDataObjects(pduTable, PDU.class);
	}
	
	
	/**
	 * Returns a LinkedList of HOH data objects representing the currently
	 * selected rows of a HOH table.
	 */
	public static LinkedList<HOH> getSelectedHOHs(SWTTable hohTable) {
		return getSelectedDataObjects(hohTable, HOH.class);
	}

	/**
	 * Every selected row must be a DataObjectMemento whose object is of the requested class,
	 * otherwise the casts throw ClassCastException.
	 */
	private static <T extends DataObject> LinkedList<T> getSelectedDataObjects(SWTTable table, Class<T> dataObjectClass) {		
		LinkedList<T> ret = new LinkedList<T>();
		for (Memento row : getSelectedRowMementos(table)) {
			AbstractDataObject o = ((DataObjectMemento)row).getDataObject();
			T elem = dataObjectClass.cast(o);
			ret.add(elem);
		}
		return ret;
	}
	

	public static void logErrorMessages(APIOperationStatus status) {
		logMessages(status, SWT.ICON_ERROR | SWT.OK, CanWizardNLS.LABEL_MSGBOX_ERROR());
	}


	public static void logInfoMessages(APIOperationStatus status) {
		logMessages(status, SWT.ICON_INFORMATION | SWT.OK, CanWizardNLS.LABEL_MSGBOX_INFO());
	}
	
	
	/**
	 * The status is always logged. The message box appears only when the default display has an
	 * active shell, and because these are SWT widget calls they must run on the UI thread.
	 */
	private static void logMessages(APIOperationStatus status, int style, String text) {
		Log.log(status);
		Display display = Display.getDefault();
		Shell parentShell = display.getActiveShell();
		if (parentShell != null) {
	          MessageBox box = new MessageBox(parentShell, style);
			  box.setMessage(status.getErrorMessage(true, false));
			  box.setText(text);
			  box.open();
		}
	}

	
	/**
	 * Asks the user with a message box.
	 * 
	 * @return Returns the id of the clicked button as {@link IDialogConstants}
	 *         int-ID: IDialogConstants.OK_ID (0) for OK or IDialogConstants.CANCEL_ID
	 *         (1) for cancel
	 */
	public static int askMessage(String msgBoxQuestion, int msgBoxDefaultAnswer) {
		// Without an active shell no dialog opens, and the caller's default answer is returned
		// unchanged.
		int answer = msgBoxDefaultAnswer;
		Shell shell = Display.getDefault().getActiveShell();
		if (shell != null) {
			answer = doMessageDialog(msgBoxQuestion, shell, 
					new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL},
					MessageDialog.CONFIRM);
		}
		return answer;
	}
	

	public static void confirmMessage(String msgBoxInfo) {
		Shell shell = Display.getDefault().getActiveShell();
		if (shell != null) {
			doMessageDialog(msgBoxInfo, shell,
					new String[]{IDialogConstants.OK_LABEL},
					MessageDialog.INFORMATION);
		}
	}

	
	/**
	 * The default button is the last label: Cancel for the two-button question and OK for the
	 * single-button notice. The result is the index of the pressed button, so OK is 0 in both
	 * cases. The title is always the info label.
	 */
	private static int doMessageDialog(String msgBoxInfo, Shell shell, String[] labels, int icon) {
		MessageDialog dialog =
			new MessageDialog(shell, CanWizardNLS.LABEL_MSGBOX_INFO(), null,
					msgBoxInfo, icon, labels, labels.length-1);
		return dialog.open();
	}


	/**
	 * Counts the PDUs of the controllers matched by the "CTRS_COMBO" selection and writes the text
	 * to "PDU_SUMMARY". Example: one selected controller with three PDUs, one of them without a
	 * HOH, gives total 3 and unassigned 1. The unassignedPDUs set is reported separately, by its
	 * size only.
	 */
	public static void updatePDUSummary(List<Controller> controllers, Memento rootMemento,
			LinkedHashSet<PDU> unassignedPDUs) {
		String selectedCtr = rootMemento.getString("CTRS_COMBO");
		int unassigned = 0;
		int assignedMultiHOH = 0;
		int total = 0;
		for (Controller ctr : controllers) {
			String ctrName = ctr.getName();
			if (isSelectedController(ctrName, selectedCtr)) {				
				Set<PDU> pdusOfCtr = ctr.getPDUs();
				Set<HOH> hohsOfCtr = ctr.getHOHs();
				total += pdusOfCtr.size();
				for (PDU pdu : pdusOfCtr) {
					HOH assignedHOH = pdu.getHOH();
					LinkedHashSet<PDU> pduAsSet = new LinkedHashSet<PDU>();
					pduAsSet.add(pdu);
					if (assignedHOH == null) {
						unassigned++;
					} else if (pdu.getDirection() == PDU.DIRECTION_RX) {
						for (HOH hoh : hohsOfCtr) {
							if (hoh != assignedHOH && hoh.getDirectionType() == PDU.DIRECTION_RX) {
								if (BackendHelper.isHOHProcessingAnyPDU(hoh, pduAsSet)) {
									assignedMultiHOH++;
									break;
								}
							}
						}
					}
				}
			}
		}
		// The "<all>" key is replaced with its display label only after the loop, because the loop
		// needs the raw key.
		if ("<all>".equals(selectedCtr)) {
			selectedCtr = CanWizardNLS.LABEL_SUMMARY_ALL_CTRS();
		}
		String summary = CanWizardNLS.LABEL_PDU_SUMMARY(selectedCtr, total, unassigned);
		if (assignedMultiHOH > 0) {
			summary += CanWizardNLS.LABEL_PDU_SUMMARY_OVERLAP_HOHS(assignedMultiHOH);
		}
		if (unassignedPDUs.size() > 0) {
			summary += CanWizardNLS.LABEL_SUMMARY_UNASSIGNED(unassignedPDUs.size());
		}
		rootMemento.setString("PDU_SUMMARY", summary);
	}


	/**
	 * Uses the same selection rule as updatePDUSummary. A HOH counts as unused when its PDU set is
	 * empty, and the text is stored under "AA_SUMMARY".
	 */
	public static void updateHOHSummary(List<Controller> controllers, Memento rootMemento,
			LinkedHashSet<HOH> unassignedHOHs) {
		String selectedCtr = rootMemento.getString("CTRS_COMBO");
		int totalHOHs = 0;
		int unusedHOHs = 0;
		for (Controller ctr : controllers) {
			String ctrName = ctr.getName();
			if (isSelectedController(ctrName, selectedCtr)) {
				Set<HOH> hohsOfCtr = ctr.getHOHs();
				totalHOHs += hohsOfCtr.size();
				for (HOH hoh : hohsOfCtr) {
					if (hoh.getPDUs().size() == 0) {
						unusedHOHs++;
					}
				}
			}
		}
		if ("<all>".equals(selectedCtr)) {
			selectedCtr = CanWizardNLS.LABEL_SUMMARY_ALL_CTRS();
		}
		String summary = CanWizardNLS.LABEL_HOH_SUMMARY(selectedCtr, totalHOHs, unusedHOHs);
		if (unassignedHOHs.size() > 0) {
			summary += CanWizardNLS.LABEL_SUMMARY_UNASSIGNED(unassignedHOHs.size());
		}
		rootMemento.setString("AA_SUMMARY", summary);
	}


	/**
	 * Builds a new description array on each call, so callers can change ranges on the result
	 * without touching the shared column data.
	 */
	private static SWTColumnDescription[] createColumnDescriptions(SWTColumnData[] columnData) {
		SWTColumnDescription[] ret = new SWTColumnDescription[columnData.length];
		for (int i = 0; i < columnData.length; i++) {
			ret[i] = columnData[i].makeColumnDescription();
		}
		return ret;
	}

	public static SWTColumnDescription[] createPDUColumnDescriptions(List<String> ctrs) {
		SWTColumnDescription[] ret = createColumnDescriptions(PDU_COL_DATA);
		// The controller names replace the placeholder range as given; no "<undefined>" entry is
		// added here.
		ret[TABLE_PDUS_COL_CTR].setRange(ctrs.toArray(new String[0]));
		return ret;
	}

	public static SWTColumnDescription[] createHOHColumnDescriptions(List<String> ctrs) {
		SWTColumnDescription[] ret = createColumnDescriptions(HOH_COL_DATA);
		ret[TABLE_HOHS_COL_CONTROLLER].setRange(ctrs.toArray(new String[0]));
		return ret;
	}

	public static void setCcConfigComboEnablementAndToolTip(AbstractPage bufferAssignmentPage, String toolTipText, boolean enableCcConfigCombo) {
		// The widget is looked up on the page by its id and cast through Object to the combo type;
		// the same id is passed to the controller to switch enablement.
		SWTComboBox comboCCConfig = (SWTComboBox) (Object) bufferAssignmentPage.getWidget("WIDGET_COMBO_CC_CONFIG");
		comboCCConfig.setToolTipText(toolTipText);
		comboCCConfig.getController().doChangeEnablement("WIDGET_COMBO_CC_CONFIG", enableCcConfigCombo);
	}
	

	/**
	 * "<all>" matches any controller; otherwise the two names must be equal.
	 */
	public static boolean isSelectedController(String ccName, String selCCName) {
		return "<all>".equals(selCCName) || selCCName.equals(ccName);
	}
	
}
