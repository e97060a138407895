package lorlara.tresos.canwizard;

import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.canwizard.memento.DataObjectMemento;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.api.model.ModelFile;
import lorlara.tresos.guidedconfig.api.context.ECUConfigContext;
import lorlara.tresos.launcher2.Launcher;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.nio.file.Path;

/** The HOH assignment backend on a project, as the launcher sets it up, and its rows. */
public final class Wizards {
    private Wizards() {
    }

    /** A CanWizard on the project with the init configuration Cfg0 loaded. */
    public static CanWizard loadHoh(Path dir) throws Exception {
        CanWizard wizard = (CanWizard) new Launcher("hoh", dir.toFile()).getBackend();
        // The configuration is chosen in the memento, as the combo would do, and loadData is given
        // the same name.
        wizard.getMemento().setString("COMBO_MULTI_CONFIG", "Cfg0");
        wizard.loadData(APIOperationStatus.getOkStatus(), "Cfg0");
        return wizard;
    }

    public static PDU pdu(CanWizard wizard, String name) {
        // A PDU row is found by its memento path under the PDU table, HOH rows under "HOHS".
        return (PDU) ((DataObjectMemento) wizard.getMemento().getMemento(wizard.getPDUTableMementoString() + "/" + name)).getDataObject();
    }

    public static HOH hoh(CanWizard wizard, String name) {
        return (HOH) ((DataObjectMemento) wizard.getMemento().getMemento("HOHS/" + name)).getDataObject();
    }

    public static DCtxt root(CanWizard wizard) {
        return ((ECUConfigContext) wizard.getContexts().get("ECUConfigContext")).getDCtxt();
    }

    /** Writes the wizard's data and saves the project file. */
    public static APIOperationStatus write(CanWizard wizard) throws Exception {
        // Only the first status of saveData is returned. The model file must be saved for the
        // changes to reach the project on disk.
        APIOperationStatus status = wizard.saveData(false).get(0);
        ModelFile.save(root(wizard));
        return status;
    }
}
