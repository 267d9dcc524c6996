package publicsuffix;

import okhttp3.internal.Util;
import okhttp3.internal.platform.Platform;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

import crypto.XorCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.IDN;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Public suffix rules read from a bundled resource, used to find the effective top-level domain
 * plus one of a host.
 *
 * <p>The resource holds two blobs, each preceded by its length as an int: the newline-separated,
 * sorted list of public suffix rules and the list of exception rules.
 *
 * <p>Rules starting with '!' are exception rules; a '*' label in a rule matches any label.
 */
public final class PublicSuffixDatabase {
    private static final byte EXCEPTION_MARKER = '!';

    /** Name of the resource holding the public suffix rules. */
    public static String PUBLIC_SUFFIX_RESOURCE =
            XorCipher.xorString(new byte[]{}, "");

    /** Label that stands for any label in wildcard rules. */
    private static final byte[] WILDCARD_LABEL = new byte[]{'*'};

    /** An array containing a prevailing rule. */
    private static final String[] PREVAILING_RULE = new String[]{
            XorCipher.xorString(new byte[]{}, "")
    };
    private static final String[] EMPTY_RULES = new String[0];

    private static final PublicSuffixDatabase INSTANCE = new PublicSuffixDatabase();

    private final AtomicBoolean listRequested = new AtomicBoolean(false);
    private final CountDownLatch listLoadedLatch = new CountDownLatch(1);

    /** The backing data for public suffixes. */
    private byte[] publicSuffixList;
    private byte[] exceptionRules;

    public static PublicSuffixDatabase getInstance(){
        return INSTANCE;
    }

    /**
     * Returns the effective top-level domain plus one (eTLD+1) by referencing the public suffix
     * list. Returns null if the domain is a public suffix.
     */
    public String getEffectiveTldPlusOne(String domain) {
        if (domain == null) throw new NullPointerException(XorCipher.xorString(new byte[]{}, ""));

        // We use UTF-8 in the list so we need to convert to Unicode.
        String unicodeDomain = IDN.toUnicode(domain);
        String[] domainLabels = unicodeDomain.split(XorCipher.xorString(new byte[]{}, ""));
        String[] rule = findMatchingRule(domainLabels);
        if (domainLabels.length == rule.length && rule[0].charAt(0) != EXCEPTION_MARKER) {
            return null; // The domain is a public suffix.
        }

        int firstLabelOffset;
        if (rule[0].charAt(0) == EXCEPTION_MARKER) {
            // Exception rules hold the effective TLD plus one.
            firstLabelOffset = domainLabels.length - rule.length;
        } else {
            // Otherwise the rule is for a public suffix, so we must take one more label.
            firstLabelOffset = domainLabels.length - (rule.length + 1);
        }

        StringBuilder effectiveTldPlusOne = new StringBuilder();
        String[] punycodeLabels = domain.split(XorCipher.xorString(new byte[]{}, ""));
        for (int i = firstLabelOffset; i < punycodeLabels.length; i++) {
            effectiveTldPlusOne.append(punycodeLabels[i]);
            effectiveTldPlusOne.append('.');
        }
        effectiveTldPlusOne.deleteCharAt(effectiveTldPlusOne.length() - 1);
        return effectiveTldPlusOne.toString();
    }

    private String[] findMatchingRule(String[] domainLabels) {
        if (!listRequested.get() && listRequested.compareAndSet(false, true)) {
            readListUninterruptibly(); // Force a database read.
        } else {
            // The list is being read or has been read already; wait for reading to complete.
            try {
                listLoadedLatch.await();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt(); // Retain interrupted status.
            }
        }
        synchronized (this) {
            if (publicSuffixList == null) {
                throw new IllegalStateException(XorCipher.xorString(new byte[]{}, ""));
            }
        }

        final byte[][] domainLabelBytes = new byte[domainLabels.length][];
        for(int i = 0; i < domainLabels.length; ++i){
            domainLabelBytes[i] = domainLabels[i].getBytes(StandardCharsets.UTF_8);
        }
            // Start by looking for exact matches.
        String exactMatch = null;
        for (int i = 0; i < domainLabelBytes.length; i++) {
            String rule = binarySearchRule(publicSuffixList, domainLabelBytes, i);
            if (rule != null) {
                exactMatch = rule;
                break;
            }
        }

        // In theory, wildcard rules are not restricted to having the wildcard in the leftmost
        // position.  In practice, WILDCARD_LABEL is only used when (as per the spec) the rule has
        // the wildcard as one complete label, so we'll use that as a shortcut.

        String wildcardMatch = null;
        if (domainLabelBytes.length > 1) {
            byte[][] labelsWithWildcard = domainLabelBytes.clone();
            for (int labelIndex = 0; labelIndex < labelsWithWildcard.length - 1; labelIndex++) {
                labelsWithWildcard[labelIndex] = WILDCARD_LABEL;
                String rule = binarySearchRule(publicSuffixList, labelsWithWildcard, labelIndex);
                if (rule != null) {
                    wildcardMatch = rule;
                    break;
                }
            }
        }
        String exceptionMatch = null;
        if (wildcardMatch != null) {
            for (int i = 0; i < domainLabelBytes.length - 1; i++) {
                String rule = binarySearchRule(exceptionRules, domainLabelBytes, i);
                if (rule != null) {
                    exceptionMatch = rule;
                    break;
                }
            }
        }


        // An exception match wins; otherwise the longer of the exact and wildcard matches prevails.


        String bestDomainLabels;
        if (exceptionMatch != null) {
            bestDomainLabels = XorCipher.xorString(new byte[]{}, "") + exceptionMatch;
            return bestDomainLabels.split(XorCipher.xorString(new byte[]{}, ""));
        }
        if (exactMatch == null && wildcardMatch == null) {
            return PREVAILING_RULE;
        }

        String[] exactRules = (exactMatch != null)
            ? exactMatch.split(XorCipher.xorString(new byte[]{}, ""))
            : EMPTY_RULES;
        String[] wildcardRules = (wildcardMatch != null)
            ? wildcardMatch.split(XorCipher.xorString(new byte[]{}, ""))
            : EMPTY_RULES;
        return (exactRules.length <= wildcardRules.length)
            ? wildcardRules : exactRules;
    }


    /**
     * Returns a matching rule for the domain labels specified in {@code domainLabels}, or null
     * if no matching rule is found.
     */
    private static String binarySearchRule(byte[] rules, byte[][] domainLabels, int labelIndex) {

        int lo = 0;
        int hi = rules.length;
        int mid;

        while (lo < hi) {
            // Go back to the start of the rule that holds the middle byte.
            mid = (lo + hi) / 2;
            while (mid > -1 && rules[mid] != '\n') {
                mid--;
            }
            mid++;

            // Find the newline that ends this rule.
            int end = mid + 1;
            while (rules[end] != '\n') {
                end++;
            }
            int ruleLength = end - mid;

            int rulesOffset = 0;
            int domainLabelsOffset = 0;
            int domainListIndex = labelIndex;
            boolean readDot = false;
            int compare;
            while (true) {
                int domainByte;
                if (readDot) {
                    readDot = false;
                    domainByte = '.';
                } else {
                    domainByte = domainLabels[domainListIndex][domainLabelsOffset] & 0xFF;
                }
                compare = domainByte - (rules[mid + rulesOffset] & 0xFF);
                if (compare != 0) {
                    break;
                }
                rulesOffset++;
                domainLabelsOffset++;
                if (rulesOffset == ruleLength) {
                    break;
                }
                if (domainLabels[domainListIndex].length != domainLabelsOffset) {
                    continue;
                }
                if (domainListIndex == domainLabels.length - 1) {
                    break;
                }
                // End of the current label: compare a dot, then the next label.
                domainListIndex++;
                readDot = true;
                domainLabelsOffset = -1;
            }

            if (compare < 0) {
                // The domain's label needs to appear earlier.
                hi = mid - 1;
            } else if (compare > 0) {
                // The domain's label needs to appear later.
                lo = end + 1;
            } else {
                // The compared bytes match; the rule matches only if both have the same
                // number of bytes left.
                int ruleBytesLeft = ruleLength - rulesOffset;
                int labelBytesLeft = domainLabels[domainListIndex].length - domainLabelsOffset;
                for (int i = domainListIndex + 1; i < domainLabels.length; i++) {
                    labelBytesLeft += domainLabels[i].length;
                }

                if (labelBytesLeft < ruleBytesLeft) {
                    hi = mid - 1;
                } else if (labelBytesLeft > ruleBytesLeft) {
                    lo = end + 1;
                } else {
                    return new String(rules, mid, ruleLength, StandardCharsets.UTF_8);
                }
            }
        }

        return null;
    }



    private void readListUninterruptibly() {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    readList();
                    break;
                } catch (InterruptedIOException e) {
                    // We are okay being interrupted. Loop back around.
                    interrupted = true;
                } catch (IOException e) {
                    Platform.get().log(Platform.WARN, XorCipher.xorString(new byte[]{}, ""), e);
                    break;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt(); // Retain interrupted status.
            }
            listLoadedLatch.countDown();
        }
    }

    private void readList() throws IOException {
        InputStream resource = PublicSuffixDatabase.class.getResourceAsStream(PUBLIC_SUFFIX_RESOURCE);
        if (resource == null) {
            return;
        }

        byte[] publicSuffixListBytes;
        byte[] publicSuffixExceptionListBytes;

        BufferedSource bufferedIn = Okio.buffer(new GzipSource(Okio.source(resource)));
        try {
            int totalBytes = bufferedIn.readInt();
            publicSuffixListBytes = new byte[totalBytes];
            bufferedIn.readFully(publicSuffixListBytes);

            totalBytes = bufferedIn.readInt();
            publicSuffixExceptionListBytes = new byte[totalBytes];
            bufferedIn.readFully(publicSuffixExceptionListBytes);
        } finally {
            Util.closeQuietly(bufferedIn);
        }

        synchronized (this) {
            this.publicSuffixList = publicSuffixListBytes;
            this.exceptionRules = publicSuffixExceptionListBytes;
        }
    }

    /**
     * Visible for testing.
     */
    void setListBytes(byte[] publicSuffixListBytes, byte[] publicSuffixExceptionListBytes) {
        this.publicSuffixList = publicSuffixListBytes;
        this.exceptionRules = publicSuffixExceptionListBytes;
        listRequested.set(true);
        listLoadedLatch.countDown();
    }
}
