// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/** Makes read-only combo box editors choosing from {@link #doGetRange()}. */
public abstract class ComboBoxCellEditorFactory extends CellEditorFactory {
    protected abstract String[] doGetRange();

    public CellEditor doCreateCellEditor(Composite parent) {
        return new ComboBoxCellEditor(parent, doGetRange(), SWT.READ_ONLY);
    }

    /** The index of the value in the range. */
    public Object doConvertCellValueToEditorValue(String value) {
        return Arrays.asList(doGetRange()).indexOf(value);
    }

    /** The range value at the index, or null for none. */
    public String doConvertEditorValueToCellValue(Object value) {
        String[] range = doGetRange();
        int index = (Integer) value;
        return index >= 0 && index < range.length ? range[index] : null;
    }
}
