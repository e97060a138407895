/*
 * Maps fixed key strings to text held in a single resource bundle that is registered under a short
 * name. A static initializer registers that bundle with ResourceHandler when the class is first
 * initialized, so any accessor call finds it in place. The ID_ constants hold the key strings.
 * Each key has a pair of static accessors that pass the same bundle name, class loader and key
 * either to the inherited getLocalizedMessage or to the inherited getMessage, followed by any
 * parameters in their declared order. Two DUMMY overloads build text straight from toString
 * without any bundle lookup.
 */
package lorlara.tresos.canwizard.generated.nls;

import lorlara.tresos.lib2.nls.NLS;
import lorlara.tresos.lib2.util.ResourceHandler;

/**
 * NLS string class for the CanWizardNLS localization bundle file.
 */
@SuppressWarnings("javadoc")
public class CanWizardNLS extends NLS {
  
  /**
   * Short registration name shared by the static initializer and every accessor. The initializer
   * binds it to a fully qualified base name, and each lookup then refers to the bundle only by
   * this short name. If this value and the one used at registration ever differ, the accessors
   * would ask ResourceHandler for a name it was never given.
   */
  private static final String RESOURCE_BUNDLE = "CanWizardNLS";

  static {
    // Java runs this block once, during class initialization, which happens before the first
    // static accessor call on this class. That ordering is what guarantees registration precedes
    // every lookup. The loader passed here is the one each accessor passes again, so registration
    // and lookups resolve the bundle through the same class loader. The ID_ fields are
    // compile-time constants, so another class reading one of them gets the value inlined and does
    // not trigger this block. Only an accessor call or other non-constant use does.
    ResourceHandler.registerResourceBundle(RESOURCE_BUNDLE, "lorlara.tresos.canwizard.generated.resources.CanWizardNLS", CanWizardNLS.class.getClassLoader());
  }

  // ========= Constants corresponding to the property keys in the NLS source file =========

  public static final String ID_LABEL_COMBO_CTRS = "LABEL_COMBO_CTRS";
  /**
   * Each ID_ constant's value is its own name with the ID_ prefix removed, so
   * ID_LABEL_TEXT_CTRS_CLOCKRATE holds "LABEL_TEXT_CTRS_CLOCKRATE". The value, not the field name,
   * is the key sent to the bundle. Because these are compile-time constants, other classes that
   * reference them hold a copied value, and changing a value here takes effect there only after
   * those classes are recompiled.
   */
  public static final String ID_LABEL_TEXT_CTRS_CLOCKRATE = "LABEL_TEXT_CTRS_CLOCKRATE";
  /**
   * Keys from here through ID_LABEL_TABLE_PDUS_COL_BUF share the LABEL_TABLE_PDUS prefix. Their
   * accessors below take no parameters, so the bundle text is returned without any substituted
   * values.
   */
  public static final String ID_LABEL_TABLE_PDUS = "LABEL_TABLE_PDUS";
  public static final String ID_LABEL_TABLE_PDUS_COL_NAME = "LABEL_TABLE_PDUS_COL_NAME";
  public static final String ID_LABEL_TABLE_PDUS_COL_CCNAME = "LABEL_TABLE_PDUS_COL_CCNAME";
  public static final String ID_LABEL_TABLE_PDUS_COL_CANID = "LABEL_TABLE_PDUS_COL_CANID";
  public static final String ID_LABEL_TABLE_PDUS_COL_MAXCANID = "LABEL_TABLE_PDUS_COL_MAXCANID";
  public static final String ID_LABEL_TABLE_PDUS_COL_CANID_TYPE = "LABEL_TABLE_PDUS_COL_CANID_TYPE";
  public static final String ID_LABEL_TABLE_PDUS_COL_PROTOCOL = "LABEL_TABLE_PDUS_COL_PROTOCOL";
  public static final String ID_LABEL_TABLE_PDUS_COL_DIR = "LABEL_TABLE_PDUS_COL_DIR";
  public static final String ID_LABEL_TABLE_PDUS_COL_HOH = "LABEL_TABLE_PDUS_COL_HOH";
  public static final String ID_LABEL_TABLE_PDUS_COL_BUF = "LABEL_TABLE_PDUS_COL_BUF";
  /**
   * Keys from here through ID_LABEL_TABLE_HOHS_COL_MINFILTER_VALUE share the LABEL_TABLE_HOHS
   * prefix. Like the previous block, each of their accessors passes only the bundle name, loader
   * and key.
   */
  public static final String ID_LABEL_TABLE_HOHS = "LABEL_TABLE_HOHS";
  public static final String ID_LABEL_TABLE_HOHS_COL_NAME = "LABEL_TABLE_HOHS_COL_NAME";
  public static final String ID_LABEL_TABLE_HOHS_COL_CONTROLLER = "LABEL_TABLE_HOHS_COL_CONTROLLER";
  public static final String ID_LABEL_TABLE_HOHS_COL_HANDLE_TYPE = "LABEL_TABLE_HOHS_COL_HANDLE_TYPE";
  public static final String ID_LABEL_TABLE_HOHS_COL_CANID_TYPE = "LABEL_TABLE_HOHS_COL_CANID_TYPE";
  public static final String ID_LABEL_TABLE_HOHS_COL_DIR = "LABEL_TABLE_HOHS_COL_DIR";
  public static final String ID_LABEL_TABLE_HOHS_COL_PDU_COUNT = "LABEL_TABLE_HOHS_COL_PDU_COUNT";
  public static final String ID_LABEL_TABLE_HOHS_COL_TOTAL_PDU_COUNT = "LABEL_TABLE_HOHS_COL_TOTAL_PDU_COUNT";
  public static final String ID_LABEL_TABLE_HOHS_COL_FILTER_MASK = "LABEL_TABLE_HOHS_COL_FILTER_MASK";
  public static final String ID_LABEL_TABLE_HOHS_COL_INV_FILTER_MASK = "LABEL_TABLE_HOHS_COL_INV_FILTER_MASK";
  public static final String ID_LABEL_TABLE_HOHS_COL_FILTER_VALUE = "LABEL_TABLE_HOHS_COL_FILTER_VALUE";
  public static final String ID_LABEL_TABLE_HOHS_COL_MINFILTER_MASK = "LABEL_TABLE_HOHS_COL_MINFILTER_MASK";
  public static final String ID_LABEL_TABLE_HOHS_COL_MINFILTER_VALUE = "LABEL_TABLE_HOHS_COL_MINFILTER_VALUE";
  /**
   * ID_LABEL_BUTTON_ASSIGN and ID_LABEL_ASSIGN are two separate keys. Each has its own accessor
   * pair, and the bundle may hold different text for each.
   */
  public static final String ID_LABEL_BUTTON_ASSIGN = "LABEL_BUTTON_ASSIGN";
  public static final String ID_LABEL_ASSIGN = "LABEL_ASSIGN";
  public static final String ID_LABEL_CLEAR_PDUS = "LABEL_CLEAR_PDUS";
  public static final String ID_LABEL_CLEAR_HOH = "LABEL_CLEAR_HOH";
  public static final String ID_LABEL_RES_HTHS = "LABEL_RES_HTHS";
  public static final String ID_LABEL_MSGBOX_ERROR = "LABEL_MSGBOX_ERROR";
  public static final String ID_LABEL_MSGBOX_INFO = "LABEL_MSGBOX_INFO";
  /**
   * The LABEL_PDU_HOH_FILTER key and its three _VAL_ variants (NONE, HOH, PDU) are independent
   * entries. Nothing in this class ties them together beyond the shared name prefix.
   */
  public static final String ID_LABEL_PDU_HOH_FILTER = "LABEL_PDU_HOH_FILTER";
  public static final String ID_LABEL_PDU_HOH_FILTER_VAL_NONE = "LABEL_PDU_HOH_FILTER_VAL_NONE";
  public static final String ID_LABEL_PDU_HOH_FILTER_VAL_HOH = "LABEL_PDU_HOH_FILTER_VAL_HOH";
  public static final String ID_LABEL_PDU_HOH_FILTER_VAL_PDU = "LABEL_PDU_HOH_FILTER_VAL_PDU";
  public static final String ID_LABEL_TIGHTEN_FILTER_MASK = "LABEL_TIGHTEN_FILTER_MASK";
  public static final String ID_LABEL_BULK_CHANGE = "LABEL_BULK_CHANGE";
  public static final String ID_LABEL_BULK_CHANGE_DESCRIPTION = "LABEL_BULK_CHANGE_DESCRIPTION";
  public static final String ID_LABEL_BULK_CHANGE_DESCRIPTION_DETAILED = "LABEL_BULK_CHANGE_DESCRIPTION_DETAILED";
  /**
   * This is one of the keys whose accessors take arguments. Its pair forwards an Integer and then
   * a String, so the bundle text for it is looked up together with those two values.
   */
  public static final String ID_LABEL_BULK_CHANGE_SELECTED_OBJECTS = "LABEL_BULK_CHANGE_SELECTED_OBJECTS";
  public static final String ID_LABEL_BUFFERASSIGNMENT_TITLE = "LABEL_BUFFERASSIGNMENT_TITLE";
  public static final String ID_LABEL_BUFFERASSIGNMENT_DESC = "LABEL_BUFFERASSIGNMENT_DESC";
  public static final String ID_LABEL_AUTO_ASSIGNMENT = "LABEL_AUTO_ASSIGNMENT";
  public static final String ID_LABEL_WRITE_OPTIONS = "LABEL_WRITE_OPTIONS";
  /**
   * The accessors for this key take one String parameter named ccName. The same parameter shape is
   * used for the two LABEL_CONTROLLER_CLOCK_RATE_ variants and for
   * MSGBOX_QUEST_RETRY_WITH_OVERLAPS.
   */
  public static final String ID_LABEL_CALCULATING_AUTO_ASSIGNMENT = "LABEL_CALCULATING_AUTO_ASSIGNMENT";
  /**
   * LABEL_HOH_SUMMARY and LABEL_PDU_SUMMARY share a parameter list of String, Integer, Integer.
   * LABEL_SUMMARY_UNASSIGNED and LABEL_PDU_SUMMARY_OVERLAP_HOHS take a single Integer.
   */
  public static final String ID_LABEL_HOH_SUMMARY = "LABEL_HOH_SUMMARY";
  public static final String ID_LABEL_SUMMARY_UNASSIGNED = "LABEL_SUMMARY_UNASSIGNED";
  public static final String ID_LABEL_PDU_SUMMARY = "LABEL_PDU_SUMMARY";
  public static final String ID_LABEL_PDU_SUMMARY_OVERLAP_HOHS = "LABEL_PDU_SUMMARY_OVERLAP_HOHS";
  public static final String ID_LABEL_SUMMARY_ALL_CTRS = "LABEL_SUMMARY_ALL_CTRS";
  public static final String ID_LABEL_MIXED_HTHS = "LABEL_MIXED_HTHS";
  public static final String ID_LABEL_SORT_HTHS_CANID = "LABEL_SORT_HTHS_CANID";
  public static final String ID_LABEL_SELECT_MULTI_CONFIG_DESC = "LABEL_SELECT_MULTI_CONFIG_DESC";
  public static final String ID_LABEL_SELECT_MULTI_CONFIG_TITLE = "LABEL_SELECT_MULTI_CONFIG_TITLE";
  public static final String ID_LABEL_MULTI_CONFIG_COMBO = "LABEL_MULTI_CONFIG_COMBO";
  public static final String ID_LABEL_CC_CONFIG = "LABEL_CC_CONFIG";
  /**
   * These two keys start with TOOL_TIP_ rather than LABEL_. Their accessor names follow the key
   * text exactly, so the accessors are named TOOL_TIP_... and NONLS_TOOL_TIP_....
   */
  public static final String ID_TOOL_TIP_CC_CONFIG_COMBO_DISABLED_SELECT_CC = "TOOL_TIP_CC_CONFIG_COMBO_DISABLED_SELECT_CC";
  public static final String ID_TOOL_TIP_CC_CONFIG_COMBO_DISABLED_NO_CC_CONFIGS_AVAILABLE = "TOOL_TIP_CC_CONFIG_COMBO_DISABLED_NO_CC_CONFIGS_AVAILABLE";
  public static final String ID_LABEL_BITTIMING_TITLE = "LABEL_BITTIMING_TITLE";
  public static final String ID_LABEL_BITTIMING_DESC = "LABEL_BITTIMING_DESC";
  public static final String ID_LABEL_TABLE_BTS_CAN = "LABEL_TABLE_BTS_CAN";
  public static final String ID_LABEL_TABLE_BTS_CANFD = "LABEL_TABLE_BTS_CANFD";
  /**
   * LABEL_BR_INFO and LABEL_BR_SYSREQ are the only keys in this range whose accessors take two
   * String parameters.
   */
  public static final String ID_LABEL_BR_INFO = "LABEL_BR_INFO";
  public static final String ID_LABEL_BR_SYSREQ = "LABEL_BR_SYSREQ";
  public static final String ID_LABEL_FILTER_SYS_REQS = "LABEL_FILTER_SYS_REQS";
  public static final String ID_LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_TITLE = "LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_TITLE";
  public static final String ID_LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_DESC = "LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_DESC";
  public static final String ID_LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_HINT = "LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_HINT";
  public static final String ID_LABEL_CONTROLLER_CLOCK_RATE = "LABEL_CONTROLLER_CLOCK_RATE";
  public static final String ID_LABEL_CONTROLLER_CLOCK_RATE_CPU_CLOCK_REF = "LABEL_CONTROLLER_CLOCK_RATE_CPU_CLOCK_REF";
  public static final String ID_LABEL_CONTROLLER_CLOCK_RATE_MANUAL = "LABEL_CONTROLLER_CLOCK_RATE_MANUAL";
  /**
   * The four keys from here through ID_MSGBOX_CONFIRM_CHANGE_TRCV_DELAY_COMP start with MSGBOX_,
   * and their accessors keep that prefix. The keys after them return to the LABEL_MSGBOX_ prefix
   * used by ID_LABEL_MSGBOX_ERROR and ID_LABEL_MSGBOX_INFO.
   */
  public static final String ID_MSGBOX_QUEST_RETRY_WITH_OVERLAPS = "MSGBOX_QUEST_RETRY_WITH_OVERLAPS";
  public static final String ID_MSGBOX_QUEST_AUTOASSIGN_HOH = "MSGBOX_QUEST_AUTOASSIGN_HOH";
  public static final String ID_MSGBOX_QUEST_CHANGE_CC_CONFIG = "MSGBOX_QUEST_CHANGE_CC_CONFIG";
  /**
   * This key has the longest parameter list among the accessors: three Strings, forwarded in the
   * order originalVal, newVal, valueRange.
   */
  public static final String ID_MSGBOX_CONFIRM_CHANGE_TRCV_DELAY_COMP = "MSGBOX_CONFIRM_CHANGE_TRCV_DELAY_COMP";
  public static final String ID_LABEL_MSGBOX_INVALID_CC_CLOCK_RATE_HEADER_TEXT = "LABEL_MSGBOX_INVALID_CC_CLOCK_RATE_HEADER_TEXT";
  public static final String ID_LABEL_MSGBOX_INVALID_CC_CLOCK_RATE_MESSAGE = "LABEL_MSGBOX_INVALID_CC_CLOCK_RATE_MESSAGE";

  /**
   * The first accessor of each pair calls the inherited getLocalizedMessage with RESOURCE_BUNDLE,
   * this class's own class loader and the ID_ key, and returns whatever that call returns. The
   * accessors are listed in the same order as the ID_ constants. Adding a key needs a constant
   * above, a matching pair here and an entry in the registered bundle.
   */
  public static final String LABEL_COMBO_CTRS() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_COMBO_CTRS); }
  /**
   * The NONLS_ counterpart passes the same bundle name, loader and key, and differs only in
   * calling the inherited getMessage instead of getLocalizedMessage. Every pair in this class
   * follows that single difference.
   */
  public static final String NONLS_LABEL_COMBO_CTRS() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_COMBO_CTRS); }

  /**
   * The loader argument is recomputed on every call through CanWizardNLS.class.getClassLoader().
   * It is the same loader object the static initializer registered the bundle with.
   */
  public static final String LABEL_TEXT_CTRS_CLOCKRATE() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TEXT_CTRS_CLOCKRATE); }
  public static final String NONLS_LABEL_TEXT_CTRS_CLOCKRATE() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TEXT_CTRS_CLOCKRATE); }

  /**
   * Returns the entry for LABEL_TABLE_PDUS. Its NONLS_ partner on the next line reads the same key
   * through getMessage.
   */
  public static final String LABEL_TABLE_PDUS() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS); }
  public static final String NONLS_LABEL_TABLE_PDUS() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS); }

  public static final String LABEL_TABLE_PDUS_COL_NAME() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_NAME); }
  public static final String NONLS_LABEL_TABLE_PDUS_COL_NAME() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_NAME); }

  public static final String LABEL_TABLE_PDUS_COL_CCNAME() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_CCNAME); }
  public static final String NONLS_LABEL_TABLE_PDUS_COL_CCNAME() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_CCNAME); }

  public static final String LABEL_TABLE_PDUS_COL_CANID() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_CANID); }
  public static final String NONLS_LABEL_TABLE_PDUS_COL_CANID() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_CANID); }

  public static final String LABEL_TABLE_PDUS_COL_MAXCANID() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_MAXCANID); }
  public static final String NONLS_LABEL_TABLE_PDUS_COL_MAXCANID() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_MAXCANID); }

  public static final String LABEL_TABLE_PDUS_COL_CANID_TYPE() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_CANID_TYPE); }
  public static final String NONLS_LABEL_TABLE_PDUS_COL_CANID_TYPE() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_CANID_TYPE); }

  public static final String LABEL_TABLE_PDUS_COL_PROTOCOL() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_PROTOCOL); }
  public static final String NONLS_LABEL_TABLE_PDUS_COL_PROTOCOL() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_PROTOCOL); }

  public static final String LABEL_TABLE_PDUS_COL_DIR() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_DIR); }
  public static final String NONLS_LABEL_TABLE_PDUS_COL_DIR() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_DIR); }

  /**
   * The PDU table column accessors from LABEL_TABLE_PDUS_COL_NAME through LABEL_TABLE_PDUS_COL_BUF
   * follow the order of their constants, and none of them takes arguments.
   */
  public static final String LABEL_TABLE_PDUS_COL_HOH() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_HOH); }
  public static final String NONLS_LABEL_TABLE_PDUS_COL_HOH() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_HOH); }

  public static final String LABEL_TABLE_PDUS_COL_BUF() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_BUF); }
  public static final String NONLS_LABEL_TABLE_PDUS_COL_BUF() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_PDUS_COL_BUF); }

  /**
   * Start of the HOH table accessors. Each one reads its key through the same bundle name and
   * loader used for the PDU table accessors above.
   */
  public static final String LABEL_TABLE_HOHS() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS); }
  public static final String NONLS_LABEL_TABLE_HOHS() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS); }

  public static final String LABEL_TABLE_HOHS_COL_NAME() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_NAME); }
  public static final String NONLS_LABEL_TABLE_HOHS_COL_NAME() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_NAME); }

  public static final String LABEL_TABLE_HOHS_COL_CONTROLLER() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_CONTROLLER); }
  public static final String NONLS_LABEL_TABLE_HOHS_COL_CONTROLLER() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_CONTROLLER); }

  public static final String LABEL_TABLE_HOHS_COL_HANDLE_TYPE() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_HANDLE_TYPE); }
  public static final String NONLS_LABEL_TABLE_HOHS_COL_HANDLE_TYPE() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_HANDLE_TYPE); }

  public static final String LABEL_TABLE_HOHS_COL_CANID_TYPE() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_CANID_TYPE); }
  public static final String NONLS_LABEL_TABLE_HOHS_COL_CANID_TYPE() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_CANID_TYPE); }

  public static final String LABEL_TABLE_HOHS_COL_DIR() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_DIR); }
  public static final String NONLS_LABEL_TABLE_HOHS_COL_DIR() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_DIR); }

  public static final String LABEL_TABLE_HOHS_COL_PDU_COUNT() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_PDU_COUNT); }
  public static final String NONLS_LABEL_TABLE_HOHS_COL_PDU_COUNT() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_PDU_COUNT); }

  public static final String LABEL_TABLE_HOHS_COL_TOTAL_PDU_COUNT() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_TOTAL_PDU_COUNT); }
  public static final String NONLS_LABEL_TABLE_HOHS_COL_TOTAL_PDU_COUNT() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_TOTAL_PDU_COUNT); }

  /**
   * LABEL_TABLE_HOHS_COL_FILTER_MASK and LABEL_TABLE_HOHS_COL_INV_FILTER_MASK are distinct keys. A
   * change to the text of one has no effect on the other.
   */
  public static final String LABEL_TABLE_HOHS_COL_FILTER_MASK() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_FILTER_MASK); }
  public static final String NONLS_LABEL_TABLE_HOHS_COL_FILTER_MASK() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_FILTER_MASK); }

  public static final String LABEL_TABLE_HOHS_COL_INV_FILTER_MASK() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_INV_FILTER_MASK); }
  public static final String NONLS_LABEL_TABLE_HOHS_COL_INV_FILTER_MASK() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_INV_FILTER_MASK); }

  public static final String LABEL_TABLE_HOHS_COL_FILTER_VALUE() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_FILTER_VALUE); }
  public static final String NONLS_LABEL_TABLE_HOHS_COL_FILTER_VALUE() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_FILTER_VALUE); }

  public static final String LABEL_TABLE_HOHS_COL_MINFILTER_MASK() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_MINFILTER_MASK); }
  public static final String NONLS_LABEL_TABLE_HOHS_COL_MINFILTER_MASK() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_MINFILTER_MASK); }

  public static final String LABEL_TABLE_HOHS_COL_MINFILTER_VALUE() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_MINFILTER_VALUE); }
  public static final String NONLS_LABEL_TABLE_HOHS_COL_MINFILTER_VALUE() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_HOHS_COL_MINFILTER_VALUE); }

  /**
   * Reads the LABEL_BUTTON_ASSIGN key. The LABEL_ASSIGN accessors on the following lines use a
   * different key, so the two texts can differ.
   */
  public static final String LABEL_BUTTON_ASSIGN() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BUTTON_ASSIGN); }
  public static final String NONLS_LABEL_BUTTON_ASSIGN() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BUTTON_ASSIGN); }

  public static final String LABEL_ASSIGN() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_ASSIGN); }
  public static final String NONLS_LABEL_ASSIGN() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_ASSIGN); }

  public static final String LABEL_CLEAR_PDUS() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_CLEAR_PDUS); }
  public static final String NONLS_LABEL_CLEAR_PDUS() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_CLEAR_PDUS); }

  public static final String LABEL_CLEAR_HOH() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_CLEAR_HOH); }
  public static final String NONLS_LABEL_CLEAR_HOH() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_CLEAR_HOH); }

  public static final String LABEL_RES_HTHS() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_RES_HTHS); }
  public static final String NONLS_LABEL_RES_HTHS() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_RES_HTHS); }

  /**
   * Both message-box labels here, ERROR and INFO, are plain lookups with no substituted values.
   */
  public static final String LABEL_MSGBOX_ERROR() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_MSGBOX_ERROR); }
  public static final String NONLS_LABEL_MSGBOX_ERROR() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_MSGBOX_ERROR); }

  public static final String LABEL_MSGBOX_INFO() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_MSGBOX_INFO); }
  public static final String NONLS_LABEL_MSGBOX_INFO() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_MSGBOX_INFO); }

  /**
   * The filter label and its NONE, HOH and PDU value accessors on the next lines are four separate
   * lookups that share only the bundle.
   */
  public static final String LABEL_PDU_HOH_FILTER() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_PDU_HOH_FILTER); }
  public static final String NONLS_LABEL_PDU_HOH_FILTER() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_PDU_HOH_FILTER); }

  public static final String LABEL_PDU_HOH_FILTER_VAL_NONE() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_PDU_HOH_FILTER_VAL_NONE); }
  public static final String NONLS_LABEL_PDU_HOH_FILTER_VAL_NONE() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_PDU_HOH_FILTER_VAL_NONE); }

  public static final String LABEL_PDU_HOH_FILTER_VAL_HOH() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_PDU_HOH_FILTER_VAL_HOH); }
  public static final String NONLS_LABEL_PDU_HOH_FILTER_VAL_HOH() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_PDU_HOH_FILTER_VAL_HOH); }

  public static final String LABEL_PDU_HOH_FILTER_VAL_PDU() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_PDU_HOH_FILTER_VAL_PDU); }
  public static final String NONLS_LABEL_PDU_HOH_FILTER_VAL_PDU() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_PDU_HOH_FILTER_VAL_PDU); }

  public static final String LABEL_TIGHTEN_FILTER_MASK() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TIGHTEN_FILTER_MASK); }
  public static final String NONLS_LABEL_TIGHTEN_FILTER_MASK() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TIGHTEN_FILTER_MASK); }

  /**
   * LABEL_BULK_CHANGE and its two description variants take no parameters. Only
   * LABEL_BULK_CHANGE_SELECTED_OBJECTS further down takes arguments.
   */
  public static final String LABEL_BULK_CHANGE() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BULK_CHANGE); }
  public static final String NONLS_LABEL_BULK_CHANGE() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BULK_CHANGE); }

  public static final String LABEL_BULK_CHANGE_DESCRIPTION() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BULK_CHANGE_DESCRIPTION); }
  public static final String NONLS_LABEL_BULK_CHANGE_DESCRIPTION() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BULK_CHANGE_DESCRIPTION); }

  public static final String LABEL_BULK_CHANGE_DESCRIPTION_DETAILED() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BULK_CHANGE_DESCRIPTION_DETAILED); }
  public static final String NONLS_LABEL_BULK_CHANGE_DESCRIPTION_DETAILED() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BULK_CHANGE_DESCRIPTION_DETAILED); }

  /**
   * Forwards selectedPDUCount and then selectedObjectType after the key, so the bundle entry is
   * resolved together with those two values in that order. Passing an int works through autoboxing
   * to the Integer parameter. For example, a call with 3 and "PDUs" sends the key followed by 3
   * and "PDUs".
   */
  public static final String LABEL_BULK_CHANGE_SELECTED_OBJECTS(Integer selectedPDUCount, String selectedObjectType) { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BULK_CHANGE_SELECTED_OBJECTS, selectedPDUCount, selectedObjectType); }
  /**
   * Same key and the same two values in the same order as the line above, routed to getMessage
   * instead of getLocalizedMessage.
   */
  public static final String NONLS_LABEL_BULK_CHANGE_SELECTED_OBJECTS(Integer selectedPDUCount, String selectedObjectType) { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BULK_CHANGE_SELECTED_OBJECTS, selectedPDUCount, selectedObjectType); }

  /**
   * The buffer-assignment title and description accessors are plain lookups. They are distinct
   * from the LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_ keys further down, which have their own
   * entries.
   */
  public static final String LABEL_BUFFERASSIGNMENT_TITLE() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BUFFERASSIGNMENT_TITLE); }
  public static final String NONLS_LABEL_BUFFERASSIGNMENT_TITLE() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BUFFERASSIGNMENT_TITLE); }

  public static final String LABEL_BUFFERASSIGNMENT_DESC() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BUFFERASSIGNMENT_DESC); }
  public static final String NONLS_LABEL_BUFFERASSIGNMENT_DESC() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BUFFERASSIGNMENT_DESC); }

  public static final String LABEL_AUTO_ASSIGNMENT() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_AUTO_ASSIGNMENT); }
  public static final String NONLS_LABEL_AUTO_ASSIGNMENT() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_AUTO_ASSIGNMENT); }

  public static final String LABEL_WRITE_OPTIONS() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_WRITE_OPTIONS); }
  public static final String NONLS_LABEL_WRITE_OPTIONS() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_WRITE_OPTIONS); }

  /**
   * Forwards ccName as the only value after the key. Callers supply the name to be used in the
   * text, and this class does not check or alter it.
   */
  public static final String LABEL_CALCULATING_AUTO_ASSIGNMENT(String ccName) { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_CALCULATING_AUTO_ASSIGNMENT, ccName); }
  /**
   * Same single ccName value as the localized accessor above, sent through getMessage.
   */
  public static final String NONLS_LABEL_CALCULATING_AUTO_ASSIGNMENT(String ccName) { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_CALCULATING_AUTO_ASSIGNMENT, ccName); }

  /**
   * Forwards ctr, total and unassigned in that order. LABEL_PDU_SUMMARY below uses the same
   * three-parameter shape with its own key, so a caller switching between the two passes identical
   * arguments.
   */
  public static final String LABEL_HOH_SUMMARY(String ctr, Integer total, Integer unassigned) { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_HOH_SUMMARY, ctr, total, unassigned); }
  /**
   * Same three values and the same order as the line above, through getMessage.
   */
  public static final String NONLS_LABEL_HOH_SUMMARY(String ctr, Integer total, Integer unassigned) { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_HOH_SUMMARY, ctr, total, unassigned); }

  /**
   * Takes only the unassigned count. Unlike LABEL_HOH_SUMMARY and LABEL_PDU_SUMMARY, no controller
   * name or total is forwarded.
   */
  public static final String LABEL_SUMMARY_UNASSIGNED(Integer unassigned) { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_SUMMARY_UNASSIGNED, unassigned); }
  public static final String NONLS_LABEL_SUMMARY_UNASSIGNED(Integer unassigned) { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_SUMMARY_UNASSIGNED, unassigned); }

  /**
   * Same parameter list as LABEL_HOH_SUMMARY, namely ctr, total and unassigned, but resolved
   * against the LABEL_PDU_SUMMARY key.
   */
  public static final String LABEL_PDU_SUMMARY(String ctr, Integer total, Integer unassigned) { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_PDU_SUMMARY, ctr, total, unassigned); }
  public static final String NONLS_LABEL_PDU_SUMMARY(String ctr, Integer total, Integer unassigned) { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_PDU_SUMMARY, ctr, total, unassigned); }

  /**
   * Forwards one Integer, overlapping, as the only value after the key.
   */
  public static final String LABEL_PDU_SUMMARY_OVERLAP_HOHS(Integer overlapping) { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_PDU_SUMMARY_OVERLAP_HOHS, overlapping); }
  public static final String NONLS_LABEL_PDU_SUMMARY_OVERLAP_HOHS(Integer overlapping) { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_PDU_SUMMARY_OVERLAP_HOHS, overlapping); }

  /**
   * Plain lookup with no values, sitting between the parameterized summary accessors above and the
   * HTH-related labels below.
   */
  public static final String LABEL_SUMMARY_ALL_CTRS() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_SUMMARY_ALL_CTRS); }
  public static final String NONLS_LABEL_SUMMARY_ALL_CTRS() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_SUMMARY_ALL_CTRS); }

  public static final String LABEL_MIXED_HTHS() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_MIXED_HTHS); }
  public static final String NONLS_LABEL_MIXED_HTHS() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_MIXED_HTHS); }

  public static final String LABEL_SORT_HTHS_CANID() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_SORT_HTHS_CANID); }
  public static final String NONLS_LABEL_SORT_HTHS_CANID() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_SORT_HTHS_CANID); }

  /**
   * The multi-config description, title and combo label accessors are three independent
   * no-argument lookups.
   */
  public static final String LABEL_SELECT_MULTI_CONFIG_DESC() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_SELECT_MULTI_CONFIG_DESC); }
  public static final String NONLS_LABEL_SELECT_MULTI_CONFIG_DESC() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_SELECT_MULTI_CONFIG_DESC); }

  public static final String LABEL_SELECT_MULTI_CONFIG_TITLE() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_SELECT_MULTI_CONFIG_TITLE); }
  public static final String NONLS_LABEL_SELECT_MULTI_CONFIG_TITLE() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_SELECT_MULTI_CONFIG_TITLE); }

  public static final String LABEL_MULTI_CONFIG_COMBO() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_MULTI_CONFIG_COMBO); }
  public static final String NONLS_LABEL_MULTI_CONFIG_COMBO() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_MULTI_CONFIG_COMBO); }

  /**
   * LABEL_CC_CONFIG takes no parameters. It is followed by the two tooltip pairs whose names keep
   * the TOOL_TIP_ key prefix.
   */
  public static final String LABEL_CC_CONFIG() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_CC_CONFIG); }
  public static final String NONLS_LABEL_CC_CONFIG() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_CC_CONFIG); }

  /**
   * The tooltip accessor is named exactly after its key text. Both tooltip pairs take no
   * parameters.
   */
  public static final String TOOL_TIP_CC_CONFIG_COMBO_DISABLED_SELECT_CC() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_TOOL_TIP_CC_CONFIG_COMBO_DISABLED_SELECT_CC); }
  public static final String NONLS_TOOL_TIP_CC_CONFIG_COMBO_DISABLED_SELECT_CC() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_TOOL_TIP_CC_CONFIG_COMBO_DISABLED_SELECT_CC); }

  public static final String TOOL_TIP_CC_CONFIG_COMBO_DISABLED_NO_CC_CONFIGS_AVAILABLE() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_TOOL_TIP_CC_CONFIG_COMBO_DISABLED_NO_CC_CONFIGS_AVAILABLE); }
  public static final String NONLS_TOOL_TIP_CC_CONFIG_COMBO_DISABLED_NO_CC_CONFIGS_AVAILABLE() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_TOOL_TIP_CC_CONFIG_COMBO_DISABLED_NO_CC_CONFIGS_AVAILABLE); }

  /**
   * The bit-timing title and description, and the CAN and CANFD table labels after them, are
   * no-argument lookups.
   */
  public static final String LABEL_BITTIMING_TITLE() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BITTIMING_TITLE); }
  public static final String NONLS_LABEL_BITTIMING_TITLE() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BITTIMING_TITLE); }

  public static final String LABEL_BITTIMING_DESC() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BITTIMING_DESC); }
  public static final String NONLS_LABEL_BITTIMING_DESC() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BITTIMING_DESC); }

  public static final String LABEL_TABLE_BTS_CAN() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_BTS_CAN); }
  public static final String NONLS_LABEL_TABLE_BTS_CAN() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_BTS_CAN); }

  public static final String LABEL_TABLE_BTS_CANFD() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_BTS_CANFD); }
  public static final String NONLS_LABEL_TABLE_BTS_CANFD() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_TABLE_BTS_CANFD); }

  /**
   * Forwards busType and then baudrate, both as Strings. Numeric rates have to be turned into text
   * by the caller before this call, because the parameter type is String.
   */
  public static final String LABEL_BR_INFO(String busType, String baudrate) { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BR_INFO, busType, baudrate); }
  /**
   * Same two String values in the same order, through getMessage.
   */
  public static final String NONLS_LABEL_BR_INFO(String busType, String baudrate) { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BR_INFO, busType, baudrate); }

  /**
   * Forwards reqLabel and then reqRange, both as Strings. It has the same shape as LABEL_BR_INFO
   * but uses a different key.
   */
  public static final String LABEL_BR_SYSREQ(String reqLabel, String reqRange) { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BR_SYSREQ, reqLabel, reqRange); }
  public static final String NONLS_LABEL_BR_SYSREQ(String reqLabel, String reqRange) { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_BR_SYSREQ, reqLabel, reqRange); }

  /**
   * Plain lookup for LABEL_FILTER_SYS_REQS, with nothing substituted.
   */
  public static final String LABEL_FILTER_SYS_REQS() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_FILTER_SYS_REQS); }
  public static final String NONLS_LABEL_FILTER_SYS_REQS() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_FILTER_SYS_REQS); }

  /**
   * The three LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_ accessors (TITLE, DESC, HINT) take no
   * arguments and are separate from the earlier LABEL_BUFFERASSIGNMENT_ keys.
   */
  public static final String LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_TITLE() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_TITLE); }
  public static final String NONLS_LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_TITLE() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_TITLE); }

  public static final String LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_DESC() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_DESC); }
  public static final String NONLS_LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_DESC() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_DESC); }

  public static final String LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_HINT() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_HINT); }
  public static final String NONLS_LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_HINT() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_AUTOCONFIGURE_BUFFER_ASSIGNMENT_EDITOR_HINT); }

  /**
   * Forwards one String, clockRateHint, after the key. The two _CPU_CLOCK_REF and _MANUAL variants
   * below take a ccName instead.
   */
  public static final String LABEL_CONTROLLER_CLOCK_RATE(String clockRateHint) { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_CONTROLLER_CLOCK_RATE, clockRateHint); }
  public static final String NONLS_LABEL_CONTROLLER_CLOCK_RATE(String clockRateHint) { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_CONTROLLER_CLOCK_RATE, clockRateHint); }

  /**
   * Forwards ccName after its own key. The _MANUAL pair below has the identical signature, so the
   * key alone decides which bundle text is returned.
   */
  public static final String LABEL_CONTROLLER_CLOCK_RATE_CPU_CLOCK_REF(String ccName) { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_CONTROLLER_CLOCK_RATE_CPU_CLOCK_REF, ccName); }
  public static final String NONLS_LABEL_CONTROLLER_CLOCK_RATE_CPU_CLOCK_REF(String ccName) { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_CONTROLLER_CLOCK_RATE_CPU_CLOCK_REF, ccName); }

  /**
   * Same ccName parameter as the _CPU_CLOCK_REF pair, resolved against the _MANUAL key.
   */
  public static final String LABEL_CONTROLLER_CLOCK_RATE_MANUAL(String ccName) { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_CONTROLLER_CLOCK_RATE_MANUAL, ccName); }
  public static final String NONLS_LABEL_CONTROLLER_CLOCK_RATE_MANUAL(String ccName) { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_CONTROLLER_CLOCK_RATE_MANUAL, ccName); }

  /**
   * Forwards ccName after the MSGBOX_QUEST_RETRY_WITH_OVERLAPS key. The two MSGBOX_QUEST_ pairs
   * after it take no parameters.
   */
  public static final String MSGBOX_QUEST_RETRY_WITH_OVERLAPS(String ccName) { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_MSGBOX_QUEST_RETRY_WITH_OVERLAPS, ccName); }
  public static final String NONLS_MSGBOX_QUEST_RETRY_WITH_OVERLAPS(String ccName) { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_MSGBOX_QUEST_RETRY_WITH_OVERLAPS, ccName); }

  /**
   * No values are forwarded here. The text comes from the bundle entry alone.
   */
  public static final String MSGBOX_QUEST_AUTOASSIGN_HOH() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_MSGBOX_QUEST_AUTOASSIGN_HOH); }
  public static final String NONLS_MSGBOX_QUEST_AUTOASSIGN_HOH() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_MSGBOX_QUEST_AUTOASSIGN_HOH); }

  public static final String MSGBOX_QUEST_CHANGE_CC_CONFIG() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_MSGBOX_QUEST_CHANGE_CC_CONFIG); }
  public static final String NONLS_MSGBOX_QUEST_CHANGE_CC_CONFIG() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_MSGBOX_QUEST_CHANGE_CC_CONFIG); }

  /**
   * Forwards originalVal, newVal and valueRange in that order. Swapping the first two arguments at
   * a call site would still compile, because all three are Strings.
   */
  public static final String MSGBOX_CONFIRM_CHANGE_TRCV_DELAY_COMP(String originalVal, String newVal, String valueRange) { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_MSGBOX_CONFIRM_CHANGE_TRCV_DELAY_COMP, originalVal, newVal, valueRange); }
  /**
   * Same three Strings in the same order as the localized accessor, through getMessage.
   */
  public static final String NONLS_MSGBOX_CONFIRM_CHANGE_TRCV_DELAY_COMP(String originalVal, String newVal, String valueRange) { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_MSGBOX_CONFIRM_CHANGE_TRCV_DELAY_COMP, originalVal, newVal, valueRange); }

  /**
   * The header-text and message accessors for the invalid clock-rate box are two separate
   * no-argument lookups, each with its own key.
   */
  public static final String LABEL_MSGBOX_INVALID_CC_CLOCK_RATE_HEADER_TEXT() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_MSGBOX_INVALID_CC_CLOCK_RATE_HEADER_TEXT); }
  public static final String NONLS_LABEL_MSGBOX_INVALID_CC_CLOCK_RATE_HEADER_TEXT() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_MSGBOX_INVALID_CC_CLOCK_RATE_HEADER_TEXT); }

  /**
   * Last accessor pair. It is followed only by the DUMMY overloads, which do not use
   * RESOURCE_BUNDLE or any ID_ key.
   */
  public static final String LABEL_MSGBOX_INVALID_CC_CLOCK_RATE_MESSAGE() { return getLocalizedMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_MSGBOX_INVALID_CC_CLOCK_RATE_MESSAGE); }
  public static final String NONLS_LABEL_MSGBOX_INVALID_CC_CLOCK_RATE_MESSAGE() { return getMessage(RESOURCE_BUNDLE, CanWizardNLS.class.getClassLoader(), ID_LABEL_MSGBOX_INVALID_CC_CLOCK_RATE_MESSAGE); }

  // Plain string form of a single argument, bypassing the resource bundle
  public static final String DUMMY(Object arg) {
    // Java picks this overload over the varargs one whenever exactly one non-array argument is
    // given, for example DUMMY(42) returns "42". A null argument throws NullPointerException,
    // because toString is called on it directly.
    return arg.toString();
  }

  // Comma-separated string form of all arguments, bypassing the resource bundle
  public static final String DUMMY(Object... args) {
    // Each call builds its own buffer, so calls share no state.
    StringBuffer result = new StringBuffer();
    // With zero arguments, such as DUMMY(), the single-argument overload does not apply, so this
    // method runs, skips the block and returns an empty string.
    if (args.length > 0) {
      // The first element is appended without a separator so that the output never starts with ",
      // ". A null element, whether here or in the loop, throws NullPointerException from toString.
      result.append(args[0].toString());
      // Starting the loop at index 1 and writing ", " before each later element puts separators
      // only between items. For example, arguments 1, "a" and true give "1, a, true", with no
      // trailing comma.
      for (int i = 1; i < args.length; i++) {
        result.append(", ");
        result.append(args[i].toString());
      }
    }
    // Returns the joined text. For a single element reaching this method, the result is that
    // element's toString output with no separator.
    return result.toString();
  }

}
