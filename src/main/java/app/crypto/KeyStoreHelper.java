/*
 * Prepares a symmetric key in the Android keystore for encrypt and decrypt use. The static
 * initializer fills the provider name, the alias strings and the public KEY_SPEC before any method
 * runs. ensureKeyAlias checks a spec with validateSpec, asks the keystore whether its alias is
 * already present, and generates a key only when it is missing, so repeated calls reuse one key.
 * The class needs API level 23 because KeyGenParameterSpec does.
 */
package app.crypto;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import crypto.XorCipher;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

@RequiresApi(api = Build.VERSION_CODES.M)
public final class KeyStoreHelper {
    /**
     * Names the provider for both the KeyGenerator and the KeyStore lookups, so the existence
     * check looks in the same store that generated keys go to.
     */
    private static String KEYSTORE_PROVIDER = "";

    /**
     * validateSpec rejects any spec whose key size differs from this value, so buildSpec and the
     * check must stay in step.
     */
    private static final int KEY_SIZE_BITS = 256;

    static final String KEY_ALIAS_PREFIX;

    static String DEFAULT_KEY_ALIAS = "";

    /**
     * Shared with callers such as KeystoreEncryptor and built once in the static block.
     */
    @NonNull
    public static final KeyGenParameterSpec KEY_SPEC;

    static {
        KEYSTORE_PROVIDER = XorCipher.xorString(new byte[]{}, "");
        KEY_ALIAS_PREFIX = XorCipher.xorString(new byte[]{}, "");
        DEFAULT_KEY_ALIAS = XorCipher.xorString(new byte[]{}, "");
        KEY_SPEC = buildSpec(XorCipher.xorString(new byte[]{}, ""));
    }

    @NonNull
    private static KeyGenParameterSpec buildSpec(@NonNull final String keyAlias) {
        return new KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(XorCipher.xorString(new byte[]{}, ""))
                .setEncryptionPaddings(XorCipher.xorString(new byte[]{}, ""))
                // 256-bit key.
                .setKeySize(KEY_SIZE_BITS)
                .build();
    }

    /**
     * Reads DEFAULT_KEY_ALIAS when it is called, so it sees the value set in the static block.
     */
    @NonNull
    private static KeyGenParameterSpec defaultSpec() {
        return buildSpec(DEFAULT_KEY_ALIAS);
    }

    /**
     * Validates the given spec and generates its key unless the keystore already holds a key
     * under the spec's alias.
     *
     * @return the keystore alias of the spec.
     */
    @NonNull
    public static String ensureKeyAlias(@NonNull final KeyGenParameterSpec keySpec) throws GeneralSecurityException, IOException {

        // Throws IllegalArgumentException before the keystore is touched if the spec breaks a
        // rule.
        validateSpec(keySpec);

        // Reuses the key already stored under the alias instead of generating a new one on every
        // call.
        if (!keyExists(keySpec.getKeystoreAlias())) {
            generateKey(keySpec);
        }

        return keySpec.getKeystoreAlias();
    }

    /**
     * Compares key size, block modes, purposes and paddings in that order and throws at the first
     * comparison that fails, with the offending value in the message. For example, a 128-bit spec
     * stops at the size check. A spec with PURPOSE_ENCRYPT alone fails the purposes check, because
     * the purposes must equal encrypt and decrypt together.
     */
    private static void validateSpec(final KeyGenParameterSpec spec) {
        if (spec.getKeySize() != KEY_SIZE_BITS) {
            throw new IllegalArgumentException(XorCipher.xorString(new byte[]{}, "") + spec.getKeySize() + XorCipher.xorString(new byte[]{}, ""));
        } else if (spec.getBlockModes().equals(new String[]{XorCipher.xorString(new byte[]{}, "")})) {
            throw new IllegalArgumentException(XorCipher.xorString(new byte[]{}, "") + Arrays.toString(spec.getBlockModes()));
        } else if (spec.getPurposes() != (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
            throw new IllegalArgumentException(XorCipher.xorString(new byte[]{}, "") + spec.getPurposes());
        } else if (spec.getEncryptionPaddings().equals(new String[]{XorCipher.xorString(new byte[]{}, "")})) {
            throw new IllegalArgumentException(XorCipher.xorString(new byte[]{}, "") + Arrays.toString(spec.getEncryptionPaddings()));
        }
    }

    /**
     * Generates a new symmetric key for the given spec in the {@link KeyStoreHelper#KEYSTORE_PROVIDER} keystore.
     */
    private static void generateKey(@NonNull final KeyGenParameterSpec keySpec) throws GeneralSecurityException {

        // Initialising with the spec makes the keystore provider store the new key under the
        // spec's alias, so callers refer to the key by that alias.
        KeyGenerator keyGen = KeyGenerator.getInstance(XorCipher.xorString(new byte[]{}, ""), KEYSTORE_PROVIDER);
        keyGen.init(keySpec);
        keyGen.generateKey();
    }

    private static boolean keyExists(@NonNull final String keyAlias) throws GeneralSecurityException,
            IOException {

        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
        // load(null) initialises the keystore without an input stream, which has to happen before
        // containsAlias can be queried.
        keyStore.load(null);
        return keyStore.containsAlias(keyAlias);
    }

}
