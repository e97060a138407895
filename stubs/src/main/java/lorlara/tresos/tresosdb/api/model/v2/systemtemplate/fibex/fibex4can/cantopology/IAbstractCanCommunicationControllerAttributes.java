// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibex4can.cantopology;

/** The timing attributes of a CAN controller. */
public interface IAbstractCanCommunicationControllerAttributes {
    boolean isCanControllerFdRequirementsValid();

    ICanControllerFdConfigurationRequirements getCanControllerFdRequirements();
}
