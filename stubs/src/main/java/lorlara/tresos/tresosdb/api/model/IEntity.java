// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.tresosdb.api.model;

/** An element of the system model. */
public interface IEntity {
}
