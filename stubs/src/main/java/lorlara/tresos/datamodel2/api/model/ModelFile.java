// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.datamodel2.api.model;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes the ECU configuration file of a project: an {@code ecu} element holding a
 * {@code schema} (templates of the containers that new list entries get, by list name) and
 * {@code module} elements made of {@code ctr}, {@code lst}, {@code var} and {@code ref} elements.
 */
public final class ModelFile {
    private static final List<String> OWN = List.of("name", "type", "value", "enabled");

    private ModelFile() {
    }

    public static DCtxt load(File file) throws Exception {
        Element ecu = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        DCtxt root = new DCtxt(DCtxt.ECU, ecu.getAttribute("name"), DCtxt.ECU);
        root.m_file = file;
        readAttributes(ecu, root);
        for (Element child = first(ecu); child != null; child = next(child)) {
            if (child.getTagName().equals("schema")) {
                for (Element template = first(child); template != null; template = next(template)) {
                    stripText(template);
                    root.m_templates.put(template.getAttribute("def"), template);
                }
            } else {
                root.m_children.add(read(child, root));
            }
        }
        return root;
    }

    public static void save(DCtxt root) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element ecu = write(doc, root);
        doc.appendChild(ecu);
        if (!root.m_templates.isEmpty()) {
            Element schema = doc.createElement("schema");
            root.m_templates.values().forEach(t -> schema.appendChild(doc.importNode(t, true)));
            ecu.insertBefore(schema, ecu.getFirstChild());
        }
        Transformer out = TransformerFactory.newInstance().newTransformer();
        out.setOutputProperty(OutputKeys.INDENT, "yes");
        out.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        out.transform(new DOMSource(doc), new StreamResult(root.m_file));
    }

    /** The file the tree was loaded from. */
    public static File fileOf(DCtxt node) {
        return node.root().m_file;
    }

    /** A schema attribute of the node, such as the target of the ECU or the release of a module. */
    public static String getAttribute(DCtxt node, String name) {
        return node.m_attributes.get(name);
    }

    static void readChildren(Element element, DCtxt parent) {
        for (Element child = first(element); child != null; child = next(child)) {
            parent.m_children.add(read(child, parent));
        }
    }

    private static DCtxt read(Element element, DCtxt parent) {
        String kind = element.getTagName();
        String name = element.hasAttribute("name") ? element.getAttribute("name") : parent.m_name;
        String def = kind.equals(DCtxt.MODULE) ? element.getAttribute("type")
                : DCtxt.LST.equals(parent.m_kind) ? parent.m_name : name;
        DCtxt node = new DCtxt(kind, name, def);
        node.m_parent = parent;
        node.m_type = kind.equals(DCtxt.VAR) ? element.getAttribute("type") : null;
        node.m_value = element.hasAttribute("value") ? element.getAttribute("value") : null;
        node.m_enabled = !"false".equals(element.getAttribute("enabled"));
        readAttributes(element, node);
        readChildren(element, node);
        return node;
    }

    private static void readAttributes(Element element, DCtxt node) {
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node a = element.getAttributes().item(i);
            if (!OWN.contains(a.getNodeName()) || node.m_kind.equals(DCtxt.MODULE) && a.getNodeName().equals("type")) {
                node.m_attributes.put(a.getNodeName(), a.getNodeValue());
            }
        }
    }

    private static Element write(Document doc, DCtxt node) {
        Element element = doc.createElement(node.m_kind);
        if (!(DCtxt.REF.equals(node.m_kind) && node.m_parent != null && DCtxt.LST.equals(node.m_parent.m_kind))) {
            element.setAttribute("name", node.m_name);
        }
        if (node.m_type != null) {
            element.setAttribute("type", node.m_type);
        }
        if (node.m_value != null) {
            element.setAttribute("value", node.m_value);
        }
        if (!node.m_enabled) {
            element.setAttribute("enabled", "false");
        }
        for (Map.Entry<String, String> a : node.m_attributes.entrySet()) {
            element.setAttribute(a.getKey(), a.getValue());
        }
        node.m_children.forEach(c -> element.appendChild(write(doc, c)));
        return element;
    }

    private static Element first(Node node) {
        return skipText(node.getFirstChild());
    }

    private static Element next(Node node) {
        return skipText(node.getNextSibling());
    }

    private static void stripText(Node node) {
        for (Node n = node.getFirstChild(), next; n != null; n = next) {
            next = n.getNextSibling();
            if (n.getNodeType() == Node.TEXT_NODE) {
                node.removeChild(n);
            } else {
                stripText(n);
            }
        }
    }

    private static Element skipText(Node node) {
        Node n = node;
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }
}
