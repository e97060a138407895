// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.eventing;

/** Something was selected in a form widget. */
public class WidgetSelectionEvent {
}
