/*
 * Holds one downloaded item: its name, the server response code, the raw bytes and whether they
 * are zlib-compressed. A caller fills it through initData or setData and the setters. It then
 * either writes the bytes to a file named after the item in a given directory, decompressing first
 * when flagged, or passes the name to DbInstall to install a table. newRequest clears the previous
 * result so the object can be reused.
 */
package com.obnoria.erp.extensions.exchange;

import android.database.SQLException;

import com.obnoria.erp.data.ValidateException;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.ZLibHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;

public class Get {
	
	private String name;
	private int responseCode;
	private byte[] data;
	private int contentType;
	private boolean isCompressed;
	private long creationTime;
	
	public Get(String name, int contentType){
		this.name = name;
		this.contentType = contentType;
	}
	
	/**
	 * Resets only the per-request results; name, content type and the compressed flag keep their
	 * values.
	 */
	public void newRequest(){
		this.responseCode = 0;
		this.data = null;
		this.creationTime = 0;
	}
	
	public int getContentType(){
		return contentType;
	}
	
	public String getName(){
		return name;
	}
	
	public int getResponseCode(){
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public boolean isCompressed() {
		return isCompressed;
	}

	public void setCompressed(boolean isCompressed) {
		this.isCompressed = isCompressed;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public void initData(int length){
		data = new byte[length];
	}
	
	/**
	 * True once initData or setData has stored a non-null array, until newRequest or disposeData
	 * clears it.
	 */
	public boolean isGot(){
		return data != null;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
	
	public void disposeData(){
		this.data = null;
	}

	/**
	 * Closes the stream even when decoding or writing fails, which can leave a partial file
	 * behind.
	 */
	public void saveToFile(String filePath) throws DataFormatException, IOException{
		FileOutputStream fos = createFileOutputStream(filePath);
		try{	
			if (isCompressed()){
				ZLibHelper.decodeAndSave(getData(), fos);	
			}
			else{
				fos.write(getData());
			}
		}
		finally{
			fos.close();
		}
	}
	
	/**
	 * Joins the directory and item name with exactly one slash, so "/data/in" and "a.db" give
	 * "/data/in/a.db"; any existing file at that path is deleted first.
	 */
	private FileOutputStream createFileOutputStream(String filePath) throws FileNotFoundException{
		StringBuffer pathSB = new StringBuffer(filePath);
		
		if (!filePath.endsWith("/"))
			pathSB.append('/');
		pathSB.append(getName());
		
		String path = pathSB.toString();
		File file = new File(path);
		if (file.exists()){
			Logger.info(getClass().getName(), "File " + path + " exists. Will be deleted.");
			file.delete();
		}
		
		return new FileOutputStream(path);		
	}
	
	public void installTable(String dbPath) throws SQLException, ValidateException{
		DbInstall dbInstall = new DbInstall();
		dbInstall.installTable(dbPath, getName(), true);
	}
}
