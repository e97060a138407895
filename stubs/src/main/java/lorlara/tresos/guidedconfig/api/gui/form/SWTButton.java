// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

import lorlara.tresos.guidedconfig.api.gui.eventing.ButtonSelectionEvent;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** A push button with a label or an icon; a press is a button event with action 1. */
public class SWTButton {
    private final Button m_button;
    private final SWTWidgetController m_controller;

    public SWTButton(AbstractPage page, Composite parent, String widgetId, String mementoId, String label, String icon) {
        m_button = new Button(parent, SWT.PUSH);
        if (label != null) {
            m_button.setText(label);
        }
        if (icon != null) {
            m_button.setImage(page.getImage(icon));
        }
        m_controller = new SWTWidgetController(page, mementoId, m_button, () -> { });
        page.register(widgetId, this, m_controller);
        m_button.addListener(SWT.Selection, e -> {
            m_controller.fire(new ButtonSelectionEvent(1));
            page.getBackend().updateView();
        });
    }

    public SWTWidgetController getController() {
        return m_controller;
    }

    public void setToolTipText(String text) {
        m_button.setToolTipText(text);
    }
}
