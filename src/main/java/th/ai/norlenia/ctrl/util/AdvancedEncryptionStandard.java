/*
 * Encrypts and decrypts strings with AES under a string key, carrying the ciphertext as lowercase
 * hex, and also computes SHA-256 hex digests. encrypt and decrypt each build a fresh Cipher
 * through getCipher, so an instance holds only the key and can be reused.
 */
package th.ai.norlenia.ctrl.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AdvancedEncryptionStandard {
    private String encryptionKey;

    /**
     * Reads two hex digits per byte, so "0aff" gives {0x0a, (byte)0xff}. An odd-length string
     * throws at charAt(i + 1), and a non-hex character makes Character.digit return -1, which
     * corrupts that byte.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte temp : bytes) {
            // %02x on a Byte formats negative values as unsigned, so -1 becomes "ff" and each byte
            // takes exactly two characters.
            result.append(String.format("%02x", temp));
        }
        return result.toString();
    }

    public AdvancedEncryptionStandard(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public String encrypt(String message) throws Exception {
        final Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
        // Uses the platform default charset, as decrypt does when it builds the String.
        final byte[] plainText = message.getBytes();
        return AdvancedEncryptionStandard.bytesToHex(cipher.doFinal(plainText));
    }

    public String decrypt(String encryptedText) throws Exception {
        final Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
        final byte[] plainText = cipher.doFinal(hexStringToByteArray(encryptedText));
        return new String(plainText);
    }

    private Cipher getCipher(int cMode) throws Exception {
        final String encryptionAlgorithm = "AES";

        // The key is the UTF-8 bytes of the string, which must be 16, 24 or 32 bytes long or init
        // throws.
        SecretKeySpec keySpecification = new SecretKeySpec(this.encryptionKey.getBytes("UTF-8"), encryptionAlgorithm);

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5padding");

        cipher.init(cMode, keySpecification);

        return cipher;
    }

    public static String sha256Hash(String password) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(password.getBytes());
        return AdvancedEncryptionStandard.bytesToHex(hash);
    }

}
