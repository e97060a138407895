// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

import lorlara.tresos.guidedconfig.api.gui.eventing.TableSelectionEvent;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;
import lorlara.tresos.guidedconfig.api.memento.Memento;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

/**
 * A table of the child mementos of a table memento, one column per row attribute, editable in
 * place, with its actions as tool buttons above it.
 */
public class SWTTable {
    private final AbstractPage m_page;
    private final String m_tableMementoId;
    private final SWTColumnDescription[] m_columns;
    private final SWTTableController m_controller = new SWTTableController(this);
    private final List<AbstractTableAction> m_actions = new ArrayList<>();
    private final Composite m_box;
    private final ToolBar m_toolBar;
    private final TableViewer m_viewer;
    private CellEditor m_editor;

    public SWTTable(AbstractPage page, Composite parent, String widgetId, String tableMementoId, String title, int rows,
            SWTColumnDescription[] columns, boolean singleSelection) {
        m_page = page;
        m_tableMementoId = tableMementoId;
        m_columns = columns;
        m_box = new Composite(parent, SWT.NONE);
        m_box.setLayout(new GridLayout(2, false));
        new Label(m_box, SWT.NONE).setText(title);
        m_toolBar = new ToolBar(m_box, SWT.FLAT | SWT.RIGHT);
        m_toolBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        m_viewer = new TableViewer(m_box, (singleSelection ? SWT.SINGLE : SWT.MULTI) | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        m_viewer.getTable().setHeaderVisible(true);
        m_viewer.getTable().setLinesVisible(true);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        data.heightHint = rows * m_viewer.getTable().getItemHeight() + m_viewer.getTable().getHeaderHeight();
        m_viewer.getControl().setLayoutData(data);
        m_viewer.setContentProvider(ArrayContentProvider.getInstance());
        for (SWTColumnDescription column : columns) {
            TableViewerColumn viewerColumn = new TableViewerColumn(m_viewer, SWT.LEFT);
            viewerColumn.getColumn().setText(column.m_name);
            viewerColumn.getColumn().setWidth(column.m_width);
            viewerColumn.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object row) {
                    return cell((Memento) row, column);
                }
            });
            viewerColumn.setEditingSupport(new CellEditing(column));
        }
        TableViewerEditor.create(m_viewer, new ColumnViewerEditorActivationStrategy(m_viewer) {
            @Override
            protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                return event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
                        || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
            }
        }, ColumnViewerEditor.DEFAULT);
        m_viewer.addSelectionChangedListener(e -> {
            m_controller.fire(new TableSelectionEvent());
            m_actions.forEach(AbstractTableAction::doUpdateEnablement);
        });
        page.register(widgetId, this, null);
        refresh();
    }

    public SWTTableController getController() {
        return m_controller;
    }

    /** Shows the rows again, filtered, keeping the selection. */
    public void refresh() {
        List<Memento> shown = new ArrayList<>();
        List<Memento> rows = m_controller.rows();
        for (int i = 0; i < rows.size(); i++) {
            if (m_controller.isShown(i)) {
                shown.add(rows.get(i));
            }
        }
        List<?> selected = m_viewer.getStructuredSelection().toList();
        m_viewer.setInput(shown);
        List<Object> kept = new ArrayList<>(selected);
        kept.retainAll(shown);
        m_viewer.getTable().setSelection(new int[0]);
        kept.forEach(row -> m_viewer.getTable().select(shown.indexOf(row)));
    }

    /** The row indexes (into the table memento) of the selected rows. */
    public int[] getSelections() {
        return ((IStructuredSelection) m_viewer.getSelection()).toList().stream().mapToInt(row -> ((Memento) row).getIndex()).toArray();
    }

    public void setSelection(int... rows) {
        List<Memento> selected = new ArrayList<>();
        Arrays.stream(rows).forEach(row -> selected.add(m_controller.getRowMemento(row)));
        m_viewer.setSelection(new StructuredSelection(selected), true);
    }

    public int getNumberOfRows() {
        return m_controller.rows().size();
    }

    public void addTableAction(AbstractTableAction action) {
        action.createItem(m_toolBar).addListener(SWT.Selection, e -> {
            action.doRun();
            m_page.getBackend().updateView();
        });
        m_actions.add(action);
        action.doUpdateEnablement();
        m_box.layout();
    }

    public SWTColumnDescription[] getColumnDescriptions() {
        return m_columns;
    }

    AbstractPage getPage() {
        return m_page;
    }

    String getTableMementoId() {
        return m_tableMementoId;
    }

    /** The whole table with its title and actions. */
    public Composite getControl() {
        return m_box;
    }

    private static String cell(Memento row, SWTColumnDescription column) {
        String value = row.getString(column.m_mementoId);
        return value != null ? value : column.m_default == null ? "" : column.m_default;
    }

    /** Edits a cell with the column's factory, a combo of its range, or a text field. */
    private class CellEditing extends EditingSupport {
        private final SWTColumnDescription m_column;

        CellEditing(SWTColumnDescription column) {
            super(m_viewer);
            m_column = column;
        }

        @Override
        protected boolean canEdit(Object row) {
            return m_column.m_editable;
        }

        @Override
        protected CellEditor getCellEditor(Object row) {
            if (m_editor != null) {
                m_editor.dispose();
            }
            if (m_column.m_cellEditorFactory instanceof AbstractTableRowCellEditorFactory) {
                m_editor = ((AbstractTableRowCellEditorFactory) m_column.m_cellEditorFactory).doCreateCellEditor(((Memento) row).getIndex(), m_viewer.getTable());
            } else if (m_column.m_range != null) {
                m_editor = new ComboBoxCellEditor(m_viewer.getTable(), m_column.m_range, SWT.READ_ONLY);
            } else {
                m_editor = new TextCellEditor(m_viewer.getTable());
            }
            return m_editor;
        }

        @Override
        protected Object getValue(Object row) {
            String value = cell((Memento) row, m_column);
            if (m_column.m_cellEditorFactory instanceof AbstractTableRowCellEditorFactory) {
                return ((AbstractTableRowCellEditorFactory) m_column.m_cellEditorFactory).doConvertCellValueToEditorValue(((Memento) row).getIndex(), value);
            }
            return m_column.m_range != null ? (Object) Arrays.asList(m_column.m_range).indexOf(value) : value;
        }

        @Override
        protected void setValue(Object row, Object editorValue) {
            Memento memento = (Memento) row;
            String value;
            if (m_column.m_cellEditorFactory instanceof AbstractTableRowCellEditorFactory) {
                value = ((AbstractTableRowCellEditorFactory) m_column.m_cellEditorFactory).doConvertEditorValueToCellValue(memento.getIndex(), editorValue);
            } else if (m_column.m_range != null) {
                int index = (Integer) editorValue;
                value = index >= 0 ? m_column.m_range[index] : null;
            } else {
                value = ((String) editorValue).trim();
            }
            String old = memento.getString(m_column.m_mementoId);
            if (value != null && !Objects.equals(value, old)
                    && (m_column.m_converter == null || m_column.m_converter.doVerifyValue(old, value))) {
                SWTWidgetController.writeOperation(m_page.getBackend(), m_column.m_mementoId, () -> memento.setString(m_column.m_mementoId, value));
            }
            m_page.getBackend().updateView();
        }
    }
}
