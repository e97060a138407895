// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.guidedconfig.api.backend;

import lorlara.tresos.guidedconfig.api.context.ECUConfigContext;
import lorlara.tresos.guidedconfig.api.memento.AbstractMementoFactory;
import lorlara.tresos.guidedconfig.api.memento.Memento;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs backends on one project: hands them the ECU configuration context and keeps their
 * persistent mementos in the project folder, one file per memento factory (line
 * {@code path@attribute=value}), so that wizards sharing a factory share what they stored.
 */
public class BackendRunner {
    private final Map<String, Object> m_contexts;
    private final File m_folder;

    public BackendRunner(ECUConfigContext context, File projectFolder) {
        m_contexts = Map.of("ECUConfigContext", context);
        m_folder = projectFolder;
    }

    public Map<String, Object> getContexts() {
        return m_contexts;
    }

    Memento restoreMemento(AbstractMementoFactory factory, String id) {
        Memento root = factory.getMemento(null, id);
        File file = file(factory);
        if (file.isFile()) {
            try {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    int at = line.indexOf('@');
                    int eq = line.indexOf('=', at);
                    Memento memento = root.setMemento(line.substring(0, at));
                    memento.setString(line.substring(at + 1, eq), unescape(line.substring(eq + 1)));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return root;
    }

    /** Saves the persistent mementos of the backend. */
    public void saveMementos(AbstractBackend backend) throws IOException {
        List<String> lines = new ArrayList<>();
        collect(backend.getMemento(), "", lines);
        Files.write(file(backend.doGetMementoFactory()).toPath(), lines, StandardCharsets.UTF_8);
    }

    private static void collect(Memento memento, String path, List<String> lines) {
        if (memento.isPersistent()) {
            memento.getAttributes().forEach((key, value) -> {
                if (memento.isPersistentAttribute(key) && value != null) {
                    lines.add(path + "@" + key + "=" + value.replace("\\", "\\\\").replace("\n", "\\n"));
                }
            });
            for (Memento child : memento.getChildren()) {
                collect(child, path + "/" + child.getName(), lines);
            }
        }
    }

    private static String unescape(String value) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i) == 'n' ? '\n' : value.charAt(i);
            }
            b.append(c);
        }
        return b.toString();
    }

    private File file(AbstractMementoFactory factory) {
        return new File(m_folder, factory.getClass().getSimpleName() + ".mementos");
    }
}
