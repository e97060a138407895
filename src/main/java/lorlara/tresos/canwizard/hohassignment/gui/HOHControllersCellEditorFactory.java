/*
 * Supplies the combo editor for the controller column of the HOH table, choosing the entries for
 * each row from that row's HOH. The combo factory field is replaced on each doCreateCellEditor
 * call. Both conversion methods ignore their row argument and use whichever factory was made last,
 * so they rely on being called after the editor for that row was created.
 */
package lorlara.tresos.canwizard.hohassignment.gui;

import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.memento.DataObjectMemento;
import lorlara.tresos.guidedconfig.api.gui.form.AbstractTableRowCellEditorFactory;
import lorlara.tresos.guidedconfig.api.gui.form.ComboBoxCellEditorFactory;
import lorlara.tresos.guidedconfig.api.gui.form.SWTTableController;
import lorlara.tresos.guidedconfig.api.memento.Memento;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class HOHControllersCellEditorFactory extends AbstractTableRowCellEditorFactory {

	private ComboBoxCellEditorFactory m_comboCellEditorFactory = new CustomComboBoxCellEditorFactory(new String[]{});
	private final SWTTableController m_controller;
	/**
	 * Holds the available controller names with "<undefined>" appended last. They are copied at
	 * construction, so later changes to the caller's list are not seen.
	 */
	private List<String> m_CtrlComboValues = new LinkedList<>();

	public HOHControllersCellEditorFactory(SWTTableController controller,
			List<String> availableCtrls) {
		m_controller = controller;
		m_CtrlComboValues.addAll(availableCtrls);
		m_CtrlComboValues.add("<undefined>");
		
	}

	@Override
	public CellEditor doCreateCellEditor(int row, Composite parent) {
		Memento rowMemento = m_controller.getRowMemento(row);
		HOH hoh = (HOH) ((DataObjectMemento)rowMemento).getDataObject();
		// Rows without a data object get no editor. A non-MCU HOH sees only its current
		// "CONTROLLER" cell value, so its combo offers no other choice.
		if (hoh != null) {
			// create cell editor and set values
			// allow all controllers for MCU HOHs
			if (hoh.isMCUHOH())
				m_comboCellEditorFactory = new CustomComboBoxCellEditorFactory(m_CtrlComboValues.toArray(new String[0]));
			else
				m_comboCellEditorFactory = new CustomComboBoxCellEditorFactory(new String[] {rowMemento.getString("CONTROLLER")});
			return m_comboCellEditorFactory.doCreateCellEditor(parent);
		}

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
