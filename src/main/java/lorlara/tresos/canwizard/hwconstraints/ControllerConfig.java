package lorlara.tresos.canwizard.hwconstraints;

import lorlara.tresos.autosar2.api.ecuresource.EcuResourceProperties;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.LinkedList;
import java.util.List;

public class ControllerConfig {
    /**
     * provides information about the available hardware resources within an MCU
     * for a particular controller config of the MCU: the shared hoh groups and
     * the shared filter masks.
     */

    // property keys in the properties file
    private static final String SHARED_FILTER_MASKS = "SharedFilterMasks"; //$NON-NLS-1$
    private static final String SHARED_HOH_GROUPS = "SharedHOHGroups"; //$NON-NLS-1$

    private int m_sharedFilterMasks;
    private List<HOHGroup> m_hohGroups = new LinkedList<>();
    private final String m_name;

    public int getSharedFilterMasks() {
        return m_sharedFilterMasks;
    }

    public List<HOHGroup> getHohGroups() {
        return m_hohGroups;
    }

    public String getName() {
        return m_name;
    }

    /**
     * ccConfig is the full property key prefix; both "SharedFilterMasks" and "SharedHOHGroups" are
     * read under it, and the groups are built with isMCUGroup false.
     */
    public ControllerConfig(String ccConfig, EcuResourceProperties ecuProps,
            APIOperationStatus status) {

        // Optional key; when absent or negative the count stays 0.
        m_sharedFilterMasks = PropertyFileHelper.getInt(ecuProps, ccConfig + "." + SHARED_FILTER_MASKS, false, 0, status); //$NON-NLS-1$
        List<String> hohGroups = PropertyFileHelper.getStrings(ecuProps, ccConfig + "." + SHARED_HOH_GROUPS, false, status); //$NON-NLS-1$
        for (String hohGroup : hohGroups) {
            HOHGroup grp = new HOHGroup(hohGroup, ecuProps, false, status);
            m_hohGroups.add(grp);
        }
        // the name is the part after the first dot of the property key
        m_name = ccConfig.substring(ccConfig.indexOf(".") + 1); //$NON-NLS-1$
    }
}
