/*
 * Combo-box cell editor factory with a fixed range, which it copies both when constructed and when
 * read, so outside changes never reach the stored values.
 */
package lorlara.tresos.canwizard.hohassignment.gui;

import lorlara.tresos.guidedconfig.api.gui.form.ComboBoxCellEditorFactory;

public class CustomComboBoxCellEditorFactory extends ComboBoxCellEditorFactory {
	private final String[] m_range;
	public CustomComboBoxCellEditorFactory(String[] range) {
		m_range = range.clone();
	}
	@Override
	protected String[] doGetRange() {
		return m_range.clone();
	}
};
