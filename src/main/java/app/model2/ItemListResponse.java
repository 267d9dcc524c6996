/*
 * Wraps a List of Item in Envelope; each Item links an ArticleResponse.Article with an id, status,
 * label and weight.
 */
package app.model2;

import annotation.FieldNote;

import crypto.XorCipher;

import java.util.List;

import model2.Envelope;

public class ItemListResponse extends Envelope<List<ItemListResponse.Item>> {

    /**
     * Both keys are computed once, by XorCipher.decrypt, when the class initializes.
     */
    public static final String keyA = XorCipher.decrypt(new byte[]{}, "");
    public static final String keyB = XorCipher.decrypt(new byte[]{}, "");

    public class Item {

        @FieldNote("")
        public float weight;

        @FieldNote("")
        public ArticleResponse.Article article;

        @FieldNote("")
        public int id;

        @FieldNote("")
        public int status;

        @FieldNote("")
        public String label;

    }

}
