// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.coretopology;

import java.util.Map;

/** An ECU of the system model. */
public interface IEcuInstance {
    Map<String, ICommunicationController> getCommControllers();
}
