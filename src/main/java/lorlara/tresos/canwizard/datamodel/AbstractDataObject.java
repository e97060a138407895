package lorlara.tresos.canwizard.datamodel;

import lorlara.tresos.canwizard.memento.DataObjectMemento;
import lorlara.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import lorlara.tresos.guidedconfig.api.memento.Memento;

/**
 * Base of the wizards' data objects. The values of an object live in its memento, which is linked
 * back to the object, so that table rows lead to their objects.<br>
 * While {@link #maySetMemento()} is false (e.g. while a wizard loads its data) values are written
 * straight into the memento; afterwards each write is an operation of the memento operation
 * handler, so that it can be undone and reaches the backend.
 */
public abstract class AbstractDataObject {

	/**
	 * The name is read when each transaction begins, so a rename labels every later one.
	 */
	private String m_name;
	private final Memento m_memento;
	private final MementoOperationHandler m_mementoOperationHandler;

	/**
	 * @param name the object's name
	 * @param memento the memento holding the object's values; not null, as every accessor uses it
	 * @param mementoOperationHandler the handler that records changes of the memento
	 */
	public AbstractDataObject(final String name, final Memento memento, final MementoOperationHandler mementoOperationHandler) {
		m_name = name;
		m_memento = memento;
		m_mementoOperationHandler = mementoOperationHandler;
		// Only a DataObjectMemento can point back to its object; with any other memento the object
		// still works, but its row leads nowhere.
		if (memento instanceof DataObjectMemento) {
			((DataObjectMemento) memento).setDataObject(this);
		}
	}

	public String getName() {
		return m_name;
	}

	public void setName(final String name) {
		m_name = name;
	}

	public Memento getMemento() {
		return m_memento;
	}

	/**
	 * Unlinks the object from its memento and removes the memento from its table.
	 */
	public void disposeMemento() {
		// The link is cut before disposing, so the removed memento no longer leads to this object.
		if (m_memento instanceof DataObjectMemento) {
			((DataObjectMemento) m_memento).setDataObject(null);
		}
		m_memento.dispose();
	}

	/**
	 * @return the value, or null if unset
	 */
	public String getString(final String key) {
		return m_memento.getString(key);
	}

	public void setString(final String key, final String value) {
		write(() -> m_memento.setString(key, value));
	}

	/**
	 * @return the value, or 0 if unset
	 */
	public long getInteger(final String key) {
		return m_memento.getInteger(key);
	}

	public void setInteger(final String key, final long value) {
		write(() -> m_memento.setInteger(key, value));
	}

	/**
	 * @return true once writes of this object are operations of the memento operation handler
	 */
	public abstract boolean maySetMemento();

	private void write(final Runnable change) {
		if (maySetMemento()) {
			// The transaction carries the object's name. The finally commits even when the change
			// throws, so the handler is never left with an open transaction.
			m_mementoOperationHandler.beginTransaction(m_name);
			try {
				change.run();
			} finally {
				m_mementoOperationHandler.commitTransaction();
			}
		} else {
			// Writes made here cannot be undone and are not reported to the backend.
			change.run();
		}
	}
}
