/*
 * Groups the app's string keys and a few numbers into nested static classes, so other code refers
 * to preference keys, settings keys, dictionary group keys, SQL fragments and dialog keys by name
 * instead of repeating literals. Every member is static. Most are final strings whose value equals
 * their own name, which keeps stored keys unique and easy to read.
 */
package com.quavera.smartbusiness;

public class Constants {
	public static final String Base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	public static class Dbx {
		public static final String AppKey = "YOUR_DROPBOX_APP_KEY";
		public static final String AppSecret = "YOUR_DROPBOX_APP_SECRET";
	}

	public static class SqlModificators {
		/**
		 * Join keywords are kept as plain text so they can be concatenated into hand-built SQL.
		 */
		public static final String LEFT_JOIN = "LEFT JOIN";
		public static final String INNER_JOIN = "INNER JOIN";
		/**
		 * The column name replaces {column}, as SQL puts the direction after the column.
		 */
		public static final String DESC_ORDER = "ORDER BY {column} DESC";
	}

	/**
	 * Each key names a group of rows in DictionaryValuesTable; SbDataItems.fillDicitonariesData
	 * seeds several rows under each, for example four under CSV_SEPARATORS.
	 */
	public static class DicitonariesKeys {
		public static final String CSV_SEPARATORS = "CSV_SEPARATORS";
		public static final String FILE_ENCODINGS = "FILE_ENCODINGS";
		public static final String TYPES_OF_PRICES = "TYPES_OF_PRICES";
	}

	public static class KeyGensIds {
		/**
		 * One-element array, so code iterating it sees a single id.
		 */
		public static final String[] ids = { "a5487926-aa23-4a02-b808-a4f3f7ce06a7" };
	}

	public static class Keys {
		public static final String SMART_BIZZ_PREFERENSCE = "smartbusiness";
		/**
		 * Unlike its neighbours this is a mutable int, not a final string, so any code may
		 * reassign it and every later reader sees the new value; it starts at 12.
		 */
		public static int HOURS_FOR_DATE_DAY_REPORT = 12;

		/**
		 * Keys come in pairs per document type, one for e-mail and one for SMS settings, followed
		 * by report and reference keys and an import/export pair; a new document type needs both
		 * an e-mail and an SMS key.
		 */
		public static class Settings {
			public static final String ORDER_EMAIL_DOCUMENT_SETTINGS = "ORDER_EMAIL_DOCUMENT_SETTINGS";
			public static final String SALE_EMAIL_DOCUMENT_SETTINGS = "SALE_EMAIL_DOCUMENT_SETTINGS";
			public static final String CHARGE_EMAIL_DOCUMENT_SETTINGS = "CHARGE_EMAIL_DOCUMENT_SETTINGS";
			public static final String PAYMENT_EMAIL_DOCUMENT_SETTINGS = "PAYMENT_EMAIL_DOCUMENT_SETTINGS";
			public static final String PURCHASE_EMAIL_DOCUMENT_SETTINGS = "PURCHASE_EMAIL_DOCUMENT_SETTINGS";

			public static final String ORDER_SMS_DOCUMENT_SETTINGS = "ORDER_SMS_DOCUMENT_SETTINGS";
			public static final String SALE_SMS_DOCUMENT_SETTINGS = "SALE_SMS_DOCUMENT_SETTINGS";
			public static final String CHARGE_SMS_DOCUMENT_SETTINGS = "CHARGE_SMS_DOCUMENT_SETTINGS";
			public static final String PAYMENT_SMS_DOCUMENT_SETTINGS = "PAYMENT_SMS_DOCUMENT_SETTINGS";
			public static final String PURCHASE_SMS_DOCUMENT_SETTINGS = "PURCHASE_SMS_DOCUMENT_SETTINGS";
			/**
			 * Sits among the document keys but belongs to neither the e-mail nor the SMS set.
			 */
			public static final String IN_APP_FEATURES = "IN_APP_FEATURES";

			public static final String ITEMS_FLOW_REPORT_EMAIL_SETTINGS = "ITEMS_FLOW_REPORT_EMAIL_SETTINGS";
			public static final String FIN_RESULTS_REPORT_EMAIL_SETTINGS = "FIN_RESULTS_REPORT_EMAIL_SETTINGS";
			public static final String CHARGES_REPORT_EMAIL_SETTINGS = "CHARGES_REPORT_EMAIL_SETTINGS";
			public static final String ITEMS_EMAIL_REFERENCE_SETTINGS = "ITEMS_EMAIL_REFERENCE_SETTINGS";
			public static final String REST_ITEMS_EMAIL_REFERENCE_SETTINGS = "REST_ITEMS_EMAIL_REFERENCE_SETTINGS";
			public static final String COUNTERPARTS_EMAIL_REFERENCE_SETTINGS = "COUNTERPARTS_EMAIL_REFERENCE_SETTINGS";
			public static final String DEBTS_EMAIL_REFERENCE_SETTINGS = "DEBTS_EMAIL_REFERENCE_SETTINGS";
			public static final String CHARGE_EMAIL_REFERENCE_SETTINGS = "CHARGE_EMAIL_REFERENCE_SETTINGS";
			public static final String ROUTES_REPORT_EMAIL_SETTINGS = "ROUTES_REPORT_EMAIL_SETTINGS";
			public static final String SALED_ITEMS_BY_TB_EMAIL_SETTINGS = "SALED_ITEMS_BY_TB_EMAIL_SETTINGS";

			public static final String IMPORT_DOCS_SETTINGS = "IMPORT_DOCS_SETTINGS";
			public static final String EXPORT_DOCS_SETTINGS = "EXPORT_DOCS_SETTINGS";

			public static final String ITEMS_FLOW_REPORT_SMS_SETTINGS = "ITEMS_FLOW_REPORT_SMS_SETTINGS";
			public static final String FIN_RESULTS_REPORT_SMS_SETTINGS = "FIN_RESULTS_REPORT_SMS_SETTINGS";
			public static final String CHARGES_REPORT_SMS_SETTINGS = "CHARGES_REPORT_SMS_SETTINGS";
			public static final String ROUTES_REPORT_SMS_SETTINGS = "ROUTES_REPORT_SMS_SETTINGS";
			public static final String SALED_ITEMS_BY_TB_SMS_SETTINGS = "SALED_ITEMS_BY_TB_SMS_SETTINGS";
		}

		/**
		 * Values here are lowercase because they must match a field name exactly as it is spelled
		 * in the table, not a settings key.
		 */
		public static class ExtraTablesFields {
			public static final String SUM_PAYD = "sum_payd";
		}

		/**
		 * Keys for assistant and info dialogs, spelled as the class name has them; renaming a
		 * value makes a previously stored key stop matching.
		 */
		public static class AssistentDialogsKeys {
			public static final String DROPBOX_ASSISTANT = "DROPBOX_ASSISTANT";
			public static final String FIN_RESULTS_ASSISTANT = "FIN_RESULTS_ASSISTANT";
			public static final String ITEMS_FLOW_ASSISTANT = "ITEMS_FLOW_ASSISTANT";
			public static final String CHARGE_REPORT_ASSISTANT = "CHARGE_REPORT_ASSISTANT";
			public static final String NEW_RELEASE_INFO = "NEW_RELEASE_INFO";
			public static final String EXPORT_ADDON_OPEN = "EXPORT_ADDON_OPEN";
			public static final String WHEN_ORDER_DOC_OPEN = "WHEN_ORDER_DOC_OPEN";
			public static final String ADD_PRODUCT_COUNT_FOR_DOC = "ADD_PRODUCT_COUNT_FOR_DOC";
		}
	}
}
