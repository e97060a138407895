/*
 * Defines the guided-configuration wizard page for choosing one of the multiple configurations
 * read from the ECU configuration context. It supplies its id, title and description. When its
 * controls are built, it creates a label and a text combo filled by the reader, then lays them
 * out.
 */
package lorlara.tresos.canwizard.hohassignment.gui;

import lorlara.tresos.canwizard.generated.nls.CanWizardNLS;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.readwrite.Reader;
import lorlara.tresos.guidedconfig.api.context.ECUConfigContext;
import lorlara.tresos.guidedconfig.api.gui.WidgetFactory;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;

import org.eclipse.swt.widgets.Composite;

public class MultiConfigSelectionPage extends AbstractPage {
    private static final String LABEL_MULTI_CONFIG = "LABEL_MULTI_CONFIG";
    /**
     * Key of the combo; it is public, unlike the label key, so code outside the page can refer to
     * the combo by this name.
     */
    public static final String COMBO_MULTI_CONFIG = "COMBO_MULTI_CONFIG";
    private static final String ID = "CanIfMultiConfigSelectionPage";

    public String doGetDescription() {
        return CanWizardNLS.LABEL_SELECT_MULTI_CONFIG_DESC();
    }

    public String doGetId() {
        return ID;
    }

    public String doGetTitle() {
        return CanWizardNLS.LABEL_SELECT_MULTI_CONFIG_TITLE();
    }


    protected void doCreateControls(Composite parent){
        WidgetFactory factory = getWidgetFactory();
        factory.createLabel(parent, LABEL_MULTI_CONFIG, LABEL_MULTI_CONFIG, CanWizardNLS.LABEL_MULTI_CONFIG_COMBO());
        // The combo's choices come from the backend's context map under the key
        // "ECUConfigContext"; the backend must be a CanWizard and that entry an ECUConfigContext,
        // or the casts throw ClassCastException.
        factory.createCombo(parent, COMBO_MULTI_CONFIG, COMBO_MULTI_CONFIG, WidgetFactory.TextFormat.TEXT, Reader.getMultipleConfigurationNames((ECUConfigContext)((CanWizard)getBackend()).getContexts().get("ECUConfigContext")));
        factory.layout(parent);
    }
}
