/*
 * Models one CAN controller for the bit-timing wizard. It reads the controller's default baud-rate
 * configuration and its CPU clock reference, asks a bus-system adaptor for the bit-timing configs
 * that fit those limits, and wraps each result in a memento-backed BitTiming object for the UI.
 * The constructor derives the system-template ranges, resolves the base clock and reads the CAN
 * and optional CAN FD baud rates, in that order. It then calls updateBitTimingLists, which
 * rebuilds both maps and preselects the entries that match the stored register values.
 * writeBitTimings copies the selected entries back into the configuration, subtracting the
 * register Tq offset that reading added.
 */
package lorlara.tresos.canwizard.bittiming.datamodel;

import lorlara.tresos.canwizard.bittiming.backend.CanAsBitTimingWizard;
import lorlara.tresos.canwizard.bittiming.backend.CanAsBitTimingWizard.BitTimingMementoData;
import lorlara.tresos.canwizard.bittiming.datamodel.BitTimingCalculator.IBusSystemAdaptor;
import lorlara.tresos.canwizard.bittiming.datamodel.BitTimingSegmentPredicate.ParameterRange;
import lorlara.tresos.canwizard.datamodel.AbstractDataObject;
import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import lorlara.tresos.guidedconfig.api.memento.Memento;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibex4can.cantopology.IAbstractCanCommunicationControllerAttributes;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibex4can.cantopology.ICanCommunicationController;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibex4can.cantopology.ICanControllerConfigurationRequirements;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibex4can.cantopology.ICanControllerFdConfigurationRequirements;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Presents a CAN controller in the CAN Bit Timing wizard. An instance of this
 * class have this class as parent containing BitTiming instances as child data
 * objects.
 */
public final class Controller extends AbstractDataObject
{
    /**
     * Public memento key names for the CAN and CAN FD bit-timing lists; nothing in this class
     * reads them.
     */
    public static final String MEMENTO_BTS_CAN = "BIT_TIMINGS_CAN";
    public static final String MEMENTO_BTS_CANFD = "BIT_TIMINGS_CANFD";

    /**
     * Parameter names looked up inside a baud-rate configuration container, in both the CAN and
     * the CAN FD container.
     */
    private static final String CFG_PROPSEG                     = "CanControllerPropSeg";
    private static final String CFG_SEG1                        = "CanControllerSeg1";
    private static final String CFG_SEG2                        = "CanControllerSeg2";
    private static final String CFG_SJW                         = "CanControllerSyncJumpWidth";
    private static final String CFG_BR_CAN                      = "CanControllerBaudRate";
    private static final String CFG_BR_CANFD                    = "CanControllerFdBaudRate";
    private static final String CFG_TXBRS_CANFD                 = "CanControllerTxBitRateSwitch";           // CanFD only (NOT Can+)
    private static final String CFG_TRCVDELCOMP_CANFD           = "CanControllerTrcvDelayCompensationOffset";   // CanFD only (NOT Can+)
    private static final String CFG_SSP_CANFD                   = "CanControllerSspOffset";                 // CanFD only (NOT Can+)

    public static final Long CAN_CC_BASE_CLOCK_DEFAULT              = 16000000L;    // Default CAN clock base rate (Hz) if no specific rate is found in EcuC.
    public static final String CAN_CC_BASE_CLOCK_CONTAINER_MEMENTO_PREFIX
                                                                    = "MementoCanBitTimingCC_";
    public static final String CAN_CC_BASE_CLOCK_MEMENTO            = "CanCCBaseClock";  // Memento for mcu clock rate in context of this can cc

    /**
     * Shared range with neither bound set; getMinReadWriteParamVal and getMaxReadWriteParamVal
     * ignore null bounds, so filtering against it leaves the computed limits unchanged.
     */
    private static final BitTimingSegmentPredicate.ParameterRange RNG_NO_BOUNDS   = new ParameterRange(null, null);

    /**
     * Limits taken from the system template for one bus type. Sample point and SJW are stored as
     * the template value times 100, truncated to int; the secondary sample point is in ns until
     * getBitTimings rebuilds the object per config with it in Tqs.
     */
    public static class SysModelSegmentRanges
    {
        public static SysModelSegmentRanges makeCanRanges(
                ParameterRange tqsRng,
                ParameterRange samplePointRng,
                ParameterRange syncJumpWidthRng)
        {
            // Classic CAN has no secondary sample point or bit-rate switch, so those two slots get
            // the unbounded range instead of null.
            return new SysModelSegmentRanges(tqsRng, samplePointRng, syncJumpWidthRng, RNG_NO_BOUNDS, RNG_NO_BOUNDS);
        }

        public static SysModelSegmentRanges makeCanFDRanges(
                ParameterRange tqsRng,
                ParameterRange samplePointRng,
                ParameterRange syncJumpWidthRng,
                ParameterRange trcvDelayCompRng,
                ParameterRange txBrsRng)
        {
            return new SysModelSegmentRanges(tqsRng, samplePointRng, syncJumpWidthRng, trcvDelayCompRng, txBrsRng);
        }


        /**
         * A null bound in any of these ranges means that side is unconstrained.
         */
        public final ParameterRange tqs;    // Number of Tqs per bit
        public final ParameterRange samplePoint;
        public final ParameterRange syncJumpWidth;
        public final ParameterRange secondarySamplePoint;    // In ns, or in Tqs once converted
        public final ParameterRange txBitRateSw;    // 0 = OFF, 1 = ON


        public SysModelSegmentRanges(
                ParameterRange tqsRng,
                ParameterRange samplePointRng,
                ParameterRange syncJumpWidthRng,
                ParameterRange secondarySamplePointRng,
                ParameterRange txBrsRng)
        {
            this.tqs = tqsRng;
            this.samplePoint = samplePointRng;
            this.syncJumpWidth = syncJumpWidthRng;
            this.secondarySamplePoint = secondarySamplePointRng;
            this.txBitRateSw = txBrsRng;
        }
    }

    /**
     * Ranges read from the min and max of the ECU baud-rate configuration parameters, as opposed
     * to the system template.
     */
    private static class LocalConfSegmentRanges
    {
        public static LocalConfSegmentRanges makeRanges(
                ParameterRange syncJumpWidthRng,
                ParameterRange secondarySamplePointRng,
                ParameterRange txBrsRng)
        {
            // Used once per bus type, and again per config when the SSP range must be converted
            // from ns to Tqs.
            return new LocalConfSegmentRanges(syncJumpWidthRng, secondarySamplePointRng, txBrsRng);
        }

        public final ParameterRange syncJumpWidth;  // In Tqs
        public final ParameterRange secondarySamplePoint;    // In ns, or in Tqs once converted
        public final ParameterRange txBitRateSw;    // 0 = OFF, 1 = ON


        private LocalConfSegmentRanges(
                ParameterRange syncJumpWidthRng,
                ParameterRange secondarySamplePointRng,
                ParameterRange txBrsRng)
        {
            this.syncJumpWidth = syncJumpWidthRng;
            this.secondarySamplePoint = secondarySamplePointRng;
            this.txBitRateSw = txBrsRng;
        }
    }
    /**
     * DataObject for storing a specific set of bit-timing values.
     */
    public static final class BitTiming extends AbstractDataObject
    {
        /**
         * Keys under which the values shown in the UI are stored in this object's memento; BT_ON
         * and BT_OFF are the stored text forms of the switch and the disabled SSP.
         */
        public static final String BT_TQS = "TQS";
        public static final String BT_PROP_SEG = "PropSeg";
        public static final String BT_TIME_SEG_1 = "TimeSeg1";
        public static final String BT_TIME_SEG_2 = "TimeSeg2";
        public static final String BT_SJW = "SJW";
        public static final String BT_SPP = "SPP";
        public static final String BT_TDC = "TDC";
        public static final String BT_TXBRS = "TXBRS";
        public static final String BT_ON = "ON";
        public static final String BT_OFF = "OFF";

        private final BitTimingConfig m_btc;
        /**
         * The four min and max pairs merge the local configuration range with the bus-system
         * adaptor's limit for this config, and set the unfiltered bounds of the value lists.
         */
        private final int m_syncJumpWidthMin;   // Min allowed SJW for current Tqs config
        private final int m_syncJumpWidthMax;   // Max allowed SJW for current Tqs config
        private final int m_secondarySamplePointMin;   // Min allowed SSP value
        private final int m_secondarySamplePointMax;   // Max allowed SSP value
        private final int m_txBitRateSwitchMin;   // Min allowed txbrs value (0 == Not allowed)
        private final int m_txBitRateSwitchMax;   // Max allowed txbrs value (0 == Not allowed)

        /**
         * Already converted to Tqs for this config, unlike the percentage form held in
         * SysModelSegmentRanges.
         */
        private final ParameterRange m_sysSyncJumpWidthRange; // SJW range acc to system template in tqs
        private final ParameterRange m_sysTxBitRateSwitchRange; // TXBRS range acc to system template
        private final ParameterRange m_sysSecondarySamplePointRange; // SSP range acc to system template in tqs

        public BitTiming(String ccName, BitTimingConfig btc, Memento mem, MementoOperationHandler moh, BitTimingCalculator.IBusSystemAdaptor bsAdaptor, SysModelSegmentRanges sysModelRanges, LocalConfSegmentRanges localConfRanges)
        {
            // The memento key is the controller name followed by the config name, so each
            // controller and config pair gets its own memento entry.
            super(btc.getName(), mem.setMemento(ccName + btc.getName()), moh);
            this.m_btc = btc;

            // A null sysModelRanges means the controller has no system-template requirements, so
            // every system range falls back to no bounds.
            this.m_sysSyncJumpWidthRange = getSyncJumpWidthRangeFromSysSJWRange(sysModelRanges == null ? null : sysModelRanges.syncJumpWidth, btc.getNumberOfTqs());
            this.m_sysTxBitRateSwitchRange = sysModelRanges == null ? RNG_NO_BOUNDS : sysModelRanges.txBitRateSw;
            this.m_sysSecondarySamplePointRange = sysModelRanges == null ? RNG_NO_BOUNDS : sysModelRanges.secondarySamplePoint;

            // ParameterRange.min and max combine the local configuration range with the adaptor's
            // value for this config; the results are the widest choices getSJWValues, getSspValues
            // and getTxBitRateSwitchValues offer when not filtering.
            this.m_syncJumpWidthMin = ParameterRange.min(localConfRanges.syncJumpWidth, bsAdaptor.getMinSyncJumpWidth(btc));
            this.m_syncJumpWidthMax = ParameterRange.max(localConfRanges.syncJumpWidth, bsAdaptor.getMaxSyncJumpWidth(btc));

            this.m_secondarySamplePointMin = ParameterRange.min(localConfRanges.secondarySamplePoint, bsAdaptor.getMinSecondarySamplePoint(btc));
            this.m_secondarySamplePointMax = ParameterRange.max(localConfRanges.secondarySamplePoint, bsAdaptor.getMaxSecondarySamplePoint(btc));

            this.m_txBitRateSwitchMin = ParameterRange.min(localConfRanges.txBitRateSw, bsAdaptor.getMinTxBitrateSwitch(btc));
            // The max is bounded by the configured range's max, like the other maxima. The
            // resulting max decides the default switch state on the next line.
            this.m_txBitRateSwitchMax = ParameterRange.max(localConfRanges.txBitRateSw, bsAdaptor.getMaxTxBitrateSwitch(btc));
            setTxBitRateSwitch(this.m_txBitRateSwitchMax > 0);

            // Defaults applied before any stored configuration: SSP disabled and SJW at its
            // largest allowed value. setSelBitTimingUpdateReadWriteParams later overwrites these
            // for the configured entry.
            setSecondarySamplePoint(null);

            setInteger(BT_TQS, this.m_btc.getNumberOfTqs());
            setInteger(BT_PROP_SEG, this.m_btc.propSeg);
            setInteger(BT_TIME_SEG_1, this.m_btc.seg1);
            setInteger(BT_TIME_SEG_2, this.m_btc.seg2);
            setInteger(BT_SJW, this.m_syncJumpWidthMax);
            // The sample point is shown as a percentage with two decimals, for example "87.50".
            setString(BT_SPP, String.format("%.2f", this.m_btc.getSamplePointPercentage()));

        }

        public final BitTimingConfig getBitTimingConfig()
        {
            return this.m_btc;
        }

        /**
         * Gets the currently selected sync jump width, given the number of Tqs
         * fixed in this bit-timing config.
         */
        public int getSyncJumpWidth()
        {
            // The value is first set to m_syncJumpWidthMax in the constructor, so it is present
            // for every instance.
            return (int)getInteger(BT_SJW);
        }

        public void setSyncJumpWidth(int syncJumpWidth)
        {
            setInteger(BT_SJW, syncJumpWidth);
        }

        /**
         * Gets allowed value enums as string values. These can either be the
         * full set allowed by the current bit-timing setup, or a reduced set
         * according to the system-model template. I.e. allowed value list
         * for the "Sync Jump Width" parameter.
         */
        public String[] getSJWValues(boolean filterSysReq)
        {
            // Lists each whole SJW from the lower to the upper bound, narrowed to the
            // system-template range when filterSysReq is set. With min 1 and max 4 the result is
            // "1" to "4"; if the filter leaves min 2 above max 1, the loop bound max(min, max)
            // still yields the single entry "2".
            LinkedList<String> sjwVals = new LinkedList<String>();
            int minSJW = getMinReadWriteParamVal(filterSysReq, this.m_sysSyncJumpWidthRange, this.m_syncJumpWidthMin);
            int maxSJW = getMaxReadWriteParamVal(filterSysReq, this.m_sysSyncJumpWidthRange, this.m_syncJumpWidthMax);
            for (int i = minSJW; i <= Math.max(minSJW, maxSJW); i++)
                sjwVals.add(Integer.valueOf(i).toString());
            return sjwVals.toArray(new String[0]);
        }

        public String[] getSspValues(boolean filterSysReq)
        {
            LinkedList<String> vals = new LinkedList<String>();
            // "OFF" always comes first, so the disabled state can be picked even when no Tq value
            // is in range.
            vals.add(BT_OFF);

            int min = getMinReadWriteParamVal(filterSysReq, this.m_sysSecondarySamplePointRange, this.m_secondarySamplePointMin);
            int max = getMaxReadWriteParamVal(filterSysReq, this.m_sysSecondarySamplePointRange, this.m_secondarySamplePointMax);
            int nrTqsPerBit = this.m_btc.getNumberOfTqs();
            // An SSP past the end of the bit is never offered: the upper bound is capped at the
            // config's Tq count. With 20 Tqs and a max of 25, entries run from min to 20.
            for(int i = min; i <= Math.min(nrTqsPerBit, max); i++)
                vals.add(makeSecondarySamplePointEntryString(i));
            return vals.toArray(new String[0]);
        }

        public ParameterRange getSspRange(boolean filterSysReq)
        {
            // Same bounds as getSspValues but without the cap at the Tq count.
            int min = getMinReadWriteParamVal(filterSysReq, this.m_sysSecondarySamplePointRange, this.m_secondarySamplePointMin);
            int max = getMaxReadWriteParamVal(filterSysReq, this.m_sysSecondarySamplePointRange, this.m_secondarySamplePointMax);
            return new ParameterRange(min, max);
        }

        public String[] getTxBitRateSwitchValues(boolean filterSysReq)
        {
            // A set is used because min and max are often equal; with min 0 and max 1 the result
            // is OFF, ON, and with a template range of 1..1 and filtering the min becomes
            // max(0,1)=1, leaving ON only.
            LinkedHashSet<Integer> vals = new LinkedHashSet<Integer>();
            vals.add(getMinReadWriteParamVal(filterSysReq, this.m_sysTxBitRateSwitchRange, this.m_txBitRateSwitchMin));
            vals.add(getMaxReadWriteParamVal(filterSysReq, this.m_sysTxBitRateSwitchRange, this.m_txBitRateSwitchMax));
            LinkedList<String> txBitRateSwitchVals = new LinkedList<String>();
            if (vals.contains(0))
                txBitRateSwitchVals.add(BT_OFF);
            if (vals.contains(1))
                txBitRateSwitchVals.add(BT_ON);
            return txBitRateSwitchVals.toArray(new String[0]);
        }

        private int getMinReadWriteParamVal(boolean filterSysReq, ParameterRange paramRng, int minVal)
        {
            // Narrows toward the template range only when filtering is requested and that side is
            // bounded; the larger of the two minima wins.
            return filterSysReq && paramRng.min != null ? Math.max(minVal, paramRng.min) : minVal;
        }

        private int getMaxReadWriteParamVal(boolean filterSysReq, ParameterRange paramRng, int maxVal)
        {
            // The smaller of the two maxima wins, under the same conditions as the minimum.
            return filterSysReq && paramRng.max != null ? Math.min(maxVal, paramRng.max) : maxVal;
        }

        public boolean getTxBitRateSwitch()
        {
            // BT_TXBRS is set in the constructor, so getString never reads an unset key here.
            return getString(BT_TXBRS).equals(BT_ON);
        }

        public void setTxBitRateSwitch(boolean val)
        {
            setString(BT_TXBRS, val ? BT_ON : BT_OFF);
        }

        private String makeSecondarySamplePointEntryString(int nrTqsSSP)
        {
            // store DCTXT string as:
            // "ssp|ssp-nr-tqs" : e.g "72.22|13"
            StringBuilder b = new StringBuilder();
            // The text before "|" is the sample point percentage at that Tq, for display;
            // getSecondarySamplePoint parses only the Tq count after "|".
            b.append(String.format("%3.2f", this.m_btc.getSamplePointPercentage(nrTqsSSP)))
                    .append("|")
                    .append(String.format("%d", nrTqsSSP));
            return b.toString();
        }

        /**
         * This method will return the SSP offset value in whole tq's
         */
        public Integer getSecondarySamplePoint()
        {
            Integer ret = null;
            // DCTXT string is stored as:
            // "ssp|ssp-nr-tqs" : e.g "72.22|13"
            String val = getString(BT_TDC);
            // indexOf returns -1 when there is no "|", making the start index 0, so text without a
            // separator yields null just like "OFF" or a trailing "|".
            int sspNumStartIdx = val.indexOf("|") + 1;
            if (val.equals(BT_OFF) || sspNumStartIdx <= 0 || sspNumStartIdx >= val.length())
                ret = null;
            else
                ret = Integer.parseInt(val.substring(sspNumStartIdx));
            return ret;
        }

        /**
         *
         * @param val This value will be in whole tq's
         */
        public void setSecondarySamplePoint(Integer val)
        {
            // Null and negative values both store "OFF", which getSecondarySamplePoint reads back
            // as null.
            setString(BT_TDC, val == null || val < 0 ? BT_OFF : makeSecondarySamplePointEntryString(val));
        }

        public void setSelected(boolean isSelected)
        {
            // Selection is held in the memento as 1 or 0 so it survives with the other values;
            // selectBitTiming keeps at most one entry of a map at 1.
            setInteger("Sel", isSelected ? 1L : 0L);
        }

        public boolean isSelected()
        {
            return getInteger("Sel") > 0L;
        }

        @Override
        public boolean maySetMemento()
        {
            // BitTiming answers true here, while Controller's own override answers false.
            return true;
        }

        /**
         * Converts the template SJW range, stored as the template value times 100, into whole Tqs
         * for this config by multiplying by the Tq count and dividing by 10000.
         */
        private ParameterRange getSyncJumpWidthRangeFromSysSJWRange(ParameterRange sysSJWRange, int numTqsTotal)
        {
            Integer min = null;
            Integer max = null;
            if (sysSJWRange != null)
            {
                if (sysSJWRange.min != null)
                    min = (int) Math.ceil((sysSJWRange.min * numTqsTotal) / 10000.0);
                if (sysSJWRange.max != null)
                    max = (int) Math.floor((sysSJWRange.max * numTqsTotal) / 10000.0);
            }
            // If neither side is bounded, the shared unbounded instance is returned rather than a
            // new empty range.
            return min == null && max == null ? RNG_NO_BOUNDS : new ParameterRange(min, max);
        }
    }

    /**
     * Wrapper class for handling the BaseClock rate for the concerning CAN CC.
     */
    public static class CanCCBaseClockRate
    {
        /**
         * Mutable because a user-defined rate can be changed through setClockRate.
         */
        private long m_baseClock;
        /**
         * Present only when the rate came from the memento because the CPU clock reference was
         * absent; that presence is what isReadWrite reports.
         */
        private final Optional<Memento> m_mem;

        public CanCCBaseClockRate(long baseClock, Optional<Memento> mem)
        {
            this.m_baseClock = baseClock;
            this.m_mem = mem;
        }

        public long getClockRate()
        {
            return this.m_baseClock;
        }

        public boolean isReadWrite()
        {
            return this.m_mem.isPresent();
        }

        public void setClockRate(long clockRate)
        {
            // A rate taken from the CPU clock reference is read-only, so the call is ignored then;
            // otherwise the new rate is also written to the memento so it persists.
            if (this.m_mem.isPresent())
            {
                this.m_baseClock = clockRate;
                this.m_mem.get().setInteger(CAN_CC_BASE_CLOCK_MEMENTO, clockRate);
            }
        }

    }

    /**
     * The controller's configuration context; its default baud-rate reference and clock reference
     * are resolved from it.
     */
    private final DCtxt m_ccDCtxt;
    private final DCtxt m_baudRateCfg;
    private final CanCCBaseClockRate m_canCCBaseClock;
    /**
     * Hardware-resource filters for CAN and CAN FD, ANDed into the segment predicate before the
     * adaptor computes configs.
     */
    private final Predicate<BitTimingConfig> m_resrcCANPred;
    private final Predicate<BitTimingConfig> m_resrcCANFDPred;
    private final CanAsBitTimingWizard.BitTimingMementoData m_btmd;
    private final long m_canBaudRate;
    private final long m_canFDBaudRate;
    private final SysModelSegmentRanges m_sysModelCANSegRanges;
    /**
     * Built from the matching SysModelSegmentRanges; empty when the controller has no
     * system-template requirements.
     */
    private final List<BitTimingSegmentPredicate> m_sysModelCANSegPreds;
    private final SysModelSegmentRanges m_sysModelCANFDSegRanges;
    private final List<BitTimingSegmentPredicate> m_sysModelCANFDSegPreds;
    /**
     * Rebuilt by updateBitTimingLists. Insertion order follows the adaptor's list, which
     * selectFirstBitTiming relies on; the FD map is empty when no CAN FD baud-rate config exists.
     */
    private Map<BitTimingConfig, BitTiming> m_canBitTimings;
    private Map<BitTimingConfig, BitTiming> m_canFDBitTimings;

    private final int m_regTqOffset;  // Offset of tqs when converting from register view


    public Controller(DCtxt dcTxt, BitTimingMementoData btmd, Predicate<BitTimingConfig> resrcCANPred, Predicate<BitTimingConfig> resrcCANFDPred,
                      int regTqOffset, ICanCommunicationController sysModelCanCC) throws InvalidOperationException
    {
        // The controller memento key is the prefix plus the controller name;
        // retrieveCanCCBaseClockRate stores a user-defined clock rate under it.
        super(dcTxt.ctr.getName(), btmd.root.setMemento(CAN_CC_BASE_CLOCK_CONTAINER_MEMENTO_PREFIX + dcTxt.ctr.getName()), btmd.moh);
        m_ccDCtxt = dcTxt;
        m_regTqOffset = regTqOffset;
        m_resrcCANPred = resrcCANPred;
        m_resrcCANFDPred = resrcCANFDPred;
        m_btmd = btmd;
        // A missing system-model controller leaves ccAttrs null, which the range getters turn into
        // null ranges and empty predicate lists.
        IAbstractCanCommunicationControllerAttributes ccAttrs =
                sysModelCanCC == null ? null : sysModelCanCC.getCanControllerAttributes();
        m_sysModelCANSegRanges = getSystemModelCANSegmentRanges(ccAttrs);
        m_sysModelCANSegPreds = getSystemModelCANSegmentPredicates(m_sysModelCANSegRanges);
        m_sysModelCANFDSegRanges = getSystemModelCANFDSegmentRanges(ccAttrs);
        m_sysModelCANFDSegPreds = getSystemModelCANFDSegmentPredicates(m_sysModelCANFDSegRanges);

        // The base clock must be resolved before updateBitTimingLists, since getBitTimings passes
        // its rate to the adaptor.
        this.m_canCCBaseClock = retrieveCanCCBaseClockRate(); // create/access/handle the ONLY Can Base Clock observed from current CAN CC
        // Throws when the controller has no default baud-rate reference, which stops construction.
        m_baudRateCfg = getDefaultBaudRateConfig(m_ccDCtxt);
        this.m_canBaudRate = getBaudRate(m_baudRateCfg, CFG_BR_CAN);

        // The CAN FD rate is read only when exactly one FD baud-rate config exists; otherwise -1
        // marks it absent, and getCANFDBaudRateString then returns null.
        DCtxt canFDbaudRateCfg = getCanFDBaudRateCfg(m_baudRateCfg);
        if (isBaudRateCfgExisting(canFDbaudRateCfg))
        {
            this.m_canFDBaudRate = getBaudRate(canFDbaudRateCfg, CFG_BR_CANFD);
        }
        else
        {
            this.m_canFDBaudRate = -1;
        }

        // Fills both bit-timing maps and preselects the entries that match the stored
        // configuration.
        updateBitTimingLists();

    }

    public void updateBitTimingLists() throws InvalidOperationException
    {
        // Throws if BitTimingCalculator rejects the current clock and CAN baud-rate pair, before
        // any memento is disposed or any list is replaced.
        checkClockrateAndBaudRate(this.m_canCCBaseClock.getClockRate(), this.m_canBaudRate, this.m_ccDCtxt.getPath());
        // The previous BitTiming mementos are disposed before new objects are created; on the
        // first call from the constructor the maps are still null and nothing happens.
        disposeMementosOfBitTimings(m_canBitTimings);
        m_canBitTimings = getBitTimings(m_baudRateCfg, this.m_canBaudRate, this.m_btmd.bitTimingCANCfg, this.m_btmd.moh, BitTimingCalculator.BSA_CAN, this.m_resrcCANPred, this.m_sysModelCANSegRanges);
        setSelBitTimingUpdateReadWriteParams(m_baudRateCfg, m_canBitTimings);

        DCtxt canFDbaudRateCfg = getCanFDBaudRateCfg(m_baudRateCfg);
        if (isBaudRateCfgExisting(canFDbaudRateCfg))
        {
            // The FD check uses the FD baud rate read at construction, against the same base
            // clock.
            checkClockrateAndBaudRate(this.m_canCCBaseClock.getClockRate(), this.m_canFDBaudRate, this.m_ccDCtxt.getPath());
            disposeMementosOfBitTimings(m_canFDBitTimings);
            m_canFDBitTimings = getBitTimings(canFDbaudRateCfg, this.m_canFDBaudRate, this.m_btmd.bitTimingCANFDCfg, this.m_btmd.moh, BitTimingCalculator.BSA_CANFD, this.m_resrcCANFDPred, this.m_sysModelCANFDSegRanges);
            setSelBitTimingUpdateReadWriteParams(canFDbaudRateCfg, m_canFDBitTimings);
        }
        else
        {
            // An empty map keeps the FD getters and applySysModelConstraintsToBitTimings working
            // without null checks.
            m_canFDBitTimings = Collections.emptyMap();
        }
    }

    /**
     * Accepts null so it can run before the maps are first built.
     */
    private void disposeMementosOfBitTimings(Map<BitTimingConfig, BitTiming> bitTimingConfig)
    {
        if (bitTimingConfig != null)
        {
            for (BitTiming bt : bitTimingConfig.values())
            {
                bt.getMemento().dispose();
            }
        }
    }


    /**
     * Picks the clock source: a CPU clock reference in the configuration wins and is read-only;
     * without one, the rate comes from this controller's memento and stays editable.
     */
    private CanCCBaseClockRate retrieveCanCCBaseClockRate() throws InvalidOperationException
    {
        Long canCPUClock = getCpuClockRate(m_ccDCtxt);
        Optional<Memento> userDefinedCCClockRateMemento = Optional.empty();

        if (canCPUClock != null) // There is valid CPU Can Clock available
        {
            // A configured clock of zero or below raises an InvalidOperationException naming the
            // controller path.
            if (canCPUClock <= 0)
            {
                APIOperationStatus status = CanWizardOperationStatus.BITTIMING_INVALID_CAN_MCU_CLOCK_RATE(this.m_ccDCtxt.getPath());
                throw makeException(status);
            }
        }
        else // There is NO CAN CPU Clock available, so check if this can cc has a user defined Can Clock stored in memento
        {
            // No clock reference: a stored value above zero is reused; otherwise the 16 MHz
            // default is used. The result is written back to the persistent memento so later calls
            // find it.
            long canCCBaseClock = getInteger(CAN_CC_BASE_CLOCK_MEMENTO);
            // If there is no known CAN Clock rate, assume it to be the default, and store the default value to memento for the current can cc
            getMemento().setPersistent(true);
            canCPUClock = (canCCBaseClock > 0) ? canCCBaseClock : CAN_CC_BASE_CLOCK_DEFAULT;
            getMemento().setInteger(CAN_CC_BASE_CLOCK_MEMENTO, canCPUClock);
            // Passing the memento marks the rate as user-defined and writable through
            // setClockRate.
            userDefinedCCClockRateMemento = Optional.of(getMemento());
        }

        return new CanCCBaseClockRate(canCPUClock, userDefinedCCClockRateMemento);
    }

    /**
     * Gets the base clock rate of this CAN CC.
     **/
    public CanCCBaseClockRate getBaseClockRate()
    {
        return this.m_canCCBaseClock;
    }

    /**
     * Set user defined clock rate
     */
    public void setBaseClockRate(long baseClockRate)
    {
        // Has no effect when the rate comes from the CPU clock reference. The bit-timing maps are
        // not rebuilt here; updateBitTimingLists reads the new rate when it is next called.
        this.m_canCCBaseClock.setClockRate(baseClockRate);
    }

    private void checkClockrateAndBaudRate(long canCpuClock, long baudRate, String path) throws InvalidOperationException
    {
        // The check is delegated to BitTimingCalculator; a non-OK status becomes an
        // InvalidOperationException carrying that status.
        APIOperationStatus status = BitTimingCalculator.checkClockRateAndBaudRate(canCpuClock, baudRate, path);
        if (!status.isOk())
        {
            throw makeException(status);
        }
    }
    @Override
    public String getName()
    {
        return m_ccDCtxt.getName();
    }

    public String getMementoString()
    {
        // The controller name alone; getBitTimings uses it as the prefix of every BitTiming
        // memento key.
        StringBuilder b = new StringBuilder(getName());
        return b.toString();
    }

    public String getCANBaudRateString()
    {
        return getBaudRateString(m_canBaudRate);
    }

    public String getCANFDBaudRateString()
    {
        // A rate at or below zero marks a missing CAN FD config, reported as null instead of a
        // number.
        return m_canFDBaudRate > 0 ? getBaudRateString(m_canFDBaudRate) : null;
    }

    private String getBaudRateString(long baudRate)
    {
        // Converts bit/s to kbit/s, keeping two decimals by truncation: 500000 gives 50000 after
        // the cast, then 500.0; 83333 gives 8333, then 83.33.
        return Double.toString((long) (baudRate / 10.0) / 100.0);
    }

    public Predicate<BitTimingConfig> getCANSystemModelFilter()
    {
        // Combines every system-template predicate for CAN into one filter; see makePredicate for
        // the empty case.
        return makePredicate(m_sysModelCANSegPreds);
    }

    public Predicate<BitTimingConfig> getCANFDSystemModelFilter()
    {
        return makePredicate(m_sysModelCANFDSegPreds);
    }

    public List<Pair<String, String>> getCANSystemModelFilterInfo()
    {
        // One entry per predicate, in the order the predicates were built.
        return getSystemModelFilterInfos(m_sysModelCANSegPreds);
    }

    public List<Pair<String, String>> getCANFDSystemModelFilterInfo()
    {
        return getSystemModelFilterInfos(m_sysModelCANFDSegPreds);
    }

    private List<Pair<String, String>> getSystemModelFilterInfos(List<BitTimingSegmentPredicate> preds)
    {
        List<Pair<String, String>> ret = new LinkedList<Pair<String, String>>();
        for (BitTimingSegmentPredicate pred : preds)
            ret.add(pred.getFilterInfo());
        return ret;
    }

    private Predicate<BitTimingConfig> makePredicate(List<BitTimingSegmentPredicate> preds)
    {
        Iterator<BitTimingSegmentPredicate> it = preds.iterator();
        // An empty list yields PRED_ALL; otherwise the predicates are chained with and(), so a
        // config must satisfy each of them.
        Predicate<BitTimingConfig> ret = it.hasNext() ? it.next() : BitTimingSegmentPredicate.PRED_ALL;
        while (it.hasNext())
            ret = ret.and(it.next());
        return ret;
    }

    /**
     * Restores the state saved in the configuration: the entry matching the stored segments is
     * selected and gets the stored SJW, bit-rate switch and SSP. Without a match, the constructor
     * defaults stay and nothing is selected.
     */
    private void setSelBitTimingUpdateReadWriteParams(DCtxt baudRateCfg, Map<BitTimingConfig, BitTiming> bitTimings)
    {
        BitTiming bt = getConfiguredBitTiming(baudRateCfg, bitTimings);
        if (bt != null)
        {
            // Select bit-timing
            selectBitTiming(bt, bitTimings.values());

            // Null means the parameter is missing or negative, in which case the default SJW set
            // by the constructor is kept.
            Integer syncJumpWidth = getParameterValue(baudRateCfg, CFG_SJW, m_regTqOffset);
            if (syncJumpWidth != null)
                bt.setSyncJumpWidth(syncJumpWidth);

            Boolean txBitRateSwitch = getTxBitRateSwitch(baudRateCfg); // canFD only
            if (txBitRateSwitch != null)
                bt.setTxBitRateSwitch(txBitRateSwitch);

            // Null when neither SSP parameter exists; otherwise the pair is (enabled, value in
            // Tqs), and a disabled parameter stores "OFF".
            Pair<Boolean, Integer> trcvDelayComp = getSecondarySamplePoint(bt, baudRateCfg); // canFD only, returns SSP as whole Tq's
            if (trcvDelayComp != null)
            {
                bt.setSecondarySamplePoint(trcvDelayComp.getFirst() ?
                        trcvDelayComp.getLast() : null);
            }
        }
    }


    /**
     * Absent and non-existing configs are treated alike.
     */
    private boolean isBaudRateCfgExisting(DCtxt cfg)
    {
        return cfg != null && cfg.isExisting();
    }


    private DCtxt getCanFDBaudRateCfg(DCtxt canBaudRateCfg)
    {
        DCtxt canFdBaudRateCfg = null;
        // Null input is accepted and yields null, so callers need not check the CAN config first.
        DCtxt canFdBaudRateCfgParent = canBaudRateCfg != null ? canBaudRateCfg.get("CanControllerFdBaudrateConfig") : null;
        if (canFdBaudRateCfgParent != null)
        {
            List<DCtxt> listEntries = canFdBaudRateCfgParent.ctr.getEntries();
            // Zero or several FD entries both count as no CAN FD config.
            if (listEntries.size() == 1)
                canFdBaudRateCfg = listEntries.get(0);
        }
        return canFdBaudRateCfg; // null unless there is exactly one FD baud rate config
    }

    public void selectCANBitTiming(BitTiming selTiming)
    {
        // Identity comparison in selectBitTiming means the argument must be an object from this
        // controller's CAN map; any other object, including null, clears the selection.
        selectBitTiming(selTiming, m_canBitTimings.values());
    }

    public BitTiming getSelectedCANBitTiming()
    {
        return getSelectedBitTiming(m_canBitTimings.values());
    }

    public BitTiming selectFirstCANBitTiming()
    {
        // Returns null and selects nothing when the map is empty.
        return selectFirstBitTiming(m_canBitTimings);
    }

    public void selectCANFDBitTiming(BitTiming selTiming)
    {
        selectBitTiming(selTiming, m_canFDBitTimings.values());
    }

    public BitTiming getSelectedCANFDBitTiming()
    {
        return getSelectedBitTiming(m_canFDBitTimings.values());
    }

    public BitTiming selectFirstCANFDBitTiming()
    {
        // When no FD config exists the map is empty, so this returns null.
        return selectFirstBitTiming(m_canFDBitTimings);
    }


    private BitTiming selectFirstBitTiming(Map<BitTimingConfig, BitTiming> bitTimings)
    {
        // The first entry is the first config the adaptor returned, because the map is a
        // LinkedHashMap filled in list order.
        BitTiming ret = bitTimings.isEmpty() ? null : bitTimings.values().iterator().next();
        if (ret != null)
            selectBitTiming(ret, bitTimings.values());
        return ret;
    }

    private void selectBitTiming(BitTiming selTiming, Collection<BitTiming> bitTimings)
    {
        // Every entry is written, so at most one stays selected and a former selection is cleared.
        for (BitTiming bt : bitTimings)
            bt.setSelected(selTiming == bt);
    }

    private BitTiming getSelectedBitTiming(Collection<BitTiming> bitTimings)
    {
        BitTiming ret = null;
        // Returns the first entry marked selected, or null when none is.
        for (BitTiming bt : bitTimings)
        {
            if (bt.isSelected())
            {
                ret = bt;
                break;
            }
        }
        return ret;
    }


    private BitTiming getConfiguredBitTiming(DCtxt baudRateCfg, Map<BitTimingConfig, BitTiming> bitTimings)
    {
        BitTiming ret = null;
        // The stored register values are shifted by the Tq offset so they can be compared with the
        // calculated configs.
        Integer propSeg = getParameterValue(baudRateCfg, CFG_PROPSEG, m_regTqOffset);
        Integer seg1 = getParameterValue(baudRateCfg, CFG_SEG1, m_regTqOffset);
        Integer seg2 = getParameterValue(baudRateCfg, CFG_SEG2, m_regTqOffset);
        // If any segment is missing or negative there is no lookup; the map lookup goes through
        // BitTimingConfig's equals and hashCode.
        if (propSeg != null && seg1 != null && seg2 != null)
            ret = bitTimings.get(new BitTimingConfig(propSeg, seg1, seg2));
        return ret;
    }

    public void writeBitTimings()
    {
        // Nothing is written when no CAN bit timing is selected, not even the CAN FD values.
        BitTiming selBT = getSelectedCANBitTiming();

        if (selBT != null)
        {
            BitTimingConfig btc = selBT.getBitTimingConfig();
            // Register values are the Tq counts minus the register offset, the reverse of
            // getParameterValue. With an offset of 1, a seg1 of 13 Tqs is written as 12.
            m_baudRateCfg.var.setInt(CFG_PROPSEG, btc.propSeg - m_regTqOffset);
            m_baudRateCfg.var.setInt(CFG_SEG1, btc.seg1 - m_regTqOffset);
            m_baudRateCfg.var.setInt(CFG_SEG2, btc.seg2 - m_regTqOffset);
            m_baudRateCfg.var.setInt(CFG_SJW, selBT.getSyncJumpWidth() - m_regTqOffset);

            DCtxt canFDBaudRateCfg = getCanFDBaudRateCfg(m_baudRateCfg); // can handle null input
            BitTiming selCanFDBT = getSelectedCANFDBitTiming();
            if (canFDBaudRateCfg != null && canFDBaudRateCfg.isExisting() && selCanFDBT != null) // Only for CanFD (not for Can+)
            {
                BitTimingConfig canFDBtc = selCanFDBT.getBitTimingConfig();
                canFDBaudRateCfg.var.setInt(CFG_PROPSEG, canFDBtc.propSeg - m_regTqOffset);
                canFDBaudRateCfg.var.setInt(CFG_SEG1, canFDBtc.seg1 - m_regTqOffset);
                canFDBaudRateCfg.var.setInt(CFG_SEG2, canFDBtc.seg2 - m_regTqOffset);
                canFDBaudRateCfg.var.setInt(CFG_SJW, selCanFDBT.getSyncJumpWidth() - m_regTqOffset);
                // The bit-rate switch is written as a boolean, without the register offset.
                canFDBaudRateCfg.var.setBool(CFG_TXBRS_CANFD, selCanFDBT.getTxBitRateSwitch());

                // Null when the selected FD entry has SSP set to OFF; both SSP parameters are then
                // disabled instead of written.
                Integer sspInTq = selCanFDBT.getSecondarySamplePoint();
                DCtxt sspInNsDCtxt = canFDBaudRateCfg.get(CFG_TRCVDELCOMP_CANFD); // May be null
                if (sspInNsDCtxt != null)
                {
                    if (sspInTq == null)
                        sspInNsDCtxt.var.setEnable(false);
                    else
                    {
                        sspInNsDCtxt.var.setEnable(true);
                        // The SSP in ns is Tq length times the Tq count, rounded half-even. At 2
                        // Mbit/s with 20 Tqs the Tq is 500/20 = 25 ns, so 13 Tqs are written as
                        // 325 ns.
                        BigDecimal sspInNs = getCanFdTqLengthInNs(selCanFDBT.getBitTimingConfig().getNumberOfTqs()).multiply(BigDecimal.valueOf(sspInTq)).setScale(0, RoundingMode.HALF_EVEN);

                        sspInNsDCtxt.var.setInt(sspInNs.longValue());
                    }
                }

                // The Tq form is written as well when that parameter exists, so configurations
                // holding either form, or both, stay consistent.
                DCtxt sspInTqDCtxt = canFDBaudRateCfg.get(CFG_SSP_CANFD); // May be null
                if (sspInTqDCtxt != null)
                {
                    if (sspInTq == null)
                        sspInTqDCtxt.var.setEnable(false);
                    else
                    {
                        sspInTqDCtxt.var.setEnable(true);
                        sspInTqDCtxt.var.setInt(sspInTq);
                    }
                }
            }
        }
    }

    private BigDecimal getCanFdBitTimeInNs()
    {
        // Bit time in ns is 1e9 divided by the baud rate; at 2 Mbit/s this is 500 ns. new
        // BigDecimal(double) carries the double's full binary value, so non-integral times keep
        // many digits.
        return new BigDecimal(1E09 / this.m_canFDBaudRate);
    }

    private BigDecimal getCanBitTimeInNs()
    {
        // Same calculation for the nominal CAN rate: 500000 bit/s gives 2000 ns.
        return new BigDecimal(1E09 / this.m_canBaudRate);
    }

    private BigDecimal getCanFdTqLengthInNs(int numberOfTqs)
    {
        BigDecimal bitTimeNs = getCanFdBitTimeInNs();
        // One Tq is the FD bit time divided by the Tq count; safeDivideBigDecimal falls back to
        // double division when the quotient does not terminate.
        return safeDivideBigDecimal(bitTimeNs, BigDecimal.valueOf(numberOfTqs));
    }


    /**
     * Recalculates bit timing for specified baud rate, given restrictions
     * specified by baudRateCfg for the bounds in which Prop Seg, Seg1, Seg2 and
     * Sync Jump Width may range.
     */
    private Map<BitTimingConfig, BitTiming> getBitTimings(DCtxt baudRateCfg, long baudRate, Memento mem, MementoOperationHandler moh, BitTimingCalculator.IBusSystemAdaptor bsAdaptor, Predicate<BitTimingConfig> resrcPred, SysModelSegmentRanges sysModelRanges)
    {
        // Get predicate holding max allowed values for current dctxt configuration
        Predicate<BitTimingConfig> pred = getSegPredicate(baudRateCfg, CFG_PROPSEG, BitTimingSegmentPredicate.Segment.PROPSEG, m_regTqOffset);
        // Each segment predicate bounds one segment by the configured min and max, already shifted
        // by the register Tq offset.
        pred = pred.and(getSegPredicate(baudRateCfg, CFG_SEG1, BitTimingSegmentPredicate.Segment.SEG1, m_regTqOffset));
        pred = pred.and(getSegPredicate(baudRateCfg, CFG_SEG2, BitTimingSegmentPredicate.Segment.SEG2, m_regTqOffset));
        pred = pred.and(resrcPred); // Filter for available hw resources for the specific input clk driving the can-cc

        ParameterRange syncJumpWidth = getParameterRange(baudRateCfg, CFG_SJW, m_regTqOffset); // register view shifted by the Tq offset
        // The CAN FD parameters use no offset; in a plain CAN config they are absent and give
        // unbounded ranges.
        ParameterRange txBitRateSwitch = getParameterRange(baudRateCfg, CFG_TXBRS_CANFD, 0); // canFD-only, e.g in the range 0-1 = OFF/ON
        ParameterRange trcvDelComp = getParameterRange(baudRateCfg, CFG_TRCVDELCOMP_CANFD, 0);
        boolean convertLocalSspToTq = true;
        // When TrcvDelayCompensationOffset gives no bounds, the SspOffset range is used; it is
        // already in Tqs, so the per-config ns conversion is switched off.
        if (trcvDelComp.min == null && trcvDelComp.max == null)
        {
            // Check secondarySamplePoint
            trcvDelComp = getParameterRange(baudRateCfg, CFG_SSP_CANFD, 0);
            convertLocalSspToTq = false;
        }

        LocalConfSegmentRanges localConfRanges = LocalConfSegmentRanges.makeRanges(syncJumpWidth, trcvDelComp, txBitRateSwitch);

        // The adaptor returns only configs that pass the combined predicate at this baud rate and
        // the current base clock.
        List<BitTimingConfig> btcs = bsAdaptor.getBitTimingConfigs(baudRate, this.m_canCCBaseClock.getClockRate(), pred);
        return getBitTimings(mem, moh, bsAdaptor, btcs, sysModelRanges, localConfRanges, convertLocalSspToTq);
    }

    private BitTimingSegmentPredicate getSegPredicate(DCtxt baudRateCtr, String paramName, BitTimingSegmentPredicate.Segment segment, int regTqOffset)
    {
        // A missing parameter gives an unbounded range, so that segment is not constrained.
        ParameterRange rng = getParameterRange(baudRateCtr, paramName, regTqOffset);
        return new BitTimingSegmentPredicate(rng, segment);
    }

    private LinkedHashMap<BitTimingConfig, BitTiming> getBitTimings(Memento mem, MementoOperationHandler moh, IBusSystemAdaptor bsAdaptor,
            List<BitTimingConfig> btcs, SysModelSegmentRanges sysModelRanges, LocalConfSegmentRanges localConfRanges, boolean convertLocalSspToTq)
    {
        // Create UI data-model BitTiming objects
        LinkedHashMap<BitTimingConfig, BitTiming> ret = new LinkedHashMap<BitTimingConfig, BitTiming>();
        // The conversion is per config because the Tq length depends on each config's Tq count, so
        // the same ns range maps to different Tq ranges.
        for (BitTimingConfig btc : btcs)
        {
            // Convert the local SSP range from ns to Tqs
            LocalConfSegmentRanges localConfRangesWithSspInTq = localConfRanges;
            if(convertLocalSspToTq)
            {
                ParameterRange sspRangeInTq = getSspRangeInTq(localConfRanges.secondarySamplePoint, btc.getNumberOfTqs());
                localConfRangesWithSspInTq = LocalConfSegmentRanges.makeRanges(localConfRanges.syncJumpWidth, sspRangeInTq, localConfRanges.txBitRateSw);
            }

            // The template SSP range is always in ns, so it is converted for every config whenever
            // template ranges exist.
            SysModelSegmentRanges sysModelRangesWithSspInTq = sysModelRanges == null ? null :
                new SysModelSegmentRanges(sysModelRanges.tqs, sysModelRanges.samplePoint, sysModelRanges.syncJumpWidth,
                        getSspRangeInTq(sysModelRanges.secondarySamplePoint, btc.getNumberOfTqs()), sysModelRanges.txBitRateSw);
            // Keyed by the config, with each BitTiming memento stored under the controller name
            // plus the config name.
            ret.put(btc, new BitTiming(getMementoString(), btc, mem, moh, bsAdaptor, sysModelRangesWithSspInTq, localConfRangesWithSspInTq));
        }
        return ret;
    }
    private ParameterRange getSspRangeInTq(ParameterRange rangeInNs, int numberOfTqs)
    {
        // The minimum rounds up and the maximum rounds down, so the Tq range stays inside the ns
        // range. With 25 ns Tqs, 310..400 ns becomes 13..16.
        return new ParameterRange(getSspInTq(rangeInNs.min, numberOfTqs, RoundingMode.CEILING), getSspInTq(rangeInNs.max, numberOfTqs, RoundingMode.FLOOR));
    }

    private long getBaudRate(DCtxt canBaudRateCfg, String brParamName)
    {
        // The parameter type decides how the value is read; both branches treat it as kbit/s and
        // scale by 1000.
        DCtxt baudrateParam = canBaudRateCfg.any.get(brParamName);
        long baudRateInBitsPerSec = 0;
        if ("INTEGER".equals(baudrateParam.getType()))
        {
            long br = canBaudRateCfg.var.getInt(brParamName);
            // An INTEGER value of 500 gives 500000 bit/s.
            baudRateInBitsPerSec = br*1000;
        }
        else
        {
            double brAsFloat = canBaudRateCfg.var.getFloat(brParamName);
            // A float value such as 83.333 gives 83333 bit/s, truncated by the cast.
            baudRateInBitsPerSec = (long)(brAsFloat*1000.0);
        }

        return baudRateInBitsPerSec;
    }

    private DCtxt getDefaultBaudRateConfig(DCtxt dcTxt) throws InvalidOperationException
    {
        // A missing reference raises an exception naming the controller path, so the wizard cannot
        // run without a default baud rate.
        DCtxt ret = dcTxt.ref.getRef("CanControllerDefaultBaudrate");
        if (ret == null)
        {
            APIOperationStatus status = CanWizardOperationStatus.BITTIMING_NO_CAN_CC_DEFAULT_BAUDRATE(dcTxt.getPath());
            throw makeException(status);
        }
        return ret;
    }

    private ParameterRange getParameterRange(DCtxt baudRateCfg, String path, int regTqOffset)
    {
        Integer rngMin = null;
        Integer rngMax = null;
        if (baudRateCfg != null)
        {
            DCtxt param = baudRateCfg.get(path);

            if (param != null)
            {
                // A NaN min or max is treated as no bound on that side.
                double min = param.var.getMin();
                double max = param.var.getMax();

                // A NaN (missing) min or max counts as unbounded. Bounds that are present are
                // shifted by the register Tq offset.
                rngMin = Double.isNaN(min) ?
                        null : (int) min + regTqOffset;
                // Bounds are truncated to int before the offset is added: with min 0, max 15 and
                // an offset of 1 the range becomes 1..16.
                rngMax = Double.isNaN(max) ?
                        null : (int) max + regTqOffset;
            }
        }
        return new ParameterRange(rngMin, rngMax);
    }

    private Integer getParameterValue(DCtxt baudRateCfg, String path, int regTqOffset)
    {
        Integer ret = null;
        if (baudRateCfg != null)
        {
            DCtxt param = baudRateCfg.get(path);
            if (param != null)
            {
                long val = param.var.getInt();
                // The returned value has the register offset added, so it is in the same Tq units
                // as the calculated configs.
                if (val >= 0) // Negative values are treated as not configured
                    ret = (int)(val) + regTqOffset;
            }
        }
        return ret;
    }

    // may return null if param is not found
    private Boolean getTxBitRateSwitch(DCtxt baudRateCfg)
    {
        Boolean ret = null;
        if (baudRateCfg != null)
        {
            DCtxt param = baudRateCfg.get(CFG_TXBRS_CANFD);
            if (param != null)
            {
                // Null stays distinct from false, so the caller can keep the constructor default
                // when the parameter is missing.
                ret = param.var.getBool();
            }
        }
        return ret;
    }


    private Pair<Boolean, Integer> getSecondarySamplePoint(BitTiming selCanFDBT, DCtxt baudRateCfg)
    {
        Boolean enabled = null;
        Integer val = null; // Value in whole Tq's
        if (baudRateCfg != null)
        {
            // The ns parameter is converted with half-even rounding using the selected config's Tq
            // count.
            DCtxt sspInNs = baudRateCfg.get(CFG_TRCVDELCOMP_CANFD); // May be null
            if (sspInNs != null)
            {
                val = getSspInTq((int)sspInNs.var.getInt(), selCanFDBT.getBitTimingConfig().getNumberOfTqs(), RoundingMode.HALF_EVEN);
                enabled = sspInNs.var.isEnabled();
            }

            // Read second, so when both parameters exist, the Tq value and its enabled flag
            // replace the ones derived from ns.
            DCtxt sspInTq = baudRateCfg.get(CFG_SSP_CANFD); // May be null
            if (sspInTq != null)
            {
                val = (int)sspInTq.var.getInt();
                enabled = sspInTq.var.isEnabled();
            }

        }
        // Null means neither parameter exists.
        return val == null ? null : new Pair<Boolean, Integer>(enabled, val); // As whole Tqs
    }

    private Integer getSspInTq(Integer sspInNs, int numberOfTqs, RoundingMode roundingMode)
    {
        if (sspInNs == null)
            return null;

        BigDecimal valNs = BigDecimal.valueOf(sspInNs);
        BigDecimal tqNs = getCanFdTqLengthInNs(numberOfTqs);
        // The quotient is rounded to a whole number first, so toBigIntegerExact cannot fail on a
        // fraction. With a 25 ns Tq, 310 ns is 12.4, which gives 13 with CEILING and 12 with FLOOR
        // or HALF_EVEN.
        BigInteger valTqs = safeDivideBigDecimal(valNs, tqNs).setScale(0, roundingMode).toBigIntegerExact();
        return new Integer(valTqs.intValue());
    }

    public static BigDecimal safeDivideBigDecimal(BigDecimal dividend, BigDecimal divisor)
    {
        // BigDecimal.divide without a MathContext throws ArithmeticException when the quotient has
        // no terminating decimal form, such as 100 divided by 3.
        BigDecimal result = null;
        try
        {
            // Normal case, exact bigdecimal calculation
            result = dividend.divide(divisor);
        }
        catch (ArithmeticException ex)
        {
            // fallback to double calculation if no exact result is possible
            result = BigDecimal.valueOf(dividend.doubleValue() / divisor.doubleValue());
        }

        return result;
    }

    public static Integer getSspInTq(Integer sspInNs, BigDecimal tqNs, RoundingMode roundingMode)
    {
        if (sspInNs == null)
            return null;

        BigDecimal valNs = BigDecimal.valueOf(sspInNs);
        // Same conversion as the private overload, but with a Tq length the caller has already
        // computed.
        BigInteger valTqs = safeDivideBigDecimal(valNs, tqNs).setScale(0, roundingMode).toBigIntegerExact();
        return new Integer(valTqs.intValue());
    }


    private Long getCpuClockRate(DCtxt cc)
    {
        Long ret = null;
        // Null when the controller has no clock reference, which makes retrieveCanCCBaseClockRate
        // use the memento value instead.
        DCtxt mcuClockRefPoint = cc.ref.getRef("CanCpuClockRef");
        if (mcuClockRefPoint != null)
            ret = (long)mcuClockRefPoint.var.getFloat("McuClockReferencePointFrequency");
        return ret;
    }

    private InvalidOperationException makeException(APIOperationStatus status)
    {
        // Wraps an operation status so each failure path throws the same exception type with its
        // status attached.
        return new InvalidOperationException(status);
    }

    private SysModelSegmentRanges getSystemModelCANSegmentRanges(IAbstractCanCommunicationControllerAttributes ccAttrs)
    {
        SysModelSegmentRanges ret = null;
        // Only attributes implementing the classic CAN requirements interface give ranges;
        // otherwise null, which later means no template predicates and unbounded BitTiming ranges.
        if (ccAttrs instanceof ICanControllerConfigurationRequirements)
        {
            ICanControllerConfigurationRequirements ccReq = (ICanControllerConfigurationRequirements)ccAttrs;
            Integer minTqs = ccReq.isMinNumberOfTimeQuantaPerBitValid() ? (int) ccReq.getMinNumberOfTimeQuantaPerBit() : null;
            Integer maxTqs = ccReq.isMaxNumberOfTimeQuantaPerBitValid() ? (int) ccReq.getMaxNumberOfTimeQuantaPerBit() : null;
            // Sample point and SJW are multiplied by 100 and truncated, the scale
            // getSyncJumpWidthRangeFromSysSJWRange undoes by dividing by 10000 after multiplying
            // by the Tq count.
            Integer minSP = ccReq.isMinSamplePointValid() ? (int) (ccReq.getMinSamplePoint() * 100) : null;
            Integer maxSP = ccReq.isMaxSamplePointValid() ? (int) (ccReq.getMaxSamplePoint() * 100) : null;
            Integer minsjw = ccReq.isMinSyncJumpWidthValid() ? (int) (ccReq.getMinSyncJumpWidth() * 100) : null;
            Integer maxsjw = ccReq.isMaxSyncJumpWidthValid() ? (int) (ccReq.getMaxSyncJumpWidth() * 100) : null;
            ret = SysModelSegmentRanges.makeCanRanges(
                    new ParameterRange(minTqs, maxTqs),
                    new ParameterRange(minSP, maxSP),
                    new ParameterRange(minsjw, maxsjw));
        }
        return ret;
    }

    private List<BitTimingSegmentPredicate> getSystemModelCANSegmentPredicates(SysModelSegmentRanges sysModelCanRanges)
    {
        // The empty list from Collections.emptyList is immutable; a new list is built when ranges
        // exist.
        List<BitTimingSegmentPredicate> ret = Collections.emptyList();
        if (sysModelCanRanges != null)
        {
            ret = new LinkedList<>();
            ret.add(getSegmentPredicate(sysModelCanRanges.tqs, BitTimingSegmentPredicate.Segment.TIMEQUANTA));
            ret.add(getSegmentPredicate(sysModelCanRanges.samplePoint, BitTimingSegmentPredicate.Segment.SAMPLEPOINT));
            ret.add(getSegmentPredicate(sysModelCanRanges.syncJumpWidth, BitTimingSegmentPredicate.Segment.SYNCJUMPWIDTH));
        }
        return ret;
    }

    private SysModelSegmentRanges getSystemModelCANFDSegmentRanges(IAbstractCanCommunicationControllerAttributes ccAttrs)
    {
        SysModelSegmentRanges ret = null;
        // Read from the FD requirements only when the attributes report them as valid.
        if (ccAttrs != null && ccAttrs.isCanControllerFdRequirementsValid())
        {
            ICanControllerFdConfigurationRequirements ccReq = ccAttrs.getCanControllerFdRequirements();
            Integer minTqs = ccReq.isMinNumberOfTimeQuantaPerBitValid() ? (int) ccReq.getMinNumberOfTimeQuantaPerBit() : null;
            Integer maxTqs = ccReq.isMaxNumberOfTimeQuantaPerBitValid() ? (int) ccReq.getMaxNumberOfTimeQuantaPerBit() : null;
            Integer minSP = ccReq.isMinSamplePointValid() ? (int) (ccReq.getMinSamplePoint() * 100) : null;
            Integer maxSP = ccReq.isMaxSamplePointValid() ? (int) (ccReq.getMaxSamplePoint() * 100) : null;
            Integer minsjw = ccReq.isMinSyncJumpWidthValid() ? (int) (ccReq.getMinSyncJumpWidth() * 100) : null;
            Integer maxsjw = ccReq.isMaxSyncJumpWidthValid() ? (int) (ccReq.getMaxSyncJumpWidth() * 100) : null;
            // Seconds are scaled to ns and truncated, the unit getSspRangeInTq expects before
            // conversion to Tqs.
            Integer minTrcvDelayOffset = ccReq.isMinTrcvDelayCompensationOffsetValid() ? (int) (ccReq.getMinTrcvDelayCompensationOffset() * 1E09) : null; // scale seconds view to ns
            Integer maxTrcvDelayOffset = ccReq.isMaxTrcvDelayCompensationOffsetValid() ? (int) (ccReq.getMaxTrcvDelayCompensationOffset() * 1E09) : null; // scale seconds view to ns
            // A template switch value becomes the fixed range 1..1 or 0..0, so filtering leaves a
            // single switch state.
            Integer txBitrateSw = ccReq.isTxBitRateSwitchValid() ? (ccReq.getTxBitRateSwitch() ? 1 : 0) : null;
            ret = SysModelSegmentRanges.makeCanFDRanges(
                    new ParameterRange(minTqs, maxTqs),
                    new ParameterRange(minSP, maxSP),
                    new ParameterRange(minsjw, maxsjw),
                    new ParameterRange(minTrcvDelayOffset, maxTrcvDelayOffset),
                    new ParameterRange(txBitrateSw, txBitrateSw));

        }

        return ret;
    }


    private List<BitTimingSegmentPredicate> getSystemModelCANFDSegmentPredicates(SysModelSegmentRanges sysModelcanFDRanges)
    {
        // FD adds the transceiver delay compensation and bit-rate switch predicates to the three
        // CAN ones.
        List<BitTimingSegmentPredicate> ret = Collections.emptyList();
        if (sysModelcanFDRanges != null)
        {
            ret = new LinkedList<>();
            ret.add(getSegmentPredicate(sysModelcanFDRanges.tqs, BitTimingSegmentPredicate.Segment.TIMEQUANTA));
            ret.add(getSegmentPredicate(sysModelcanFDRanges.samplePoint, BitTimingSegmentPredicate.Segment.SAMPLEPOINT));
            ret.add(getSegmentPredicate(sysModelcanFDRanges.syncJumpWidth, BitTimingSegmentPredicate.Segment.SYNCJUMPWIDTH));
            ret.add(getSegmentPredicate(sysModelcanFDRanges.secondarySamplePoint, BitTimingSegmentPredicate.Segment.TRCVDELAYCOMP));
            ret.add(getSegmentPredicate(sysModelcanFDRanges.txBitRateSw, BitTimingSegmentPredicate.Segment.TXBITRATESWITCH));
        }
        return ret;
    }

    private BitTimingSegmentPredicate getSegmentPredicate(ParameterRange rng, BitTimingSegmentPredicate.Segment segment)
    {
        return new BitTimingSegmentPredicate(rng, segment);
    }


    public void applySysModelConstraintsToBitTimings()
    {
        // Each predicate is applied to each BitTiming of that bus type, given the bit time in ns;
        // at 500 kbit/s that is 2000 ns.
        BigDecimal canBitTimeInNs = getCanBitTimeInNs();
        for (BitTiming bt : m_canBitTimings.values())
        {
            for (BitTimingSegmentPredicate pred : m_sysModelCANSegPreds)
            {
                pred.enforceConformingVal(bt, canBitTimeInNs); // apply sys model CAN constraints
            }
        }
        // Applying Model constraints to CANFD configs as well
        BigDecimal canFdBitTimeInNs = getCanFdBitTimeInNs();
        for (BitTiming bt : m_canFDBitTimings.values())
            for (BitTimingSegmentPredicate pred : m_sysModelCANFDSegPreds)
                pred.enforceConformingVal(bt, canFdBitTimeInNs); // apply sys model CANFD constraints

    }

    @Override
    public boolean maySetMemento()
    {
        // Controller answers false, unlike the BitTiming objects it holds.
        return false;
    }
}
