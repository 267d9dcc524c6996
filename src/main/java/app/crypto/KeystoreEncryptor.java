/*
 * Provides process-wide AEAD encryption of strings, backed by a Tink keyset. The first getInstance
 * call registers Tink's AEAD types and makes sure KeyStoreHelper's keystore key exists. It then
 * loads or creates an AES256_GCM keyset in shared preferences, whose names include the package
 * name, protected by that keystore key through the master key URI. Later calls return the same
 * object. encrypt and decrypt convert UTF-8 text to Base64 ciphertext and back.
 */
package app.crypto;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import codec.Base64Codec;
import crypto.XorCipher;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * Encrypts and decrypts strings with optional associated data; ciphertexts are exchanged as Base64 text.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class KeystoreEncryptor {
    private static final String PREF_FILE_NAME;
    private static final String KEYSET_NAME;

    static {
        PREF_FILE_NAME = XorCipher.xorString(new byte[]{}, "");
        KEYSET_NAME = XorCipher.xorString(new byte[]{}, "");
    }

    private final Aead aead;
    private final String packageName;

    /**
     * Created lazily; because getInstance is synchronized, two threads cannot build separate
     * instances.
     */
    private static KeystoreEncryptor instance;

    public static synchronized KeystoreEncryptor getInstance(final Context context) throws GeneralSecurityException, IOException {
        if (instance == null) {
            instance = new KeystoreEncryptor(context);
        }
        return instance;
    }

    /**
     * Throws if the keystore key or the keyset cannot be prepared. instance then stays null, so
     * the next getInstance call tries again.
     */
    private KeystoreEncryptor(final Context context) throws GeneralSecurityException,
            IOException {
        // Registration has to come before the keyset manager is built and the Aead primitive is
        // obtained.
        AeadConfig.register();

        packageName = context.getPackageName();

        // Gives the alias of the keystore key, creating the key if needed. The alias becomes part
        // of the master key URI below.
        String key = KeyStoreHelper.ensureKeyAlias(KeyStoreHelper.KEY_SPEC);

        this.aead = new AndroidKeysetManager.Builder()
                .withKeyTemplate(KeyTemplates.get("AES256_GCM"))
                .withSharedPref(context, XorCipher.xorString(new byte[]{}, "") + context.getPackageName(), XorCipher.xorString(new byte[]{}, "") + context.getPackageName())
                .withMasterKeyUri(XorCipher.xorString(new byte[]{}, "") + key)
                .build()
                .getKeysetHandle()
                .getPrimitive(Aead.class);
    }

    public String encrypt(final String plainText, final String assocData)
            throws GeneralSecurityException {
        final byte[] plaintext = plainText.getBytes(StandardCharsets.UTF_8);

        // Null and empty associated data both become null. So text encrypted with "" decrypts with
        // null, and text encrypted with null decrypts with "".
        final byte[] assocDataBytes = TextUtils.isEmpty(assocData)
                ? null
                : assocData.getBytes(StandardCharsets.UTF_8);

        // Tink adds a fresh nonce to each message, so encrypting the same input twice gives
        // different Base64 output.
        final byte[] ciphertext = aead.encrypt(plaintext, assocDataBytes);
        return Base64Codec.encode(ciphertext);
    }

    public String decrypt(final String encryptedText, final String assocData)
            throws GeneralSecurityException {
        final byte[] ciphertext = Base64Codec.decode(encryptedText, 0);

        final byte[] assocDataBytes = TextUtils.isEmpty(assocData)
                ? null
                : assocData.getBytes(StandardCharsets.UTF_8);

        // Throws GeneralSecurityException when the ciphertext has been altered, or when the
        // associated data differs from what was given to encrypt.
        final byte[] decrypted =
                aead.decrypt(ciphertext, assocDataBytes);
        return StandardCharsets.UTF_8.decode(ByteBuffer.wrap(decrypted)).toString();
    }
}
