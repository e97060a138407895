/*
 * Declares the two operations of a backend: reading a configuration and writing controllers and
 * PDUs back, each taking an APIOperationStatus.
 */
package lorlara.tresos.canwizard.hohassignment.readwrite;

import lorlara.tresos.canwizard.ConfigHandle;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.backend.ResourceManager;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.Collection;

public interface IBackEnd {
	/**
	 * Takes a DCtxt and collections and a ResourceManager from the caller, and returns a
	 * ConfigHandle.
	 */
	public ConfigHandle readConfiguration(final DCtxt context, Collection<PDU> pdus, Collection<Controller> controllers, Collection<HOH> hohs, ResourceManager mgr, APIOperationStatus status, CanWizard canWizard);
	
	/**
	 * Returns nothing, so results go through status.
	 */
	public void writeConfiguration(Collection<Controller> controllers, Collection<PDU> pdus, ResourceManager mgr, boolean checkOnly, APIOperationStatus status);
}
