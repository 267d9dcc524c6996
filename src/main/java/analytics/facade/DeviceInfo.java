/*
 * Static getters that read three stored values through AppUtils under fixed keys, with defaults of
 * an empty string or -1; EventQueue treats an empty getUid result as not ready to send.
 */
package analytics.facade;

import static crypto.XorCipher.xorString;

import app.support.AppContext;

public class DeviceInfo {
    public static String getUid() {
        return AppUtils.getString(AppContext.getContext(), xorString(new byte[]{  }, ""), "");
    }
    
    public static long getStoredLong() {
        return AppUtils.getLong(AppContext.getContext(), xorString(new byte[]{  }, ""), -1L);
    }
    
    public static String getStoredId() {
        return AppUtils.getString(AppContext.getContext(), xorString(new byte[]{  }, ""), "");
    }
}
