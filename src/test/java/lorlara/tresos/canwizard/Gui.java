/*
 * Lets tests drive the launcher's wizard window without a person. open queues a timer runnable
 * that presses the OK button of every open shell except the main one every 100 ms, after handing
 * that shell to the one-shot beforeOk hook. find searches the widget tree depth first, button
 * finds one through it, and press fires a selection and then drains the event queue.
 */
package lorlara.tresos.canwizard;

import lorlara.tresos.launcher2.Launcher;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/** Drives the launcher's wizard window as a user would; questions are answered with OK. */
public final class Gui {
    /** Done to the next dialog before its OK is pressed. */
    public static Consumer<Shell> beforeOk = shell -> { };

    private Gui() {
    }

    public static Shell open(Launcher launcher) {
        Display display = Display.getDefault();
        // A one-element array, because the anonymous runnable must read the main shell, which is
        // assigned only after the runnable is created.
        Shell[] main = new Shell[1];
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    // The pattern accepts both OK and &OK, the latter carrying SWT's mnemonic
                    // marker.
                    Control ok = shell == main[0] ? null : find(shell, c -> c instanceof Button && ((Button) c).getText().matches("&?OK"));
                    if (ok != null) {
                        beforeOk.accept(shell);
                        // Reset before the press, so a hook is used for one dialog only.
                        beforeOk = s -> { };
                        press(ok);
                    }
                }
                // main[0] is still null while launcher.open() runs, so the timer also keeps going
                // during that call; it stops once the main shell is disposed.
                if (main[0] == null || !main[0].isDisposed()) {
                    display.timerExec(100, this);
                }
            }
        };
        display.timerExec(100, answer);
        main[0] = launcher.open();
        return main[0];
    }

    public static Control find(Composite parent, Predicate<Control> test) {
        for (Control child : parent.getChildren()) {
            Control found = test.test(child) ? child : child instanceof Composite ? find((Composite) child, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static Button button(Composite parent, String textOrToolTip) {
        return (Button) find(parent, c -> c instanceof Button
                && (textOrToolTip.equals(((Button) c).getText()) || textOrToolTip.equals(c.getToolTipText())));
    }

    /** Selects a widget as a click does, then lets the window process its events. */
    public static void press(Widget control) {
        control.notifyListeners(SWT.Selection, new Event());
        while (Display.getDefault().readAndDispatch()) {
            // process what the click caused
        }
    }
}
