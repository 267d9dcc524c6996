package fr;

import com.google.crypto.tink.Aead;

import java.security.GeneralSecurityException;

/**
 * Stand-in for Tink's Aead primitive (com.google.crypto.tink.Aead): hands on to the served Tink one.
 */
public final class a_2 {
    private final Aead aead;

    public a_2(Aead aead) {
        this.aead = aead;
    }

    public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        return aead.encrypt(plaintext, associatedData);
    }

    public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        return aead.decrypt(ciphertext, associatedData);
    }
}
