/*
 * Reads and writes HOH filter masks and CAN ids in the AUTOSAR 4.2 layout. Here both values live
 * as CanHwFilterMask and CanHwFilterCode in the first CanHwFilter entry of each HOH, not in shared
 * mask containers.
 */
package lorlara.tresos.canwizard.hohassignment.readwrite;

import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Back end class handling reading and writing for AUTOSAR 4.2 specific MCAL/DB structures.
 */
public class ASR42BackEnd extends AbstractBackEndBase {


    public ASR42BackEnd() {
        m_ASRConstants = new ASRConstants(4, 2);
    }

    
    protected Integer readHOHFilterMask(HOH dmHOH, APIOperationStatus status) {
        return readCanHwFilterParam(dmHOH.getCanDCtxt(), "CanHwFilterMask", null);
    }
    

    protected void writeHOHFilterMask(Controller ctr, APIOperationStatus status, Map<Integer, DCtxt> allFilterMasks, Set<DCtxt> usedFilterMasks, HOH hoh, boolean isFilterMaskRefOptional, int filterMaskValueMCAL, int filterMaskValueCanonical){
       // Nothing is shared or cached here: each HOH gets the MCAL mask value in its own filter
       // entry, and a canonical value of -1 gets no special treatment.
       writeCanHwFilterParameterRxOnly(hoh, "CanHwFilterMask", filterMaskValueMCAL);
    }
    
    
    protected void writeHOHCanIdValue(HOH hoh, DCtxt canHOHCtr, int canId) {
        writeCanHwFilterParameterRxOnly(hoh, "CanHwFilterCode", canId);
    }
    

    protected Integer readHOHCanIdValue(DCtxt canHOHCtr) {
        // Reads null when no CanHwFilter exists, like the mask; transmit objects never get one.
        return readCanHwFilterParam(canHOHCtr, "CanHwFilterCode", null);
    }
    
    private Integer readCanHwFilterParam(DCtxt canHOHCtr, String paramName, Integer defVal){
        DCtxt canHwFilter = getFirstCanHwFilter(canHOHCtr);
        // The default is returned when no entry exists; both callers pass null.
        return (canHwFilter != null) ? Integer.valueOf((int)canHwFilter.var.getInt(paramName)) : defVal;
    }
    
    private void writeCanHwFilterParameterRxOnly(HOH hoh, String paramName, int value) {
        // only receive objects get a hardware filter
        if(hoh.getDirectionType() != PDU.DIRECTION_TX)
        {
            DCtxt canHOHCtr = hoh.getCanDCtxt();
            DCtxt canHwFilter = getFirstCanHwFilter(canHOHCtr);
            
            // A missing filter entry is created on first write, so a mask write followed by a code
            // write fills the same entry.
            if(canHwFilter == null) {
                DCtxt canHwFilterList = canHOHCtr.get("CanHwFilter");
                canHwFilter = canHwFilterList.ctr.addCtr("CanHwFilter");
            }
            
            canHwFilter.var.setInt(paramName, value);
        }
    }
    
    private DCtxt getFirstCanHwFilter(DCtxt canHOHCtr) {
        List<DCtxt> entries = getListEntries(canHOHCtr, "CanHwFilter");
        // Only the first entry is used; any further CanHwFilter entries are neither read nor
        // written.
        return entries.isEmpty() ? null : entries.iterator().next();
    }

}
