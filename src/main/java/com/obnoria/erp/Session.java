/*
 * In-memory key/value store shared through Environment. Serializable values are stored as byte
 * arrays produced by Java serialization, so getSerializable returns a newly deserialised object
 * instead of the one passed in, while longs and strings are stored as they are. All kinds share
 * one map, so putting a key replaces any value of another kind under the same key.
 */
package com.obnoria.erp;

import com.obnoria.erp.helpers.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Session {
	private Map<String, Object> data = new HashMap<String, Object>();

	public void putSerializable(String key, Serializable object) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out;
		try {
			out = new ObjectOutputStream(bos);
			out.writeObject(object);
			out.flush();
		} catch (IOException e) {
			Logger.exception(e);
		}
		data.put(key, bos.toByteArray());
	}

	public Object getSerializable(String key) {
		Object obj = data.get(key);
		Object o = null;
		if (obj != null) {
			if (obj instanceof byte[]) {
			  // Read it from the byte array.
				try {
					ObjectInputStream in;
					ByteArrayInputStream bis = new ByteArrayInputStream((byte[]) obj);
					in = new ObjectInputStream(bis);
					o = in.readObject(); 
				} catch (IOException e) {
					Logger.exception(e);
				} catch (ClassNotFoundException e) {
					Logger.exception(e);
				}
			} else {
				// A key holding a long or string is rejected with this exception, while an absent
				// key returns null.
				throw new NullPointerException("Illegal type '"+key+"' isn't saved");
			}
		}
		return o;
	}

	public void putLong(String key, long value) {
		data.put(key, value);
	}

	public Long getLong(String key) {
		// An absent key reads as 0, and a key holding another type throws ClassCastException.
		Long value = (Long) data.get(key);
		if (value == null) {
			value = 0L;
		}
		return value;
	}

	public void putString(String key, String value) {
		data.put(key, value);
	}

	public String getString(String key) {
		String value = (String) data.get(key);
		return value;
	}

	public void remove(String key) {
		data.remove(key);		
	}
	
}
