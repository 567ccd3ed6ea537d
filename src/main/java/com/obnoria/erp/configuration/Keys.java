/*
 * String constants, grouped into nested classes, that serve as keys for assistant-dialog occasions
 * and settings sections, plus Android resource type names.
 */
package com.obnoria.erp.configuration;

public class Keys {

	/**
	 * Most values repeat their constant's name, but ON_CLOSE_DOCUMENT's value is camel case, so
	 * refer to these by constant rather than by retyping the text.
	 */
	public class AssistentDialogsKeys {
		public static final String ON_CLOSE_DOCUMENT = "onCloseDocument";
		public static final String ON_SHOW_HELP_DOCUMENT = "ON_SHOW_HELP_DOCUMENT";
		public static final String ON_SHOW_HELP_JOURNAL = "ON_SHOW_HELP_JOURNAL";
		public static final String ON_SHOW_HELP_REFERENCE = "ON_SHOW_HELP_REFERENCE";
		public static final String ON_SHOW_ABOUT_PROGRAM_HELP = "ON_SHOW_ABOUT_PROGRAM_HELP";
		public static final String THIS_IS_ADDON_INFO = "THIS_IS_ADDON_INFO";
		public static final String BAR_CODE_SCAN_INFO = "BAR_CODE_SCAN_INFO";
		public static final String FILTERS_HELP="FILTERS_HELP";
	}

	public class SettingsKeys {
		public static final String CONNECT_TO_SERVER_SETTINGS = "CONNECT_TO_SERVER_SETTINGS";
		public static final String INFO_SETTINGS = "INFO_SETTINGS";
		public static final String BAR_CODE_SETTINGS = "BAR_CODE_SETTINGS";
		public static final String HELP_ASSISTENCE_SETTINGS = "HELP_ASSISTENCE_SETTINGS";
		public static final String ORDER_DOCUMENT_SETTINGS = "ORDER_DOCUMENT_SETTINGS";
		/**
		 * The constant's name and its stored value differ, ITEMS in the name and PRODUCT in the
		 * value; anything stored uses the value.
		 */
		public static final String ITEMS_IMAGES_SETTINGS = "PRODUCT_IMAGES_SETTINGS";
		public static final String GLOBAL_SETTINGS = "GLOBAL_SETTINGS";
		public static final String GPS_SETTINGS = "GPS_SETTINGS";
		public static final String RESET_TABLES_SETTINGS = "RESET_TABLES_SETTINGS";
		/**
		 * Here too the value says PRODUCT where the name says ITEM.
		 */
		public static final String ADDITIOAL_INFO_ITEM_COUNT_DIALOG_SETTINGS = "ADDITIOAL_INFO_PRODUCT_COUNT_DIALOG_SETTINGS";
		public static final String LOCALIZATION_SETTINS = "LOCALIZATION_SETTINS";
		public static final String LAST_CHANGES = "LAST_CHANGES";
	}

	/**
	 * The values are Android resource type names, so they must keep exactly this spelling.
	 */
	public static class ResourcesKeys {
		public static final String LayoutRes = "layout";
		public static final String StringRes = "string";
		public static final String DrawableRes = "drawable";
		public static final String Raw = "raw";
	}
	

}
