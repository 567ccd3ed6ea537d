/*
 * Sets up the application on top of the shared Configuration base class. The constructor fixes the
 * database version and the first screen, then registers every settings screen and help dialog
 * under a string key and creates the add-on manager. initSqlTables builds the app's own reference
 * and import tables and fills dictionaries. It then lets the base class create its tables and, on
 * a new database, loads the bundled reference data and default price and stockroom rows.
 * initDBTablesDefaulData merges bundled column settings into the main database without touching
 * rows that already exist, and getAppFolder creates folders under external storage.
 */
package com.quavera.smartbusiness;

import android.os.Environment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.quavera.smartbusiness.activities.MainMenu;
import com.quavera.smartbusiness.addons.managers.InAppAddOnsManager;
import com.quavera.smartbusiness.data.references.DeliveryTypesTable;
import com.quavera.smartbusiness.data.references.DictionaryValuesTable;
import com.quavera.smartbusiness.data.references.ItemsPricesTable;
import com.quavera.smartbusiness.data.references.LastItemCustomerPrice;
import com.quavera.smartbusiness.data.references.PayTypesTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.data.references.StockroomsTable;
import com.quavera.smartbusiness.data.sync.ImportChargesDocumentTable;
import com.quavera.smartbusiness.data.sync.ImportChargesTable;
import com.quavera.smartbusiness.data.sync.ImportCounterpartsTable;
import com.quavera.smartbusiness.data.sync.ImportItemsPricesTable;
import com.quavera.smartbusiness.data.sync.ImportItemsTable;
import com.quavera.smartbusiness.data.sync.ImportOrdersItemsTable;
import com.quavera.smartbusiness.data.sync.ImportOrdersTable;
import com.quavera.smartbusiness.data.sync.ImportPaymentsTable;
import com.quavera.smartbusiness.data.sync.ImportPricesTable;
import com.quavera.smartbusiness.data.sync.ImportPurchaseTable;
import com.quavera.smartbusiness.data.sync.ImportPurchasesItemsTable;
import com.quavera.smartbusiness.data.sync.ImportRouteTable;
import com.quavera.smartbusiness.data.sync.ImportRouteTradePointTask;
import com.quavera.smartbusiness.data.sync.ImportRouteTradePoints;
import com.quavera.smartbusiness.data.sync.ImportSalesItemsTable;
import com.quavera.smartbusiness.data.sync.ImportSalesTable;
import com.quavera.smartbusiness.data.sync.ImportStockroomsTable;
import com.quavera.smartbusiness.data.sync.ImportTaskTypesTable;
import com.quavera.smartbusiness.data.sync.ImportValutasTable;
import com.quavera.smartbusiness.settings.BarCodeSettings;
import com.quavera.smartbusiness.settings.EmailDocumentSettings;
import com.quavera.smartbusiness.settings.ExportDocumentsSettings;
import com.quavera.smartbusiness.settings.ImportDocumentsSettings;
import com.quavera.smartbusiness.settings.InAppItemsSettings;
import com.quavera.smartbusiness.settings.InfoSettings;
import com.quavera.smartbusiness.settings.LastChangesSettings;
import com.quavera.smartbusiness.settings.OrderDocumentSettings;
import com.quavera.smartbusiness.settings.OrderItemCountDialogSettings;
import com.quavera.smartbusiness.settings.SmsDocumentSettings;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.configuration.Configuration;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.ColumnSettings;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.HelpSettings;
import com.obnoria.erp.data.SettingsDescription;
import com.obnoria.erp.extensions.exchange.DbInstall;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.ResourceDbHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.models.DocumentModel;
import com.obnoria.erp.settings.ClientServerSettings;
import com.obnoria.erp.settings.GlobalSettings;
import com.obnoria.erp.settings.GpsSettings;
import com.obnoria.erp.settings.HelpDialogsSettings;
import com.obnoria.erp.settings.LocaleSettings;
import com.obnoria.erp.settings.ReferenceImageSettings;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Apart from inAppManager, the state set here lives in inherited fields: startingObject,
 * helpSettingsScope and the settings manager returned by getSettingsManager. This subclass only
 * fills them.
 */
public class SmartBusinessConfiguration extends Configuration {
    /**
     * Handed to setDatabaseVersion first thing in the constructor. Being public static, it can be
     * read without building a configuration.
     */
    public static final int DATABASE_VERSION = 68;
    /**
     * Created in the constructor and exposed through getInAppAddonManager. It is protected, so a
     * subclass may replace it after super() returns.
     */
    protected InAppAddOnsManager inAppManager;

    /**
     * Every settings and help title is resolved through Utils.getLocaleString during construction
     * and stored as a String. The labels therefore reflect the locale active when the
     * configuration is built, not when a screen opens.
     */
    public SmartBusinessConfiguration() {
        setDatabaseVersion(DATABASE_VERSION);

        startingObject = MainMenu.class;

        initializeSettings();

        initializeHelpSettings();

        this.inAppManager = new InAppAddOnsManager();

        // Runs on every construction, after all registrations, so building a new configuration
        // also clears DocumentModel's temporary database index.
        DocumentModel.clearTempDbIndex();
    }

    /**
     * Each entry pairs a key with a flag, a localized title and a content resource id. The keys
     * are inline literals, so anything that looks a dialog up must use exactly the same spelling,
     * including the camel-case "onCloseDocument".
     */
    protected void initializeHelpSettings() {
        // The content here is an R.raw resource, while most entries pass an R.string id. The third
        // HelpSettings argument therefore receives both kinds of resource ids.
        this.helpSettingsScope.put("ON_SHOW_ABOUT_PROGRAM_HELP", new HelpSettings(true, Utils.getLocaleString(R.string.help_dialog_name_when_app_oopen), R.raw.info_graphic));
        this.helpSettingsScope.put("ON_SHOW_HELP_JOURNAL", new HelpSettings(true, Utils.getLocaleString(R.string.help_dialog_name_when_journal_open), R.string.ON_SHOW_HELP_JOURNAL));
        this.helpSettingsScope.put("ON_SHOW_HELP_DOCUMENT", new HelpSettings(true, Utils.getLocaleString(R.string.help_dialog_when_doc_open), R.string.ON_SHOW_HELP_DOCUMENT));
        this.helpSettingsScope.put("onCloseDocument", new HelpSettings(true, Utils.getLocaleString(R.string.help_dialog_when_doc_close), R.string.onCloseDocumentDlg));
        this.helpSettingsScope.put("FILTERS_HELP", new HelpSettings(true, Utils.getLocaleString(R.string.help_dialog_when_work_filter), R.string.FILTERS_HELP));
        this.helpSettingsScope.put("FIN_RESULTS_ASSISTANT", new HelpSettings(true, Utils.getLocaleString(R.string.help_dialog_fin_results_title), R.string.help_dialog_fin_results_desc));
        this.helpSettingsScope.put("WHEN_ORDER_DOC_OPEN", new HelpSettings(true, Utils.getLocaleString(R.string.order), R.string.ASSISTENT_WHEN_ORDER_DOC_OPEN));
        this.helpSettingsScope.put("EXPORT_ADDON_OPEN", new HelpSettings(true, Utils.getLocaleString(R.string.export_text), R.string.ASSISTENT_EXPORT_ADDON));
        this.helpSettingsScope.put("CHARGE_REPORT_ASSISTANT", new HelpSettings(true, Utils.getLocaleString(R.string.charges), R.string.charges_report_assistent_help));
        this.helpSettingsScope.put("ITEMS_FLOW_ASSISTANT", new HelpSettings(true, Utils.getLocaleString(R.string.help), R.string.help_about_items_flow_report));
        this.helpSettingsScope.put("DROPBOX_ASSISTANT", new HelpSettings(true, Utils.getLocaleString(R.string.help), R.string.help_drop_box));
        this.helpSettingsScope.put("NEW_RELEASE_INFO", new HelpSettings(true, Utils.getLocaleString(R.string.new_release_info_title), R.string.new_release_info));
        this.helpSettingsScope.put("ADD_PRODUCT_COUNT_FOR_DOC", new HelpSettings(true, Utils.getLocaleString(R.string.help), R.string.assistent_add_product_to_doc));

        // This is the only entry whose first HelpSettings argument is false. All the others pass
        // true.
        this.helpSettingsScope.put("THIS_IS_ADDON_INFO", new HelpSettings(false, Utils.getLocaleString(R.string.this_is_addon), R.raw.this_is_addon_info));
        this.helpSettingsScope.put("BAR_CODE_SCAN_INFO", new HelpSettings(true, Utils.getLocaleString(R.string.bar_code), R.raw.bar_code_help));
    }

    /**
     * Returns the manager built in the constructor. It stays the same object unless a subclass
     * reassigns the protected field.
     */
    public InAppAddOnsManager getInAppAddonManager() {
        return inAppManager;
    }

    /**
     * The path is the external storage root plus "/smartbis/", and mkdirs is attempted on every
     * call. Its boolean result is not read, so the File is returned whether or not the directory
     * exists afterwards.
     */
    public File getAppFolder() {
        final File appExternalDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/smartbis/");
        appExternalDirectory.mkdirs();
        return appExternalDirectory;
    }

    /**
     * Appends the subfolder to the base folder's path, which java.io.File prints without a
     * trailing slash. For example, "export" gives <external root>/smartbis/export. A subFolder
     * containing slashes creates nested directories, and a null subFolder becomes a folder
     * literally named "null" through string concatenation.
     */
    public File getAppFolder(final String subFolder) {
        final File appExternalDirectory = new File(getAppFolder() + "/" + subFolder);
        appExternalDirectory.mkdirs();
        return appExternalDirectory;
    }

    /**
     * Registers settings screens by key through addSettings, which returns the manager so the
     * calls chain. Several keys share EmailDocumentSettings or SmsDocumentSettings, so only the
     * key tells those entries apart. Keys such as ADDITIOAL_INFO_PRODUCT_COUNT_DIALOG_SETTINGS and
     * LOCALIZATION_SETTINS must keep their exact spelling.
     */
    protected void initializeSettings() {
        // Built outside the chain because setShowInSettingsMenu(false) has to be called on the
        // description before it is added.
        SettingsDescription gps = new SettingsDescription(Utils.getLocaleString(R.string.gps_track_settings), null, GpsSettings.class);
        gps.setShowInSettingsMenu(false);
        // Entries built with the three-argument SettingsDescription constructor differ from the
        // ones that pass an explicit false as the fourth argument. Keep the argument count when
        // copying an entry.
        getSettingsManager()
                .addSettings("INFO_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.about_program_settings), null, InfoSettings.class))
                .addSettings("GLOBAL_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.application_settings), null, GlobalSettings.class))
                .addSettings("HELP_ASSISTENCE_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.helpers_settings), null, HelpDialogsSettings.class))
                .addSettings("GPS_SETTINGS", gps)
                .addSettings("CONNECT_TO_SERVER_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.connect_to_server_settings_title), null, ClientServerSettings.class, false))
                .addSettings("ADDITIOAL_INFO_PRODUCT_COUNT_DIALOG_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.item_dialog_fields_settings), null, OrderItemCountDialogSettings.class))
                .addSettings("PRODUCT_IMAGES_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.items_images_settings), null, ReferenceImageSettings.class))
                .addSettings("IN_APP_FEATURES", new SettingsDescription(Utils.getLocaleString(R.string.group_menu_addons), null, InAppItemsSettings.class, false))
                .addSettings("PURCHASE_EMAIL_DOCUMENT_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.doc_purchase_email_settings), null, EmailDocumentSettings.class, false))
                .addSettings("ITEMS_EMAIL_REFERENCE_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.items_email_settings), null, EmailDocumentSettings.class, false))
                .addSettings("REST_ITEMS_EMAIL_REFERENCE_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.items_email_settings), null, EmailDocumentSettings.class, false))
                .addSettings("DEBTS_EMAIL_REFERENCE_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.debts), null, EmailDocumentSettings.class, false))
                .addSettings("COUNTERPARTS_EMAIL_REFERENCE_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.email_doc_settings), null, EmailDocumentSettings.class, false))
                .addSettings("CHARGE_EMAIL_REFERENCE_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.settings), null, EmailDocumentSettings.class, false))
                .addSettings("SALE_EMAIL_DOCUMENT_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.doc_sale_email_settings), null, EmailDocumentSettings.class, false))
                .addSettings("PAYMENT_EMAIL_DOCUMENT_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.doc_payment_email_settings), null, EmailDocumentSettings.class, false))
                .addSettings("FIN_RESULTS_REPORT_EMAIL_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.financial_result_email_settings), null, EmailDocumentSettings.class, false))
                .addSettings("ITEMS_FLOW_REPORT_EMAIL_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.email_doc_settings), null, EmailDocumentSettings.class, false))
                .addSettings("SALED_ITEMS_BY_TB_EMAIL_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.email_doc_settings), null, EmailDocumentSettings.class, false))
                .addSettings("ITEMS_FLOW_REPORT_SMS_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.sms_doc_settings), null, SmsDocumentSettings.class, false))
                .addSettings("SALED_ITEMS_BY_TB_SMS_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.sms_doc_settings), null, SmsDocumentSettings.class, false))
                .addSettings("CHARGES_REPORT_EMAIL_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.charges_report_email_settings), null, EmailDocumentSettings.class, false))
                .addSettings("ORDER_EMAIL_DOCUMENT_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.doc_order_email_settings), null, EmailDocumentSettings.class, false))
                .addSettings("CHARGE_EMAIL_DOCUMENT_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.doc_charge_email_settings), null, EmailDocumentSettings.class, false))
                .addSettings("PURCHASE_SMS_DOCUMENT_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.doc_purchase_sms_settings), null, SmsDocumentSettings.class, false))
                .addSettings("SALE_SMS_DOCUMENT_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.doc_sale_sms_settings), null, SmsDocumentSettings.class, false))
                .addSettings("PAYMENT_SMS_DOCUMENT_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.doc_payment_sms_settings), null, SmsDocumentSettings.class, false))
                .addSettings("FIN_RESULTS_REPORT_SMS_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.financial_result_sms_settings), null, SmsDocumentSettings.class, false))
                .addSettings("ROUTES_REPORT_EMAIL_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.email_doc_settings), null, EmailDocumentSettings.class, false))
                .addSettings("ROUTES_REPORT_SMS_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.sms_doc_settings), null, SmsDocumentSettings.class, false))
                .addSettings("CHARGES_REPORT_SMS_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.charges_report_sms_settings), null, SmsDocumentSettings.class, false))
                .addSettings("ORDER_SMS_DOCUMENT_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.doc_order_sms_settings), null, SmsDocumentSettings.class, false))
                .addSettings("CHARGE_SMS_DOCUMENT_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.doc_charge_sms_settings), null, SmsDocumentSettings.class, false))
                .addSettings("EXPORT_DOCS_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.export_settings), null, ExportDocumentsSettings.class, false))
                .addSettings("IMPORT_DOCS_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.import_ref_settings), null, ImportDocumentsSettings.class, false))
                .addSettings("ORDER_DOCUMENT_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.order_document_settings), null, OrderDocumentSettings.class, false))
                .addSettings("BAR_CODE_SETTINGS", new SettingsDescription(Utils.getLocaleString(R.string.bar_code_settings), null, BarCodeSettings.class))
                .addSettings("LAST_CHANGES", new SettingsDescription(Utils.getLocaleString(R.string.last_changes), null, LastChangesSettings.class))
                // Opened from the main menu's language group, which restarts the menu after saving.
                .addSettings("LOCALIZATION_SETTINS", new SettingsDescription(Utils.getLocaleString(R.string.localization_settings), null, LocaleSettings.class, false));
    }

    /**
     * Order matters here. The app tables come first, then the base class's tables, then
     * first-launch data, and template files are handled on every run. Failures are logged rather
     * than thrown, so startup continues with whatever tables were created.
     */
    @Override
    public void initSqlTables() {
        try {
            // ORMLite's createTableIfNotExists skips a table that already exists and does not add
            // new columns to it. An existing table with an older column layout is left as it is.
            // Because all calls share one try block, an SQLException here skips every later table
            // and the dictionary fill.
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), PayTypesTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), DeliveryTypesTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ItemsPricesTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportItemsTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportItemsPricesTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportPricesTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportCounterpartsTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportStockroomsTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportChargesTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), LastItemCustomerPrice.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportValutasTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportTaskTypesTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportOrdersTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportOrdersItemsTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportPurchaseTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportPurchasesItemsTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportSalesTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportSalesItemsTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportChargesDocumentTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportPaymentsTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportRouteTable.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportRouteTradePoints.class);
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), ImportRouteTradePointTask.class);
            // DictionaryValuesTable is created just before fillDicitonariesData, so the fill never
            // runs without its table.
            TableUtils.createTableIfNotExists(LiteErp.getDbHelper().getConnectionSource(), DictionaryValuesTable.class);
            SbDataItems.fillDicitonariesData();

        } catch (SQLException e) {
            Logger.exception(e);
        }
        // Called outside the first try block, so the base tables are still created even if an app
        // table failed above.
        super.initSqlTables();
        try {
            // Evaluated after the base tables exist. Test data and the default value lists load
            // only when this check passes, while initTemplateFiles runs on every call.
            if (isFirstLaunch()) {
                initTestData();
                fillValueLists();
            }
            // An SQLException from fillValueLists and any other exception from these steps are
            // both only logged.
            initTemplateFiles();
        } catch (SQLException e) {
            Logger.exception(e);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Looks up the resource name of the SMS items template and checks whether a file with that
     * name exists in the app's file path.
     */
    private void initTemplateFiles() {
        final String name = Utils.getResourceNameById(R.raw.sms_doc_items_template);
        if (!Utils.isFileExistInFilePath(name)) {
        }
    }

    /**
     * Inserts one default row into each of PricesTable and StockroomsTable, but only if that table
     * is empty, so rerunning it never duplicates rows. The names are read from the current
     * activity's resources, which requires LiteERPActivity.getActivity() to return a live activity
     * at this point.
     */
    private void fillValueLists() throws SQLException {

        EmptyTableDao daoModel = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(PricesTable.class);

        Dao<EmptyTable, Long> dao = daoModel.getDao();

        // This runs right after initTestData, which installs ref_prices. If that import left rows
        // in PricesTable, countOf is above 0 and the "purchase_price" row is skipped. If the table
        // is still empty, exactly one row is created.
        if (dao.countOf() == 0) {
            PricesTable row = new PricesTable();
            row.setCode("purchase_price").setName(LiteERPActivity.getActivity().getResources().getText(R.string.text_purchase_price).toString());
            dao.create(row);
        }

        // The same dao variable is reused because both DAOs come back typed as Dao<EmptyTable,
        // Long>. The stockroom check works like the price check, and ref_stockrooms may already
        // have filled the table.
        dao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(StockroomsTable.class).getDao();

        if (dao.countOf() == 0) {
            StockroomsTable row = new StockroomsTable();
            row.setCode("base_stockroom").setName(LiteERPActivity.getActivity().getResources().getText(R.string.text_stockroom_base).toString());
            dao.create(row);
        }
    }

    /**
     * Merges the bundled column_settings database into the main one through a caller-supplied SQL
     * template. Only rows that the main database lacks are inserted, so existing column settings
     * stay as they are.
     */
    @Override
    public void initDBTablesDefaulData() {
        ResourceDbHelper.updateTestDb(R.raw.column_settings, new DbInstall.CustomizeSqlUpdateTemplate() {
            @Override
            public String getTemplate(String mainDb, String updaseDb, String table) {
                // This is an anti-join. Each update row is left-joined to the main table on
                // layout, table and column_name, and only rows with no match (t2._id IS NULL) are
                // inserted. For example, an update row for layout L, table T, column C is skipped
                // when the main table already has L/T/C. The table column is bracketed because
                // "table" is an SQL keyword.
                String sql = "INSERT INTO {main_db}.{table} ({updated_columns}) SELECT {t1_columns} FROM {update_db}.{table} AS t1 LEFT JOIN {main_db}.{table} AS t2 ON t2.{layout_column} = t1.{layout_column} AND t2.[{table_column}] = t1.[{table_column}] AND t2.{column_field} = t1.{column_field} WHERE t2._id IS NULL";

                // The column list comes from the ORM mapping of ColumnSettings, so a new mapped
                // field is carried over automatically.
                String[] columns = LiteErpOrmHelper.getColumnNames(ColumnSettings.class);
                // A copy is made because the list from Arrays.asList is fixed-size, and calling
                // remove on it would throw UnsupportedOperationException.
                ArrayList<String> listCollumns = new ArrayList<String>();
                listCollumns.addAll(Arrays.asList(columns));
                // _id is dropped so the main table assigns its own ids instead of clashing with
                // ids from the update database. If no _id column exists, remove changes nothing.
                listCollumns.remove("_id");
                columns = listCollumns.toArray(new String[]{});
                // Both lists come from the same array, so the INSERT column list and the SELECT
                // list stay in the same order. The t1 pattern also qualifies each name with the
                // update-table alias.
                String updated_columns = Utils.Join(columns, ",", "[{content_to_replace}]");
                String t1_columns = Utils.Join(columns, ",", "t1.[{content_to_replace}]");

                // The "{table}" pattern includes its closing brace, so replacing it leaves
                // "{table_column}" intact for its own replace call further down.
                return sql.replace("{main_db}", mainDb).replace("{update_db}", updaseDb)
                        .replace("{table}", table)
                        .replace("{layout_column}", "layout")
                        .replace("{table_column}", "table")
                        .replace("{column_field}", "column_name")
                        .replace("{updated_columns}", updated_columns)
                        .replace("{t1_columns}", t1_columns);
            }
        });

    }

    /**
     * Treats the database as new while the next id ItemsPricesTable would receive is 2 or less. If
     * the bundled ref_items_prices data adds rows on the first run, the next id grows past 2 and
     * later launches skip the first-launch branch.
     */
    private boolean isFirstLaunch() {
        return LiteErpOrmHelper.getNextId(ItemsPricesTable.class) <= 2;
    }

    /**
     * Installs five bundled reference databases, in order: stockrooms, items, prices, items-prices
     * and counterparts, each with the same flags. They share one try block, so a failure stops the
     * remaining installs, and the error is only logged.
     */
    private void initTestData() {
        try {
            ResourceDbHelper.installResourceDatabase(R.raw.ref_stockrooms, false, false, true);
            ResourceDbHelper.installResourceDatabase(R.raw.ref_items, false, false, true);
            ResourceDbHelper.installResourceDatabase(R.raw.ref_prices, false, false, true);
            ResourceDbHelper.installResourceDatabase(R.raw.ref_items_prices, false, false, true);
            ResourceDbHelper.installResourceDatabase(R.raw.ref_counterparts, false, false, true);

        } catch (Exception e) {
            Logger.exception(e);
        }
    }
}
