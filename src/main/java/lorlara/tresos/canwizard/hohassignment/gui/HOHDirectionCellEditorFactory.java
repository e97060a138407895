/*
 * Supplies the combo editor for the direction column of the HOH table. It replaces its combo
 * factory on each doCreateCellEditor call, and the conversion methods use the latest factory
 * whatever row they are given.
 */
package lorlara.tresos.canwizard.hohassignment.gui;

import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.memento.DataObjectMemento;
import lorlara.tresos.guidedconfig.api.gui.form.AbstractTableRowCellEditorFactory;
import lorlara.tresos.guidedconfig.api.gui.form.ComboBoxCellEditorFactory;
import lorlara.tresos.guidedconfig.api.gui.form.SWTTableController;
import lorlara.tresos.guidedconfig.api.memento.Memento;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class HOHDirectionCellEditorFactory extends AbstractTableRowCellEditorFactory {

	/**
	 * Stays empty until the first editor is created, so conversions before that run against an
	 * empty choice list.
	 */
	private ComboBoxCellEditorFactory m_comboCellEditorFactory = new CustomComboBoxCellEditorFactory(new String[]{});
	private final SWTTableController m_controller;

	public HOHDirectionCellEditorFactory(SWTTableController controller) {
		m_controller = controller;
	}

	@Override
	public CellEditor doCreateCellEditor(int row, Composite parent) {
		Memento rowMemento = m_controller.getRowMemento(row);
		HOH hoh = (HOH) ((DataObjectMemento)rowMemento).getDataObject();
		if (hoh != null) {
			// create cell editor and set values
			if (hoh.getPDUs().size() == 0) {
				m_comboCellEditorFactory = new CustomComboBoxCellEditorFactory(hoh.getAllowedDirectionStrings().toArray(new String[0]));
			} else {
				m_comboCellEditorFactory = new CustomComboBoxCellEditorFactory(new String[] {rowMemento.getString("DIR")});
			}
			return m_comboCellEditorFactory.doCreateCellEditor(parent);
		}

		// Rows whose memento carries no data object get no editor.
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
