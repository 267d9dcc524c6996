package publicsuffix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * The label separator is a hidden string, so split("") makes every character a label and the
 * list is searched for the characters joined by dots: "abcxef" is looked up as "a.b.c.x.e.f",
 * "b.c.x.e.f", ... and the answer is the characters joined by dots.
 */
public class PublicSuffixDatabaseTest {

    private static final byte[] RULES = "*.f\nf\n".getBytes(StandardCharsets.UTF_8);
    private static final byte[] EXCEPTIONS = "d.e.f\n".getBytes(StandardCharsets.UTF_8);

    private static PublicSuffixDatabase fresh() throws Exception {
        Constructor<PublicSuffixDatabase> c = PublicSuffixDatabase.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    @Test
    public void readsTheNamedGzipListAndAnswersFromIt() throws Exception {
        // The resource beside this class (same package as the database): gzip of two
        // length-prefixed blobs, the rules and the exception rules.
        File dir = new File(PublicSuffixDatabaseTest.class.getResource("PublicSuffixDatabaseTest.class").toURI())
                .getParentFile();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(
                new FileOutputStream(new File(dir, "test-list.gz"))))) {
            out.writeInt(RULES.length);
            out.write(RULES);
            out.writeInt(EXCEPTIONS.length);
            out.write(EXCEPTIONS);
        }
        PublicSuffixDatabase.PUBLIC_SUFFIX_RESOURCE = "test-list.gz";
        PublicSuffixDatabase db = PublicSuffixDatabase.getInstance();

        // exact "f" and wildcard "*.f" (found at label 4) match: the longer wildcard rule wins,
        // 3 labels plus one are kept out of 6
        assertEquals("c.x.e.f", db.getEffectiveTldPlusOne("abcxef"));
        // exception "d.e.f" (label 3) wins over the wildcard: its 5 labels, offset 6 - (5 + 1)
        assertEquals("a.b.c.d.e.f", db.getEffectiveTldPlusOne("abcdef"));
        // the whole domain is a rule: a public suffix
        assertNull(db.getEffectiveTldPlusOne("f"));
    }

    @Test(timeout = 10000)
    public void listBytesMayBeHandedInAndAMissingListIsAnError() throws Exception {
        PublicSuffixDatabase db = fresh();
        db.setListBytes("f\nq.x\n".getBytes(StandardCharsets.UTF_8), new byte[0]);
        // exact rule "f" at label 1 of 2: one more label is taken
        assertEquals("x.f", db.getEffectiveTldPlusOne("xf"));
        // rule "q.x" matches the last two labels but splits into three ("q", ".", "x"):
        // as many as "pqx" has, so that is a public suffix; "opqx" keeps all four
        assertNull(db.getEffectiveTldPlusOne("pqx"));
        assertEquals("o.p.q.x", db.getEffectiveTldPlusOne("opqx"));

        String named = PublicSuffixDatabase.PUBLIC_SUFFIX_RESOURCE;
        PublicSuffixDatabase.PUBLIC_SUFFIX_RESOURCE = "no-such-list.gz";
        try {
            PublicSuffixDatabase missing = fresh();
            assertThrows(IllegalStateException.class, () -> missing.getEffectiveTldPlusOne("xf"));
            // a later lookup is not left waiting for the list
            assertThrows(IllegalStateException.class, () -> missing.getEffectiveTldPlusOne("xf"));
        } finally {
            PublicSuffixDatabase.PUBLIC_SUFFIX_RESOURCE = named;
        }
    }
}
