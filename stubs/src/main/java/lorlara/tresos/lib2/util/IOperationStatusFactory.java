// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.lib2.util;

import java.util.Date;

/** Rebuilds statuses of one class from their codes. */
public interface IOperationStatusFactory<T> {
    T newStatus(String code, Object[] params);

    T newStatus(String code, Object[] params, Date timestamp);

    Class<T> getOperationStatusClass();
}
