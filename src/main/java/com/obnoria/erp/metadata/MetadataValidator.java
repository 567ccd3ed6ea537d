/*
 * Checks a parsed MetadataManager for consistency: each reference, document, journal, register and
 * report must name classes of the expected base types, and every name it points to (parent
 * reference, base and inherit documents, registers, journal document, report register) must be a
 * key in the same metadata. Problems are written to the Logger rather than thrown, so one call
 * reports all of them, and the result is false if any check failed. validate stores the manager in
 * a field that the private section methods read, so it must be called first.
 */
package com.obnoria.erp.metadata;

import com.obnoria.erp.activities.DocumentActivity;
import com.obnoria.erp.activities.JournalActivity;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.activities.ReferenceActivity;
import com.obnoria.erp.data.DocumentTable;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.RegisterTable;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.managers.MetadataManager;
import com.obnoria.erp.models.DocumentModel;
import com.obnoria.erp.models.JournalModel;
import com.obnoria.erp.models.ReferenceModel;
import com.obnoria.erp.models.RegisterModel;
import com.obnoria.erp.models.ReportModel;
import com.obnoria.erp.models.SubTablePresenter;

public class MetadataValidator
{
  /**
   * Set by validate and read by every section check; holds the manager from the latest validate
   * call.
   */
  private MetadataManager metadata;

  public boolean validate(MetadataManager metadata)
  {
    this.metadata = metadata;

    // The non-short-circuit &= runs every section even after an earlier one fails, so all problems
    // are logged in one pass; true, then false, then true leaves isOk false.
    boolean isOk = true;
    isOk &= validateReferences();
    isOk &= validateDocuments();
    isOk &= validateJournals();
    isOk &= validateRegisters();
    isOk &= validateReports();

    return isOk;
  }

  private boolean validateReferences()
  {
    boolean isOk = true;
    for (Reference reference : metadata.getReferences().values())
    {
      isOk &= checkClassHierarchy(reference.getModelClass(),
          ReferenceModel.class);
      isOk &= checkClassHierarchy(reference.getActivityClass(),
          ReferenceActivity.class);
      // A reference needs either a table class, which must extend EmptyTable, or a non-empty
      // explicit table name; with both unset it is rejected.
      if (reference.getTableClass() != null)
      {
        isOk &= checkClassHierarchy(reference.getTableClass(), EmptyTable.class);
      }
      else if ((reference.getTableName() == null) || ("".equals(reference.getTableName())))
      {
        Logger.error("Table class and table name are not set. One of them should be set.");
        isOk = false;
      }

      String parentReference = reference.getParentReferenceName();
      // A null parent means no parent, and the parser passes null when the attribute is absent; a
      // named parent must be a key in the references map.
      if (parentReference != null)
      {
        if (metadata.getReferences().get(parentReference) == null)
        {
          Logger.error("Parent reference '"
              + reference.getParentReferenceName() + "' isn't found in metadata");
          isOk = false;
        }
      }
    }

    return isOk;
  }

  private boolean validateDocuments()
  {
    boolean isOk = true;
    for (Document document : metadata.getDocuments().values())
    {
      isOk &= checkClassHierarchy(document.getModelClass(),
          DocumentModel.class);
      isOk &= checkClassHierarchy(document.getActivityClass(),
          DocumentActivity.class);
      // Unlike a reference's table class, a document's table class is required and must extend
      // DocumentTable.
      isOk &= checkClassHierarchy(document.getTableClass(),
          DocumentTable.class);

      // The base, inherit and register name lists may each be null; every name present must match
      // a key in the documents or registers map.
      if (document.getBaseDocuments() != null)
      {
        for (String baseDocument : document.getBaseDocuments())
        {
          if (metadata.getDocuments().get(baseDocument) == null)
          {
            Logger.error("Base document '" + baseDocument + "' for document '"
                + document.getName() + "' isn't found in metadata");
            isOk = false;
          }
        }
      }

      if (document.getInheritDocuments() != null)
      {
        for (String inheritDocument : document.getInheritDocuments())
        {
          if (metadata.getDocuments().get(inheritDocument) == null)
          {
            Logger.error("Inherit document '" + inheritDocument
                + "' for document '" + document.getName()
                + "' isn't found in metadata");
            isOk = false;
          }
        }
      }

      if (document.getRegisters() != null)
      {
        for (String registerName : document.getRegisters())
        {
          if (metadata.getRegisters().get(registerName) == null)
          {
            Logger.error("Register '" + registerName + "' for document '"
                + document.getName() + "' isn't found in metadata");
            isOk = false;
          }
        }
      }

      if (document.getSubTables() != null)
      {
        for (SubTable subTable : document.getSubTables())
        {
          // Each sub table needs an EmptyTable class, while its presenter class is optional and is
          // checked only when set.
          isOk &= checkClassHierarchy(subTable.getTableClass(),
              EmptyTable.class);
          if (subTable.getPresenterClass() != null)
          {
            isOk &= checkClassHierarchy(subTable.getPresenterClass(),
                SubTablePresenter.class);
          }
        }
      }
    }

    return isOk;
  }

  private boolean validateJournals()
  {
    boolean isOk = true;
    // Journals carry no table, so only their model, their activity and the document they name are
    // checked.
    for (Journal journal : metadata.getJournals().values())
    {
      isOk &= checkClassHierarchy(journal.getModelClass(),
          JournalModel.class);
      isOk &= checkClassHierarchy(journal.getActivityClass(),
          JournalActivity.class);

      // The document name must be a key in the documents map; a name with no matching document
      // fails the check.
      String documentName = journal.getDocumentName();
      if (metadata.getDocuments().get(documentName) == null)
      {
        Logger.error("Document '" + documentName + "' for journal '"
            + journal.getName() + "' isn't found in metadata");
        isOk = false;
      }
    }

    return isOk;
  }

  private boolean validateRegisters()
  {
    boolean isOk = true;
    // Registers are checked only for model and table classes; no activity class is required for
    // them.
    for (Register register : metadata.getRegisters().values())
    {
      isOk &= checkClassHierarchy(register.getModelClass(),
          RegisterModel.class);
      isOk &= checkClassHierarchy(register.getTableClass(),
          RegisterTable.class);
    }

    return isOk;
  }

  private boolean validateReports()
  {
    boolean isOk = true;
    for (Report report : metadata.getReports().values())
    {
      isOk &= checkClassHierarchy(report.getModelClass(), ReportModel.class);
      // Reports accept any MetadataBaseActivity subtype as their activity, and their register name
      // must resolve in the registers map.
      isOk &= checkClassHierarchy(report.getActivityClass(),
          MetadataBaseActivity.class);

      if (metadata.getRegisters().get(report.getRegisterName()) == null)
      {
        Logger.error("Register '" + report.getRegisterName() + "' for report '"
            + report.getName() + "'isn't found in metadata");
        isOk = false;
      }
    }

    return isOk;
  }

  /**
   * Passes when clazz is parentClass or a subtype of it; a null clazz is logged and returns
   * false.
   */
  private boolean checkClassHierarchy(Class<?> clazz, Class<?> parentClass)
  {
    boolean result;
    if (clazz == null)
    {
      Logger.error("Class isn't set, it should be assignable to "
          + parentClass.getName());
      result = false;
    }
    else if (!parentClass.isAssignableFrom(clazz))
    {
      Logger.error("Class " + clazz.getName() + " should be assignable from "
          + parentClass.getName());
      result = false;
    }
    else
    {
      result = true;
    }

    return result;
  }
}
