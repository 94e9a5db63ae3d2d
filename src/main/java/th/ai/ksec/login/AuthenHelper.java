/*
 * Static helpers for login messages: a timestamp with milliseconds, a random 16-character key, and
 * two encrypt/decrypt pairs. One pair delegates to AdvancedEncryptionStandard, and the other uses
 * the key's bytes directly as an AES key and carries the cipher text as Base64. All four cipher
 * methods return null instead of throwing when the operation fails, so callers must check for
 * null.
 */
package th.ai.ksec.login;

import android.util.Base64;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import th.ai.norlenia.ctrl.util.AdvancedEncryptionStandard;

public class AuthenHelper {



    /**
     * The milliseconds follow a colon without padding, so 7 ms gives the suffix ":7" rather than
     * ":007".
     */
    public static String getCurrentDateTime(){
        String pattern = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date();
        long msec = System.currentTimeMillis() % 1000;
        return sdf.format(date) +":"+msec;
    }
    public static String randomKey() {
        String _key = "";
        Random _rand  = new SecureRandom();
        // 16 characters drawn from digits and lowercase letters
        while(_key.length() < 16) {
            // Draws from 48 to 122 inclusive and discards codes between the two accepted bands, so
            // the loop can run more than 16 times; for example 65 is dropped and another value is
            // drawn.
            int _num = _rand.nextInt(122-48+1)+48;
            if((_num >= 48 &&_num <= 57) || (_num >= 97 && _num <= 122)){
                _key += (char)_num;
            }
        }
        return  _key;
    }

    public static String encryptMessage(String text,String key){
        AdvancedEncryptionStandard advancedEncryptionStandard = new AdvancedEncryptionStandard(key);
        String encryptedMsg = null;
        try {
            encryptedMsg = advancedEncryptionStandard.encrypt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedMsg;
    }

    public static String decryptMessage(String text,String key){

        AdvancedEncryptionStandard advancedEncryptionStandard = new AdvancedEncryptionStandard(key);
        String decryptedMsg = null;
        try {
            decryptedMsg = advancedEncryptionStandard.decrypt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedMsg;
    }


    public static String encryptBase64(String plainText,String secretKey){
        try {
            // The key's bytes in the platform default charset become the AES key, so the key must
            // encode to 16, 24 or 32 bytes. A key from randomKey gives 16 bytes; other lengths
            // make init throw, and the method returns null.
            byte[] raw = secretKey.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            // A bare "AES" leaves the mode and padding to the provider's default, so decryptBase64
            // must use the same transformation to read the result.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception ex) {

        }

        return null;
    }

    public static String decryptBase64(String encrypted,String secretKey){
        try {
            byte[] raw = secretKey.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // Base64.DEFAULT output may contain line breaks, and decode with the same flag accepts
            // them.
            byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));

            return new String(original, "UTF-8");
        }catch(Exception ex){}
        return null;
    }
}
