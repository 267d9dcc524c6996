package fs;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KeysetHandle;

import java.security.GeneralSecurityException;

/**
 * Stand-in for Tink's AeadFactory: the Aead primitive of a keyset, from the served Tink.
 */
public final class c_2 {

    private c_2() {
    }

    public static fr.a_2 c(KeysetHandle handle) throws GeneralSecurityException {
        return new fr.a_2(handle.getPrimitive(Aead.class));
    }
}
