/*
 * Exports unsynced routes as XML, one file per executing agent, and uploads each file to a Dropbox
 * file repository. The query yields a flat cursor laid out as route columns, a route separator,
 * trade-point columns, a trade-point/task separator, then task columns. generateRows folds it into
 * route → tradepoint → task elements. IsFullCustomExportSuccess loops over agents, setting
 * execAgent before each export, because getExportSQLTemplate substitutes it into the SQL.
 */
package com.quavera.smartbusiness.models.syncdata;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.addons.managers.FileRepositoryFactory;
import com.quavera.smartbusiness.addons.managers.SyncDataManager;
import com.quavera.smartbusiness.addons.managers.interfaces.FileRepositoryManager;
import com.quavera.smartbusiness.data.documents.RouteTable;
import com.quavera.smartbusiness.data.documents.RouteTradePoint;
import com.quavera.smartbusiness.data.documents.RouteTradePointTask;
import com.quavera.smartbusiness.data.references.ExportFileInfo;
import com.quavera.smartbusiness.helpers.ExportHelper;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.CursorMatematicHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.Journal;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.MetadataWithTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

public class DocRoutesExportModel extends SbSyncBaseExportModel{

    /**
     * Column name that ends the route columns; it is substituted into the template and later
     * located in the cursor.
     */
    public static final String ROUTE_SEPARATOR = "route_separator";
    /**
     * Column name that ends the trade-point columns; task columns follow it.
     */
    public static final String ROUTE_TPS_TASKS_SEPARATOR = "route_tp_tasks_separator";

    protected int exportCursorColumnsCount;
    protected int exportCursorRouteEndIndex;
    protected int exportCursorRouteTpsEndIndex;

    protected FileRepositoryManager dbxFileMng;


    public DocRoutesExportModel(MetadataBase metaDataModel) {
        super(metaDataModel);


    }

    @Override
    protected Document getMetaData() {
        return (Document) metaData;
    }

    /**
     * Agent whose routes the next export selects; getExportSQLTemplate reads it, so it must be
     * assigned before that agent's SQL is built.
     */
    private String execAgent = "";

    @Override
    public String getExportSQLTemplate() {

       String sqlTemplate = Utils.readRawTextFile(LiteERPActivity.getActivity(), R.raw.sql_export_routes_docs);

        return sqlTemplate
                .replace("{routes_tps_sql}", "(" + ReferenceRelationSqlManager.GetSqlByTableclass(RouteTradePoint.class,null,null) + ")")
                .replace("{routes_tps_tasks_sql}", "(" + ReferenceRelationSqlManager.GetSqlByTableclass(RouteTradePointTask.class,null,null) + ")")
                .replace("{exec_agent}", execAgent.replace("'", "''"))
                .replace("{route_separator}",ROUTE_SEPARATOR)
                .replace("{route_tp_tasks_separator}",ROUTE_TPS_TASKS_SEPARATOR);

    }


    protected void initializeExportedCursorData(Cursor cursor){
        exportCursorRouteEndIndex = cursor.getColumnIndex(ROUTE_SEPARATOR);
        exportCursorRouteTpsEndIndex = cursor.getColumnIndex(ROUTE_TPS_TASKS_SEPARATOR);
        exportCursorColumnsCount = cursor.getColumnCount();
    }



    @Override
    public boolean IsFullCustomExportSuccess(Activity activity){

        dbxFileMng = FileRepositoryFactory.createDropBoxFileRepository(activity);

        MetadataBaseActivity activityToSync  = ((MetadataBaseActivity)activity);
        MetadataWithTable dataToSync = ((Journal) activityToSync.getMetadata()).getDocument();

        for(String agent : getAgensForRoutes()){

            String exportFileName = ExportHelper.getFilePathForDocToExport(activity,
                    exportSettings,  dataToSync,"xml",false, true);
            exportSettings.increaseLastExportNumber(dataToSync.getName());
            String syncPath = SyncDataManager.getSyncPath(agent + "_meta", dataToSync);

            execAgent = agent;

            List<ExportFileInfo> exportedFilesInfo = ExportFileInfo.getExportFileInfo(syncPath, exportNotSync(exportFileName));

            if(dbxFileMng.exportToRepository(exportedFilesInfo,true))
                dataToSync.getExportModelInstance().updateSyncStatus();

        }

      return true;

    }

    /**
     * Gets one route per distinct execute_agent_name among routes with sync_status equal to 0;
     * under SQL comparison a NULL status does not match. On an SQLException the error is logged
     * and an empty array is returned.
     */
    private String[] getAgensForRoutes() {

        String[] agents = new String[0];

        List<EmptyTable> routes;

        try {
            routes = LiteErp.getOrmManager()
                    .getTableDaoInstance(RouteTable.class)
                    .getDao()
                    .queryBuilder()
                    .groupBy("execute_agent_name")
                    .where()
                    .eq("sync_status", 0)
                    .query();


            List<String> agentsLst = new ArrayList<>();

            for (EmptyTable item : routes) {

                agentsLst.add(((RouteTable) item).getExecuteAgentName());

            }

            // Passing the zero-length array makes toArray allocate a new array of the right size.
            agents =agentsLst.toArray(agents);

        } catch (SQLException e) {
            Logger.exception(e);
        }

        return agents;


    }


    @Override
    protected void initializeDateFromCursor(Cursor exportCursor){
        super.initializeDateFromCursor(exportCursor);
        initializeExportedCursorData(exportCursor);
    }

    @Override
    protected void generateRows(org.w3c.dom.Document doc, Element root, Cursor exportCursor, int maxRows){

        Element rows = doc.createElement("rows");

        int i = 0;

        // The route _id is searched only before the first separator. The trade-point _id is
        // searched from that separator up to the second one, so each lookup hits its own level's
        // key.
        int docRouteIdIdx = CursorMatematicHelper.getColumnIndexFromRange(exportCursor, "_id", 0, exportCursorRouteEndIndex);
        int docRouteTradePointIdIdx = CursorMatematicHelper.getColumnIndexFromRange(exportCursor, "_id", exportCursorRouteEndIndex, exportCursorRouteTpsEndIndex);

        lastExportedId = exportCursor.getLong(docRouteIdIdx);
        while (!exportCursor.isAfterLast()) {

            Element row = doc.createElement("row");
            Element tratePoints = doc.createElement("tradepoints");
            // columns are laid out as [route][trade point][task], split by the separator columns
            generateFieldsFromCursor(row,exportCursor,0,exportCursorRouteEndIndex);

           long docRouteId = exportCursor.getLong(docRouteIdIdx);

           // Rows sharing a route _id form one route, and within it rows sharing a trade-point _id
           // form one trade point, each row adding one task. This grouping relies on the query
           // returning such rows next to each other.
           while (docRouteId == exportCursor.getLong(docRouteIdIdx)) {
               Element tradepoint = doc.createElement("tradepoint");
               generateFieldsFromCursor(tradepoint, exportCursor, exportCursorRouteEndIndex + 1, exportCursorRouteTpsEndIndex);

               long docRouteTpId = exportCursor.getLong(docRouteTradePointIdIdx);
               Element tratePointTasks = doc.createElement("tradepointtasks");
               while (docRouteTpId == exportCursor.getLong(docRouteTradePointIdIdx)) {
                   Element task = doc.createElement("task");
                   generateFieldsFromCursor(task, exportCursor, exportCursorRouteTpsEndIndex + 1, exportCursorColumnsCount);
                   tratePointTasks.appendChild(task);
                   i++;
                   if(!exportCursor.move(1)) {
                       break;
                   }
               }
               tradepoint.appendChild(tratePointTasks);
               tratePoints.appendChild(tradepoint);

               i++;
               // When the task loop could not advance, the cursor is past the last row; this exit
               // keeps the route loop from reading beyond the end.
               if(exportCursor.isAfterLast()){
                   break;
               }

           }

            row.appendChild(tratePoints);

            rows.appendChild(row);
           lastExportedId = docRouteId;
            // i adds one per task, per trade point and per route, and the limit is checked only
            // after a whole route: a route with trade points of 3 and 1 tasks adds 4 + 2 + 1 = 7.
            i++;
            if (i > maxRows)
                break;
        }
        root.appendChild(rows);

    }


    /**
     * Writes columns in [fromRange, toRange) as named field elements with CDATA values. Callers
     * start nested ranges one past a separator, so separator columns are never written.
     */
    protected void generateFieldsFromCursor(Element fieldsContainer,Cursor cursor,int fromRange, int toRange){

        for (int j = fromRange; j < toRange; j++) {
            String column = cursor.getColumnName(j);
            Element element = doc.createElement("field");
            element.setAttribute("name", column);
            String value = cursor.getString(j);
            element.appendChild(doc.createCDATASection(Utils.isNullOrEmpty(value) ? "" : value));
            fieldsContainer.appendChild(element);

        }

    }


}
