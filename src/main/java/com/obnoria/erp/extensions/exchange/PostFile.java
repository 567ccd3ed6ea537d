/*
 * Sends one file as a single zlib-compressed package with no document ids. A name starting with
 * "/" is used as an absolute path; otherwise the file is looked up in the app's private files
 * directory. The file type and delete-after-send flag are only stored here, for other code to
 * read.
 */
package com.obnoria.erp.extensions.exchange;

import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.helpers.ZLibHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.DataFormatException;

public class PostFile extends Post {
	private String fileType;
	private boolean deleteAfterSend;
	
	PostFile(String fileName, String view){
		super(fileName, view, 0);
	}
	
	@Override
	public void prepareData(int amountInPackage) throws IOException, PostException {
		super.prepareData(amountInPackage);
		
		File file;
		if (getName().startsWith("/"))//full path
			file = new File(getName());
		else 
			file = LiteERPActivity.getActivity().getFileStreamPath(getName());
		
		// A directory or missing path fails with FileNotFoundException before any package is
		// added.
		if (!file.exists() || !file.isFile())
			throw new FileNotFoundException("File "+file.getAbsolutePath()+" isn't found");
		
		FileInputStream fis = new FileInputStream(file);
		try{
			byte[] encodedFile = ZLibHelper.encode(fis);
			
			setCompressed(true);
			
			addPackage(encodedFile, null);
		} catch (DataFormatException e) {
			throw new PostException("Error while compressing file. " + e.getMessage());
		} finally {
			fis.close();
		}
	}

	public String getFileType() {
		return fileType;
	}
	
	/**
	 * False when no file type was set.
	 */
	public boolean isGPSType(){
		return "gps".equals(fileType);
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public boolean isDeleteAfterSend() {
		return deleteAfterSend;
	}

	public void setDeleteAfterSend(boolean deleteAfterSend) {
		this.deleteAfterSend = deleteAfterSend;
	}
}
