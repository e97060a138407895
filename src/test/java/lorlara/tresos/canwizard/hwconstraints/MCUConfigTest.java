/*
 * Checks that MCUConfig, built from the CanMcu/CM100 resource properties next to the sample's
 * config.xml, reports a missing mandatory key and a non-numeric value together in one status. It
 * still builds an object, giving 0 for the unreadable shared-mask count.
 */
package lorlara.tresos.canwizard.hwconstraints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.autosar2.api.ecuresource.EcuResourceProperties;
import lorlara.tresos.canwizard.SampleProject;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.api.model.ModelFile;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MCUConfigTest {

    private static MCUConfig load(Path dir, APIOperationStatus status) throws Exception {
        // EcuResourceProperties looks for the properties file in the folder of the loaded
        // configuration, so the loaded file must be the copy in dir.
        DCtxt root = ModelFile.load(dir.resolve("config.xml").toFile());
        return new MCUConfig(EcuResourceProperties.getEcuResourceProperties(root, "CanMcu", "CM100"), status);
    }

    @Test
    void missingOrInvalidMandatoryKeysAreReported(@TempDir Path dir) throws Exception {
        SampleProject.copy(dir);
        // The trailing \n in the match removes the whole line, so the key is absent rather than
        // empty.
        SampleProject.edit(dir, "CanMcu_CM100.properties", "CanWiz.StdTx.Direction=tx\n", "");
        SampleProject.edit(dir, "CanMcu_CM100.properties", "CanWiz.MCUConfig.SharedFilterMasks=2", "CanWiz.MCUConfig.SharedFilterMasks=two");
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        MCUConfig mcu = load(dir, status);
        assertFalse(status.isOk());
        String text = status.getMessage(true, false);
        assertTrue(text.contains("CanWiz.StdTx.Direction") && text.contains("CanWiz.MCUConfig.SharedFilterMasks"), text);
        // "two" cannot be read as a number and is reported, and the getter then gives 0.
        assertEquals(0, mcu.getSharedFilterMasks());
    }
}
