/*
 * Tests the automatic PDU-to-HOH assignment, both through a "headless" launcher that finishes
 * without a window and through the "autoconfigure" settings page. Controllers for PDUs are given
 * as a mementos file in the project folder before the run. Runs are checked by their finish
 * result, by what they print to standard output, and by loading the project again with
 * Wizards.loadHoh. Invalid settings are passed as system properties, and these runs must leave
 * config.xml unchanged and write no mementos file.
 */
package lorlara.tresos.canwizard.internal.autoconfigure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.canwizard.Gui;
import lorlara.tresos.canwizard.SampleProject;
import lorlara.tresos.canwizard.Wizards;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.launcher2.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoConfigureTest {

    /**
     * Like Runnable, but may throw checked exceptions, so launcher calls fit in a lambda.
     */
    private interface Run {
        void run() throws Exception;
    }

    private static String printed(Run run) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Auto-flush is on, and the original stream is put back in the finally block even when run
        // throws, so later output is not lost.
        System.setOut(new PrintStream(printed, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    private static String runWith(Path dir, String property, String value) throws Exception {
        // Cleared in the finally block so the property cannot leak into later tests in the same
        // JVM.
        System.setProperty(property, value);
        try {
            // The assertion runs inside the capture; a true finish fails the test after System.out
            // is restored.
            return printed(() -> assertFalse(new Launcher("headless", dir.toFile()).finish()));
        } finally {
            System.clearProperty(property);
        }
    }

    @Test
    void headlessRunAssignsThePDUsWithAControllerAndSaves(@TempDir Path dir) throws Exception {
        SampleProject.copy(dir);
        // controllers the user gave these PDUs in the HOH assignment wizard
        Files.writeString(dir.resolve("CanAsMementoFactory.mementos"),
                "/PDUSCfg0/Rx_101@CTR=CanIf_CC0\n/PDUSCfg0/Rx_102@CTR=CanIf_CC0\n/PDUSCfg0/Tx_401@CTR=CanIf_CC0\n");
        // finish() gives true for a successful run.
        assertTrue(new Launcher("headless", dir.toFile()).finish());

        CanWizard wizard = Wizards.loadHoh(dir);
        // Rx_100 and Tx_400 already have HOHs in the sample; the other three get their controller
        // from the mementos, and all five must end on a CanIf_CC0 HOH.
        for (String pdu : new String[] { "Rx_100", "Rx_101", "Rx_102", "Tx_400", "Tx_401" }) {
            assertNotNull(Wizards.pdu(wizard, pdu).getHOH(), pdu);
            assertEquals("CanIf_CC0", Wizards.pdu(wizard, pdu).getHOH().getController().getName());
        }
        // Rx_Ext has no controller in the mementos, so it stays unassigned.
        assertEquals(null, Wizards.pdu(wizard, "Rx_Ext").getHOH());
    }

    @Test
    void settingsPageRunsTheAssignmentWithTheChosenSettingsAndSaves(@TempDir Path dir) throws Exception {
        SampleProject.copy(dir);
        // Rx_Ext is given CanIf_CC1, but the run below is limited to CanIf_CC0, so it must stay
        // unassigned.
        Files.writeString(dir.resolve("CanAsMementoFactory.mementos"), "/PDUSCfg0/Rx_101@CTR=CanIf_CC0\n/PDUSCfg0/Rx_Ext@CTR=CanIf_CC1\n");
        Shell shell = Gui.open(new Launcher("autoconfigure", dir.toFile()));
        Combo controllers = (Combo) Gui.find(shell, c -> c instanceof Combo);
        assertEquals(List.of("<all>", "CanIf_CC0", "CanIf_CC1"), List.of(controllers.getItems()));
        // Index 1 is CanIf_CC0; index 0, "<all>", would include CanIf_CC1.
        controllers.select(1);
        Gui.press(controllers);
        Text hths = (Text) Gui.find(shell, c -> c instanceof Text);
        hths.setText("2");
        // DefaultSelection commits the typed HTH count, as Enter would.
        hths.notifyListeners(SWT.DefaultSelection, new Event());

        String printed = printed(() -> Gui.press(Gui.button(shell, "Finish")));
        assertTrue(printed.contains("Auto assignment of CanIf_CC0 with 2 Tx HOHs"));
        CanWizard wizard = Wizards.loadHoh(dir);
        assertEquals("CanIf_CC0", Wizards.pdu(wizard, "Rx_101").getHOH().getController().getName());
        assertNull(Wizards.pdu(wizard, "Rx_Ext").getHOH());
    }

    @Test
    void invalidRunParametersAreRefusedWithoutWriting(@TempDir Path dir) throws Exception {
        SampleProject.copy(dir);
        String config = Files.readString(dir.resolve("config.xml"));
        // An HTH number of 0 and an unknown controller are each refused with their own message key
        // in the output.
        assertTrue(runWith(dir, "CanAsHTHNumber", "0").contains("AUTOASS_DIFF_TX_HOHS_RES"));
        assertTrue(runWith(dir, "CanAsController", "Nope").contains("AUTOASS_CC_NOT_FOUND"));
        // Neither refused run changed config.xml or created the mementos file.
        assertEquals(config, Files.readString(dir.resolve("config.xml")));
        assertFalse(Files.exists(dir.resolve("CanAsMementoFactory.mementos")));
    }
}
