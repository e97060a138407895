/*
 * Reads one hardware object handle (HOH) group from the ECU resource properties, using the group
 * key given by the caller as the prefix for its four sub-keys. The constructor stores the raw name
 * and handle count, and maps the filter-mask and direction strings onto small integer codes that
 * the getters return. Nothing is thrown on bad input: missing keys are recorded in the passed
 * status object, and unknown strings fall back to the field defaults. MCUConfig builds these
 * groups with the MCU flag set; ControllerConfig builds them with it cleared.
 */
package lorlara.tresos.canwizard.hwconstraints;

import lorlara.tresos.autosar2.api.ecuresource.EcuResourceProperties;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

public class HOHGroup {

    // property keys in the properties file
    private static final String NAME = "Name"; //$NON-NLS-1$
    private static final String FILTER_MASK = "FilterMask"; //$NON-NLS-1$
    private static final String DIRECTION = "Direction"; //$NON-NLS-1$
    private static final String NUMBER_OF_HANDLES = "NumberOfHandles"; //$NON-NLS-1$

    /**
     * Codes returned by getFilterMask; the constructor maps the strings "own", "shared" and "none"
     * onto them in that order.
     */
    public static final int FILTER_MASK_OWN = 0;
    public static final int FILTER_MASK_SHARED = 1;
    public static final int FILTER_MASK_NONE = 2;

    private static final String STRING_FILTER_MASK_OWN = "own"; //$NON-NLS-1$
    private static final String STRING_FILTER_MASK_SHARED = "shared"; //$NON-NLS-1$
    private static final String STRING_FILTER_MASK_NONE  = "none"; //$NON-NLS-1$

    private static final String STRING_DIRECTION_RX = "rx"; //$NON-NLS-1$
    private static final String STRING_DIRECTION_TX = "tx"; //$NON-NLS-1$
    private static final String STRING_DIRECTION_BOTH = "both"; //$NON-NLS-1$

    private String m_name;
    private int m_filterMask = FILTER_MASK_OWN;
    // direction: 0 = rx, 1 = tx, 2 = both
    private int m_direction = 0;
    /**
     * Set only by the constructor argument: true for groups listed directly under the MCU config,
     * false for groups listed under a controller config.
     */
    private boolean m_isMCUGroup = false;
    private int m_numberOfHandles;

    public String getName() {
        return m_name;
    }

    public int getFilterMask() {
        return m_filterMask;
    }

    public int getDirection() {
        return m_direction;
    }

    public int getNumberOfHandles() {
        return m_numberOfHandles;
    }

    public boolean isMcuGroup() {
        return m_isMCUGroup;
    }

    /**
     * All four sub-keys are mandatory, so for hohGroup "G1" a missing "G1.Direction" adds a status
     * entry. It still leaves the default rx (0), because equalsIgnoreCase on a constant returns
     * false for a null argument. The same holds for any unrecognised spelling, and an unrecognised
     * filter mask keeps FILTER_MASK_OWN. Case is ignored, so "TX" gives 1. NumberOfHandles stays 0
     * when it is missing or parses to a negative value.
     */
    public HOHGroup(String hohGroup, EcuResourceProperties ecuProps, boolean isMCUGroup,
        APIOperationStatus status) {

        m_isMCUGroup = isMCUGroup;

        // the name of the HOH group is mandatory
        m_name = PropertyFileHelper.getString(ecuProps, hohGroup + "." + NAME, true, status); //$NON-NLS-1$
        String filterMask = PropertyFileHelper.getString(ecuProps, hohGroup + "." + FILTER_MASK, true, status); //$NON-NLS-1$
        String direction = PropertyFileHelper.getString(ecuProps, hohGroup + "." + DIRECTION, true, status); //$NON-NLS-1$
        m_numberOfHandles = PropertyFileHelper.getInt(ecuProps, hohGroup + "." + NUMBER_OF_HANDLES, true, 0, status); //$NON-NLS-1$
        if (STRING_FILTER_MASK_OWN.equalsIgnoreCase(filterMask)) {
            m_filterMask = FILTER_MASK_OWN;
        } else if (STRING_FILTER_MASK_SHARED.equalsIgnoreCase(filterMask)) {
            m_filterMask = FILTER_MASK_SHARED;
        }else if (STRING_FILTER_MASK_NONE.equalsIgnoreCase(filterMask)) {
            m_filterMask = FILTER_MASK_NONE;
        }
        if (STRING_DIRECTION_RX.equalsIgnoreCase(direction)) {
            m_direction = 0;
        } else if (STRING_DIRECTION_TX.equalsIgnoreCase(direction)) {
            m_direction = 1;
        } else if (STRING_DIRECTION_BOTH.equalsIgnoreCase(direction)) {
            m_direction = 2;
        }
    }

    @Override
    public String toString() {
        // Fields are joined with '|' as name, direction code, filter mask code, handle count and
        // MCU flag, e.g. "G1|2|1|8|true".
        return getName() + "|" + getDirection() + "|" + getFilterMask() + "|"
                + getNumberOfHandles() + "|" + isMcuGroup();
    }
}
