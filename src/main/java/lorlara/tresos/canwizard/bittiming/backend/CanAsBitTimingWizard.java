/*
 * Backend of a CAN bit timing wizard page: init reads the Can module configuration from the ECU
 * configuration context, combines the MCU hardware constraints into CAN and CAN FD predicates, and
 * builds one Controller per CAN controller in the module configuration, each paired with the
 * system model CAN controller that has the same short name. The page then looks controllers up by
 * memento string, base clock rate edits recompute the selected controller's bit timing lists, and
 * doRun writes every controller's bit timings. The controller lookups and doRun read
 * m_controllers, which only initInternal assigns, so init must run first.
 */
package lorlara.tresos.canwizard.bittiming.backend;

import lorlara.tresos.autosar2.api.ecuresource.EcuResourceProperties;
import lorlara.tresos.canwizard.bittiming.datamodel.BitTimingConfig;
import lorlara.tresos.canwizard.bittiming.datamodel.BitTimingPredicate;
import lorlara.tresos.canwizard.bittiming.datamodel.Controller;
import lorlara.tresos.canwizard.bittiming.gui.CanAsBitTimingPage;
import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.hwconstraints.MCUConfig;
import lorlara.tresos.canwizard.internal.ModuleConfigHelper;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.guidedconfig.api.backend.AbstractBackend;
import lorlara.tresos.guidedconfig.api.context.ECUConfigContext;
import lorlara.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import lorlara.tresos.guidedconfig.api.memento.AbstractMementoFactory;
import lorlara.tresos.guidedconfig.api.memento.Memento;
import lorlara.tresos.launcher2.api.module.ModuleVersion;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibex4can.cantopology.ICanCommunicationController;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.coretopology.ICommunicationController;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.coretopology.IEcuInstance;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class CanAsBitTimingWizard extends AbstractBackend {

    // MementoPfade:
    // "FILTER_SYS_CHECK_BOX": boolean
    public static final String MEMENTO_CHECK_BOX_FILTER_SYS = "FILTER_SYS_CHECK_BOX";

    /**
     * Bundles the root memento, its CAN and CAN FD bit timing child mementos and the operation
     * handler, so that initInternal builds one instance and hands it to every Controller it
     * creates.
     */
    public static class BitTimingMementoData {
        public final Memento root;
        public final Memento bitTimingCANCfg;
        public final Memento bitTimingCANFDCfg;
        public final MementoOperationHandler moh;
        public BitTimingMementoData(
                Memento root,
                Memento bitTimingCANCfg,
                Memento bitTimingCANFDCfg,
                MementoOperationHandler moh) {
            this.root = root;
            this.bitTimingCANCfg = bitTimingCANCfg;
            this.bitTimingCANFDCfg = bitTimingCANFDCfg;
            this.moh = moh;
        }
    }
    
    /**
     * Keyed by each controller's memento string; insertion order follows the xpath results, so
     * getControllerMementoStrings lists controllers in module configuration order.
     */
    private LinkedHashMap<String, Controller> m_controllers;
    /**
     * Starts as OK before init runs; doIsAvailable reports whatever the last init produced.
     */
    private APIOperationStatus m_initStatus = APIOperationStatus.getOkStatus();

    private boolean m_mustUpdateBTTables; // triggers selectCC on the next widget enablement update

    /**
     * Predicate accepting every BitTimingConfig. Always returns true.
     */
    public static final Predicate<BitTimingConfig> EMPTY_PRED = new Predicate<BitTimingConfig>() {
        @Override
        public boolean test(BitTimingConfig t) {
            return true;
        }
    };
    
    public APIOperationStatus doIsAvailable() {
        return m_initStatus;
    }

    public void init() {
        m_initStatus = initInternal();
    }

    @Override
    public void doUpdateWidgetEnablement() {
        super.doUpdateWidgetEnablement();
        // The flag is cleared after one use, so only the first enablement update after init
        // reselects the controller.
        if (m_mustUpdateBTTables) {
            ((CanAsBitTimingPage)getPage()).selectCC();
            m_mustUpdateBTTables = false;
        }
    }

    /**
     * One status object is shared by the module helper, MCUConfig and the exception handler, so
     * the returned status gathers every issue found during initialization.
     */
    private APIOperationStatus initInternal() {
        APIOperationStatus ret = APIOperationStatus.getOkStatus();
        // Set before anything that can fail, so the tables are refreshed on the next update even
        // when init reports errors.
        m_mustUpdateBTTables = true; // used in doUpdateWidgetEnablement
        ECUConfigContext ecuCC = (ECUConfigContext) getContexts().get("ECUConfigContext");
        ModuleConfigHelper.consumeModuleConfigOrIssueError(ecuCC, "Can", ret, canModVer -> {
            final String derivate = (String) ecuCC.getAttribute("derivate");
            final String target = (String) ecuCC.getAttribute("target");
            final EcuResourceProperties ecuProps = EcuResourceProperties.getEcuResourceProperties(
                ecuCC.getDCtxt(),
                target,
                derivate
            );
            final MCUConfig mcuConfig = new MCUConfig(ecuProps, ret);

            // With no constraint predicates, each of these is EMPTY_PRED and accepts every bit
            // timing configuration.
            final Predicate<BitTimingConfig> canBTPred = getResourcePredicate(mcuConfig.getCanBTPredicates());
            final Predicate<BitTimingConfig> canFDBTPred = getResourcePredicate(mcuConfig.getCanFDBTPredicates());
            final int btRegTqOffset = mcuConfig.getBTRegTqOffset();
            final Memento root = getMemento().getRoot();
            final BitTimingMementoData btmd = new BitTimingMementoData(
                    root,
                    root.setMemento("BIT_TIMINGS_CAN"),
                    root.setMemento("BIT_TIMINGS_CANFD"),
                    getMementoOperationHandler());
            // If creation throws, its status is added and m_controllers keeps its previous value.
            try {
                m_controllers = createControllers(canModVer, btmd, canBTPred, canFDBTPred, btRegTqOffset, ecuCC);
            } catch (InvalidOperationException e) {
                ret.addStatus((APIOperationStatus) e.getStatus());
            }
        });
        return ret;
    }

    /**
     * Chains the given bit timing predicates with a logical AND.
     */
    private Predicate<BitTimingConfig> getResourcePredicate(List<BitTimingPredicate> btPreds) {
        // For predicates p1 and p2 the result is EMPTY_PRED.and(p1).and(p2), evaluated left to
        // right and stopping at the first false; an empty list returns EMPTY_PRED itself.
        Predicate<BitTimingConfig> ret = EMPTY_PRED;
        for (BitTimingPredicate btPred : btPreds) {
            ret = ret.and(btPred);
        }
        return ret;
    }
    
    private LinkedHashMap<String, Controller> createControllers(
        Pair<DCtxt, ModuleVersion> canModVer,
        BitTimingMementoData btmd,
        Predicate<BitTimingConfig> canBTPred,
        Predicate<BitTimingConfig> canFDBTPred,
        int btRegTqOffset,
        ECUConfigContext ecuCC) throws InvalidOperationException {
        
        // If two controllers share a memento string, put replaces the earlier value while keeping
        // its original position.
        LinkedHashMap<String, Controller> ret = new LinkedHashMap<>();
        
        // Retrieve CAN CCs from Systemmodell
        // used to check for existence of a controller with a certain shortname
        List<ICanCommunicationController> sysModelCanCCs = getSystemModelCanCCs(ecuCC);
        
        DCtxt canCfg = canModVer.getFirst();
        ModuleVersion ver = canModVer.getLast();
        
        String canCCXpath;
        // the location of the CAN controllers depends on the module's minor version
        if (ver.getMinor() >= 2) {
            canCCXpath = "CanConfigSet/CanController/*";
        } else {
            canCCXpath = "CanConfigSet/*/CanController/*";
        }
        List<DCtxt> dcTxtCCs = canCfg.xpath.getAll(canCCXpath);
        // This exception is caught in initInternal and its status added to the init status, so
        // doIsAvailable reports it.
        if (dcTxtCCs.isEmpty()) {
            throw new InvalidOperationException(CanWizardOperationStatus.BITTIMING_NO_CAN_CC());
        }
        for (DCtxt dcTxtCC : dcTxtCCs) {
            
            // May be null when the system model has no controller, or more than one, with this
            // short name; the Controller is built with that value either way.
            ICanCommunicationController sysModelCanCC = getSystemModelCanCCByName(sysModelCanCCs, dcTxtCC.getShortName());
            Controller cc = new Controller(dcTxtCC, btmd, canBTPred, canFDBTPred, btRegTqOffset, sysModelCanCC);
            
            ret.put(cc.getMementoString(), cc);
        }
        
        return ret;
    }


    /**
     * Returns a controller only when exactly one matches. For example, two ECUs that each own a
     * controller named CanController_0 give null, as does no match.
     */
    private ICanCommunicationController getSystemModelCanCCByName(List<ICanCommunicationController> ccs, String shortName) {
        ICanCommunicationController ret = null;
        
        List<ICanCommunicationController> ccsWithName = ccs
                .stream()
                .filter(cc -> cc.getShortName().equals(shortName))
                .collect(Collectors.toList());
        
        if (ccsWithName.size() == 1) {
            ret = ccsWithName.get(0);
        }
        
        return ret;
    }


    /**
     * Only the first root entity of the model is searched, and it is cast to IAUTOSAR; with no
     * roots the result is an empty immutable list, which is only streamed over.
     */
    private List<ICanCommunicationController> getSystemModelCanCCs(ECUConfigContext ecuCC) {
        List<ICanCommunicationController> ret = Collections.emptyList();
        final List<IEntity> entities = DataModelAccess.getRootsFromAutosarModel(ecuCC.getDCtxt());
        if (!entities.isEmpty()) {
            IAUTOSAR asr = (IAUTOSAR) entities.get(0);
            ret = collectCanCCs(asr);
        }
        return ret;
    }


    /**
     * Collect all {@link ICanCommunicationController CanCCs} from the Autosar model.
     */
    private List<ICanCommunicationController> collectCanCCs(IAUTOSAR asr) {
        // Walks the top-level packages in their map order; each one is searched depth-first by
        // addCanCCsOfPackage.
        LinkedList<ICanCommunicationController> ret = new LinkedList<>();
        for (IARPackage pkg : asr.getArPackages().values()) {
            addCanCCsOfPackage(pkg, ret);
        }
        return ret;
    }


    /**
     * Collect all {@link ICanCommunicationController CanCCs} from the {@link IARPackage Autosar model} into the given
     * {@link LinkedList list}.
     */
    private void addCanCCsOfPackage(IARPackage pkg, LinkedList<ICanCommunicationController> collectedCCs) {
        // A package's own ECUs are added before those of its sub-packages, which are handled
        // recursively.
        for (IEcuInstance ecu : pkg.getEcuInstances().values()) {
            addCanCCsOfEcu(ecu, collectedCCs);
        }
        for (IARPackage subPkg : pkg.getArPackages().values()) {
            addCanCCsOfPackage(subPkg, collectedCCs);
        }
    }


    /**
     * Collect the {@link ICanCommunicationController CanCCs} from the {@link IEcuInstance ECU} into the given
     * {@link LinkedList list}.
     */
    private void addCanCCsOfEcu(IEcuInstance ecu, LinkedList<ICanCommunicationController> collectedCCs) {
        // Controllers of other bus types are skipped; only CAN ones are collected.
        for (ICommunicationController cc : ecu.getCommControllers().values()) {
            if (cc instanceof ICanCommunicationController) {
                collectedCCs.add((ICanCommunicationController) cc);
            }
        }
    }


    /**
     * Builds a new list on each call, in the map's insertion order.
     */
    public List<String> getControllerMementoStrings() {
        List<String> ret = new LinkedList<>();
        for (Controller cc : m_controllers.values()) {
            ret.add(cc.getMementoString());
        }
        return ret;
    }

    /**
     * Returns null for a string that names no controller.
     */
    public Controller getControllerByMementoString(String memString) {
        return m_controllers.get(memString);
    }

    /**
     * Each controller writes its own bit timings in map order; the returned status list is always
     * empty.
     */
    public List<APIOperationStatus> doRun() {
        for (Controller cc: m_controllers.values()) {
            cc.writeBitTimings();
        }
        return Collections.emptyList();
    }
    
    /**
     * The singleton factory marks mementos named BitTimingPage or CanCCBaseClock, or starting with
     * MementoCanBitTimingCC_, as persistent.
     */
    public AbstractMementoFactory doGetMementoFactory() {
        return CanAsBitTimingMementoFactory.instance();
    }
    
    /**
     * Reads the boolean stored under FILTER_SYS_CHECK_BOX in this backend's memento.
     */
    public boolean areSystemRequirementFiltersApplied() {
        return getMemento().getBoolean(CanAsBitTimingWizard.MEMENTO_CHECK_BOX_FILTER_SYS);
    }
    
    public void doHandleUpdatedData(List<String> affectedPaths) {
        // Handles changes to base clock rate of a CanCC
            
        String ccBaseClockMementoPath = "/CTRS_TEXT_CLOCK";
        // Reacts only when the clock path is the sole changed path; an update batch that also
        // contains other paths is ignored here.
        if (affectedPaths.size() == 1 && ccBaseClockMementoPath.equals(affectedPaths.get(0))) {
            Memento root = getMemento().getRoot();
            String currentComboText = root.getString("CTRS_COMBO_BT");
            // The combo text serves as the key into m_controllers; if it matches no controller,
            // nothing is changed.
            Controller currentlySelectedCC = getControllerByMementoString(currentComboText);
            
            if (currentlySelectedCC != null) {
                // getInteger's value is widened to long to match the controller's clock rate type.
                long changedBaseClockRate = getMemento().getInteger(ccBaseClockMementoPath);
                long oldCCClockRate = currentlySelectedCC.getBaseClockRate().getClockRate();
                
                // The new rate is set before the lists are recomputed; if recomputing throws, the
                // previously read rate is put back and the user is shown the invalid clock rate
                // message. In both cases the finally block reselects the controller so the widgets
                // show the rate that remains.
                currentlySelectedCC.setBaseClockRate(changedBaseClockRate);
                try {
                    currentlySelectedCC.updateBitTimingLists();
                } catch (InvalidOperationException e) {
                    // restore clock rate
                    currentlySelectedCC.setBaseClockRate(oldCCClockRate);
                    ((CanAsBitTimingPage)getPage()).issueInvalidCCClockRateMsgBox();
                } finally {
                    // update widgets
                    ((CanAsBitTimingPage)getPage()).selectCC();
                }
            }
        }
    }
}
