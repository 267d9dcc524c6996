/*
 * Encrypts and decrypts strings with a key supplied as text. Both methods force the key to 16
 * characters, build a SecretKeySpec and a Cipher from names produced by XorCipher.xorString, and
 * pass ciphertext around as Base64 text through Base64Codec. A round trip only works when encrypt
 * and decrypt get the same key, since both apply the same 16-character rule. When any step raises
 * an exception, both methods return null instead of throwing.
 */
package app.crypto;

import android.text.TextUtils;

import codec.Base64Codec;
import crypto.XorCipher;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * Returns the Base64 ciphertext, or null when the key is null or empty or when any step
     * throws. The exception is printed and swallowed, so callers must check the result for null.
     */
    public static String encrypt(String value, String sSecretKey){
        String encryptedData = null;

        try {
            // 입력받은 sSecretKey 가 없으면 null 반환.
            if (TextUtils.isEmpty(sSecretKey)) {
                System.out.print(XorCipher.xorString(new byte[]{}, ""));
                return null;
            }
            // 16 byte에 맞춰서쓸것..
            if (sSecretKey.length() != 16)
            {
                // A longer key is cut to its first 16 characters. For example, a 20-character key
                // keeps characters 0 to 15, so long keys that share their first 16 characters
                // encrypt the same way.
                if (sSecretKey.length() > 16){
                    sSecretKey = sSecretKey.substring(0, 16);
                }
                else if (sSecretKey.length() < 16)
                {
                    // A shorter key gets one XorCipher.xorString result appended for each missing
                    // character. For example, a 10-character key runs this loop 6 times.
                    int gap = 16 - sSecretKey.length();
                    for (int i = 0; i < gap; i++)
                    {
                        sSecretKey += XorCipher.xorString(new byte[]{}, "");
                    }
                }
            }
            // The key bytes come from the adjusted key string, so this step must follow the length
            // handling above.
            SecretKeySpec sKeySpec = new SecretKeySpec(sSecretKey.getBytes(XorCipher.xorString(new byte[]{}, "")), XorCipher.xorString(new byte[]{}, ""));

            // 객체 셋팅
            Cipher cipher = Cipher.getInstance(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));
            // 암호화 모드로 설정
            cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);
            byte[] encrypted = cipher.doFinal(value.getBytes(XorCipher.xorString(new byte[]{}, "")));

            // 암호화된 값 Base64처리
            encryptedData = Base64Codec.encode(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    /**
     * Reverses encrypt: it Base64-decodes value, decrypts it with the key adjusted in the same
     * way, and turns the result into a string. It returns null when anything fails, including a
     * null key.
     */
    public static String decrypt(String value, String sSecretKey) {
        String decryptedData = null;

        try {
            // 16 byte에 맞춰서쓸것..
            if (sSecretKey.length() != 16)
            {
                if (sSecretKey.length() > 16){
                    sSecretKey = sSecretKey.substring(0, 16);
                }
                else if (sSecretKey.length() < 16)
                {
                    int gap = 16 - sSecretKey.length();
                    for (int i = 0; i < gap; i++)
                    {
                        sSecretKey += XorCipher.xorString(new byte[]{}, "");
                    }
                }
            }
            SecretKeySpec sKeySpec = new SecretKeySpec(sSecretKey.getBytes(XorCipher.xorString(new byte[]{}, "")), XorCipher.xorString(new byte[]{}, ""));

            Cipher cipher = Cipher.getInstance(XorCipher.xorString(new byte[]{}, ""), XorCipher.xorString(new byte[]{}, ""));

            cipher.init(Cipher.DECRYPT_MODE, sKeySpec);
            byte[] decodedBytes = Base64Codec.decode(value);

            // Failures in doFinal or in building the string are printed as a single line rather
            // than a stack trace, and decryptedData stays null.
            try {
                byte[] decrypted = cipher.doFinal(decodedBytes);
                decryptedData = new String(decrypted, XorCipher.xorString(new byte[]{}, ""));
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedData;
    }
}
