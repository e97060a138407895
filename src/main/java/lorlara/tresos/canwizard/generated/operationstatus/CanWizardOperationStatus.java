/*
 * Defines the CAN wizard's report messages as a subclass of APIOperationStatus. Each message pairs
 * a code string with a static factory method. The code comes from registering a name, a "CANAS_n"
 * id and a severity with OperationStatusRegistry. The factory method puts its arguments into an
 * Object array and builds a new status. A static block registers the message resource bundle under
 * the class's simple name, the same string getResourceBundleName returns. The nested factory
 * builds a status from a code alone and takes the severity from the registry, not from a literal.
 */
package lorlara.tresos.canwizard.generated.operationstatus;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.IOperationStatusFactory;
import lorlara.tresos.lib2.util.ResourceHandler;
import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import java.util.Date;

import org.eclipse.core.runtime.IStatus;

/**
 * Report messages of Can wizard
 */
public class CanWizardOperationStatus extends APIOperationStatus {

   /**
    * Prefix for every id registered below. It is a compile-time constant, so CODEPREFIX + "_1"
    * folds to "CANAS_1" and is usable no matter where a registration sits in the initialization
    * order. The annotation only silences the Eclipse compiler's "hiding" warning for this field.
    */
   @SuppressWarnings("hiding")
   public final static String CODEPREFIX = "CANAS";

   /**
    * Builds statuses when only a code string and its parameters are at hand. The static factory
    * methods below each fix a severity literal. This factory does not: it asks
    * OperationStatusRegistry for the severity stored when the code was registered.
    */
   public static class CanWizardOperationStatusFactory implements
      IOperationStatusFactory<CanWizardOperationStatus>
   {
      /**
       * Creates a status with no timestamp and userStatus false, through the protected constructor
       * that the nested class may call. For example, newStatus(CODE_NO_HOHS_FOUND, new Object[0])
       * gets the severity registered for that code, IStatus.ERROR, and passes params through
       * unchanged.
       */
      public CanWizardOperationStatus newStatus(String code, Object[] params) {
         return new CanWizardOperationStatus(code, 
            OperationStatusRegistry.getSeverity(CanWizardOperationStatus.class, code), params, false);
      }

      /**
       * Same as the two-argument form, but it calls the five-argument constructor so the caller's
       * Date reaches the superclass together with the registered severity.
       */
      public CanWizardOperationStatus newStatus(String code, Object[] params, Date timestamp) {
         return new CanWizardOperationStatus(code, 
            OperationStatusRegistry.getSeverity(CanWizardOperationStatus.class, code), params, false, timestamp);
      }

      /**
       * Returns the class literal that both newStatus methods also pass to getSeverity, telling
       * users of IOperationStatusFactory which status type this factory yields.
       */
      public Class<CanWizardOperationStatus> getOperationStatusClass() {
         return CanWizardOperationStatus.class;
      }
   }

   static {
      // Runs once when the class is initialized. Because the block sits before every CODE_ field,
      // it runs before any message code is registered. It binds the bundle base name given here to
      // the key CanWizardOperationStatus.class.getSimpleName() and supplies this class's loader
      // for finding it. Renaming the class would change this key but not the literal in
      // getResourceBundleName, so the two would no longer agree.
      ResourceHandler.registerResourceBundle(
         CanWizardOperationStatus.class.getSimpleName(),
         "lorlara.tresos.canwizard.generated.resources.APIOperationStatus",
         CanWizardOperationStatus.class.getClassLoader());
   }

   /**
    * Used by every static factory method and by newStatus without a timestamp. The factory methods
    * here always pass an array, an empty one when the message takes no arguments. userStatus is
    * false in every call made in this class.
    */
   protected CanWizardOperationStatus(String code, int severity, Object[] parameters, boolean userStatus) {
      super(code, severity, parameters, userStatus);
   }

   /**
    * Carries an explicit timestamp; in this class only the timestamp overload of newStatus calls
    * it.
    */
   public CanWizardOperationStatus(String code, int severity, Object[] parameters, boolean userStatus, Date timestamp) {
      super(code, severity, parameters, userStatus, timestamp);
   }

   /**
    * Returns the same string the static block used as the bundle key; the key there is computed
    * from the class, but here it is a literal.
    */
   public String getResourceBundleName() {
      return "CanWizardOperationStatus";
   }

   /**
    * Registers the name COULD_NOT_RETRIEVE_PROPERTY with id "CANAS_1" and severity ERROR. The
    * returned string is kept as the code that the method below passes to the constructor. Every
    * CODE_ field follows this pattern and is set once, in declaration order, at class
    * initialization.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_COULD_NOT_RETRIEVE_PROPERTY =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "COULD_NOT_RETRIEVE_PROPERTY", CODEPREFIX + "_1", IStatus.ERROR);
   /**
    * Puts its single argument into slot 0 of the parameter array. The severity literal here
    * repeats the registered one. Keep the two equal, because statuses built through the nested
    * factory take the registered value instead.
    */
   public static final CanWizardOperationStatus COULD_NOT_RETRIEVE_PROPERTY(String param) {
      return new CanWizardOperationStatus(
         CODE_COULD_NOT_RETRIEVE_PROPERTY, IStatus.ERROR, new Object[] { param }, false);
   }

   /**
    * Id "CANAS_2". The ids in this list are not consecutive ("_3" never appears), so a new message
    * needs a suffix not already used here.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_COULD_NOT_RETRIEVE_PROPERTIES_FILE =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "COULD_NOT_RETRIEVE_PROPERTIES_FILE", CODEPREFIX + "_2", IStatus.ERROR);
   /**
    * Takes no arguments and passes an empty array rather than null, so whoever reads the
    * parameters of this status gets an array.
    */
   public static final CanWizardOperationStatus COULD_NOT_RETRIEVE_PROPERTIES_FILE() {
      return new CanWizardOperationStatus(
         CODE_COULD_NOT_RETRIEVE_PROPERTIES_FILE, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_4", severity ERROR; the code string comes from the registry call, not from the name
    * literal itself.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_UNKNOWN_HANDLE_TYPE_ENUM_VALUE =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "UNKNOWN_HANDLE_TYPE_ENUM_VALUE", CODEPREFIX + "_4", IStatus.ERROR);
   /**
    * Array order is param1 then param2. Swapping the arguments at a call site swaps which slot
    * each value fills.
    */
   public static final CanWizardOperationStatus UNKNOWN_HANDLE_TYPE_ENUM_VALUE(String param1, String param2) {
      return new CanWizardOperationStatus(
         CODE_UNKNOWN_HANDLE_TYPE_ENUM_VALUE, IStatus.ERROR, new Object[] { param1, param2 }, false);
   }

   /**
    * Id "CANAS_5", ERROR; its factory takes one argument, unlike the two-argument entry above.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_UNKNOWN_HANDLE_TYPE_ENUM =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "UNKNOWN_HANDLE_TYPE_ENUM", CODEPREFIX + "_5", IStatus.ERROR);
   public static final CanWizardOperationStatus UNKNOWN_HANDLE_TYPE_ENUM(String param) {
      return new CanWizardOperationStatus(
         CODE_UNKNOWN_HANDLE_TYPE_ENUM, IStatus.ERROR, new Object[] { param }, false);
   }

   /**
    * First WARNING entry. ASSIGNMENT_WARNING_UNASSIGNED_MCU_HOH("h") yields the code registered
    * for "CANAS_6", severity IStatus.WARNING and parameters {"h"}.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_ASSIGNMENT_WARNING_UNASSIGNED_MCU_HOH =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "ASSIGNMENT_WARNING_UNASSIGNED_MCU_HOH", CODEPREFIX + "_6", IStatus.WARNING);
   public static final CanWizardOperationStatus ASSIGNMENT_WARNING_UNASSIGNED_MCU_HOH(String hohname) {
      return new CanWizardOperationStatus(
         CODE_ASSIGNMENT_WARNING_UNASSIGNED_MCU_HOH, IStatus.WARNING, new Object[] { hohname }, false);
   }

   /**
    * Id "CANAS_7", severity ERROR; registered and built with the same IStatus constant.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_ASSIGNMENT_ERROR_NO_HOH_IS_ASSIGNED_TO_CC =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "ASSIGNMENT_ERROR_NO_HOH_IS_ASSIGNED_TO_CC", CODEPREFIX + "_7", IStatus.ERROR);
   /**
    * The one argument goes into slot 0 as given; no check is made here for null or empty text.
    */
   public static final CanWizardOperationStatus ASSIGNMENT_ERROR_NO_HOH_IS_ASSIGNED_TO_CC(String cc) {
      return new CanWizardOperationStatus(
         CODE_ASSIGNMENT_ERROR_NO_HOH_IS_ASSIGNED_TO_CC, IStatus.ERROR, new Object[] { cc }, false);
   }

   /**
    * Id "CANAS_8", ERROR; after it the ids jump to "_11".
    */
   @SuppressWarnings("hiding")
   public final static String CODE_HOH_PDUS_ASSIGNED_TO_DIFFERENT_CC =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "HOH_PDUS_ASSIGNED_TO_DIFFERENT_CC", CODEPREFIX + "_8", IStatus.ERROR);
   /**
    * Four parameters in fixed order: hoh in slot 0, cc1 in 1, pdu in 2, cc2 in 3. A call with the
    * controllers swapped would report them reversed.
    */
   public static final CanWizardOperationStatus HOH_PDUS_ASSIGNED_TO_DIFFERENT_CC(String hoh, String cc1, String pdu, String cc2) {
      return new CanWizardOperationStatus(
         CODE_HOH_PDUS_ASSIGNED_TO_DIFFERENT_CC, IStatus.ERROR, new Object[] { hoh, cc1, pdu, cc2 }, false);
   }

   /**
    * Id "CANAS_11", ERROR, with no message arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_HOH_TO_GROUP_ASSIGNMENT_ERROR =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "HOH_TO_GROUP_ASSIGNMENT_ERROR", CODEPREFIX + "_11", IStatus.ERROR);
   public static final CanWizardOperationStatus HOH_TO_GROUP_ASSIGNMENT_ERROR() {
      return new CanWizardOperationStatus(
         CODE_HOH_TO_GROUP_ASSIGNMENT_ERROR, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Registered with severity WARNING, and the method below also uses WARNING, whatever the name
    * suggests. Severity comes only from these constants.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_ASSIGNMENT_ERROR_NOT_ENOUGH_RESSOURCES =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "ASSIGNMENT_ERROR_NOT_ENOUGH_RESSOURCES", CODEPREFIX + "_12", IStatus.WARNING);
   /**
    * Single argument in slot 0; WARNING matches the registration above.
    */
   public static final CanWizardOperationStatus ASSIGNMENT_ERROR_NOT_ENOUGH_RESSOURCES(String hoh) {
      return new CanWizardOperationStatus(
         CODE_ASSIGNMENT_ERROR_NOT_ENOUGH_RESSOURCES, IStatus.WARNING, new Object[] { hoh }, false);
   }

   /**
    * Id "CANAS_13", ERROR, no arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_COULD_NOT_RETRIEVE_ARVERSION_CANIF =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "COULD_NOT_RETRIEVE_ARVERSION_CANIF", CODEPREFIX + "_13", IStatus.ERROR);
   public static final CanWizardOperationStatus COULD_NOT_RETRIEVE_ARVERSION_CANIF() {
      return new CanWizardOperationStatus(
         CODE_COULD_NOT_RETRIEVE_ARVERSION_CANIF, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_14", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_COULD_NOT_RETRIEVE_BACKEND_FOR_CAN =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "COULD_NOT_RETRIEVE_BACKEND_FOR_CAN", CODEPREFIX + "_14", IStatus.ERROR);
   /**
    * The version string goes into slot 0 exactly as passed; no formatting or parsing happens here.
    */
   public static final CanWizardOperationStatus COULD_NOT_RETRIEVE_BACKEND_FOR_CAN(String version) {
      return new CanWizardOperationStatus(
         CODE_COULD_NOT_RETRIEVE_BACKEND_FOR_CAN, IStatus.ERROR, new Object[] { version }, false);
   }

   /**
    * Id "CANAS_15", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_COULD_NOT_FIND_CORRESPONDING_CAN_CTR =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "COULD_NOT_FIND_CORRESPONDING_CAN_CTR", CODEPREFIX + "_15", IStatus.ERROR);
   public static final CanWizardOperationStatus COULD_NOT_FIND_CORRESPONDING_CAN_CTR(String ctr) {
      return new CanWizardOperationStatus(
         CODE_COULD_NOT_FIND_CORRESPONDING_CAN_CTR, IStatus.ERROR, new Object[] { ctr }, false);
   }

   /**
    * Id "CANAS_16", ERROR, argument-free; its factory method passes an empty array.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_NO_CANIF_CONTROLLERS_FOUND =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "NO_CANIF_CONTROLLERS_FOUND", CODEPREFIX + "_16", IStatus.ERROR);
   public static final CanWizardOperationStatus NO_CANIF_CONTROLLERS_FOUND() {
      return new CanWizardOperationStatus(
         CODE_NO_CANIF_CONTROLLERS_FOUND, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_18", WARNING; the id "_17" is not used in this list.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_HOH_UNASSIGNED =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "HOH_UNASSIGNED", CODEPREFIX + "_18", IStatus.WARNING);
   /**
    * No arguments, so every status from this method carries an empty parameter array and severity
    * WARNING.
    */
   public static final CanWizardOperationStatus HOH_UNASSIGNED() {
      return new CanWizardOperationStatus(
         CODE_HOH_UNASSIGNED, IStatus.WARNING, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_19", ERROR, no arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_NO_HOHS_FOUND =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "NO_HOHS_FOUND", CODEPREFIX + "_19", IStatus.ERROR);
   public static final CanWizardOperationStatus NO_HOHS_FOUND() {
      return new CanWizardOperationStatus(
         CODE_NO_HOHS_FOUND, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_20", ERROR; the factory takes one argument.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_NO_HOH_CONFIG_FOR_CC =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "NO_HOH_CONFIG_FOR_CC", CODEPREFIX + "_20", IStatus.ERROR);
   public static final CanWizardOperationStatus NO_HOH_CONFIG_FOR_CC(String cc) {
      return new CanWizardOperationStatus(
         CODE_NO_HOH_CONFIG_FOR_CC, IStatus.ERROR, new Object[] { cc }, false);
   }

   /**
    * Id "CANAS_22", WARNING; the next entry continues with "_23".
    */
   @SuppressWarnings("hiding")
   public final static String CODE_HOH_NOT_ASSIGNED_TO_CTR =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "HOH_NOT_ASSIGNED_TO_CTR", CODEPREFIX + "_22", IStatus.WARNING);
   public static final CanWizardOperationStatus HOH_NOT_ASSIGNED_TO_CTR(String ctr) {
      return new CanWizardOperationStatus(
         CODE_HOH_NOT_ASSIGNED_TO_CTR, IStatus.WARNING, new Object[] { ctr }, false);
   }

   /**
    * Id "CANAS_23", WARNING, with one argument passed below.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_INVALID_FILTER_MASK =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "INVALID_FILTER_MASK", CODEPREFIX + "_23", IStatus.WARNING);
   public static final CanWizardOperationStatus INVALID_FILTER_MASK(String ctr) {
      return new CanWizardOperationStatus(
         CODE_INVALID_FILTER_MASK, IStatus.WARNING, new Object[] { ctr }, false);
   }

   /**
    * Id "CANAS_25", ERROR; it pairs with the two-argument "_26" entry below, which carries one
    * more slot.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_UNKNOWN_HOH_CANID_TYPE_ENUM =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "UNKNOWN_HOH_CANID_TYPE_ENUM", CODEPREFIX + "_25", IStatus.ERROR);
   public static final CanWizardOperationStatus UNKNOWN_HOH_CANID_TYPE_ENUM(String param) {
      return new CanWizardOperationStatus(
         CODE_UNKNOWN_HOH_CANID_TYPE_ENUM, IStatus.ERROR, new Object[] { param }, false);
   }

   /**
    * Id "CANAS_26", ERROR, two arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_UNKNOWN_PDU_CANID_TYPE_ENUM_VALUE =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "UNKNOWN_PDU_CANID_TYPE_ENUM_VALUE", CODEPREFIX + "_26", IStatus.ERROR);
   /**
    * param1 goes to slot 0 and param2 to slot 1.
    */
   public static final CanWizardOperationStatus UNKNOWN_PDU_CANID_TYPE_ENUM_VALUE(String param1, String param2) {
      return new CanWizardOperationStatus(
         CODE_UNKNOWN_PDU_CANID_TYPE_ENUM_VALUE, IStatus.ERROR, new Object[] { param1, param2 }, false);
   }

   /**
    * Id "CANAS_27", ERROR, one argument.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_UNKNOWN_PDU_CANID_TYPE_ENUM =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "UNKNOWN_PDU_CANID_TYPE_ENUM", CODEPREFIX + "_27", IStatus.ERROR);
   public static final CanWizardOperationStatus UNKNOWN_PDU_CANID_TYPE_ENUM(String param) {
      return new CanWizardOperationStatus(
         CODE_UNKNOWN_PDU_CANID_TYPE_ENUM, IStatus.ERROR, new Object[] { param }, false);
   }

   /**
    * Id "CANAS_29", ERROR, no arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_INVALID_CONFIGURATION =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "INVALID_CONFIGURATION", CODEPREFIX + "_29", IStatus.ERROR);
   public static final CanWizardOperationStatus INVALID_CONFIGURATION() {
      return new CanWizardOperationStatus(
         CODE_INVALID_CONFIGURATION, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_30", ERROR, no arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_PDU_ASSIGNMENT_DIFFERENT_DIRECTION =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "PDU_ASSIGNMENT_DIFFERENT_DIRECTION", CODEPREFIX + "_30", IStatus.ERROR);
   public static final CanWizardOperationStatus PDU_ASSIGNMENT_DIFFERENT_DIRECTION() {
      return new CanWizardOperationStatus(
         CODE_PDU_ASSIGNMENT_DIFFERENT_DIRECTION, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_31", ERROR. This entry and the next two each take no arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_SELECT_ONE_PDU =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "SELECT_ONE_PDU", CODEPREFIX + "_31", IStatus.ERROR);
   public static final CanWizardOperationStatus SELECT_ONE_PDU() {
      return new CanWizardOperationStatus(
         CODE_SELECT_ONE_PDU, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_32", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_SELECT_ONE_HOH =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "SELECT_ONE_HOH", CODEPREFIX + "_32", IStatus.ERROR);
   public static final CanWizardOperationStatus SELECT_ONE_HOH() {
      return new CanWizardOperationStatus(
         CODE_SELECT_ONE_HOH, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_33", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_ASSIGNMENT_MULTIPLE_CCS =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "ASSIGNMENT_MULTIPLE_CCS", CODEPREFIX + "_33", IStatus.ERROR);
   public static final CanWizardOperationStatus ASSIGNMENT_MULTIPLE_CCS() {
      return new CanWizardOperationStatus(
         CODE_ASSIGNMENT_MULTIPLE_CCS, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_34", ERROR, no arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_ASSIGNMENT_NO_CCS =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "ASSIGNMENT_NO_CCS", CODEPREFIX + "_34", IStatus.ERROR);
   public static final CanWizardOperationStatus ASSIGNMENT_NO_CCS() {
      return new CanWizardOperationStatus(
         CODE_ASSIGNMENT_NO_CCS, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_35", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_ASSIGNMENT_NO_BUFFER_SHARING_ALLOWED =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "ASSIGNMENT_NO_BUFFER_SHARING_ALLOWED", CODEPREFIX + "_35", IStatus.ERROR);
   public static final CanWizardOperationStatus ASSIGNMENT_NO_BUFFER_SHARING_ALLOWED() {
      return new CanWizardOperationStatus(
         CODE_ASSIGNMENT_NO_BUFFER_SHARING_ALLOWED, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_36", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_ASSIGNMENT_NO_FILTER_POSSIBLE =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "ASSIGNMENT_NO_FILTER_POSSIBLE", CODEPREFIX + "_36", IStatus.ERROR);
   public static final CanWizardOperationStatus ASSIGNMENT_NO_FILTER_POSSIBLE() {
      return new CanWizardOperationStatus(
         CODE_ASSIGNMENT_NO_FILTER_POSSIBLE, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_37", ERROR; the ids then jump to "_40".
    */
   @SuppressWarnings("hiding")
   public final static String CODE_ASSIGNMENT_DIRECTION_NOT_POSSIBLE =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "ASSIGNMENT_DIRECTION_NOT_POSSIBLE", CODEPREFIX + "_37", IStatus.ERROR);
   public static final CanWizardOperationStatus ASSIGNMENT_DIRECTION_NOT_POSSIBLE() {
      return new CanWizardOperationStatus(
         CODE_ASSIGNMENT_DIRECTION_NOT_POSSIBLE, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_40", WARNING, one argument.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_UNASSIGNED_PDUS_LEFT =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "UNASSIGNED_PDUS_LEFT", CODEPREFIX + "_40", IStatus.WARNING);
   /**
    * The single string goes into slot 0; a caller that wants several items reported must join them
    * into this one string first.
    */
   public static final CanWizardOperationStatus UNASSIGNED_PDUS_LEFT(String param) {
      return new CanWizardOperationStatus(
         CODE_UNASSIGNED_PDUS_LEFT, IStatus.WARNING, new Object[] { param }, false);
   }

   /**
    * Id "CANAS_42", ERROR, no arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_MULTIPLE_HOHS_SELECTED =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "MULTIPLE_HOHS_SELECTED", CODEPREFIX + "_42", IStatus.ERROR);
   public static final CanWizardOperationStatus MULTIPLE_HOHS_SELECTED() {
      return new CanWizardOperationStatus(
         CODE_MULTIPLE_HOHS_SELECTED, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_43", WARNING.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_USELESS_FILTER_MASKS =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "USELESS_FILTER_MASKS", CODEPREFIX + "_43", IStatus.WARNING);
   public static final CanWizardOperationStatus USELESS_FILTER_MASKS(String param) {
      return new CanWizardOperationStatus(
         CODE_USELESS_FILTER_MASKS, IStatus.WARNING, new Object[] { param }, false);
   }

   /**
    * First INFO entry, id "CANAS_44"; it is registered and built with IStatus.INFO.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_HOH_UNASSIGNED_DELETING =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "HOH_UNASSIGNED_DELETING", CODEPREFIX + "_44", IStatus.INFO);
   public static final CanWizardOperationStatus HOH_UNASSIGNED_DELETING(String param) {
      return new CanWizardOperationStatus(
         CODE_HOH_UNASSIGNED_DELETING, IStatus.INFO, new Object[] { param }, false);
   }

   /**
    * Id "CANAS_49", ERROR, no arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_AUTOASS_INTERNAL_ERROR =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "AUTOASS_INTERNAL_ERROR", CODEPREFIX + "_49", IStatus.ERROR);
   public static final CanWizardOperationStatus AUTOASS_INTERNAL_ERROR() {
      return new CanWizardOperationStatus(
         CODE_AUTOASS_INTERNAL_ERROR, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_50", ERROR; the factory takes an int rather than a string.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_AUTOASS_NOT_ENOUGH_INDIVIDUAL_RX_HOHS =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "AUTOASS_NOT_ENOUGH_INDIVIDUAL_RX_HOHS", CODEPREFIX + "_50", IStatus.ERROR);
   /**
    * The int is boxed with new Integer so it can sit in the Object array. A count of 3 becomes an
    * Integer equal to 3 in slot 0, and negative or zero values pass through unchanged.
    */
   public static final CanWizardOperationStatus AUTOASS_NOT_ENOUGH_INDIVIDUAL_RX_HOHS(int missingHOHs) {
      return new CanWizardOperationStatus(
         CODE_AUTOASS_NOT_ENOUGH_INDIVIDUAL_RX_HOHS, IStatus.ERROR, new Object[] { new Integer(missingHOHs) }, false);
   }

   /**
    * Id "CANAS_51", ERROR, no arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_AUTOASS_NOT_ENOUGH_TX_HOHS =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "AUTOASS_NOT_ENOUGH_TX_HOHS", CODEPREFIX + "_51", IStatus.ERROR);
   public static final CanWizardOperationStatus AUTOASS_NOT_ENOUGH_TX_HOHS() {
      return new CanWizardOperationStatus(
         CODE_AUTOASS_NOT_ENOUGH_TX_HOHS, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_52", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_AUTOASS_NOT_ENOUGH_SHARED_RX_HOHS =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "AUTOASS_NOT_ENOUGH_SHARED_RX_HOHS", CODEPREFIX + "_52", IStatus.ERROR);
   /**
    * Boxes its int the same way as the "_50" entry: for 2 the parameters are {Integer 2}.
    */
   public static final CanWizardOperationStatus AUTOASS_NOT_ENOUGH_SHARED_RX_HOHS(int missingHOHs) {
      return new CanWizardOperationStatus(
         CODE_AUTOASS_NOT_ENOUGH_SHARED_RX_HOHS, IStatus.ERROR, new Object[] { new Integer(missingHOHs) }, false);
   }

   /**
    * Id "CANAS_53", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_COULD_NOT_WRITE_HOH_TO_CONFIG =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "COULD_NOT_WRITE_HOH_TO_CONFIG", CODEPREFIX + "_53", IStatus.ERROR);
   public static final CanWizardOperationStatus COULD_NOT_WRITE_HOH_TO_CONFIG(String param) {
      return new CanWizardOperationStatus(
         CODE_COULD_NOT_WRITE_HOH_TO_CONFIG, IStatus.ERROR, new Object[] { param }, false);
   }

   /**
    * Id "CANAS_54", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_AUTOASS_NOT_ENOUGH_TX_HOHS_RES =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "AUTOASS_NOT_ENOUGH_TX_HOHS_RES", CODEPREFIX + "_54", IStatus.ERROR);
   public static final CanWizardOperationStatus AUTOASS_NOT_ENOUGH_TX_HOHS_RES(String autoAssOption) {
      return new CanWizardOperationStatus(
         CODE_AUTOASS_NOT_ENOUGH_TX_HOHS_RES, IStatus.ERROR, new Object[] { autoAssOption }, false);
   }

   /**
    * Id "CANAS_55", ERROR, two arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_AUTOASS_NOT_ENOUGH_TX_HOHS_RES_NO_MIXED =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "AUTOASS_NOT_ENOUGH_TX_HOHS_RES_NO_MIXED", CODEPREFIX + "_55", IStatus.ERROR);
   /**
    * autoAssOption goes to slot 0 and mixedHTH to slot 1.
    */
   public static final CanWizardOperationStatus AUTOASS_NOT_ENOUGH_TX_HOHS_RES_NO_MIXED(String autoAssOption, String mixedHTH) {
      return new CanWizardOperationStatus(
         CODE_AUTOASS_NOT_ENOUGH_TX_HOHS_RES_NO_MIXED, IStatus.ERROR, new Object[] { autoAssOption, mixedHTH }, false);
   }

   /**
    * Id "CANAS_57", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_AUTOASS_NO_RX_HOH_SOLUTION_FOUND =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "AUTOASS_NO_RX_HOH_SOLUTION_FOUND", CODEPREFIX + "_57", IStatus.ERROR);
   public static final CanWizardOperationStatus AUTOASS_NO_RX_HOH_SOLUTION_FOUND(String param) {
      return new CanWizardOperationStatus(
         CODE_AUTOASS_NO_RX_HOH_SOLUTION_FOUND, IStatus.ERROR, new Object[] { param }, false);
   }

   /**
    * Id "CANAS_59", ERROR, two arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_FAULTY_FILTERMASK =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "FAULTY_FILTERMASK", CODEPREFIX + "_59", IStatus.ERROR);
   public static final CanWizardOperationStatus FAULTY_FILTERMASK(String param1, String param2) {
      return new CanWizardOperationStatus(
         CODE_FAULTY_FILTERMASK, IStatus.ERROR, new Object[] { param1, param2 }, false);
   }

   /**
    * Id "CANAS_60", WARNING.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_ASSIGN_PDU_BY_HAND =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "ASSIGN_PDU_BY_HAND", CODEPREFIX + "_60", IStatus.WARNING);
   public static final CanWizardOperationStatus ASSIGN_PDU_BY_HAND(String param1) {
      return new CanWizardOperationStatus(
         CODE_ASSIGN_PDU_BY_HAND, IStatus.WARNING, new Object[] { param1 }, false);
   }

   /**
    * Id "CANAS_61", ERROR, two arguments in the order given.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_COULD_NOT_WRITE_FILTERMASK =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "COULD_NOT_WRITE_FILTERMASK", CODEPREFIX + "_61", IStatus.ERROR);
   public static final CanWizardOperationStatus COULD_NOT_WRITE_FILTERMASK(String param1, String param2) {
      return new CanWizardOperationStatus(
         CODE_COULD_NOT_WRITE_FILTERMASK, IStatus.ERROR, new Object[] { param1, param2 }, false);
   }

   /**
    * Id "CANAS_62", INFO, no arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_WRITING_CONFIGURATION =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "WRITING_CONFIGURATION", CODEPREFIX + "_62", IStatus.INFO);
   public static final CanWizardOperationStatus WRITING_CONFIGURATION() {
      return new CanWizardOperationStatus(
         CODE_WRITING_CONFIGURATION, IStatus.INFO, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_63", INFO.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_ASSIGNING_PDU_TO_CTR =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "ASSIGNING_PDU_TO_CTR", CODEPREFIX + "_63", IStatus.INFO);
   /**
    * Two string slots: param1 first, param2 second.
    */
   public static final CanWizardOperationStatus ASSIGNING_PDU_TO_CTR(String param1, String param2) {
      return new CanWizardOperationStatus(
         CODE_ASSIGNING_PDU_TO_CTR, IStatus.INFO, new Object[] { param1, param2 }, false);
   }

   /**
    * Id "CANAS_64". Registered as ERROR, and the factory below also builds it as ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_AUTOASS_ABORT_USER =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "AUTOASS_ABORT_USER", CODEPREFIX + "_64", IStatus.ERROR);
   public static final CanWizardOperationStatus AUTOASS_ABORT_USER(String param) {
      return new CanWizardOperationStatus(
         CODE_AUTOASS_ABORT_USER, IStatus.ERROR, new Object[] { param }, false);
   }

   /**
    * Id "CANAS_65", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_AUTOASS_NO_UNASSIGNED_PDUS =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "AUTOASS_NO_UNASSIGNED_PDUS", CODEPREFIX + "_65", IStatus.ERROR);
   public static final CanWizardOperationStatus AUTOASS_NO_UNASSIGNED_PDUS(String param) {
      return new CanWizardOperationStatus(
         CODE_AUTOASS_NO_UNASSIGNED_PDUS, IStatus.ERROR, new Object[] { param }, false);
   }

   /**
    * Id "CANAS_66", ERROR, unlike the WARNING entry "_40".
    */
   @SuppressWarnings("hiding")
   public final static String CODE_UNASSIGNED_RANGE_PDUS_LEFT =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "UNASSIGNED_RANGE_PDUS_LEFT", CODEPREFIX + "_66", IStatus.ERROR);
   public static final CanWizardOperationStatus UNASSIGNED_RANGE_PDUS_LEFT(String param) {
      return new CanWizardOperationStatus(
         CODE_UNASSIGNED_RANGE_PDUS_LEFT, IStatus.ERROR, new Object[] { param }, false);
   }

   /**
    * Id "CANAS_67", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_ILLEGAL_CANID_RANGE =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "ILLEGAL_CANID_RANGE", CODEPREFIX + "_67", IStatus.ERROR);
   /**
    * Three slots: the pdu string, then the two ints boxed. For ("P", 256, 511) the array is {"P",
    * Integer 256, Integer 511}. No check is made here that canIdMin is at most canIdMax.
    */
   public static final CanWizardOperationStatus ILLEGAL_CANID_RANGE(String pdu, int canIdMin, int canIdMax) {
      return new CanWizardOperationStatus(
         CODE_ILLEGAL_CANID_RANGE, IStatus.ERROR, new Object[] { pdu, new Integer(canIdMin), new Integer(canIdMax) }, false);
   }

   /**
    * Id "CANAS_68", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_CANID_RANGE_CONFLICT_HOHS =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "CANID_RANGE_CONFLICT_HOHS", CODEPREFIX + "_68", IStatus.ERROR);
   /**
    * Four slots: pdu, the boxed minimum, the boxed maximum, then fullHOHs. For ("P", 1, 5, "H1")
    * the array is {"P", 1, 5, "H1"}.
    */
   public static final CanWizardOperationStatus CANID_RANGE_CONFLICT_HOHS(String pdu, int canIdMin, int canIdMax, String fullHOHs) {
      return new CanWizardOperationStatus(
         CODE_CANID_RANGE_CONFLICT_HOHS, IStatus.ERROR, new Object[] { pdu, new Integer(canIdMin), new Integer(canIdMax), fullHOHs }, false);
   }

   /**
    * Id "CANAS_69", ERROR, with an int count.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_AUTOASS_NOT_ENOUGH_RX_HOHS_MUX =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "AUTOASS_NOT_ENOUGH_RX_HOHS_MUX", CODEPREFIX + "_69", IStatus.ERROR);
   /**
    * Boxes missingHOHs into slot 0, as the other count-taking entries do.
    */
   public static final CanWizardOperationStatus AUTOASS_NOT_ENOUGH_RX_HOHS_MUX(int missingHOHs) {
      return new CanWizardOperationStatus(
         CODE_AUTOASS_NOT_ENOUGH_RX_HOHS_MUX, IStatus.ERROR, new Object[] { new Integer(missingHOHs) }, false);
   }

   /**
    * Id "CANAS_70", ERROR, two arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_AUTOASS_OVERLAPPING_RX_MUX_PDUS =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "AUTOASS_OVERLAPPING_RX_MUX_PDUS", CODEPREFIX + "_70", IStatus.ERROR);
   public static final CanWizardOperationStatus AUTOASS_OVERLAPPING_RX_MUX_PDUS(String pdu1, String pdu2) {
      return new CanWizardOperationStatus(
         CODE_AUTOASS_OVERLAPPING_RX_MUX_PDUS, IStatus.ERROR, new Object[] { pdu1, pdu2 }, false);
   }

   /**
    * Id "CANAS_71", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_INVALID_RANGE =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "INVALID_RANGE", CODEPREFIX + "_71", IStatus.ERROR);
   public static final CanWizardOperationStatus INVALID_RANGE(String param1) {
      return new CanWizardOperationStatus(
         CODE_INVALID_RANGE, IStatus.ERROR, new Object[] { param1 }, false);
   }

   /**
    * Id "CANAS_73", INFO, three arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_RX_PDU_PROCESSED_BY_MORE_THAN_ONE_PDU =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "RX_PDU_PROCESSED_BY_MORE_THAN_ONE_PDU", CODEPREFIX + "_73", IStatus.INFO);
   /**
    * param1, param2 and param3 fill slots 0, 1 and 2 in that order.
    */
   public static final CanWizardOperationStatus RX_PDU_PROCESSED_BY_MORE_THAN_ONE_PDU(String param1, String param2, String param3) {
      return new CanWizardOperationStatus(
         CODE_RX_PDU_PROCESSED_BY_MORE_THAN_ONE_PDU, IStatus.INFO, new Object[] { param1, param2, param3 }, false);
   }

   /**
    * Id "CANAS_74", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_AUTOASS_MIXED_TX_HOHS =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "AUTOASS_MIXED_TX_HOHS", CODEPREFIX + "_74", IStatus.ERROR);
   public static final CanWizardOperationStatus AUTOASS_MIXED_TX_HOHS(String optionName) {
      return new CanWizardOperationStatus(
         CODE_AUTOASS_MIXED_TX_HOHS, IStatus.ERROR, new Object[] { optionName }, false);
   }

   /**
    * Id "CANAS_75", WARNING.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_MULTIPLE_HTH_REFS_IN_BUFFER_CONFIG =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "MULTIPLE_HTH_REFS_IN_BUFFER_CONFIG", CODEPREFIX + "_75", IStatus.WARNING);
   public static final CanWizardOperationStatus MULTIPLE_HTH_REFS_IN_BUFFER_CONFIG(String bufferConfig) {
      return new CanWizardOperationStatus(
         CODE_MULTIPLE_HTH_REFS_IN_BUFFER_CONFIG, IStatus.WARNING, new Object[] { bufferConfig }, false);
   }

   /**
    * Id "CANAS_76". Registered as ERROR, with no arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_CONFIG_TIME_SUPPORT_ENABLED =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "CONFIG_TIME_SUPPORT_ENABLED", CODEPREFIX + "_76", IStatus.ERROR);
   public static final CanWizardOperationStatus CONFIG_TIME_SUPPORT_ENABLED() {
      return new CanWizardOperationStatus(
         CODE_CONFIG_TIME_SUPPORT_ENABLED, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_77", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_NO_MULTI_CONFIG_AVAILABLE =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "NO_MULTI_CONFIG_AVAILABLE", CODEPREFIX + "_77", IStatus.ERROR);
   public static final CanWizardOperationStatus NO_MULTI_CONFIG_AVAILABLE() {
      return new CanWizardOperationStatus(
         CODE_NO_MULTI_CONFIG_AVAILABLE, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_78", ERROR, no arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_NO_CTRL_DRV_CFG_REF =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "NO_CTRL_DRV_CFG_REF", CODEPREFIX + "_78", IStatus.ERROR);
   public static final CanWizardOperationStatus NO_CTRL_DRV_CFG_REF() {
      return new CanWizardOperationStatus(
         CODE_NO_CTRL_DRV_CFG_REF, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_79", WARNING; the PDUs arrive as one pre-joined string.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_HOH_SHARING_FOR_TX_PDUS_UNCHANGED =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "HOH_SHARING_FOR_TX_PDUS_UNCHANGED", CODEPREFIX + "_79", IStatus.WARNING);
   public static final CanWizardOperationStatus HOH_SHARING_FOR_TX_PDUS_UNCHANGED(String pduList) {
      return new CanWizardOperationStatus(
         CODE_HOH_SHARING_FOR_TX_PDUS_UNCHANGED, IStatus.WARNING, new Object[] { pduList }, false);
   }

   /**
    * Id "CANAS_80", ERROR, three arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_COULD_NOT_SET_CC_OF_SELECTED_OBJECTS =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "COULD_NOT_SET_CC_OF_SELECTED_OBJECTS", CODEPREFIX + "_80", IStatus.ERROR);
   /**
    * objectList in slot 0, type in slot 1, typeAssigned in slot 2.
    */
   public static final CanWizardOperationStatus COULD_NOT_SET_CC_OF_SELECTED_OBJECTS(String objectList, String type, String typeAssigned) {
      return new CanWizardOperationStatus(
         CODE_COULD_NOT_SET_CC_OF_SELECTED_OBJECTS, IStatus.ERROR, new Object[] { objectList, type, typeAssigned }, false);
   }

   /**
    * Id "CANAS_81", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_COULD_NOT_SET_CC_OF_SELECTED_CCHOHS =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "COULD_NOT_SET_CC_OF_SELECTED_CCHOHS", CODEPREFIX + "_81", IStatus.ERROR);
   public static final CanWizardOperationStatus COULD_NOT_SET_CC_OF_SELECTED_CCHOHS(String hohList) {
      return new CanWizardOperationStatus(
         CODE_COULD_NOT_SET_CC_OF_SELECTED_CCHOHS, IStatus.ERROR, new Object[] { hohList }, false);
   }

   /**
    * Id "CANAS_83". This starts a run of ERROR entries, "_83" to "_89", that share a single
    * controller argument, except for "_89", which takes none.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_BITTIMING_NO_CAN_CC_DEFAULT_BAUDRATE =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "BITTIMING_NO_CAN_CC_DEFAULT_BAUDRATE", CODEPREFIX + "_83", IStatus.ERROR);
   public static final CanWizardOperationStatus BITTIMING_NO_CAN_CC_DEFAULT_BAUDRATE(String cc) {
      return new CanWizardOperationStatus(
         CODE_BITTIMING_NO_CAN_CC_DEFAULT_BAUDRATE, IStatus.ERROR, new Object[] { cc }, false);
   }

   /**
    * Id "CANAS_84", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_BITTIMING_NO_CAN_CC_MCU_CLOCK_RATE =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "BITTIMING_NO_CAN_CC_MCU_CLOCK_RATE", CODEPREFIX + "_84", IStatus.ERROR);
   public static final CanWizardOperationStatus BITTIMING_NO_CAN_CC_MCU_CLOCK_RATE(String cc) {
      return new CanWizardOperationStatus(
         CODE_BITTIMING_NO_CAN_CC_MCU_CLOCK_RATE, IStatus.ERROR, new Object[] { cc }, false);
   }

   /**
    * Id "CANAS_85", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_BITTIMING_NO_CAN_CC_BAUDRATE =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "BITTIMING_NO_CAN_CC_BAUDRATE", CODEPREFIX + "_85", IStatus.ERROR);
   public static final CanWizardOperationStatus BITTIMING_NO_CAN_CC_BAUDRATE(String cc) {
      return new CanWizardOperationStatus(
         CODE_BITTIMING_NO_CAN_CC_BAUDRATE, IStatus.ERROR, new Object[] { cc }, false);
   }

   /**
    * Id "CANAS_86", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_BITTIMING_INVALID_CAN_CC_BAUDRATE =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "BITTIMING_INVALID_CAN_CC_BAUDRATE", CODEPREFIX + "_86", IStatus.ERROR);
   public static final CanWizardOperationStatus BITTIMING_INVALID_CAN_CC_BAUDRATE(String cc) {
      return new CanWizardOperationStatus(
         CODE_BITTIMING_INVALID_CAN_CC_BAUDRATE, IStatus.ERROR, new Object[] { cc }, false);
   }

   /**
    * Id "CANAS_87", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_BITTIMING_INVALID_CAN_MCU_CLOCK_RATE =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "BITTIMING_INVALID_CAN_MCU_CLOCK_RATE", CODEPREFIX + "_87", IStatus.ERROR);
   public static final CanWizardOperationStatus BITTIMING_INVALID_CAN_MCU_CLOCK_RATE(String cc) {
      return new CanWizardOperationStatus(
         CODE_BITTIMING_INVALID_CAN_MCU_CLOCK_RATE, IStatus.ERROR, new Object[] { cc }, false);
   }

   /**
    * Id "CANAS_88", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_BITTIMING_INVALID_CAN_MCU_CLOCK_RATE_NO_MULTIPLE_OF_BR =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "BITTIMING_INVALID_CAN_MCU_CLOCK_RATE_NO_MULTIPLE_OF_BR", CODEPREFIX + "_88", IStatus.ERROR);
   public static final CanWizardOperationStatus BITTIMING_INVALID_CAN_MCU_CLOCK_RATE_NO_MULTIPLE_OF_BR(String cc) {
      return new CanWizardOperationStatus(
         CODE_BITTIMING_INVALID_CAN_MCU_CLOCK_RATE_NO_MULTIPLE_OF_BR, IStatus.ERROR, new Object[] { cc }, false);
   }

   /**
    * Id "CANAS_89", ERROR, no arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_BITTIMING_NO_CAN_CC =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "BITTIMING_NO_CAN_CC", CODEPREFIX + "_89", IStatus.ERROR);
   public static final CanWizardOperationStatus BITTIMING_NO_CAN_CC() {
      return new CanWizardOperationStatus(
         CODE_BITTIMING_NO_CAN_CC, IStatus.ERROR, new Object[] {  }, false);
   }

   /**
    * Id "CANAS_90", INFO, two arguments.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_HOH_SHARING_FOR_CANID_SHARING_PDUS_REQUIRED =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "HOH_SHARING_FOR_CANID_SHARING_PDUS_REQUIRED", CODEPREFIX + "_90", IStatus.INFO);
   /**
    * pduList goes to slot 0 and sharingValue to slot 1.
    */
   public static final CanWizardOperationStatus HOH_SHARING_FOR_CANID_SHARING_PDUS_REQUIRED(String pduList, String sharingValue) {
      return new CanWizardOperationStatus(
         CODE_HOH_SHARING_FOR_CANID_SHARING_PDUS_REQUIRED, IStatus.INFO, new Object[] { pduList, sharingValue }, false);
   }

   /**
    * Id "CANAS_91", INFO.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_HOH_SHARING_FOR_PDU_REQUIRED =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "HOH_SHARING_FOR_PDU_REQUIRED", CODEPREFIX + "_91", IStatus.INFO);
   public static final CanWizardOperationStatus HOH_SHARING_FOR_PDU_REQUIRED(String pdu, String sharingValue) {
      return new CanWizardOperationStatus(
         CODE_HOH_SHARING_FOR_PDU_REQUIRED, IStatus.INFO, new Object[] { pdu, sharingValue }, false);
   }

   /**
    * Id "CANAS_92", INFO.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_RESET_HOH_SHARING_FOR_PDUS =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "RESET_HOH_SHARING_FOR_PDUS", CODEPREFIX + "_92", IStatus.INFO);
   public static final CanWizardOperationStatus RESET_HOH_SHARING_FOR_PDUS(String pdus, String sharingValue) {
      return new CanWizardOperationStatus(
         CODE_RESET_HOH_SHARING_FOR_PDUS, IStatus.INFO, new Object[] { pdus, sharingValue }, false);
   }

   /**
    * Id "CANAS_93", WARNING.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_RX_HOH_PROCESSES_ALL_PDUS_OF_OTHER_RX_HOH =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "RX_HOH_PROCESSES_ALL_PDUS_OF_OTHER_RX_HOH", CODEPREFIX + "_93", IStatus.WARNING);
   /**
    * hoh in slot 0 and otherHOH in slot 1.
    */
   public static final CanWizardOperationStatus RX_HOH_PROCESSES_ALL_PDUS_OF_OTHER_RX_HOH(String hoh, String otherHOH) {
      return new CanWizardOperationStatus(
         CODE_RX_HOH_PROCESSES_ALL_PDUS_OF_OTHER_RX_HOH, IStatus.WARNING, new Object[] { hoh, otherHOH }, false);
   }

   /**
    * Id "CANAS_94", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_NO_RESOURCES_FOR_TGT_DERIVATE =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "NO_RESOURCES_FOR_TGT_DERIVATE", CODEPREFIX + "_94", IStatus.ERROR);
   /**
    * target goes to slot 0 and derivate to slot 1.
    */
   public static final CanWizardOperationStatus NO_RESOURCES_FOR_TGT_DERIVATE(String target, String derivate) {
      return new CanWizardOperationStatus(
         CODE_NO_RESOURCES_FOR_TGT_DERIVATE, IStatus.ERROR, new Object[] { target, derivate }, false);
   }

   /**
    * Id "CANAS_95", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_AUTOASS_CC_NOT_FOUND =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "AUTOASS_CC_NOT_FOUND", CODEPREFIX + "_95", IStatus.ERROR);
   public static final CanWizardOperationStatus AUTOASS_CC_NOT_FOUND(String cc) {
      return new CanWizardOperationStatus(
         CODE_AUTOASS_CC_NOT_FOUND, IStatus.ERROR, new Object[] { cc }, false);
   }

   /**
    * Id "CANAS_96", ERROR.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_AUTOASS_DIFF_TX_HOHS_RES =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "AUTOASS_DIFF_TX_HOHS_RES", CODEPREFIX + "_96", IStatus.ERROR);
   public static final CanWizardOperationStatus AUTOASS_DIFF_TX_HOHS_RES(String autoAssOption) {
      return new CanWizardOperationStatus(
         CODE_AUTOASS_DIFF_TX_HOHS_RES, IStatus.ERROR, new Object[] { autoAssOption }, false);
   }

   /**
    * Id "CANAS_97", INFO; the only entry mixing string, int and boolean parameters.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_AUTOASS_EXEC_USING_PARAMS =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "AUTOASS_EXEC_USING_PARAMS", CODEPREFIX + "_97", IStatus.INFO);
   /**
    * Boxes the primitives so all three fit in the Object array. For ("CC0", 4, true) the
    * parameters are a String "CC0", an Integer 4 and a Boolean true.
    */
   public static final CanWizardOperationStatus AUTOASS_EXEC_USING_PARAMS(String ccName, int numTxHTHs, boolean allowMixedHTHs) {
      return new CanWizardOperationStatus(
         CODE_AUTOASS_EXEC_USING_PARAMS, IStatus.INFO, new Object[] { ccName, new Integer(numTxHTHs), new Boolean(allowMixedHTHs) }, false);
   }

   /**
    * Id "CANAS_98", WARNING.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_MORE_RECENT_CAN_VERSION_THAN_TESTED =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "MORE_RECENT_CAN_VERSION_THAN_TESTED", CODEPREFIX + "_98", IStatus.WARNING);
   /**
    * Two version strings: the module's own release version in slot 0, then the highest supported
    * and tested one in slot 1. Swapping them would reverse how they are reported.
    */
   public static final CanWizardOperationStatus MORE_RECENT_CAN_VERSION_THAN_TESTED(String canModuleReleaseVersion, String maxSupportedAndTestedCanModuleReleaseVersion) {
      return new CanWizardOperationStatus(
         CODE_MORE_RECENT_CAN_VERSION_THAN_TESTED, IStatus.WARNING, new Object[] { canModuleReleaseVersion, maxSupportedAndTestedCanModuleReleaseVersion }, false);
   }

   /**
    * Id "CANAS_99", ERROR; the highest suffix in this list.
    */
   @SuppressWarnings("hiding")
   public final static String CODE_COULD_NOT_FIND_MODULE_CONFIG_FOR_MODULE_TYPE =
      OperationStatusRegistry.register(CanWizardOperationStatus.class, 
         "COULD_NOT_FIND_MODULE_CONFIG_FOR_MODULE_TYPE", CODEPREFIX + "_99", IStatus.ERROR);
   /**
    * The module type string goes into slot 0 unchanged.
    */
   public static final CanWizardOperationStatus COULD_NOT_FIND_MODULE_CONFIG_FOR_MODULE_TYPE(String moduleType) {
      return new CanWizardOperationStatus(
         CODE_COULD_NOT_FIND_MODULE_CONFIG_FOR_MODULE_TYPE, IStatus.ERROR, new Object[] { moduleType }, false);
   }

}
