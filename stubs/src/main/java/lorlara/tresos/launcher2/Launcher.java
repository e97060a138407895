// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.launcher2;

import lorlara.tresos.canwizard.bittiming.backend.CanAsBitTimingWizard;
import lorlara.tresos.canwizard.bittiming.gui.CanAsBitTimingPage;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.gui.CanAsMultiPage;
import lorlara.tresos.canwizard.internal.autoconfigure.BufferAssignmentAutoConfigureBackEnd;
import lorlara.tresos.canwizard.internal.autoconfigure.BufferAssignmentAutoConfigurePage;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.api.model.ModelFile;
import lorlara.tresos.guidedconfig.api.backend.AbstractBackend;
import lorlara.tresos.guidedconfig.api.backend.BackendRunner;
import lorlara.tresos.guidedconfig.api.backend.ValidationResult;
import lorlara.tresos.guidedconfig.api.context.ECUConfigContext;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractMultiPage;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The host's part: loads a project folder, pairs a wizard's backend with its page and shows it in
 * a window with Back / Next / Finish / Cancel. Finish runs the backend and saves the project.
 * Usage: {@code hoh|bittiming|autoconfigure|headless <project folder>}; {@code headless} runs the
 * auto-configure backend without a window and prints its statuses.
 */
public final class Launcher {
    private final File m_folder;
    private final DCtxt m_root;
    private final BackendRunner m_runner;
    private final AbstractBackend m_backend;
    private final AbstractPage m_page;
    private Shell m_shell;
    private Label m_title;
    private Label m_description;
    private Label m_message;
    private Button m_back;
    private Button m_next;
    private Button m_finish;
    private boolean m_refreshing;
    private String m_runError;

    public Launcher(String wizard, File folder) throws Exception {
        m_folder = folder;
        m_root = ModelFile.load(new File(folder, "config.xml"));
        m_runner = new BackendRunner(new ECUConfigContext(m_root), folder);
        String id;
        switch (wizard) {
            case "hoh":
                m_backend = new CanWizard();
                m_page = new CanAsMultiPage();
                id = "CanAsMultiPage";
                break;
            case "bittiming":
                m_backend = new CanAsBitTimingWizard();
                m_page = new CanAsBitTimingPage();
                id = "BitTimingPage";
                break;
            case "autoconfigure":
            case "headless":
                m_backend = new BufferAssignmentAutoConfigureBackEnd();
                m_page = wizard.equals("headless") ? null : new BufferAssignmentAutoConfigurePage();
                id = "CanAsAutoConfigure";
                break;
            default:
                throw new IllegalArgumentException("Unknown wizard " + wizard);
        }
        m_backend.initializeBackend(id, m_runner);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: hoh|bittiming|autoconfigure|headless <project folder>");
            System.exit(2);
        }
        Launcher launcher = new Launcher(args[0], new File(args[1]));
        if (launcher.m_page == null) {
            System.exit(launcher.finish() ? 0 : 1);
        }
        Display display = Display.getDefault();
        Shell shell = launcher.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

    public AbstractBackend getBackend() {
        return m_backend;
    }

    public AbstractPage getPage() {
        return m_page;
    }

    /** Opens the wizard's window: the page, or why the wizard is not available. */
    public Shell open() {
        m_page.doInit(m_backend);
        m_shell = new Shell(Display.getDefault());
        m_shell.setText(m_page.doGetTitle());
        m_shell.setLayout(new GridLayout(1, false));
        m_title = new Label(m_shell, SWT.NONE);
        m_description = new Label(m_shell, SWT.WRAP);
        Composite area = new Composite(m_shell, SWT.NONE);
        area.setLayout(new FillLayout());
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        m_message = new Label(m_shell, SWT.WRAP);
        m_message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Composite buttons = new Composite(m_shell, SWT.NONE);
        buttons.setLayout(new GridLayout(4, true));
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        m_back = button(buttons, "< Back", () -> ((AbstractMultiPage) m_page).back());
        m_next = button(buttons, "Next >", () -> ((AbstractMultiPage) m_page).next());
        m_finish = button(buttons, "Finish", () -> {
            if (finish()) {
                m_shell.dispose();
            }
        });
        button(buttons, "Cancel", () -> m_shell.dispose());
        m_shell.setSize(1250, 900);
        m_shell.open();
        APIOperationStatus available = m_backend.doIsAvailable();
        if (available.isOk()) {
            m_page.createControl(area);
            m_page.setHostListener(this::refresh);
            m_backend.updateView();
        } else {
            m_title.setText(m_page.doGetTitle());
            m_message.setText(available.getMessage(true, false));
            m_back.setEnabled(false);
            m_next.setEnabled(false);
            m_finish.setEnabled(false);
        }
        m_shell.layout(true, true);
        return m_shell;
    }

    /** Runs the backend; when it reports no error, saves the configuration and the mementos. */
    public boolean finish() throws Exception {
        List<APIOperationStatus> statuses = m_backend.doRun();
        boolean ok = true;
        for (APIOperationStatus status : statuses) {
            System.out.println(status.getDetailedMessage(true));
            ok &= status.isOk();
        }
        if (ok) {
            ModelFile.save(m_root);
            m_runner.saveMementos(m_backend);
            System.out.println("Saved " + m_folder);
        } else {
            m_runError = statuses.stream().flatMap(s -> s.getDetailedMessage(true).lines())
                    .filter(line -> line.startsWith("ERROR ")).findFirst().orElse(null);
        }
        return ok;
    }

    /** Shows the page's title, the highest validation message and the enabled buttons. */
    private void refresh() {
        if (m_refreshing) {
            return;
        }
        m_refreshing = true;
        try {
            List<ValidationResult> results = m_backend.doValidate();
            ValidationResult top = results.stream().max(Comparator.comparingInt(r -> r.getStatus().getSeverity())).orElse(null);
            m_message.setText(m_runError != null ? m_runError : top == null ? "" : top.getStatus().getDetailedMessage(false));
            m_runError = null;
            m_backend.doUpdateWidgetEnablement();
            AbstractPage shown = m_page.getShownPage();
            m_title.setText(shown.doGetTitle());
            m_description.setText(shown.doGetDescription());
            m_back.setEnabled(m_page.hasPreviousPage() && m_page.isPreviousEnabled());
            m_next.setEnabled(m_page.hasNextPage() && m_page.isNextEnabled());
            m_finish.setEnabled(!m_page.hasNextPage() && results.stream().allMatch(r -> r.getStatus().isOk()));
            m_shell.layout(true, true);
        } finally {
            m_refreshing = false;
        }
    }

    private Button button(Composite parent, String text, ThrowingRunnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button.addListener(SWT.Selection, e -> {
            try {
                action.run();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            if (!m_shell.isDisposed()) {
                m_backend.updateView();
            }
        });
        return button;
    }

    private interface ThrowingRunnable {
        void run() throws Exception;
    }
}
