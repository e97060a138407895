// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.backend;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

/** A finding of a backend's validation, at a memento path. */
public class ValidationResult {
    private final APIOperationStatus m_status;

    public ValidationResult(String mementoPath, APIOperationStatus status) {
        m_status = status;
    }

    public APIOperationStatus getStatus() {
        return m_status;
    }
}
