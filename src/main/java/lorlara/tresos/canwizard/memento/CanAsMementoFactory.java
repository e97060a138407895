/*
 * Creates a persistent DataObjectMemento for each name; children get extra handling by parent path
 * and name, while the root (null parent) gets default wizard values.
 */
package lorlara.tresos.canwizard.memento;

import lorlara.tresos.canwizard.hohassignment.gui.BufferAssignmentPage;
import lorlara.tresos.guidedconfig.api.memento.AbstractMementoFactory;
import lorlara.tresos.guidedconfig.api.memento.Memento;

public class CanAsMementoFactory extends AbstractMementoFactory {
  @Override
  public Memento getMemento(Memento parent, String name) {
    Memento memento = new DataObjectMemento(name, this);
    memento.setPersistent(true);
    if (parent != null) {
      String parentMementoPath = parent.getPath();
      // Accepts the path with or without a leading slash.
      if (parentMementoPath.startsWith("PDUS") || parentMementoPath.startsWith("/PDUS")) {
        memento.setPersistentAttributes(new String[] { "HOH_SHARING","CTR"});
      }
      // Checked independently of the path, so such a memento under PDUS keeps its attributes but
      // is not persistent.
      if (name.equals("HOHS") || name.equals("CC_CONFIG_COMBO")) {
        memento.setPersistent(false);        
      }
    } else {
      // root memento
      memento.setBoolean("AA_MIXED", true);
      memento.setInteger("AA_TEXT", BufferAssignmentPage.DEFAULT_TEXT_AUTO_ASSIGNMENT);
      memento.setString("CTRS_COMBO", "<all>");
    }
    return memento;
  }
}
