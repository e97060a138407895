/*
 * Dialogs that set new values for one or two table columns across many selected rows at once. Each
 * column gets a grid row with a checkbox, a label and a read-only combo that stays disabled until
 * its checkbox is ticked. Ticking the box records the combo's text under a column key, and
 * changing the combo while it is enabled overwrites that value. Unticking records null. Subclasses
 * add the rows through doCreateBulkChangeItems and name the object type shown in the header.
 * Callers read the results afterwards with getBulkChangeSelection.
 */
package lorlara.tresos.canwizard.hohassignment.gui;

import lorlara.tresos.canwizard.generated.nls.CanWizardNLS;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.lib2.util.swt.UI;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class BulkChangeEditorDialog {
	
	protected static abstract class AbstractBulkChangeEditorDialog extends TitleAreaDialog {
		/**
		 * Holds the given controller names followed by "<undefined>", so every combo built from
		 * this list offers that entry last.
		 */
		protected final LinkedList<String> m_allCtrlStrings = new LinkedList<String>();
		/**
		 * Maps a column key to its chosen value; an unticked column holds null and an untouched
		 * one has no entry, and both give null from get.
		 */
		private LinkedHashMap<String, String> m_colMem2BulkChangeVal = new LinkedHashMap<String, String>();
		protected final int m_selectedRowCount;		
		
		protected AbstractBulkChangeEditorDialog(int selectedRowCount, List<String> ctrlStrings) {
			super(UI.getShell());
			// Adds maximize and resize so the scrollable area can be enlarged when there are many
			// rows.
			setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
			setDialogHelpAvailable(false);
			m_selectedRowCount = selectedRowCount;
			m_allCtrlStrings.addAll(ctrlStrings);
			m_allCtrlStrings.add("<undefined>");
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
		 */
		@Override
		protected Control createContents(Composite parent) {
			// The title area exists only after super.createContents has run, so the shell text,
			// title and message are set afterwards.
			Control contents = super.createContents(parent);
			getShell().setText(CanWizardNLS.LABEL_BULK_CHANGE());
			setTitle(CanWizardNLS.LABEL_BULK_CHANGE_DESCRIPTION());			
			// Builds a two-line message: the selected row count with the object type name from the
			// subclass, then the detailed description.
			StringBuilder sb = new StringBuilder(CanWizardNLS.LABEL_BULK_CHANGE_SELECTED_OBJECTS(m_selectedRowCount, doGetBulkChangeObjectType()));
			sb.append("\n");
			sb.append(CanWizardNLS.LABEL_BULK_CHANGE_DESCRIPTION_DETAILED());
			setMessage(sb.toString());
			return contents;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite container = (Composite) super.createDialogArea(parent);
						
			// Wraps the rows in a scrolled area so they stay reachable when they do not fit the
			// dialog.
			ScrolledComposite sc = new ScrolledComposite(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			sc.setLayoutData(new GridData(GridData.FILL_BOTH));
						
	        sc.setLayout(new FillLayout());
	        sc.setExpandHorizontal(true);
	        sc.setExpandVertical(true);
	        Composite composite = new Composite(sc, SWT.SINGLE);
	        // Three columns match the checkbox, label and combo that each createBulkChangeForCombo
	        // call adds, so each call fills exactly one grid row.
	        composite.setLayout(new GridLayout(3, false));
	        applyDialogFont(composite);
	        
	        // set background color of composite
	        Color bgColor = parent.getParent().getBackground();
	        composite.setBackground(bgColor);
			
	        doCreateBulkChangeItems(composite);
	        
	        sc.setContent(composite);
	        // The minimum size is computed only after the subclass has added its rows; this makes
	        // scrollbars appear when the dialog is smaller than its content.
	        sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));			
			
			return container;
		}
		
		/**
		 * comboValues must be non-empty because element 0 becomes the initial text; colMemento is
		 * the key later passed to getBulkChangeSelection.
		 */
		protected void createBulkChangeForCombo(final String[] comboValues, String colMemento, String colDesc, Composite composite) {			
			Button enableCheckbox = new Button(composite, SWT.CHECK);
			
			Label label = new Label(composite, SWT.LEFT);
			label.setText(colDesc);
			label.setBackground(composite.getBackground());
			
			Combo combo = new Combo(composite, SWT.READ_ONLY);
			combo.setItems(comboValues);
			combo.setText(comboValues[0]);
			// Starts disabled so nothing is recorded for the column until its checkbox is ticked.
			combo.setEnabled(false);
			combo.addSelectionListener(new ComboSelectionAdapter(combo, colMemento));
			
			/** Adapter which enables/disables combo-box -> checkbox needs to be clicked to enable comboBox
			 *  Stores the combo-box value as bulk change selection when enabled, clears it when disabled */
			enableCheckbox.addSelectionListener(new CheckboxSelectionAdapter(combo, colMemento));
		}
		
		/** Create OK and CANCEL buttons with mnemonics, neither being the default button */
		protected void createButtonsForButtonBar(Composite parent) {
			// The '&' prefix gives each label a mnemonic, and passing false keeps Enter from
			// triggering either button.
			createButton(parent, IDialogConstants.OK_ID, '&' + IDialogConstants.OK_LABEL, false);
			createButton(parent, IDialogConstants.CANCEL_ID, '&' + IDialogConstants.CANCEL_LABEL, false);
		}
		
		protected abstract void doCreateBulkChangeItems(Composite composite);
		
		protected abstract String doGetBulkChangeObjectType();
		
		protected abstract class AbstractComboSelectionAdapter extends SelectionAdapter {
			protected Combo m_combo;
			protected final String m_colMemento;
			
			protected AbstractComboSelectionAdapter(Combo combo, String colMemento) {
				super();
				m_combo = combo;
				m_colMemento = colMemento;
			}
		}
		
		/**
		 * Handles combo changes, which the user can make only while the combo is enabled, i.e.
		 * while its checkbox is ticked, so the new text replaces the stored value.
		 */
		private class ComboSelectionAdapter extends AbstractComboSelectionAdapter {
			public ComboSelectionAdapter(Combo combo, String colMemento) {
				super(combo, colMemento);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				m_colMem2BulkChangeVal.put(m_colMemento, m_combo.getText());
			}
		}
		
		private class CheckboxSelectionAdapter extends AbstractComboSelectionAdapter {
			public CheckboxSelectionAdapter(Combo combo, String colMemento) {
				super(combo, colMemento);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				// The combo's enabled state decides the direction. If it is enabled, this click
				// unticks the box and null is stored. Otherwise the click ticks it and the combo
				// text is stored, e.g. "<undefined>" if the user never changed it.
				if (m_combo.getEnabled()) {
					m_colMem2BulkChangeVal.put(m_colMemento, null);
				} else {
					m_colMem2BulkChangeVal.put(m_colMemento, m_combo.getText());
				}
				// Toggling after storing keeps the combo's state in step with the checkbox for the
				// next click.
				m_combo.setEnabled(!m_combo.getEnabled());
			}
		}
		
		/**
		 * Returns null for a column that is unticked or was never ticked.
		 */
		public String getBulkChangeSelection(String colMemento) {
			return m_colMem2BulkChangeVal.get(colMemento);
		}
		
	}
	
	public static class BulkChangeHOHDialog extends AbstractBulkChangeEditorDialog {

		public BulkChangeHOHDialog(int selectedHOHCount, List<String> ctrlStrings) {
			super(selectedHOHCount, ctrlStrings);
		}
		
		protected void doCreateBulkChangeItems(Composite composite) {
			// Uses the key "CONTROLLER"; callers must pass the same key to getBulkChangeSelection.
			createBulkChangeForCombo(m_allCtrlStrings.toArray(new String[0]), "CONTROLLER", CanWizardNLS.LABEL_TABLE_HOHS_COL_CONTROLLER(), composite);
		}

		protected String doGetBulkChangeObjectType() {
			// The simple class name is what appears in the selected-objects line of the header
			// message.
			return HOH.class.getSimpleName();
		}
	}

	public static class BulkChangePDUDialog extends AbstractBulkChangeEditorDialog {

		public BulkChangePDUDialog(int selectedPDUCount, List<String> ctrlStrings) {
			super(selectedPDUCount, ctrlStrings);
		}

		/* (non-Javadoc)
		 * @see lorlara.tresos.canwizard.hohassignment.gui.BulkChangeEditorDialog.AbstractBulkChangeEditorDialog#doCreateBulkChangeItems(org.eclipse.swt.widgets.Composite)
		 */
		@Override
		protected void doCreateBulkChangeItems(Composite composite) {
			// The controller column uses the key "CTR" here. The buffer-sharing row below takes
			// its values from the fixed PDU list, which has no "<undefined>" entry.
			createBulkChangeForCombo(m_allCtrlStrings.toArray(new String[0]), "CTR", CanWizardNLS.LABEL_TABLE_PDUS_COL_CCNAME(), composite);			
			createBulkChangeForCombo(PDU.BUFFER_SHARING_RX_STRINGS, "HOH_SHARING", CanWizardNLS.LABEL_TABLE_PDUS_COL_BUF(), composite);
		}

		protected String doGetBulkChangeObjectType() {
			return PDU.class.getSimpleName();
		}		
	}

}
