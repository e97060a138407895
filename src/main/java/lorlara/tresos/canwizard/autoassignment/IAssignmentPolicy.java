package lorlara.tresos.canwizard.autoassignment;

import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.Set;

/**
 * Strategy for assigning hardware object handles of one controller so that they cover the
 * requested CAN IDs.
 */
public abstract interface IAssignmentPolicy {
	/**
	 * indicates the result of an algorithm
	 * 
	 */
	public enum AssignmentResult {
		/**
		 * NOTHING_TO_ASSIGN is separate from SUCCESS so callers can tell an empty request from a
		 * completed one.
		 */
		NOTHING_TO_ASSIGN, SUCCESS, FAILURE_OUT_OF_RX_BUFFERS, FAILURE_OTHER
	}

	/**
	 * does the assignment automatically
	 * 
	 * the algorithm tries to assign a minimal set of Hoh which cover the given
	 * filters
	 * 
	 * @param ctrl
	 *            the controller
	 * @param hohIndex
	 *            index of the HOH
	 * @param canIds
	 *            all canIds which have to have an Rx/Tx Hoh (also including the
	 *            reserved ones)
	 * @param canIdsRx
	 *            all canIds which have to have an Rx Hoh (subset of canIds)
	 * @param canIdsTx
	 *            all canIds which have to have an Tx Hoh (subset of canIds)
	 * @param reservedCanIds
	 *            the reserved CAN IDs
	 * @param minimumBufferCount
	 *            the minimum number of buffers for a Rx/Tx HOH (algorithm might
	 *            assign more)
	 * @param maximumBufferCount
	 *            the maximum number of buffers for an Rx/Tx HOH
	 * @param ctrl2
	 *            to do undo/redo
	 * @param isForceAssign
	 *            if true will ignore if something could be assigned to HOHs
	 * @param keepExistingRxHohAssignments
	 *            if true hohs which are already assigned to Rx will be kept
	 * @param useExistingIdenticalHohs
	 *            if true identic free HOHs will be blocked instead of deleted
	 *            (so they can be assigned later)
	 * @param ret
	 *            return value
	 * @return {@link AssignmentResult}
	 */
	public abstract IAssignmentPolicy.AssignmentResult doAssignment(
			Controller ctrl,
			int hohIndex,
			Set<Integer> canIds,
			Set<Integer> canIdsRx,
			Set<Integer> canIdsTx,
			Set<Integer> reservedCanIds,
			int minimumBufferCount,
			int maximumBufferCount,
			CanWizard ctrl2,
			boolean isForceAssign,
			boolean keepExistingRxHohAssignments,
			boolean useExistingIdenticalHohs,
			APIOperationStatus ret);
}
