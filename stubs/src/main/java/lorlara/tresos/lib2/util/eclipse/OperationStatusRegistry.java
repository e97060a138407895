// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.lib2.util.eclipse;

import java.util.HashMap;
import java.util.Map;

/** The name and severity registered for each status code of a status class. */
public class OperationStatusRegistry {
    private static final Map<String, Object[]> CODES = new HashMap<>();

    private OperationStatusRegistry() {
    }

    public static synchronized String register(Class<?> statusClass, String name, String code, int severity) {
        CODES.put(statusClass.getName() + "#" + code, new Object[] { name, severity });
        return code;
    }

    public static synchronized int getSeverity(Class<?> statusClass, String code) {
        return (Integer) CODES.get(statusClass.getName() + "#" + code)[1];
    }

    /** The registered name, or null for a code nobody registered (such as a plain OK status). */
    public static synchronized String getName(Class<?> statusClass, String code) {
        Object[] entry = CODES.get(statusClass.getName() + "#" + code);
        return entry == null ? null : (String) entry[0];
    }
}
