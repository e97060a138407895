// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

import lorlara.tresos.guidedconfig.api.gui.WidgetFactory.TextFormat;
import lorlara.tresos.guidedconfig.api.gui.eventing.WidgetSelectionEvent;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/** A text field; its value is written when the user presses Enter or leaves the field. */
public class SWTText {
    private final Text m_text;
    private final SWTTextController m_controller;

    public SWTText(AbstractPage page, Composite parent, String widgetId, String mementoId, TextFormat format) {
        m_text = new Text(parent, SWT.BORDER | SWT.SINGLE);
        m_controller = new SWTTextController(page, mementoId, m_text, this::show);
        page.register(widgetId, this, m_controller);
        if (format == TextFormat.INTEGER) {
            m_controller.setValueConverter(new IntegerValueConverter());
        }
        show();
        Runnable commit = () -> {
            String value = m_text.getText().trim();
            if (!Objects.equals(value, m_controller.getMemento().getString(mementoId))) {
                m_controller.write(value, m -> {
                    if (format == TextFormat.INTEGER) {
                        m.setInteger(mementoId, Long.parseLong(value));
                    } else {
                        m.setString(mementoId, value);
                    }
                }, new WidgetSelectionEvent());
            }
        };
        m_text.addListener(SWT.DefaultSelection, e -> commit.run());
        m_text.addListener(SWT.FocusOut, e -> commit.run());
    }

    public SWTWidgetController getController() {
        return m_controller;
    }

    public void setEnabled(boolean enabled) {
        m_text.setEnabled(enabled);
    }

    private void show() {
        String value = m_controller.getMemento().getString(m_controller.getMementoId());
        m_text.setText(value == null ? "" : value);
    }
}
