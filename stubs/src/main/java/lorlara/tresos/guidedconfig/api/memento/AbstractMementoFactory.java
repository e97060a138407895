// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.memento;

/** Creates the mementos of a wizard: the root (parent null) and each child. */
public abstract class AbstractMementoFactory {
    public abstract Memento getMemento(Memento parent, String name);
}
