/*
 * Assigns one controller's unassigned CAN PDUs to hardware objects (HOHs) handed out by a
 * ResourceManager. doAssignment first spreads transmit PDUs over transmit HOHs (HTHs). Only then
 * does it place receive PDUs: multiplexed PDUs that cover a CAN ID range, sharable PDUs that match
 * basic HOHs already in use, PDUs without buffer sharing (one full HOH each), and the remaining
 * sharable PDUs (through a solution search). The steps share hohs.assignedBasicRxHOHs and
 * pdus.unassignedRxPDUsWithBufShare, which earlier steps change and later steps read, so their
 * order matters. Every step only builds AssignmentInfo objects, and all of them are committed
 * together at the end.
 */
package lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy;

import lorlara.tresos.canwizard.autoassignment.MaskValue;
import lorlara.tresos.canwizard.generated.nls.CanWizardNLS;
import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.hohassignment.backend.BackendHelper;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

public class DefaultAssignmentPolicyImpl {

    /**
     * Supplies the target HTH count, whether mixed HTHs and HRH overlaps are allowed, and whether
     * a progress monitor is used.
     */
    private final DefaultAssignmentPolicyParameters.UserOptions m_opts;
    /**
     * Source of the receive CAN IDs that the solution search must avoid, kept separately for
     * standard and extended IDs.
     */
    private final DefaultAssignmentPolicyParameters.Preconditions m_precond;
    private final Controller m_cc;
    private final lorlara.tresos.canwizard.hohassignment.backend.CanWizard m_wiz;
    /**
     * Hands out every HOH this class uses; each checkout returns null once the resource is
     * exhausted.
     */
    private final ResourceManager m_mgr;

    public DefaultAssignmentPolicyImpl(DefaultAssignmentPolicyParameters.UserOptions opts, DefaultAssignmentPolicyParameters.Preconditions precond, ResourceManager mgr, Controller cc, CanWizard wiz) {
        m_opts = opts;
        m_precond = precond;
        m_mgr = mgr;
        m_cc = cc;
        m_wiz = wiz;
    }

    /**
     * Returns true only when receive assignment ran out of HOHs or found no solution; every other
     * shortage is reported through status alone.
     */
    public boolean doAssignment(DefaultAssignmentPolicyParameters.PDULists pdus, DefaultAssignmentPolicyParameters.HOHLists hohs, APIOperationStatus status) {

        Collection<AssignmentInfo> txAssInf = assignTxPDUs(pdus, hohs, status);
        // Receive assignment runs only if status is still OK and either transmit produced
        // assignments or there were no transmit PDUs; when transmit PDUs exist but none could be
        // placed, nothing is committed and false is returned.
        if ((!txAssInf.isEmpty() || pdus.unassignedTxPDUs.isEmpty()) && status.isOk()) {
            Collection<AssignmentInfo> rxMuxAssInf = assignRxMuxPDUsToHOHs(pdus, hohs, status);
            // Must follow the multiplexed step, which may have added to assignedBasicRxHOHs; PDUs
            // matched here are removed from unassignedRxPDUsWithBufShare, so the later search sees
            // only the rest.
            Collection<AssignmentInfo> rxAssInf = assignSharedRxPDUsToAllocatedHOHs(hohs, pdus);
            Collection<AssignmentInfo> rxAssInfNoBufShare = assignRxPDUsToDedicatedHOHs(pdus.unassignedRxPDUsNoBufShare, status);
            Collection<AssignmentInfo> rxAssInfBufShare = new LinkedHashSet<>();

            // Runs last because the CAN IDs it avoids are derived from the multiplexed and
            // non-sharing results built just above.
            boolean outOfBuffers = assignRxPDUsToDedicatedHOHs(rxMuxAssInf, rxAssInfNoBufShare, rxAssInfBufShare, hohs, pdus, status);

            // commit assignments to model
            AssignmentInfo.commitAssignments(status, txAssInf, rxMuxAssInf, rxAssInf, rxAssInfNoBufShare, rxAssInfBufShare);

            // Reached even after a step reported a shortage, so the lists committed above may be
            // partial.
            return outOfBuffers;
        }
        return false;

    }

    private boolean assignRxPDUsToDedicatedHOHs(Collection<AssignmentInfo> rxMuxAssInf, Collection<AssignmentInfo> rxAssInfNoBufShare, Collection<AssignmentInfo> rxAssInfBufShare, DefaultAssignmentPolicyParameters.HOHLists hohs, DefaultAssignmentPolicyParameters.PDULists pdus, APIOperationStatus status) {
        // Works on copies, so whatever getAvoidedCanIds does to these sets stays local and the
        // precondition sets are left unchanged.
        LinkedHashSet<Integer> avoidedStdCanIds = new LinkedHashSet<>(m_precond.avoidedRxCanIdsStd);
        LinkedHashSet<Integer> avoidedExtCanIds = new LinkedHashSet<>(m_precond.avoidedRxCanIdsExt);
        AssignmentPolicyHelper.getAvoidedCanIds(m_opts.allowHRHOverlaps, rxMuxAssInf, rxAssInfNoBufShare, avoidedStdCanIds, avoidedExtCanIds, hohs.assignedBasicRxHOHs);
        boolean outOfRxHOHs = assignSharedRxPDUsToDedicatedHOHs(avoidedStdCanIds, avoidedExtCanIds, rxAssInfBufShare, pdus, status);
        return outOfRxHOHs;
    }

    private Collection<AssignmentInfo> assignRxMuxPDUsToHOHs(DefaultAssignmentPolicyParameters.PDULists pdus, DefaultAssignmentPolicyParameters.HOHLists hohs, APIOperationStatus status) {
        LinkedHashSet<HOH> checkBasicRxHOHs = new LinkedHashSet<>(hohs.assignedBasicRxHOHs);
        Collection<AssignmentInfo> ret = new LinkedHashSet<>();

        // Counts down only on success, so a shortage message reports how many multiplexed PDUs,
        // including the failing one, still lacked a HOH.
        int numberOfRequiredRxHOHs = pdus.unassignedMUXRxPDUs.size();

        // check if two RX Mux PDUs have overlapping Can Id ranges
        Pair<PDU, PDU> overlapPDUs = AssignmentPolicyHelper.getOverlappingMuxPDUs(pdus.unassignedMUXRxPDUs);
        // A single overlapping pair aborts the whole multiplexed step with an empty result; no
        // multiplexed PDU gets assigned.
        if (overlapPDUs != null) {
            status.addStatus(CanWizardOperationStatus.AUTOASS_OVERLAPPING_RX_MUX_PDUS(
                    overlapPDUs.getFirst().getName(), overlapPDUs.getLast().getName()));
            return ret;
        }

        for (PDU pdu : pdus.unassignedMUXRxPDUs) {
            AssignmentInfo assignmentInfo = assignRxMuxPDU(status, checkBasicRxHOHs, numberOfRequiredRxHOHs, hohs, pdu);
            if (assignmentInfo != null) {
                ret.add(assignmentInfo);
                --numberOfRequiredRxHOHs;
            }
        }
        return ret;
    }

    private AssignmentInfo assignRxMuxPDU(APIOperationStatus status, LinkedHashSet<HOH> checkBasicRxHOHs, int numberOfRequiredRxHOHs, DefaultAssignmentPolicyParameters.HOHLists hohs, PDU pdu) {
        // check basic and full Rx HOHs for overlap
        HOH rxHOH = null;
        LinkedHashSet<Integer> processedCanIds = new LinkedHashSet<>();
        // checking for illegal Can Id Range (Max Can Id < Start Can Id)
        if (pdu.getMaxCanId() < pdu.getCanId()) {
            status.addStatus(CanWizardOperationStatus.ILLEGAL_CANID_RANGE(pdu.getName(), pdu.getCanId(), pdu.getMaxCanId()));
            return null;
        }
        // Lists every ID from start to max inclusive, e.g. 0x100..0x107 gives eight entries, which
        // the filter mask must cover.
        for (int i = pdu.getCanId(); i <= pdu.getMaxCanId(); i++) {
            processedCanIds.add(new Integer(i));
        }
        // The mask width follows the PDU's ID type, standard or extended.
        MaskValue mvMux = MaskValue.createMaskValue(0, 0, (pdu.getCanIdType() == PDU.CAN_ID_TYPE_STANDARD) ? MaskValue.MASK_BITS_STD : MaskValue.MASK_BITS_EXT, processedCanIds);
        // get minimal filter mask
        Pair<Integer, Integer> maskVal = MaskValue.getMinimalFilterMaskAndValue(mvMux);
        mvMux.setMask(maskVal.getFirst());
        mvMux.setValue(maskVal.getLast());

        // checkBasicRxHOHs is the snapshot taken by the caller, so HOHs added for earlier
        // multiplexed PDUs in this loop are not checked here; overlaps between multiplexed PDUs
        // were already excluded by getOverlappingMuxPDUs.
        LinkedHashSet<HOH> intersectingBasicHOHs = AssignmentPolicyHelper.getIntersectingBasicHOHs(mvMux, checkBasicRxHOHs);
        LinkedHashSet<HOH> intersectingFullHOHs = AssignmentPolicyHelper.getIntersectingFullHOHs(mvMux, hohs.assignedFullRxHOHs);

        if (!checkIntersectingHOHs(status, pdu, intersectingBasicHOHs, intersectingFullHOHs))
            return null;

        int rxhohMask;
        int rxhohValue;
        // After checkIntersectingHOHs, zero or one basic HOH can intersect: with one, the PDU
        // joins it under that HOH's own mask and ID; with none, a new HOH is checked out.
        if (intersectingBasicHOHs.size() == 1) {
            HOH intersectHOH = intersectingBasicHOHs.iterator().next();

            APIOperationStatus checkStatus = checkIntersectHOHAndMUXConstraints(pdu, mvMux, intersectingBasicHOHs, intersectHOH);
            if (!checkStatus.isOk()) {
                status.addStatus(checkStatus);
                return null;
            }
            rxHOH = intersectHOH;
            rxhohMask = rxHOH.getFilterMask();
            rxhohValue = rxHOH.getCanId();
        }
        // else check out new HOH
        else {
            // Requests a basic receive HOH that uses the mask just computed.
            rxHOH = m_mgr.checkoutBasicRxHOH(mvMux.getMask(), 1);
            if (rxHOH == null) {
                status.addStatus(CanWizardOperationStatus.AUTOASS_NOT_ENOUGH_RX_HOHS_MUX(numberOfRequiredRxHOHs));
                return null;
            }

            rxhohMask = mvMux.getMask();
            rxhohValue = mvMux.getValue();

            // Only a new HOH whose PDU allows buffer sharing becomes visible to the later
            // shared-PDU step and to the avoided-ID calculation.
            if (pdu.getBufferSharing() == PDU.BUFFER_SHARING_ALLOWED)
                hohs.assignedBasicRxHOHs.add(rxHOH);
        }
        return AssignmentInfo.createInstanceForPDU(PDU.DIRECTION_RX, rxhohMask, rxhohValue, rxHOH, pdu);
    }

    /**
     * Fails on any intersecting full HOH, or on more than one intersecting basic HOH, and names
     * the conflicting HOHs in status.
     */
    private boolean checkIntersectingHOHs(APIOperationStatus status, PDU pdu, LinkedHashSet<HOH> intersectingBasicHOHs, LinkedHashSet<HOH> intersectingFullHOHs) {
        if (intersectingFullHOHs.size() > 0) {
            status.addStatus(CanWizardOperationStatus.CANID_RANGE_CONFLICT_HOHS(pdu.getName(), pdu.getCanId(), pdu.getMaxCanId(), AssignmentPolicyHelper.getHOHNameString(intersectingFullHOHs)));
            return false;
        }
        if (intersectingBasicHOHs.size() > 1) {
            status.addStatus(CanWizardOperationStatus.CANID_RANGE_CONFLICT_HOHS(pdu.getName(), pdu.getCanId(), pdu.getMaxCanId(), AssignmentPolicyHelper.getHOHNameString(intersectingBasicHOHs)));
            return false;
        }
        return true;
    }

    /**
     * A basic HOH can be reused only if the multiplexed range lies fully inside it, the new PDU
     * allows sharing, and no PDU already in the HOH forbids sharing; the first failed check
     * returns a range-conflict status.
     */
    private APIOperationStatus checkIntersectHOHAndMUXConstraints(PDU pdu, MaskValue mvMux, LinkedHashSet<HOH> intersectingBasicHOHs, HOH intersectHOH) {
        if (!AssignmentPolicyHelper.isMuxPDUCompletelyContainedInBasicRxHOH(mvMux, intersectHOH))
            return CanWizardOperationStatus.CANID_RANGE_CONFLICT_HOHS(pdu.getName(), pdu.getCanId(), pdu.getMaxCanId(), AssignmentPolicyHelper.getHOHNameString(intersectingBasicHOHs));

        if (pdu.getBufferSharing() == PDU.BUFFER_SHARING_FORBIDDEN) {
            return CanWizardOperationStatus.CANID_RANGE_CONFLICT_HOHS(pdu.getName(), pdu.getCanId(), pdu.getMaxCanId(), AssignmentPolicyHelper.getHOHNameString(intersectingBasicHOHs));
        }

        for (PDU assignedPdu : intersectHOH.getPDUs()) {
            if (assignedPdu.getBufferSharing() == PDU.BUFFER_SHARING_FORBIDDEN) {
                return CanWizardOperationStatus.CANID_RANGE_CONFLICT_HOHS(pdu.getName(), pdu.getCanId(), pdu.getMaxCanId(), AssignmentPolicyHelper.getHOHNameString(intersectingBasicHOHs));
            }
        }
        return APIOperationStatus.getOkStatus();
    }

    /**
     * Returns true when out of receive HOHs: no solution was found or a checkout failed. A user
     * abort records its own status and returns false.
     */
    private boolean assignSharedRxPDUsToDedicatedHOHs(LinkedHashSet<Integer> avoidedStdCanIds, LinkedHashSet<Integer> avoidedExtCanIds, Collection<AssignmentInfo> rxAssInfo, DefaultAssignmentPolicyParameters.PDULists pdus, APIOperationStatus status) {
        Solution bestSolution = null;
        try {
            bestSolution = getBestSharedRxPDUToDedicatedHOHAssignmentSolution(avoidedStdCanIds, avoidedExtCanIds, pdus, status);
        } catch (InterruptedException e) {
            status.addStatus(CanWizardOperationStatus.AUTOASS_ABORT_USER(m_cc.getName()));
            return false;
        }

        if (bestSolution == null) {
            status.addStatus(CanWizardOperationStatus.AUTOASS_NO_RX_HOH_SOLUTION_FOUND(m_cc.getName()));
            return true;
        }

        // A copy, because generateAssignmentInfosFromSolution removes PDUs from it as they are
        // placed.
        LinkedHashSet<PDU> rxPDUsToAssign = new LinkedHashSet<>(pdus.unassignedRxPDUsWithBufShare);
        return generateAssignmentInfosFromSolution(rxAssInfo, bestSolution, rxPDUsToAssign, status);
    }

    /**
     * Makes two passes over the solution's mask/value pairs. The first handles pairs whose
     * remaining PDUs carry several distinct CAN IDs. The second handles pairs with exactly one ID.
     * Placed PDUs leave rxPDUsToAssign, so a PDU matched by two pairs is assigned once, and a pair
     * left with no PDUs is skipped.
     */
    private boolean generateAssignmentInfosFromSolution(Collection<AssignmentInfo> rxAssInfo, Solution solution, LinkedHashSet<PDU> rxPDUsToAssign, APIOperationStatus status) {
        Map<Integer, Integer> filterMaskMap = solution.getRequiredMasks();
        // Decremented per checkout, so a shortage message states how many HOHs the solution still
        // needed at the point of failure.
        int necessaryHOHs = solution.getRequiredBasicRxHOHs() + solution.getRequiredFullRxHOHs();

        /* 
         * identify shared filter masks, these are masks required for more than one PDU. Therefore a suitable HOH object
         * must also be able to handle other Can Ids matching the filter mask
         */
        Pair<LinkedHashMap<Integer, Integer>, LinkedHashMap<Integer, Integer>> shIndFMs = m_mgr.getSharedIndividualFilterMasks(filterMaskMap);
        LinkedHashMap<Integer, Integer> sharedFMs = shIndFMs.getFirst();
        LinkedHashMap<Integer, Integer> indivFMs = shIndFMs.getLast();

        // first round: handle filter masks for more than one Can Id (multicast)
        for (MaskValue mv : solution.getMaskValues()) {
            Integer mask = new Integer(mv.getMask());
            LinkedHashSet<PDU> mvPDUs = getPDUsForValueMask(mv, rxPDUsToAssign);
            // Counts distinct CAN IDs, not PDUs: two PDUs both on 0x200 give 1 and wait for the
            // second pass, while 0x200 and 0x201 give 2 and are handled here.
            int numberRequiredCanIds = BackendHelper.getCanIdsOfPdus(mvPDUs).size();

            if (numberRequiredCanIds > 1) {
                // A mask in neither the shared nor the individual map yields null and is reported
                // as a shortage.
                HOH hoh = checkoutBasicHOHForMultiPduFilterMask(sharedFMs, indivFMs, mask);
                if (hoh == null) {
                    status.addStatus(CanWizardOperationStatus.AUTOASS_NOT_ENOUGH_SHARED_RX_HOHS(necessaryHOHs));
                    return true;
                }
                rxPDUsToAssign.removeAll(mvPDUs);
                rxAssInfo.add(AssignmentInfo.createInstanceForPDUs(PDU.DIRECTION_RX, mv.getMask(), mv.getValue(), hoh, mvPDUs));
                --necessaryHOHs;
            }
        }

        // second round: handle filter masks for single application Can Id (unicast)
        for (MaskValue mv : solution.getMaskValues()) {
            Integer mask = new Integer(mv.getMask());
            LinkedHashSet<PDU> mvPDUs = getPDUsForValueMask(mv, rxPDUsToAssign);
            int numberRequiredCanIds = BackendHelper.getCanIdsOfPdus(mvPDUs).size();

            if (numberRequiredCanIds == 1) {
                // Prefers a full HOH and falls back to a basic HOH for this mask.
                HOH hoh = checkoutRxHOHForSinglePDUFilterMask(filterMaskMap, mv, mask);
                if (hoh == null) {
                    status.addStatus(CanWizardOperationStatus.AUTOASS_NOT_ENOUGH_SHARED_RX_HOHS(necessaryHOHs));
                    return true;
                }
                rxPDUsToAssign.removeAll(mvPDUs);
                // The mask goes in as -1 with the single CAN ID as value, the same way
                // assignRxPDUsToDedicatedHOHs records full-HOH assignments.
                rxAssInfo.add(AssignmentInfo.createInstanceForPDUs(PDU.DIRECTION_RX, -1, mv.getValue(), hoh, mvPDUs));
                --necessaryHOHs;
            }
        }

        // Leftover PDUs mean no mask/value of the solution accepted them; this is recorded as an
        // internal error, and the result still does not signal a buffer shortage.
        if (!rxPDUsToAssign.isEmpty()) {
            status.addStatus(CanWizardOperationStatus.AUTOASS_INTERNAL_ERROR());
            return false;
        }
        else {
            return false;
        }
    }

    private HOH checkoutRxHOHForSinglePDUFilterMask(Map<Integer, Integer> filterMaskMap, MaskValue mv, Integer mask) {
        HOH hoh;
        hoh = m_mgr.checkoutFullRxHOH();
        if (hoh == null) {
            // The count passed is the number the solution's mask map records for this mask.
            hoh = m_mgr.checkoutBasicRxHOH(mv.getMask(), filterMaskMap.get(mask).intValue());
        }
        return hoh;
    }

    private HOH checkoutBasicHOHForMultiPduFilterMask(LinkedHashMap<Integer, Integer> sharedFMs, LinkedHashMap<Integer, Integer> indivFMs, Integer mask) {
        HOH hoh = null;
        if (sharedFMs.containsKey(mask)) {
            // Shared masks and individual masks go to different kinds of basic HOH checkout.
            hoh = m_mgr.checkoutBasicRxHOHSharedFilterMask(mask);
        }
        else if (indivFMs.containsKey(mask)) {
            hoh = m_mgr.checkoutBasicRxHOHOwnFilterMask();
        }
        return hoh;
    }

    /**
     * The search covers only the sharable receive PDUs still unassigned; findBestSolution may
     * throw InterruptedException, which the caller treats as a user abort.
     */
    private Solution getBestSharedRxPDUToDedicatedHOHAssignmentSolution(LinkedHashSet<Integer> avoidedStdCanIds, LinkedHashSet<Integer> avoidedExtCanIds, DefaultAssignmentPolicyParameters.PDULists pdus, APIOperationStatus status) throws InterruptedException {
        String ccName = m_cc.getName();
        AssignmentRunnable operation = new AssignmentRunnable(ccName, pdus.unassignedRxPDUsWithBufShare, m_mgr, avoidedStdCanIds, avoidedExtCanIds, m_opts.useProgressMonitor, m_opts.allowHRHOverlaps);
        return operation.findBestSolution(m_wiz, m_opts.useProgressMonitor, status, ccName);
    }

    private LinkedHashSet<PDU> getPDUsForValueMask(MaskValue mv, LinkedHashSet<PDU> pdus) {
        LinkedHashSet<PDU> ret = new LinkedHashSet<>();
        for (PDU pdu : pdus) {
            // A PDU matches when the mask width fits its ID type (standard or extended) and the
            // mask/value accepts its start CAN ID.
            if ((mv.getMaskBitCount() == MaskValue.MASK_BITS_STD && pdu.getCanIdType() == PDU.CAN_ID_TYPE_STANDARD || mv.getMaskBitCount() == MaskValue.MASK_BITS_EXT && pdu.getCanIdType() == PDU.CAN_ID_TYPE_EXTENDED) && mv.processesCanId(pdu.getCanId()))
                ret.add(pdu);
        }
        return ret;
    }

    /**
     * Gives each PDU its own full HOH and stops at the first failed checkout, returning the
     * assignments made so far; the message counts the PDUs still left, including the current one.
     */
    private Collection<AssignmentInfo> assignRxPDUsToDedicatedHOHs(LinkedHashSet<PDU> pdus, APIOperationStatus status) {
        Collection<AssignmentInfo> ret = new LinkedHashSet<>();
        int numberOfRequiredRxHOHs = pdus.size();
        for (PDU pdu : pdus) {
            HOH rxHOH = m_mgr.checkoutFullRxHOH();
            if (rxHOH == null) {
                status.addStatus(CanWizardOperationStatus.AUTOASS_NOT_ENOUGH_INDIVIDUAL_RX_HOHS(numberOfRequiredRxHOHs));
                return ret;
            }
            LinkedHashSet<PDU> rxPDUs = new LinkedHashSet<>();
            rxPDUs.add(pdu);
            AssignmentInfo assInfo = AssignmentInfo.createInstanceForPDUs(PDU.DIRECTION_RX, -1, pdu.getCanId(), rxHOH, rxPDUs);
            ret.add(assInfo);
            --numberOfRequiredRxHOHs;
        }
        return ret;
    }

    private Collection<AssignmentInfo> assignTxPDUs(DefaultAssignmentPolicyParameters.PDULists pdus, DefaultAssignmentPolicyParameters.HOHLists hohs, APIOperationStatus status) {

        // With nothing to transmit the result is empty, which doAssignment accepts because the
        // transmit list is empty.
        if (pdus.unassignedTxPDUs.size() == 0)
            return new LinkedList<>();

        // Checks out up to the configured count minus the HTHs already in use, e.g. 4 configured
        // and 1 in use gives at most 3; zero or a negative number checks out none.
        LinkedList<AssignmentInfo> newAllocatedHOHs = checkoutHTHs(m_opts.txHOHs - hohs.assignedTxHOHs.size());

        // When mixed HTHs are not allowed, standard and extended PDUs are kept on separate HTHs.
        if (!m_opts.allowMixedHTHs) {
            return assignTxPDUsNoMixedHTHs(pdus.unassignedTxPDUs, hohs.assignedTxHOHs, newAllocatedHOHs, status);
        }
        return assignGroupedTxPDUs(pdus.unassignedTxPDUs, hohs.assignedTxHOHs, newAllocatedHOHs, status);
    }

    private Collection<AssignmentInfo> assignTxPDUsNoMixedHTHs(LinkedHashSet<PDU> pdus, LinkedHashSet<HOH> assignedTxHOHs, LinkedList<AssignmentInfo> newAllocatedHOHs, APIOperationStatus status) {
        LinkedHashSet<HOH> assignedStdTxHOHs = new LinkedHashSet<>();
        LinkedHashSet<HOH> assignedExtTxHOHs = new LinkedHashSet<>();
        LinkedHashSet<PDU> unassignedStdTxPDUs = new LinkedHashSet<>();
        LinkedHashSet<PDU> unassignedExtTxPDUs = new LinkedHashSet<>();

        int assignedStdTxPDUs = 0;
        int assignedExtTxPDUs = 0;
        // An existing HTH that is neither standard nor extended ends transmit assignment with an
        // empty result.
        for (HOH assignedTxHOH : assignedTxHOHs) {
            int hohType = assignedTxHOH.getCanIdType();
            if (hohType == HOH.CAN_ID_TYPE_STANDARD) {
                assignedStdTxHOHs.add(assignedTxHOH);
                assignedStdTxPDUs += assignedTxHOH.getPDUs().size();
            }
            else if (hohType == HOH.CAN_ID_TYPE_EXTENDED) {
                assignedExtTxHOHs.add(assignedTxHOH);
                assignedExtTxPDUs += assignedTxHOH.getPDUs().size();
            }
            else {
                status.addStatus(CanWizardOperationStatus.AUTOASS_MIXED_TX_HOHS(CanWizardNLS.LABEL_MIXED_HTHS()));
                return new LinkedList<>();
            }
        }

        for (PDU pdu : pdus) {
            if (pdu.getCanIdType() == PDU.CAN_ID_TYPE_STANDARD)
                unassignedStdTxPDUs.add(pdu);
            else
                unassignedExtTxPDUs.add(pdu);
        }

        // check if there are both unassigned std and extended base CAN ID Tx PDUs
        if (!(unassignedStdTxPDUs.size() == 0 || unassignedExtTxPDUs.size() == 0)) {
            // calculate std/ext Tx PDU ratio
            double pduRatio = (double) (assignedStdTxPDUs + unassignedStdTxPDUs.size()) / (assignedExtTxPDUs + unassignedExtTxPDUs.size());
            LinkedList<AssignmentInfo> ret = new LinkedList<>();
            // The new HTHs are divided by the ratio of standard to extended PDUs, counting
            // assigned and unassigned ones, e.g. (2+4)/(1+2) = 2.0, while taking account of the
            // HTHs each type already has.
            Pair<LinkedList<AssignmentInfo>, LinkedList<AssignmentInfo>> splitAssInfo = AssignmentPolicyHelper.splitAllocatedHTHs(newAllocatedHOHs, pduRatio, assignedStdTxHOHs.size(), assignedExtTxHOHs.size());

            ret.addAll(assignGroupedTxPDUs(unassignedStdTxPDUs, assignedStdTxHOHs, splitAssInfo.getFirst(), status));
            ret.addAll(assignGroupedTxPDUs(unassignedExtTxPDUs, assignedExtTxHOHs, splitAssInfo.getLast(), status));
            return ret;
        }
        // Only one ID type is unassigned, so all PDUs go together over every existing and new HTH.
        return assignGroupedTxPDUs(pdus, assignedTxHOHs, newAllocatedHOHs, status);
    }

    /**
     * Each existing HTH enters as an AssignmentInfo holding its current PDUs. New HTHs are
     * appended, and sorted PDUs are dealt from the front so that loads stay close to the average.
     */
    private Collection<AssignmentInfo> assignGroupedTxPDUs(LinkedHashSet<PDU> pdus, LinkedHashSet<HOH> assignedHTHs, LinkedList<AssignmentInfo> allocatedHTHs, APIOperationStatus status) {
        LinkedList<AssignmentInfo> sortedTxInfos = new LinkedList<>();
        for (HOH txHOH : assignedHTHs) {
            sortedTxInfos.add(AssignmentInfo.createInstanceForPDUs(PDU.DIRECTION_TX, -1, -1, txHOH, txHOH.getPDUs()));
        }

        // create sorted list of unassigned Tx PDUs
        ArrayList<PDU> sortedTxPDUs = new ArrayList<>(pdus.size());
        sortedTxPDUs.addAll(pdus);
        Collections.sort(sortedTxPDUs, AssignmentPolicyHelper.TX_PDU_SORTER);

        sortedTxInfos.addAll(allocatedHTHs);

        // no HTHs assigned before and no HTHs allocated right now
        if (sortedTxInfos.isEmpty()) {
            status.addStatus(CanWizardOperationStatus.AUTOASS_NOT_ENOUGH_TX_HOHS());
            return sortedTxInfos;
        }

        // distribute PDUs as evenly as possible over the HTHs
        int totalNrPdus = pdus.size();

        for (AssignmentInfo ai : sortedTxInfos) {
            totalNrPdus += ai.m_pdus.size();
        }
        // The divisor equals sortedTxInfos.size(), which is never zero here because of the empty
        // check above.
        double pdusPerHTH = (double) totalNrPdus / (double) (allocatedHTHs.size() + assignedHTHs.size());
        Collections.sort(sortedTxInfos, AssignmentPolicyHelper.TX_ASS_INFO_SORTER);

        int pdusToProcess = totalNrPdus;
        // Counts the HTHs after the current one; the last HTH (0) takes every PDU left.
        int remainingHTHs = sortedTxInfos.size() - 1;
        for (AssignmentInfo ai : sortedTxInfos) {
            pdusToProcess -= ai.m_pdus.size();
            if (remainingHTHs > 0) {

                // Keeps adding while the remaining PDUs spread over the remaining HTHs would
                // exceed the average. With 7 PDUs on 3 empty HTHs (average 2.33), the first HTH
                // takes 3 (stopping at 4/2), the second takes 2 (stopping at 2/1), and the last
                // gets the final 2; an HTH already above average gets none.
                while (pdusPerHTH < ((double) pdusToProcess) / remainingHTHs) {
                    // add next PDU of the sorted list to this HTH
                    PDU pdu = sortedTxPDUs.get(0);
                    ai.m_pdus.add(pdu);
                    sortedTxPDUs.remove(pdu);
                    --pdusToProcess;
                }
            }
            else {
                // add all PDUs
                ai.m_pdus.addAll(sortedTxPDUs);
                sortedTxPDUs.clear();
            }
            --remainingHTHs;
        }
        return sortedTxInfos;
    }

    /**
     * Stops at the first failed checkout, so it may return fewer than nHTHs, and nothing for nHTHs
     * of zero or less.
     */
    private LinkedList<AssignmentInfo> checkoutHTHs(int nHTHs) {
        LinkedList<AssignmentInfo> ret = new LinkedList<>();
        // create new Tx HOHs
        while (nHTHs > ret.size()) {
            HOH newTxHOH = m_mgr.checkoutTxHOH();
            if (newTxHOH != null)
                ret.add(AssignmentInfo.createInstanceForPDU(PDU.DIRECTION_TX, -1, -1, newTxHOH, null));
            else
                break;
        }
        return ret;
    }

    /**
     * For each basic receive HOH already assigned with a defined mask and ID, gathers unassigned
     * sharable PDUs that it accepts and removes them from the shared list, so a later HOH cannot
     * claim them; the assignment also lists the HOH's existing PDUs.
     */
    private Collection<AssignmentInfo> assignSharedRxPDUsToAllocatedHOHs(DefaultAssignmentPolicyParameters.HOHLists hohs, DefaultAssignmentPolicyParameters.PDULists pdus) {
        Collection<AssignmentInfo> ret = new LinkedHashSet<>();
        for (HOH hoh : hohs.assignedBasicRxHOHs) {
            int hohFilterMask = hoh.getFilterMask();
            int hohCanId = hoh.getCanId();

            if (hohFilterMask == -1 || hohCanId == -1)
                continue;

            Collection<PDU> pdusToAssign = getUnassignedRxPDUsWithBufShareMatchingCanIdAndFilterMask(pdus, hohFilterMask, hohCanId);
            if (!pdusToAssign.isEmpty()) {
                pdus.unassignedRxPDUsWithBufShare.removeAll(pdusToAssign);
                pdusToAssign.addAll(hoh.getPDUs());
                AssignmentInfo assInf = AssignmentInfo.createInstanceForPDUs(PDU.DIRECTION_RX, hoh.getFilterMask(), hoh.getCanId(), hoh, pdusToAssign);
                ret.add(assInf);
            }
        }
        return ret;
    }

    private Collection<PDU> getUnassignedRxPDUsWithBufShareMatchingCanIdAndFilterMask(DefaultAssignmentPolicyParameters.PDULists pdus, int hohFilterMask, int hohCanId) {
        Collection<PDU> ret = new LinkedHashSet<>();
        // Compares only the masked bits, e.g. mask 0x7F0 and ID 0x120 give 0x120: a PDU on 0x12A
        // matches, one on 0x130 does not.
        int val = hohCanId & hohFilterMask;
        for (PDU pdu : pdus.unassignedRxPDUsWithBufShare) {
            if ((pdu.getCanId() & hohFilterMask) == val)
                ret.add(pdu);
        }
        return ret;
    }

}
