package lorlara.tresos.canwizard.hwconstraints;

import lorlara.tresos.autosar2.api.ecuresource.EcuResourceProperties;
import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.internal.IntegerParser;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers that read string, list and integer values from ECU resource properties by full
 * key. A missing mandatory key is reported as COULD_NOT_RETRIEVE_PROPERTY in the status object and
 * the method returns a fallback: null, an empty list or the given default. getInt builds on
 * getString.
 */
public class PropertyFileHelper {

    private PropertyFileHelper() {
        // prevent instantiation
    }

    /**
     * Returns defaultVal when the key is absent. When the key is present, the value is parsed with
     * a fallback of -1, so an unparsable value or any negative result is reported in status even
     * for optional keys, and defaultVal is kept.
     */
    public static int getInt(EcuResourceProperties ecuProps,
            String propertyPath, boolean isMandatory, int defaultVal,
            APIOperationStatus status) {
        int ret = defaultVal;
        String propertyVal = getString(ecuProps, propertyPath, isMandatory,
                status);
        if (propertyVal != null) {
            int convertedVal = IntegerParser.parse(ecuProps.get(propertyPath),
                    -1);
            if (convertedVal < 0) {
                status.addStatus(CanWizardOperationStatus
                        .COULD_NOT_RETRIEVE_PROPERTY(propertyPath));
            } else {
                ret = convertedVal;
            }
        }
        return ret;
    }

    public static String getString(EcuResourceProperties ecuProps,
            String propertyPath, boolean isMandatory,
            APIOperationStatus status) {
        String ret = null;
        // A present key returns its stored value as is; an optional absent key returns null with
        // no status entry.
        if (ecuProps.has(propertyPath)) {
            ret = ecuProps.get(propertyPath);
        } else if (isMandatory) {
            status.addStatus(CanWizardOperationStatus
                    .COULD_NOT_RETRIEVE_PROPERTY(propertyPath));
        }
        return ret;
    }

    public static List<String> getStrings(EcuResourceProperties ecuProps,
            String propertyPath, boolean isMandatory,
            APIOperationStatus status) {
        List<String> ret = new LinkedList<>();
        // A key that exists but has no list value is treated like a missing one, and the result is
        // never null, so callers can iterate it directly.
        if (ecuProps.has(propertyPath)
                && ecuProps.list(propertyPath) != null) {
            ret = ecuProps.list(propertyPath);
        } else if (isMandatory) {
            status.addStatus(CanWizardOperationStatus
                    .COULD_NOT_RETRIEVE_PROPERTY(propertyPath));
        }
        return ret;
    }

}
