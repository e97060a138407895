// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

import lorlara.tresos.guidedconfig.api.backend.AbstractBackend;
import lorlara.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import lorlara.tresos.guidedconfig.api.gui.eventing.WidgetSelectionEvent;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;
import lorlara.tresos.guidedconfig.api.memento.Memento;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;

/**
 * Binds a form widget to its value in the backend's memento: shows it, writes the user's edits as
 * one operation (reported to the backend) and tells the listeners.
 */
public class SWTWidgetController {
    private final AbstractPage m_page;
    private final String m_mementoId;
    private final Control m_control;
    private final Runnable m_view;
    private final List<ISelectionEventListener> m_listeners = new ArrayList<>();
    private ValueConverter m_converter;

    public SWTWidgetController(AbstractPage page, String mementoId, Control control, Runnable view) {
        m_page = page;
        m_mementoId = mementoId;
        m_control = control;
        m_view = view;
    }

    public void addSelectionEventListener(ISelectionEventListener listener) {
        m_listeners.add(listener);
    }

    /** Enables or disables the widget of the page with that id. */
    public void doChangeEnablement(String widgetId, boolean enabled) {
        m_page.getController(widgetId).m_control.setEnabled(enabled);
    }

    public void doSetValue(boolean value) {
        getMemento().setBoolean(m_mementoId, value);
        doUpdateView(null);
    }

    public String getWidgetMementoPath() {
        return "/" + m_mementoId;
    }

    public Memento getMemento() {
        return m_page.getBackend().getMemento();
    }

    /** Shows the memento value in the widget. */
    public void doUpdateView(Object reason) {
        m_view.run();
    }

    String getMementoId() {
        return m_mementoId;
    }

    void setValueConverter(ValueConverter converter) {
        m_converter = converter;
    }

    /** Writes a value the user entered, unless the converter refuses it. */
    void write(String value, Consumer<Memento> setter, WidgetSelectionEvent event) {
        if (m_converter == null || m_converter.doVerifyValue(getMemento().getString(m_mementoId), value)) {
            writeOperation(m_page.getBackend(), m_mementoId, () -> setter.accept(getMemento()));
            fire(event);
        }
        m_page.getBackend().updateView();
    }

    void fire(WidgetSelectionEvent event) {
        fire(m_listeners, event);
    }

    /** Tells the listeners of a widget or table of a selection. */
    static void fire(List<ISelectionEventListener> listeners, WidgetSelectionEvent event) {
        for (ISelectionEventListener listener : new ArrayList<>(listeners)) {
            listener.selectionChanged(event);
        }
    }

    /** Runs a change as one operation of the backend's operation handler. */
    static void writeOperation(AbstractBackend backend, String label, Runnable change) {
        MementoOperationHandler handler = backend.getMementoOperationHandler();
        handler.beginTransaction(label);
        try {
            change.run();
        } finally {
            handler.commitTransaction();
        }
    }
}
