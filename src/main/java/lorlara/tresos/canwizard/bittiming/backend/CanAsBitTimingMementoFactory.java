package lorlara.tresos.canwizard.bittiming.backend;

import lorlara.tresos.canwizard.memento.DataObjectMemento;
import lorlara.tresos.guidedconfig.api.memento.AbstractMementoFactory;
import lorlara.tresos.guidedconfig.api.memento.Memento;

public class CanAsBitTimingMementoFactory extends AbstractMementoFactory {
    private static final CanAsBitTimingMementoFactory INSTANCE = new CanAsBitTimingMementoFactory();
    
    public static CanAsBitTimingMementoFactory instance() {
        return INSTANCE;
    }
    
    /**
     * Create a new Memento instance. The implementation checks with
     * 'isUserDefinedCCBaseClockRate' whether the new Memento should be
     * persistent or not. That is, user defined CC base clock rates become
     * persistent throughout wizard instances.
     */
    public Memento getMemento(Memento parent, String name) {
        Memento memento = new DataObjectMemento(name, this);
        memento.setPersistent(isUserDefinedCCBaseClockRate(parent, name));
        return memento;
    }
    
    private boolean isUserDefinedCCBaseClockRate(Memento parent, String name) {
        // Only these names make a persistent memento: the page itself, any per-controller memento
        // with the "MementoCanBitTimingCC_" prefix, and "CanCCBaseClock". The parent is not
        // consulted, and a null name throws a NullPointerException here.
        return
            "BitTimingPage".equals(name) ||
            name.startsWith("MementoCanBitTimingCC_") ||
            "CanCCBaseClock".equals(name);
    }
}
