/*
 * Holds the field keys, entity names, operation keys and code values used by blueprint-sharing
 * code. It also has one helper that joins field names into a comma-separated query field list. All
 * members are static and the helper keeps no state, so the class is used without creating
 * instances.
 */
package kd.scm.pur.common.constant;

public class PurBlueprintShareConstant {
	
	public static final String ID = "id";
	public static final String ENTITY_NAME = "pur_blueprint_share";
	public static final String ENTITY_NAME_SUPPLIER = "scp_blueprint_share";
	public static final String ATTACHMENTPANELAP = "attachmentpanelap";
	public static final String CREATEORG = "createorg";
	public static final String CREATEORG_NAME = "createorg.name";
	public static final String SOURCEDATA = "sourcedata";
	public static final String NOTES = "notes";
	public static final String DRAWINGNO = "drawingno";
	public static final String NEWENTRY = "newentry";
	public static final String DELETEENTRY = "deleteentry";
	public static final String TIPS_LAP = "labelap";
	public static final String SPECIFICATIONS = "specifications";
	public static final String MATERIALQUALITY = "materialquality";
	public static final String COLOUR = "colour";
	public static final String QUANTITY = "quantity";
	public static final String UNIT = "UNIT";
	public static final String MODIFYTIME = "modifytime";
	public static final String MODIFYDATE = "modifydate";
	public static final String FILELINK = "filelink";
	public static final String FILESIZE = "filesize";
	public static final String MODIFIER = "modifier";
	public static final String GROUP_ID = "group.id";
	public static final String MATERIEL_ID = "materiel.id";
	public static final String SAVE_BTN = "btnok";
	public static final String ICON = "icon";
	public static final String PHONENUMBER = "phonenumber";
	public static final String AUDITOR_ID = "auditor.id";
	public static final String ISLATESTVERSION = "islatestversion";
	public static final String AUDITDATE = "auditdate";
	public static final String CREATEDATE = "createdate";
	public static final String CREATEORG_ID = "createorg.id";
	public static final String USEORG_ID = "useorg.id";
	public static final String NUMBER = "number";
	public static final String MASTERID = "masterid";
	public static final String ENABLE = "enable";
	/**
	 * An int value that goes with the ENABLE field key, and the only enable value defined here.
	 */
	public static final int ENABLE_USABLE = 1;
	public static final String USEORG = "useorg";
	public static final String CONTACT = "contact";
	public static final String SUPPLIER = "supplier";
	public static final String ENTRY_CONTACT = "supplierentry.contact";
	public static final String ENTRY_SUPPLIER = "supplierentry.supplier";
	public static final String SOURCETYPE = "sourcetype";
	/**
	 * Code value for the SOURCETYPE field. It has the same letter "B" as STATUS_SUBMIT, so each
	 * must only be compared within its own field.
	 */
	public static final String SOURCETYPE_PLM = "B";
	public static final String GROUP = "group";
	public static final String CREATOR = "creator";
	public static final String CREATETIME = "createtime";
	public static final String ORG = "org";
	public static final String CTRLSTRATEGY = "ctrlstrategy";
	/**
	 * Int code for the CTRLSTRATEGY field, and the only control strategy value defined here.
	 */
	public static final int CTRLSTRATEGY_GLOBAL_SHARING = 5;
	public static final String AUDITOR = "auditor";
	public static final String AUDIT = "audit";
	public static final String ROW_INDEX = "rowIndex";
	public static final String MODIFIER_ID = "modifier.id";
	public static final String SRCCREATEORG_ID = "srccreateorg.id";
	public static final String CREATOR_ID = "creator.id";
	public static final String BITINDEX = "bitindex";
	public static final String SORT = "sort";
	public static final String VERSION = "version";
	public static final String DOCUMENT_NAME = "documentname";
	public static final String DOCUMENT_IDS = "documentids";
	public static final String SOURCE_ID = "sourceid";
	public static final String DOCUMENT_NUMBER = "documentnumber";
	public static final String BIZPARTNER = "bizpartner";
	public static final String SUPPLIER_ID = "supplier.id";
	public static final String MATERIEL = "materiel";
	public static final String SAVE = "save";
	public static final String SUBMIT = "submit";
	public static final String MATERIEL_NUMBER = "materiel.number";
	public static final String MATERIEL_NAME = "materiel.name";
	public static final String SUPPLIERENTRY = "supplierentry";
	public static final String SRCCREATEORG = "srccreateorg";
	public static final String SRCINDEX = "srcindex";
	public static final String BIZPARTNER_ID = "bizpartner.id";
	public static final String NAME = "name";
	public static final String ORG_ID = "org.id";
	public static final String CONTACT_ID = "contact.id";
	public static final String STATUS = "status";
	public static final String OPERATE = "operate";
	/**
	 * Status codes run A for save, B for submit and C for audit, and they line up by name with the
	 * SAVE, SUBMIT and AUDIT operation keys.
	 */
	public static final String STATUS_AUDIT = "C";
	public static final String STATUS_SUBMIT = "B";
	public static final String STATUS_SAVE = "A";
	/**
	 * GET_BLUE_PRINT and GET_BLUEPRINT hold the same string, so either name matches the same key.
	 * Changing only one of them makes the two names diverge.
	 */
	public static final String GET_BLUE_PRINT = "getblueprint";
	public static final String TOOL_BARAP = "toolbarap";
	public static final String TB_MAIN = "tbmain";
	public static final String GET_BLUEPRINT = "getblueprint";
	public static final String UPDATE_BLUEPRINT = "updateblueprint";
	public static final String AUTHORIZESUPPLIER = "authorizesupplier";
	public static final String PUR_GET_BLUEPRINT = "pur_get_blueprint";
	public static final String GETTYPE = "getType";
	public static final String SENDER = "sender";
	public static final String SENDER_VIEW = "sender_view";
	/**
	 * The two values for the GETTYPE key: "get" for fetching and "update" for updating, matching
	 * GET_BLUEPRINT and UPDATE_BLUEPRINT by name.
	 */
	public static final String GETTYPE_GET = "get";
	public static final String GETTYPE_UPDATE = "update";
	public static final String BLUEPRINT_MATERIEL = "blueprintmateriel";
	public static final String ACTION_ID_SAVE_OR_UPDATE = "ACTION_ID_SAVE_OR_UPDATE";
	public static final String PUR_GET_DOCUMENT = "pur_get_document";
	public static final String DOCUMENT_ENTRY = "documententry";
	public static final String DOCUMENT_ID = "documentid";
	/**
	 * This separator has a space on each side, unlike the bare comma that buildQueryParma inserts.
	 * Text joined with it, like "a , b", must be split on this exact string.
	 */
	public static final String SPLIT = " , ";
	public static final String APPID = "pur";
	public static final String GET_BLUEPRINT_ENTRY = "getblueprintentry";
	public static final String CACHE_KEY_PREFIX = "BLUEPRINT_MAP_CACHE_KEY_";
	/**
	 * Int limit of 1000 kept with the query constants. Nothing in this class enforces it, so
	 * callers must apply it themselves.
	 */
	public static final int MAX_QUERY_PARAM = 1000;
	
	/**
	 * Joins the given field names in order with a bare comma and no spaces, e.g. ("id", "name",
	 * "number") gives "id,name,number". No arguments give an empty string and one argument gives
	 * that name unchanged. A null element is appended by StringBuilder as the text "null", and a
	 * null array throws NullPointerException when its length is read.
	 */
	public static String buildQueryParma(String... fieldName) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fieldName.length; i++) {
			// Only the first name skips the leading comma, so the result never starts with a
			// separator.
			if (i == 0) {
				sb.append(fieldName[i]);
			} else {
				sb.append(",").append(fieldName[i]);
			}
		}
		return sb.toString();
	}
	
}
