package az;

import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.KeyTemplates;

import java.security.GeneralSecurityException;

/**
 * Stand-in for the encryption schemes of androidx.security.crypto (EncryptedSharedPreferences):
 * each scheme names a key template of the served Tink.
 */
public final class b_2 {

    private b_2() {
    }

    // Key encryption scheme: AES256-SIV.
    public enum b_3 {
        Dt
    }

    // Value encryption scheme: AES256-GCM.
    public enum c_2 {
        Dw("AES256_GCM");

        private final String templateName;

        c_2(String templateName) {
            this.templateName = templateName;
        }

        public KeyTemplate jc() throws GeneralSecurityException {
            return KeyTemplates.get(templateName);
        }
    }
}
