// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/** A read-only text area showing its memento value, or the text it was given. */
public class SWTBrowser {
    private final Text m_text;

    public SWTBrowser(AbstractPage page, Composite parent, String widgetId, String mementoId, String text) {
        m_text = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
        m_text.setText(text);
        page.register(widgetId, this, new SWTWidgetController(page, mementoId, m_text, () -> {
            String value = page.getBackend().getMemento().getString(mementoId);
            if (value != null) {
                m_text.setText(value);
            }
        }));
    }

    public void setText(String text) {
        m_text.setText(text);
    }

    public void redraw() {
        m_text.redraw();
    }
}
