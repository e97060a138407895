// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.lib2.api.options;

/** The host's global option bits. */
public class Options {
    private static int s_options = 0;

    private Options() {
    }

    public static int getOptions() {
        return s_options;
    }

    public static void setOptions(int options) {
        s_options = options;
    }
}
