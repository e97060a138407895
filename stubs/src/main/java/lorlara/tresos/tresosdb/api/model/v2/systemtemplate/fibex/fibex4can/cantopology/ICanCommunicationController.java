// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibex4can.cantopology;

import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.coretopology.ICommunicationController;

/** A CAN controller of an ECU. */
public interface ICanCommunicationController extends ICommunicationController {
    String getShortName();

    IAbstractCanCommunicationControllerAttributes getCanControllerAttributes();
}
