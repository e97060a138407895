/*
 * Groups the table toolbar actions of the HOH assignment wizard. The two bulk-change actions share
 * a base that builds a dialog sized by the selected row count and offered the wizard's controller
 * strings. It opens that dialog inside a memento operation of the wizard and, on confirmation,
 * applies the user's choices to the selected PDUs or HOHs through BackendHelper. The filter-mask
 * action also runs inside a memento operation and sets each selected HOH's filter mask and CAN id
 * to the HOH's minimal values.
 */
package lorlara.tresos.canwizard.hohassignment.gui;

import lorlara.tresos.canwizard.generated.nls.CanWizardNLS;
import lorlara.tresos.canwizard.hohassignment.backend.BackendHelper;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.backend.IMementoRunnable;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.canwizard.hohassignment.gui.BulkChangeEditorDialog.AbstractBulkChangeEditorDialog;
import lorlara.tresos.canwizard.hohassignment.gui.BulkChangeEditorDialog.BulkChangeHOHDialog;
import lorlara.tresos.canwizard.hohassignment.gui.BulkChangeEditorDialog.BulkChangePDUDialog;
import lorlara.tresos.canwizard.memento.DataObjectMemento;
import lorlara.tresos.guidedconfig.api.gui.form.AbstractTableAction;
import lorlara.tresos.guidedconfig.api.gui.form.SWTTable;
import lorlara.tresos.guidedconfig.api.memento.Memento;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.LinkedList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;

public class TableActions {

    public static abstract class BulkChangeAction extends AbstractTableAction {
        protected final SWTTable m_table;
        protected final CanWizard m_logic;

        /**
         * Both icons are loaded through the wizard page, so canWiz.getPage() must already return a
         * page when the action is built.
         */
        protected BulkChangeAction(CanWizard canWiz, SWTTable table) {
            super(
                    ImageDescriptor.createFromImage(canWiz.getPage().getImage("icons/bulk_change.gif")),
                    ImageDescriptor.createFromImage(canWiz.getPage().getImage("icons/bulk_change_disabled.gif")),
                    CanWizardNLS.LABEL_BULK_CHANGE()
            );
            m_table = table;
            m_logic = canWiz;
        }

        /**
         * Enabled only while at least one row is selected; zero selected rows disables the action.
         */
        public void doUpdateEnablement() {
            if(GUIHelper.getSelectedRowMementos(m_table).size() > 0)
                setEnabled(true);
            else
                setEnabled(false);
        }

        public void doRun() {
            // The dialog is created before the memento operation starts, so its row count reflects
            // the selection at the moment the action runs.
            final AbstractBulkChangeEditorDialog dlg = doGetDialog();

            class BulkChangeRunnable implements IMementoRunnable {
                public boolean run() {
                    boolean success = false;

                    // The runnable returns true only when the dialog is closed with OK and the
                    // bulk change has been applied; any other result returns false without
                    // touching the data.
                    if(dlg.open() == Window.OK) {
                        doBulkChange(dlg);
                        success = true;
                    }

                    return success;
                }
            }
            m_logic.runMementoOperation(new BulkChangeRunnable(), CanWizardNLS.LABEL_BULK_CHANGE());
        }

        protected abstract void doBulkChange(AbstractBulkChangeEditorDialog dlg);
        protected abstract AbstractBulkChangeEditorDialog doGetDialog();
    }
    
    public static class BulkChangePDUAction extends BulkChangeAction {

        public BulkChangePDUAction(CanWizard canWiz, SWTTable tablePDUs) {
            super(canWiz, tablePDUs);
        }

        protected void doBulkChange(AbstractBulkChangeEditorDialog dlg) {
            // The PDU dialog is queried under the keys "HOH_SHARING" and "CTR", and both
            // selections are passed on as they are, each to its own BackendHelper call.
            String hohSharingBulkChange = dlg.getBulkChangeSelection("HOH_SHARING");
            String ctrlBulkChange = dlg.getBulkChangeSelection("CTR");

            LinkedList<PDU> selectedPDUs = GUIHelper.getSelectedPDUs(m_table);
            // One status object collects the messages of both backend calls, HOH sharing first,
            // then controller.
            APIOperationStatus status = APIOperationStatus.getOkStatus();
            BackendHelper.bulkChangeHOHSharing(selectedPDUs, hohSharingBulkChange, status);
            BackendHelper.bulkChangePDUCtrl(selectedPDUs, ctrlBulkChange, m_logic, status);
        }

        protected AbstractBulkChangeEditorDialog doGetDialog() {
            return new BulkChangePDUDialog(
                    GUIHelper.getSelectedRowMementos(m_table).size(),
                    m_logic.getControllerStrings()
                    );
        }
    }

    public static class BulkChangeHOHAction extends BulkChangeAction {

        public BulkChangeHOHAction(CanWizard canWiz, SWTTable tableHOHs) {
            super(canWiz, tableHOHs);
        }

        protected void doBulkChange(AbstractBulkChangeEditorDialog dlg) {
            // The HOH dialog's controller choice is read under "CONTROLLER", unlike the PDU
            // dialog's "CTR" key.
            String ctrlBulkChange = dlg.getBulkChangeSelection("CONTROLLER");
            LinkedList<HOH> selectedHOHs = GUIHelper.getSelectedHOHs(m_table);

            APIOperationStatus status = APIOperationStatus.getOkStatus();
            BackendHelper.bulkChangeHOHCtrl(selectedHOHs, ctrlBulkChange, m_logic, status);
        }

        protected AbstractBulkChangeEditorDialog doGetDialog() {
            return new BulkChangeHOHDialog(
                    GUIHelper.getSelectedRowMementos(m_table).size(),
                    m_logic.getControllerStrings()
            );
        }
    }
    
    public static class OptimizeFilterMaskAction extends AbstractTableAction {
    	private SWTTable m_tableHOHs;
    	private CanWizard m_logic;

        public OptimizeFilterMaskAction(CanWizard canWiz, SWTTable tableHOHs) {
            // No disabled icon is given, unlike the bulk-change actions.
            super(ImageDescriptor.createFromImage(canWiz.getPage().getImage("icons/optimize.gif")), null,  CanWizardNLS.LABEL_TIGHTEN_FILTER_MASK());
            m_tableHOHs = tableHOHs;
            m_logic = canWiz;
        }
   	
    	public void doRun(){

    		class BulkChangeRunnable implements IMementoRunnable {
                public boolean run() {                	
                	// Each selected row is cast to DataObjectMemento and its data object to HOH;
                	// rows holding another type would throw ClassCastException.
                	for(Memento row : GUIHelper.getSelectedRowMementos(m_tableHOHs)) {
                		HOH hoh = (HOH)((DataObjectMemento)row).getDataObject();
                		
                		// optimize filter mask
                		hoh.setFilterMask(hoh.getMinimalFilterMaskValue());
                		hoh.setCanId(hoh.getMinimalCanIdValue());
                	}
                	
                	// Always returns true, since no dialog is involved and there is nothing to
                	// cancel, unlike the bulk-change actions.
                	return true;
                }
            }
            m_logic.runMementoOperation(new BulkChangeRunnable(), CanWizardNLS.LABEL_TIGHTEN_FILTER_MASK());
    	}
    }
}
