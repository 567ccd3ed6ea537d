/*
 * Persists objects with Java serialization into files, by default in the activity's file-stream
 * directory under the class name plus ".dat". Three formats are offered: plain, encrypted and
 * zlib-encoded. The encrypted and encoded writers first write the plain form, then read it back
 * and overwrite the same file with the transformed bytes, and the matching readers reverse that
 * step before deserializing. Every method catches and logs its exceptions, so writers give no
 * signal of failure and readers return null on a missing file or any error. A file must be read by
 * the method matching the one that wrote it.
 */
package com.obnoria.erp.managers;

import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.helpers.Encryption;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.ZLibHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeModelManager {
	private final static String FILE_EXTENSION = ".dat";
	
	/**
	 * Resolves the name inside the file directory of the activity returned by
	 * LiteERPActivity.getActivity().
	 */
	private static File getFile(String fileName) {
		return LiteERPActivity.getActivity().getFileStreamPath(fileName);		
	}
	
	/**
	 * The default name uses the fully qualified class name, so it pairs with serializeObjToFile(T)
	 * only when the saved object's runtime class is exactly this class.
	 */
	public static <T> T getDeserializedObjFromFile(Class<T> deserializedObjclass) {
		return getDeserializedObjFromFile(deserializedObjclass, getFile(deserializedObjclass.getName() + FILE_EXTENSION));
	}
	
	public static <T> T getDeserializedObjFromFile(Class<T> deserializedObjclass, File f) {
		Object obj = null;
		try {
			if (!f.exists()) {
				obj = null;
			} else {
				FileInputStream fis = new FileInputStream(f);

				ObjectInputStream in = new ObjectInputStream(fis);
				obj = in.readObject();
				in.close();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.error("ExceptionOnDeSerializationObjFromFile", ex.getMessage());
		}
		// The cast is unchecked, so a stored object of another type surfaces as a
		// ClassCastException at the caller rather than here.
		return (T) obj;
	}

	public static <T> void serializeObjToFile(T Obj) {
		serializeObjToFile(Obj, getFile(Obj.getClass().getName() + FILE_EXTENSION));
	}
	
	public static <T> T decrypteAndDeserializedObjFromFile(Class<T> deserializedObjclass, File f) {
		Object result = null;
		FileInputStream fis = null;
		ObjectInputStream oin = null;
		ByteArrayInputStream bis = null;
		try {
			if (!f.exists()) {
			} else {
				fis = new FileInputStream(f);	
				
				// The whole file is read into one buffer sized by its length.
				byte[] source_bytes = new byte[(int) f.length()];
				fis.read(source_bytes, 0, (int) f.length());
				
				// The entire buffer is decrypted before deserializing, mirroring
				// serializeAndEncryptObjToFile.
				byte[] decrypted_file = Encryption.decryptBytes(null, source_bytes);
				
				bis = new ByteArrayInputStream(decrypted_file);
				
				oin = new ObjectInputStream(bis);
				result = oin.readObject();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.error("getDeserializedObjFromArchiveFile", ex.getMessage());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (oin != null) {
					oin.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.error("getDeserializedObjFromArchiveFile", ex.getMessage());
			}
		}
		return (T) result;
	}
	
	public static <T> void serializeAndEncryptObjToFile(T Obj, File f) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			// serialize obj
			serializeObjToFile(Obj, f);
			
			//encrypted
			byte[] encrypted_file;
			fis = new FileInputStream(f);
			byte[] source_bytes = new byte[(int) f.length()];
			fis.read(source_bytes, 0, (int) f.length());
			encrypted_file = Encryption.encryptBytes(null, source_bytes);
			// The input stream is closed and nulled before f is reopened for writing, so the
			// finally block does not close it a second time.
			if (fis != null) {
				fis.close();
				fis = null;
			}
			fos = new FileOutputStream(f);
			fos.write(encrypted_file);
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.exception(ex);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.error("serializeObjToFileAndArchiveThem", ex.getMessage());
			}
		}
	}

	
	public static <T> T getDeserializedObjFromArchiveFile(Class<T> deserializedObjclass, File f) {
		Object result = null;
		FileInputStream fis = null;
		ObjectInputStream oin = null;
		ByteArrayOutputStream bos = null;

		try {
			if (!f.exists()) {
			} else {
				fis = new FileInputStream(f);

				byte[] source_bytes = new byte[(int) f.length()];
				fis.read(source_bytes, 0, (int) f.length());

				bos = new ByteArrayOutputStream();
				// The encoded bytes are decoded into bos, whose contents then feed the object
				// reader.
				ZLibHelper.decodeAndSave(source_bytes, bos);

				oin = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
				result = oin.readObject();
			}

		} catch (Exception ex) {
			Logger.error("getDeserializedObjFromArchiveFile", ex.getMessage());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (bos != null) {
					bos.close();
				}
				if (oin != null) {
					oin.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.error("getDeserializedObjFromArchiveFile", ex.getMessage());
			}
		}

		return (T) result;
	}
	
	public static <T> void serializeObjToFileAndArchiveThem(T Obj, File f) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			// serialize obj
			serializeObjToFile(Obj, f);
			
			//archive
			fis = new FileInputStream(f);
			// Encodes the entire plain serialized file through ZLibHelper before it replaces the
			// file's contents.
			byte[] encoded_file = ZLibHelper.encode(fis);
			if (fis != null) {
				fis.close();
				fis = null;
			}
			fos = new FileOutputStream(f);
			fos.write(encoded_file);
		} catch (Exception ex) {
			Logger.exception(ex);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.error("serializeObjToFileAndArchiveThem", ex.getMessage());
			}
		}
	}
	
	/**
	 * Deletes any existing file before writing; the object and everything it references must be
	 * Serializable, otherwise writeObject throws and the error is only logged.
	 */
	public static <T> void serializeObjToFile(T Obj, File f) {
		try {
			if (f.exists()) {
				f.delete();
			}

			FileOutputStream fos = new FileOutputStream(f);

			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(Obj);
			out.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.error("ExceptionOnSerializationObjToFile", ex.getMessage());
		}
	}

}
