package lorlara.tresos.canwizard.hohassignment.datamodel;

import lorlara.tresos.canwizard.hohassignment.backend.BackendHelper;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hwconstraints.HOHGroup;
import lorlara.tresos.canwizard.memento.DataObjectMemento;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.guidedconfig.api.memento.Memento;
import lorlara.tresos.lib2.api.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Data model class holding the attributes of a HOH (hardware object handle).
 *
 */
public class HOH extends DataObject {

    private static final int MAX_NAME_LENGTH = 128;
    /**
     * Names start with a letter, never contain two underscores in a row, and may end in one
     * underscore, e.g. "Rx_Hoh_" matches while "Rx__Hoh" and "_Rx" do not.
     */
    private static final Pattern VALID_NODE_NAME_PATTERN = Pattern.compile("[a-zA-Z]([a-zA-Z0-9]|_[a-zA-Z0-9])*_?");

    public static final int HANDLE_TYPE_BASIC = 0;
    public static final int HANDLE_TYPE_FULL = 1;

    public static final int CAN_ID_TYPE_STANDARD = 0;
    public static final int CAN_ID_TYPE_EXTENDED = 1;
    public static final int CAN_ID_TYPE_MIXED = 2;

    public static final String STRING_UNDEFINED = "<undefined>";
    private static final String STRING_HANDLE_TYPE_BASIC = "BASIC";
    private static final String STRING_HANDLE_TYPE_FULL = "FULL";
    private static final String STRING_CAN_ID_TYPE_STANDARD = "STANDARD";
    private static final String STRING_CAN_ID_TYPE_EXTENDED = "EXTENDED";
    private static final String STRING_CAN_ID_TYPE_MIXED = "MIXED";
    private static final String STRING_HOHGROUP_MCU = "MCU";
    private static final String STRING_HOHGROUP_CC = "CC";

    private static final int MASK_BITS_STD = 11;
    private static final int MASK_BITS_EXT = 29;

    private HOHGroup m_hOHGroup;

    // Memento table attributes
    public static final String  MEMENTO_TABLE_HOHS                  = "HOHS";
    public static final String  MEMENTO_TABLE_HOHS_COL_NAME         = "NAME";
    public static final String  MEMENTO_TABLE_HOHS_COL_CONTROLLER   = "CONTROLLER";
    public static final String  MEMENTO_TABLE_HOHS_COL_HANDLE_TYPE  = "HANDLE_TYPE";
    public static final String  MEMENTO_TABLE_HOHS_COL_CANID_TYPE   = "CANID_TYPE";
    public static final String  MEMENTO_TABLE_HOHS_COL_DIR          = "DIR";
    public static final String  MEMENTO_TABLE_HOHS_COL_PDU_COUNT    = "PDU_COUNT";
    public static final String  MEMENTO_TABLE_HOHS_COL_TOTAL_PDU_COUNT = "TOTAL_PDU_COUNT";
    public static final String  MEMENTO_TABLE_HOHS_COL_FILTER_MASK  = "FILTER_MASK";
    public static final String  MEMENTO_TABLE_HOHS_COL_INV_FILTER_MASK = "INV_FILTER_MASK";
    public static final String  MEMENTO_TABLE_HOHS_COL_FILTER_VALUE = "FILTER_VALUE";
    public static final String  MEMENTO_TABLE_HOHS_COL_MINFILTER_MASK = "MINFILTER_MASK";
    public static final String  MEMENTO_TABLE_HOHS_COL_MINFILTER_VALUE = "MINFILTER_VALUE";


    /**
     * setCanId and setFilterMask format through getHexString, whose width depends on the PDUs
     * already assigned to this HOH.
     */
    public HOH(DCtxt canIfDCtxt, DCtxt canDCtxt, String name, int directionType, int canId, Controller controller, CanWizard canWizard) {
        super(canIfDCtxt, canDCtxt, name, canWizard, MEMENTO_TABLE_HOHS);

        setDirectionType(directionType);
        setCanId(canId);
        setController(controller);
        setString(MEMENTO_TABLE_HOHS_COL_NAME, name);

        // no filter mask initially
        setFilterMask(-1);

        m_hOHGroup = null;
    }


    public int getDirectionType() {

        return PDU.getDirectionByString(getString(MEMENTO_TABLE_HOHS_COL_DIR));
    }

    public final void setDirectionType(int dir) {

        if(dir == PDU.DIRECTION_RX) {
            setString(MEMENTO_TABLE_HOHS_COL_DIR, PDU.STRING_DIRECTION_RX);
        } else if (dir == PDU.DIRECTION_TX) {
            setString(MEMENTO_TABLE_HOHS_COL_DIR, PDU.STRING_DIRECTION_TX);
        } else {
            setString(MEMENTO_TABLE_HOHS_COL_DIR, PDU.STRING_DIRECTION_BOTH);
        }
    }

    public int getCanId() {

        return convertHexString2Int(0, getString(MEMENTO_TABLE_HOHS_COL_FILTER_VALUE));
    }

    public final void setCanId(int canId) {

        if(canId == -1) {
            setString(MEMENTO_TABLE_HOHS_COL_FILTER_VALUE, "n/a");
        } else {
            setString(MEMENTO_TABLE_HOHS_COL_FILTER_VALUE, getHexString(canId));
        }
    }

    /**
     * Derived from the assigned PDUs, not stored. With no PDUs the result is -1, which
     * getHexString formats as standard (3 digits, 11 bits) and getCanIdTypeString reports as
     * MIXED.
     */
    public final int getCanIdType() {

        int canIdType = -1;
        Set<Integer> canIDTypes =
                getPDUs().stream()
                        .map(pdu -> pdu.getCanIdType())
                        .collect(Collectors.toSet());

        // Any two PDUs of differing ID type make the HOH MIXED, which getHexString then formats
        // with the extended 29-bit width.
        if (canIDTypes.size() >= 2) {
            canIdType = CAN_ID_TYPE_MIXED;
        }
        else if (canIDTypes.size() == 1) {
            if (canIDTypes.iterator().next() == PDU.CAN_ID_TYPE_STANDARD) {
                canIdType = CAN_ID_TYPE_STANDARD;
            }
            else {
                canIdType = CAN_ID_TYPE_EXTENDED;
            }
        }

        return canIdType;
    }

    /**
     * Scans the whole PDU table on every call and keeps PDUs whose HOH is this very object
     * (identity, not name), so callers that call it repeatedly pay a full scan each time.
     */
    public final Set<PDU> getPDUs() {

        Set<PDU> pdus = new LinkedHashSet<PDU>();

        Memento pdusMemento = m_canWizard.getMemento().getMemento(m_canWizard.getPDUTableMementoString());

        if(pdusMemento != null) {
            for(Memento pduMemento : pdusMemento.getChildren()) {
                PDU pdu = (PDU)((DataObjectMemento)pduMemento).getDataObject();
                if(pdu != null) {
                    if(pdu.getHOH() == this) {
                        pdus.add(pdu);
                    }
                }
            }
        }

        return pdus;
    }

    public int getFilterMask() {

        return convertHexString2Int(0, getString(MEMENTO_TABLE_HOHS_COL_FILTER_MASK));
    }

    public boolean isFilterMaskValid() {
        return !getString(MEMENTO_TABLE_HOHS_COL_FILTER_MASK).equals("n/a");
    }

    public final void setFilterMask(int filterMask) {

        if(filterMask == -1) {
            setString(MEMENTO_TABLE_HOHS_COL_FILTER_MASK, "n/a");
            setString(MEMENTO_TABLE_HOHS_COL_INV_FILTER_MASK, "n/a");
        } else {
            setString(MEMENTO_TABLE_HOHS_COL_FILTER_MASK, getHexString(filterMask));
            // The inverse is truncated to the same width, e.g. on a standard HOH mask 0x7F0 stores
            // inverse 0x00F.
            setString(MEMENTO_TABLE_HOHS_COL_INV_FILTER_MASK, getHexString(~filterMask));
        }
    }

    /**
     * Re-formats a stored mask so its width matches the current CAN ID type. An empty value, or
     * any Tx HOH, ends up with no mask in both columns.
     */
    public void correctFilterMask() {

        String fm = getString(MEMENTO_TABLE_HOHS_COL_FILTER_MASK);

        if( (fm.length() == 0) || (getDirectionType() == PDU.DIRECTION_TX) ) {
            setString(MEMENTO_TABLE_HOHS_COL_FILTER_MASK, "n/a");
            setString(MEMENTO_TABLE_HOHS_COL_INV_FILTER_MASK, "n/a");
        } else {
            if(!fm.equals("n/a")) {
                setString(MEMENTO_TABLE_HOHS_COL_FILTER_MASK, getHexString(getFilterMask()));
                setString(MEMENTO_TABLE_HOHS_COL_INV_FILTER_MASK, getHexString(~getFilterMask()));
            }
        }
    }

    /**
     * Re-formats the stored filter value to the current width; an empty value becomes "n/a".
     */
    public void correctFilterValue() {
        
        String fv = getString(MEMENTO_TABLE_HOHS_COL_FILTER_VALUE);
        
        if(fv.length() == 0) {
            setString(MEMENTO_TABLE_HOHS_COL_FILTER_VALUE, "n/a");
        } else {
            if(!fv.equals("n/a")) {
                setString(MEMENTO_TABLE_HOHS_COL_FILTER_VALUE, getHexString(getCanId()));
            }
        }
    }

    public Controller getController() {
        return m_canWizard.getControllerByString(getString(MEMENTO_TABLE_HOHS_COL_CONTROLLER));
    }

    public final void setController(Controller controller) {
        if(controller != null) {
            setString(MEMENTO_TABLE_HOHS_COL_CONTROLLER, controller.getName());
        } else {
            setString(MEMENTO_TABLE_HOHS_COL_CONTROLLER, STRING_UNDEFINED);
        }
    }

    public void setHOHGroup(HOHGroup hohGrp ) {

        this.m_hOHGroup = hohGrp;
    }

    public List<String> getAllowedDirectionStrings() {

        List<String> ret = new ArrayList<String>(3);

        if(m_hOHGroup != null) {

            if(m_hOHGroup.getDirection() == PDU.DIRECTION_RX) {
                ret.add(PDU.STRING_DIRECTION_RX);
            } else if (m_hOHGroup.getDirection() == PDU.DIRECTION_TX) {
                ret.add(PDU.STRING_DIRECTION_TX);
            }
            else {
                ret.add(PDU.STRING_DIRECTION_RX);
                ret.add(PDU.STRING_DIRECTION_TX);
            }
        }

        return ret;
    }

    public String getHandleTypeString() {

        String ret = STRING_UNDEFINED;

        if(m_hOHGroup != null) {
            // filter mask 2 denotes a full filter mask
            ret = ( (m_hOHGroup.getFilterMask() == HOHGroup.FILTER_MASK_NONE) ? STRING_HANDLE_TYPE_FULL : STRING_HANDLE_TYPE_BASIC );
            ret += ", ";
            if(m_hOHGroup.getDirection() == PDU.DIRECTION_RX) {
                ret += PDU.STRING_DIRECTION_RX;
            } else if (m_hOHGroup.getDirection() == PDU.DIRECTION_TX) {
                ret += PDU.STRING_DIRECTION_TX;
            }
            else {
                ret += PDU.STRING_DIRECTION_BOTH;
            }
            ret += ", ";
            ret += ( (m_hOHGroup.isMcuGroup()) ? STRING_HOHGROUP_MCU : STRING_HOHGROUP_CC );
        }

        return ret;
    }

    public int getNumberOfProcessedCANIds() {

        int ret = 0;

        Set<PDU> pdus = getPDUs();

        if(!pdus.isEmpty()) {

            // Tx: number of CAN IDs of the assigned PDUs
            if (getDirectionType() == PDU.DIRECTION_TX) {
                return BackendHelper.getCanIdsOfPdus(pdus).size();
            }
            // Rx: number of CAN IDs accepted by the filter mask
            else {
                // Counts IDs accepted by the mask: unmasked relevant bits are don't-care, e.g.
                // standard mask 0x7F0 has 7 set bits, 11 - 7 = 4, so 16 IDs. Extended, mixed and
                // untyped HOHs all use 29 bits, and 1 << 29 still fits in an int.
                int relevantMaskBits =
                        (getCanIdType()
                                == PDU.CAN_ID_TYPE_STANDARD) ? MASK_BITS_STD
                                : MASK_BITS_EXT;
                int mask =
                        (1 << relevantMaskBits) - 1;    // take only relevant bits, e.g. 11 bits for STD
                int dontCareBits =
                        relevantMaskBits
                                - Integer.bitCount(getFilterMask() & mask);

                return ( 1 << dontCareBits );
            }
        }

        return ret;
    }

    /**
     * An unassigned HOH reports the least restrictive constraints so it can be matched against any
     * group.
     */
    public int getDirConstraint() {

        // when HOH is unassigned, use most flexible parameters
        if( m_hOHGroup == null) {
            return PDU.DIRECTION_BOTH;
        } else {
            return m_hOHGroup.getDirection();
        }
    }

    public int getTypeConstraint() {

        // when HOH is unassigned, use most flexible parameters
        if( m_hOHGroup == null) {
            return HANDLE_TYPE_FULL;
        } else {
            return ( (m_hOHGroup.getFilterMask() == HOHGroup.FILTER_MASK_NONE) ? HANDLE_TYPE_FULL : HANDLE_TYPE_BASIC );
        }
    }

    public int getFilterMaskConstraint() {

         // when HOH is unassigned, use most flexible parameter (full filter mask)
        if(m_hOHGroup == null) {
            return HOHGroup.FILTER_MASK_NONE;
        } else {
            return m_hOHGroup.getFilterMask();
        }
    }

    /**
     * Truncates to 11 bits (standard or no PDUs) or 29 bits (extended or mixed) and zero-pads to 3
     * or 8 hex digits, e.g. 0x123 gives "0x123" and 5 on an extended HOH gives "0x00000005". Since
     * -1 would become 0x7FF, callers turn -1 into "n/a" before calling this.
     */
    private final String getHexString(int value) {

        int hexLength = 3;

        int canIdType = getCanIdType();
        if( (canIdType == CAN_ID_TYPE_MIXED) || (canIdType == CAN_ID_TYPE_EXTENDED ) ) {
            hexLength = 8;
            value &= ((1<<MASK_BITS_EXT)-1);
        } else {
            value &= ((1<<MASK_BITS_STD)-1);
        }

        String str = Integer.toHexString(value).toUpperCase();
        for(int i=str.length(); i<hexLength; i++) {
            str = "0" + str;
        }
        str = "0x" + str;

        return str;
    }

    public boolean isMCUHOH() {

        boolean ret = false;

        if(m_hOHGroup != null) {
            ret = m_hOHGroup.isMcuGroup();
        }

        return ret;
    }


    /**
     * Only Rx HOHs whose PDUs cover more than one distinct CAN ID get a minimal mask; otherwise
     * -1, shown as "n/a".
     */
    public int getMinimalFilterMaskValue() {

        int ret = -1;

        if(getDirectionType() == PDU.DIRECTION_RX) {
            Set<PDU> pduSet = getPDUs();
            Set<Integer> canIdsOfPdus = BackendHelper.getCanIdsOfPdus(pduSet);
            if(canIdsOfPdus.size() > 1) {
                Pair<Integer,Integer> minFilterValCanId = CanWizard.getMinimalFilterMaskAndCanIdForHOH(this);
                ret = minFilterValCanId.getFirst();
            }
        }

        return ret;
    }

    /**
     * Unlike the mask, a minimal CAN ID exists for any Rx HOH with at least one PDU.
     */
    public int getMinimalCanIdValue() {

        int ret = -1;

        Set<PDU> pduSet = getPDUs();

        if(getDirectionType() == PDU.DIRECTION_RX) {
            if(!pduSet.isEmpty()) {
                Pair<Integer,Integer> minFilterValCanId = CanWizard.getMinimalFilterMaskAndCanIdForHOH(this);
                ret = minFilterValCanId.getLast();
            }
        }

        return ret;
    }

    public String getMinimalFilterMaskValueString() {

        int minFilterMask = getMinimalFilterMaskValue();

        return minFilterMask < 0 ? "n/a" : getHexString(minFilterMask);
    }

    public String getMinimalCanIdValueString() {

        int minCanId = getMinimalCanIdValue();

        return minCanId < 0 ? "n/a" : getHexString(minCanId);
    }

    public String getCanIdTypeString() {

        int canIdType = getCanIdType();

        if(canIdType == CAN_ID_TYPE_STANDARD) {
            return STRING_CAN_ID_TYPE_STANDARD;
        } else {
            if(canIdType == CAN_ID_TYPE_EXTENDED) {
                return STRING_CAN_ID_TYPE_EXTENDED;
            } else {
                return STRING_CAN_ID_TYPE_MIXED;
            }
        }

    }

    /**
     * All columns here are derived and must be refreshed after PDUs, group or mask change, since
     * nothing else writes them.
     */
    public void updateCalculatedParams() {

        setString(HOH.MEMENTO_TABLE_HOHS_COL_HANDLE_TYPE, getHandleTypeString());
        setString(HOH.MEMENTO_TABLE_HOHS_COL_CANID_TYPE, getCanIdTypeString());
        setInteger(HOH.MEMENTO_TABLE_HOHS_COL_PDU_COUNT, getPDUs().size());
        setInteger(HOH.MEMENTO_TABLE_HOHS_COL_TOTAL_PDU_COUNT, getNumberOfProcessedCANIds());
        setString(HOH.MEMENTO_TABLE_HOHS_COL_MINFILTER_MASK, getMinimalFilterMaskValueString());
        setString(HOH.MEMENTO_TABLE_HOHS_COL_MINFILTER_VALUE, getMinimalCanIdValueString());
    }

    /**
     * PDUs store their HOH by name, so after renaming each PDU is re-assigned to rewrite its HOH
     * column. An invalid or duplicate name restores the column to the current name.
     */
    public void updateName() {

        String newHOHName = getString(MEMENTO_TABLE_HOHS_COL_NAME);

        if(isValidHName(newHOHName)) {
            Set<PDU> pdus = getPDUs();
            setName(newHOHName);
            for(PDU pdu: pdus) {
                pdu.setHOH(this);
            }
        } else {
            // reset to old name
            setString(MEMENTO_TABLE_HOHS_COL_NAME, getName());
        }
    }

    /**
     * A name is valid only if it is a well-formed identifier and no other HOH row already uses it;
     * without a HOH table every name is rejected.
     */
    private boolean isValidHName(String name) {

        boolean valid = false;

        if (isValidIdentifier(name)) {
            Memento hohsMemento = m_canWizard.getMemento().getMemento(MEMENTO_TABLE_HOHS);
            if (hohsMemento != null) {
                valid = true;
                for (Memento hohMemento : hohsMemento.getChildren()) {
                if (hohMemento != getMemento()) {
                        HOH otherHOH = (HOH)((DataObjectMemento) hohMemento).getDataObject();
                        if(otherHOH != null) {
                            if (otherHOH.getName().equals(name)) {
                                valid = false;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return valid;
    }

    private boolean isValidIdentifier(String name) {

        boolean ret = false;

        if(name != null) {
            if(name.length() <= MAX_NAME_LENGTH) {
                return VALID_NODE_NAME_PATTERN.matcher(name).matches();
            }
        }

        return ret;
    }

    /**
     * Determines whether this HOH processes (respectively will receive) all <b>CAN messages</b> of
     * the <b>provided PDU</b>,
     * i.e. whether all CAN IDs of the provided PDU match the CanId of the HOH under its
     * FilterMask.
     * @param pdu the pdu for which the check shall be performed
     * @return <code>true</code> if this HOH sets the appropriate hw filter so that
     * all CAN messages of <code>pdu</code> will be received by it;
     * <code>false</code> otherwise
     */
    public boolean processesAllCanIds(PDU pdu) {
        return processesCanId(pdu, true);
    }

    /**
     * Determines whether this HOH will receive <b>at least one CAN message</b>
     * of the <b>provided PDU</b>,
     * i.e. whether at least one CAN ID of the provided PDU matches the CanId of the HOH under its
     * FilterMask.
     * @param pdu the pdu for which this check shall be performed
     * @return <code>true</code> if this HOH sets the appropriate hw filter so that at least one CAN
     * message of <code>pdu</code> will be received by it; <code>false</code> otherwise
     */
    public boolean processesAnyCanId(PDU pdu) {
        return processesCanId(pdu, false);
    }

    /**
     * Checks whether this HOH is processing the given PDU.
     * <p>
     * Processing is defined as follows:
     * <ul>
     * <li>A Tx-HOH processes some PDU if it references it
     * <li>Otherwise the HOH processes a PDU of its direction if it receives <b>at least one message</b>
     * of it, i.e. if it would set the HW filter to accept one of the CAN Ids of the PDU
     * </ul>
     * @param pdu the pdu for which this check shall be performed
     * @return whether this HOH is processing the given PDU
     */
    public boolean isProcessing(PDU pdu) {
        // Direction must match first. A Tx HOH processes only PDUs assigned to it; any other
        // direction is decided by the filter.
        boolean processing = false;
        if (pdu.getDirection() == this.getDirectionType()) {
            processing = switch (pdu.getDirection()) {
                case PDU.DIRECTION_TX ->
                    pdu.getHOH() == this;
                default ->
                    this.processesAnyCanId(pdu);
            };
        }
        return processing;
    }

    /**
     * Determines whether this HOH processes the given CanId, taking into account the HOH's
     * FilterMask.
     * <p>
     * This is a low-level method that should not be used directly. Use {@link #processesAllCanIds(PDU)}
     * or {@link #processesAnyCanId(PDU)} instead and provide a PDU-object as parameter.
     * @param pdu the pdu-object.
     * @param allPduCanIds if <code>true</code>, only returns true if <b>all</b> message CanIds of
     * the PDU are processed.
     * @return <code>true</code> if this HOH sets the appropriate hw filter so that the CAN
     * messages corresponding with the CanId will be received by it; <code>false</code> otherwise
     */
    private boolean processesCanId(PDU pdu, boolean allPduCanIds) {
        // A standard HOH never accepts an extended PDU and vice versa. Mixed or untyped HOHs skip
        // this check.
        if( (this.getCanIdType() == PDU.CAN_ID_TYPE_STANDARD) && (pdu.getCanIdType() == PDU.CAN_ID_TYPE_EXTENDED)
                                || (this.getCanIdType() == PDU.CAN_ID_TYPE_EXTENDED) && (pdu.getCanIdType() == PDU.CAN_ID_TYPE_STANDARD) ) {
            return false;
        }
        Set<Integer> processedCanIds = pdu.getCanIds();
        // Without a mask, a CAN ID is processed only on exact equality with the HOH's CAN ID.
        if (this.getFilterMask() == -1) {
            for(int processed : processedCanIds) {
                if(processed == this.getCanId()) {
                    if(!allPduCanIds) {
                        return true;
                    }
                } else {
                    if(allPduCanIds) {
                        return false;
                    }
                }
            }
        }
        else {
            for(int processed : processedCanIds) {
                // Only bits set in the mask must agree, e.g. mask 0x7F0 and CAN ID 0x120 accept
                // 0x12F but reject 0x130.
                if (((processed & this.getFilterMask()) ^ (this.getCanId() & this.getFilterMask())) == 0) {
                    if(!allPduCanIds) {
                        return true;
                    }
                } else {
                    if(allPduCanIds) {
                        return false;
                    }
                }
            }
        }
        // Reached only when no early return fired, so a PDU with no CAN IDs yields true for the
        // "all" check and false for the "any" check.
        return allPduCanIds;
    }

    public int getLowestCanIdOfPdu() {

        // extended CAN IDs are marked with bit 30 so that they sort after all standard CAN IDs

        int ret = -1;

        Set<PDU> pdus = getPDUs();

        for (PDU pdu: pdus){
            int canId = pdu.getCanId();
            if(pdu.getCanIdType() == PDU.CAN_ID_TYPE_EXTENDED) {
                // Extended IDs use at most 29 bits, so bit 30 puts them above every standard ID;
                // the returned value keeps this marker.
                canId |= 0x40000000;
            }
            if(ret < 0 || ret > canId) {
                ret = canId;
            }
        }

        return ret;
    }

}
