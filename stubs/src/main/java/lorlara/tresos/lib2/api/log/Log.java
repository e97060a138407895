// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.lib2.api.log;

/** The host's error log: statuses that say something are printed to standard error. */
public class Log {
    private Log() {
    }

    public static void log(APIOperationStatus status) {
        String text = status.getDetailedMessage(true);
        if (!text.isEmpty()) {
            System.err.println(text);
        }
    }
}
