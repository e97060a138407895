// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.autosar2.api.ecuresource;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.api.model.ModelFile;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The hardware resources of a target and derivate: the file {@code <target>_<derivate>.properties}
 * beside the project's configuration. List values are comma-separated.
 */
public class EcuResourceProperties {
    private final Properties m_props = new Properties();

    private EcuResourceProperties() {
    }

    /** The properties of the target and derivate, or null when the project has none. */
    public static EcuResourceProperties getEcuResourceProperties(DCtxt ecuRoot, String target, String derivate) {
        File file = new File(ModelFile.fileOf(ecuRoot).getParentFile(), target + "_" + derivate + ".properties");
        if (!file.isFile()) {
            return null;
        }
        EcuResourceProperties ret = new EcuResourceProperties();
        try (Reader in = new FileReader(file)) {
            ret.m_props.load(in);
        } catch (IOException e) {
            return null;
        }
        return ret;
    }

    public boolean has(String key) {
        return m_props.containsKey(key);
    }

    public String get(String key) {
        String value = m_props.getProperty(key);
        return value == null ? null : value.trim();
    }

    public List<String> list(String key) {
        String value = get(key);
        if (value == null) {
            return null;
        }
        List<String> ret = new ArrayList<>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                ret.add(item.trim());
            }
        }
        return ret;
    }
}
