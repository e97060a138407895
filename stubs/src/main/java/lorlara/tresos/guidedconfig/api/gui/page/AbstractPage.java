// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.page;

import lorlara.tresos.guidedconfig.api.backend.AbstractBackend;
import lorlara.tresos.guidedconfig.api.gui.WidgetFactory;
import lorlara.tresos.guidedconfig.api.gui.form.SWTTable;
import lorlara.tresos.guidedconfig.api.gui.form.SWTWidgetController;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A wizard page: creates its controls with the widget factory, knows its widgets by id and shows
 * the memento values in them again on {@link #updateView()}.
 */
public abstract class AbstractPage {
    private static final Map<String, Image> IMAGES = new HashMap<>();

    private AbstractBackend m_backend;
    private WidgetFactory m_factory;
    private Composite m_control;
    private final Map<String, Object> m_widgets = new LinkedHashMap<>();
    private final Map<String, SWTWidgetController> m_controllers = new HashMap<>();
    private final List<Object> m_views = new ArrayList<>();
    private boolean m_nextEnabled = true;
    private boolean m_previousEnabled = true;
    private Runnable m_hostListener = () -> { };

    public abstract String doGetId();

    public abstract String doGetTitle();

    public abstract String doGetDescription();

    protected void doCreateControls(Composite parent) {
    }

    public void doInit(AbstractBackend backend) {
        m_backend = backend;
        if (backend.getPage() == null) {
            backend.setPage(this);
        }
    }

    public void doShow() {
    }

    public AbstractBackend getBackend() {
        return m_backend;
    }

    public WidgetFactory getWidgetFactory() {
        if (m_factory == null) {
            m_factory = new WidgetFactory(this);
        }
        return m_factory;
    }

    public Object getWidget(String id) {
        return m_widgets.get(id);
    }

    /** An image of the plug-in, such as "icons/optimize.gif". */
    public Image getImage(String path) {
        return IMAGES.computeIfAbsent(path, p -> {
            try (InputStream in = getClass().getClassLoader().getResourceAsStream(p)) {
                return new Image(Display.getDefault(), in);
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Cannot load the image " + p, e);
            }
        });
    }

    public void setNextButtonEnable(boolean enabled) {
        m_nextEnabled = enabled;
    }

    public void setPreviousButtonEnable(boolean enabled) {
        m_previousEnabled = enabled;
    }

    // ---- the host's side

    /** Creates the controls on first use, then shows the page. */
    public Composite createControl(Composite parent) {
        if (m_control == null) {
            m_control = new Composite(parent, SWT.NONE);
            m_control.setLayout(new GridLayout(1, false));
            doCreateControls(m_control);
        }
        doShow();
        m_backend.doShowPage(this);
        return m_control;
    }

    /** Registers a widget created for this page (a null controller for tables). */
    public void register(String widgetId, Object widget, SWTWidgetController controller) {
        m_widgets.put(widgetId, widget);
        m_views.add(controller != null ? controller : widget);
        if (controller != null) {
            m_controllers.put(widgetId, controller);
        }
    }

    public SWTWidgetController getController(String widgetId) {
        return m_controllers.get(widgetId);
    }

    /** Shows the memento values in all widgets, then lets the host update its buttons. */
    public void updateView() {
        for (Object view : m_views) {
            if (view instanceof SWTTable) {
                ((SWTTable) view).refresh();
            } else {
                ((SWTWidgetController) view).doUpdateView(null);
            }
        }
        m_hostListener.run();
    }

    public void setHostListener(Runnable listener) {
        m_hostListener = listener;
    }

    /** The page shown now: this one, or the current page of a multi page. */
    public AbstractPage getShownPage() {
        return this;
    }

    public boolean hasNextPage() {
        return false;
    }

    public boolean hasPreviousPage() {
        return false;
    }

    public boolean isNextEnabled() {
        return m_nextEnabled;
    }

    public boolean isPreviousEnabled() {
        return m_previousEnabled;
    }
}
