/*
 * Decrypts a semicolon-separated payload in which field 6 holds Base64 ciphertext, field 2 a
 * password and field 4 a salt. PBKDF2 with HMAC-SHA1 turns the password and salt into a 128-bit
 * AES key, which is used in CBC mode with a fixed IV taken from a constant. The plaintext comes
 * back as a String, or as an empty string once five attempts have thrown.
 */
package ua.valretor.android.app.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Simplicity {

  private static final String IV = "IV_VALUE_16_BYTE";

  public static String coolLocDoc(String encryptedPayload) {
    int tryCount = 0;
    // Any exception counts as one failed attempt. Examples are a payload with fewer than seven
    // fields or a wrong key that causes a padding error.
    while (tryCount < 5) {
      try {
        String[] ivAndCipher = encryptedPayload.split(";");
        byte[] encryptedBytes = getBytes(ivAndCipher[6]);

        byte[] decoded = Base64.decode(encryptedBytes, Base64.DEFAULT);

        Cipher cipher = getCipher(Cipher.DECRYPT_MODE, ivAndCipher[2], ivAndCipher[4]);

        byte[] result = cipher.doFinal(decoded);
        return new String(result);
      } catch (Exception e) {
        tryCount++;
        if (tryCount >= 5) {
          break;
        }
      }
    }
    return "";
  }

  private static byte[] getBytes(String s) throws UnsupportedEncodingException {
    return s.getBytes("UTF-8");
  }

  private static Cipher getCipher(int mode, String password, String salt) throws Exception {
    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
    byte[] iv = getBytes(IV);
    c.init(mode, generateKey(password, salt), new IvParameterSpec(iv));
    return c;
  }

  private static Key generateKey(String password, String salt) throws Exception {
    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
    char[] chars = password.toCharArray();
    byte[] saltBytes = getBytes(salt);
    // Uses 65536 iterations and a 128-bit key length, so the derived bytes form an AES-128 key.
    PBEKeySpec spec = new PBEKeySpec(chars, saltBytes, 65536, 128);
    SecretKey secretKey = factory.generateSecret(spec);
    byte[] secret = secretKey.getEncoded();
    return new SecretKeySpec(secret, "AES");
  }
}
