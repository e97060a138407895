/*
 * Picks a back-end by the CAN module's major and minor version and forwards read and write calls
 * to it. A static map, built once, links each supported version handle to a back-end instance.
 * Reading builds the handle from the module version and may fall back to the newest tested
 * back-end. Writing looks up the given handle directly, with no fallback. An unknown version adds
 * a status entry and returns without delegating.
 */
package lorlara.tresos.canwizard.hohassignment.readwrite;

import lorlara.tresos.canwizard.ConfigHandle;
import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.backend.ResourceManager;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.launcher2.api.module.ModuleVersion;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.Collection;
import java.util.LinkedHashMap;

public class CanWizardBackEnd {
	/**
	 * Newest version known to work; getBackend also uses it as the fallback target.
	 */
	private static final ConfigHandle MOST_RECENT_TESTED_ASR_VERSION_HANDLE = new ConfigHandle(4, 5);

	// Add newly added back-ends here
	private static final LinkedHashMap<ConfigHandle, IBackEnd> BACKEND_MAP = setupBackendMap();

	private static LinkedHashMap<ConfigHandle, IBackEnd> setupBackendMap() {
		LinkedHashMap<ConfigHandle, IBackEnd> ret = new LinkedHashMap<>();
		// There is no 4.1 entry, so a 4.1 module finds no back-end. Versions 4.2 to 4.5 each get
		// their own ASR42BackEnd instance.
		ret.put(new ConfigHandle(4, 0), new ASR40BackEnd());
		ret.put(new ConfigHandle(4, 2), new ASR42BackEnd());
		ret.put(new ConfigHandle(4, 3), new ASR42BackEnd()); // same back-end as 4.2
		ret.put(new ConfigHandle(4, 4), new ASR42BackEnd());
		ret.put(MOST_RECENT_TESTED_ASR_VERSION_HANDLE, new ASR42BackEnd());
		return ret;

	}

	public static ConfigHandle readConfiguration(DCtxt selectedInitCfg, ModuleVersion canModuleRelVersion, Collection<PDU> pdus, Collection<Controller> controllers,
			Collection<HOH> unassignedMCUHOHs, ResourceManager mgr, APIOperationStatus stat, CanWizard canWizard) {

		ConfigHandle hnd = new ConfigHandle(canModuleRelVersion.getMajor(), canModuleRelVersion.getMinor());

		IBackEnd be = getBackend(hnd, stat);
		if (be == null) {
			stat.addStatus(CanWizardOperationStatus.COULD_NOT_RETRIEVE_BACKEND_FOR_CAN(hnd.toString()));
			return null;
		}
		selectedInitCfg.opt.setMarkCalculated(false);
		return be.readConfiguration(selectedInitCfg, pdus, controllers, unassignedMCUHOHs, mgr, stat, canWizard);
	}

	// Newer minor versions of the most recent tested major version fall back to its back-end
	private static IBackEnd getBackend(ConfigHandle hnd, APIOperationStatus status) {
		IBackEnd ret = BACKEND_MAP.get(hnd);
		// Example: 4.7 is not in the map, its major equals 4 and 7 > 5, so a warning is added and
		// the 4.5 back-end is used. Versions 4.1 and 5.0 still return null.
		if (ret == null && hnd.getMajorVersion() == MOST_RECENT_TESTED_ASR_VERSION_HANDLE.getMajorVersion()
				&& hnd.getMinorVersion() > MOST_RECENT_TESTED_ASR_VERSION_HANDLE.getMinorVersion()) {
			status.addStatus(CanWizardOperationStatus.MORE_RECENT_CAN_VERSION_THAN_TESTED(hnd.toString(), MOST_RECENT_TESTED_ASR_VERSION_HANDLE.toString()));
			ret = BACKEND_MAP.get(MOST_RECENT_TESTED_ASR_VERSION_HANDLE);
		}
		return ret;
	}

	public static void writeConfiguration(ConfigHandle handle, final Collection<Controller> controllers, Collection<PDU> pdus, ResourceManager mgr, boolean sortHTHsByCanId,
			APIOperationStatus stat) {

		// Unlike reading, there is no fallback here, so the handle must exactly match a map key.
		IBackEnd be = BACKEND_MAP.get(handle);
		if (be == null) {
			stat.addStatus(CanWizardOperationStatus.COULD_NOT_RETRIEVE_BACKEND_FOR_CAN(handle.toString()));
			return;
		}
		// With no controllers nothing is written and no status is added.
		if (controllers.size() > 0) {
			be.writeConfiguration(controllers, pdus, mgr, sortHTHsByCanId, stat);
		}
	}

}
