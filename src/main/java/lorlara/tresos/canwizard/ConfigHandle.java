/*
 * Holds a major and minor version number, set only by the constructor, that compare and hash by
 * both values so the object can key hash-based collections; toString prints "(major, minor)".
 */
package lorlara.tresos.canwizard;

public class ConfigHandle {
	private int m_arMajor = 0;
	private int m_arMinor = 0;

	public ConfigHandle(int arMajor, int arMinor) {
		m_arMajor = arMajor;
		m_arMinor = arMinor;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ConfigHandle))
			return false;
		ConfigHandle o = (ConfigHandle) obj;
		return m_arMajor == o.m_arMajor && m_arMinor == o.m_arMinor;
	}

	public int hashCode() {
		return (new Integer(m_arMajor)).hashCode() ^ (new Integer(m_arMinor)).hashCode();
	}

	public String toString() {
		return "(" + m_arMajor + ", " + m_arMinor + ")";
	}

	public int getMajorVersion() {
		return m_arMajor;
	}

	public int getMinorVersion() {
		return m_arMinor;
	}
}
