package lorlara.tresos.canwizard.hohassignment.backend;

import lorlara.tresos.datamodel2.api.model.DCtxt;

/**
 * Tells whether the CanIf module is configured for config time support, which the HOH assignment
 * wizard cannot handle.
 */
public class ConfigTimeHelper {
	private static final String CONFIG_TIME_SUPPORT_PARAM = "CanIfConfigTimeSupportEnabled";

	private ConfigTimeHelper() {
		// helper class should never be instantiated
	}

	/**
	 * @param canIfModuleCfg the CanIf module configuration
	 * @return the value of its config time support parameter; false when it has none
	 */
	public static boolean isConfigTimeSupportEnabled(DCtxt canIfModuleCfg) {
		DCtxt param = canIfModuleCfg.get(CONFIG_TIME_SUPPORT_PARAM);
		// A module without the parameter counts as disabled, so the wizard stays usable there.
		return param != null && param.var.getBool();
	}
}
