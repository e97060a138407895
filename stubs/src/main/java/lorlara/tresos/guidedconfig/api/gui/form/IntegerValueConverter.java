// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

/** Accepts whole numbers only. */
public class IntegerValueConverter extends ValueConverter {
    @Override
    public boolean doVerifyValue(String original, String value) {
        try {
            Long.parseLong(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
