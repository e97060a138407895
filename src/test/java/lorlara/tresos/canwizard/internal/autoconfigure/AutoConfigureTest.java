package lorlara.tresos.canwizard.internal.autoconfigure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.canwizard.SampleProject;
import lorlara.tresos.canwizard.Wizards;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.launcher2.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoConfigureTest {

    private static String runWith(Path dir, String property, String value) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setProperty(property, value);
        System.setOut(new PrintStream(printed));
        try {
            assertFalse(new Launcher("headless", dir.toFile()).finish());
        } finally {
            System.setOut(out);
            System.clearProperty(property);
        }
        return printed.toString();
    }

    @Test
    void headlessRunAssignsThePDUsWithAControllerAndSaves(@TempDir Path dir) throws Exception {
        SampleProject.copy(dir);
        // controllers the user gave these PDUs in the HOH assignment wizard
        Files.writeString(dir.resolve("CanAsMementoFactory.mementos"),
                "/PDUSCfg0/Rx_101@CTR=CanIf_CC0\n/PDUSCfg0/Rx_102@CTR=CanIf_CC0\n/PDUSCfg0/Tx_401@CTR=CanIf_CC0\n");
        assertTrue(new Launcher("headless", dir.toFile()).finish());

        CanWizard wizard = Wizards.loadHoh(dir);
        for (String pdu : new String[] { "Rx_100", "Rx_101", "Rx_102", "Tx_400", "Tx_401" }) {
            assertNotNull(Wizards.pdu(wizard, pdu).getHOH(), pdu);
            assertEquals("CanIf_CC0", Wizards.pdu(wizard, pdu).getHOH().getController().getName());
        }
        assertEquals(null, Wizards.pdu(wizard, "Rx_Ext").getHOH());
    }

    @Test
    void invalidRunParametersAreRefusedWithoutWriting(@TempDir Path dir) throws Exception {
        SampleProject.copy(dir);
        String config = Files.readString(dir.resolve("config.xml"));
        assertTrue(runWith(dir, "CanAsHTHNumber", "0").contains("AUTOASS_DIFF_TX_HOHS_RES"));
        assertTrue(runWith(dir, "CanAsController", "Nope").contains("AUTOASS_CC_NOT_FOUND"));
        assertEquals(config, Files.readString(dir.resolve("config.xml")));
        assertFalse(Files.exists(dir.resolve("CanAsMementoFactory.mementos")));
    }
}
