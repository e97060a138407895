/*
 * Drives the HOH assignment page through its SWT widgets and checks the row mementos behind the
 * PDU and HOH tables. Before each test, a launcher is started on a fresh copy of the sample
 * project in a temporary folder, its shell is opened, and "Next >" moves past the first page.
 * Tests select rows, press buttons, tool items or cell editors, then read values back by row NAME
 * and column from the table controllers. They also read the rows the SWT Table displays. The shell
 * is disposed after each test.
 */
package lorlara.tresos.canwizard.hohassignment.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import lorlara.tresos.canwizard.Gui;
import lorlara.tresos.canwizard.SampleProject;
import lorlara.tresos.canwizard.generated.nls.CanWizardNLS;
import lorlara.tresos.guidedconfig.api.gui.form.SWTTable;
import lorlara.tresos.guidedconfig.api.memento.Memento;
import lorlara.tresos.launcher2.Launcher;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BufferAssignmentPageTest {
    /**
     * Replaced in initConfigChoiceReloadsTheTables, so table() always reads the page of the
     * launcher currently open.
     */
    private Launcher m_launcher;
    private Shell m_shell;

    @BeforeEach
    void openOnTheSample(@TempDir Path dir) throws Exception {
        // Each test gets its own copy, so changes made in one test cannot reach another test's
        // project.
        m_launcher = new Launcher("hoh", SampleProject.copy(dir).toFile());
        m_shell = Gui.open(m_launcher);
        // The first page is left at its defaults; every test except
        // initConfigChoiceReloadsTheTables works on the page that follows.
        Gui.press(Gui.button(m_shell, "Next >"));
    }

    @AfterEach
    void close() {
        m_shell.dispose();
    }

    private SWTTable table(String id) {
        // The ids used here all name table widgets; any other widget would fail this cast with a
        // ClassCastException.
        return (SWTTable) m_launcher.getPage().getWidget(id);
    }

    /**
     * Searches the controller's row mementos, not the displayed items, so it finds rows whatever
     * the table currently shows. A name with no row throws with that name as the message, so a
     * mistyped name fails the test at once.
     */
    private static int row(SWTTable table, String name) {
        for (int i = 0; i < table.getNumberOfRows(); i++) {
            if (name.equals(table.getController().getRowMemento(i).getString("NAME"))) {
                return i;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The SWT table that shows the rows. */
    private static Table shown(SWTTable table) {
        // Takes the first Table found under the widget's control; the SWTTable wraps it together
        // with its tool bar.
        return (Table) Gui.find(table.getControl(), c -> c instanceof Table);
    }

    private static List<String> shownRows(SWTTable table) {
        List<String> names = new ArrayList<>();
        for (TableItem item : shown(table).getItems()) {
            // Column 0 is taken to hold the row name; the result keeps the display order.
            names.add(item.getText(0));
        }
        return names;
    }

    /**
     * Reads the model value rather than the rendered text, and fails through row() when the row
     * name is unknown.
     */
    private static String cell(SWTTable table, String row, String column) {
        return table.getController().getRowMemento(row(table, row)).getString(column);
    }

    /** Runs the table's bulk change with these choices; hidden, the window gets no message boxes. */
    private void bulkChange(SWTTable table, String... choices) {
        // The hook must be set before the press, because it runs while the dialog is open. For
        // choice i it ticks the i-th check box and picks the choice in the i-th combo, so choices
        // follow the dialog's field order.
        Gui.beforeOk = dialog -> {
            for (int i = 0; i < choices.length; i++) {
                // Each predicate counts down its own counter and matches only when the counter was
                // zero. With i = 1, the first check box takes skip[0] from 1 to 0 without
                // matching, and the second one matches.
                int[] skip = { i, i };
                Gui.press(Gui.find(dialog, c -> c instanceof Button && (c.getStyle() & SWT.CHECK) != 0 && skip[0]-- == 0));
                Combo combo = (Combo) Gui.find(dialog, c -> c instanceof Combo && skip[1]-- == 0);
                // The choice must be one of the combo's items; otherwise indexOf gives -1.
                combo.select(Arrays.asList(combo.getItems()).indexOf(choices[i]));
                // SWT select() sends no Selection event, so the press is what lets the dialog
                // react to the new value.
                Gui.press(combo);
            }
        };
        // Bulk change is expected to be the last item of the table's own tool bar.
        ToolBar actions = (ToolBar) Gui.find(table.getControl(), c -> c instanceof ToolBar);
        m_shell.setVisible(false);
        Gui.press(actions.getItem(actions.getItemCount() - 1));
        // The shell is shown again right away so the following steps work on a visible window;
        // close() disposes it in any case.
        m_shell.setVisible(true);
    }

    @Test
    void bulkChangesLeaveWhatTheRulesForbid() {
        SWTTable pdus = table("WIDGET_TABLE_PDUS");
        pdus.setSelection(row(pdus, "Rx_100"), row(pdus, "Rx_102"), row(pdus, "Tx_401"));
        // The first choice sets the controller (CTR) and the second the sharing (HOH_SHARING), as
        // the assertion below reads them.
        bulkChange(pdus, "CanIf_CC1", "forbidden");
        // Only allowed changes are applied. Rx_100 keeps CanIf_CC0, Rx_102 takes both choices, and
        // Tx_401 keeps "n/a" sharing.
        assertEquals(List.of("CanIf_CC0", "CanIf_CC1", "forbidden", "n/a"), List.of(cell(pdus, "Rx_100", "CTR"),
                cell(pdus, "Rx_102", "CTR"), cell(pdus, "Rx_102", "HOH_SHARING"), cell(pdus, "Tx_401", "HOH_SHARING")));

        SWTTable hohs = table("WIDGET_TABLE_HOHS");
        hohs.setSelection(row(hohs, "McuRx_0"), row(hohs, "RxFull_0_CanIf_CC0"));
        // McuRx_0 takes "<undefined>", while RxFull_0_CanIf_CC0 keeps CanIf_CC0.
        bulkChange(hohs, "<undefined>");
        assertEquals(List.of("<undefined>", "CanIf_CC0"), List.of(cell(hohs, "McuRx_0", "CONTROLLER"), cell(hohs, "RxFull_0_CanIf_CC0", "CONTROLLER")));
    }

    /** Assigns Rx_101 and Rx_102 to RxBasic_0_CanIf_CC0 with the assign button. */
    private void assignRx101And102() {
        SWTTable pdus = table("WIDGET_TABLE_PDUS");
        SWTTable hohs = table("WIDGET_TABLE_HOHS");
        pdus.setSelection(row(pdus, "Rx_101"), row(pdus, "Rx_102"));
        hohs.setSelection(row(hohs, "RxBasic_0_CanIf_CC0"));
        // The button is found by its localized label, so the test follows the NLS text.
        Gui.press(Gui.button(m_shell, CanWizardNLS.LABEL_ASSIGN()));
    }

    @Test
    void assignButtonPutsTheSelectedPDUsOnTheSelectedHOH() {
        assignRx101And102();
        SWTTable pdus = table("WIDGET_TABLE_PDUS");
        SWTTable hohs = table("WIDGET_TABLE_HOHS");

        // These are the same mask and value the tighten action must restore in
        // tightenActionGivesTheMinimalFilterMaskAndValue.
        assertEquals("0x7FC", cell(hohs, "RxBasic_0_CanIf_CC0", "FILTER_MASK"));
        assertEquals("0x100", cell(hohs, "RxBasic_0_CanIf_CC0", "FILTER_VALUE"));
        assertEquals("2", cell(hohs, "RxBasic_0_CanIf_CC0", "PDU_COUNT"));
        assertEquals("RxBasic_0_CanIf_CC0", cell(pdus, "Rx_102", "HOH"));
    }

    @Test
    void clearButtonsTakePDUsOffTheirHOHs() {
        SWTTable pdus = table("WIDGET_TABLE_PDUS");
        SWTTable hohs = table("WIDGET_TABLE_HOHS");
        pdus.setSelection(row(pdus, "Rx_100"));
        Gui.press(Gui.button(m_shell, CanWizardNLS.LABEL_CLEAR_PDUS()));
        // A count of "0" afterwards shows that Rx_100 was the only PDU on HRH_Rx100.
        assertEquals(List.of("", "0"), List.of(cell(pdus, "Rx_100", "HOH"), cell(hohs, "HRH_Rx100", "PDU_COUNT")));

        hohs.setSelection(row(hohs, "HTH_Tx400"));
        // Clearing a HOH also clears the HOH cell of the PDUs that were on it.
        Gui.press(Gui.button(m_shell, CanWizardNLS.LABEL_CLEAR_HOH()));
        assertEquals("", cell(pdus, "Tx_400", "HOH"));
    }

    @Test
    void tightenActionGivesTheMinimalFilterMaskAndValue() {
        assignRx101And102();
        SWTTable hohs = table("WIDGET_TABLE_HOHS");

        // a double click on the mask cell edits it
        Table table = shown(hohs);
        // The column is found by its header label rather than a fixed index, so a reordering of
        // columns does not break the click.
        int column = Arrays.stream(table.getColumns()).map(TableColumn::getText).collect(Collectors.toList())
                .indexOf(CanWizardNLS.LABEL_TABLE_HOHS_COL_FILTER_MASK());
        Rectangle bounds = table.getSelection()[0].getBounds(column);
        Event click = new Event();
        click.button = 1;
        click.count = 2;
        // The click lands 2 pixels inside the cell's corner, so it falls inside the mask cell
        // itself.
        click.x = bounds.x + 2;
        click.y = bounds.y + 2;
        table.notifyListeners(SWT.MouseDoubleClick, click);
        // The cell editor is a Text placed inside the table after the double click.
        Text text = (Text) Gui.find(table, c -> c instanceof Text);
        text.setText("0x700");
        // DefaultSelection, as Enter gives, commits the edit to the row memento.
        text.notifyListeners(SWT.DefaultSelection, new Event());
        assertEquals("0x700", cell(hohs, "RxBasic_0_CanIf_CC0", "FILTER_MASK"));

        ToolBar actions = (ToolBar) Gui.find(hohs.getControl(), c -> c instanceof ToolBar);
        // The tool item is picked by its tooltip; get() throws if no item has that tooltip.
        Gui.press(Arrays.stream(actions.getItems()).filter(i -> i.getToolTipText().equals(CanWizardNLS.LABEL_TIGHTEN_FILTER_MASK())).findFirst().get());
        // Tightening undoes the widened mask 0x700 and gives back exactly the values of the plain
        // assignment.
        assertEquals(List.of("0x7FC", "0x100"), List.of(cell(hohs, "RxBasic_0_CanIf_CC0", "FILTER_MASK"), cell(hohs, "RxBasic_0_CanIf_CC0", "FILTER_VALUE")));
    }

    @Test
    void initConfigChoiceReloadsTheTables(@TempDir Path dir) throws Exception {
        // The shell opened before the test already moved past the first page, so a new launcher on
        // a fresh copy is opened, where the configuration combo is still shown.
        m_shell.dispose();
        m_launcher = new Launcher("hoh", SampleProject.copy(dir).toFile());
        m_shell = Gui.open(m_launcher);
        // The choice must be made before "Next >" so the next page builds its tables for Cfg1.
        choose("Cfg1");
        Gui.press(Gui.button(m_shell, "Next >"));
        assertEquals(List.of("Rx_200", "Tx_500"), shownRows(table("WIDGET_TABLE_PDUS")));
    }

    private void choose(String item) {
        // Takes the first combo whose items include the text, so the text must not appear in
        // another combo on the shell.
        Combo combo = (Combo) Gui.find(m_shell, c -> c instanceof Combo && Arrays.asList(((Combo) c).getItems()).contains(item));
        combo.select(Arrays.asList(combo.getItems()).indexOf(item));
        Gui.press(combo);
    }

    @Test
    void controllerAndControllerConfigCombosRebuildTablesAndSummaries() {
        Memento root = m_launcher.getBackend().getMemento();
        // Before any filter, the summary counts all 20 HOHs of the sample, the same total
        // ReadWriteTest reads.
        assertEquals("HOHs of all controllers: 20 in total, 18 unused.", root.getString("AA_SUMMARY"));
        // Filtering on CanIf_CC0 limits both tables; none of the 11 HOHs shown belongs to
        // CanIf_CC1.
        choose("CanIf_CC0");
        assertEquals(List.of("Rx_100", "Tx_400"), shownRows(table("WIDGET_TABLE_PDUS")));
        List<String> hohs = shownRows(table("WIDGET_TABLE_HOHS"));
        assertEquals(11, hohs.size());
        assertEquals(0, hohs.stream().filter(name -> name.endsWith("CanIf_CC1")).count());
        assertEquals("CanIf_CC0", root.getString("CTRS_COMBO"));

        // "Compact" is a controller-configuration item; it rebuilds the HOH table and the summary
        // for the chosen controller.
        choose("Compact");
        hohs = shownRows(table("WIDGET_TABLE_HOHS"));
        assertEquals(6, hohs.stream().filter(name -> name.startsWith("Both_")).count());
        assertEquals("HOHs of CanIf_CC0: 6 in total, 6 unused. 2 without controller.", root.getString("AA_SUMMARY"));
    }
}
