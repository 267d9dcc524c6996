package fx;

import android.content.Context;

import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Stand-in for Tink's AndroidKeysetManager (a keyset kept in shared preferences, wrapped by an
 * Android keystore master key): hands on to the served Tink one.
 */
public final class a_2 {
    private final AndroidKeysetManager manager;

    private a_2(AndroidKeysetManager manager) {
        this.manager = manager;
    }

    public KeysetHandle Od() throws GeneralSecurityException {
        return manager.getKeysetHandle();
    }

    public static final class a_3 {
        private final AndroidKeysetManager.Builder builder = new AndroidKeysetManager.Builder();

        public a_3 i(KeyTemplate template) {
            builder.withKeyTemplate(template);
            return this;
        }

        public a_3 o(Context context, String keysetName, String prefFileName) throws IOException {
            builder.withSharedPref(context, keysetName, prefFileName);
            return this;
        }

        public a_3 iL(String masterKeyUri) {
            builder.withMasterKeyUri(masterKeyUri);
            return this;
        }

        public a_2 Ox() throws GeneralSecurityException, IOException {
            return new a_2(builder.build());
        }
    }
}
