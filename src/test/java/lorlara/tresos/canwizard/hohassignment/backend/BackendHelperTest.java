package lorlara.tresos.canwizard.hohassignment.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.canwizard.SampleProject;
import lorlara.tresos.canwizard.Wizards;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackendHelperTest {

    @Test
    void bulkChangesLeaveWhatTheRulesForbid(@TempDir Path dir) throws Exception {
        CanWizard wizard = Wizards.loadHoh(SampleProject.copy(dir));
        APIOperationStatus status = APIOperationStatus.getOkStatus();

        BackendHelper.bulkChangeHOHSharing(new LinkedList<>(List.of(Wizards.pdu(wizard, "Rx_101"), Wizards.pdu(wizard, "Tx_401"))), "forbidden", status);
        assertEquals("forbidden", Wizards.pdu(wizard, "Rx_101").getString("HOH_SHARING"));
        assertEquals("n/a", Wizards.pdu(wizard, "Tx_401").getString("HOH_SHARING"));

        BackendHelper.bulkChangePDUCtrl(new LinkedList<>(List.of(Wizards.pdu(wizard, "Rx_100"), Wizards.pdu(wizard, "Rx_102"))), "CanIf_CC1", wizard, status);
        assertEquals("CanIf_CC0", Wizards.pdu(wizard, "Rx_100").getString("CTR"));
        assertEquals("CanIf_CC1", Wizards.pdu(wizard, "Rx_102").getString("CTR"));

        BackendHelper.bulkChangeHOHCtrl(new LinkedList<>(List.of(Wizards.hoh(wizard, "McuRx_0"), Wizards.hoh(wizard, "RxFull_0_CanIf_CC0"))), "<undefined>", wizard, status);
        assertEquals("<undefined>", Wizards.hoh(wizard, "McuRx_0").getString("CONTROLLER"));
        assertEquals("CanIf_CC0", Wizards.hoh(wizard, "RxFull_0_CanIf_CC0").getString("CONTROLLER"));

        String reported = status.getDetailedMessage(true);
        assertTrue(reported.contains("HOH_SHARING_FOR_TX_PDUS_UNCHANGED (CANAS_79): HOH sharing does not apply to the Tx PDUs Tx_401"), reported);
        assertTrue(reported.contains("COULD_NOT_SET_CC_OF_SELECTED_OBJECTS (CANAS_80): The controller of Rx_100 (PDU)"), reported);
        assertTrue(reported.contains("COULD_NOT_SET_CC_OF_SELECTED_CCHOHS (CANAS_81): The controller of the controller HOHs RxFull_0_CanIf_CC0"), reported);
    }

    @Test
    void sharedFilterMasksInUseAreCountedAtMCULevel(@TempDir Path dir) throws Exception {
        CanWizard wizard = Wizards.loadHoh(SampleProject.copy(dir));
        PDU rx101 = Wizards.pdu(wizard, "Rx_101");
        PDU rx102 = Wizards.pdu(wizard, "Rx_102");
        HOH mcuHoh = Wizards.hoh(wizard, "McuRx_0");
        wizard.assignPDUsToHOHs(List.of(rx101, rx102), List.of(mcuHoh), APIOperationStatus.getOkStatus());
        wizard.assignPDUsToHOHs(List.of(Wizards.pdu(wizard, "Rx_Range")), List.of(Wizards.hoh(wizard, "RxBasic_0_CanIf_CC0")), APIOperationStatus.getOkStatus());
        assertEquals(new Pair<>(0x7FC, 0x100), BackendHelper.getMinimalFilterMaskAndCanIdForPDUs(Set.of(rx101, rx102)));

        Pair<LinkedHashMap<Controller, LinkedHashSet<Integer>>, LinkedHashSet<Integer>> masks =
                BackendHelper.getAllocatedSharedFilterMasks(wizard.getControllers(), wizard.getMCUConfig(), wizard);
        assertEquals(Set.of(0x7FC), masks.getLast());
        assertTrue(masks.getFirst().values().stream().allMatch(Set::isEmpty));
    }
}
