/*
 * Builds the settings page for the automatic buffer assignment. It holds a titled vertical group
 * with a controller combo, a field for the reserved HTH count and two checkboxes, followed by a
 * hint label. Each widget is created with a memento key made of the "MEMENTO_" prefix and its
 * widget ID. These keys equal the constants the auto-configure backend reads, so the page only
 * stores the values and the backend interprets them. Controller names are read from the CanIf
 * module configuration of the ECU context at the time the controls are built.
 */
package lorlara.tresos.canwizard.internal.autoconfigure;

import lorlara.tresos.canwizard.generated.nls.CanWizardNLS;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.guidedconfig.api.context.ECUConfigContext;
import lorlara.tresos.guidedconfig.api.gui.WidgetFactory;
import lorlara.tresos.guidedconfig.api.gui.form.SWTCheckBox;
import lorlara.tresos.guidedconfig.api.gui.form.SWTGroup;
import lorlara.tresos.guidedconfig.api.gui.form.ValueConverter;
import lorlara.tresos.guidedconfig.api.gui.page.AbstractPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;

public class BufferAssignmentAutoConfigurePage extends AbstractPage {
    /**
     * {@value}
     */
    private static final String ID = "CanAsAutoConfigure";
    /**
     * This prefix is joined to each widget ID to form its memento key. Changing it breaks the
     * match with the backend's MEMENTO_ constants.
     */
    private static final String MEMENTO = "MEMENTO_";
    private static final String LABEL_HINT_ID = "CanAs_LABEL_HINT_ID";
    private static final String CONTROLLER_LABEL_ID = "CanAs_CONTROLLER_LABEL_ID";
    private static final String NUM_HTHS_LABEL_ID = "CanAs_NUMBER_HTHS_LABEL_ID";
    private static final String MIXED_HTHS_LABEL_ID = "CanAs_MIXED_HTHS_LABEL_ID";
    private static final String SORT_HTHS_BY_CANID_LABEL_ID = "CanAs_SORT_HTHS_BY_CANID_LABEL_ID";
    private static final String CONTROLLER_COMBOBOX_ID = "CanAs_COMBOBOX_CONTROLLER_ID";
    private static final String MIXED_HTHS_CHECKBOX_ID = "CanAs_MIXED_HTHS_CEHCKBOX_ID";
    private static final String NUM_HTHS_TEXTFIELD_ID = "CanAs_NUMBER_TEXTFIELD_ID";
    private static final String SORT_HTHS_BY_CANID_CHECKBOX_ID = "CanAs_SORT_HTHS_BY_CANID_CHECKBOX_ID";

    @Override
    protected void doCreateControls(final Composite parent) {
        final WidgetFactory factory = getWidgetFactory();
        final SWTGroup group = factory.createGroup(parent,
                "CanAs_WIDGET_GROUP_ID", WidgetFactory.GroupDecoration.TITLE, WidgetFactory.GroupLayout.VERTICAL, CanWizardNLS.LABEL_AUTO_ASSIGNMENT());

        // The context is taken from the backend's context map under the key ECUConfigContext.
        // Controller names are read once, while the controls are built.
        final ECUConfigContext context = (ECUConfigContext) getBackend().getContexts().get("ECUConfigContext");
        final String[] ccNames = getCCNames(context);

        createCanControllerInput(factory, ccNames, group);
        createNumberOfHTHSInput(factory, group);
        createAllowMixedHTHSInput(factory, group);
        createSortHTHsByCanIdInput(factory, group);

        // The hint label is created in parent rather than in the settings group, so it sits
        // outside the grouped inputs.
        factory.createLabel(parent,
                LABEL_HINT_ID,
                MEMENTO + LABEL_HINT_ID,
                doGetHint());
        factory.layout(parent);
    }

    private String[] getCCNames(final ECUConfigContext context) {
        // <all> always comes first in the list; the backend treats it as every controller.
        final List<String> ccNames = new ArrayList<>(Arrays.asList("<all>"));
        // The XPath takes the first CanIf module configuration and its first CanIfCtrlDrvCfg, then
        // the CanIfCtrlCfg list below it. When the XPath returns null, the combo offers only
        // <all>.
        final DCtxt ccs = context.getDCtxt().xpath.get("as:modconf('CanIf')[1]/CanIfCtrlDrvCfg/CanIfCtrlDrvCfg[1]/CanIfCtrlCfg");
        if (ccs != null) {
            // Each entry's name is appended in list order. The raw Collection cast lets the result
            // of the stream be added to the String list.
            ccNames.addAll((Collection) ccs.ctr.getEntries().stream().map(ctr -> ctr.getName()).collect(Collectors.toList()));
        }
        return ccNames.toArray(new String[0]);
    }

    private void createCanControllerInput(final WidgetFactory factory, final String[] ccNames, final SWTGroup parentGroup) {
        final SWTGroup group = factory.createGroup(parentGroup, "MEMENTO_CONTROLLER_GROUP_ID",
                WidgetFactory.GroupLayout.HORIZONTAL);

        factory.createLabel(group,
                CONTROLLER_LABEL_ID,
                MEMENTO + CONTROLLER_LABEL_ID,
                CanWizardNLS.LABEL_COMBO_CTRS());

        // The combo's memento key equals the backend's MEMENTO_CONTROLLER_COMBOBOX_ID, so
        // getControllerName reads the selected name from there.
        factory.createCombo(group,
                CONTROLLER_COMBOBOX_ID,
                MEMENTO + CONTROLLER_COMBOBOX_ID,
                WidgetFactory.TextFormat.TEXT,
                ccNames,
                ValueConverter.NumberFormat.DEC,
                false, 120);
    }

    private void createNumberOfHTHSInput(final WidgetFactory factory, final SWTGroup parentGroup) {
        final SWTGroup group = factory.createGroup(parentGroup, "MEMENTO_NUMBER_HTHS_GROUP_ID",
                WidgetFactory.GroupLayout.HORIZONTAL);

        factory.createLabel(group,
                NUM_HTHS_LABEL_ID,
                MEMENTO + NUM_HTHS_LABEL_ID,
                CanWizardNLS.LABEL_RES_HTHS());

        // The field uses INTEGER format with decimal conversion. The backend parses this value
        // with Integer.parseInt and rejects any value not above zero.
        factory.createText(group,
                NUM_HTHS_TEXTFIELD_ID,
                MEMENTO + NUM_HTHS_TEXTFIELD_ID,
                WidgetFactory.TextFormat.INTEGER,
                ValueConverter.NumberFormat.DEC,
                false, 120);
    }

    private void createAllowMixedHTHSInput(final WidgetFactory factory, final SWTGroup parentGroup) {
        final SWTGroup group = factory.createGroup(parentGroup, "MEMENTO_MIXED_HTHS_GROUP_ID",
                WidgetFactory.GroupLayout.HORIZONTAL);

        factory.createLabel(group,
                MIXED_HTHS_LABEL_ID,
                MEMENTO + MIXED_HTHS_LABEL_ID,
                CanWizardNLS.LABEL_MIXED_HTHS());

        final SWTCheckBox checkBox = factory.createCheckBox(group,
                MIXED_HTHS_CHECKBOX_ID,
                MEMENTO + MIXED_HTHS_CHECKBOX_ID);

        // The box is checked only when the memento holds no value yet, which matches the backend's
        // default of true. A stored choice is left as it is.
        if (getBackend().getMemento().getString(MEMENTO + MIXED_HTHS_CHECKBOX_ID) == null) {
            checkBox.getController().doSetValue(true);
        }
    }


    private void createSortHTHsByCanIdInput(final WidgetFactory factory, final SWTGroup parentGroup) {
        final SWTGroup group = factory.createGroup(parentGroup, "MEMENTO_SORT_HTHS_BY_CANID_GROUP_ID",
                WidgetFactory.GroupLayout.HORIZONTAL);

        factory.createLabel(group,
                SORT_HTHS_BY_CANID_LABEL_ID,
                MEMENTO + SORT_HTHS_BY_CANID_LABEL_ID,
                CanWizardNLS.LABEL_SORT_HTHS_CANID());

        final SWTCheckBox checkBox = factory.createCheckBox(group,
                SORT_HTHS_BY_CANID_CHECKBOX_ID,
                MEMENTO + SORT_HTHS_BY_CANID_CHECKBOX_ID);

        // The box is unchecked when nothing is stored, which matches the backend's default of
        // false for sorting HTHs by CAN ID.
        if (getBackend().getMemento().getString(MEMENTO + SORT_HTHS_BY_CANID_CHECKBOX_ID) == null) {
            checkBox.getController().doSetValue(false);
        }
    }

    public String doGetDescription() {
        return CanWizardNLS.LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_DESC();
    }

    /**
     * This is the same string the backend passes as the name to CanWizard.initializeBackend.
     */
    public String doGetId() {
        return ID;
    }

    private String doGetHint() {
        return CanWizardNLS.LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_HINT();
    }

    public String doGetTitle() {
        return CanWizardNLS.LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_TITLE();
    }
}
