// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;

import org.eclipse.swt.widgets.Control;

/** The controller of a text field. */
public class SWTTextController extends SWTWidgetController {
    public SWTTextController(AbstractPage page, String mementoId, Control control, Runnable view) {
        super(page, mementoId, control, view);
    }
}
