// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibex4can.cantopology;

/** The CAN FD timing requirements of a controller; the delay compensation offset in seconds. */
public interface ICanControllerFdConfigurationRequirements {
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

    boolean isMinTrcvDelayCompensationOffsetValid();

    double getMinTrcvDelayCompensationOffset();

    boolean isMaxTrcvDelayCompensationOffsetValid();

    double getMaxTrcvDelayCompensationOffset();

    boolean isTxBitRateSwitchValid();

    boolean getTxBitRateSwitch();
}
