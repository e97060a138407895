// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.lib2.nls;

import lorlara.tresos.lib2.util.ResourceHandler;

import java.text.MessageFormat;
import java.util.Locale;

/** Texts of the bundles registered with {@link ResourceHandler}, with MessageFormat placeholders. */
public class NLS {
    public static String getMessage(String bundle, ClassLoader loader, String key, Object... args) {
        return MessageFormat.format(ResourceHandler.getBundle(bundle, Locale.ROOT).getString(key), args);
    }

    public static String getLocalizedMessage(String bundle, ClassLoader loader, String key, Object... args) {
        return MessageFormat.format(ResourceHandler.getBundle(bundle, Locale.getDefault()).getString(key), args);
    }
}
