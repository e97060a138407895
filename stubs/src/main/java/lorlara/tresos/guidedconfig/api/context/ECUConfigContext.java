// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.context;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.api.model.ModelFile;
import lorlara.tresos.launcher2.api.module.ModuleDescription;

import java.util.ArrayList;
import java.util.List;

/** The ECU configuration a wizard works on: its tree, target, derivate and modules. */
public class ECUConfigContext {
    private final DCtxt m_root;

    public ECUConfigContext(DCtxt root) {
        m_root = root;
    }

    /** "target" and "derivate" of the ECU. */
    public Object getAttribute(String name) {
        return ModelFile.getAttribute(m_root, name);
    }

    public DCtxt getDCtxt() {
        return m_root;
    }

    /** One description for each configured module of the type. */
    public List<ModuleDescription> getModuleDescriptions(String type) {
        List<ModuleDescription> ret = new ArrayList<>();
        for (DCtxt module : m_root.xpath.getAll("as:modconf('" + type + "')")) {
            ret.add(new ModuleDescription(type, ModelFile.getAttribute(module, "release")));
        }
        return ret;
    }
}
