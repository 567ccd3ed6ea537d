/*
 * Base for outgoing exchange items. prepareData builds a list of byte packages, and the sender
 * reads each package's data and stores its response code by index; newRequest drops the list.
 * Subclasses call super.prepareData to get an empty list, then call addPackage once per chunk.
 */
package com.obnoria.erp.extensions.exchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Post {
	protected List<Package> packages;
	private String name;
	private String view;
	private int contentType;
	private boolean isCompressed;
	
	/**
	 * One chunk to send; docIds lists the source rows it carries and is null when no rows are
	 * involved.
	 */
	static class Package{
		byte[] data;
		int responseCode;
		List<Integer> docIds;
	}
	
	Post(String fileName, String fileType, int contentType){
		this.name = fileName;
		this.contentType = contentType;
		this.view = fileType;
	}
	
	public void newRequest(){
		packages = null;
	}
	
	public int getContentType(){
		return contentType;
	}
	
	public String getName(){
		return name;
	}
	
	public String getView(){
		return view;
	}
	
	public void prepareData(int amountInPackage) throws IOException, PostException{
		packages = new ArrayList<Post.Package>();
	}
	
	/**
	 * Valid only after prepareData; before it, or after newRequest, the list is null.
	 */
	public int getPackageCount(){
		return packages.size();
	}
	
	public byte[] getPackageData(int packageNum){
		return packages.get(packageNum).data;
	}
	
	public int getPackageResponseCode(int packageNum){
		return packages.get(packageNum).responseCode;
	}
	
	protected void addPackage(byte[] data, List<Integer> docIds ){
		Package pack = new Package();
		pack.data = data;
		pack.docIds = docIds;
		packages.add(pack);
	}

	public void setResponseCode(int packageNum, int responseCode) {
		packages.get(packageNum).responseCode = responseCode;		
	}

	public boolean isCompressed() {
		return isCompressed;
	}

	public void setCompressed(boolean isCompressed) {
		this.isCompressed = isCompressed;
	}
	
}
