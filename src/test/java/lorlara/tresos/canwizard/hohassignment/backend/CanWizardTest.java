package lorlara.tresos.canwizard.hohassignment.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.canwizard.SampleProject;
import lorlara.tresos.canwizard.Wizards;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CanWizardTest {

    private static String refusal(CanWizard wizard, List<PDU> pdus, List<HOH> hohs) {
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        wizard.assignPDUsToHOHs(pdus, hohs, status);
        assertFalse(status.isOk());
        return status.getDetailedMessage(true);
    }

    @Test
    void refusedAssignmentsLeavePDUsAndHOHsAsTheyWere(@TempDir Path dir) throws Exception {
        CanWizard wizard = Wizards.loadHoh(SampleProject.copy(dir));
        PDU rx101 = Wizards.pdu(wizard, "Rx_101");
        PDU rx102 = Wizards.pdu(wizard, "Rx_102");
        HOH basic = Wizards.hoh(wizard, "RxBasic_0_CanIf_CC0");
        HOH full = Wizards.hoh(wizard, "RxFull_0_CanIf_CC0");

        assertTrue(refusal(wizard, List.of(rx101, Wizards.pdu(wizard, "Tx_401")), List.of(basic)).contains("PDU_ASSIGNMENT_DIFFERENT_DIRECTION"));
        assertTrue(refusal(wizard, List.of(rx101, rx102), List.of(full)).contains("ASSIGNMENT_NO_FILTER_POSSIBLE"));
        assertTrue(refusal(wizard, List.of(rx101), List.of()).contains("SELECT_ONE_HOH"));
        assertTrue(refusal(wizard, List.of(rx101), List.of(basic, full)).contains("MULTIPLE_HOHS_SELECTED"));

        for (PDU pdu : List.of(rx101, rx102)) {
            assertNull(pdu.getHOH());
            assertNull(pdu.getController());
        }
        for (HOH hoh : List.of(basic, full)) {
            assertTrue(hoh.getPDUs().isEmpty());
            assertEquals("n/a", hoh.getString("FILTER_MASK"));
            assertEquals("n/a", hoh.getString("FILTER_VALUE"));
        }
    }
}
