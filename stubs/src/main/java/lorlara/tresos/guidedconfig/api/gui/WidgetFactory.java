// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui;

import lorlara.tresos.guidedconfig.api.gui.form.SWTBrowser;
import lorlara.tresos.guidedconfig.api.gui.form.SWTButton;
import lorlara.tresos.guidedconfig.api.gui.form.SWTCheckBox;
import lorlara.tresos.guidedconfig.api.gui.form.SWTColumnDescription;
import lorlara.tresos.guidedconfig.api.gui.form.SWTComboBox;
import lorlara.tresos.guidedconfig.api.gui.form.SWTGroup;
import lorlara.tresos.guidedconfig.api.gui.form.SWTTable;
import lorlara.tresos.guidedconfig.api.gui.form.SWTText;
import lorlara.tresos.guidedconfig.api.gui.form.ValueConverter;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/** Creates the form widgets of a page, bound to the values of the backend's memento. */
public class WidgetFactory {
    /** Text or whole number. */
    public enum TextFormat {
        TEXT, INTEGER
    }

    /** Widgets of a group in a column or a row. */
    public enum GroupLayout {
        VERTICAL, HORIZONTAL
    }

    /** A group with or without a title. */
    public enum GroupDecoration {
        NONE, TITLE
    }

    /** Options of a table. */
    public enum TableFlags {
        SINGLE_ROW_SELECTION, ACTION_FILTER, ACTION_NONE, HIDE_INDEX, HIDE_COLUMN_TYPE_ICON
    }

    /** Kinds of buttons. */
    public enum ButtonFlags {
        PUSH
    }

    private final AbstractPage m_page;

    public WidgetFactory(AbstractPage page) {
        m_page = page;
    }

    public SWTGroup createGroup(Composite parent, String id, GroupLayout layout) {
        return createGroup(parent, id, GroupDecoration.NONE, layout, null);
    }

    public SWTGroup createGroup(Composite parent, String id, GroupDecoration decoration, GroupLayout layout, String title) {
        return place(new SWTGroup(parent, layout == GroupLayout.HORIZONTAL, decoration == GroupDecoration.TITLE ? title : null), true);
    }

    public void layout(Composite composite) {
        composite.layout(true, true);
    }

    public void createSpacer(Composite parent, int width, int height) {
        place(new Label(parent, SWT.NONE), false);
    }

    public void createLabel(Composite parent, String widgetId, String mementoId, String text) {
        place(new Label(parent, SWT.NONE), false).setText(text);
    }

    public SWTComboBox createCombo(Composite parent, String widgetId, String mementoId, TextFormat format, String[] range) {
        SWTComboBox combo = new SWTComboBox(m_page, parent, widgetId, mementoId, range);
        place(last(parent), false);
        return combo;
    }

    public SWTComboBox createCombo(Composite parent, String widgetId, String mementoId, TextFormat format, String[] range,
            ValueConverter.NumberFormat numberFormat, boolean hex, int width) {
        SWTComboBox combo = createCombo(parent, widgetId, mementoId, format, range);
        ((GridData) last(parent).getLayoutData()).widthHint = width;
        return combo;
    }

    public SWTText createText(Composite parent, String widgetId, String mementoId, TextFormat format) {
        SWTText text = new SWTText(m_page, parent, widgetId, mementoId, format);
        ((GridData) place(last(parent), false).getLayoutData()).widthHint = 120;
        return text;
    }

    public SWTText createText(Composite parent, String widgetId, String mementoId, TextFormat format,
            ValueConverter.NumberFormat numberFormat, boolean hex, int width) {
        SWTText text = createText(parent, widgetId, mementoId, format);
        ((GridData) last(parent).getLayoutData()).widthHint = width;
        return text;
    }

    public SWTCheckBox createCheckBox(Composite parent, String widgetId, String mementoId) {
        SWTCheckBox checkBox = new SWTCheckBox(m_page, parent, widgetId, mementoId);
        place(last(parent), false);
        return checkBox;
    }

    public SWTButton createButton(Composite parent, String widgetId, String mementoId, String label, String icon, ButtonFlags flags) {
        SWTButton button = new SWTButton(m_page, parent, widgetId, mementoId, label, icon);
        place(last(parent), false);
        return button;
    }

    public SWTBrowser createBrowser(Composite parent, String widgetId, String mementoId, String text, int hSpan, int vSpan,
            int width, int height, boolean border) {
        SWTBrowser browser = new SWTBrowser(m_page, parent, widgetId, mementoId, text);
        GridData data = (GridData) place(last(parent), true).getLayoutData();
        data.widthHint = width * 4;
        data.heightHint = height;
        return browser;
    }

    public SWTTable createTable(Composite parent, String widgetId, String tableMementoId, String title, int rows,
            SWTColumnDescription[] columns, TableFlags[] flags) {
        SWTTable table = new SWTTable(m_page, parent, widgetId, tableMementoId, title, rows, columns,
                Arrays.asList(flags).contains(TableFlags.SINGLE_ROW_SELECTION));
        place(table.getControl(), true);
        return table;
    }

    private static Control last(Composite parent) {
        Control[] children = parent.getChildren();
        return children[children.length - 1];
    }

    private static <T extends Control> T place(T control, boolean fill) {
        control.setLayoutData(fill ? new GridData(SWT.FILL, SWT.FILL, true, false) : new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        if (control.getParent() instanceof SWTGroup) {
            ((SWTGroup) control.getParent()).added();
        }
        return control;
    }
}
