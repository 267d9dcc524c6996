/*
 * Converts between JSON message text and protobuf wire bytes using the proto tables passed to
 * configure. configure must be called first; until then encode and decode throw ProtocolException
 * for every route. encode walks the JSON object's keys and writes each field that the route's
 * proto defines. decode reads keys until its Reader is exhausted and builds a JSONObject by field
 * name. Both keep a stack of the proto objects entered so far, so a nested type name is looked up
 * in the innermost __messages first, then outward up to the table root.
 */
package protocol;

import app.codec.FrameUtil;

import exception.ProtocolException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body codec for the routes the server lists in its handshake: such bodies travel as protobuf
 * (the game server's JSON proto form: route -> {field: {option, type, tag}, __messages: {Name: message}}).
 * One table for what the client sends, one for what it receives.
 */
public class ProtobufCodec {

    private static final String MESSAGES = "__messages";

    /**
     * Route-keyed table for outgoing bodies; decodeProtos serves incoming ones. Both are null
     * until configure is called.
     */
    private JSONObject encodeProtos;
    private JSONObject decodeProtos;

    public void configure(JSONObject encodeProtos, JSONObject decodeProtos) {
        this.encodeProtos = encodeProtos;
        this.decodeProtos = decodeProtos;
    }

    /**
     * Throws ProtocolException when the route has no proto and JSONException when json is not a
     * JSON object. The root table is pushed first, so types in its top-level __messages resolve
     * for any route.
     */
    public byte[] encode(String route, String json) throws ProtocolException, JSONException {
        JSONObject proto = encodeProtos == null ? null : encodeProtos.optJSONObject(route);
        if (proto == null) throw new ProtocolException("no proto to encode " + route);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Deque<JSONObject> scope = new ArrayDeque<>();
        scope.push(encodeProtos);
        writeMessage(out, new JSONObject(json), proto, scope);
        return out.toByteArray();
    }

    public String decode(String route, byte[] data) throws ProtocolException, JSONException {
        JSONObject proto = decodeProtos == null ? null : decodeProtos.optJSONObject(route);
        if (proto == null) throw new ProtocolException("no proto to decode " + route);
        Deque<JSONObject> scope = new ArrayDeque<>();
        scope.push(decodeProtos);
        // The Reader spans the whole array, and the decoded object is returned as JSON text.
        return readMessage(new Reader(data, 0, data.length), proto, scope).toString();
    }

    /**
     * Pushes proto so that nested type names resolve against it first, and pops it when done. JSON
     * keys absent from proto, and the __messages key, are skipped, so extra members are dropped
     * without error.
     */
    private void writeMessage(ByteArrayOutputStream out, JSONObject msg, JSONObject proto, Deque<JSONObject> scope)
            throws ProtocolException, JSONException {
        scope.push(proto);
        Iterator<String> keys = msg.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject field = MESSAGES.equals(key) ? null : proto.optJSONObject(key);
            if (field == null) continue;
            String type = field.getString("type");
            int tag = field.getInt("tag");
            // Repeated numeric fields are packed: one key with wire type 2, then a length-prefixed
            // run of all values. Repeated strings and messages get a key of their own for each
            // element. For example, tag 3 int32 [1, 2] gives 0x1A 0x02 0x01 0x02.
            if ("repeated".equals(field.optString("option"))) {
                JSONArray values = msg.getJSONArray(key);
                // An empty array writes nothing, so the field is absent on the wire and also after
                // decode.
                if (values.length() == 0) continue;
                if (wireType(type) != 2) {
                    ByteArrayOutputStream packed = new ByteArrayOutputStream();
                    for (int i = 0; i < values.length(); i++) writeValue(packed, type, values.get(i), scope);
                    writeVarint(out, (tag << 3) | 2);
                    writeBytes(out, packed.toByteArray());
                } else {
                    for (int i = 0; i < values.length(); i++) {
                        writeVarint(out, (tag << 3) | 2);
                        writeValue(out, type, values.get(i), scope);
                    }
                }
            } else {
                // A single field's key is (tag << 3) | wire type; for example, tag 1 int32 300
                // gives 0x08 then 0xAC 0x02.
                writeVarint(out, (tag << 3) | wireType(type));
                writeValue(out, type, msg.get(key), scope);
            }
        }
        scope.pop();
    }

    private void writeValue(ByteArrayOutputStream out, String type, Object value, Deque<JSONObject> scope)
            throws ProtocolException, JSONException {
        switch (type) {
            // Plain varint of the value as a long. A negative int32 is sign-extended and takes ten
            // bytes, and readValue's int cast restores it.
            case "uInt32": case "int32": case "uInt64": case "int64":
                writeVarint(out, toLong(value));
                break;
            // ZigZag mapping keeps small magnitudes short: -1 becomes 1, 1 becomes 2, and -2
            // becomes 3.
            case "sInt32": case "sInt64":
                long n = toLong(value);
                writeVarint(out, (n << 1) ^ (n >> 63));
                break;
            // A float is written as its four IEEE bits, little-endian; writeFixed keeps only the
            // low four bytes of the sign-extended int.
            case "float":
                writeFixed(out, Float.floatToIntBits((float) toDouble(value)), 4);
                break;
            case "double":
                writeFixed(out, Double.doubleToLongBits(toDouble(value)), 8);
                break;
            // Non-string values are written as their String.valueOf text, with a length prefix.
            case "string":
                writeBytes(out, FrameUtil.encodeUtf8(String.valueOf(value)));
                break;
            // Any other type name is a nested message. It is encoded into its own buffer first
            // because its length prefix has to precede it, and findMessage throws for an unknown
            // name.
            default:
                ByteArrayOutputStream nested = new ByteArrayOutputStream();
                writeMessage(nested, (JSONObject) value, findMessage(type, scope), scope);
                writeBytes(out, nested.toByteArray());
        }
    }

    /**
     * Reads keys until the Reader's end, so a nested call stops at the end of its sub-range. A
     * non-repeated field seen twice keeps the last value. Repeated fields that never appear are
     * absent rather than empty arrays.
     */
    private JSONObject readMessage(Reader in, JSONObject proto, Deque<JSONObject> scope)
            throws ProtocolException, JSONException {
        scope.push(proto);
        JSONObject msg = new JSONObject();
        while (in.pos < in.end) {
            long key = in.varint();
            int tag = (int) (key >>> 3);
            int wire = (int) (key & 7);
            String name = fieldName(proto, tag);
            // A tag the proto does not define is skipped according to its wire type, so data
            // containing unknown tags still decodes.
            if (name == null) {
                in.skip(wire);
                continue;
            }
            JSONObject field = proto.getJSONObject(name);
            String type = field.getString("type");
            if ("repeated".equals(field.optString("option"))) {
                JSONArray values = msg.optJSONArray(name);
                if (values == null) {
                    values = new JSONArray();
                    msg.put(name, values);
                }
                // A length-delimited key on a non-length-delimited element type marks a packed
                // run, and every value in the sub-range is appended. Otherwise the key carries one
                // element, so packed and unpacked encodings decode to the same array.
                if (wire == 2 && wireType(type) != 2) {
                    Reader packed = in.sub((int) in.varint());
                    while (packed.pos < packed.end) values.put(readValue(packed, type, scope));
                } else {
                    values.put(readValue(in, type, scope));
                }
            } else {
                msg.put(name, readValue(in, type, scope));
            }
        }
        scope.pop();
        return msg;
    }

    private Object readValue(Reader in, String type, Deque<JSONObject> scope) throws ProtocolException, JSONException {
        switch (type) {
            // These return a long, so a uInt64 above Long.MAX_VALUE reads as negative; int32
            // returns an int.
            case "uInt32": case "uInt64": case "int64":
                return in.varint();
            case "int32":
                return (int) in.varint();
            case "sInt32": case "sInt64":
                long n = in.varint();
                // Reverses ZigZag: 3 gives 1 ^ -1 = -2, and 2 gives 1 ^ 0 = 1.
                return (n >>> 1) ^ -(n & 1);
            case "float":
                // Widened to double, so float and double fields come back as the same Java type.
                return (double) Float.intBitsToFloat((int) in.fixed(4));
            case "double":
                return Double.longBitsToDouble(in.fixed(8));
            case "string":
                // The sub-reader bounds the string bytes and moves this reader past them; only
                // that slice is copied before decoding.
                Reader s = in.sub((int) in.varint());
                return FrameUtil.decodeUtf8(java.util.Arrays.copyOfRange(s.data, s.pos, s.end));
            // Nested message: its type is resolved from the current scope, then it is decoded from
            // a length-bounded sub-reader.
            default:
                JSONObject proto = findMessage(type, scope);
                return readMessage(in.sub((int) in.varint()), proto, scope);
        }
    }

    /**
     * Linear scan over the proto's fields for every key read. A field without a tag gets -1 and
     * never matches a well-formed tag.
     */
    private static String fieldName(JSONObject proto, int tag) {
        Iterator<String> keys = proto.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject field = MESSAGES.equals(key) ? null : proto.optJSONObject(key);
            if (field != null && field.optInt("tag", -1) == tag) return key;
        }
        return null;
    }

    /**
     * ArrayDeque iterates from the most recent push, so the innermost message's __messages wins
     * over outer ones and the root table is tried last. Throws when no level defines the type.
     */
    private static JSONObject findMessage(String type, Deque<JSONObject> scope) throws ProtocolException {
        for (JSONObject level : scope) {
            JSONObject messages = level.optJSONObject(MESSAGES);
            if (messages != null && messages.optJSONObject(type) != null) return messages.optJSONObject(type);
        }
        throw new ProtocolException("unknown proto type " + type);
    }

    /**
     * Protobuf wire types: 0 for varints, 1 for fixed 64-bit, 5 for fixed 32-bit, and 2 for
     * strings and nested messages.
     */
    private static int wireType(String type) {
        switch (type) {
            case "uInt32": case "int32": case "sInt32": case "uInt64": case "int64": case "sInt64":
                return 0;
            case "double":
                return 1;
            case "float":
                return 5;
            default:
                return 2;
        }
    }

    /**
     * Accepts a JSON number or its text; any other text makes Long.parseLong throw
     * NumberFormatException.
     */
    private static long toLong(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    private static double toDouble(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
    }

    /**
     * Seven bits per byte, lowest first, with the high bit set while more bytes follow. The
     * unsigned shift makes a negative value end after ten bytes instead of looping.
     */
    private static void writeVarint(ByteArrayOutputStream out, long value) {
        do {
            int b = (int) (value & 0x7f);
            value >>>= 7;
            out.write(value != 0 ? b | 0x80 : b);
        } while (value != 0);
    }

    /**
     * Little-endian: byte i carries bits 8i through 8i+7.
     */
    private static void writeFixed(ByteArrayOutputStream out, long bits, int size) {
        for (int i = 0; i < size; i++) out.write((int) (bits >>> (8 * i)) & 0xff);
    }

    /**
     * Varint length prefix followed by the raw bytes.
     */
    private static void writeBytes(ByteArrayOutputStream out, byte[] bytes) {
        writeVarint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * A bounded view [pos, end) over a shared array. Sub-readers share data, so walking nested
     * fields copies no bytes.
     */
    private static class Reader {
        final byte[] data;
        int pos;
        final int end;

        Reader(byte[] data, int pos, int end) {
            this.data = data;
            this.pos = pos;
            this.end = end;
        }

        /**
         * Reads at most ten bytes (shifts 0 to 63). Throws when it runs past end or an eleventh
         * continuation byte would be needed.
         */
        long varint() throws ProtocolException {
            long value = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end) throw new ProtocolException("truncated varint");
                int b = data[pos++] & 0xff;
                value |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) return value;
            }
            throw new ProtocolException("varint too long");
        }

        /**
         * Checks bounds before reading, then assembles size bytes little-endian.
         */
        long fixed(int size) throws ProtocolException {
            if (pos + size > end) throw new ProtocolException("truncated fixed value");
            long bits = 0;
            for (int i = 0; i < size; i++) bits |= (long) (data[pos++] & 0xff) << (8 * i);
            return bits;
        }

        /**
         * Rejects a negative length, which an oversized varint can become after the int cast, and
         * any length past end. On success, this reader moves past the child's range.
         */
        Reader sub(int length) throws ProtocolException {
            if (length < 0 || pos + length > end) throw new ProtocolException("truncated field");
            Reader r = new Reader(data, pos, pos + length);
            pos += length;
            return r;
        }

        /**
         * Advances past one value of the given wire type; wire types 3 and 4 (groups) and any
         * unknown value throw.
         */
        void skip(int wire) throws ProtocolException {
            switch (wire) {
                case 0: varint(); break;
                case 1: fixed(8); break;
                case 2: sub((int) varint()); break;
                case 5: fixed(4); break;
                default: throw new ProtocolException("unknown wire type " + wire);
            }
        }
    }
}
