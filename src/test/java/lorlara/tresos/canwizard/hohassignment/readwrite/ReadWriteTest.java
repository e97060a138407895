/*
 * Round-trips the HOH assignment through the backend. Each test loads a project into a CanWizard,
 * checks values read from it, assigns PDUs to HOHs and writes. It then loads the folder again and
 * checks both the wizard's model and the raw Can module configuration through xpath. One test
 * replaces the sample's config.xml with an ASR 4.0 one, where the filter mask sits in a referenced
 * container. Another breaks the configuration so the write fails, and requires config.xml to be
 * left byte for byte as it was.
 */
package lorlara.tresos.canwizard.hohassignment.readwrite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.canwizard.SampleProject;
import lorlara.tresos.canwizard.Wizards;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.api.model.ModelFile;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReadWriteTest {

    private static void assignRx101AndRx102(CanWizard wizard) {
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        // Errors are collected in the status passed in, not thrown; the detailed message becomes
        // the assertion message, so a failure shows the cause.
        wizard.assignPDUsToHOHs(List.of(Wizards.pdu(wizard, "Rx_101"), Wizards.pdu(wizard, "Rx_102")),
                List.of(Wizards.hoh(wizard, "RxBasic_0_CanIf_CC0")), status);
        assertTrue(status.isOk(), status.getDetailedMessage(true));
    }

    /**
     * Shared by both formats, so the sample and the ASR 4.0 configuration must read back into the
     * same model. The Rx_100 check shows that writing keeps an assignment made before the wizard
     * ran.
     */
    private static void assertReadBack(CanWizard wizard) {
        HOH hoh = Wizards.hoh(wizard, "RxBasic_0_CanIf_CC0");
        assertEquals(Set.of("Rx_101", "Rx_102"), hoh.getPDUs().stream().map(PDU::getName).collect(Collectors.toSet()));
        assertEquals("0x7FC", hoh.getString("FILTER_MASK"));
        assertEquals("0x100", hoh.getString("FILTER_VALUE"));
        assertEquals("CanIf_CC0", hoh.getController().getName());
        assertEquals("HRH_Rx100", Wizards.pdu(wizard, "Rx_100").getHOH().getName());
    }

    @Test
    void sampleIsReadAndItsAssignmentWrittenAndReadBack(@TempDir Path dir) throws Exception {
        CanWizard wizard = Wizards.loadHoh(SampleProject.copy(dir));
        // Controllers come back in this order.
        assertEquals(List.of("CanIf_CC0", "CanIf_CC1"), wizard.getControllerStrings());
        assertEquals("HTH_Tx400", Wizards.pdu(wizard, "Tx_400").getHOH().getName());
        // Hex values are kept as strings in the "0x..." form.
        assertEquals("0x307", Wizards.pdu(wizard, "Rx_Range").getString("MAXCANID"));
        assertEquals(20, wizard.getAllHOHs().size());
        assertEquals("0x400", Wizards.hoh(wizard, "HTH_Tx400").getString("FILTER_VALUE"));
        assignRx101AndRx102(wizard);
        // The status of this assignment is not checked here; its effect is checked after the
        // re-read through Tx_0's filter value 0x401.
        wizard.assignPDUsToHOHs(List.of(Wizards.pdu(wizard, "Tx_401")), List.of(Wizards.hoh(wizard, "Tx_0_CanIf_CC0")), APIOperationStatus.getOkStatus());
        assertTrue(Wizards.write(wizard).isOk());

        // The folder is loaded again rather than reusing the in-memory wizard, so only what was
        // written to disk counts.
        CanWizard reread = Wizards.loadHoh(dir);
        assertReadBack(reread);
        assertEquals("0x401", Wizards.hoh(reread, "Tx_0_CanIf_CC0").getString("FILTER_VALUE"));
        DCtxt canHoh = Wizards.root(reread).xpath.get("as:modconf('Can')/CanConfigSet/CanHardwareObject/RxBasic_0_CanIf_CC0");
        assertEquals("BASIC", canHoh.var.getString("CanHandleType"));
        assertEquals(0x7FC, canHoh.xpath.get("CanHwFilter/*").var.getInt("CanHwFilterMask"));
    }

    @Test
    void asr40ConfigurationIsWrittenAndReadBack(@TempDir Path dir) throws Exception {
        SampleProject.copy(dir);
        // REPLACE_EXISTING overwrites the sample's config.xml, while the sample's other files
        // stay.
        Files.copy(Paths.get("src/test/resources/asr40/config.xml"), dir.resolve("config.xml"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        CanWizard wizard = Wizards.loadHoh(dir);
        assertEquals("CanIf_CC0", Wizards.pdu(wizard, "Rx_101").getController().getName());
        assignRx101AndRx102(wizard);
        assertTrue(Wizards.write(wizard).isOk());

        CanWizard reread = Wizards.loadHoh(dir);
        assertReadBack(reread);
        // In this format the hardware objects sit one level deeper, under Set0.
        DCtxt canHoh = Wizards.root(reread).xpath.get("as:modconf('Can')/CanConfigSet/Set0/CanHardwareObject/RxBasic_0_CanIf_CC0");
        assertEquals(0x100, canHoh.var.getInt("CanIdValue"));
        // The mask is not a parameter of the hardware object; it is read through its
        // CanFilterMaskRef reference.
        assertEquals(0x7FC, canHoh.ref.getRef("CanFilterMaskRef").var.getInt("CanFilterMaskValue"));
    }

    @Test
    void writeThatFailsLeavesTheConfigurationAsItWas(@TempDir Path dir) throws Exception {
        SampleProject.copy(dir);
        // Removing this reference element makes the following write fail, as the assertion in the
        // try block requires.
        SampleProject.edit(dir, "config.xml", "<ref name=\"CanIfTxPduBufferRef\"/>", "");
        CanWizard wizard = Wizards.loadHoh(dir);
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        wizard.assignPDUsToHOHs(List.of(Wizards.pdu(wizard, "Tx_401")), List.of(Wizards.hoh(wizard, "Tx_0_CanIf_CC0")), status);
        assertTrue(status.isOk());
        // Saved just before the write, so the baseline is the file as it stands right before the
        // failed write.
        ModelFile.save(Wizards.root(wizard));
        String before = Files.readString(dir.resolve("config.xml"));

        // A failed write may report a non-OK status or throw. In the throw case the model is saved
        // again, so the comparison also covers what the write left in memory.
        try {
            assertFalse(Wizards.write(wizard).isOk());
        } catch (RuntimeException e) {
            ModelFile.save(Wizards.root(wizard));
        }
        assertEquals(before, Files.readString(dir.resolve("config.xml")));
    }
}
