// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.eventing;

/** A button was pressed (action 1). */
public class ButtonSelectionEvent extends WidgetSelectionEvent {
    private final int m_action;

    public ButtonSelectionEvent(int action) {
        m_action = action;
    }

    public int getAction() {
        return m_action;
    }
}
