// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.eventing;

/** The selected rows of a table changed. */
public class TableSelectionEvent extends WidgetSelectionEvent {
}
