/*
 * Drives the buffer assignment wizard's page flow. On the first page request it reads the
 * multi-configuration names from the ECU config context and ensures the stored selection is one of
 * them. It then loads the backend data for that configuration. The selection page is shown first
 * only when more than one configuration exists, and the buffer assignment page is always the last
 * page.
 */
package lorlara.tresos.canwizard.hohassignment.gui;

import lorlara.tresos.canwizard.generated.nls.CanWizardNLS;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.readwrite.Reader;
import lorlara.tresos.guidedconfig.api.context.ECUConfigContext;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractMultiPage;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.Arrays;

public class CanAsMultiPage extends AbstractMultiPage {
	private final MultiConfigSelectionPage m_multiConfigSelectionPage = new MultiConfigSelectionPage();
	private final BufferAssignmentPage m_bufferAssignmentPage = new BufferAssignmentPage();

	private static final String ID = "CanAsMultiPage";
	
	public String doGetDescription() {
		return CanWizardNLS.LABEL_BUFFERASSIGNMENT_DESC();
	}

	public String doGetId() {
		return ID;
	}

	public String doGetTitle() {
		return CanWizardNLS.LABEL_BUFFERASSIGNMENT_TITLE();
	}

	public AbstractPage doGetFirstPage() {
		CanWizard canWiz = (CanWizard) getBackend();
		APIOperationStatus status = APIOperationStatus.getOkStatus();
		ECUConfigContext ecuCC = (ECUConfigContext) canWiz.getContexts().get("ECUConfigContext");
		String[] availableMultiConfigs = Reader.getMultipleConfigurationNames(ecuCC);
		// update backend
		String selectedMultiConfig = canWiz.getSelectedMultiConfig();
		if (!Arrays.asList(availableMultiConfigs).contains(selectedMultiConfig)) {
			// Falls back to the first name when the stored choice is not available. For example, a
			// stored "A" with names {"B","C"} becomes "B", and it is written to the memento so
			// later reads agree.
			selectedMultiConfig = availableMultiConfigs[0];
			canWiz.getMemento().setString("COMBO_MULTI_CONFIG", selectedMultiConfig);
		}
		// Data is loaded before either page is returned, so both pages see the chosen
		// configuration's data.
		canWiz.loadData(status, selectedMultiConfig);

		// there's more than one Multi-Configuration so show selectPage in addition
		if (availableMultiConfigs.length > 1) {
			return m_multiConfigSelectionPage;
		}
		// there's only one Multi-Configuration in ECU do not show selectPage
		return m_bufferAssignmentPage;
	}

	public AbstractPage doGetNextPage() {
		// Only the selection page has a successor, so the buffer assignment page ends the flow.
		if (getCurrentPage() instanceof MultiConfigSelectionPage) {
			return m_bufferAssignmentPage;
		}
		return null;
	}

	public boolean doHasNextPage() {
		return getCurrentPage() instanceof MultiConfigSelectionPage;
	}	
}
