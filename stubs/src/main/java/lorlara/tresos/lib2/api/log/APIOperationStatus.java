// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.lib2.api.log;

import lorlara.tresos.lib2.util.ResourceHandler;
import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * A status with a code, a severity, message parameters and child statuses. Its text is the entry
 * of the bundle registered under {@link #getResourceBundleName()} whose key is the name the code
 * was registered under.
 */
public class APIOperationStatus {
    public static final String CODEPREFIX = "OK";

    private final String m_code;
    private final int m_severity;
    private final Object[] m_params;
    private final List<APIOperationStatus> m_children = new ArrayList<>();

    public APIOperationStatus(String code, int severity, Object[] params, boolean userStatus) {
        this(code, severity, params, userStatus, new Date());
    }

    public APIOperationStatus(String code, int severity, Object[] params, boolean userStatus, Date timestamp) {
        m_code = code;
        m_severity = severity;
        m_params = params == null ? new Object[0] : params;
    }

    /** A new, empty OK status that statuses can be added to. */
    public static APIOperationStatus getOkStatus() {
        return new APIOperationStatus(CODEPREFIX, IStatus.OK, null, false);
    }

    public void addStatus(APIOperationStatus status) {
        m_children.add(status);
    }

    /** True while no status of the tree is an error. */
    public boolean isOk() {
        return getSeverity() < IStatus.ERROR;
    }

    /** The highest severity of the tree. */
    public int getSeverity() {
        int ret = m_severity;
        for (APIOperationStatus child : m_children) {
            ret = Math.max(ret, child.getSeverity());
        }
        return ret;
    }

    public String getResourceBundleName() {
        return null;
    }

    /** This status's text, then (if recursive) those of its children, one a line. */
    public String getMessage(boolean recursive, boolean withCode) {
        return String.join("\n", collect(new ArrayList<>(), recursive, withCode, false));
    }

    /** Every status of the tree as "SEVERITY NAME (CODE): text". */
    public String getDetailedMessage(boolean recursive) {
        return String.join("\n", collect(new ArrayList<>(), recursive, true, true));
    }

    /** The texts of all statuses of the tree that carry one. */
    public String getErrorMessage(boolean recursive, boolean withCode) {
        return getMessage(recursive, withCode);
    }

    private List<String> collect(List<String> lines, boolean recursive, boolean withCode, boolean detailed) {
        String text = getText();
        if (text != null) {
            String name = OperationStatusRegistry.getName(getClass(), m_code);
            String prefix = detailed ? severityLabel() + " " + name + " (" + m_code + "): " : withCode ? m_code + ": " : "";
            lines.add(prefix + text);
        }
        if (recursive) {
            for (APIOperationStatus child : m_children) {
                child.collect(lines, true, withCode, detailed);
            }
        }
        return lines;
    }

    private String getText() {
        String name = OperationStatusRegistry.getName(getClass(), m_code);
        if (name == null) {
            return null;
        }
        String pattern = ResourceHandler.getBundle(getResourceBundleName()).getString(name);
        return MessageFormat.format(pattern, m_params);
    }

    private String severityLabel() {
        switch (m_severity) {
            case IStatus.ERROR: return "ERROR";
            case IStatus.WARNING: return "WARNING";
            case IStatus.INFO: return "INFO";
            default: return "OK";
        }
    }
}
