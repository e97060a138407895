/*
 * Reads and writes HOH filter masks and CAN ids in the AUTOSAR 4.0 layout, where a HOH points
 * through CanFilterMaskRef to a shared container holding CanFilterMaskValue. The CAN id is a plain
 * CanIdValue parameter. Writing reuses a mask from the allFilterMasks cache keyed by MCAL value,
 * or creates and caches one under the controller's CanFilterMask list, and records each referenced
 * mask in usedFilterMasks. A canonical value of -1 clears the reference instead.
 */
package lorlara.tresos.canwizard.hohassignment.readwrite;

import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.Map;
import java.util.Set;

/**
 * Back end class handling reading and writing for AUTOSAR 4.0 specific MCAL/DB structures.
 */
public class ASR40BackEnd extends AbstractBackEndBase{

    public ASR40BackEnd() {
        m_ASRConstants = new ASRConstants(4, 0);
    }

    protected Integer readHOHFilterMask(HOH dmHOH, APIOperationStatus status) {
        Integer ret = null;
        // Null is returned when the reference is absent, disabled or unresolved; an unresolved but
        // non-empty reference also adds INVALID_FILTER_MASK to status.
        DCtxt symRef = dmHOH.getCanDCtxt().get("CanFilterMaskRef");
        boolean isSingleElementList = false;
        if(symRef != null) {
            // we might have a list with one element here if the original model specifies
            // multiplicities and gets transformed into a model in which multiplicities above 1 are 
            // represented by lists.
            if(symRef.ctr.isLst() && symRef.getChildren().size() > 0) {  
                symRef = (DCtxt)symRef.getChildren().iterator().next();
                isSingleElementList = true;
            }
            
            // A list's first entry is followed without checking its enable flag, while a plain
            // reference must be enabled.
            if(symRef.ref.isEnabled() || isSingleElementList) {
                DCtxt referencedCtr = symRef.ref.getRef();
                String refString = symRef.ref.getValue();
                if(referencedCtr != null)
                    ret = (int)referencedCtr.var.getInt("CanFilterMaskValue");
                else if(refString != null && refString.length() > 0) {
                    status.addStatus(CanWizardOperationStatus.INVALID_FILTER_MASK(dmHOH.getName()));
                }
            }
        }

        return ret;
    }
    
    protected void writeHOHFilterMask(Controller ctr, APIOperationStatus status, Map<Integer, DCtxt> allFilterMasks, Set<DCtxt> usedFilterMasks, HOH hoh, boolean isFilterMaskRefOptional, int filterMaskValueMCAL, int filterMaskValueCanonical){
        // The test uses the canonical value, but the cache lookup and the written value use the
        // MCAL value.
        if((filterMaskValueCanonical != -1)) {
            DCtxt filterMask = allFilterMasks.get(new Integer(filterMaskValueMCAL));
            if(filterMask == null) {
                DCtxt filterMaskList = ctr.getCanDCtxt().xpath.get("CanFilterMask");
                // A null name means no container could be named for this value; the HOH then gets
                // no reference and COULD_NOT_WRITE_FILTERMASK is reported.
                String filterMaskName = Writer.mangleFilterMaskName(filterMaskList, filterMaskValueMCAL);
                if(filterMaskName != null) {
                    filterMask = filterMaskList.ctr.addCtr(filterMaskName);
                    filterMask.var.setInt("CanFilterMaskValue", filterMaskValueMCAL);
                    // Caching the new container lets later HOHs with the same MCAL value share it
                    // instead of adding a duplicate.
                    allFilterMasks.put(filterMaskValueMCAL, filterMask);
                }
                else
                    status.addStatus(CanWizardOperationStatus.COULD_NOT_WRITE_FILTERMASK(hoh.getName(), Integer.toString(filterMaskValueMCAL)));
            }
            
            if(filterMask != null) {
                DCtxt filterMaskRef = hoh.getCanDCtxt().get("CanFilterMaskRef");
                // A list reference gets the mask appended, while a single reference is replaced
                // and, if optional, enabled.
                if(filterMaskRef.ctr.isLst())
                    filterMaskRef.ref.addRef(filterMask);
                else {
                    filterMaskRef.ref.setRef(filterMask);
                    if(isFilterMaskRefOptional)
                        filterMaskRef.ref.setEnable(true);
                }
                usedFilterMasks.add(filterMask);
            }
        }
        else {
            // no filter mask but filter mask ref has multiplicity 1, 
            // no reference set, set value to ""
            clearFilterMask(hoh, isFilterMaskRefOptional);
        }
    }
    
    private void clearFilterMask(HOH hoh, boolean isFilterMaskRefOptional) {
        DCtxt filterMaskRef = hoh.getCanDCtxt().get("CanFilterMaskRef");
        if(filterMaskRef != null) {
            // list references are left untouched
            if(!filterMaskRef.ctr.isLst()) {
                filterMaskRef.ref.setValue("");
                if(isFilterMaskRefOptional)
                    filterMaskRef.ref.setEnable(false);
            }
        }
    }
    
    protected void writeHOHCanIdValue(HOH hoh, DCtxt canHOHCtr, int canId) {
        canHOHCtr.var.setInt("CanIdValue", canId);
    }

    protected Integer readHOHCanIdValue(DCtxt canHOHCtr) {
        return (int)(canHOHCtr.var.getInt("CanIdValue"));
    }


    
}
