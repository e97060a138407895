// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.databinding;

import lorlara.tresos.guidedconfig.api.backend.AbstractBackend;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Groups memento changes into undoable operations. Transactions nest; the outermost commit
 * reports the paths of all changes to the backend's doHandleUpdatedData, a rollback restores
 * every memento value and child changed since its begin.
 */
public class MementoOperationHandler {
    private final AbstractBackend m_backend;
    private final List<Runnable> m_undo = new ArrayList<>();
    private final Set<String> m_changedPaths = new LinkedHashSet<>();
    private final Deque<Integer> m_marks = new ArrayDeque<>();
    private boolean m_undoing;

    public MementoOperationHandler(AbstractBackend backend) {
        m_backend = backend;
    }

    public void beginTransaction(String label) {
        m_marks.push(m_undo.size());
    }

    public void commitTransaction() {
        m_marks.pop();
        if (m_marks.isEmpty()) {
            m_undo.clear();
            List<String> paths = new ArrayList<>(m_changedPaths);
            m_changedPaths.clear();
            if (!paths.isEmpty()) {
                m_backend.doHandleUpdatedData(paths);
            }
        }
    }

    public void rollbackTransaction() {
        int mark = m_marks.pop();
        m_undoing = true;
        try {
            while (m_undo.size() > mark) {
                m_undo.remove(m_undo.size() - 1).run();
            }
        } finally {
            m_undoing = false;
        }
        if (m_marks.isEmpty()) {
            m_changedPaths.clear();
        }
    }

    /** Forgets the committed operations; the stand-in keeps none, as it offers no undo. */
    public void resetOperationHistory() {
    }

    /** Called by the mementos for each change; recorded only inside a transaction. */
    public void changed(String path, Runnable undo) {
        if (!m_marks.isEmpty() && !m_undoing) {
            m_undo.add(undo);
            m_changedPaths.add(path);
        }
    }
}
