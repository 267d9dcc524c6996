/*
 * Converts packets to and from bytes. encodePacket writes the flag, an optional varint id, an
 * optional route and the body. decodePacket reads them back into a Packet, and rejects empty or
 * truncated input and unknown types with ProtocolException. A decoded Packet keeps the raw body.
 * Its route may later be replaced through setRoute, and its decoded JSON attached through
 * setExtras; neither happens in this class.
 */
package app.codec;

import exception.ProtocolException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Packets carried in data frames. A flag byte holds the packet type (0 request, 1 notify,
 * 2 response, 3 push) shifted left by one and the compressed-route bit; requests and responses
 * then carry their id as a base-128 varint; requests, notifies and pushes carry the route, either
 * as a two-byte alias (compressed) or as one length byte and its UTF-8 bytes. The rest is the body.
 */
public class PacketCodec {

    public static final int TYPE_REQUEST = 0;
    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_RESPONSE = 2;
    public static final int TYPE_PUSH = 3;

    public static byte[] encodePacket(int id, int type, int compressRoute, String route, byte[] body)
            throws ProtocolException {
        // Only types 0 to 3 are accepted, because decodePacket reads back only three type bits and
        // rejects anything above 3.
        if (type < TYPE_REQUEST || type > TYPE_PUSH) throw new ProtocolException("unknown packet type " + type);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For example, a request with a compressed route gives a flag of (0<<1)|1 = 1, and an
        // uncompressed push gives 6.
        out.write((type << 1) | (compressRoute != 0 ? 1 : 0));
        if (hasId(type)) {
            // Little-endian base-128: 300 is written as AC 02. The unsigned shift makes a negative
            // id end after five bytes instead of looping forever.
            int value = id;
            do {
                int b = value & 0x7f;
                value >>>= 7;
                out.write(value != 0 ? b | 0x80 : b);
            } while (value != 0);
        }
        if (hasRoute(type)) {
            if (compressRoute != 0) {
                int code;
                try {
                    // A compressed route must be the decimal text of an alias from 0 to 65535,
                    // written big-endian; for example, "258" gives 01 02.
                    code = Integer.parseInt(route);
                } catch (NumberFormatException e) {
                    throw new ProtocolException("route alias is not a number: " + route);
                }
                if (code < 0 || code > 0xffff) throw new ProtocolException("route alias out of range: " + code);
                out.write((code >> 8) & 0xff);
                out.write(code & 0xff);
            } else {
                // A null route is written as length 0. Names longer than 255 UTF-8 bytes are
                // rejected because the length takes one byte.
                byte[] name = route == null ? new byte[0] : FrameUtil.encodeUtf8(route);
                if (name.length > 0xff) throw new ProtocolException("route longer than 255 bytes");
                out.write(name.length);
                out.write(name, 0, name.length);
            }
        }
        // With a null body the packet ends right after its header parts.
        if (body != null) out.write(body, 0, body.length);
        return out.toByteArray();
    }

    public static Packet decodePacket(byte[] data) throws ProtocolException {
        if (data == null || data.length < 1) throw new ProtocolException("empty packet");
        Packet packet = new Packet();
        int flag = data[0] & 0xff;
        int offset = 1;
        // Bits 1 to 3 give the type, and bit 0 is the compressed-route flag; the higher bits are
        // ignored.
        packet.type = (flag >> 1) & 0x07;
        packet.compressRoute = flag & 0x01;
        if (packet.type > TYPE_PUSH) throw new ProtocolException("unknown packet type " + packet.type);
        if (hasId(packet.type)) {
            int id = 0;
            int shift = 0;
            int b;
            do {
                // The shift check allows at most five id bytes. For example, AC 02 decodes to 0x2C
                // | (2 << 7) = 300.
                if (offset >= data.length || shift > 28) throw new ProtocolException("truncated packet id");
                b = data[offset++] & 0xff;
                id |= (b & 0x7f) << shift;
                shift += 7;
            } while ((b & 0x80) != 0);
            packet.id = id;
        }
        if (hasRoute(packet.type)) {
            if (packet.compressRoute > 0) {
                if (offset + 2 > data.length) throw new ProtocolException("truncated route alias");
                // The alias is big-endian. route is set to its decimal text, so getRoute is
                // non-null before the alias is resolved.
                packet.routeAlias = ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
                packet.route = String.valueOf(packet.routeAlias);
                offset += 2;
            } else {
                if (offset >= data.length) throw new ProtocolException("truncated route");
                // One length byte, then that many UTF-8 bytes of the route name.
                int length = data[offset++] & 0xff;
                if (offset + length > data.length) throw new ProtocolException("truncated route");
                packet.route = FrameUtil.decodeUtf8(Arrays.copyOfRange(data, offset, offset + length));
                offset += length;
            }
        }
        // Whatever follows is the body; it is an empty array when nothing is left. extras stays
        // null here.
        packet.body = Arrays.copyOfRange(data, offset, data.length);
        return packet;
    }

    /**
     * Requests and responses carry an id; notifies and pushes do not.
     */
    private static boolean hasId(int type) {
        return type == TYPE_REQUEST || type == TYPE_RESPONSE;
    }

    /**
     * Responses carry no route, only their id.
     */
    private static boolean hasRoute(int type) {
        return type == TYPE_REQUEST || type == TYPE_NOTIFY || type == TYPE_PUSH;
    }

    /**
     * Fields are filled by decodePacket; only route and extras have setters.
     */
    public static class Packet {
        private int id;
        private int type;
        private String route;
        private int compressRoute;
        private int routeAlias;
        private byte[] body;
        private JSONObject extras;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        /** The route: its name, or its alias as text while getCompressRoute() > 0 and it is not yet resolved. */
        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        /** 1 when the route came as an alias, else 0. */
        public int getCompressRoute() {
            return compressRoute;
        }

        /** The route alias when the route came as one, else 0. */
        public int getRouteAlias() {
            return routeAlias;
        }

        public byte[] getBody() {
            return body;
        }

        /** The decoded body. */
        public JSONObject getExtras() {
            return extras;
        }

        public void setExtras(JSONObject extras) {
            this.extras = extras;
        }

        /**
         * The body is shown as JSON once extras is set, otherwise as its byte count. The alias
         * label prints the compressRoute flag (0 or 1), not routeAlias.
         */
        public String describe() {
            return "Packet{id=" + id + ", type=" + type + ", route=" + route + ", alias=" + compressRoute
                    + ", body=" + (extras != null ? extras.toString() : (body == null ? 0 : body.length) + " bytes") + "}";
        }
    }
}
