// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.memento;

import lorlara.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of a wizard: a tree of named mementos in index order, each holding attributes.
 * Attribute keys and memento names may be paths ("a/b/KEY", "/KEY" from the root). The root path
 * is "", a child's is its parent's path, '/' and its name. Changes inside a transaction of the
 * root's {@link MementoOperationHandler} are recorded, so that a rollback restores them.
 */
public class Memento {
    private final String m_name;
    private final AbstractMementoFactory m_factory;
    private final Map<String, String> m_attributes = new LinkedHashMap<>();
    private final List<Memento> m_children = new ArrayList<>();
    private Memento m_parent;
    private boolean m_persistent;
    private List<String> m_persistentAttributes;
    private boolean m_locked;
    private MementoOperationHandler m_handler;

    public Memento(String id, AbstractMementoFactory factory) {
        m_name = id;
        m_factory = factory;
    }

    public String getName() {
        return m_name;
    }

    // ---- tree

    /** The memento at the path; for a path ending in an attribute key, the memento holding it. */
    public Memento getMemento(String path) {
        Memento node = path.startsWith("/") ? getRoot() : this;
        String[] steps = path.split("/");
        for (int i = 0; i < steps.length; i++) {
            if (steps[i].isEmpty()) {
                continue;
            }
            Memento child = node.child(steps[i]);
            if (child == null) {
                return i == steps.length - 1 && i > 0 && node.m_attributes.containsKey(steps[i]) ? node : null;
            }
            node = child;
        }
        return node;
    }

    /** The memento at the path, created through the factory where missing. */
    public Memento setMemento(String path) {
        Memento node = path.startsWith("/") ? getRoot() : this;
        for (String step : path.split("/")) {
            if (!step.isEmpty()) {
                Memento child = node.child(step);
                node = child != null ? child : node.add(node.m_factory.getMemento(node, step));
            }
        }
        return node;
    }

    public List<Memento> getChildren() {
        return new ArrayList<>(m_children);
    }

    public Memento getRoot() {
        return m_parent == null ? this : m_parent.getRoot();
    }

    public String getPath() {
        return m_parent == null ? "" : m_parent.getPath() + "/" + m_name;
    }

    public int getIndex() {
        return m_parent == null ? 0 : m_parent.m_children.indexOf(this);
    }

    /** Removes this memento from its parent. */
    public void dispose() {
        Memento parent = m_parent;
        if (parent != null) {
            int index = parent.m_children.indexOf(this);
            parent.checkLock();
            parent.m_children.remove(index);
            m_parent = null;
            parent.changed(getPath(parent, m_name), () -> {
                parent.m_children.add(index, this);
                m_parent = parent;
            });
        }
    }

    private Memento child(String name) {
        for (Memento child : m_children) {
            if (child.m_name.equals(name)) {
                return child;
            }
        }
        return null;
    }

    private Memento add(Memento child) {
        checkLock();
        child.m_parent = this;
        m_children.add(child);
        changed(child.getPath(), () -> {
            m_children.remove(child);
            child.m_parent = null;
        });
        return child;
    }

    private static String getPath(Memento parent, String name) {
        return parent.getPath() + "/" + name;
    }

    // ---- attributes

    public String getString(String key) {
        Memento holder = holder(key, false);
        return holder == null ? null : holder.m_attributes.get(attributeName(key));
    }

    public void setString(String key, String value) {
        Memento holder = holder(key, true);
        String name = attributeName(key);
        String old = holder.m_attributes.get(name);
        holder.checkLock();
        holder.m_attributes.put(name, value);
        holder.changed(getPath(holder, name), () -> {
            if (old == null) {
                holder.m_attributes.remove(name);
            } else {
                holder.m_attributes.put(name, old);
            }
        });
    }

    public long getInteger(String key) {
        String value = getString(key);
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setInteger(String key, long value) {
        setString(key, Long.toString(value));
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public void setBoolean(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    /** The attributes of this memento, by name. */
    public Map<String, String> getAttributes() {
        return new LinkedHashMap<>(m_attributes);
    }

    private Memento holder(String key, boolean create) {
        int slash = key.lastIndexOf('/');
        if (slash < 0) {
            return this;
        }
        String path = slash == 0 ? "/" : key.substring(0, slash);
        return create ? setMemento(path) : getMemento(path);
    }

    private static String attributeName(String key) {
        return key.substring(key.lastIndexOf('/') + 1);
    }

    // ---- persistence, lock, change recording

    public void setPersistent(boolean persistent) {
        m_persistent = persistent;
    }

    public boolean isPersistent() {
        return m_persistent;
    }

    /** Only these attributes are saved; without such a list all are. */
    public void setPersistentAttributes(String[] names) {
        m_persistentAttributes = Arrays.asList(names);
    }

    public boolean isPersistentAttribute(String name) {
        return m_persistentAttributes == null || m_persistentAttributes.contains(name);
    }

    public boolean islocked() {
        return getRoot().m_locked;
    }

    /** A locked tree refuses changes. */
    public void lock() {
        getRoot().m_locked = true;
    }

    public void unlock() {
        getRoot().m_locked = false;
    }

    /** The handler that records the changes of this tree (set on the root). */
    public void setOperationHandler(MementoOperationHandler handler) {
        m_handler = handler;
    }

    private void checkLock() {
        if (islocked()) {
            throw new IllegalStateException("The memento " + getPath() + " is locked");
        }
    }

    private void changed(String path, Runnable undo) {
        MementoOperationHandler handler = getRoot().m_handler;
        if (handler != null) {
            handler.changed(path, undo);
        }
    }
}
