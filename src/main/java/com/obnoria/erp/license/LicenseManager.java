/*
 * Reads the license file from a given directory, decrypts it with an RSA public key bundled as a
 * class resource and parses the result into a License. readLicense is the entry point. decrypt
 * loads the key through readPublicKeyFromFile on every call, and any failure after the file is
 * read is reported as LicenseException.
 */
package com.obnoria.erp.license;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LicenseManager {
  public static final String LICENSE_FILENAME = "LiteErp.license";

  private static final String PUBLIC_KEY_FILENAME = "public.key";
  private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1PADDING";

  public LicenseManager() {}

  public static class LicenseException extends Exception {
    private static final long serialVersionUID = 1L;

    public LicenseException(String detailMessage) {
      super(detailMessage);
    }
  }

  /**
   * A missing file raises FileNotFoundException rather than LicenseException, so callers can tell
   * an absent license from a bad one.
   */
  public License readLicense(File dir) throws FileNotFoundException, LicenseException {
    File file = new File(dir, LICENSE_FILENAME);
    if (!file.exists()) {
      throw new FileNotFoundException();
    }

    byte[] data = new byte[(int) file.length()];
    FileInputStream fis = new FileInputStream(file);
    try {
      fis.read(data);
      fis.close();
    } catch (IOException e) {
      throw new LicenseException("Error reading file. " + e.getLocalizedMessage());
    }

    // Every decrypt failure, including a wrong version or size thrown by License.deserialize, is
    // wrapped into a LicenseException carrying the cause's message.
    try {
      return decrypt(data);
    } catch (Exception e) {
      throw new LicenseException("Error decrypting license file. " + e.getLocalizedMessage());
    }
  }

  private License decrypt(byte[] data) throws IOException, NoSuchAlgorithmException,
      NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
    PublicKey key = readPublicKeyFromFile();

    Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
    cipher.init(Cipher.DECRYPT_MODE, key);
    // The whole file goes through one doFinal call as a single RSA block. It only decrypts if it
    // was produced with the private key that matches the bundled public key and fits in one block.
    byte[] decipherData = cipher.doFinal(data);

    License ld = new License();
    ld.deserialize(decipherData);

    return ld;
  }

  private PublicKey readPublicKeyFromFile() throws IOException, InvalidKeyException {
    // The relative resource name is looked up in this class's package. The resource must hold two
    // serialized BigInteger objects: the modulus first, then the public exponent.
    InputStream in = getClass().getResourceAsStream(PUBLIC_KEY_FILENAME);
    ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(in));

    try {
      BigInteger m = (BigInteger) oin.readObject();
      BigInteger e = (BigInteger) oin.readObject();

      RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
      KeyFactory fact = KeyFactory.getInstance("RSA");

      return fact.generatePublic(keySpec);
    } catch (Exception e) {
      throw new InvalidKeyException("Spurious serialisation error. " + e.getMessage());
    } finally {
      oin.close();
    }
  }
}
