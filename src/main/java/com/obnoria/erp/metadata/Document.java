/*
 * Describes a document type, adding to the table metadata of MetadataWithTable. It holds the names
 * of base and inherit documents, the names of registers, a prefix and the sub-tables. Each list is
 * created on its first add, so the list getters return null until then, while the count methods
 * return 0. The indexed getters resolve a stored name to metadata through MetadataHelper.
 */
package com.obnoria.erp.metadata;

import com.obnoria.erp.helpers.MetadataHelper;

import java.util.ArrayList;
import java.util.List;

public class Document extends MetadataWithTable{

	
	private List<String> baseDocuments;
	private List<String> inheritDocuments;
	
	public Document() {
		super(MetadataTypes.DOCUMENT);
	}
	
	public void addBaseDocument(String name) {
		if (baseDocuments == null) {
			baseDocuments = new ArrayList<String>();
		}
		baseDocuments.add(name);
	}
	
	public void addInheritDocument(String name) {
		if (inheritDocuments == null) {
			inheritDocuments = new ArrayList<String>();
		}
		inheritDocuments.add(name);
	}
	
	public List<String> getBaseDocuments() {
		return baseDocuments;
	}
	
	public int getBaseDocumentsCount() {
		return baseDocuments == null ? 0 : baseDocuments.size();
	}

	public List<String> getInheritDocuments() {
		return inheritDocuments;
	}
	
	public int getInheritDocumentsCount() {
		return inheritDocuments == null ? 0 : inheritDocuments.size();
	}
	
	/**
	 * Throws NullPointerException, naming this document, when no base document was added. An
	 * out-of-range num fails in List.get.
	 */
	public Document getBaseDocument(int num) {
		if (baseDocuments == null) {
			throw new NullPointerException("No base documents are inited for " + this.getName());
		}
		return MetadataHelper.getDocument(baseDocuments.get(num));
	}
	
	/**
	 * Throws like getBaseDocument when no inherit document was added.
	 */
	public Document getInheritDocument(int num) {
		if (inheritDocuments == null) {
			throw new NullPointerException("No inherit documents are inited for " + this.getName());
		}
		return MetadataHelper.getDocument(inheritDocuments.get(num));
	}

	private String prefix;
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String value) {
		prefix = value;
	}
	
	private List<SubTable> subTables;
	public void addSubTable(SubTable value) {
		if (subTables == null) {
			subTables = new ArrayList<SubTable>();
		}
		subTables.add(value);
	}
	public List<SubTable> getSubTables() {
		return subTables;
	}
	/**
	 * Linear search by exact name. Returns null when there are no sub-tables or no sub-table
	 * matches.
	 */
	public SubTable getSubTable(String name) {
		if (subTables != null) {
			for (SubTable t : subTables) {
				if (t.getName().equals(name)) {
					return t;
				}
			}
		}
		return null;
	}
	
	private List<String> registers;
	public void addRegister(String name) {
		if (registers == null) registers = new ArrayList<String>();
		registers.add(name);
	}
	public List<String> getRegisters() {
		return registers;
	}
	/**
	 * Resolves the register name at num through MetadataHelper. The list is null until addRegister
	 * has been called.
	 */
	public Register getRegister(int num){
		return  MetadataHelper.getRegister(registers.get(num));
	}
	
}
