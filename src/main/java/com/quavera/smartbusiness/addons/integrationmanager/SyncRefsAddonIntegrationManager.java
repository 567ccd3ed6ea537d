/*
 * Drives import and export of reference data for the activity's current metadata through the
 * inherited sync machinery. An import first asks the user to choose an insert, update or combined
 * mode. It then builds an ordered list of sync descriptions in which the references the selected
 * one depends on come before it, and each entry points at a file named from an optional agent
 * prefix plus the metadata name. An export lists the selected reference, plus prices for items,
 * with no file filter and no mode. When syncing ends, the reference list's child view is
 * refreshed.
 */
package com.quavera.smartbusiness.addons.integrationmanager;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.addons.managers.SyncDataManager;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.obnoria.erp.activities.ReferenceActivity;
import com.obnoria.erp.data.Addon;
import com.obnoria.erp.data.FilterFileInfo;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataTypes;
import com.obnoria.erp.metadata.MetadataWithTable;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import java.util.ArrayList;
import java.util.List;

public class SyncRefsAddonIntegrationManager extends SyncDocAddonIntegrationManager {
    public SyncRefsAddonIntegrationManager(Addon addonInfo) {
        super(addonInfo);
    }

    @Override
    protected String getSyncDataPath() {
        // Replacing "{agent}" with an empty string always yields "sync/refs"; the placeholder
        // never receives an agent value here.
        return "sync/refs{agent}".replace("{agent}", "");
    }

    @Override
    protected void importDataAction(final String agent) {
        AlertHelper.showChooseActionList(activityToManaged, Utils.getLocaleString(R.string.import_action_type_choose_title), getImportType(), new AlertHelper.onValueListSelect() {
            @Override
            public void onItemSelected(ValueListTable itemSelected) {
                // The list values come from the enum constants' toString in getImportType, so
                // valueOf maps the chosen value back to the same constant.
                processImport(SyncXmlImportBaseModel.ImportActionType.valueOf(itemSelected.getValue()), agent);
            }
        });
    }

    protected void processImport(SyncXmlImportBaseModel.ImportActionType actionType, String agent) {
        // An agent "a1" gives the prefix "a1_", so the prices file filter becomes "a1_" plus the
        // prices metadata name; a null or empty agent gives no prefix at all.
        String path = Utils.isNullOrEmpty(agent) ? "" : agent + "_";

        MetadataWithTable metadataToSync = (MetadataWithTable) activityToManaged.getMetadata();
        ArrayList<SyncDescriptionInfo> objects = new ArrayList<>();

        // Both items and prices tables get the "valuta" reference added first, and items also get
        // "prices" next. For items the list order is therefore valuta, prices, items, and that is
        // the order handed to sync.
        if (Utils.checkClassHierarchy(metadataToSync.getTableClass(), ItemsTable.class) ||
                Utils.checkClassHierarchy(metadataToSync.getTableClass(), PricesTable.class)) {
            MetadataWithTable valuta = (MetadataWithTable) LiteErp.getMetadataManager().getMetadata("valuta", MetadataTypes.REFERENCE);
            objects.add(new SyncDescriptionInfo(valuta, SyncDataManager.SyncType.Import, new FilterFileInfo(path + valuta.getName())));
        }
        if (Utils.checkClassHierarchy(metadataToSync.getTableClass(), ItemsTable.class)) {
            MetadataWithTable prices = (MetadataWithTable) LiteErp.getMetadataManager().getMetadata("prices", MetadataTypes.REFERENCE);
            objects.add(new SyncDescriptionInfo(prices, SyncDataManager.SyncType.Import, new FilterFileInfo(path + prices.getName())));
        }

        // The selected reference is always added last, after anything it depends on.
        objects.add(new SyncDescriptionInfo(metadataToSync, SyncDataManager.SyncType.Import, new FilterFileInfo(path + metadataToSync.getName())));

        sync(objects, actionType);
    }

    @Override
    protected void exportDataAction() {
        MetadataWithTable metadataToSync = (MetadataWithTable) activityToManaged.getMetadata();
        ArrayList<SyncDescriptionInfo> objects = new ArrayList<>();

        // Export puts the selected reference first and attaches no file filter, unlike import.
        objects.add(new SyncDescriptionInfo(metadataToSync, SyncDataManager.SyncType.Export, null));

        if (Utils.checkClassHierarchy(metadataToSync.getTableClass(), ItemsTable.class)) {
            MetadataWithTable prices = (MetadataWithTable) LiteErp.getMetadataManager().getMetadata("prices", MetadataTypes.REFERENCE);
            objects.add(new SyncDescriptionInfo(prices, SyncDataManager.SyncType.Export, null));
        }

        // Export passes no import action type, because the insert or update choice applies only to
        // imports.
        sync(objects, null);
    }

    /**
     * The cast assumes the managed activity is a ReferenceActivity, so using this manager with any
     * other activity throws a ClassCastException here; the child view's cursor is updated so the
     * synced rows can show.
     */
    @Override
    protected void syncDataFinished() {
        ((ReferenceActivity) activityToManaged).getTableView().getChildrenView().updateCursor(null);
    }

    /**
     * Offers three options in a fixed order, each with the enum constant's name as its value and a
     * localized label for display.
     */
    protected List<ValueListTable> getImportType() {
        List<ValueListTable> importTypeList = new ArrayList<>();

        importTypeList.add(new ValueListTable(SyncXmlImportBaseModel.ImportActionType.Insert.toString(), Utils.getLocaleString(R.string.import_action_type_insert)));
        importTypeList.add(new ValueListTable(SyncXmlImportBaseModel.ImportActionType.Update.toString(), Utils.getLocaleString(R.string.import_action_type_update)));
        importTypeList.add(new ValueListTable(SyncXmlImportBaseModel.ImportActionType.UpdateAndInsert.toString(), Utils.getLocaleString(R.string.import_action_type_update_and_insert)));

        return importTypeList;
    }
}
