// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

import lorlara.tresos.guidedconfig.api.gui.WidgetFactory.TextFormat;

/**
 * A table column: its title, the row memento attribute it shows, its width, the value shown while
 * the attribute is unset, and how it is edited (a range gives a combo box, else a text cell; a
 * cell editor factory overrides both).
 */
public class SWTColumnDescription {
    final String m_name;
    final String m_mementoId;
    final int m_width;
    final String m_default;
    String[] m_range;
    boolean m_editable;
    ValueConverter m_converter;
    CellEditorFactory m_cellEditorFactory;

    public SWTColumnDescription(String name, String mementoId, TextFormat format, int width, String defaultValue) {
        this(name, mementoId, format, width, null, defaultValue, ValueConverter.NumberFormat.DEC, false, false);
    }

    public SWTColumnDescription(String name, String mementoId, int width, String[] range, String defaultValue) {
        this(name, mementoId, TextFormat.TEXT, width, range, defaultValue, ValueConverter.NumberFormat.DEC, false, false);
    }

    public SWTColumnDescription(String name, String mementoId, TextFormat format, int width, String[] range, String defaultValue,
            ValueConverter.NumberFormat numberFormat, boolean hex, boolean editable) {
        m_name = name;
        m_mementoId = mementoId;
        m_width = width;
        m_range = range;
        m_default = defaultValue;
        m_editable = editable;
    }

    public void setEditable(boolean editable) {
        m_editable = editable;
    }

    public void setValueConverter(ValueConverter converter) {
        m_converter = converter;
    }

    public void setCellEditorFactory(CellEditorFactory factory) {
        m_cellEditorFactory = factory;
    }

    public void setRange(String[] range) {
        m_range = range;
    }
}
