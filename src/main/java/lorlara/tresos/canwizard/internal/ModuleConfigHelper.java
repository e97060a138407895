package lorlara.tresos.canwizard.internal;

import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.guidedconfig.api.context.ECUConfigContext;
import lorlara.tresos.launcher2.api.module.ModuleDescription;
import lorlara.tresos.launcher2.api.module.ModuleVersion;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.options.Options;
import lorlara.tresos.lib2.api.util.Pair;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Locates the module configuration of a given module type so that callers can work on it,
 * reporting a status error when none exists.
 */
public class ModuleConfigHelper {
    public static final String MODULE_TYPE_CANIF = "CanIf";
    public static final String MODULE_TYPE_CAN = "Can";

    /**
     * Get the DCtxt for modconf of the given ModuleType from the given ecuCC and offer it to the consumer funtion for further
     * operations on the module config. If there is no module config for the given module type, an error status will be added to
     * the given operation status.
     *
     * @param ecuCC      the ECU configuration context
     * @param moduleType the module type
     * @param status     the operation status receiving the error
     * @param consumer   the consumer of the module config and version
     */
    public static void consumeModuleConfigOrIssueError(final ECUConfigContext ecuCC, final String moduleType,
                                                       final APIOperationStatus status, final Consumer<Pair<DCtxt, ModuleVersion>> consumer) {
        // The consumer runs only when a configuration is found, so callers never receive an empty
        // Optional or null pair.
        final Optional<Pair<DCtxt, ModuleVersion>> optCanCfgAndVersion = getModuleConfigAndVersionForModuleType(ecuCC, moduleType);
        if (optCanCfgAndVersion.isPresent()) {
            consumer.accept(optCanCfgAndVersion.get());
        } else {
            status.addStatus(CanWizardOperationStatus.COULD_NOT_FIND_MODULE_CONFIG_FOR_MODULE_TYPE(moduleType));
        }
    }

    /**
     * Searches for the schema defined by the given module type in the given context and returns
     * Dctx/ModuleVersion pair of the module configuration for the given module type if schema can be found.
     */
    private static Optional<Pair<DCtxt, ModuleVersion>> getModuleConfigAndVersionForModuleType(final ECUConfigContext context, final String moduleType) {
        // Stays empty for a null context, for no module descriptions, or when no description has a
        // schema path that resolves to a configuration.
        Optional<Pair<DCtxt, ModuleVersion>> ret = Optional.empty();
        if (context != null) {
            final List<ModuleDescription> moduleDescriptions = context.getModuleDescriptions(moduleType);
            for (final ModuleDescription moduleDescription : moduleDescriptions) {
                final List<String> schemaPaths = moduleDescription.getSchemaPaths();
                // Descriptions without schema paths are skipped, and only the first schema path of
                // each description is queried.
                if (schemaPaths.size() > 0) {
                    List<DCtxt> moduleConfigs = null;
                    // The current options are saved so the global setting can be restored right
                    // after the query, since other code shares Options.
                    final int options = Options.getOptions();
                    // temporarily clear the two lowest option bits
                    Options.setOptions(options & ~3);
                    // If getFromSchema throws, the restore on the next line is skipped and the
                    // options stay with the two low bits cleared.
                    moduleConfigs = context.getDCtxt().getFromSchema(schemaPaths.get(0));
                    Options.setOptions(options);
                    // The first description that yields a configuration wins, and only its first
                    // configuration is used; later descriptions are not examined.
                    if (moduleConfigs != null && moduleConfigs.size() > 0) {
                        ret = Optional.of(new Pair<>(moduleConfigs.get(0), moduleDescription.getRelVersion()));
                        break;
                    }
                }
            }
        }
        return ret;
    }
}
