// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/** Makes the editor of a cell from its row; no editor (null) leaves the cell read-only. */
public abstract class AbstractTableRowCellEditorFactory extends CellEditorFactory {
    public abstract CellEditor doCreateCellEditor(int row, Composite parent);

    public abstract Object doConvertCellValueToEditorValue(int row, String value);

    public abstract String doConvertEditorValueToCellValue(int row, Object value);
}
