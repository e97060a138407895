/*
 * Loads the CAN hardware constraints of an MCU from the ECU resource properties, with every key
 * under the "CanWiz.MCUConfig." prefix. The constructor reads scalar limits, the MCU-wide shared
 * HOH groups and the controller configs, delegating each group to HOHGroup and each controller
 * config to ControllerConfig. Those classes read their own sub-keys from the same properties and
 * status object. Problems are collected in the status object rather than thrown. When no
 * properties are given, only a status entry is added and every getter returns its default: zero,
 * false or an empty list.
 */
package lorlara.tresos.canwizard.hwconstraints;

import lorlara.tresos.autosar2.api.ecuresource.EcuResourceProperties;
import lorlara.tresos.canwizard.bittiming.datamodel.BitTimingPredicate;
import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.LinkedList;
import java.util.List;

public class MCUConfig {

    // properties for hardware constraints
    public static final String PROPPREFIX = "CanWiz";
    /**
     * Keys are built by plain concatenation, e.g. MCUCONFIG_SHARED_FILTER_MASKS is
     * "CanWiz.MCUConfig.SharedFilterMasks".
     */
    private static final String MCUCONFIG = PROPPREFIX + ".MCUConfig"; //$NON-NLS-1$
    private static final String MCUCONFIG_SHARED_FILTER_MASKS = MCUCONFIG + "." //$NON-NLS-1$
            + "SharedFilterMasks"; //$NON-NLS-1$
    private static final String MCUCONFIG_DONT_CARE_BIT_VALUE = MCUCONFIG + "." //$NON-NLS-1$
            + "DontCareBitValue"; //$NON-NLS-1$
    private static final String MCUCONFIG_SHIFT_FILTER_MASK_STD = MCUCONFIG + "." //$NON-NLS-1$
            + "ShiftFilterMaskStd"; //$NON-NLS-1$
    private static final String MCUCONFIG_SHIFT_FILTER_MASK_EXT = MCUCONFIG + "." //$NON-NLS-1$
            + "ShiftFilterMaskExt"; //$NON-NLS-1$
    private static final String MCUCONFIG_CONTROLLER_CONFIGS = MCUCONFIG + "." //$NON-NLS-1$
            + "ControllerConfigs"; //$NON-NLS-1$
    private static final String MCUCONFIG_SHARED_HOH_GROUPS = MCUCONFIG + "." //$NON-NLS-1$
            + "SharedHOHGroups"; //$NON-NLS-1$

    /**
     * Only this value, compared case-insensitively, turns the don't-care flag on; a missing key or
     * any other text leaves it false.
     */
    private static final String STRING_DONT_CARE_BIT_TRUE = "true"; //$NON-NLS-1$

    private static final String MCUCONFIG_BT_REG_TQ_OFFSET = MCUCONFIG + "."
            + "BitTiming.RegisterTqOffset";
    private static final String MCUCONFIG_BT_FILTER_CAN = MCUCONFIG + "."
            + "BitTiming.CanFilter";
    private static final String MCUCONFIG_BT_FILTER_CANFD = MCUCONFIG + "."
            + "BitTiming.CanFDFilter";

    private int m_sharedFilterMasks;
    private boolean m_dontCareBitValue = false;
    private int m_shiftFilterMaskStd;
    private int m_shiftFilterMaskExt;
    private int m_bitTimingRegTqOffset;
    private List<HOHGroup> m_hohGroups = new LinkedList<>();
    private List<ControllerConfig> m_ccConfigs = new LinkedList<>();
    private List<BitTimingPredicate> m_canBTPredicates = new LinkedList<>();
    private List<BitTimingPredicate> m_canFDBTPredicates = new LinkedList<>();

    public int getSharedFilterMasks() {
        return m_sharedFilterMasks;
    }

    public boolean getDontCareBitValue() {
        return m_dontCareBitValue;
    }

    public List<HOHGroup> getHohGroups() {
        return m_hohGroups;
    }

    public List<ControllerConfig> getCcConfigs() {
        return m_ccConfigs;
    }

    /**
     * Names come out in the order the controller configs were listed in the properties; the array
     * is empty when none were loaded.
     */
    public String[] getCcConfigNames() {
        LinkedList<String> ccConfigNames = new LinkedList<>();
        for (ControllerConfig ccConfig : m_ccConfigs) {
            ccConfigNames.add(ccConfig.getName());
        }
        return ccConfigNames.toArray(new String[0]);
    }

    /**
     * Linear search with exact, case-sensitive matching that returns the first config of that
     * name, or null when none matches (including a null argument, since equals(null) is false).
     */
    public ControllerConfig getCcConfigByName(String ccConfigName) {
        ControllerConfig ret = null;
        for (ControllerConfig ccConfig : m_ccConfigs) {
            if (ccConfig.getName().equals(ccConfigName)) {
                ret = ccConfig;
                break;
            }
        }
        return ret;
    }

    public List<BitTimingPredicate> getCanBTPredicates() {
        return m_canBTPredicates;
    }

    public List<BitTimingPredicate> getCanFDBTPredicates() {
        return m_canFDBTPredicates;
    }
    
    public int getBTRegTqOffset() {
        return m_bitTimingRegTqOffset;
    }

    /**
     * SharedFilterMasks, DontCareBitValue and ControllerConfigs are mandatory and report to status
     * when absent. The shift values and the register offset are optional with default 0, and the
     * HOH group list and filter lists are optional and default to empty. The status object is also
     * used in the null branch, so it must not be null.
     */
    public MCUConfig(EcuResourceProperties ecuProps, APIOperationStatus status) {
        if (ecuProps != null) {
            m_sharedFilterMasks = PropertyFileHelper.getInt(ecuProps,
                    MCUCONFIG_SHARED_FILTER_MASKS, true, 0, status);

            m_shiftFilterMaskStd = PropertyFileHelper.getInt(ecuProps,
                    MCUCONFIG_SHIFT_FILTER_MASK_STD, false, 0, status);

            m_shiftFilterMaskExt = PropertyFileHelper.getInt(ecuProps,
                    MCUCONFIG_SHIFT_FILTER_MASK_EXT, false, 0, status);

            // get the dc bit flag
            String dontCareBitValue = PropertyFileHelper.getString(ecuProps, //
                    MCUCONFIG_DONT_CARE_BIT_VALUE, true, status);
            if (STRING_DONT_CARE_BIT_TRUE.equalsIgnoreCase(dontCareBitValue)) {
                m_dontCareBitValue = true;
            } else {
                m_dontCareBitValue = false;
            }

            List<String> hohGroups = PropertyFileHelper.getStrings(ecuProps, //
                    MCUCONFIG_SHARED_HOH_GROUPS,
                    false, status);
            // create the HOH group objects
            for (String hohGroup : hohGroups) {
                // true marks these as MCU-level groups, as opposed to the per-controller groups
                // that ControllerConfig creates with false.
                HOHGroup grp = new HOHGroup(hohGroup, ecuProps, true, status);
                m_hohGroups.add(grp);
            }

            // Each listed entry is itself a key prefix; ControllerConfig reads its sub-keys under
            // it and takes its name from the text after the first dot.
            List<String> ccConfigs = PropertyFileHelper.getStrings(ecuProps, //
                    MCUCONFIG_CONTROLLER_CONFIGS, true, status);
            // create the cc config objects
            for (String ccConfig : ccConfigs) {
                ControllerConfig cc = new ControllerConfig(ccConfig, ecuProps,
                        status);
                m_ccConfigs.add(cc);
            }

            // BitTiming.RegisterTqOffset
            m_bitTimingRegTqOffset = PropertyFileHelper.getInt(ecuProps, MCUCONFIG_BT_REG_TQ_OFFSET, false, 0, status);

            // get CAN and CAN FD filters
            m_canBTPredicates = getBitTimingFilters(ecuProps, MCUCONFIG_BT_FILTER_CAN);
            m_canFDBTPredicates = getBitTimingFilters(ecuProps, MCUCONFIG_BT_FILTER_CANFD);

        } else {
            status.addStatus(CanWizardOperationStatus.COULD_NOT_RETRIEVE_PROPERTIES_FILE());
        }
    }

    /**
     * Two-level lookup: the filterTag key holds a list of further keys, and the value of each such
     * key is a condition string turned into a predicate. Both lookups are optional, so an absent
     * list just yields an empty result without adding any status entry. The predicates keep the
     * order of the listed keys.
     */
    private List<BitTimingPredicate> getBitTimingFilters(EcuResourceProperties ecuProps, String filterTag) {
        List<BitTimingPredicate> ret = new LinkedList<>();
        for (String canBTFilter : PropertyFileHelper.getStrings(ecuProps, filterTag, false, APIOperationStatus.getOkStatus())) {
            String condition = PropertyFileHelper.getString(ecuProps, canBTFilter, false, APIOperationStatus.getOkStatus());
            ret.add(BitTimingPredicate.fromCondition(condition));
        }
        return ret;
    }

    public int getShiftFilterMaskStd() {
        return m_shiftFilterMaskStd;
    }

    public int getShiftFilterMaskExt() {
        return m_shiftFilterMaskExt;
    }
}
