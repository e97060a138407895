// Stand-in for the configuration studio (host) that runs the CAN wizard plug-in: not the host's code.
package lorlara.tresos.tresosdb.api.model;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.api.model.ModelFile;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibex4can.cantopology.IAbstractCanCommunicationControllerAttributes;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibex4can.cantopology.ICanCommunicationController;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibex4can.cantopology.ICanControllerConfigurationRequirements;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibex4can.cantopology.ICanControllerFdConfigurationRequirements;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.coretopology.ICommunicationController;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.coretopology.IEcuInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The system model of a project: the file {@code system.xml} beside its configuration, made of
 * nested {@code package} elements with {@code ecu} elements holding {@code canController}
 * elements; their {@code requirements} and {@code fdRequirements} children carry the timing
 * requirements as attributes named after the getters (e.g. {@code minSamplePoint}).
 */
public class DataModelAccess {
    private DataModelAccess() {
    }

    public static List<IEntity> getRootsFromAutosarModel(DCtxt ecuRoot) {
        List<IEntity> ret = new ArrayList<>();
        File file = new File(ModelFile.fileOf(ecuRoot).getParentFile(), "system.xml");
        if (file.isFile()) {
            try {
                ret.add(new Package(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement()));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return ret;
    }

    private static List<Element> children(Element element, String tag) {
        List<Element> ret = new ArrayList<>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                ret.add((Element) n);
            }
        }
        return ret;
    }

    private static final class Package implements IAUTOSAR, IARPackage {
        private final Element m_element;

        Package(Element element) {
            m_element = element;
        }

        @Override
        public Map<String, IARPackage> getArPackages() {
            Map<String, IARPackage> ret = new LinkedHashMap<>();
            children(m_element, "package").forEach(e -> ret.put(e.getAttribute("name"), new Package(e)));
            return ret;
        }

        @Override
        public Map<String, IEcuInstance> getEcuInstances() {
            Map<String, IEcuInstance> ret = new LinkedHashMap<>();
            for (Element ecu : children(m_element, "ecu")) {
                Map<String, ICommunicationController> ccs = new LinkedHashMap<>();
                children(ecu, "canController").forEach(e -> ccs.put(e.getAttribute("name"), new CanController(e)));
                ret.put(ecu.getAttribute("name"), () -> ccs);
            }
            return ret;
        }
    }

    private static final class CanController implements ICanCommunicationController {
        private final Element m_element;

        CanController(Element element) {
            m_element = element;
        }

        @Override
        public String getShortName() {
            return m_element.getAttribute("name");
        }

        @Override
        public IAbstractCanCommunicationControllerAttributes getCanControllerAttributes() {
            List<Element> req = children(m_element, "requirements");
            List<Element> fd = children(m_element, "fdRequirements");
            return new Requirements(req.isEmpty() ? m_element : req.get(0), fd.isEmpty() ? null : new Requirements(fd.get(0), null));
        }
    }

    private static final class Requirements implements ICanControllerConfigurationRequirements, ICanControllerFdConfigurationRequirements {
        private final Element m_element;
        private final Requirements m_fd;

        Requirements(Element element, Requirements fd) {
            m_element = element;
            m_fd = fd;
        }

        private boolean has(String name) {
            return m_element.hasAttribute(name);
        }

        private double get(String name) {
            return Double.parseDouble(m_element.getAttribute(name));
        }

        @Override
        public boolean isCanControllerFdRequirementsValid() {
            return m_fd != null;
        }

        @Override
        public ICanControllerFdConfigurationRequirements getCanControllerFdRequirements() {
            return m_fd;
        }

        @Override
        public boolean isMinNumberOfTimeQuantaPerBitValid() {
            return has("minNumberOfTimeQuantaPerBit");
        }

        @Override
        public double getMinNumberOfTimeQuantaPerBit() {
            return get("minNumberOfTimeQuantaPerBit");
        }

        @Override
        public boolean isMaxNumberOfTimeQuantaPerBitValid() {
            return has("maxNumberOfTimeQuantaPerBit");
        }

        @Override
        public double getMaxNumberOfTimeQuantaPerBit() {
            return get("maxNumberOfTimeQuantaPerBit");
        }

        @Override
        public boolean isMinSamplePointValid() {
            return has("minSamplePoint");
        }

        @Override
        public double getMinSamplePoint() {
            return get("minSamplePoint");
        }

        @Override
        public boolean isMaxSamplePointValid() {
            return has("maxSamplePoint");
        }

        @Override
        public double getMaxSamplePoint() {
            return get("maxSamplePoint");
        }

        @Override
        public boolean isMinSyncJumpWidthValid() {
            return has("minSyncJumpWidth");
        }

        @Override
        public double getMinSyncJumpWidth() {
            return get("minSyncJumpWidth");
        }

        @Override
        public boolean isMaxSyncJumpWidthValid() {
            return has("maxSyncJumpWidth");
        }

        @Override
        public double getMaxSyncJumpWidth() {
            return get("maxSyncJumpWidth");
        }

        @Override
        public boolean isMinTrcvDelayCompensationOffsetValid() {
            return has("minTrcvDelayCompensationOffset");
        }

        @Override
        public double getMinTrcvDelayCompensationOffset() {
            return get("minTrcvDelayCompensationOffset");
        }

        @Override
        public boolean isMaxTrcvDelayCompensationOffsetValid() {
            return has("maxTrcvDelayCompensationOffset");
        }

        @Override
        public double getMaxTrcvDelayCompensationOffset() {
            return get("maxTrcvDelayCompensationOffset");
        }

        @Override
        public boolean isTxBitRateSwitchValid() {
            return has("txBitRateSwitch");
        }

        @Override
        public boolean getTxBitRateSwitch() {
            return Boolean.parseBoolean(m_element.getAttribute("txBitRateSwitch"));
        }
    }
}
