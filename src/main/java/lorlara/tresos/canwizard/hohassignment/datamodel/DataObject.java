package lorlara.tresos.canwizard.hohassignment.datamodel;

import lorlara.tresos.canwizard.datamodel.AbstractDataObject;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.internal.IntegerParser;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.guidedconfig.api.memento.Memento;

/**
 * Base class for all model objects used in the Canwizard. <br>
 * Holds a reference to the calling CanWizard and contains generic mechanisms to deal with Mementos.
 * 
 */
public class DataObject extends AbstractDataObject {

    private DCtxt m_canIfDCtxt = null;
    private DCtxt m_canDCtxt = null;
    
    /**
     * Marker string shown for an unset filter; parsing treats it like an empty value.
     */
    public static final String STRING_FILTER_NA = "n/a";
    public static final int NA_VALUE = -1;

    // storing reference to calling CanWizard instance
    protected CanWizard m_canWizard = null;

    /**
     * Creates minimal DataObject and associates with memento<br>
     * The memento is found/created in table <code>[MementoString]/[Name]</code>
     * 
     * @param canIfDCtxt
     *            IF container
     * @param canDCtxt
     *            CAN container
     * @param name
     *            object name
     * @param canWizard
     *            calling CanWizard
     * @param tableMementoString
     *            memento path to the table
     */
    public DataObject(final DCtxt canIfDCtxt, final DCtxt canDCtxt, final String name, final CanWizard canWizard,
            final String tableMementoString) {
        // The memento is resolved before the fields are assigned, because the superclass
        // constructor needs it.
        super(name, getMemento(tableMementoString, canWizard, name), canWizard.getMementoOperationHandler());
        m_canIfDCtxt = canIfDCtxt;
        m_canDCtxt = canDCtxt;
        this.m_canWizard = canWizard;
    }

    /**
     * Util to get a memento for an object of unknown type (i.e. unknown DataObject class)<br>
     * The object is located in table <code>[tableMementoString]/[name]</code>
     * 
     * @param tableMementoString
     *            memento path to the table
     * @param canWizard
     *            calling CanWizard
     * @param name
     *            name of the object
     * @return memento (found/created), or null if no table is given
     */
    private static Memento getMemento(final String tableMementoString, final CanWizard canWizard, final String name) {
        // Finds or creates both the table and the named entry, so repeated construction with the
        // same name reuses one memento; a null table string gives a null memento.
        Memento ret = null;
        if (tableMementoString != null) {
            Memento tableMemento = canWizard.getMemento().getMemento(tableMementoString);
            if (tableMemento == null) {
                tableMemento = canWizard.getMemento().setMemento(tableMementoString);
            }
            ret = tableMemento.getMemento(name);
            if (ret == null) {
                ret = tableMemento.setMemento(name);
            }
        }
        return ret;
    }

    /**
     * 
     * @return IF container
     */
    public DCtxt getCanIfDCtxt() {
        return m_canIfDCtxt;
    }

    /**
     * 
     * @param canIfDCtxt
     *            IF container
     */
    public void setCanIfDCtxt(final DCtxt canIfDCtxt) {
        this.m_canIfDCtxt = canIfDCtxt;
    }

    /**
     * 
     * @return CAN container
     */
    public DCtxt getCanDCtxt() {
        return m_canDCtxt;
    }

    /**
     * 
     * @param canDCtxt
     *            CAN container
     */
    public void setCanDCtxt(final DCtxt canDCtxt) {
        this.m_canDCtxt = canDCtxt;
    }

    /**
     * Parsing an integer String. Detects hex numbers (prefix 0x) and converts them to a real number
     * 
     * @param value
     *            value handed to the parser together with the string
     * @param stringVal
     *            string representation of the integer
     * @return parsed number, or NA_VALUE if the string is null, empty or "n/a"
     */
    protected int convertHexString2Int(final int value, final String stringVal) {
        int ret = NA_VALUE;
        if ((stringVal != null) && (stringVal.length() != 0) && (!stringVal.equals(STRING_FILTER_NA))) {
            int radix = 10;
            String vVal = stringVal;
            // Only lowercase "0x" counts as a hex prefix; "0X1F" goes to the parser with radix 10.
            // "0x1F" parses as 31.
            if ((vVal.length() > 1) && (vVal.substring(0, 2).equals("0x"))) {
                radix = 16;
                vVal = vVal.substring(2);
            }
            // The value argument goes to the parser unchanged; the NA_VALUE of -1 is only returned
            // for null, empty or "n/a" input.
            ret = IntegerParser.parse(vVal, value, radix);
        }
        return ret;
    }

    @Override
    public boolean maySetMemento() {
        return m_canWizard.isInitialized();
    }
}
