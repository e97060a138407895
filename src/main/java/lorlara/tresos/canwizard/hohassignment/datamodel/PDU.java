/*
 * Stores a PDU's attributes as strings in a memento table row, using the inherited getString and
 * setString. Setters turn ints into display strings (padded hex, direction and sharing names), and
 * getters turn them back. The HOH is kept twice: as a direct reference and as a name in the HOH
 * column. In the constructor, the CAN ID type is written before the CAN IDs because their hex
 * width depends on it. The direction is written before buffer sharing because that default depends
 * on direction.
 */
package lorlara.tresos.canwizard.hohassignment.datamodel;

import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.datamodel2.api.model.DCtxt;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Data model class holding the attributes of a PDU, which is received/transmitted by a HOH
 *
 */
public class PDU extends DataObject {

    public static final int DIRECTION_RX = 0;
    public static final int DIRECTION_TX = 1;
    public static final int DIRECTION_BOTH = 2;

    public static final String STRING_DIRECTION_RX = "Rx";
    public static final String STRING_DIRECTION_TX = "Tx";
    public static final String STRING_DIRECTION_BOTH = "Both";

    public static final int CAN_ID_TYPE_STANDARD = 0;
    public static final int CAN_ID_TYPE_EXTENDED = 1;

    private static final String STRING_CAN_ID_TYPE_STANDARD = "STANDARD_CAN";
    private static final String STRING_CAN_ID_TYPE_EXTENDED = "EXTENDED_CAN";

    public static final String STRING_PROTOCOL_CAN_20 = "CAN 2.0";
    public static final String STRING_PROTOCOL_CAN_FD = "CAN FD";
    public static final String STRING_PROTOCOL_CAN_BOTH = "ANY";

    public static final int BUFFER_SHARING_ALLOWED = 0;
    public static final int BUFFER_SHARING_FORBIDDEN = 1;
    public static final int BUFFER_SHARING_NA = 2;

    public static final String STRING_BUFFER_SHARING_ALLOWED = "allowed";
    public static final String STRING_BUFFER_SHARING_FORBIDDEN = "forbidden";
    public static final String STRING_BUFFER_SHARING_NA = "n/a";

    public static final String[] BUFFER_SHARING_RX_STRINGS = { STRING_BUFFER_SHARING_ALLOWED, STRING_BUFFER_SHARING_FORBIDDEN };

    public static final String STRING_CC_UNDEFINED = "<undefined>";

    // Memento table attributes
    public static final String  MEMENTO_TABLE_PDUS = "PDUS";
    public static final String  MEMENTO_TABLE_PDUS_COL_NAME = "NAME";
    public static final String  MEMENTO_TABLE_PDUS_COL_CTR = "CTR";
    public static final String  MEMENTO_TABLE_PDUS_COL_CANID = "CANID";
    public static final String  MEMENTO_TABLE_PDUS_COL_MAXCANID = "MAXCANID";
    public static final String  MEMENTO_TABLE_PDUS_COL_CANID_TYPE = "CANID_TYPE";
    public static final String  MEMENTO_TABLE_PDUS_COL_PROTOCOL = "PROTOCOL";
    public static final String  MEMENTO_TABLE_PDUS_COL_DIR = "DIR";
    public static final String  MEMENTO_TABLE_PDUS_COL_HOH = "HOH";
    public static final String  MEMENTO_TABLE_PDUS_COL_HOH_SHARING = "HOH_SHARING";

    private HOH m_HOH = null;


    /**
     * Only "Rx" and "Tx" are recognised; any other string maps to DIRECTION_BOTH, and a null
     * string throws NullPointerException.
     */
    public static int getDirectionByString(String dir) {
        if(dir.equals(STRING_DIRECTION_RX)) {
            return DIRECTION_RX;
        } else if(dir.equals(STRING_DIRECTION_TX)) {
            return DIRECTION_TX;
        } else {
            return DIRECTION_BOTH;
        }
    }

    public PDU(DCtxt canIfDCtxt, DCtxt canDCtxt, String name, int canId, int maxCanId, int canIdType, String protocol, int direction, int bufferSharing,
            Controller controller, HOH hoh, CanWizard canWizard) {
        super(canIfDCtxt, canDCtxt, name, canWizard, canWizard.getPDUTableMementoString());

        setCanIdType(canIdType);
        setCanId(canId);
        // With no controller given, the controller name already in the row's CTR column is used,
        // because this lookup runs before that column is written.
        setController((controller != null) ? controller : findPduCCByMementoName(canWizard));
        setHOH(hoh);
        setMaxCanId(maxCanId);
        setString(MEMENTO_TABLE_PDUS_COL_NAME, name);
        setString(MEMENTO_TABLE_PDUS_COL_DIR, getDirectionString(direction));
        setString(MEMENTO_TABLE_PDUS_COL_PROTOCOL, protocol);

        // Buffer sharing is written only when the column is still null, so a value already held by
        // the memento row is kept rather than replaced by the constructor argument.
        if(getString(MEMENTO_TABLE_PDUS_COL_HOH_SHARING) == null) {
            setString(MEMENTO_TABLE_PDUS_COL_HOH_SHARING, getBufferSharingString(bufferSharing));
        }
    }

    private Controller findPduCCByMementoName(CanWizard canWizard) {
        String ccName = getString(MEMENTO_TABLE_PDUS_COL_CTR);
        return canWizard.getControllerByString(ccName);
    }

    private final void setCanId(int canId) {
        if(canId == -1) {
            setString(MEMENTO_TABLE_PDUS_COL_CANID, "n/a");
        } else {
            // The hex width comes from getCanIdType, so this relies on setCanIdType having run
            // first in the constructor.
            setString(MEMENTO_TABLE_PDUS_COL_CANID, getCanIdHexString(canId));
        }
    }

    private final void setMaxCanId(int maxCanId) {
        if(maxCanId == -1) {
            setString(MEMENTO_TABLE_PDUS_COL_MAXCANID, "n/a");
        } else {
            setString(MEMENTO_TABLE_PDUS_COL_MAXCANID, getCanIdHexString(maxCanId));
        }
    }

    private void setCanIdType(int canIdType) {

        if(canIdType == CAN_ID_TYPE_STANDARD) {
            setString(MEMENTO_TABLE_PDUS_COL_CANID_TYPE, STRING_CAN_ID_TYPE_STANDARD);
        } else {
            setString(MEMENTO_TABLE_PDUS_COL_CANID_TYPE, STRING_CAN_ID_TYPE_EXTENDED);
        }

    }

    public int getCanId() {
        return convertHexString2Int(0, getString(MEMENTO_TABLE_PDUS_COL_CANID));
    }

    public int getMaxCanId() {

        return convertHexString2Int(0, getString(MEMENTO_TABLE_PDUS_COL_MAXCANID));
    }

    public final int getCanIdType() {

        // Any stored string other than "STANDARD_CAN" counts as extended.
        if(getString(MEMENTO_TABLE_PDUS_COL_CANID_TYPE).equals(STRING_CAN_ID_TYPE_STANDARD)) {
            return CAN_ID_TYPE_STANDARD;
        } else {
            return CAN_ID_TYPE_EXTENDED;
        }
    }

    public final int getDirection() {

        return getDirectionByString(getString(MEMENTO_TABLE_PDUS_COL_DIR));
    }

    public String[] getBufferSharingStrings() {

        String[] retStrs;

        if(getDirection() == DIRECTION_RX) {
            // The array is cloned, so callers can change the result without altering the shared
            // public constant.
            retStrs = BUFFER_SHARING_RX_STRINGS.clone();
        } else {
            retStrs = new String[] { STRING_BUFFER_SHARING_NA };
        }

        return retStrs;
    }

    public boolean sharesCanID() {

        boolean ret = false;

        Controller cc = getController();

        if(cc != null) {
            // Only the base CAN ID is compared, not the range up to the maximum CAN ID. The
            // reference check keeps the PDU from matching itself. Two PDUs with the same ID but
            // different ID types do not count as sharing.
            ret = cc.getPDUs().stream()
                   .anyMatch(otherPdu ->    otherPdu != this
                                         && otherPdu.getCanId()     == this.getCanId()
                                         && otherPdu.getCanIdType() == this.getCanIdType());
        }

        return ret;
    }

    public Controller getController() {
        return m_canWizard.getControllerByString(getString(MEMENTO_TABLE_PDUS_COL_CTR));
    }

    public final void setController(Controller controller) {
        if(controller != null) {
            setString(MEMENTO_TABLE_PDUS_COL_CTR, controller.getName());
        } else {
            setString(MEMENTO_TABLE_PDUS_COL_CTR, STRING_CC_UNDEFINED);
        }
    }

    public HOH getHOH() {
        // Returns only the in-memory reference, not the HOH name column, so it stays null until
        // setHOH is called.
        return m_HOH;
    }

    /**
     * Writes both the name column and the reference. HOH.updateName calls this again after a
     * rename so the column shows the new name.
     */
    public final void setHOH(HOH hoh) {
        if(hoh != null) {
            setString(MEMENTO_TABLE_PDUS_COL_HOH, hoh.getName());
        } else {
            setString(MEMENTO_TABLE_PDUS_COL_HOH, "");
        }

        m_HOH = hoh;
    }

    private static String getDirectionString(int dir) {

        if(dir == DIRECTION_RX) {
            return STRING_DIRECTION_RX;
        } else if(dir == DIRECTION_TX) {
            return STRING_DIRECTION_TX;
        } else {
            return STRING_DIRECTION_BOTH;
        }
    }


    private final String getCanIdHexString(int canId) {

        // Values are padded with leading zeros but never shortened. For example, 0x7 standard
        // gives "0x007", 0x1234 extended gives "0x00001234", and 0x1234 standard stays "0x1234".
        String str = Integer.toHexString(canId).toUpperCase();

        int hexLength = 3;
        if(getCanIdType() == CAN_ID_TYPE_EXTENDED) {
            hexLength = 8;
        }

        for(int i=str.length(); i<hexLength; i++) {
            str = "0" + str;
        }
        str = "0x" + str;

        return str;
    }

    public int getBufferSharing() {

        int ret = BUFFER_SHARING_NA;

        String bufSharing = getString(MEMENTO_TABLE_PDUS_COL_HOH_SHARING);

        // Any string other than "allowed" or "forbidden", including "n/a", gives
        // BUFFER_SHARING_NA.
        if(bufSharing.equals(STRING_BUFFER_SHARING_ALLOWED)) {
            ret = BUFFER_SHARING_ALLOWED;
        } else if(bufSharing.equals(STRING_BUFFER_SHARING_FORBIDDEN)) {
            ret = BUFFER_SHARING_FORBIDDEN;
        }

        return ret;
    }

    public void setBufferSharing(String bufferSharing) {
        setString(MEMENTO_TABLE_PDUS_COL_HOH_SHARING, bufferSharing);
    }

    private String getBufferSharingString(int bufferSharing) {

        String ret = STRING_BUFFER_SHARING_ALLOWED;

        // Tx PDUs always get "n/a". For other directions, only BUFFER_SHARING_ALLOWED gives
        // "allowed", and every other value, BUFFER_SHARING_NA included, gives "forbidden".
        if(getDirection() == DIRECTION_TX) {
            ret = STRING_BUFFER_SHARING_NA;
        } else {
            if(bufferSharing == BUFFER_SHARING_ALLOWED) {
                ret = STRING_BUFFER_SHARING_ALLOWED;
            } else {
                ret = STRING_BUFFER_SHARING_FORBIDDEN;
            }
        }

        return ret;
    }

    /**
     * Get all CAN IDs contained in this PDU.
     * @return set of all CAN IDs from the CAN ID up to the maximum CAN ID of this PDU.
     */
    public Set<Integer> getCanIds() {
        Set<Integer> canIds = new LinkedHashSet<>();
        int canId = getCanId();
        int maxCanId = getMaxCanId();
        // When getMaxCanId returns -1, the range collapses to the single base CAN ID.
        if(maxCanId == -1) {
            maxCanId = canId;
        }
        // The range is inclusive and in ascending order: CAN ID 0x100 with maximum 0x103 gives
        // {256, 257, 258, 259}. A maximum below the CAN ID gives an empty set, and every ID in a
        // wide range becomes its own entry.
        for(int i=canId; i<=maxCanId; i++) {
            canIds.add(i);
        }
        return canIds;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("0x");
        // Unlike the stored column, this hex is not padded: CAN ID 7 with STANDARD_CAN and "CAN
        // 2.0" gives "0x7_STANDARD_CAN_CAN 2.0".
        b.append(Integer.toHexString(getCanId()));
        b.append("_").append(getString(MEMENTO_TABLE_PDUS_COL_CANID_TYPE));
        b.append("_").append(getString(MEMENTO_TABLE_PDUS_COL_PROTOCOL));
        return b.toString();
    }

}
