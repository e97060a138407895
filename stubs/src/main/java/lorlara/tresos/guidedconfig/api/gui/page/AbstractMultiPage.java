// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.page;

import lorlara.tresos.guidedconfig.api.gui.form.SWTWidgetController;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;

/** A page made of child pages shown one after another with Next and Back. */
public abstract class AbstractMultiPage extends AbstractPage {
    private final List<AbstractPage> m_pages = new ArrayList<>();
    private final Deque<AbstractPage> m_history = new ArrayDeque<>();
    private AbstractPage m_current;
    private Composite m_stack;

    public abstract AbstractPage doGetFirstPage();

    public abstract AbstractPage doGetNextPage();

    public abstract boolean doHasNextPage();

    public AbstractPage getCurrentPage() {
        return m_current;
    }

    @Override
    public Composite createControl(Composite parent) {
        if (m_stack == null) {
            m_stack = new Composite(parent, SWT.NONE);
            m_stack.setLayout(new StackLayout());
            show(doGetFirstPage());
        }
        return m_stack;
    }

    /** Shows the next page. */
    public void next() {
        AbstractPage next = doGetNextPage();
        if (next != null) {
            m_history.push(m_current);
            show(next);
        }
    }

    /** Shows the page before. */
    public void back() {
        show(m_history.pop());
    }

    private void show(AbstractPage page) {
        m_current = page;
        if (!m_pages.contains(page)) {
            m_pages.add(page);
            page.doInit(getBackend());
            page.setHostListener(() -> { });
        }
        ((StackLayout) m_stack.getLayout()).topControl = page.createControl(m_stack);
        m_stack.layout(true, true);
    }

    @Override
    public Object getWidget(String id) {
        return inPages(super.getWidget(id), page -> page.getWidget(id));
    }

    @Override
    public SWTWidgetController getController(String widgetId) {
        return inPages(super.getController(widgetId), page -> page.getController(widgetId));
    }

    /** What this page has, else what the first child page has. */
    private <T> T inPages(T own, Function<AbstractPage, T> lookup) {
        T ret = own;
        for (AbstractPage page : m_pages) {
            ret = ret != null ? ret : lookup.apply(page);
        }
        return ret;
    }

    @Override
    public void updateView() {
        if (m_current != null) {
            m_current.updateView();
        }
        super.updateView();
    }

    @Override
    public AbstractPage getShownPage() {
        return m_current;
    }

    @Override
    public boolean hasNextPage() {
        return doHasNextPage();
    }

    @Override
    public boolean hasPreviousPage() {
        return !m_history.isEmpty();
    }
}
