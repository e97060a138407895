/*
 * Backend of the CAN buffer-assignment wizard: it loads the CanIf configuration for the chosen
 * multi-config into controllers, PDUs and HOHs, lets the pages assign PDUs to HOHs, validates the
 * result and writes it back inside a data-model transaction. loadData and setupDataModel fill the
 * shared collections and the memento tables. doHandleUpdatedData then routes each changed memento
 * path to a correction routine for the row's data object. The m_updatingFromDataModel flag mutes
 * that routing while the backend itself writes to the mementos. doRun calls saveData, which hands
 * the same collections to the writer.
 */
package lorlara.tresos.canwizard.hohassignment.backend;

import lorlara.tresos.autosar2.api.ecuresource.EcuResourceProperties;
import lorlara.tresos.canwizard.ConfigHandle;
import lorlara.tresos.canwizard.autoassignment.IAssignmentPolicy;
import lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy.DefaultAssignmentPolicy;
import lorlara.tresos.canwizard.generated.nls.CanWizardNLS;
import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.canwizard.hohassignment.gui.BufferAssignmentPage;
import lorlara.tresos.canwizard.hohassignment.gui.CanAsMultiPage;
import lorlara.tresos.canwizard.hohassignment.gui.GUIHelper;
import lorlara.tresos.canwizard.hohassignment.gui.MultiConfigSelectionPage;
import lorlara.tresos.canwizard.hohassignment.readwrite.CanWizardBackEnd;
import lorlara.tresos.canwizard.hohassignment.readwrite.HOHGroupHelper;
import lorlara.tresos.canwizard.hohassignment.readwrite.Reader;
import lorlara.tresos.canwizard.hwconstraints.ControllerConfig;
import lorlara.tresos.canwizard.hwconstraints.HOHGroup;
import lorlara.tresos.canwizard.hwconstraints.MCUConfig;
import lorlara.tresos.canwizard.internal.ModuleConfigHelper;
import lorlara.tresos.canwizard.memento.CanAsMementoFactory;
import lorlara.tresos.canwizard.memento.DataObjectMemento;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.guidedconfig.api.backend.AbstractBackend;
import lorlara.tresos.guidedconfig.api.backend.ValidationResult;
import lorlara.tresos.guidedconfig.api.context.ECUConfigContext;
import lorlara.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;
import lorlara.tresos.guidedconfig.api.memento.AbstractMementoFactory;
import lorlara.tresos.guidedconfig.api.memento.Memento;
import lorlara.tresos.launcher2.api.module.ModuleVersion;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.log.Log;
import lorlara.tresos.lib2.api.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class CanWizard extends AbstractBackend {

	/**
	 * Sorts results by ascending severity through subtraction; for severities 4 and 1 the result
	 * is 3, so the severity-1 result is placed first.
	 */
	public static final Comparator<ValidationResult> VALIDATION_RESULT_COMPARATOR = 
			new Comparator<ValidationResult>() {
				public int compare(ValidationResult validationResult1,
						ValidationResult validationResult2) {
					int sev1 = validationResult1.getStatus().getSeverity();
					int sev2 = validationResult2.getStatus().getSeverity();
					return sev1 - sev2;
				}
			};
	private static final String MEMENTO_PATH_COMBO_FILTER_ACTION = "/FILTER_ACTION_COMBO";
	public static final String MEMENTO_PATH_COMBO_CTRS = "/CTRS_COMBO";
	private static final String MEMENTO_PATH_HOH_TABLE_END_FILTER_VALUE = "/FILTER_VALUE";
	private static final String MEMENTO_PATH_HOH_TABLE_END_FILTER_MASK = "/FILTER_MASK";
	private static final String MEMENTO_PATH_HOH_TABLE_END_COL_CTR = "/CONTROLLER";
	private static final String MEMENTO_PATH_HOH_TABLE_END_COL_NAME = "/NAME";
	private static final String MEMENTO_PATH_PDU_TABLE_END_COL_HOH = "/HOH";
	private static final String MEMENTO_PATH_HOH_TABLE_START = "/HOHS/";
	private static final String MEMENTO_PATH_PDU_TABLE_END_COL_CTR = "/CTR";
	private static final String MEMENTO_PATH_PDU_TABLE_END_HOH_SHARE = "/HOH_SHARING";
	private static final String MEMENTO_PATH_PDU_TABLE_START = "/PDUS";
	private static final String MEMENTO_PATH_MULTI_CONFIG_COMBO = "/COMBO_MULTI_CONFIG";
	public static final String MEMENTO_PATH_COMBO_CC_CONFIG = "/CC_CONFIG_COMBO";
	
	private static final String MEMENTO_ROOT_PATH_SELECTED_CTRL_CONFIGS = "SELECTED_CONTROLLER_CONFIGS";
	

	private static final CanAsMementoFactory MEMENTO_FACTORY = new CanAsMementoFactory();

	/**
	 * Cleared at the start of loadData and set only when the selected multi-config was found;
	 * doValidate and doHandleUpdatedData do nothing while it is false.
	 */
	protected boolean m_dataLoaded = false;

	/**
	 * PDUs and HOHs are assigned to the backend during the loading of the
	 * config. They are referenced by the related memento lists (PDU Table and
	 * HOH Table) and contain the internal data of the can wizard config. 
	 * 
	 * Assignment is necessary, because sorting and filtering manipulate the 
	 * memento list arbitrarily as does the operation history.
	 * To relate the object with the associated memento data during 
	 * memento handling (table content handling), the memento.getDataObject()
	 * interface is used. The getDataObject() of the memento returns the data
	 * object previously assigned to the memento.
	 */
	private LinkedHashSet<PDU> m_PDUs = new LinkedHashSet<PDU>();
	/**
	 * The code here keeps m_HOHs as the HOHs without a controller: correctHOHCtrAssignment adds an
	 * HOH whose controller is null, and every path that sets a controller removes it. m_PDUs is
	 * maintained the same way for PDUs.
	 */
	private LinkedHashSet<HOH> m_HOHs = new LinkedHashSet<HOH>();
	
	private List<Controller> m_Controllers = new LinkedList<Controller>();
	private MCUConfig m_MCUConfig = null;
	private ConfigHandle m_ConfigHandle = null;
	public static final String ALL_CONTROLLERS = "<all>";
	public static final String RES_HTHS_DEFAULT = "1";
	
	/**
	 * Set around writes the backend makes to the mementos itself, so doHandleUpdatedData ignores
	 * the resulting change notifications instead of reacting to them again.
	 */
	private boolean m_updatingFromDataModel = false;
	/**
	 * Becomes true the first time the buffer-assignment page is shown; readers use
	 * isInitialized().
	 */
	private boolean m_isInitialized = false;
	
	protected MCUConfig getMCUConfig() {
		return m_MCUConfig;
	}



	@Override
	public AbstractMementoFactory doGetMementoFactory() {
		return MEMENTO_FACTORY;
	}

	@Override
	public APIOperationStatus doIsAvailable() {
		
		APIOperationStatus status = APIOperationStatus.getOkStatus();

		// The checks run inside the callback given to ModuleConfigHelper for the CanIf module,
		// with getFirst() as its configuration. Each problem found is added to the returned
		// status, which otherwise stays ok.
		ECUConfigContext ecuCC = (ECUConfigContext) getContexts().get("ECUConfigContext");

		ModuleConfigHelper.consumeModuleConfigOrIssueError(ecuCC, "CanIf", status, canIfModVer -> {
			boolean isConfigTimeSupportEnabled = ConfigTimeHelper.isConfigTimeSupportEnabled(canIfModVer.getFirst());
			if (isConfigTimeSupportEnabled) {
				status.addStatus(CanWizardOperationStatus.CONFIG_TIME_SUPPORT_ENABLED());
			}

			if (Reader.getMultipleConfigurationNames(ecuCC).length == 0) {
				status.addStatus(CanWizardOperationStatus.NO_MULTI_CONFIG_AVAILABLE());
			}
		});

		return status;
	}
	
	/**
	 * Only the buffer-assignment page needs work here: its combos and both summaries are refreshed
	 * from the current collections, and the Previous button is disabled once it is shown.
	 */
	public synchronized void doShowPage(AbstractPage page) {
		
		if (page instanceof BufferAssignmentPage) {
			((BufferAssignmentPage) page).updateCombos();
			GUIHelper.updatePDUSummary(getControllers(), getMemento(), m_PDUs);
			GUIHelper.updateHOHSummary(getControllers(), getMemento(), m_HOHs);
			m_isInitialized = true;
			getPage().setPreviousButtonEnable(false);
		}

	}

	public String getSelectedMultiConfig() {
		Memento rootMemento = getMemento();
		return rootMemento.getString("COMBO_MULTI_CONFIG");
	}

	/**
	 * The PDU table memento name carries the selected multi-config name, so each multi-config has
	 * its own table; for a selection "Cfg1" the name is "PDUSCfg1", and the path "/PDUSCfg1…"
	 * still matches the "/PDUS" prefix tested in doHandleUpdatedData.
	 */
	public String getPDUTableMementoString() {
		return "PDUS" + getSelectedMultiConfig();
	}

	@Override
	public List<ValidationResult> doValidate() {

		ArrayList<ValidationResult> result = new ArrayList<ValidationResult>();
		
		AbstractPage multiPage = getPage();
		// With data loaded but no config handle, the read failed: an INVALID_CONFIGURATION error
		// is reported and Next is disabled. On the multi-config selection page Next is just
		// enabled; only the later pages get the full data checks.
		if (m_dataLoaded) {
			if (m_ConfigHandle == null) {
				result.add(new ValidationResult(getMemento().getPath(), CanWizardOperationStatus.INVALID_CONFIGURATION()));
				multiPage.setNextButtonEnable(false);
			} else {
				if (((CanAsMultiPage)multiPage).getCurrentPage() instanceof MultiConfigSelectionPage) {
					multiPage.setNextButtonEnable(true);
				} else {
					result.addAll(validateData());
				}
			}
		}
		
		Collections.sort(result, VALIDATION_RESULT_COMPARATOR);
		return result;
	}



	/**
	 * Runs five independent checks that append to one list. The PDUs and HOHs come from the
	 * memento table rows, so only objects with a row in the tables are checked.
	 */
	public ArrayList<ValidationResult> validateData() {
		ArrayList<ValidationResult> result = new ArrayList<ValidationResult>();

		ValidateHelper.checkForUnAssignedPdus(result, getAllPDUs());
		ValidateHelper.checkForUselessFilterMasks(result, getAllHOHs());
		ValidateHelper.checkForOverlappingFilterMasks(result, getAllHOHs());
		ValidateHelper.checkFilterMaskAgainstPdus(result, getAllHOHs());
		ValidateHelper.checkForUnassignedMCUHOHs(result, getAllHOHs(), getControllers());
		
		return result;
	}

	/**
	 * The HOH mementos are disposed and the collections cleared only when the multi-config context
	 * is found. If it is missing, the old data stays in place, but m_dataLoaded remains false.
	 */
	public void loadData(APIOperationStatus status, String selectedMultiConfig) {

		m_dataLoaded = false;

		ECUConfigContext ecuCC = (ECUConfigContext) getContexts().get("ECUConfigContext");
		
		EcuResourceProperties ecuProps = getEcuResourceProperties(ecuCC);
		DCtxt selectedMultiConfigDCtxt = getSelectedMultiConfigDCtxt(ecuCC, selectedMultiConfig);
		if (selectedMultiConfigDCtxt != null) {
			setupDataModel(ecuCC, ecuProps, selectedMultiConfigDCtxt, status);
			m_dataLoaded = true;
		}
		
		Log.log(status);
	}

	/**
	 * Fails with IllegalStateException when no resource properties exist for the context's target
	 * and derivate attributes, since MCUConfig cannot be built without them.
	 */
	private EcuResourceProperties getEcuResourceProperties(ECUConfigContext ecuCC) {
		String derivate = (String) ecuCC.getAttribute("derivate");
		String target = (String) ecuCC.getAttribute("target");
		EcuResourceProperties ret = EcuResourceProperties.getEcuResourceProperties(ecuCC.getDCtxt(), target, derivate);
		if (ret == null) {
			throw new IllegalStateException(
					CanWizardOperationStatus.NO_RESOURCES_FOR_TGT_DERIVATE(target, derivate).getMessage(true, false));
		}
		return ret;
	}

	private DCtxt getSelectedMultiConfigDCtxt(ECUConfigContext ecuCC, String selectedMultiConfig) {
		// A one-element list serves as a mutable holder because the lambda cannot assign a local
		// variable; it stays null when the callback does not run or the xpath finds nothing.
		// Statuses issued during this lookup go to a fresh ok status that is then discarded.
		List<DCtxt> ret = Arrays.asList((DCtxt)null);
		ModuleConfigHelper.consumeModuleConfigOrIssueError(ecuCC, "CanIf", APIOperationStatus.getOkStatus(), canIfModVer -> {
			DCtxt canIfCfg = canIfModVer.getFirst();
			ret.set(0, canIfCfg.xpath.get("CanIfInitCfg/" + selectedMultiConfig));
		});
		return ret.get(0);
	}

	private void setupDataModel(ECUConfigContext ecuCC, EcuResourceProperties ecuProps,
			DCtxt selectedMultiConfigDCtxt, APIOperationStatus status) {
		
		m_MCUConfig = new MCUConfig(ecuProps, status);
		
		// The collections are emptied and the old HOH mementos disposed before reading, because
		// readConfiguration fills these same collections in place.
		m_PDUs.clear();
		m_Controllers.clear();
		m_HOHs.clear();
		disposeAllHOHMementos();
		
		ModuleConfigHelper.consumeModuleConfigOrIssueError(ecuCC, "Can", status, canCfgAndVersion -> {
			ModuleVersion canRelVer = canCfgAndVersion.getLast();
			m_ConfigHandle = CanWizardBackEnd.readConfiguration(selectedMultiConfigDCtxt, canRelVer, m_PDUs,
					m_Controllers, m_HOHs, 
					new ResourceManager(m_MCUConfig, this), status, this);
			// The follow-up steps need a successful read. Mementos whose data object is null are
			// dropped, and derived HOH values are recomputed. The user may then place unassigned
			// MCU-level HOHs.
			if (m_ConfigHandle != null) {
				disposeObsoletePDUMementos();
				updateCalculatedParamsOfAllHOHs();
				assignMCUHOHsIfNotAssigned();
			}
			// The undo history is reset after every load, whether or not the read succeeded, so
			// undo cannot step back into the previously loaded configuration.
			getMementoOperationHandler().resetOperationHistory();
		});
	}

	
	/**
	 * Runs only when unassigned MCU-level HOHs exist and the user confirms the question with OK.
	 * The target controller is chosen anew for each HOH, so each pick sees the assignments made
	 * before it.
	 */
	public void assignMCUHOHsIfNotAssigned() {
		List<HOH> unassignedMCUlvlHOHs = getUnassignedMCULevelHOHs();
		if ((unassignedMCUlvlHOHs.size() > 0) && ( GUIHelper.askMessage(CanWizardNLS.MSGBOX_QUEST_AUTOASSIGN_HOH(), GUIHelper.ASK_MESSAGE_OK_ID) == GUIHelper.ASK_MESSAGE_OK_ID)) {
			List<PDU> pduList = new LinkedList<PDU>();
			
			for (Controller controller: getControllers()) {
				pduList.addAll(controller.getPDUs());
			}
			for (HOH hoh : unassignedMCUlvlHOHs) {
				Controller leastUsedCtrl = getControllerWithHighestLoadFactor(getControllers());
				if (leastUsedCtrl != null) {
					hoh.setController(leastUsedCtrl);
					m_HOHs.remove(hoh);
				}
			}
		}
	}
	private LinkedList<HOH> getUnassignedMCULevelHOHs() {
		LinkedList<HOH> unassignedMCUlvlHOHs = new LinkedList<HOH>();
		for (HOH hoh : getAllHOHs()) {
			if (hoh.isMCUHOH()) {
				if (hoh.getController() == null) {
					unassignedMCUlvlHOHs.add(hoh);
				}
			}
		}
		return unassignedMCUlvlHOHs;
	}


	/**
	 * Sorts a copy in descending load-factor order and takes the first entry, or null for no
	 * controllers. A controller without HOHs counts as Double.MAX_VALUE, so it ranks first.
	 * Otherwise, with 6 PDUs on 3 HOHs (2.0) against 4 on 4 (1.0), the first controller wins.
	 */
	private Controller getControllerWithHighestLoadFactor(Collection<Controller> controllers) {
		ArrayList <Controller> ccs = new ArrayList<Controller>(controllers);
		ccs.sort(new Comparator<Controller>() {
			public int compare(Controller cc1, Controller cc2) {
				double lfcc1 = getLoadFactorOfController(cc1);
				double lfcc2 = getLoadFactorOfController(cc2);
				return (lfcc1 < lfcc2) ? 1 : -1;
			}
		});
		return ccs.isEmpty() ? null : ccs.get(0);
	}



	/**
	 * Load factor is PDUs per HOH; a controller with zero HOHs keeps Double.MAX_VALUE, which also
	 * avoids dividing by zero.
	 */
	private double getLoadFactorOfController(Controller ctrl) {
		double loadFactor = Double.MAX_VALUE;
		int numHOHs = ctrl.getHOHs().size();
		int numPDUs = ctrl.getPDUs().size();
		if (numHOHs > 0) {
			loadFactor = ((double)numPDUs / (double)numHOHs);
		}
		return loadFactor;
	}

	@Override
	public List<APIOperationStatus> doRun() {

		// The sort option comes from the root memento's WRITE_SORT_HTHS flag.
		boolean sortHTHsByCanId = getMemento().getBoolean("WRITE_SORT_HTHS");
		return saveData(sortHTHsByCanId);
	}

	public List<APIOperationStatus> saveData(boolean sortHTHsByCanId) {

		APIOperationStatus status = CanWizardOperationStatus.WRITING_CONFIGURATION();
		// Without controllers nothing is written and the WRITING_CONFIGURATION status is returned
		// as created. Otherwise the first controller's CanIf context carries the transaction for
		// the whole write.
		if (m_Controllers.size() > 0) {
			DCtxt transactionCtr = m_Controllers.iterator().next().getCanIfDCtxt();
			boolean written = false;
			try {
				transactionCtr.startTransaction(CanWizardOperationStatus.WRITING_CONFIGURATION().getDetailedMessage(true));
				CanWizardBackEnd.writeConfiguration(m_ConfigHandle, m_Controllers, m_PDUs,
						new ResourceManager(m_MCUConfig, this), sortHTHsByCanId,
						status);
				written = true;
			} finally {
				// The write is committed only when the writer completed and reported no error;
				// a writer that throws or reports an error through the status rolls back.
				if (written && status.isOk()) {
					transactionCtr.finishTransaction();
				} else {
					transactionCtr.rollbackTransaction();
				}
			}
		}

		return Arrays.asList(status);
	}

	public List<Controller> getControllers() {
		return m_Controllers;
	}
	
	public List<String> getControllerStrings() {
		return getControllers().stream().map(c -> c.getName()).collect(Collectors.toList());
	}


	/**
	 * Returns the first controller whose name equals ccName; a null name or no match gives null.
	 */
	public Controller getControllerByString(String ccName) {
		if (ccName != null) {
			for (Controller cc : getControllers()) {
				if (ccName.equals(cc.getName())) {
					return cc;
				}
			}
		}
		return null;
	}
	
	
	
	/* -- Memento handling --------------------------------------------- */

	/**
	 * This list contains all PDU in the memento just as the associated
	 * data objects. It is the accumulation of all the CAN controllers PDUs...
	 * 
	 * @return Set of all PDUs
	 */
	private Set<PDU> getAllPDUs(){
		Set<PDU> pdus  = new LinkedHashSet<PDU>();
		Memento pdusMemento = getMemento().getMemento(getPDUTableMementoString());
		for (Memento pduMemento: pdusMemento.getChildren()) {
			PDU pdu = (PDU)((DataObjectMemento)pduMemento).getDataObject();
			if (pdu != null) {
				pdus.add(pdu);
			}
		}
		return pdus;
	}

	
	/**
	 * Same walk as getAllPDUs over the single "HOHS" table, which is shared by all multi-configs.
	 * The result keeps row order and skips rows without a data object.
	 */
	public List<HOH> getAllHOHs() {

		List<HOH> hohs  = new LinkedList<HOH>();
		Memento hohsMemento = getMemento().getMemento("HOHS");
		for (Memento hohMemento: hohsMemento.getChildren()) {
			HOH hoh = (HOH)((DataObjectMemento)hohMemento).getDataObject();
			if (hoh != null) {
				hohs.add(hoh);
			}
		}
		return hohs;
	

	}
	
	/**
	 * Children are collected first and disposed afterwards, so the child collection is not changed
	 * while it is being iterated. A missing HOHS memento leaves nothing to dispose.
	 */
	private void disposeAllHOHMementos() {
		Memento hohsMemento = getMemento().getMemento("HOHS");
		List<Memento> disposeMementos = new LinkedList<Memento>();
		if (hohsMemento != null) {
			for (Memento hohMemento: hohsMemento.getChildren()) {
				disposeMementos.add(hohMemento);
			}
		}
		for (Memento mem: disposeMementos) {
			mem.dispose();
		}
	}
	
	/**
	 * Disposes only rows whose data object is null, i.e. rows that no loaded PDU was bound to,
	 * again collecting before disposing.
	 */
	private void disposeObsoletePDUMementos() {
		List<Memento> disposeMementos = new LinkedList<Memento>();
		Memento pdusMemento = getMemento().getMemento(getPDUTableMementoString());
		if (pdusMemento != null) {
			for (Memento pduMemento: pdusMemento.getChildren()) {
				PDU pdu = (PDU)((DataObjectMemento)pduMemento).getDataObject();
				if (pdu == null) {
					disposeMementos.add(pduMemento);
				}
			}
		}
		for (Memento mem: disposeMementos) {
			mem.dispose();
		}
	}

	
	private void assignPDUsToHOH(List<PDU> pdus, HOH hoh, APIOperationStatus status) {
		doAssignPDUsToHOH(pdus, hoh, status);
		if (!status.isOk()) {
			GUIHelper.logErrorMessages(status);
		}
	}
	
	/**
	 * Exactly one HOH and at least one PDU are required. The checks run in the order no HOH, no
	 * PDU, several HOHs, and each failure is logged and ends the call without changing anything.
	 */
	public void assignPDUsToHOHs(List<PDU> pdus, List<HOH> hohs, APIOperationStatus status) {
		if (hohs.size() == 0) {
			status.addStatus(CanWizardOperationStatus.SELECT_ONE_HOH());
			GUIHelper.logErrorMessages(status);
			return;
		}
		if (pdus.size() == 0) {
			status.addStatus(CanWizardOperationStatus.SELECT_ONE_PDU());
			GUIHelper.logErrorMessages(status);
			return;
		}
		if (hohs.size() > 1) {
			status.addStatus(CanWizardOperationStatus.MULTIPLE_HOHS_SELECTED());
			GUIHelper.logErrorMessages(status);
			return;
		}
		assignPDUsToHOH(pdus, hohs.get(0), status);
	}

	/**
	 * The rules are checked in a fixed order and only the first failure is reported. The PDUs must
	 * share one direction, and it must match any PDU already in the HOH. One controller must
	 * result. The combined CAN ids need filtering support, buffer sharing must permit more than
	 * one PDU, and the direction constraint must allow the direction.
	 */
	private void doAssignPDUsToHOH(List<PDU> pdus, HOH hoh, APIOperationStatus status) {
		
		LinkedHashSet<Integer> pduDirs = new LinkedHashSet<Integer>();
		LinkedHashSet<Controller> pduCCs = new LinkedHashSet<Controller>();
		boolean bufferSharingAllowed = true;
		for (PDU pdu: pdus) {
			pduDirs.add(new Integer(pdu.getDirection()));
			pduCCs.add(pdu.getController());
			if (pdu.getBufferSharing() == PDU.BUFFER_SHARING_FORBIDDEN) {
				bufferSharingAllowed = false;
			}
		}
		if (pduDirs.size() != 1) {
			status.addStatus(CanWizardOperationStatus.PDU_ASSIGNMENT_DIFFERENT_DIRECTION());
			return;
		}

		int assignmentDir = pduDirs.iterator().next();
		if (!hoh.getPDUs().isEmpty()) {
			PDU assignedPDU = hoh.getPDUs().iterator().next();
			if (assignedPDU.getDirection() != assignmentDir) {
				status.addStatus(CanWizardOperationStatus.PDU_ASSIGNMENT_DIFFERENT_DIRECTION());
				return;
			}
		}

		// A null result has two causes: PDUs on two different controllers, which also adds
		// ASSIGNMENT_MULTIPLE_CCS, or no controller on either the HOH or any PDU. Both end in
		// ASSIGNMENT_NO_CCS.
		Controller assignmentCC = getAndCheckPdusCtr(hoh, status, pduCCs);
		if (assignmentCC == null) {
			status.addStatus(CanWizardOperationStatus.ASSIGNMENT_NO_CCS());
			return;
		}
		
		// The union with the PDUs already in the HOH is checked. For example, two RX PDUs with
		// different CAN ids give two ids, and an HOH with FILTER_MASK_NONE is then rejected.
		LinkedHashSet<PDU> totalAssPDUs = new LinkedHashSet<PDU>(pdus);
		totalAssPDUs.addAll(hoh.getPDUs());
		Set<Integer> totalCanIds = BackendHelper.getCanIdsOfPdus(totalAssPDUs);
		if ((totalCanIds.size() > 1) && 
				(hoh.getFilterMaskConstraint() == HOHGroup.FILTER_MASK_NONE) &&
				(assignmentDir == PDU.DIRECTION_RX)) {
			status.addStatus(CanWizardOperationStatus.ASSIGNMENT_NO_FILTER_POSSIBLE());
			return;
		} else if ((totalAssPDUs.size() > 1) && (!bufferSharingAllowed)) {
			status.addStatus(CanWizardOperationStatus.ASSIGNMENT_NO_BUFFER_SHARING_ALLOWED());
			return;
		} else if ((hoh.getDirConstraint() != PDU.DIRECTION_BOTH) &&
						(hoh.getDirConstraint() != assignmentDir)) {
			status.addStatus(CanWizardOperationStatus.ASSIGNMENT_DIRECTION_NOT_POSSIBLE());
			return;
		} else {
			performPduAssignment(pdus, hoh, assignmentDir, assignmentCC);
		}
	}

	/**
	 * Starts from the HOH's own controller and ignores PDUs without one. The first controller
	 * found is kept, and any other controller makes the result null.
	 */
	private Controller getAndCheckPdusCtr(HOH hoh, APIOperationStatus status, LinkedHashSet<Controller> pduCCs) {
		Controller assignmentCC = hoh.getController();
		for (Controller cc: pduCCs) {
			if (cc != null) {
				if (assignmentCC == null) {
					assignmentCC = cc;
				} else if (assignmentCC != cc) {
					status.addStatus(CanWizardOperationStatus.ASSIGNMENT_MULTIPLE_CCS());
					return null;
				} 
			}
		}
		return assignmentCC;
	}

	/**
	 * Steps run in this order because adaptFMandCanId reads the HOH's PDU set, which
	 * assignPdusToHOHandCC changes.
	 */
	private void performPduAssignment(List<PDU> pdus, HOH hoh, int assignmentDir, Controller assignmentCC) {
	
		if (hoh.getController() == null) {
			hoh.setController(assignmentCC);
			m_HOHs.remove(hoh);
		}
		assignPdusToHOHandCC(pdus, hoh, assignmentCC);
		adaptFMandCanId(hoh, assignmentDir);
		hoh.setDirectionType(assignmentDir);
	}

	/**
	 * RX with several CAN ids gets the minimal filter mask and matching CAN id from BackendHelper.
	 * RX with a single id gets that id and mask -1. TX never has a mask, and its CAN id is -1
	 * unless all PDUs share one id.
	 */
	private void adaptFMandCanId(HOH hoh, int assignmentDir) {
		Set<PDU> totalAssPDUs = hoh.getPDUs();
		Set<Integer> totalAssCanIds = BackendHelper.getCanIdsOfPdus(totalAssPDUs);
		if (assignmentDir == PDU.DIRECTION_RX) {
			if (totalAssCanIds.size() > 1) {
				Pair<Integer, Integer> fmAndCanId = BackendHelper.getMinimalFilterMaskAndCanIdForPDUs(totalAssPDUs);
				hoh.setFilterMask(fmAndCanId.getFirst());
				hoh.setCanId(fmAndCanId.getLast());
			} else {
				hoh.setFilterMask(-1);
				hoh.setCanId(totalAssCanIds.iterator().next());
			}
		} else {
			if (totalAssCanIds.size() == 1) {
				hoh.setCanId(totalAssCanIds.iterator().next());
			} else {
				hoh.setCanId(-1);
			}
			hoh.setFilterMask(-1);
		}
	}


	/**
	 * A PDU that had no HOH leaves m_PDUs. If the previous HOH reports no PDUs after the move, its
	 * CAN id and filter mask are reset to -1. Every PDU gets the assignment controller, even if it
	 * was already in this HOH.
	 */
	private void assignPdusToHOHandCC(List<PDU> pdus, HOH hoh, Controller assignmentCC) {
		for (PDU pdu: pdus) {
			HOH oldHOH = pdu.getHOH();
			if (oldHOH != hoh) {
				pdu.setHOH(hoh);
				if (oldHOH == null) {
					m_PDUs.remove(pdu);
				} else if (oldHOH.getPDUs().size() == 0) {
					oldHOH.setCanId(-1);
					oldHOH.setFilterMask(-1);
				}
			}
			pdu.setController(assignmentCC);
		}
	}

	private int getMaxMCUFilterMasks() {
		
		return getMCUConfig().getSharedFilterMasks();
	}

	private int getMaxCCFilterMasks(Controller cc) {
		
		return getCcConfigForCtrl(cc).getSharedFilterMasks();
	}

	/**
	 * Returns the controller's allocated shared masks, which are an empty set when the map has no
	 * entry for it, paired with the MCU-level allocated masks.
	 */
	private Pair<LinkedHashSet<Integer>, LinkedHashSet<Integer>> getAllocatedSharedFilterMasksForController(Controller cc) {
		
		Pair<LinkedHashMap<Controller, LinkedHashSet<Integer>>, LinkedHashSet<Integer>> allocFilterMasks =
				BackendHelper.getAllocatedSharedFilterMasks(getControllers(), getMCUConfig(), this);
		
		LinkedHashSet<Integer> ccSharedFilterMasks = null;
		
		if (allocFilterMasks.getFirst().containsKey(cc)) {
			ccSharedFilterMasks = allocFilterMasks.getFirst().get(cc);
		} else {
			ccSharedFilterMasks = new LinkedHashSet<Integer>();
		}
		
		return new Pair<LinkedHashSet<Integer>, LinkedHashSet<Integer>>(ccSharedFilterMasks, allocFilterMasks.getLast());
	}


	/**
	 * Delegates to a new DefaultAssignmentPolicy. The already allocated shared masks and both
	 * maximum counts are passed in, and the two free-mask sets are passed empty.
	 */
	public IAssignmentPolicy.AssignmentResult autoAssign(Controller cc, int txHOHs, boolean displayProgressMonitor, boolean allowHRHOverlaps, boolean allowMixedHTHs, APIOperationStatus status) {
		
		Pair<LinkedHashSet<Integer>, LinkedHashSet<Integer>> allocatedFMs = getAllocatedSharedFilterMasksForController(cc);
				
		return 
				DefaultAssignmentPolicy.createInstance().doAssignment(cc, 
						txHOHs,
						allocatedFMs.getFirst(), // getAllocatedCCSharedFilterMasks,
						allocatedFMs.getLast(), // getAllocatedMCUSharedFilterMasks,
						new LinkedHashSet<Integer>(), // getAvailableCCFreeFilterMasks,
						new LinkedHashSet<Integer>(), // getAvailableMCUFreeFilterMasks,
						getMaxCCFilterMasks(cc),
						getMaxMCUFilterMasks(),
						this,
						displayProgressMonitor, allowHRHOverlaps, allowMixedHTHs, status);
	}
		
	public static Pair<Integer, Integer> getMinimalFilterMaskAndCanIdForHOH(HOH hoh) {
		
		return BackendHelper.getMinimalFilterMaskAndCanIdForPDUs(hoh.getPDUs());
	}
	
	/**
	 * Each affected path is dispatched by its prefix and suffix. The summaries are rebuilt once
	 * after the loop, not per path. Any error or info added to status forces a view refresh.
	 */
	public void doHandleUpdatedData(List<String> affectedPaths) {
		
		if(!m_updatingFromDataModel && m_dataLoaded) {

			boolean updateView = false;
			boolean updateHOHSummary = false;
			boolean updatePDUSummary = false;
			APIOperationStatus status = APIOperationStatus.getOkStatus();
			for (String path: affectedPaths) {
				
				updateView = ccConfigChanged(updateView, path);
				// A change of the multi-config combo reloads all data; the remaining paths in this
				// batch are still processed afterwards.
				if (path.startsWith(MEMENTO_PATH_MULTI_CONFIG_COMBO)) {
					loadData(status, getSelectedMultiConfig());
				}
				if (path.startsWith(MEMENTO_PATH_PDU_TABLE_START)) {
					updatePDUSummary = ctrOfPDUchanged(updatePDUSummary, status, path);
					if (path.endsWith(MEMENTO_PATH_PDU_TABLE_END_COL_HOH)) {
						updateHOHSummary = true;
						updatePDUSummary = true;						
					}
					bufferSharingOfPDUchanged(status, path);
				}
				if (path.startsWith(MEMENTO_PATH_HOH_TABLE_START)) { 
					updateHOHSummary = ctrOfHOHchanged(updateHOHSummary, status, path);
					filterMaskChanged(path);
					updateView = filterValueChanged(updateView, path);
					
					updateView = hohNameChanged(updateView, path);
				}
				// Combo changes alter the rows and totals the summaries show, so both are rebuilt
				// and the view is refreshed.
				if (path.equals(MEMENTO_PATH_COMBO_CTRS) || path.equals(MEMENTO_PATH_COMBO_FILTER_ACTION)
						|| path.startsWith(MEMENTO_PATH_COMBO_CC_CONFIG)) {
					updateHOHSummary = true;
					updatePDUSummary = true;
					updateView = true;
				}
				if (path.equals(MEMENTO_PATH_COMBO_CTRS)) {
					setCcConfigComboEnablementAndToolTip();
				}
			}
			if (updateHOHSummary) {
				GUIHelper.updateHOHSummary(getControllers(), getMemento(), m_HOHs);
				updateView = true;
			}
			if (updatePDUSummary) {
				GUIHelper.updatePDUSummary(getControllers(), getMemento(), m_PDUs);
				updateView = true;
			}
			if (!status.isOk()) {
				updateView = true;
			}
			if (updateView) {
				updateView();
			}
		}
	}



	/**
	 * The stored choice is written back into the combo only when it is enabled; the tooltip
	 * explains why it is disabled otherwise.
	 */
	public void setCcConfigComboEnablementAndToolTip() {
		Pair<String, Boolean> toolTipInfo = getCcConfigComboEnablementAndToolTipText();
		boolean enableCombo = toolTipInfo.getLast();
		if (enableCombo) {
			setCcConfigComboFromMemento();
		}
		GUIHelper.setCcConfigComboEnablementAndToolTip(getPage(), toolTipInfo.getFirst(), enableCombo);
	}
	
	
	private Pair<String, Boolean> getCcConfigComboEnablementAndToolTipText() {		
		
		String reasonForDisable = null;
		Boolean enableCombo = false;
		String[] availableCCConfigs = getCcConfigNames();
		// Disabled when there is at most one controller config to choose from, or when "<all>"
		// controllers is selected, because the choice is stored per controller.
		if (availableCCConfigs.length <= 1) {
			reasonForDisable = CanWizardNLS.TOOL_TIP_CC_CONFIG_COMBO_DISABLED_NO_CC_CONFIGS_AVAILABLE();
		} else if (getSelectedCtrlName().equals(ALL_CONTROLLERS)) { 
			reasonForDisable = CanWizardNLS.TOOL_TIP_CC_CONFIG_COMBO_DISABLED_SELECT_CC();
		} else {
			reasonForDisable = null;
			enableCombo = true;
		}
		return new Pair<String, Boolean>(reasonForDisable, enableCombo);
	}

	
	/**
	 * Fires on a HOH filter-mask cell: the mask is corrected and the derived values recomputed
	 * with notifications muted. No update flag is returned.
	 */
	private void filterMaskChanged(String path) {
		Predicate<String> filter = (String p) -> {return p.endsWith(MEMENTO_PATH_HOH_TABLE_END_FILTER_MASK);};
		Consumer<HOH> func = (HOH hoh) -> {
			beginUpdateFromDataModel();
			hoh.correctFilterMask();
			hoh.updateCalculatedParams();
			endUpdateFromDataModel();
		};
		applyMethodOnFilteredDataObject(path, false, filter, func);
	}
	
	public void setCcConfigComboFromMemento() {
		getMemento().setString("CC_CONFIG_COMBO", getCcConfigNameForSelectedCtrl());
	}

	/**
	 * The choice is stored under SELECTED_CONTROLLER_CONFIGS/<controller name>, so each controller
	 * keeps its own config name.
	 */
	private void setMementoFromCcConfigCombo() {
		getMemento().setString(MEMENTO_ROOT_PATH_SELECTED_CTRL_CONFIGS + "/" + getSelectedCtrlName(), 
				getMemento().getString("CC_CONFIG_COMBO"));
	}
	
	private String getCcConfigNameForSelectedCtrl() {
		return getCcConfigNameForCtrlName(getSelectedCtrlName());
	}

	/**
	 * Falls back to the first available name when none is stored or the stored name is unknown;
	 * for a stored "X" and names ["A","B"] the result is "A". With no names at all,
	 * iterator().next() throws NoSuchElementException.
	 */
	public String getCcConfigNameForCtrlName(String ctrlName) {
		String ccConfigName = getMemento().getString(MEMENTO_ROOT_PATH_SELECTED_CTRL_CONFIGS + "/" + ctrlName);
		List<String> ccConfigNames = Arrays.asList(getCcConfigNames());
		if (!ccConfigNames.contains(ccConfigName)) {
			ccConfigName = ccConfigNames.iterator().next();
		}
		return ccConfigName;
	}
	
	
	public ControllerConfig getCcConfigForCtrl(Controller ctrl) {
		return getMCUConfig().getCcConfigByName(getCcConfigNameForCtrlName(ctrl.getName()));
	}

	private String getSelectedCtrlName() {
		return getMemento().getString("CTRS_COMBO");
	}

	
	public String[] getCcConfigNames() {
		return getMCUConfig().getCcConfigNames();
	}

	/**
	 * On OK, all controller data is rebuilt for the new config inside one undoable memento
	 * transaction. On cancel, the combo is reset from the stored choice. Either way the view must
	 * be refreshed.
	 */
	private boolean ccConfigChanged(boolean updateView, String path) {

		if (path.startsWith(MEMENTO_PATH_COMBO_CC_CONFIG)) {
			if (GUIHelper.askMessage(CanWizardNLS.MSGBOX_QUEST_CHANGE_CC_CONFIG(), GUIHelper.ASK_MESSAGE_OK_ID) == GUIHelper.ASK_MESSAGE_OK_ID) {
				
				beginUpdateFromDataModel();
				
				// Kept in a local variable because inside the local class "this" refers to the
				// runnable, while ResourceManager and createUnAssignedHOHs need the backend.
				CanWizard canWiz = this;
				class CcConfigChangedRunnable implements IMementoRunnable {

					@Override
					public boolean run() {
						// Clears all PDU assignments and replaces every HOH with new unassigned
						// ones built for the new controller config, since the old HOHs belong to
						// the previous config.
						setMementoFromCcConfigCombo();
						BackendHelper.clearPDUs(getAllPDUs());
						m_HOHs.clear();
						disposeAllHOHMementos();
						HOHGroupHelper.createUnAssignedHOHs(getControllers(), 
						    	m_HOHs, 
						    	new ResourceManager(m_MCUConfig, canWiz), 
								new LinkedHashMap<>(),
								canWiz);
						updateCalculatedParamsOfAllHOHs();
						return true;
					}
					
				}
				runMementoOperation(new CcConfigChangedRunnable(), CanWizardNLS.LABEL_CC_CONFIG());
				
				endUpdateFromDataModel();
			} else {
				setCcConfigComboFromMemento();
			}	

			updateView = true;
		}
		return updateView;
	}
	
	private boolean hohNameChanged(boolean updateView, String path) {
		Predicate<String> filter = (String p) -> {return p.endsWith(MEMENTO_PATH_HOH_TABLE_END_COL_NAME);};
		Consumer<HOH> func = (HOH hoh) -> {
			beginUpdateFromDataModel();
			hoh.updateName();
			endUpdateFromDataModel();
		};
		return applyMethodOnFilteredDataObject(path, updateView, filter, func);
	}

	private boolean filterValueChanged(boolean updateView, String path) {
		Predicate<String> filter = (String p) -> {return p.endsWith(MEMENTO_PATH_HOH_TABLE_END_FILTER_VALUE);};
		Consumer<HOH> func = (HOH hoh) -> {
			beginUpdateFromDataModel();
			hoh.correctFilterValue();
			endUpdateFromDataModel();
		};
		return applyMethodOnFilteredDataObject(path, updateView, filter, func);
	}

	private boolean ctrOfHOHchanged(boolean updateHOHSummary, APIOperationStatus status, String path) {

		Predicate<String> filter = (String p) -> {return p.endsWith(MEMENTO_PATH_HOH_TABLE_END_COL_CTR);};
		Consumer<HOH> func = (HOH hoh) -> correctHOHCtrAssignment(hoh, status);
		return applyMethodOnFilteredDataObject(path, updateHOHSummary, filter, func);
	}
	

	private boolean ctrOfPDUchanged(boolean updatePDUSummary, APIOperationStatus status, String path) {
		Predicate<String> filter =  (String p) -> {return p.endsWith(MEMENTO_PATH_PDU_TABLE_END_COL_CTR);};
		Consumer<PDU> func = (PDU pdu) -> correctPDUCtrAssignment(pdu, status);
		return applyMethodOnFilteredDataObject(path, updatePDUSummary, filter, func);
	}
	
	private void bufferSharingOfPDUchanged(APIOperationStatus status, String path) {
		Predicate<String> filter =  (String p) -> {return p.endsWith(MEMENTO_PATH_PDU_TABLE_END_HOH_SHARE);};
		Consumer<PDU> func = (PDU pdu) -> correctPDUAllowHOHSharing(pdu, status);
		applyMethodOnFilteredDataObject(path, false, filter, func);
	}


	/**
	 * Acts only when the path passes the suffix filter and a memento exists at that path; it then
	 * casts the memento's data object to T, runs the consumer on it and returns true. Otherwise
	 * the incoming flag is returned unchanged, so callers can chain their flags.
	 */
	private <T> boolean applyMethodOnFilteredDataObject(String mementoPath, boolean updateFlag, Predicate<String> pathFilterFunc, 
			Consumer<T> consumer) {
		if (pathFilterFunc.test(mementoPath)) {
			Memento rowMemento = getMemento().getMemento(mementoPath);
			if (rowMemento != null) {
				updateFlag = true;
				@SuppressWarnings("unchecked")
				T obj = (T) ((DataObjectMemento)rowMemento).getDataObject();
				consumer.accept(obj);
			}
		}
		return updateFlag;
	}
	
	/**
	 * A PDU in an HOH of another controller cannot be moved alone: the error is logged and the PDU
	 * goes back to the HOH's controller. Otherwise, if it shares a CAN id, every CAN-id-sharing
	 * PDU of its controller is set to "allowed".
	 */
	public void correctPDUCtrAssignment(PDU pdu, APIOperationStatus status) {
		HOH hoh = pdu.getHOH();
		if (hoh != null && pdu.getController() != hoh.getController()) {
			status.addStatus(CanWizardOperationStatus.COULD_NOT_SET_CC_OF_SELECTED_OBJECTS(
					pdu.getName(), PDU.class.getSimpleName(), HOH.class.getSimpleName()));
			GUIHelper.logErrorMessages(status);
			pdu.setController(hoh.getController());
		} else if (pdu.sharesCanID()) {
			Collection<PDU> sharingPDUs = pdu.getController().getPDUs().stream().filter(p -> p.sharesCanID()).collect(Collectors.toList());
			status.addStatus(CanWizardOperationStatus.RESET_HOH_SHARING_FOR_PDUS(BackendHelper.getPduListString(sharingPDUs), "allowed"));
			GUIHelper.logInfoMessages(status);
			sharingPDUs.stream().forEach(p -> p.setBufferSharing("allowed"));
		}
		// Keeps m_PDUs in step with the final controller: it contains the PDU when it has no
		// controller and not otherwise.
		if (pdu.getController() == null) {
			m_PDUs.add(pdu);
		} else {
			m_PDUs.remove(pdu);
		}
	}
	
	
	/**
	 * Forbidding buffer sharing is refused for a PDU that shares its CAN id; the flag goes back to
	 * "allowed" and the reason is logged.
	 */
	public void correctPDUAllowHOHSharing(PDU pdu, APIOperationStatus status) {
		if (pdu.getBufferSharing() == PDU.BUFFER_SHARING_FORBIDDEN) {
			if (pdu.sharesCanID()) {
				status.addStatus(CanWizardOperationStatus.HOH_SHARING_FOR_PDU_REQUIRED(pdu.getName(), "allowed"));
				GUIHelper.logErrorMessages(status);
				pdu.setBufferSharing("allowed");
			}
		}
	}

	/**
	 * The first PDU's controller wins. When it differs from the HOH's, the HOH is moved to it, and
	 * a missing controller is named "<undefined>" in the message. m_HOHs is then updated from the
	 * final controller.
	 */
	public void correctHOHCtrAssignment(HOH hoh, APIOperationStatus status) {
		Set<PDU> pdus = hoh.getPDUs();
		if (pdus.size() > 0) {
			PDU firstPdu = pdus.iterator().next();
			Controller hohCtr = hoh.getController();
			Controller pduCtr = firstPdu.getController();
			if (pduCtr != hohCtr) {
				String hohCtrName = "<undefined>";
				String pduCtrName = "<undefined>";
				if (hohCtr != null) {
					hohCtrName = hohCtr.getName();
				}
				if (pduCtr != null) {
					pduCtrName = pduCtr.getName();
				}
				status.addStatus(CanWizardOperationStatus.HOH_PDUS_ASSIGNED_TO_DIFFERENT_CC(hoh.getName(), hohCtrName, firstPdu.getName(), pduCtrName));
				GUIHelper.logErrorMessages(status);
				hoh.setController(firstPdu.getController());
			}
		} 
		if (hoh.getController() == null) {
			m_HOHs.add(hoh);
		} else {
			m_HOHs.remove(hoh);
		}
	}
	

	private void beginUpdateFromDataModel() {
		m_updatingFromDataModel = true;
	}


	private void endUpdateFromDataModel() {
		m_updatingFromDataModel = false;
	}

	public boolean isInitialized() {
		return m_isInitialized;
	}


	private void updateCalculatedParamsOfAllHOHs() {
		for (HOH hoh : getAllHOHs()) {
			hoh.updateCalculatedParams();
		}
	}
	
	 /**
	  * Commits only when run returns true without throwing; false or an exception rolls back, so a
	  * partly applied operation leaves no undo step.
	  */
	 public void runMementoOperation(IMementoRunnable r, String transactionLabel) {
        MementoOperationHandler moh = getMementoOperationHandler();
        moh.beginTransaction(transactionLabel);
        boolean runSuccess = false;
        try {
        	runSuccess = r.run();
        } finally {
            if (runSuccess) {
                moh.commitTransaction();
            } else {
                moh.rollbackTransaction();
            }
        }
    }

	/**
	 * Recomputes derived values of every HOH row with notifications muted, so the resulting
	 * memento writes are not treated as user edits.
	 */
	public void updateTableHOHs() {
		
		List<HOH> hohs = getAllHOHs();
		
		beginUpdateFromDataModel();
		for (HOH hoh : hohs) {
			hoh.updateCalculatedParams();
		}
		endUpdateFromDataModel();
	}



}
