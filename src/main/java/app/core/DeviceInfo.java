/*
 * Gathers device and app facts for the rest of the app: a secure-settings identifier, build
 * manufacturer and model, network type and connectivity, screen size, a root check, tracking
 * identifiers and a digest of the app's signing certificate. Setting keys, service names,
 * algorithm names, paths and store keys all come from XorCipher.xorString at run time. Methods
 * that take no Context use AppGlobals.getContext(), so that context must be ready before they are
 * called. The private digest and hex helpers feed hashString, and getOrCreateSuffix uses it to
 * derive a value once and cache it in AppUtils' encrypted store.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppGlobals;
import com.ut.device.UTDevice;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import crypto.XorCipher;

public class DeviceInfo {

    /**
     * Lowercase table indexed by a 4-bit value in toHex; isHexString also tests membership against
     * it, so uppercase letters are not accepted there.
     */
    protected final static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Returns the secure setting read through the context's ContentResolver. When the value is
     * empty or anything throws, for example a null context, it returns a fallback string from
     * XorCipher instead.
     */
    public static String getAndroidId(Context context) {
        try {
            String android_id = Settings.Secure.getString(context.getContentResolver(), XorCipher.xorString(new byte[0], ""));
            if (TextUtils.isEmpty(android_id)) {
                return XorCipher.xorString(new byte[0], "");
            } else {
                return android_id;
            }
        } catch (Exception e) {
            return XorCipher.xorString(new byte[0], "");
        }
    }

    public static String getManufacturer() {
        return AppUtils.collapseWhitespace(Build.MANUFACTURER);
    }

    public static String getModel() {
        return AppUtils.collapseWhitespace(Build.MODEL);
    }

    /**
     * Delegates entirely to AppUtils.getNetworkName; no other lookup happens here.
     */
    public static String getDeviceId(Context context) {
        return AppUtils.getNetworkName(context);
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when the service
     * is missing or no network is active.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(XorCipher.xorString(new byte[0], ""));
        if (cm == null) {
            return -1;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return -1;
        }
        return activeNetwork.getType();
    }

    /**
     * Runs three checks in order, and the first hit returns true: a substring of Build.TAGS, the
     * existence of any listed path, then any output line from running a command. It returns false
     * only when all three find nothing.
     */
    public static boolean isRooted() {

        String tags = Build.TAGS;
        if (tags != null && tags.contains(XorCipher.xorString(new byte[0], ""))) {
            return true;
        }

        String paths[] = {
                XorCipher.xorString(new byte[0], ""),
                XorCipher.xorString(new byte[0], ""),
                XorCipher.xorString(new byte[0], ""),
                XorCipher.xorString(new byte[0], ""),
                XorCipher.xorString(new byte[0], ""),
                XorCipher.xorString(new byte[0], ""),
                XorCipher.xorString(new byte[0], ""),
                XorCipher.xorString(new byte[0], ""),
                XorCipher.xorString(new byte[0], ""),
                XorCipher.xorString(new byte[0], ""),
        };
        // One try wraps the whole loop, so an exception on one path ends the path checks and
        // control falls through to the command check.
        try {
            for (String basePath : paths) {
                if (new File(basePath).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any output from the command counts as a hit
        String commands[] = {
                XorCipher.xorString(new byte[0], ""),
                XorCipher.xorString(new byte[0], ""),
        };
        // A null result means the command could not start, and it counts as no hit, just like an
        // empty list.
        ArrayList<String> output = readProcessOutput(commands);
        if (output != null && output.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Runs the command array, collects each stdout line until end of stream, then destroys the
     * process. It returns null only when exec throws; a read error keeps the lines already read.
     */
    private static ArrayList<String> readProcessOutput(String[] commands) {
        Process process = null;
        ArrayList<String> result = new ArrayList<String>();
        try {
            process = Runtime.getRuntime().exec(commands);
        } catch (Exception e) {
            return null;
        }
        BufferedWriter stdin = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = null;
        try {
            while ((line = stdout.readLine()) != null) {
                result.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        process.destroy();
        return result;
    }

    /**
     * Requires an active, available network and then at least one connected network. On Lollipop
     * and later, VPN entries are skipped, so a VPN alone does not count; earlier versions accept
     * any connected entry.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(XorCipher.xorString(new byte[0], ""));
        if (mgr == null) {
            return false;
        }
        NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        }
        if (!activeNetwork.isAvailable()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = mgr.getAllNetworks();
            for (Network net : networks) {
                NetworkInfo networkInfo = mgr.getNetworkInfo(net);
                if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_VPN) {
                    NetworkInfo.State networkState = networkInfo.getState();
                    if (networkState.equals(NetworkInfo.State.CONNECTED)) {
                        return true;
                    }
                }
            }
        } else {
            NetworkInfo[] networkInfos = mgr.getAllNetworkInfo();
            if (networkInfos == null)
                return false;
            for (NetworkInfo networkInfo : networkInfos) {
                if (networkInfo.isConnected())
                    return true;
            }
        }
        return false;
    }

    /**
     * getRealMetrics reports the full display size without subtracting system decorations. The
     * result is width, then a separator from XorCipher, then height. A null WindowManager is not
     * caught here.
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(XorCipher.xorString(new byte[0], ""));
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        return widthPixels + XorCipher.xorString(new byte[0], "") + heightPixels;
    }

    /**
     * Same lookup as getAndroidId, but it uses the global context. Any exception, including a null
     * global context, yields the fallback string.
     */
    public static String getAndroidIdFromApp() {
        try{
            String android_id = Settings.Secure.getString(AppGlobals.getContext().getContentResolver(), XorCipher.xorString(new byte[0],""));
            if (TextUtils.isEmpty(android_id)) {
                return XorCipher.xorString(new byte[0], "");
            } else {
                return android_id;
            }
        } catch (Exception e){
            return XorCipher.xorString(new byte[0], "");
        }
    }
    /**
     * Reads an encrypted entry through AppUtils, with an empty string as the default.
     */
    public static String getStoredValue() {
        return AppUtils.getDecryptedString(AppGlobals.getContext(),XorCipher.xorString(new byte[0],""),"");
    }

    /**
     * Builds a two-entry map holding the Adjust ad id and the secure-setting id under separate
     * keys. Values are stored as returned, so a null adid stays as a null entry. The method
     * returns null only when something throws.
     */
    public static Map<String, String> getTrackingIds() {
        try{
            String adid = Adjust.getAdid();
            String android_id = getAndroidIdFromApp();
            Map<String, String> values = new HashMap<>();
            values.put(XorCipher.xorString(new byte[0], ""), adid);
            values.put(XorCipher.xorString(new byte[0],""), android_id);
            return values;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static String getUtdid(){
        return UTDevice.getUtdid(AppGlobals.getContext());
    }

    /**
     * Debug builds get "". Otherwise it parses this package's first signature as an X509
     * certificate, digests its encoded form and returns the digest as Base64 without line
     * wrapping. The inner catches only log, so a null left by them then throws inside the outer
     * try, which returns "". A failed digest step leaves hexString null, and that null is
     * returned.
     */
    public static String getSigningCertHash(){
        if(AppInfo.isDebug(AppGlobals.getContext())){
            return "";
        }
        try {
            Context context = AppGlobals.getContext();
            if (context == null) {
                return "";
            }
            PackageManager pm = context.getPackageManager();

            String packageName = context.getPackageName();
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Signature[] signatures = packageInfo.signatures;
            // Only signatures[0] is used; any further signers are ignored.
            byte[] cert = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = null;
            try {
                cf = CertificateFactory.getInstance(XorCipher.xorString(new byte[0], ""));
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            X509Certificate c = null;
            try {
                c = (X509Certificate) cf.generateCertificate(input);
            } catch (CertificateException e) {
                e.printStackTrace();
            }

            String hexString = null;
            try {
                MessageDigest md = MessageDigest.getInstance(XorCipher.xorString(new byte[0], ""));
                byte[] publicKey = md.digest(c.getEncoded());
                hexString = Base64.encodeToString(publicKey, Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }

            return hexString;
        }catch (Exception e){
            return "";
        }
    }


    /**
     * getBytes() uses the platform default charset, and a null argument throws a
     * NullPointerException.
     */
    public static String hashString(String data) {
        return hashBytes(data.getBytes());
    }

    public static String hashBytes(byte[] data) {
        byte[] input = digest(data);
        return toHex(input);
    }

    private static byte[] digestOfString(String data) {
        return digest(data.getBytes());
    }

    /**
     * On NoSuchAlgorithmException it returns the input bytes themselves, so hashBytes then yields
     * the hex of the raw input rather than of a digest.
     */
    private static byte[] digest(byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(XorCipher.xorString(new byte[0], ""));
            messageDigest.update(data);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return data;
        }
    }

    /**
     * Each byte becomes two hex characters, high nibble first. The byte is sign-extended to int,
     * and the 0x0F mask keeps just four bits: -1 (0xFF) gives "ff", and 0x0A gives "0a".
     */
    private static String toHex(byte[] data) {
        char[] digits = HEX_DIGITS;
        char[] buf = new char[data.length * 2];
        int idx = 0;
        for (byte element : data) {
            int value = element >>> 4 & 0x0F;
            buf[idx++] = digits[value];
            value = element & 0x0F;
            buf[idx++] = digits[value];
        }
        return new String(buf);
    }

    /**
     * Returns the cached entry if one is present. Otherwise it takes the last character of the hex
     * hash of the secure-setting id, stores it and returns it, so a hash ending in "7c" gives "c".
     * An empty hash, possible only when digest falls back to empty raw input, returns "" and
     * stores nothing.
     */
    public static String getOrCreateSuffix() {
        String result = AppUtils.getDecryptedString(AppGlobals.getContext(), XorCipher.xorString(new byte[0], ""), "");
        if (TextUtils.isEmpty(result)) {
            String input = hashString(getAndroidIdFromApp());
            if (TextUtils.isEmpty(input)) {
                return "";
            }
            String substring = input.substring(input.length() - 1).toLowerCase();
            result = substring;
            AppUtils.setEncryptedString(AppGlobals.getContext(), XorCipher.xorString(new byte[0], ""), result);
        }
        return result;
    }

    /**
     * Null or empty returns true, and more than two characters returns false. Otherwise the result
     * is true only when every character is in HEX_DIGITS: "7f" gives true, "A" gives false, and
     * "abc" gives false.
     */
    public static boolean isHexString(String androidId) {
        boolean isHex = true;
        if (TextUtils.isEmpty(androidId)) {
            return true;
        }
        if (androidId.length() > 2) {
            return false;
        }
        String s = String.valueOf(HEX_DIGITS);
        for (int i = 0; i < androidId.length(); i++) {
            if (!s.contains(String.valueOf(androidId.charAt(i)))) {
                isHex = false;
                break;
            }
        }
        return isHex;
    }
}
