// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.gui.form;

/** Makes the editors of a table column. */
public abstract class CellEditorFactory {
}
