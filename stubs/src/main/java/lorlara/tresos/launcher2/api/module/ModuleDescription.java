// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.launcher2.api.module;

import java.util.List;

/** A module of the project: the path of its schema and its AUTOSAR release. */
public class ModuleDescription {
    private final String m_type;
    private final ModuleVersion m_version;

    public ModuleDescription(String type, String release) {
        m_type = type;
        m_version = new ModuleVersion(release);
    }

    public List<String> getSchemaPaths() {
        return List.of("/AUTOSAR/EcucDefs/" + m_type);
    }

    public ModuleVersion getRelVersion() {
        return m_version;
    }
}
