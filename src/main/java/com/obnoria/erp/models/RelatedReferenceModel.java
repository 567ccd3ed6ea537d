package com.obnoria.erp.models;

import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.R;
import com.obnoria.erp.data.ValidateException;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.metadata.Reference;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for some method that need to access on related references
 */
public class RelatedReferenceModel {
	
	/** 
	 * Check if table name is related reference 
	 */
	public static boolean isTableRelatedReference(String reletadTableName) {
		// Any name containing the marker counts, wherever it occurs in the name.
		return reletadTableName.contains("rel_ref_");
	}

	/** 
	 * Get related references
	 * @return list of Relreference
	 */
	public static  List<Reference> getRelatedReferences(String mainReference) {
		List<Reference> references = new ArrayList<Reference>();
		for (Reference ref : LiteErp.getConfiguration().getMetadataManager().getReferences().values()) {
			Reference parent = ref.getParentReference();
			// Only references whose direct parent has this name are returned, not deeper
			// descendants.
			if (parent!=null && mainReference.equals(parent.getName())) {
				references.add(ref);
			}
		}
		return references;
	}
	
	/**
	 * Find and get reference
	 * @param refName
	 * @return - Reference
	 */
	public static Reference getReferenceByName(String refName) {
		return LiteErp.getConfiguration().getMetadataManager().getReferences().get(refName);
	}


	/**
	 * Get a description of all relations between references
	 * @return list of Relreference
	 */
	public static List<Reference> getAllReferenceRelationsDescription() {
		List<Reference> references = new ArrayList<Reference>();
		for (Reference ref : LiteErp.getConfiguration().getMetadataManager().getReferences().values()) {
			Reference parent = ref.getParentReference();
			if (parent!=null) {
				references.add(ref);
			}
		}
		return references;
	}	
	
	/**
	 * Validate relation tables for reference
	 * @throws ValidateException 
	 */
	public static void validateRelatedReference(Reference reference) throws ValidateException{
		if (reference!=null) {
			// The message text comes from the running activity's resources, so this needs an
			// active activity.
			String error = LiteERPActivity.getActivity().getResources().getString(R.string.related_table_not_exist_error);
			if (!SQLiteHelper.isTableExist(reference.getTableName()))
				throw new ValidateException(reference.getTableName() + " " + error);
			// The parent table is checked only after the reference's own table exists; the first
			// missing table is the one reported.
			if (reference.getParentReference() != null && !SQLiteHelper.isTableExist(reference.getParentReference().getTableName())) {
				throw new ValidateException(reference.getParentReference().getTableName() + " " + error);
			}
		}
	}
}
