// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.datamodel2.api.model;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A node of the ECU configuration tree: the ECU root, a module, a container, a list, a parameter
 * or a reference. Lists hold entries (containers, or references for a reference list). A
 * reference holds the path of its target. Changes made between {@link #startTransaction} and
 * {@link #finishTransaction} are undone by {@link #rollbackTransaction}.
 */
public class DCtxt {
    static final String ECU = "ecu", MODULE = "module", CTR = "ctr", LST = "lst", VAR = "var", REF = "ref";

    public final XPath xpath = new XPath();
    public final Var var = new Var();
    public final Ctr ctr = new Ctr();
    public final Ref ref = new Ref();
    public final Any any = new Any();
    public final Attr attr = new Attr();
    public final Opt opt = new Opt();

    final String m_kind;
    final String m_def;
    String m_name;
    String m_type;
    String m_value;
    boolean m_enabled = true;
    final Map<String, String> m_attributes = new LinkedHashMap<>();
    DCtxt m_parent;
    final List<DCtxt> m_children = new ArrayList<>();

    // ECU root only: where the tree was loaded from, the container templates of new list entries
    // and the undo log of the open transactions
    File m_file;
    final Map<String, Element> m_templates = new LinkedHashMap<>();
    private final List<Runnable> m_undo = new ArrayList<>();
    private final Deque<Integer> m_marks = new ArrayDeque<>();
    private boolean m_undoing;

    DCtxt(String kind, String name, String def) {
        m_kind = kind;
        m_name = name;
        m_def = def;
    }

    // ---- navigation and identity

    public DCtxt get(String relPath) {
        return xpath.get(relPath);
    }

    public DCtxt getParent() {
        return m_parent;
    }

    public int getIndex() {
        return m_parent == null ? 0 : m_parent.m_children.indexOf(this);
    }

    public Collection<DCtxt> getChildren() {
        return new ArrayList<>(m_children);
    }

    /** The module configurations whose schema is the given one (called on the ECU root). */
    public List<DCtxt> getFromSchema(String schemaPath) {
        List<DCtxt> ret = new ArrayList<>();
        for (DCtxt child : m_children) {
            if (MODULE.equals(child.m_kind) && schemaPath.endsWith("/" + child.m_def)) {
                ret.add(child);
            }
        }
        return ret;
    }

    public String getName() {
        return m_name;
    }

    public String getShortName() {
        return m_name;
    }

    public String getType() {
        return m_type;
    }

    public boolean isExisting() {
        return m_enabled && (m_parent == null || m_parent.isExisting());
    }

    public String getPath() {
        return m_parent == null ? "" : m_parent.getPath() + "/" + m_name;
    }

    @Override
    public String toString() {
        return getPath();
    }

    // ---- transactions

    public void startTransaction(String label) {
        DCtxt root = root();
        root.m_marks.push(root.m_undo.size());
    }

    public void finishTransaction() {
        DCtxt root = root();
        root.m_marks.pop();
        if (root.m_marks.isEmpty()) {
            root.m_undo.clear();
        }
    }

    public void rollbackTransaction() {
        DCtxt root = root();
        int mark = root.m_marks.pop();
        root.m_undoing = true;
        try {
            while (root.m_undo.size() > mark) {
                root.m_undo.remove(root.m_undo.size() - 1).run();
            }
        } finally {
            root.m_undoing = false;
        }
    }

    // ---- internals shared by the facets

    DCtxt root() {
        return m_parent == null ? this : m_parent.root();
    }

    private void record(Runnable undo) {
        DCtxt root = root();
        if (!root.m_marks.isEmpty() && !root.m_undoing) {
            root.m_undo.add(undo);
        }
    }

    void setValue(String value) {
        String old = m_value;
        record(() -> m_value = old);
        m_value = value;
    }

    void setEnabled(boolean enabled) {
        boolean old = m_enabled;
        record(() -> m_enabled = old);
        m_enabled = enabled;
    }

    DCtxt add(DCtxt child) {
        DCtxt root = root();
        child.m_parent = this;
        m_children.add(child);
        root.record(() -> remove(child));
        return child;
    }

    void remove(DCtxt child) {
        int index = m_children.indexOf(child);
        if (index >= 0) {
            m_children.remove(index);
            record(() -> {
                m_children.add(index, child);
                child.m_parent = this;
            });
            child.m_parent = null;
        }
    }

    DCtxt child(String name) {
        for (DCtxt child : m_children) {
            if (name.equals(child.m_name)) {
                return child;
            }
        }
        return null;
    }

    private DCtxt param(String name) {
        DCtxt param = child(name);
        if (param == null) {
            throw new IllegalArgumentException("No parameter " + name + " in " + getPath());
        }
        return param;
    }

    private DCtxt paramToSet(String name, String type) {
        DCtxt param = child(name);
        if (param == null) {
            param = add(new DCtxt(VAR, name, name));
            param.m_type = type;
        }
        return param;
    }

    private DCtxt childList(String name) {
        DCtxt list = child(name);
        return list != null ? list : add(new DCtxt(LST, name, name));
    }

    private DCtxt target() {
        if (LST.equals(m_kind)) {
            return m_children.isEmpty() ? null : m_children.get(0).target();
        }
        if (!REF.equals(m_kind) || !m_enabled || m_value == null || m_value.isEmpty()) {
            return null;
        }
        DCtxt node = root();
        for (String step : m_value.substring(1).split("/")) {
            node = node == null ? null : node.child(step);
        }
        return node;
    }

    private List<DCtxt> match(DCtxt node, String step) {
        List<DCtxt> ret = new ArrayList<>();
        if (step.equals("..")) {
            ret.add(node.m_parent);
        } else if (step.equals(".")) {
            ret.add(node);
        } else {
            String module = step.startsWith("as:modconf('") ? step.substring(12, step.length() - 2) : null;
            for (DCtxt child : node.m_children) {
                if (module != null ? MODULE.equals(child.m_kind) && module.equals(child.m_def)
                        : step.equals("*") || step.equals(child.m_name) || step.equals(child.m_def)) {
                    ret.add(child);
                }
            }
        }
        return ret;
    }

    private static long toLong(String value) {
        String v = value.trim();
        return v.startsWith("0x") || v.startsWith("0X") ? Long.parseLong(v.substring(2), 16) : (long) Double.parseDouble(v);
    }

    // ---- facets

    /** Paths of steps separated by '/': a name, '*', '..', 'as:modconf('Type')', each maybe with [n]. */
    public class XPath {
        public DCtxt get(String path) {
            List<DCtxt> all = getAll(path);
            return all.isEmpty() ? null : all.get(0);
        }

        public List<DCtxt> getAll(String path) {
            List<DCtxt> current = new ArrayList<>();
            current.add(path.startsWith("/") ? root() : DCtxt.this);
            for (String step : path.split("/")) {
                if (step.isEmpty()) {
                    continue;
                }
                int index = 0;
                if (step.endsWith("]")) {
                    index = Integer.parseInt(step.substring(step.lastIndexOf('[') + 1, step.length() - 1));
                    step = step.substring(0, step.lastIndexOf('['));
                }
                List<DCtxt> next = new ArrayList<>();
                for (DCtxt node : current) {
                    if (node != null) {
                        next.addAll(match(node, step));
                    }
                }
                current = index == 0 ? next : index <= next.size() ? List.of(next.get(index - 1)) : List.of();
            }
            return current;
        }
    }

    /** Parameter values; a name addresses a child parameter, no name this node. */
    public class Var {
        public long getInt() {
            return toLong(m_value);
        }

        public long getInt(String name) {
            return param(name).var.getInt();
        }

        public double getFloat(String name) {
            return Double.parseDouble(param(name).m_value.trim());
        }

        public String getString(String name) {
            return param(name).m_value;
        }

        public String getValue(String name) {
            return param(name).m_value;
        }

        public boolean getBool() {
            return "true".equalsIgnoreCase(m_value) || "1".equals(m_value);
        }

        public double getMin() {
            return bound("min");
        }

        public double getMax() {
            return bound("max");
        }

        private double bound(String key) {
            String value = m_attributes.get(key);
            return value == null ? Double.NaN : toLong(value);
        }

        public boolean isEnabled() {
            return m_enabled;
        }

        public void setEnable(boolean enabled) {
            setEnabled(enabled);
        }

        public void setInt(long value) {
            setValue(Long.toString(value));
        }

        public void setInt(String name, long value) {
            paramToSet(name, "INTEGER").var.setInt(value);
        }

        public void setBool(String name, boolean value) {
            paramToSet(name, "BOOLEAN").setValue(Boolean.toString(value));
        }

        public void setString(String name, String value) {
            paramToSet(name, "STRING").setValue(value);
        }
    }

    /** Containers and lists. */
    public class Ctr {
        public String getName() {
            return m_name;
        }

        public void setName(String name) {
            String old = m_name;
            record(() -> m_name = old);
            m_name = name;
        }

        /** The entries of this list. */
        public List<DCtxt> getEntries() {
            return LST.equals(m_kind) ? new ArrayList<>(m_children) : new ArrayList<>();
        }

        /** The entries of the child list, or null without one. */
        public List<DCtxt> getEntries(String list) {
            DCtxt child = child(list);
            return child == null ? null : child.ctr.getEntries();
        }

        public DCtxt get(String name) {
            return child(name);
        }

        /** A new entry of this list, built from the schema's template for the list. */
        public DCtxt addCtr(String name) {
            if (child(name) != null) {
                return null;
            }
            DCtxt entry = new DCtxt(CTR, name, m_name);
            Element template = root().m_templates.get(m_name);
            if (template != null) {
                ModelFile.readChildren(template, entry);
            }
            return add(entry);
        }

        public void delete() {
            m_parent.remove(DCtxt.this);
        }

        public void deleteAll() {
            for (DCtxt child : new ArrayList<>(m_children)) {
                remove(child);
            }
        }

        public void deleteAll(String list) {
            DCtxt child = child(list);
            if (child != null) {
                child.ctr.deleteAll();
            }
        }

        public boolean isLst() {
            return LST.equals(m_kind);
        }

        public boolean isEnabled() {
            return m_enabled;
        }

        public List<String> getChildNames() {
            List<String> ret = new ArrayList<>();
            m_children.forEach(c -> ret.add(c.m_name));
            return ret;
        }
    }

    /** References: a reference node, or a list of them. */
    public class Ref {
        public DCtxt getRef() {
            return target();
        }

        public DCtxt getRef(String name) {
            DCtxt child = child(name);
            return child == null ? null : child.target();
        }

        public List<DCtxt> getRefs() {
            List<DCtxt> ret = new ArrayList<>();
            for (DCtxt entry : LST.equals(m_kind) ? m_children : List.of(DCtxt.this)) {
                if (entry.target() != null) {
                    ret.add(entry.target());
                }
            }
            return ret;
        }

        public List<DCtxt> getEntries() {
            return ctr.getEntries();
        }

        public DCtxt get(String name) {
            return child(name);
        }

        public void setRef(DCtxt target) {
            setValue(target.getPath());
        }

        public void setRef(String name, DCtxt target) {
            DCtxt child = child(name);
            (child != null ? child : add(new DCtxt(REF, name, name))).ref.setRef(target);
        }

        public void addRef(DCtxt target) {
            add(new DCtxt(REF, m_name, m_name)).ref.setRef(target);
        }

        public void addRef(String list, DCtxt target) {
            childList(list).ref.addRef(target);
        }

        public String getValue() {
            return m_value;
        }

        public void setValue(String value) {
            DCtxt.this.setValue(value);
        }

        public boolean isEnabled() {
            return m_enabled;
        }

        public void setEnable(boolean enabled) {
            setEnabled(enabled);
        }
    }

    /** Any child node. */
    public class Any {
        public DCtxt get(String name) {
            return child(name);
        }
    }

    /** Schema attributes of the node. */
    public class Attr {
        public boolean getBool(String name, boolean defaultValue) {
            String value = m_attributes.get(name.toLowerCase());
            return value == null ? defaultValue : Boolean.parseBoolean(value);
        }
    }

    /** Marks of the node. */
    public class Opt {
        public void setMarkCalculated(boolean calculated) {
            m_attributes.put("calculated", Boolean.toString(calculated));
        }
    }
}
