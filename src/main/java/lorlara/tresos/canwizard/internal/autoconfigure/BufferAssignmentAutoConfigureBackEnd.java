/*
 * Runs the automatic assignment of CAN hardware object handles (HOHs) to PDUs. doRun takes the
 * first multiple-configuration name, loads it into a new CanWizard, reads four settings and passes
 * them to doBufferAssignment. doBufferAssignment clears and then reassigns the HOHs for each
 * selected controller and saves the result. Each setting is read from a JVM system property first
 * and from this backend's memento second, with a fixed default when neither is set. The memento
 * keys are the "MEMENTO_" prefix plus the widget IDs of the matching auto-configure page, so
 * values entered on that page reach this code. Every outcome, errors included, goes into one
 * operation status that is returned as a one-element list.
 */
package lorlara.tresos.canwizard.internal.autoconfigure;

import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.canwizard.hohassignment.readwrite.Reader;
import lorlara.tresos.canwizard.memento.CanAsMementoFactory;
import lorlara.tresos.guidedconfig.api.backend.AbstractBackend;
import lorlara.tresos.guidedconfig.api.context.ECUConfigContext;
import lorlara.tresos.guidedconfig.api.memento.AbstractMementoFactory;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Backend for actually triggering the auto assignment.
 *
 */
public class BufferAssignmentAutoConfigureBackEnd extends AbstractBackend {
    /** {@value} */
    public static final String NUMBER_OF_HTHS_COMMAND_LINE_PARAM = "CanAsHTHNumber";
    /** {@value} */
    public static final String ALLOW_MIXED_HTHS_COMMAND_LINE_PARAM = "CanAsAllowMixedHTHs";
    /** {@value} */
    public static final String SORT_HTHS_BY_CANID_COMMAND_LINE_PARAM = "CanAsSortHTHsByCanId";
    /** {@value} */
    public static final String CONTROLLER_COMMAND_LINE_PARAM = "CanAsController";
    /** {@value} */
    public static final String MEMENTO_CONTROLLER_COMBOBOX_ID = "MEMENTO_CanAs_COMBOBOX_CONTROLLER_ID";
    /** {@value} */
    public static final String MEMENTO_NUM_HTHS_TEXTFIELD_ID = "MEMENTO_CanAs_NUMBER_TEXTFIELD_ID";
    /** {@value} */
    public static final String MEMENTO_MIXED_HTHS_CHECKBOX_ID = "MEMENTO_CanAs_MIXED_HTHS_CEHCKBOX_ID";
    /** {@value} */
    public static final String MEMENTO_SORT_HTHS_BY_CANID_CHECKBOX_ID = "MEMENTO_CanAs_SORT_HTHS_BY_CANID_CHECKBOX_ID";
    /** Constant to indicate that no progress monitor is required */
    private static final boolean NO_PROGRESS_MONITOR = false;
    /** Constant to indicate that hoh overlaps shall be allowed */
    private static final boolean ALLOW_HOH_OVERLAPS = true;
    /** Memento for storing settings */
    private static final CanAsMementoFactory MEMENTO_FACTORY = new CanAsMementoFactory();

    @Override
    public List<APIOperationStatus> doRun() {
        // The status starts as OK and collects every message. Later steps check isOk() to decide
        // whether to go on, so an error added while loading stops the assignment.
        final APIOperationStatus status = APIOperationStatus.getOkStatus();
        final String multiConfigEntry = getFirstMultiConfigEntry();
        if (multiConfigEntry != null) {
            // loadData reports its problems into status instead of throwing, which is why isOk()
            // is checked right after this call.
            final CanWizard canWiz = setupCanWizard(multiConfigEntry, status);
            if (status.isOk()) {
                final int resTxHOHs = getReservedTxHOHs();
                final boolean allowMixedHTHs = getAllowMixedHTHs();
                final boolean sortHTHsByCanId = getSortHTHsByCanId();
                final String ccName = getControllerName();
                // Counts of zero or below are refused here, including unparsable text, which
                // getReservedTxHOHs maps to -1. The status names the system property and no
                // assignment is changed.
                if (resTxHOHs > 0) {
                    status.addStatus(
                            CanWizardOperationStatus.AUTOASS_EXEC_USING_PARAMS(ccName, resTxHOHs, allowMixedHTHs));
                    doBufferAssignment(canWiz, resTxHOHs, allowMixedHTHs, sortHTHsByCanId, ccName, status);
                } else {
                    status.addStatus(
                            CanWizardOperationStatus.AUTOASS_DIFF_TX_HOHS_RES(NUMBER_OF_HTHS_COMMAND_LINE_PARAM));
                }
            }
        } else {
            status.addStatus(CanWizardOperationStatus.NO_MULTI_CONFIG_AVAILABLE());
        }
        return Arrays.asList(status);
    }

    private CanWizard setupCanWizard(final String multiConfigEntry, final APIOperationStatus status) {
        final CanWizard canWiz = new CanWizard();
        canWiz.initializeBackend("CanAsAutoConfigure", getBackendRunner());
        // The chosen configuration name goes into the wizard's memento before loadData is called,
        // and loadData also receives the same name as an argument.
        canWiz.getMemento().setString("COMBO_MULTI_CONFIG", multiConfigEntry);
        canWiz.loadData(status, multiConfigEntry);
        return canWiz;
    }

    private String getFirstMultiConfigEntry() {
        final ECUConfigContext context = (ECUConfigContext) getContexts().get("ECUConfigContext");
        final String[] availableMultiConfigs = Reader.getMultipleConfigurationNames(context);
        // Only the first name is used. An empty array gives null, which doRun reports as no multi
        // config available.
        return availableMultiConfigs.length > 0 ? availableMultiConfigs[0] : null;
    }

    private void doBufferAssignment(final CanWizard canWiz, final int reservedTxHOHs, final boolean allowMixedHTHs,
                                    final boolean sortHTHsByCanId, final String controllerName, final APIOperationStatus status) {
        final List<Controller> ccs = getControllers(controllerName, canWiz);
        if (!ccs.isEmpty()) {
            // The HOHs of all selected controllers are cleared before any controller is
            // auto-assigned, so no PDU keeps an old HOH when the first autoAssign call runs.
            for (final Controller cc : ccs) {
                for (final PDU pdu : cc.getPDUs()) {
                    pdu.setHOH(null);
                }
            }
            for (final Controller cc : ccs) {
                canWiz.autoAssign(cc, reservedTxHOHs, NO_PROGRESS_MONITOR, ALLOW_HOH_OVERLAPS, allowMixedHTHs, status);
            }

            // Data is saved only when no assignment reported an error. The statuses returned by
            // saveData are merged into the same status.
            if (status.isOk()) {
                final List<APIOperationStatus> result = canWiz.saveData(sortHTHsByCanId);
                for (final APIOperationStatus aos : result) {
                    status.addStatus(aos);
                }
            }
        } else {
            // An empty list comes from a name the wizard does not know, or from <all> when the
            // wizard holds no controllers.
            status.addStatus(CanWizardOperationStatus.AUTOASS_CC_NOT_FOUND(controllerName));
        }
    }

    /**
     * returns all controllers in case controllerName is &lt;all&gt; else it returns the controller with the name of controllerName
     */
    private List<Controller> getControllers(final String controllerName, final CanWizard canWiz) {
        List<Controller> ret = new LinkedList<>();
        // The literal <all> is the default from getControllerName and also the first entry of the
        // page's combo, and it selects the wizard's whole controller list. Any other name gives at
        // most one controller.
        if (!"<all>".equals(controllerName)) {
            final Controller cc = canWiz.getControllerByString(controllerName);
            if (cc != null) {
                ret.add(cc);
            }
        } else {
            ret = canWiz.getControllers();
        }
        return ret;
    }

    @Override
    public AbstractMementoFactory doGetMementoFactory() {
        return MEMENTO_FACTORY;
    }

    private int getReservedTxHOHs() {
        // Defaults to 1 when neither source is set. For example, "3" gives 3, "abc" gives -1 and
        // "0" gives 0, and doRun rejects the last two.
        int ret = 1;
        final String paramValue = getPropertyFromSystemOrMemento(NUMBER_OF_HTHS_COMMAND_LINE_PARAM,
                MEMENTO_NUM_HTHS_TEXTFIELD_ID);
        if (paramValue != null) {
            try {
                ret = Integer.parseInt(paramValue);
            } catch (final NumberFormatException e) {
                ret = -1;
            }
        }
        return ret;
    }

    private boolean getAllowMixedHTHs() {
        boolean ret = true;
        final String paramValue = getPropertyFromSystemOrMemento(ALLOW_MIXED_HTHS_COMMAND_LINE_PARAM,
                MEMENTO_MIXED_HTHS_CHECKBOX_ID);
        if (paramValue != null) {
            // Only the text false, in any letter case, turns mixed HTHs off. For example, "FALSE"
            // gives false, while "no" gives true.
            ret = Boolean.FALSE.toString().compareToIgnoreCase(paramValue) != 0;
        }
        return ret;
    }

    private boolean getSortHTHsByCanId() {
        boolean ret = false;
        final String paramValue = getPropertyFromSystemOrMemento(SORT_HTHS_BY_CANID_COMMAND_LINE_PARAM,
                MEMENTO_SORT_HTHS_BY_CANID_CHECKBOX_ID);
        if (paramValue != null) {
            // Parses like getAllowMixedHTHs but defaults to false when unset. For example, "yes"
            // gives true and "False" gives false.
            ret = Boolean.FALSE.toString().compareToIgnoreCase(paramValue) != 0;
        }
        return ret;
    }

    private String getControllerName() {
        final String ret = getPropertyFromSystemOrMemento(CONTROLLER_COMMAND_LINE_PARAM,
                MEMENTO_CONTROLLER_COMBOBOX_ID);
        // When no setting exists, all controllers are selected.
        return ret != null ? ret : "<all>";
    }

    private String getPropertyFromSystemOrMemento(final String systemPropertyName, final String mementoName) {
        // A system property that is set always wins over the memento, overriding any value stored
        // from the page.
        final String systemPropValue = System.getProperty(systemPropertyName);
        return systemPropValue != null ? systemPropValue : getMemento().getString(mementoName);
    }

}
