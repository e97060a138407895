// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** A group of widgets laid out in a row (horizontal) or a column, with an optional title. */
public class SWTGroup extends Composite {
    private final boolean m_horizontal;
    private final boolean m_titled;

    public SWTGroup(Composite parent, boolean horizontal, String title) {
        super(parent, title == null ? SWT.NONE : SWT.BORDER);
        m_horizontal = horizontal;
        m_titled = title != null;
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 2;
        setLayout(layout);
        if (title != null) {
            Label label = new Label(this, SWT.NONE);
            label.setText(title);
            label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 100, 1));
        }
    }

    /** In a row, each widget takes one more column. */
    public void added() {
        if (m_horizontal) {
            ((GridLayout) getLayout()).numColumns = Math.max(1, getChildren().length - (m_titled ? 1 : 0));
        }
    }
}
