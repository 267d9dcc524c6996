/*
 * Reads the Java specification version property and reduces it to its major number.
 */
package runtime;

public final class RuntimeVersion {

    private RuntimeVersion() {
    }

    // Major Java version of this runtime: "1.8" gives 8, "17" or "17.0.2" gives 17.
    public static int majorVersion() {
        String version = System.getProperty("java.specification.version", "");
        if (version.startsWith("1.")) {
            version = version.substring(2);
        }
        int end = 0;
        while (end < version.length() && Character.isDigit(version.charAt(end))) {
            end++;
        }
        // With no leading digit, as when the property is absent, the result is -1.
        return end == 0 ? -1 : Integer.parseInt(version.substring(0, end));
    }
}
