// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

import lorlara.tresos.guidedconfig.api.gui.eventing.WidgetSelectionEvent;

/** Told of selections in a form widget. */
public interface ISelectionEventListener {
    void selectionChanged(WidgetSelectionEvent event);
}
