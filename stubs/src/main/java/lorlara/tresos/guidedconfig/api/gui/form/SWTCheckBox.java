// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

import lorlara.tresos.guidedconfig.api.gui.eventing.WidgetSelectionEvent;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** A check box for a boolean memento value. */
public class SWTCheckBox {
    private final Button m_button;
    private final SWTWidgetController m_controller;

    public SWTCheckBox(AbstractPage page, Composite parent, String widgetId, String mementoId) {
        m_button = new Button(parent, SWT.CHECK);
        m_controller = new SWTWidgetController(page, mementoId, m_button, this::show);
        page.register(widgetId, this, m_controller);
        show();
        m_button.addListener(SWT.Selection, e -> {
            boolean value = m_button.getSelection();
            m_controller.write(Boolean.toString(value), m -> m.setBoolean(mementoId, value), new WidgetSelectionEvent());
        });
    }

    private void show() {
        m_button.setSelection(m_controller.getMemento().getBoolean(m_controller.getMementoId()));
    }

    public SWTWidgetController getController() {
        return m_controller;
    }

    public void setValueConverter(ValueConverter converter) {
        m_controller.setValueConverter(converter);
    }
}
