/*
 * Checks GoodsItem against the current time in epoch seconds and its equality by id, and checks
 * that a ConfigResponse JSON reply parses through the shared Gson instance into its nested config
 * body.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodsItemTest {

    private static GoodsListResponse.GoodsItem item(String id, int validSeconds) {
        // GoodsItem is an inner, non-static class, so each instance needs an enclosing
        // GoodsListResponse.
        GoodsListResponse.GoodsItem item = new GoodsListResponse().new GoodsItem();
        item.id = id;
        item.validSeconds = validSeconds;
        return item;
    }

    @Test
    public void validUntilItsServerTimeAndEqualById() {
        // The assertions treat validSeconds as epoch seconds: 0 counts as valid, an hour ahead is
        // valid, and an hour past is not.
        int now = (int) (System.currentTimeMillis() / 1000);
        assertTrue(item("a", 0).isValid());
        assertTrue(item("a", now + 3600).isValid());
        assertFalse(item("a", now - 3600).isValid());

        // Equality ignores validSeconds: items "a"/1 and "a"/2 are equal, while a different id or
        // null is not.
        GoodsListResponse.GoodsItem a = item("a", 1);
        assertEquals(a, item("a", 2));
        assertNotEquals(a, item("b", 1));
        assertNotEquals(a, null);
    }

    @Test
    public void aConfigReplyCarriesItsConfigBody() {
        // The outer code of 0 and the inner data.code "c1" are separate fields, so reply.data is
        // itself a wrapper whose own data holds the version.
        ConfigResponse reply = com.appsflyer.GsonHolder.gson().fromJson(
                "{\"code\":0,\"data\":{\"code\":\"c1\",\"data\":{\"version\":\"2\"}}}", ConfigResponse.class);
        assertEquals("c1", reply.data.code);
        assertEquals("2", reply.data.data.version);
    }
}
