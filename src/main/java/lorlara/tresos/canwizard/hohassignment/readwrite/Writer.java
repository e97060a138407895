/*
 * Writes the result of a HOH assignment back into the configuration model. It sets the CAN id type
 * and handle type on Can hardware objects, links PDUs to their HOHs through references, and
 * rebuilds the TX buffer configurations. It also removes HOHs that are unused or whose direction
 * changed, and numbers CanObjectId per controller group. All entry points are static and work on
 * DCtxt nodes reached through HOH, PDU and Controller objects. writeCanObjectIds groups Can
 * hardware objects by the target of their CanControllerRef, so that reference must already be set
 * when it runs.
 */
package lorlara.tresos.canwizard.hohassignment.readwrite;

import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.hohassignment.backend.BackendHelper;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public class Writer
{
  /**
   * Orders CanIf HOH nodes by their CAN id from the supplied map; a node missing from the map
   * counts as Integer.MAX_VALUE and sorts last. For example, 0x100 against 0x200 gives a negative
   * result, so 0x100 comes first, and a missing node against 5 gives a positive result, so it
   * comes after.
   */
  private static class HOHCanIdComparator
    implements Comparator<DCtxt>
  {
    private final Map<DCtxt, Integer> m_hohToCanIdMap;

    public HOHCanIdComparator(Map<DCtxt, Integer> hohToCanIdMap)
    {
      m_hohToCanIdMap = hohToCanIdMap;
    }
    @Override
    public int compare(DCtxt hoh1, DCtxt hoh2)
    {
      return getCanIdForHOH(hoh1) - getCanIdForHOH(hoh2);
    }

    private int getCanIdForHOH(DCtxt hoh)
    {
      int ret = Integer.MAX_VALUE;
      Integer canId = m_hohToCanIdMap.get(hoh);
      if (canId != null)
      {
        ret = canId;
      }
      return ret;
    }
  }

  /**
   * Groups stream elements into a LinkedHashMap of ArrayLists, so groups appear in the order their
   * key is first met and each list keeps encounter order; the identity mapping only fixes the list
   * type.
   */
  private static class OrderedGrouper
  {
    public static <T, K> Collector<T, ?, Map<K, List<T>>> groupingBy(Function<? super T, ? extends K> classifier)
    {
      return Collectors.groupingBy(classifier, LinkedHashMap::new,
          Collectors.mapping(element -> element, Collectors.toCollection(ArrayList::new)));
    }
  }

  /**
   * Not instantiable; all behaviour is reached through the static methods.
   */
  private Writer()
  {

  }

  /**
   * Any CAN id type other than extended or mixed is written as STANDARD.
   */
  public static void writeCanIdType(HOH hoh, DCtxt canHOH)
  {
    String canIdType = "STANDARD";
    if (hoh.getCanIdType() == HOH.CAN_ID_TYPE_EXTENDED)
    {
      canIdType = "EXTENDED";
    }
    else if (hoh.getCanIdType() == HOH.CAN_ID_TYPE_MIXED)
    {
      canIdType = "MIXED";
    }

    canHOH.var.setString("CanIdType", canIdType);
  }

  /**
   * RX HOHs keep their type constraint unchanged, while TX HOHs have their handle type derived
   * from their PDUs regardless of the constraint.
   */
  private static int getHandleTypeToWrite(HOH hoh)
  {
    int ret = hoh.getTypeConstraint();
    // a TX HOH is FULL only if its PDUs use a single CAN id and the first PDU is STATIC
    if (hoh.getDirectionType() == PDU.DIRECTION_TX)
    {
      // TODO exception if more than one element ???
      if (BackendHelper.getCanIdsOfPdus(hoh.getPDUs()).size() == 1
          && "STATIC"
              .equals(hoh.getPDUs().iterator().next().getCanIfDCtxt().var.getString("CanIfTxPduType")))
      {
        ret = HOH.HANDLE_TYPE_FULL;
      }
      else
      {
        ret = HOH.HANDLE_TYPE_BASIC;
      }
    }
    return ret;
  }

  /**
   * Navigates two levels up from the controller's Can node to the config set, then looks up the
   * CanHardwareObject container and finds the child named after the HOH, adding it if absent.
   * Returns null when the controller has no Can node. Because the lookup is by name, a renamed HOH
   * gets a new object and the old one stays.
   */
  public static DCtxt getOrCreateCanHWObject(HOH hoh, Controller ctr)
  {
    DCtxt canHOH = null;
    if (ctr.getCanDCtxt() != null)
    {
      DCtxt canConfigSet = ctr.getCanDCtxt().getParent().getParent();
      DCtxt canHWObject = canConfigSet.xpath.get("CanHardwareObject");
      canHOH = canHWObject.xpath.get(hoh.getName());
      if (canHOH == null)
      {
        canHOH = canHWObject.ctr.addCtr(hoh.getName());
      }
    }
    return canHOH;
  }

  /**
   * delete existing HOH if direction has changed
   * 
   * @return true if the HOH was deleted
   */
  public static boolean directionChanged(HOH hoh)
  {
    DCtxt hohDCtxt = hoh.getCanIfDCtxt();
    String hohParentName = hohDCtxt.getParent().getName();
    // A CanIf node under CanIfHrhCfg is a receive handle, so a TX HOH there is misplaced. The
    // linked Can object is deleted first because its symbolic reference is read from the CanIf
    // node, which is deleted right after.
    if (hohParentName.equals("CanIfHrhCfg") && (hoh.getDirectionType() == PDU.DIRECTION_TX))
    {
      deleteCanHOH(hohDCtxt, PDU.DIRECTION_RX);
      hohDCtxt.ctr.delete();
      return true;
    }
    else if (hohParentName.equals("CanIfHthCfg") && (hoh.getDirectionType() == PDU.DIRECTION_RX))
    {
      deleteCanHOH(hohDCtxt, PDU.DIRECTION_TX);
      hohDCtxt.ctr.delete();
      return true;
    }
    return false;
  }

  /**
   * delete existing HOH on Can
   */
  private static void deleteCanHOH(DCtxt canIfHOH, int dir)
  {
    // RX follows CanIfHrhIdSymRef, and any other direction value follows CanIfHthIdSymRef. A
    // missing reference node or an unresolved target deletes nothing.
    if (dir == PDU.DIRECTION_RX)
    {
      DCtxt ccRef = canIfHOH.get("CanIfHrhIdSymRef");
      if (ccRef != null)
      {
        DCtxt referencedCtr = ccRef.ref.getRef();
        if (referencedCtr != null)
        {
          referencedCtr.ctr.delete();
        }
      }
    }
    else
    {
      DCtxt ccRef = canIfHOH.get("CanIfHthIdSymRef");
      if (ccRef != null)
      {
        DCtxt referencedCtr = ccRef.ref.getRef();
        if (referencedCtr != null)
        {
          referencedCtr.ctr.delete();
        }
      }
    }
  }

  /**
   * Returns the first name not yet present: FilterMask_<value>, then FilterMask_<value>_0, _1 and
   * so on. For example, value 7 with FilterMask_7 and FilterMask_7_0 present yields
   * FilterMask_7_1. Only the name is produced; no node is created.
   */
  public static String mangleFilterMaskName(DCtxt filterMaskList, int filterMaskValue)
  {
    DCtxt existingMask = filterMaskList.xpath.get("FilterMask_" + filterMaskValue);
    if (existingMask == null)
    {
      return "FilterMask_" + filterMaskValue;
    }
    for (int i = 0; i < Integer.MAX_VALUE; i++)
    {
      existingMask = filterMaskList.xpath.get("FilterMask_" + filterMaskValue + "_" + i);
      if (existingMask == null)
      {
        return "FilterMask_" + filterMaskValue + "_" + i;
      }
    }
    // TODO LOG error
    return null;
  }

  /**
   * A null collection does nothing. For each PDU, RX HRH references are dropped and rebuilt, while
   * a TX buffer reference is reused or cleared when the PDU is unassigned. RX PDUs also get
   * references to every other RX HOH of the controller that processes any of their CAN ids.
   * Finally the buffer-sharing flag is written.
   */
  public static void writePdus(Collection<PDU> pdus, Collection<HOH> usedHohsOfCtr, APIOperationStatus status)
  {
    if (pdus != null)
    {
      for (PDU pdu : pdus)
      {
        DCtxt hohRef = null;

        // HOH is null if PDU should be unassigned
        DCtxt pduCanIf = pdu.getCanIfDCtxt();
        if (pdu.getDirection() == PDU.DIRECTION_RX)
        {
          // always reassign the HRH references
          pduCanIf.ctr.deleteAll("CanIfRxPduHrhIdRef");
        }
        else // TX
        {
          // hohRef is only ever set for TX PDUs, and only when a CanIfTxPduBufferRef node exists.
          hohRef = pduCanIf.ref.get("CanIfTxPduBufferRef");

          if ((pdu.getHOH() == null) && (hohRef != null))
          {
            hohRef.ref.setValue("");
          }
        }

        HOH hohOfPdu = pdu.getHOH();
        if (hohOfPdu != null)
        {
          DCtxt canIfHOH = hohOfPdu.getCanIfDCtxt();

          // A TX PDU without a buffer reference node receives no reference here; only RX PDUs get
          // a new reference added.
          if (hohRef == null)
          {
            if (pdu.getDirection() == PDU.DIRECTION_RX)
            {
              pduCanIf.ref.addRef("CanIfRxPduHrhIdRef", canIfHOH);
            }
          }
          else
          {
            hohRef.ref.setRef(canIfHOH);
          }

          if (usedHohsOfCtr != null)
          {
            if (pdu.getDirection() == PDU.DIRECTION_RX)
            {
              // Collects the names of the extra HOHs, for example "HRH_A, HRH_B", for a single
              // status message.
              String hohList = "";
              for (final HOH hoh : usedHohsOfCtr)
              {
                // this check is not neccessary for TX PDUs because a TX PDU has only one HOH
                // that's why the check only should be executed for RX PDUs
                if ((hoh != hohOfPdu) && (hoh.getDirectionType() == PDU.DIRECTION_RX) && hoh.processesAnyCanId(pdu))
                {
                  pduCanIf.ref.addRef("CanIfRxPduHrhIdRef", hoh.getCanIfDCtxt());
                  if (hohList.length() == 0)
                  {
                    hohList += hoh.getName();
                  }
                  else
                  {
                    hohList += ", " + hoh.getName();
                  }
                }
              }
              if (hohList.length() > 0)
              {
                status.addStatus(CanWizardOperationStatus.RX_PDU_PROCESSED_BY_MORE_THAN_ONE_PDU(pdu.getName(),
                    hohOfPdu.getName(), hohList));
              }
            }
          }

        }

        writeHOHSharing(pdu);

      }
    }
  }

  /**
   * Sharing is allowed unless the PDU forbids it. The flag is written only when the CanIf node has
   * a child named CanIfHOHSharingAllowed, and any exception is swallowed so writePdus continues
   * with the next PDU.
   */
  private static void writeHOHSharing(PDU pdu)
  {
    boolean bufferSharing = true;
    if (pdu.getBufferSharing() == PDU.BUFFER_SHARING_FORBIDDEN)
    {
      bufferSharing = !bufferSharing;
    }

    try
    {
      List<String> children = pdu.getCanIfDCtxt().ctr.getChildNames();
      if ((children != null) && children.contains("CanIfHOHSharingAllowed"))
      {
        pdu.getCanIfDCtxt().var.setBool("CanIfHOHSharingAllowed", bufferSharing);
      }
    }
    catch (Exception ex)
    {
      // ignore exception for the case that canif does not contain variable
    }

  }

  /**
   * HRH lists are processed with RX direction so deleteCanHOH follows the Hrh symbolic reference,
   * and HTH lists with TX.
   */
  public static void deleteDanglingHOHs(List<DCtxt> hrhListList, List<DCtxt> hthListList,
      List<DCtxt> usedHOHDCtxts, APIOperationStatus status)
  {

    deleteDanglingHOHs(hrhListList, usedHOHDCtxts, status, PDU.DIRECTION_RX);
    deleteDanglingHOHs(hthListList, usedHOHDCtxts, status, PDU.DIRECTION_TX);
  }

  /**
   * Every entry of every list that is not in usedHOHDCtxts has its linked Can object deleted and a
   * status reported, then the CanIf entry itself is deleted. contains on a List makes each check
   * linear in the used count.
   */
  private static void deleteDanglingHOHs(List<DCtxt> hohListList, List<DCtxt> usedHOHDCtxts,
      APIOperationStatus status, int direction)
  {
    for (DCtxt hthList : hohListList)
    {
      List<DCtxt> hthDCtxts = hthList.ctr.getEntries();
      for (DCtxt hohDCtxt : hthDCtxts)
      {
        if (!usedHOHDCtxts.contains(hohDCtxt))
        {
          deleteCanHOH(hohDCtxt, direction);
          status.addStatus(CanWizardOperationStatus.HOH_UNASSIGNED_DELETING(hohDCtxt.getName()));
          hohDCtxt.ctr.delete();
        }
      }
    }
  }

  public static void writeCanObjectIds(List<DCtxt> hrhListList, List<DCtxt> hthListList,
      final Map<DCtxt, Integer> hohToCanIdMap, final Collection<Controller> ccs, boolean sortHTHsByCanId)
  {
    // HRHs get their object ids first, then the HTHs; HTHs of a controller are optionally sorted by CAN id
    final LinkedHashMap<DCtxt, LinkedList<DCtxt>> groupedRxHOHs = getCanHOHsGroupedByCC(hrhListList, "CanIfHrhIdSymRef");
    final LinkedHashMap<DCtxt, LinkedList<DCtxt>> groupedTxHOHs = getCanHOHsGroupedByCC(hthListList, "CanIfHthIdSymRef");
    // Controllers are grouped by HRH config list, and numbering restarts at 0 in each group. For
    // example, a group whose controllers own 2 and 1 HRHs and 3 HTHs gets HRH ids 0 to 2 and HTH
    // ids 3 to 5.
    final Map<DCtxt, List<Controller>> ccByHOHCfg = getControllersByHOHCfg(ccs);
    for (final List<Controller> ccsOfDriver : ccByHOHCfg.values())
    {
      final List<Controller> sortedCCs = getSortedControllers(ccsOfDriver);
      final long startTxObjId = writeGroupedHRHObjectIds(sortedCCs, groupedRxHOHs, 0);
      writeGroupedHTHObjectIds(sortedCCs, groupedTxHOHs, startTxObjId, hohToCanIdMap, sortHTHsByCanId);
    }
  }

  /**
   * Groups appear in the order their HRH config list is first met in ccs.
   */
  private static Map<DCtxt, List<Controller>> getControllersByHOHCfg(final Collection<Controller> ccs)
  {
    return ccs.stream().collect(OrderedGrouper.groupingBy(cc -> cc.getHrhCfgList()));
  }

  /**
   * Map keys come from CanControllerRef targets, so lookup uses the controller's Can node.
   * Controllers without HOHs consume no ids. Returns the next unused id, which becomes the first
   * HTH id.
   */
  private static long writeGroupedHRHObjectIds(List<Controller> sortedCCs,
      LinkedHashMap<DCtxt, LinkedList<DCtxt>> groupedHOHs, long startCanObjectId)
  {
    long canObjectId = startCanObjectId;
    for (Controller cc : sortedCCs)
    {
      final LinkedList<DCtxt> hohsOfCC = groupedHOHs.get(cc.getCanDCtxt());

      if (hohsOfCC != null)
      {
        for (DCtxt hohOfCC : hohsOfCC)
        {
          hohOfCC.var.setInt("CanObjectId", canObjectId);
          canObjectId++;
        }
      }
    }

    return canObjectId;
  }

  /**
   * Sorting works on a copy, so the lists in the grouped map keep their original order. Returns
   * the next unused id.
   */
  private static long writeGroupedHTHObjectIds(List<Controller> sortedCCs,
      LinkedHashMap<DCtxt, LinkedList<DCtxt>> groupedHOHs, long startCanObjectId,
      final Map<DCtxt, Integer> hohToCanIdMap, boolean sortHTHsByCanId)
  {
    long canObjectId = startCanObjectId;
    for (Controller cc : sortedCCs)
    {
      List<DCtxt> hohsOfCC = groupedHOHs.get(cc.getCanDCtxt());

      if (hohsOfCC != null)
      {
        if (sortHTHsByCanId)
        {
          hohsOfCC = sortAccordingToCanIds(hohsOfCC, hohToCanIdMap);
        }

        for (DCtxt hohOfCC : hohsOfCC)
        {
          hohOfCC.var.setInt("CanObjectId", canObjectId);
          canObjectId++;
        }
      }
    }

    return canObjectId;
  }

  /**
   * List.sort is stable, so HOHs with equal CAN ids, or with no mapped id, keep their grouping
   * order.
   */
  private static List<DCtxt> sortAccordingToCanIds(List<DCtxt> hohsOfCC, final Map<DCtxt, Integer> hohToCanIdMap)
  {
    List<DCtxt> sortedHohs = new ArrayList<>(hohsOfCC);
    sortedHohs.sort(new HOHCanIdComparator(hohToCanIdMap));
    return sortedHohs;
  }

  /**
   * True when the controller ids cover 0 to n-1, where n is the number of controllers; an empty
   * collection is true. For example, {0,2,1} gives true; {0,0,1} collapses to {0,1}, so 2 is
   * missing and the result is false; {1,2} lacks 0 and is false.
   */
  private static boolean areControllerHandleIdsZeroBasedAndDense(Collection<Controller> ccs)
  {
    boolean ret = true;
    LinkedHashSet<Long> collectedHandleIds = new LinkedHashSet<>();
    for (Controller cc : ccs)
    {
      collectedHandleIds.add(cc.getCanControllerId());
    }
    for (long handleId = 0; handleId < ccs.size(); ++handleId)
    {
      if (!collectedHandleIds.contains(handleId))
      {
        ret = false;
        break;
      }
    }
    return ret;
  }

  private static List<Controller> getSortedControllers(Collection<Controller> unsortedControllers)
  {
    List<Controller> ret = new LinkedList<Controller>(unsortedControllers);
    // Dense ids give the order directly. Otherwise controllers are ordered by the index of their
    // Can node and renumbered 0, 1, 2 in that order, which changes the ids on the Controller
    // objects themselves.
    if (areControllerHandleIdsZeroBasedAndDense(unsortedControllers))
    {
      Collections.sort(ret, new Comparator<Controller>()
      {

        @Override
        public int compare(Controller o1, Controller o2)
        {
          return (int)(o1.getCanControllerId() - o2.getCanControllerId());
        }
      });
    }
    else
    {
      Collections.sort(ret, new Comparator<Controller>()
      {

        @Override
        public int compare(Controller o1, Controller o2)
        {
          return o1.getCanDCtxt().getIndex() - o2.getCanDCtxt().getIndex();
        }
      });
      long ccHandleId = 0;
      for (Controller cc : ret)
      {
        cc.setCanControllerId(ccHandleId);
        ccHandleId++;
      }
    }
    return ret;
  }

  /**
   * @return a LinkedHashMap to keep the entry order while doing the grouping
   */
  private static LinkedHashMap<DCtxt, LinkedList<DCtxt>> getCanHOHsGroupedByCC(List<DCtxt> canIfHohListDCtxts,
      final String refName)
  {
    // Flattens the entries of all lists and resolves each entry's symbolic reference to its Can
    // hardware object. Those objects are grouped by their CanControllerRef target, and entries
    // whose reference does not resolve are skipped.
    List<DCtxt> canIfHohDCtxts = canIfHohListDCtxts.stream().flatMap(dctxt -> dctxt.ctr.getEntries().stream())
        .collect(Collectors.toList());
    LinkedHashMap<DCtxt, LinkedList<DCtxt>> ret = new LinkedHashMap<>();
    for (DCtxt canIfHohDCtxt : canIfHohDCtxts)
    {
      DCtxt canHohDCtxt = canIfHohDCtxt.ref.getRef(refName);
      if (canHohDCtxt != null)
      {
        final DCtxt canCCTxt = canHohDCtxt.ref.getRef("CanControllerRef");
        LinkedList<DCtxt> hohList;
        if (ret.containsKey(canCCTxt))
        {
          hohList = ret.get(canCCTxt);
        }
        else
        {
          hohList = new LinkedList<>();
          ret.put(canCCTxt, hohList);
        }
        hohList.add(canHohDCtxt);
      }
    }
    return ret;
  }

  /**
   * FULL or BASIC follows getHandleTypeToWrite, so RX HOHs reflect their type constraint.
   */
  public static void writeCanHandleType(HOH hoh, DCtxt canHOH)
  {
    final String canHandleType = (getHandleTypeToWrite(hoh) == HOH.HANDLE_TYPE_FULL) ? "FULL" : "BASIC";
    canHOH.var.setString("CanHandleType", canHandleType);
  }

  /**
   * The first TX PDU locates CanIfBufferCfg two levels above its CanIf node and clears it, so
   * buffers are rebuilt on every call and that container is used for all later TX PDUs. Each HOH
   * name gets one buffer, named after the HOH and referencing its CanIf node, and each assigned TX
   * PDU's buffer reference points to it. RX PDUs are skipped, and with no TX PDUs nothing is
   * cleared.
   */
  public static void writeBufferCfgs(Set<PDU> pdus)
  {
    DCtxt bufferCfgList = null;
    LinkedHashMap<String, DCtxt> hohName2BufferCfg = new LinkedHashMap<>();

    for (PDU pdu : pdus)
    {
      if (pdu.getDirection() == PDU.DIRECTION_TX)
      {
        if (bufferCfgList == null)
        {
          bufferCfgList = pdu.getCanIfDCtxt().getParent().getParent().xpath.get("CanIfBufferCfg");
          bufferCfgList.ctr.deleteAll();
        }
        HOH pduHOH = pdu.getHOH();
        if (pduHOH != null)
        {
          String pduHOHName = pduHOH.getName();
          DCtxt bufferCfg = null;

          if (hohName2BufferCfg.containsKey(pduHOHName))
          {
            bufferCfg = hohName2BufferCfg.get(pduHOHName);
          }
          else
          {
            bufferCfg = bufferCfgList.ctr.addCtr(pduHOHName);
            bufferCfg.ref.addRef("CanIfBufferHthRef", pduHOH.getCanIfDCtxt());
            hohName2BufferCfg.put(pduHOHName, bufferCfg);
          }
          final DCtxt bufCfgRefOfPdu = pdu.getCanIfDCtxt().ref.get("CanIfTxPduBufferRef");
          bufCfgRefOfPdu.ref.setRef(bufferCfg);
        }
      }
    }
  }

}
