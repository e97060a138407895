// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;

import java.util.Map;

/** The root of the system model. */
public interface IAUTOSAR extends IEntity {
    Map<String, IARPackage> getArPackages();
}
