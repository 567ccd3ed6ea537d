/*
 * Looks up metadata definitions held by the MetadataManager, finds the database id stored for a
 * metadata entry, and creates model instances for metadata through reflection. The name-based
 * getters return null for unknown names, while getMetadataId and createModelInstance throw
 * instead.
 */
package com.obnoria.erp.helpers;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.obnoria.erp.data.MetadataTable;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.Journal;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.MetadataTypes;
import com.obnoria.erp.metadata.Reference;
import com.obnoria.erp.metadata.Register;
import com.obnoria.erp.models.ModelBase;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class MetadataHelper {
  /**
   * Scans all journals and returns the first whose document name equals the argument, in the map's
   * value order; returns null when none matches.
   */
  public static Journal getJournalByDocName(String documentName) {
    if (documentName == null)
      throw new IllegalArgumentException("documentName can't be null");
    Collection<Journal> journals = LiteErp.getMetadataManager().getJournals().values();
    for (Journal journal : journals) {
      if (documentName.equals(journal.getDocumentName()))
        return journal;
    }
    return null;
  }

  public static Document getDocument(String name) {
    return LiteErp.getMetadataManager().getDocuments().get(name);
  }

  public static Reference getReference(String name) {
    return LiteErp.getMetadataManager().getReferences().get(name);
  }

  public static Journal getJournal(String name) {
    return LiteErp.getMetadataManager().getJournals().get(name);
  }

  public static Register getRegister(String name) {
    return LiteErp.getMetadataManager().getRegisters().get(name);
  }

  /**
   * MetadataTable rows store the type as the enum's ordinal, so reordering MetadataTypes would
   * make stored rows match other types. Only _id is selected, so other fields of the fetched rows
   * are not filled, and when several rows match the first one returned wins.
   */
  public static long getMetadataId(MetadataTypes type, String name) {

    Dao<MetadataTable, Long> metadataDao = null;
    try {
      metadataDao = DaoManager.createDao(LiteErp.getDbHelper().getConnectionSource(),
          MetadataTable.class);

      QueryBuilder<MetadataTable, Long> qb = metadataDao.queryBuilder();
      Where<MetadataTable, Long> w = qb.selectColumns("_id").where();
      List<MetadataTable> metadataRows = w.eq("type", type.ordinal()).and().eq("name", name).query();
      if (metadataRows.size() > 0)
        return metadataRows.get(0).getId();
      // A missing row is reported as IllegalArgumentException, while database errors become
      // IllegalStateException.
      throw new IllegalArgumentException("Metadata " + name + " of type " + type
          + " isn't found in database table");
    }
    catch (SQLException e) {
      throw new IllegalStateException("Error getting metadata id from database", e);
    }

  }

  public static ModelBase createModelInstance(MetadataBase metadata) {
    try {
      Class<?> modClass = metadata.getModelClass();
      // getDeclaredConstructor needs an exact parameter type match, so the model class must
      // declare a constructor taking the metadata's runtime class, not just a supertype of it. Any
      // reflection failure is logged and rethrown as IllegalArgumentException.
      Constructor<?> ctor = modClass.getDeclaredConstructor(metadata.getClass());
      return (ModelBase) ctor.newInstance(metadata);
    }
    catch (Exception e) {
      Logger.exception(e);
      throw new IllegalArgumentException(e);
    }

  }
}
