// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.launcher2.api.module;

/** A release such as "4.2". */
public class ModuleVersion {
    private final int m_major;
    private final int m_minor;

    public ModuleVersion(String release) {
        String[] parts = release.split("\\.");
        m_major = Integer.parseInt(parts[0]);
        m_minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
    }

    public int getMajor() {
        return m_major;
    }

    public int getMinor() {
        return m_minor;
    }
}
