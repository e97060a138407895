// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.eventing;

/** A value was chosen in a combo box. */
public class ComboboxSelectionEvent extends WidgetSelectionEvent {
    private final String m_newValue;

    public ComboboxSelectionEvent(String newValue) {
        m_newValue = newValue;
    }

    public String getNewValue() {
        return m_newValue;
    }
}
