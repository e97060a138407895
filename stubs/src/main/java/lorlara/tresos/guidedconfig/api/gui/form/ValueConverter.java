// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

/** Checks a value the user entered before it is written to the memento. */
public class ValueConverter {
    /** How numbers are shown. */
    public enum NumberFormat {
        DEC
    }

    /** @return false to refuse the value */
    public boolean doVerifyValue(String original, String value) {
        return true;
    }
}
