package lorlara.tresos.canwizard.hohassignment.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BufferAssignmentPageTest {
    private Launcher m_launcher;
    private Shell m_shell;

    @BeforeEach
    void openOnTheSample(@TempDir Path dir) throws Exception {
        m_launcher = new Launcher("hoh", SampleProject.copy(dir).toFile());
        m_shell = Gui.open(m_launcher);
        Gui.press(Gui.button(m_shell, "Next >"));
    }

    @AfterEach
    void close() {
        m_shell.dispose();
    }

    private SWTTable table(String id) {
        return (SWTTable) m_launcher.getPage().getWidget(id);
    }

    private static int row(SWTTable table, String name) {
        for (int i = 0; i < table.getNumberOfRows(); i++) {
            if (name.equals(table.getController().getRowMemento(i).getString("NAME"))) {
                return i;
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static List<String> shownRows(SWTTable table) {
        List<String> names = new ArrayList<>();
        for (TableItem item : ((Table) Gui.find(table.getControl(), c -> c instanceof Table)).getItems()) {
            names.add(item.getText(0));
        }
        return names;
    }

    @Test
    void assignButtonPutsTheSelectedPDUsOnTheSelectedHOH() {
        SWTTable pdus = table("WIDGET_TABLE_PDUS");
        SWTTable hohs = table("WIDGET_TABLE_HOHS");
        pdus.setSelection(row(pdus, "Rx_101"), row(pdus, "Rx_102"));
        hohs.setSelection(row(hohs, "RxBasic_0_CanIf_CC0"));
        Gui.press(Gui.button(m_shell, CanWizardNLS.LABEL_ASSIGN()));

        Memento hoh = hohs.getController().getRowMemento(row(hohs, "RxBasic_0_CanIf_CC0"));
        assertEquals("0x7FC", hoh.getString("FILTER_MASK"));
        assertEquals("0x100", hoh.getString("FILTER_VALUE"));
        assertEquals("2", hoh.getString("PDU_COUNT"));
        assertEquals("RxBasic_0_CanIf_CC0", pdus.getController().getRowMemento(row(pdus, "Rx_102")).getString("HOH"));
    }

    /** Chooses the item in the combo that offers it, as a user does. */
    private void choose(String item) {
        Combo combo = (Combo) Gui.find(m_shell, c -> c instanceof Combo && Arrays.asList(((Combo) c).getItems()).contains(item));
        combo.select(Arrays.asList(combo.getItems()).indexOf(item));
        Gui.press(combo);
    }

    @Test
    void controllerAndControllerConfigCombosRebuildTablesAndSummaries() {
        Memento root = m_launcher.getBackend().getMemento();
        // the MCU HOHs got a controller when the question was answered with OK
        assertEquals("HOHs of all controllers: 20 in total, 18 unused.", root.getString("AA_SUMMARY"));
        choose("CanIf_CC0");
        assertEquals(List.of("Rx_100", "Tx_400"), shownRows(table("WIDGET_TABLE_PDUS")));
        List<String> hohs = shownRows(table("WIDGET_TABLE_HOHS"));
        assertEquals(11, hohs.size());
        assertEquals(0, hohs.stream().filter(name -> name.endsWith("CanIf_CC1")).count());
        assertEquals("CanIf_CC0", root.getString("CTRS_COMBO"));

        choose("Compact");
        hohs = shownRows(table("WIDGET_TABLE_HOHS"));
        assertEquals(6, hohs.stream().filter(name -> name.startsWith("Both_")).count());
        assertTrue(root.getString("AA_SUMMARY").startsWith("HOHs of CanIf_CC0: 6 in total, 6 unused."), root.getString("AA_SUMMARY"));
    }
}
