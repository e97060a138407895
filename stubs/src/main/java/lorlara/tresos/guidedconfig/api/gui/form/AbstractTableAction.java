// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/** An action shown as a tool button over a table. */
public abstract class AbstractTableAction {
    private final ImageDescriptor m_icon;
    private final ImageDescriptor m_disabledIcon;
    private final String m_label;
    private ToolItem m_item;

    protected AbstractTableAction(ImageDescriptor icon, ImageDescriptor disabledIcon, String label) {
        m_icon = icon;
        m_disabledIcon = disabledIcon;
        m_label = label;
    }

    public abstract void doRun();

    public void doUpdateEnablement() {
    }

    public void setEnabled(boolean enabled) {
        m_item.setEnabled(enabled);
    }

    ToolItem createItem(ToolBar bar) {
        m_item = new ToolItem(bar, SWT.PUSH);
        m_item.setImage(m_icon.createImage());
        if (m_disabledIcon != null) {
            m_item.setDisabledImage(m_disabledIcon.createImage());
        }
        m_item.setText(m_label);
        m_item.setToolTipText(m_label);
        return m_item;
    }
}
