// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

import lorlara.tresos.guidedconfig.api.backend.AbstractBackend;
import lorlara.tresos.guidedconfig.api.gui.eventing.WidgetSelectionEvent;
import lorlara.tresos.guidedconfig.api.memento.Memento;

import java.util.ArrayList;
import java.util.List;

/** The rows of a table: the child mementos of its table memento, shown where the filter passes them. */
public class SWTTableController {
    private final SWTTable m_table;
    private final List<ISelectionEventListener> m_listeners = new ArrayList<>();
    private AbstractRowFilter m_filter;

    /** Decides which rows a table shows. */
    public abstract static class AbstractRowFilter {
        private SWTTableController m_controller;

        public void init(SWTTableController controller) {
            m_controller = controller;
        }

        public SWTTableController getTableController() {
            return m_controller;
        }

        /** @return true to show the row */
        public abstract boolean doFilterRow(int row);
    }

    SWTTableController(SWTTable table) {
        m_table = table;
    }

    public Memento getRowMemento(int row) {
        List<Memento> rows = rows();
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public AbstractBackend getBackend() {
        return m_table.getPage().getBackend();
    }

    public void addSelectionEventListener(ISelectionEventListener listener) {
        m_listeners.add(listener);
    }

    public void setRowFilter(AbstractRowFilter filter) {
        m_filter = filter;
        m_table.refresh();
    }

    List<Memento> rows() {
        Memento table = getBackend().getMemento().getMemento(m_table.getTableMementoId());
        return table == null ? new ArrayList<>() : table.getChildren();
    }

    boolean isShown(int row) {
        return m_filter == null || m_filter.doFilterRow(row);
    }

    void fire(WidgetSelectionEvent event) {
        SWTWidgetController.fire(m_listeners, event);
    }
}
