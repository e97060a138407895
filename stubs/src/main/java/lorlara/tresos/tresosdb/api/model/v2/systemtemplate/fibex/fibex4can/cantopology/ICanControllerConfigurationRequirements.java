// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibex4can.cantopology;

/** The CAN timing requirements of a controller: sample point and SJW in percent of the bit. */
public interface ICanControllerConfigurationRequirements extends IAbstractCanCommunicationControllerAttributes {
    boolean isMinNumberOfTimeQuantaPerBitValid();

    double getMinNumberOfTimeQuantaPerBit();

    boolean isMaxNumberOfTimeQuantaPerBitValid();

    double getMaxNumberOfTimeQuantaPerBit();

    boolean isMinSamplePointValid();

    double getMinSamplePoint();

    boolean isMaxSamplePointValid();

    double getMaxSamplePoint();

    boolean isMinSyncJumpWidthValid();

    double getMinSyncJumpWidth();

    boolean isMaxSyncJumpWidthValid();

    double getMaxSyncJumpWidth();
}
