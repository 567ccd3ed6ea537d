/*
 * Builds paths for exported document files and writes export text to them as UTF-8. Files go
 * either to the configured "export" app folder or to the activity's internal files directory. A
 * per-document running number kept in ExportDocumentsSettings can be added to the file name. The
 * number is stored only after saveExportDateToUTF8File has written the file, so the next path uses
 * the next number.
 */
package com.quavera.smartbusiness.helpers;

import android.app.Activity;
import android.net.Uri;
import android.util.Xml;

import com.quavera.smartbusiness.settings.ExportDocumentsSettings;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataWithTable;

import java.io.File;
import java.util.Date;

public class ExportHelper {

    /**
     * Reads the stored number but does not save it. With docName "order", a last number of 4 and
     * extension "xml", the result ends in "/order_5.xml"; without incrementFileNum it ends in
     * "/order.xml".
     */
    public static String getFilePathForDocToExport(Activity context, ExportDocumentsSettings eSettings, String docName, String fileExtension, boolean isSDCard, boolean incrementFileNum){
        int newNum = eSettings.getLastExportNumber(docName) + 1;

        Date curDate =  new Date(Utils.getDateWithoutHS(new Date(System.currentTimeMillis())));
        String strDate = Utils.getDateString(curDate).replace("/", "-").replace(".", "-");


        String sNumber = incrementFileNum?("_" + String.valueOf(newNum)):"";
        String exportFileNameTemplate = "/{doc_name}{num}." + fileExtension;
        exportFileNameTemplate = exportFileNameTemplate.replace("{doc_name}", docName).replace("{num}", sNumber);

        String fullPathToExportedDoc;

        // isSDCard chooses the configured export folder; otherwise the file goes under the given
        // activity's internal files directory.
        if (isSDCard) {
            String folder = SbLiteErp.getConfiguration().getAppFolder("export").getAbsolutePath();
            fullPathToExportedDoc = folder + exportFileNameTemplate;
        } else {
            fullPathToExportedDoc = context.getFilesDir() + exportFileNameTemplate;
        }

        return fullPathToExportedDoc;


    }

    public static String getFilePathForDocToExport(Activity context, ExportDocumentsSettings eSettings, MetadataWithTable metaIndo, String fileExtension, boolean isSDCard, boolean incrementFileNum){
      return  getFilePathForDocToExport(context, eSettings, metaIndo.getName(),fileExtension,  isSDCard,  incrementFileNum);
    }

    /**
     * Returns a file Uri for the path just written.
     */
    public static Uri saveExportDateToUTF8File(Activity context, ExportDocumentsSettings eSettings, MetadataWithTable metaIndo, String xmlData, String fileExtension, boolean isSDCard, boolean incrementFileNum) {


        String fullPathToExportedDoc = getFilePathForDocToExport(context,  eSettings, metaIndo,  fileExtension,  isSDCard,  incrementFileNum);

        Utils.writeToFile(xmlData, fullPathToExportedDoc , Xml.Encoding.UTF_8.toString());

        // The counter is raised only after the write, so the stored number matches the one in the
        // new file name, e.g. 4 becomes 5 after "order_5.xml".
        if (incrementFileNum)
            eSettings.increaseLastExportNumber(metaIndo.getName());

        File fileIn = new File(fullPathToExportedDoc);
        Uri u = Uri.fromFile(fileIn);

        return u;

    }

    /**
     * Builds a path with no running number, e.g. "stock" and "csv" give ".../stock.csv". The
     * internal directory comes from LiteERPActivity.getActivity(), not from a passed activity.
     */
    public static String getExportedFilePath(String exportedLocationName, String fileExtension, boolean isSDCard)
    {
        String exportFileNameTemplate = "/{doc_name}.";
        exportFileNameTemplate = exportFileNameTemplate.replace("{doc_name}", exportedLocationName) + fileExtension;

        String fullPathToExportedDoc;

        if (isSDCard) {
            String folder = SbLiteErp.getConfiguration().getAppFolder("export").getAbsolutePath();
            fullPathToExportedDoc = folder + exportFileNameTemplate;
        } else {
            fullPathToExportedDoc = LiteERPActivity.getActivity().getFilesDir() + exportFileNameTemplate;
        }

        return fullPathToExportedDoc;
    }
}
