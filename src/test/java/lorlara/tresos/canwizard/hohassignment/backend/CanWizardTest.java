/*
 * Tests the HOH assignment backend on copies of the sample project, loaded with the init
 * configuration Cfg0 through Wizards. The tests assign PDUs to HOHs, edit table rows as table
 * cells do, run the auto assignment, and check the availability and validation messages, several
 * of them after patching the sample's MCU properties or config.xml. refusal expects an assignment
 * to fail and returns its message, and the last test checks that refused assignments change no PDU
 * or HOH.
 */
package lorlara.tresos.canwizard.hohassignment.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.canwizard.SampleProject;
import lorlara.tresos.canwizard.Wizards;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.canwizard.hohassignment.gui.CanAsMultiPage;
import lorlara.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import lorlara.tresos.guidedconfig.api.memento.Memento;
import lorlara.tresos.launcher2.Launcher;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CanWizardTest {

    private static String refusal(CanWizard wizard, List<PDU> pdus, List<HOH> hohs) {
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        // A refusal must show up as a status that is not OK; the detailed message carries the
        // status ids that the callers search for.
        wizard.assignPDUsToHOHs(pdus, hohs, status);
        assertFalse(status.isOk());
        return status.getDetailedMessage(true);
    }

    /** An edit in a table cell: one operation that reaches the backend. */
    private static void edit(CanWizard wizard, Memento row, String key, String value) {
        MementoOperationHandler handler = wizard.getMementoOperationHandler();
        // The key doubles as the transaction name, in the way AbstractDataObject.write uses the
        // object's name, so the change is recorded as one operation of the handler.
        handler.beginTransaction(key);
        row.setString(key, value);
        handler.commitTransaction();
    }

    @Test
    void controllerEditsAgainstTheAssignmentAreCorrectedBack(@TempDir Path dir) throws Exception {
        CanWizard wizard = Wizards.loadHoh(SampleProject.copy(dir));
        PDU pdu = Wizards.pdu(wizard, "Rx_101");
        HOH mcuHoh = Wizards.hoh(wizard, "McuRx_0");
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        wizard.assignPDUsToHOHs(List.of(pdu), List.of(mcuHoh), status);
        assertTrue(status.isOk());

        // McuRx_0 now carries Rx_101 of CanIf_CC0, so setting another controller on it or on the
        // PDU is set back; McuRx_1 has no PDUs, so its change stays.
        edit(wizard, mcuHoh.getMemento(), "CONTROLLER", "CanIf_CC1");
        assertEquals("CanIf_CC0", mcuHoh.getString("CONTROLLER"));
        edit(wizard, pdu.getMemento(), "CTR", "CanIf_CC1");
        assertEquals("CanIf_CC0", pdu.getString("CTR"));
        edit(wizard, Wizards.hoh(wizard, "McuRx_1").getMemento(), "CONTROLLER", "CanIf_CC1");
        assertEquals("CanIf_CC1", Wizards.hoh(wizard, "McuRx_1").getString("CONTROLLER"));
    }

    @Test
    void sharedFilterMasksInUseOnMCUHOHsLimitTheAutoAssignment(@TempDir Path dir) throws Exception {
        SampleProject.copy(dir);
        // The three edits lower the shared filter masks and remove the RxBasic handles, so that,
        // as the comment below says, the one shared mask in use on McuRx_0 leaves none for
        // McuRx_1; getAllocatedSharedFilterMasks counts a mask of an MCU HOH against the MCU's
        // shared masks.
        SampleProject.edit(dir, "CanMcu_CM100.properties", "Standard.SharedFilterMasks=1", "Standard.SharedFilterMasks=0");
        SampleProject.edit(dir, "CanMcu_CM100.properties", "SharedFilterMasks=2", "SharedFilterMasks=1");
        SampleProject.edit(dir, "CanMcu_CM100.properties", "RxBasic.NumberOfHandles=2", "RxBasic.NumberOfHandles=0");
        CanWizard wizard = Wizards.loadHoh(dir);
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        wizard.assignPDUsToHOHs(List.of(Wizards.pdu(wizard, "Rx_101"), Wizards.pdu(wizard, "Rx_102")), List.of(Wizards.hoh(wizard, "McuRx_0")), status);
        Controller cc0 = wizard.getControllerByString("CanIf_CC0");
        // Gives Rx_Range the controller that the auto assignment below is run for.
        Wizards.pdu(wizard, "Rx_Range").setController(cc0);

        // McuRx_0 takes the only shared mask, so McuRx_1 cannot filter the range
        wizard.autoAssign(cc0, 1, false, true, true, status);
        assertTrue(status.getDetailedMessage(true).contains("AUTOASS_NOT_ENOUGH_RX_HOHS_MUX"));
        assertNull(Wizards.pdu(wizard, "Rx_Range").getHOH());
    }

    private static String available(Path dir) throws Exception {
        return new Launcher("hoh", dir.toFile()).getBackend().doIsAvailable().getDetailedMessage(true);
    }

    @Test
    void wizardNeedsCanIfWithoutConfigTimeSupport(@TempDir Path dir) throws Exception {
        SampleProject.copy(dir);
        // An empty detailed message means the unchanged sample has no availability problem.
        assertEquals("", available(dir));
        // Each edit builds on the one before: first the config time support parameter that
        // ConfigTimeHelper reads is turned on, then the CanIf module type is renamed so that the
        // module is no longer found at all.
        SampleProject.edit(dir, "config.xml", "CanIfConfigTimeSupportEnabled\" type=\"BOOLEAN\" value=\"false", "CanIfConfigTimeSupportEnabled\" type=\"BOOLEAN\" value=\"true");
        assertTrue(available(dir).contains("CONFIG_TIME_SUPPORT_ENABLED"));
        SampleProject.edit(dir, "config.xml", "type=\"CanIf\"", "type=\"OtherIf\"");
        assertTrue(available(dir).contains("COULD_NOT_FIND_MODULE_CONFIG_FOR_MODULE_TYPE"));
    }

    @Test
    void invalidConfigurationIsReportedAndDisablesNext(@TempDir Path dir) throws Exception {
        SampleProject.copy(dir);
        // Points a CanIf controller reference at a path that does not exist in the Can
        // configuration.
        SampleProject.edit(dir, "config.xml", "CanIfCtrlCanCtrlRef\" value=\"/Can/CanConfigSet/CanController/Can_CC1", "CanIfCtrlCanCtrlRef\" value=\"/Can/Nowhere");
        CanWizard wizard = Wizards.loadHoh(dir);
        // The page is initialised on the wizard, so isNextEnabled reflects the wizard's
        // validation.
        CanAsMultiPage page = new CanAsMultiPage();
        page.doInit(wizard);
        assertTrue(wizard.doValidate().get(0).getStatus().getDetailedMessage(false).contains("INVALID_CONFIGURATION"));
        assertFalse(page.isNextEnabled());
    }

    @Test
    void validationReportsUnassignedPDUsAndFilterProblems(@TempDir Path dir) throws Exception {
        CanWizard wizard = Wizards.loadHoh(SampleProject.copy(dir));
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        wizard.assignPDUsToHOHs(List.of(Wizards.pdu(wizard, "Rx_101"), Wizards.pdu(wizard, "Rx_102")), List.of(Wizards.hoh(wizard, "RxBasic_0_CanIf_CC0")), status);
        // A filter mask on HRH_Rx100, which validation is expected to report as not needed.
        Wizards.hoh(wizard, "HRH_Rx100").setFilterMask(0x7F0);
        String results = wizard.validateData().stream().map(r -> r.getStatus().getDetailedMessage(false)).collect(Collectors.joining("\n"));
        // Rx_101 and Rx_102 are assigned, so only the remaining PDUs are listed; the PDU with a
        // CAN id range is reported in its own message.
        assertTrue(results.contains("UNASSIGNED_RANGE_PDUS_LEFT (CANAS_66): PDUs with a CAN id range but without HOH: Rx_Range."), results);
        assertTrue(results.contains("UNASSIGNED_PDUS_LEFT (CANAS_40): PDUs without HOH: Rx_Ext, Tx_401, Tx_Ext."), results);
        assertTrue(results.contains("USELESS_FILTER_MASKS (CANAS_43): These HOHs have a filter mask they do not need: HRH_Rx100."), results);
        // The HOH that received Rx_101 and Rx_102 also receives every PDU of HRH_Rx100, which
        // validation reports.
        assertTrue(results.contains("The HOH RxBasic_0_CanIf_CC0 also receives every PDU of the HOH HRH_Rx100."), results);
    }

    @Test
    void refusedAssignmentsLeavePDUsAndHOHsAsTheyWere(@TempDir Path dir) throws Exception {
        CanWizard wizard = Wizards.loadHoh(SampleProject.copy(dir));
        PDU rx101 = Wizards.pdu(wizard, "Rx_101");
        PDU rx102 = Wizards.pdu(wizard, "Rx_102");
        HOH basic = Wizards.hoh(wizard, "RxBasic_0_CanIf_CC0");
        HOH full = Wizards.hoh(wizard, "RxFull_0_CanIf_CC0");

        // Four refusals: Rx and Tx PDUs together, two PDUs on the full HOH, no HOH selected, and
        // two HOHs selected.
        assertTrue(refusal(wizard, List.of(rx101, Wizards.pdu(wizard, "Tx_401")), List.of(basic)).contains("PDU_ASSIGNMENT_DIFFERENT_DIRECTION"));
        assertTrue(refusal(wizard, List.of(rx101, rx102), List.of(full)).contains("ASSIGNMENT_NO_FILTER_POSSIBLE"));
        assertTrue(refusal(wizard, List.of(rx101), List.of()).contains("SELECT_ONE_HOH"));
        assertTrue(refusal(wizard, List.of(rx101), List.of(basic, full)).contains("MULTIPLE_HOHS_SELECTED"));

        // None of the refused calls left anything behind: each PDU still has no HOH and no
        // controller.
        for (PDU pdu : List.of(rx101, rx102)) {
            assertNull(pdu.getHOH());
            assertNull(pdu.getController());
        }
        for (HOH hoh : List.of(basic, full)) {
            assertTrue(hoh.getPDUs().isEmpty());
            // A HOH without PDUs shows "n/a" for its filter mask and its filter value.
            assertEquals("n/a", hoh.getString("FILTER_MASK"));
            assertEquals("n/a", hoh.getString("FILTER_VALUE"));
        }
    }
}
