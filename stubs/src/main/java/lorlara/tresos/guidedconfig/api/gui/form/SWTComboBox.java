// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

import lorlara.tresos.guidedconfig.api.gui.eventing.ComboboxSelectionEvent;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/** A read-only combo box showing its memento value; without one it takes the first choice. */
public class SWTComboBox {
    private final Combo m_combo;
    private final SWTWidgetController m_controller;

    public SWTComboBox(AbstractPage page, Composite parent, String widgetId, String mementoId, String[] range) {
        m_combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        m_controller = new SWTWidgetController(page, mementoId, m_combo, this::show);
        page.register(widgetId, this, m_controller);
        m_combo.setItems(range);
        if (m_controller.getMemento().getString(mementoId) == null && range.length > 0) {
            m_controller.getMemento().setString(mementoId, range[0]);
        }
        show();
        m_combo.addListener(SWT.Selection, e -> {
            String value = m_combo.getText();
            m_controller.write(value, m -> m.setString(mementoId, value), new ComboboxSelectionEvent(value));
        });
    }

    public SWTWidgetController getController() {
        return m_controller;
    }

    public void setRange(String[] range) {
        m_combo.setItems(range);
        show();
    }

    public void setToolTipText(String text) {
        m_combo.setToolTipText(text);
    }

    private void show() {
        int index = Arrays.asList(m_combo.getItems()).indexOf(m_controller.getMemento().getString(m_controller.getMementoId()));
        if (index >= 0) {
            m_combo.select(index);
        } else {
            m_combo.deselectAll();
        }
    }
}
