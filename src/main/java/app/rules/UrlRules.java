package app.rules;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * Decides whether an analytics event may be sent: it needs a name, and every value it carries must
 * be one the event's JSON can hold (string keys, finite numbers, strings, booleans, lists, maps).
 * A filtered event's value must be given, and when it is a URL it must name a host.
 */
public class UrlRules {

    private static final UrlRules INSTANCE = new UrlRules();

    public static UrlRules getInstance() {
        return INSTANCE;
    }

    public boolean acceptsParams(String name, Map<String, Object> args) {
        return isName(name) && (args == null || isSendable(args));
    }

    public boolean acceptsHostPair(String name, String value) {
        if (!isName(name) || value == null) {
            return false;
        }
        return !value.contains("://") || !TextUtils.isEmpty(Uri.parse(value).getHost());
    }

    private boolean isName(String name) {
        return name != null && name.trim().length() > 0;
    }

    private boolean isSendable(Object value) {
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String) || !isName((String) entry.getKey())
                        || !isSendable(entry.getValue())) {
                    return false;
                }
            }
            return true;
        }
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                if (!isSendable(item)) return false;
            }
            return true;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return !Double.isNaN(d) && !Double.isInfinite(d);
        }
        return value == null || JSONObject.wrap(value) != null;
    }
}
