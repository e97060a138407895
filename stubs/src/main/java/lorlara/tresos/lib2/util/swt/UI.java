// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.lib2.util.swt;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** The host's main window. */
public class UI {
    private UI() {
    }

    public static Shell getShell() {
        Display display = Display.getDefault();
        Shell shell = display.getActiveShell();
        Shell[] shells = display.getShells();
        return shell != null || shells.length == 0 ? shell : shells[0];
    }
}
