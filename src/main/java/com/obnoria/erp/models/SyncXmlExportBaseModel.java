/*
 * Exports a metadata table's rows as XML files of up to 5000 rows each, then marks the exported id
 * range as synced. getExportedXmlFiles runs the query and records the first id, then calls
 * getExportXml until the cursor is exhausted; each call builds a fresh DOM document, and
 * generateRows copies one package while advancing the shared cursor. Each row updates
 * lastExportedId, so the two id fields bound the exported rows for updateSyncStatus.
 */
package com.obnoria.erp.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.MetadataTypes;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SyncXmlExportBaseModel extends SyncExportBaseModel {

    /**
     * Recreated on every getExportXml call; doc is the document that generateFieldsFromCursor
     * writes into.
     */
    protected DocumentBuilderFactory xmlDocFactory;
    protected Document doc;

    /**
     * Id of the first row read and of the most recently read row; their order is not assumed,
     * because the getters below take the min and the max.
     */
    protected long firstExportedId;
    protected long lastExportedId;

    public SyncXmlExportBaseModel(MetadataBase metaDataModel) {
        super(metaDataModel);
    }

    /**
     * Query built from the metadata's table class, with null for both other arguments.
     */
    public String getExportSQLTemplate() {

        return ReferenceRelationSqlManager.GetSqlByTableclass(getMetaData().getTableClass(), null, null);
    }

    protected String getAgentCode() {
        return "";
    }

    /**
     * Returns an empty string when generation added nothing under root or when any step throws;
     * the exception is logged.
     */
    protected String getExportXml(Cursor exportCursor, int packageSize) {
        StringWriter resultXml = null;
        StreamResult result = null;

        try {

            xmlDocFactory = DocumentBuilderFactory.newInstance();
            doc = xmlDocFactory.newDocumentBuilder().newDocument();

            Element root = doc.createElement(getMetaData().getName());

            generateRows(doc, root, exportCursor, packageSize);
            root.setAttribute("agent", getAgentCode());

            doc.appendChild(root);

            if (!root.hasChildNodes()) {
                return "";
            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);

            resultXml = new StringWriter();
            result = new StreamResult(resultXml);

            transformer.transform(source, result);
            resultXml.flush();

            return resultXml.toString();

        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (resultXml != null) {
                try {
                    resultXml.close();
                } catch (IOException e) {
                    Logger.exception(e);
                }
            }
        }

        return "";
    }

    /**
     * Lower bound of the range: with first 10 and last 25 it gives 10, and it still gives 10 if
     * the two are swapped.
     */
    protected long getStartExportedId() {
        return firstExportedId < lastExportedId ? firstExportedId : lastExportedId;
    }

    protected long getLastExportedId() {
        return firstExportedId < lastExportedId ? lastExportedId : firstExportedId;
    }

    @Override
    public void updateSyncStatus() {

        try {
            // Metadata of the reference type is never marked as synced.
            if (getMetaData().getType() == MetadataTypes.REFERENCE)
                return;

            SQLiteDatabase db = LiteErp.getDbHelper().getReadableDatabase();
            // Sets sync_status to 1 across the inclusive id range; for example, ids 10 and 25 give
            // where [_id] >= 10 and [_id] <= 25.
            String updateQuery = "update {tbl_to_update} set {export_field} = {export_val} where [_id] >= {start_exd_id} and [_id] <= {end_exp_id}".
                    replace("{tbl_to_update}", LiteErpOrmHelper.getTableName(getMetaData().getTableClass())).
                    replace("{export_field}", "sync_status").
                    replace("{export_val}", "1").
                    replace("{start_exd_id}", String.valueOf(getStartExportedId())).
                    replace("{end_exp_id}", String.valueOf(getLastExportedId()));

            db.execSQL(updateQuery);
        } catch (Exception e) {
        }
    }

    /**
     * Copies rows from the cursor's current position until the cursor passes the last row or
     * packageSize rows are copied. The cursor is left on the next unexported row, so the following
     * call continues from there.
     */
    protected void generateRows(Document doc, Element root, Cursor exportCursor, int packageSize) {
        StringBuilder resultXml = new StringBuilder();

        int columnCount = exportCursor.getColumnCount();

        Element rowsNode = doc.createElement("rows");

        int exportedCount = 0;

        // cycle exports in packages
        while (!exportCursor.isAfterLast()) {

            Element rowNode = doc.createElement("row");

            // cycle fields
            generateFieldsFromCursor(rowNode, exportCursor);

            rowsNode.appendChild(rowNode);

            // Moving past the last row makes isAfterLast true, which ends both this loop and the
            // caller's loop.
            exportCursor.move(1);

            exportedCount++;


            // a package holds at most packageSize rows
            if (exportedCount >= packageSize)
                break;
        }

        root.appendChild(rowsNode);
    }

    /**
     * Must run after getExportXml has created doc, since fields are created from that field. Each
     * column becomes a field element named after it, with its value in a CDATA section; null or
     * empty values are written as empty text.
     */
    protected void generateFieldsFromCursor(Element rowNode, Cursor exportCursor) {

        // remember last exported id
        lastExportedId = exportCursor.getLong(exportCursor.getColumnIndex("_id"));

        // cycle fields
        for (String column : exportCursor.getColumnNames()) {

            int fieldIndex = exportCursor.getColumnIndex(column);

            Element tmpField = doc.createElement("field");
            tmpField.setAttribute("name", column);

            String value = exportCursor.getString(fieldIndex);
            value = Utils.isNullOrEmpty(value) ? "" : value;

            tmpField.appendChild(doc.createCDATASection(value));
            rowNode.appendChild(tmpField);
        }
    }

    @Override
    public List<String> exportNotSync(String fileNameTemplate) {
        List<String> xmlFiles = getExportedXmlFiles(fileNameTemplate);
        return xmlFiles;
    }

    /**
     * Relies on each getExportXml call to advance the cursor. Part numbers start at 1, so
     * export.xml becomes export_p_1.xml, export_p_2.xml and so on; every .xml in the template is
     * replaced.
     */
    private List<String> getExportedXmlFiles(String fileNameTemplate) {

        String resultFileName = "";
        List<String> xmlFiles = new ArrayList<String>();
        int cursorCounter = 0;
        int exportPackageSount = 5000;

        SQLiteDatabase db = LiteErp.getDbHelper().getReadableDatabase();
        Cursor exportCursor = db.rawQuery(getExportSQLTemplate(), null);
        try {
            // An empty result produces no files and leaves the exported id range unchanged.
            if (exportCursor.getCount() != 0) {

                // initialize exported id range from the first record
                initializeDateFromCursor(exportCursor);

                while (!exportCursor.isAfterLast()) {

                    cursorCounter++;

                    String xmlString = getExportXml(exportCursor, exportPackageSount);
                    resultFileName = fileNameTemplate.replace(".xml", "_p_" + cursorCounter + ".xml");
                    Utils.writeToFile(xmlString, resultFileName, Xml.Encoding.UTF_8.toString());
                    System.out.println("generated_xml : + " + resultFileName);

                    xmlFiles.add(resultFileName);
                }
            }
        } finally {
            exportCursor.close();
        }

        return xmlFiles;
    }

    // moves to the first record and remembers its id as the start of the exported range
    protected void initializeDateFromCursor(Cursor exportCursor) {

        // Both ids start at the first row, so an export of a single row yields a range of one id.
        if (exportCursor.moveToFirst()) {
            int docSeparator = exportCursor.getColumnIndex("doc_separator");
            firstExportedId = exportCursor.getLong(exportCursor.getColumnIndex("_id"));
            lastExportedId = firstExportedId;
        }
    }
}
