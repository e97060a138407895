/*
 * Runs the CAN bit timing wizard on copies of the sample project, each initialised by its page as
 * in the window. The tests read a controller's CAN and CAN FD timing rows through the table
 * mementos, edit and select rows, run the wizard, and check the values it writes into the Can
 * module's baud rate configuration. Other tests patch the sample first, to cover system model
 * filters, a register time quantum offset, a bounded bit rate switch, a stored base clock and a
 * configuration without CAN controllers.
 */
package lorlara.tresos.canwizard.bittiming.backend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.canwizard.SampleProject;
import lorlara.tresos.canwizard.bittiming.datamodel.BitTimingConfig;
import lorlara.tresos.canwizard.bittiming.datamodel.Controller;
import lorlara.tresos.canwizard.bittiming.datamodel.Controller.BitTiming;
import lorlara.tresos.canwizard.memento.DataObjectMemento;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.api.model.ModelFile;
import lorlara.tresos.guidedconfig.api.context.ECUConfigContext;
import lorlara.tresos.launcher2.Launcher;
import lorlara.tresos.lib2.util.InvalidOperationException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BitTimingWizardTest {

    /** The wizard on the project, initialised by its page as in the window. */
    private static CanAsBitTimingWizard open(Path dir) throws Exception {
        Launcher launcher = new Launcher("bittiming", dir.toFile());
        launcher.getPage().doInit(launcher.getBackend());
        return (CanAsBitTimingWizard) launcher.getBackend();
    }

    private static Stream<BitTiming> rows(Controller cc, String table) {
        // A table memento holds the rows of every controller; a row belongs to cc when its name
        // starts with the controller's memento string, and each row memento leads back to its
        // BitTiming object.
        return cc.getMemento().getRoot().getMemento(table).getChildren().stream().filter(m -> m.getName().startsWith(cc.getMementoString()))
                .map(m -> (BitTiming) ((DataObjectMemento) m).getDataObject());
    }

    private static BitTiming timing(Controller cc, String table, BitTimingConfig btc) {
        // get() throws NoSuchElementException when no row of that table has the configuration,
        // which fails the test.
        return rows(cc, table).filter(row -> row.getBitTimingConfig().equals(btc)).findFirst().get();
    }

    @Test
    void timingsAreListedAndTheChosenOnesWritten(@TempDir Path dir) throws Exception {
        CanAsBitTimingWizard wizard = open(SampleProject.copy(dir));
        assertTrue(wizard.doIsAvailable().isOk());
        Controller cc0 = wizard.getControllerByMementoString("Can_CC0");
        // BitTimingConfig takes PropSeg, Seg1 and Seg2 in that order, as segments and the rule
        // test bear out; 1/3/3 is selected in both tables of the unchanged sample.
        assertEquals(new BitTimingConfig(1, 3, 3), cc0.getSelectedCANBitTiming().getBitTimingConfig());
        assertEquals(new BitTimingConfig(1, 3, 3), cc0.getSelectedCANFDBitTiming().getBitTimingConfig());
        assertEquals(12, rows(cc0, Controller.MEMENTO_BTS_CAN).count());
        assertEquals(6, rows(cc0, Controller.MEMENTO_BTS_CANFD).count());

        BitTiming can = timing(cc0, Controller.MEMENTO_BTS_CAN, new BitTimingConfig(3, 2, 2));
        can.setSyncJumpWidth(2);
        cc0.selectCANBitTiming(can);
        BitTiming fd = timing(cc0, Controller.MEMENTO_BTS_CANFD, new BitTimingConfig(2, 2, 3));
        fd.setTxBitRateSwitch(false);
        fd.setSecondarySamplePoint(4);
        cc0.selectCANFDBitTiming(fd);
        wizard.doRun();
        // The result is checked by reloading config.xml, so the model that doRun changed is saved
        // first.
        ModelFile.save(((ECUConfigContext) wizard.getContexts().get("ECUConfigContext")).getDCtxt());

        DCtxt br500 = ModelFile.load(dir.resolve("config.xml").toFile()).xpath.get("as:modconf('Can')/CanConfigSet/CanController/Can_CC0/CanControllerBaudrateConfig/BR500");
        // The 3/2/2 of the chosen row together with the SJW of 2 set on it.
        assertArrayEquals(new long[] { 3, 2, 2, 2 }, segments(br500));
        // The wildcard matches the FD baud rate configuration below BR500.
        DCtxt fdCfg = br500.xpath.get("CanControllerFdBaudrateConfig/*");
        assertArrayEquals(new long[] { 2, 2, 3, 2 }, segments(fdCfg));
        assertFalse(fdCfg.get("CanControllerTxBitRateSwitch").var.getBool());
        // 4 time quanta of 62.5 ns at 2 Mbit/s with 8 time quanta a bit
        assertEquals(250, fdCfg.get("CanControllerTrcvDelayCompensationOffset").var.getInt());
    }

    /**
     * Gives the four values in the order PropSeg, Seg1, Seg2, SyncJumpWidth, which is how the
     * expected arrays are laid out.
     */
    private static long[] segments(DCtxt baudRateCfg) {
        return new long[] { baudRateCfg.var.getInt("CanControllerPropSeg"), baudRateCfg.var.getInt("CanControllerSeg1"),
                baudRateCfg.var.getInt("CanControllerSeg2"), baudRateCfg.var.getInt("CanControllerSyncJumpWidth") };
    }

    @Test
    void systemModelRequirementsFilterTheTimingsOfTheirController(@TempDir Path dir) throws Exception {
        CanAsBitTimingWizard wizard = open(SampleProject.copy(dir));
        Controller cc0 = wizard.getControllerByMementoString("Can_CC0");
        assertTrue(cc0.getCANSystemModelFilter().test(new BitTimingConfig(1, 3, 3)));
        // sample point 9 of 16 time quanta is below the required 60 %
        assertFalse(cc0.getCANSystemModelFilter().test(new BitTimingConfig(1, 7, 7)));
        // CAN FD needs 8 time quanta
        assertFalse(cc0.getCANFDSystemModelFilter().test(new BitTimingConfig(0, 1, 2)));
        Controller cc1 = wizard.getControllerByMementoString("Can_CC1");
        // Requirements are kept per controller: the timing refused for Can_CC0 passes for Can_CC1,
        // which also reports no filter info.
        assertTrue(cc1.getCANSystemModelFilter().test(new BitTimingConfig(1, 7, 7)));
        assertTrue(cc1.getCANSystemModelFilterInfo().isEmpty());
    }

    @Test
    void registerTqOffsetKeepsTheTimingsAndWrittenValuesInTheirRanges(@TempDir Path dir) throws Exception {
        SampleProject.copy(dir);
        // The properties file is patched before open, so the wizard loads the register offset of
        // 1.
        SampleProject.edit(dir, "CanMcu_CM100.properties", "RegisterTqOffset=0", "RegisterTqOffset=1");
        CanAsBitTimingWizard wizard = open(dir);
        Controller cc0 = wizard.getControllerByMementoString("Can_CC0");
        // With the offset of 1, every CAN FD row keeps PropSeg at least 1, so PropSeg less the
        // offset is at least 0 when it is written.
        assertTrue(rows(cc0, Controller.MEMENTO_BTS_CANFD).allMatch(row -> row.getBitTimingConfig().propSeg >= 1));
        cc0.selectCANBitTiming(rows(cc0, Controller.MEMENTO_BTS_CAN).findFirst().get());
        cc0.selectCANFDBitTiming(rows(cc0, Controller.MEMENTO_BTS_CANFD).findFirst().get());
        wizard.doRun();
        // This test reads the model in memory after doRun, without saving and reloading.
        DCtxt root = ((ECUConfigContext) wizard.getContexts().get("ECUConfigContext")).getDCtxt();
        // the first row, 1/3/3 with SJW 3, less the offset
        assertArrayEquals(new long[] { 0, 2, 2, 2 }, segments(root.xpath.get("as:modconf('Can')/CanConfigSet/CanController/Can_CC0/CanControllerBaudrateConfig/BR500/CanControllerFdBaudrateConfig/*")));
    }

    @Test
    void configuredTxBitRateSwitchRangeBoundsTheSwitch(@TempDir Path dir) throws Exception {
        SampleProject.copy(dir);
        // Narrows the range of the sample's bit rate switch parameter from 0..1 to 0..0.
        SampleProject.edit(dir, "config.xml", "value=\"true\" min=\"0\" max=\"1\"", "value=\"true\" min=\"0\" max=\"0\"");
        Controller cc0 = open(dir).getControllerByMementoString("Can_CC0");
        BitTiming unselected = timing(cc0, Controller.MEMENTO_BTS_CANFD, new BitTimingConfig(2, 2, 3));
        // Even a row that is not selected follows the bounded range: its switch is off, and OFF is
        // the only value it offers.
        assertFalse(unselected.getTxBitRateSwitch());
        assertArrayEquals(new String[] { "OFF" }, unselected.getTxBitRateSwitchValues(false));
    }

    @Test
    void clockWithoutReferenceIsStoredAndMustBeAMultipleOfTheBaudRate(@TempDir Path dir) throws Exception {
        SampleProject.copy(dir);
        // A memento file stores a base clock of 20 MHz for Can_CC1, which the wizard is expected
        // to load as an editable value, while the clock of Can_CC0 stays read-only.
        Files.writeString(dir.resolve("CanAsBitTimingMementoFactory.mementos"), "/MementoCanBitTimingCC_Can_CC1@CanCCBaseClock=20000000\n");
        CanAsBitTimingWizard wizard = open(dir);
        assertFalse(wizard.getControllerByMementoString("Can_CC0").getBaseClockRate().isReadWrite());
        Controller cc1 = wizard.getControllerByMementoString("Can_CC1");
        assertEquals(20000000, cc1.getBaseClockRate().getClockRate());
        // A clock of 20,100,000 is expected to fail the multiple-of-the-baud-rate check when the
        // lists are rebuilt.
        cc1.setBaseClockRate(20100000);
        assertThrows(InvalidOperationException.class, cc1::updateBitTimingLists);
    }

    @Test
    void configurationWithoutCanControllersIsUnavailable(@TempDir Path dir) throws Exception {
        SampleProject.copy(dir);
        // After the rename the wizard finds no CanController list, and its availability status
        // names BITTIMING_NO_CAN_CC.
        SampleProject.edit(dir, "config.xml", "<lst name=\"CanController\">", "<lst name=\"OtherControllers\">");
        assertTrue(open(dir).doIsAvailable().getDetailedMessage(true).contains("BITTIMING_NO_CAN_CC"));
    }
}
