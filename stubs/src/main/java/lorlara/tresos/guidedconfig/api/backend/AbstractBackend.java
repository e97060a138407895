// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.backend;

import lorlara.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;
import lorlara.tresos.guidedconfig.api.memento.AbstractMementoFactory;
import lorlara.tresos.guidedconfig.api.memento.Memento;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The logic of a wizard. The host initialises it with its contexts and its memento (restored
 * from the project), pairs it with a page and runs it when the user finishes.
 */
public abstract class AbstractBackend {
    private BackendRunner m_runner;
    private Memento m_memento;
    private MementoOperationHandler m_handler;
    private AbstractPage m_page;

    public abstract AbstractMementoFactory doGetMementoFactory();

    public abstract List<APIOperationStatus> doRun();

    public APIOperationStatus doIsAvailable() {
        return APIOperationStatus.getOkStatus();
    }

    public List<ValidationResult> doValidate() {
        return new ArrayList<>();
    }

    public void doShowPage(AbstractPage page) {
    }

    public void doHandleUpdatedData(List<String> affectedPaths) {
    }

    public void doUpdateWidgetEnablement() {
    }

    /** Gives the backend the runner's contexts and its memento, restored from the project. */
    public void initializeBackend(String id, BackendRunner runner) {
        m_runner = runner;
        m_handler = new MementoOperationHandler(this);
        m_memento = runner.restoreMemento(doGetMementoFactory(), id);
        m_memento.setOperationHandler(m_handler);
    }

    public BackendRunner getBackendRunner() {
        return m_runner;
    }

    public Map<String, Object> getContexts() {
        return m_runner.getContexts();
    }

    public Memento getMemento() {
        return m_memento;
    }

    public MementoOperationHandler getMementoOperationHandler() {
        return m_handler;
    }

    public AbstractPage getPage() {
        return m_page;
    }

    /** Pairs the backend with its page. */
    public void setPage(AbstractPage page) {
        m_page = page;
    }

    /** Shows the memento values in the page's widgets again. */
    public void updateView() {
        if (m_page != null) {
            m_page.updateView();
        }
    }
}
