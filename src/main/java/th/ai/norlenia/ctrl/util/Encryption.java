/*
 * Encrypts a string with AES under a string key and returns the ciphertext as Base64 text.
 */
package th.ai.norlenia.ctrl.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Encryption {


    public String getEncryptedString(String message,String TmReqKey) {
        String returnString = "";
        try {

            SecretKeySpec key = new SecretKeySpec(TmReqKey.getBytes("UTF-8"), "AES");

            // Plain "AES" leaves the mode and padding to the provider's default.
            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(Cipher.ENCRYPT_MODE,key);
            byte[] encrypted = cipher.doFinal(message.getBytes());
            // false means the Base64 output is not split into lines.
            returnString =  new String(Base64.encodeBase64(encrypted,false),"UTF-8");
            return returnString;

        } catch (Exception e) {
            // Any failure, such as a key that is not 16, 24 or 32 bytes long, ends here, and the
            // empty string is returned.
            e.printStackTrace();
        }
        return returnString;
    }


}
