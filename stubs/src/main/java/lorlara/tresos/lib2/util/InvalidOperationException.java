// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.lib2.util;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

/** An operation refused with a status. */
public class InvalidOperationException extends Exception {
    private static final long serialVersionUID = 1L;
    private final transient APIOperationStatus m_status;

    public InvalidOperationException(APIOperationStatus status) {
        super(status.getMessage(true, true));
        m_status = status;
    }

    public Object getStatus() {
        return m_status;
    }
}
