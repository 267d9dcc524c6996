/*
 * Data-only response model: ArticleResponse binds Envelope to ArticlePage, which holds name and
 * label string lists plus Article entries. Each Article carries a Reward, an ExchangeDetail list
 * and a TypeInfo list. No methods exist, so these objects are filled only from outside, through
 * their public fields.
 */
package app.model2;

import annotation.FieldNote;

import app.model.ExchangeListResponse.ExchangeDetail;
import app.model.ConfigResponse.Reward;

import java.util.List;

import model2.Envelope;

public class ArticleResponse extends Envelope<ArticleResponse.ArticlePage> {

    /**
     * Non-static inner class, so an Article can only be created with an enclosing ArticleResponse
     * instance; TypeInfo, Attribute, Bonus and ArticlePage work the same way.
     */
    public class Article {

        @FieldNote("")
        public int id;

        @FieldNote("")
        public int type;

        @FieldNote("")
        public String title;

        @FieldNote("")
        public float weight;

        @FieldNote("")
        public Reward reward;

        @FieldNote("")
        public List<ExchangeDetail> exchanges;

        @FieldNote("")
        public List<TypeInfo> types;

    }

    public class TypeInfo {

        @FieldNote("")
        public String type;

        @FieldNote("")
        public float weight;

    }

    public class Attribute {

        @FieldNote("")
        public String key;

        @FieldNote("")
        public String value;

        @FieldNote("")
        public String name;

    }

    public class Bonus {

        @FieldNote("")
        public long expireTime;

        @FieldNote("")
        public int count;

    }

    public class ArticlePage {

        @FieldNote("")
        public List<String> names;

        @FieldNote("")
        public List<String> labels;

        @FieldNote("")
        public List<Article> articles;

    }

}
