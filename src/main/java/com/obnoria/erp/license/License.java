/*
 * Holds a license's user name, registration info and expiry time, filled by parsing a decrypted
 * byte array, and answers whether and when it expires. An expiry value of zero means the license
 * never expires.
 */
package com.obnoria.erp.license;

import com.obnoria.erp.helpers.BytesHelper;

import java.io.UnsupportedEncodingException;

public class License {
  private String userName;
  private String registrationInfo;
  private long expiredDate;

  private static final int VERSION = 1;
  public static final int EXPIRED_LICENSE_INFORM_DAYS = 7;

  public String getUserName() {
    return userName;
  }

  public String getRegistrationInfo() {
    return registrationInfo;
  }

  public long getExpiredDate() {
    return expiredDate;
  }


  // Формат файла :
  // 4 байта версии лицензии
  // 4 байта : длина имени пользователя, потом само имя.
  // 4 байта : длина Registration Info, потом сам Registration Info
  // 8 байта : Expired Date

  public void deserialize(byte[] data) throws UnsupportedEncodingException,
      StringIndexOutOfBoundsException {

    // Each field moves pos forward by its size. For a 2-byte name and 3-byte registration info the
    // data must be exactly 4+4+2+4+3+8 = 25 bytes, and the final check rejects any other length.
    int pos = 0;
    long ver = BytesHelper.getInt(data, pos);
    pos += 4;
    if (ver != VERSION) {
      throw new IllegalArgumentException("Incorrect license version: " + ver);
    }

    int len = BytesHelper.getInt(data, pos);
    pos += 4;
    userName = new String(data, pos, len, "UTF-8");

    pos += len;

    len = BytesHelper.getInt(data, pos);
    pos += 4;
    registrationInfo = new String(data, pos, len, "UTF-8");

    pos += len;
    expiredDate = BytesHelper.getLong(data, pos);
    pos += 8;

    if (pos != data.length) {
      throw new IllegalArgumentException("Incorrect license data size.");
    }
  }

  public boolean isExpired() {
    return (expiredDate != 0 && System.currentTimeMillis() > expiredDate);
  }

  /**
   * Integer division truncates, so an expiry 36 hours ahead gives 1 whole day plus 1, that is 2.
   */
  public int daysBeforeExparation() {
    return (expiredDate == 0) ? Integer.MAX_VALUE : (int) ((expiredDate
        - System.currentTimeMillis()) / 1000 / 60 / 60 / 24) + 1;
  }
}
