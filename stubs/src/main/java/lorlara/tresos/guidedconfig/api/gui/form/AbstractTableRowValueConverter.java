// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

/** A converter of table cells that also orders them. */
public abstract class AbstractTableRowValueConverter extends ValueConverter {
    public abstract int doCompare(String value1, String value2);
}
