package lorlara.tresos.canwizard.hohassignment.datamodel;

import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.memento.DataObjectMemento;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.guidedconfig.api.memento.Memento;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Represents a CAN controller.<br>
 * Contains methods to get the assigned HOHs and PDUs and to set relevant properties.
 * 
 */
public class Controller extends DataObject {

    /**
     * Remain null until the setters are called; callers must handle an unset list.
     */
    private DCtxt m_hrhCfgList = null;
    private DCtxt m_hthCfgList = null;
    /**
     * Defaults to "Unknown" until a network name is set, so grouping by network never sees null
     * from an unset controller.
     */
    private String m_NetworkName = "Unknown";

    /**
     * Constructs a new controller as wrapper around DataObject<br>
     * 
     * @param canIfDCtxt
     *            CanIf data context
     * @param canDCtxt
     *            Can data context
     * @param name
     *            name of the controller
     * @param canWizard
     *            calling CanWizard instance
     */
    public Controller(final DCtxt canIfDCtxt, final DCtxt canDCtxt, final String name, final CanWizard canWizard) {
		// A null table string means no memento is created for the controller itself.
		super(canIfDCtxt, canDCtxt, name, canWizard, null);
    }

    /**
     * @return list of all HOHs assigned to this controller<br>
     *         (gathered from HOH DataObject mementos)
     */
    public Set<HOH> getHOHs() {
		// Rebuilt on every call from the "HOHS" memento children whose CONTROLLER string equals
		// this controller's name; returns an empty set if the table is missing.
		final LinkedHashSet<HOH> hohs = new LinkedHashSet<HOH>();
		final Memento hohsMemento = m_canWizard.getMemento().getMemento("HOHS");
		if (hohsMemento != null) {
			for (final Memento hohMemento : hohsMemento.getChildren()) {
				final String hohCtr = hohMemento.getString("CONTROLLER");
				if ((hohCtr != null) && hohCtr.equals(getName())) {
					// Assumes each child of the HOHS table is a DataObjectMemento holding an HOH;
					// otherwise the cast fails.
					hohs.add((HOH) ((DataObjectMemento) hohMemento).getDataObject());
				}
			}
		}
		return hohs;
    }

    /**
     * @return first level PDU list assigned to this controller<br>
     *         (gathered from PDU DataObject mementos)
     */
    public Set<PDU> getPDUs() {
		final LinkedHashSet<PDU> pdus = new LinkedHashSet<PDU>();
		// Matches on the "CTR" key, unlike HOHs which use "CONTROLLER"; PDU entries with no data
		// object are skipped.
		final Memento pdusMemento = m_canWizard.getMemento().getMemento(m_canWizard.getPDUTableMementoString());
		if (pdusMemento != null) {
			for (final Memento pduMemento : pdusMemento.getChildren()) {
				final String pduCtr = pduMemento.getString("CTR");
				if ((pduCtr != null) && pduCtr.equals(getName())) {
					final PDU pdu = (PDU) ((DataObjectMemento) pduMemento).getDataObject();
					if (pdu != null) {
						pdus.add(pdu);
					}
				}
			}
		}
		return pdus;
    }
        
    /**
     * @return the CanIfHrhCfgList dataContext
     */
    public DCtxt getHrhCfgList() {
        return m_hrhCfgList;
    }

    /**
     * @param hrhCfgList the CanIfHrhCfgList dataContext to set
     */
    public void setHrhCfgList(final DCtxt hrhCfgList) {
        this.m_hrhCfgList = hrhCfgList;
    }

    /**
     * @return the CanIfHthCfgList dataContext
     */
    public DCtxt getHthCfgList() {
        return m_hthCfgList;
    }

    /**
     * @param hthCfgList the CanIfHthCfgList dataContext to set
     */
    public void setHthCfgList(final DCtxt hthCfgList) {
        this.m_hthCfgList = hthCfgList;
    }
    
    /**
     * @param networkName name of the network this controller belongs to
     */
    public void setNetworkName(final String networkName) {
    	m_NetworkName = networkName;
    }
    
    /**
     * @return name of the network this controller belongs to
     */
    public String getNetworkName() {
    	return m_NetworkName;
    }
    
    /**
     * @return the CanControllerId value of this CC
     */
    public long getCanControllerId() {
    	// Reads from the CAN data context, so this throws if that context was never set.
    	return getCanDCtxt().var.getInt("CanControllerId");
    }
    
    /**
     * sets the CanControllerId value of this CC
     */
    public void setCanControllerId(final long val) {
    	getCanDCtxt().var.setInt("CanControllerId", val);
    }

    @Override
    public String toString() {
    	return getName();
    }
}
