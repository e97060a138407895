// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.lib2.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/** Message bundles registered under a short name. */
public class ResourceHandler {
    private static final Map<String, Object[]> BUNDLES = new HashMap<>();

    private ResourceHandler() {
    }

    public static synchronized void registerResourceBundle(String name, String baseName, ClassLoader loader) {
        BUNDLES.put(name, new Object[] { baseName, loader });
    }

    public static ResourceBundle getBundle(String name) {
        return getBundle(name, Locale.getDefault());
    }

    public static synchronized ResourceBundle getBundle(String name, Locale locale) {
        Object[] entry = BUNDLES.get(name);
        if (entry == null) {
            throw new IllegalStateException("No resource bundle registered as " + name);
        }
        return ResourceBundle.getBundle((String) entry[0], locale, (ClassLoader) entry[1]);
    }
}
