// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage;

import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.coretopology.IEcuInstance;

import java.util.Map;

/** A package of the system model. */
public interface IARPackage {
    Map<String, IEcuInstance> getEcuInstances();

    Map<String, IARPackage> getArPackages();
}
