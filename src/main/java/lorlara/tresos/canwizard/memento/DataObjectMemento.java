/*
 * A memento that carries one AbstractDataObject reference next to the state inherited from
 * Memento.
 */
package lorlara.tresos.canwizard.memento;

import lorlara.tresos.canwizard.datamodel.AbstractDataObject;
import lorlara.tresos.guidedconfig.api.memento.AbstractMementoFactory;
import lorlara.tresos.guidedconfig.api.memento.Memento;

public class DataObjectMemento extends Memento {

  /**
   * Stays null until setDataObject is called, so callers of getDataObject must handle null.
   */
  private AbstractDataObject m_dataObject = null;

  public DataObjectMemento(String id, AbstractMementoFactory factory) {
    super(id, factory);
  }

  public AbstractDataObject getDataObject() {
    return m_dataObject;
  }

  public void setDataObject(AbstractDataObject abstractDataObject) {
    m_dataObject = abstractDataObject;
  }
}
