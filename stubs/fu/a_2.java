package fu;

import com.google.crypto.tink.aead.AeadConfig;

import java.security.GeneralSecurityException;

/**
 * Stand-in for Tink's AeadConfig: registers the served Tink's AEAD key types.
 */
public final class a_2 {

    private a_2() {
    }

    public static void register() throws GeneralSecurityException {
        AeadConfig.register();
    }
}
