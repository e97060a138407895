/*
 * Supplies the combo editor for the HOH sharing column of the PDU table, offering the sharing
 * choices reported by the row's PDU. The combo factory is rebuilt for each new editor, and the
 * conversion methods use the most recent one, so they apply to the row whose editor was made last.
 */
package lorlara.tresos.canwizard.hohassignment.gui;

import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.canwizard.memento.DataObjectMemento;
import lorlara.tresos.guidedconfig.api.gui.form.AbstractTableRowCellEditorFactory;
import lorlara.tresos.guidedconfig.api.gui.form.ComboBoxCellEditorFactory;
import lorlara.tresos.guidedconfig.api.gui.form.SWTTableController;
import lorlara.tresos.guidedconfig.api.memento.Memento;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class HOHSharingCellEditorFactory extends AbstractTableRowCellEditorFactory {

	private ComboBoxCellEditorFactory m_comboCellEditorFactory = new CustomComboBoxCellEditorFactory(new String[]{});
	private final SWTTableController m_controller;

	public HOHSharingCellEditorFactory(SWTTableController controller) {
		m_controller = controller;
	}

	@Override
	public CellEditor doCreateCellEditor(int row, Composite parent) {
		Memento rowMemento = m_controller.getRowMemento(row);
		PDU pdu = (PDU) ((DataObjectMemento)rowMemento).getDataObject();
		if (pdu != null) {
			// create cell editor and set values
			m_comboCellEditorFactory = new CustomComboBoxCellEditorFactory(pdu.getBufferSharingStrings());
			return m_comboCellEditorFactory.doCreateCellEditor(parent);
		}

		// A row with no data object gets no editor.
		return null;
	}

	@Override
	public Object doConvertCellValueToEditorValue(int row, String value) {
		return m_comboCellEditorFactory.doConvertCellValueToEditorValue(value);
	}

	@Override
	public String doConvertEditorValueToCellValue(int row, Object value) {
		return m_comboCellEditorFactory.doConvertEditorValueToCellValue(value);
	}

}
