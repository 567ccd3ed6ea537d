/*
 * Builds the application's metadata model from metadata.xml and prepares the database for it.
 * readMetadata copies the XML from raw resources to a private file and parses it into five
 * name-keyed maps: references, documents, journals, registers and reports. It then validates the
 * result, records every item's name and type in MetadataTable, and has MetadataDatabaseCreator
 * build the database. Every failure along the way surfaces as MetadataParseException.
 */
package com.obnoria.erp.managers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.MetadataTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.Journal;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.MetadataDatabaseCreator;
import com.obnoria.erp.metadata.MetadataParseException;
import com.obnoria.erp.metadata.MetadataTypes;
import com.obnoria.erp.metadata.MetadataValidator;
import com.obnoria.erp.metadata.MetadataXMLParser;
import com.obnoria.erp.metadata.Reference;
import com.obnoria.erp.metadata.Register;
import com.obnoria.erp.metadata.Report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Класс для хранения метаданных
 */
public class MetadataManager {

    /**
     * Each map is keyed by metadata name, and LinkedHashMap keeps items in the order they were
     * added.
     */
    private Map<String, Reference> references = new LinkedHashMap<String, Reference>();
    private Map<String, Document> documents = new LinkedHashMap<String, Document>();
    private Map<String, Journal> journals = new LinkedHashMap<String, Journal>();
    private Map<String, Register> registers = new LinkedHashMap<String, Register>();
    private Map<String, Report> reports = new LinkedHashMap<String, Report>();

    /**
     * Also the name of the private file the raw resource is copied to; the raw resource name is
     * derived from it.
     */
    private static final String METADATA_FILE_NAME = "metadata.xml";

    public static MetadataManager readMetadata() throws MetadataParseException {
        MetadataManager metadata;
        if (isMetadataCacheRelevant()) {
            metadata = getCachedMetadata();
        } else {
            try {
                // The copy runs before parsing, and the parser is handed the same file name.
                checkMetadataFiles();
            } catch (IOException e) {
                throw new MetadataParseException("Error while checking metadata files: " + e.getMessage());
            }
            metadata = MetadataXMLParser.parse(METADATA_FILE_NAME);
            MetadataValidator validator = new MetadataValidator();
            // Validation runs before any database work, so metadata with invalid data never
            // reaches MetadataTable or the database creator.
            if (!validator.validate(metadata)) {
                throw new MetadataParseException("Metadata is parsed well but it contains invalid data. See logcat for details.");
            }
            try {
                // The metadata table is filled before the metadata database is created.
                updateMetadataTable(metadata);
            } catch (SQLException e) {
                throw new MetadataParseException(e);
            }
            MetadataDatabaseCreator dbCreator = new MetadataDatabaseCreator();
            try {
                dbCreator.createDatabase(metadata);
            } catch (SQLException e) {
                throw new MetadataParseException(e);
            }
        }
        return metadata;
    }

    private static void checkMetadataFiles() throws IOException {
        LiteERPActivity.getActivity();
        copyRawResourceToFile(METADATA_FILE_NAME);
    }

    /**
     *
     * @param fileName полное имя файла
     * @throws IOException
     */
    private static void copyRawResourceToFile(String fileName) throws IOException {
        Context context = LiteERPActivity.getActivity();
        // The resource name is the file name minus its last four characters, so "metadata.xml"
        // becomes "metadata". A result of 0 from getIdentifier means no such raw resource exists.
        int id = context.getResources().getIdentifier(
                fileName.substring(0, fileName.length() - 4),
                "raw",
                context.getPackageName());
        if (id == 0) {
            throw new IOException("File and raw resource '" + fileName + "' isn't found.");
        }
        InputStream is = context.getResources().openRawResource(id);
        // The target lies in the app's private files directory, and FileOutputStream truncates it,
        // so each run replaces the earlier copy with the packaged one.
        File file = context.getFileStreamPath(fileName);
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buffer = new byte[5 * 1024];
        // Copies in 5 KB chunks until read returns -1, writing only the bytes actually read each
        // time.
        while (true) {
            int len = is.read(buffer);
            if (len < 0) {
                break;
            }
            fos.write(buffer, 0, len);
        }
        is.close();
        fos.close();
        Logger.info("File " + fileName + " is copied from raw resources");
    }

    private static boolean isMetadataCacheRelevant() {
        return false;
    }

    private static MetadataManager getCachedMetadata() {
        return null;
    }

    public Map<String, Reference> getReferences() {
        return references;
    }

    public Map<String, Document> getDocuments() {
        return documents;
    }

    public Map<String, Journal> getJournals() {
        return journals;
    }

    public Map<String, Register> getRegisters() {
        return registers;
    }

    public Map<String, Report> getReports() {
        return reports;
    }


    /**
     * Returns null when the name is absent from the map for the given type. A type outside the
     * five handled cases raises IllegalArgumentException.
     */
    public MetadataBase getMetadata(String name, MetadataTypes type) {
        MetadataBase metadata;
        switch (type) {
            case REFERENCE:
                metadata = getReferences().get(name);
                break;
            case DOCUMENT:
                metadata = getDocuments().get(name);
                break;
            case JOURNAL:
                metadata = getJournals().get(name);
                break;
            case REGISTER:
                metadata = getRegisters().get(name);
                break;
            case REPORT:
                metadata = getReports().get(name);
                break;
            default:
                throw new IllegalArgumentException("Unknown metadata type: " + type);
        }
        return metadata;
    }

    public static void updateMetadataTable(MetadataManager metadata) throws SQLException {
        LiteErpOrmHelper dbHelper = LiteErp.getDbHelper();
        // Creates MetadataTable if it does not exist yet, then writes rows for the five kinds in a
        // fixed order.
        TableUtils.createTableIfNotExists(dbHelper.getConnectionSource(), MetadataTable.class);
        Dao<MetadataTable, Long> dao = dbHelper.getDao(MetadataTable.class);
        updateMetadataTable(metadata, dao, MetadataTypes.REFERENCE, metadata.getReferences().values());
        updateMetadataTable(metadata, dao, MetadataTypes.DOCUMENT, metadata.getDocuments().values());
        updateMetadataTable(metadata, dao, MetadataTypes.JOURNAL, metadata.getJournals().values());
        updateMetadataTable(metadata, dao, MetadataTypes.REGISTER, metadata.getRegisters().values());
        updateMetadataTable(metadata, dao, MetadataTypes.REPORT, metadata.getReports().values());
    }

    private static void updateMetadataTable(MetadataManager metadata, Dao<MetadataTable, Long> dao,
                                            MetadataTypes type, Collection<? extends MetadataBase> collection) {
        for (MetadataBase item : collection) {
            MetadataTable item_db = new MetadataTable();
            // The type is stored as the enum ordinal, so reordering or inserting MetadataTypes
            // constants changes what rows already stored mean.
            item_db.setType(type.ordinal());
            item_db.setName(item.getName());
            try {
                // A failing insert for one item is ignored, and the loop goes on with the next
                // item.
                dao.create(item_db);
            } catch (SQLException e) {}
        }
    }
}
