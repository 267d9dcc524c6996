/*
 * Round-trips packets through PacketCodec, frames through FrameUtil and message bodies through a
 * ProtobufCodec built from a JSON schema. It also checks that malformed input is refused with the
 * expected exception type. It runs on the plain JVM without Robolectric.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import exception.ProtocolException;

import org.json.JSONObject;
import org.junit.Test;

import protocol.ProtobufCodec;

public class PacketCodecTest {

    @Test
    public void decodeReadsWhatEncodeWrites() throws Exception {
        byte[] body = FrameUtil.encodeUtf8("{\"k\":\"\u00e9\"}");
        // Id 300 is above one byte's range, and type 0 is a request that carries both id and
        // route.
        PacketCodec.Packet request = PacketCodec.decodePacket(PacketCodec.encodePacket(300, 0, 0, "a.b", body));
        assertEquals(300, request.getId());
        assertEquals(0, request.getType());
        assertEquals("a.b", request.getRoute());
        assertEquals(0, request.getCompressRoute());
        assertArrayEquals(body, request.getBody());

        // With route compression set, the route string must be numeric. It is read back both as
        // alias 258, above one byte, and as the string "258".
        PacketCodec.Packet aliased = PacketCodec.decodePacket(PacketCodec.encodePacket(0, 3, 1, "258", body));
        assertEquals(3, aliased.getType());
        assertEquals(1, aliased.getCompressRoute());
        assertEquals(258, aliased.getRouteAlias());
        assertEquals("258", aliased.getRoute());

        // Type 2 is decoded without a route, so the route given to encode is dropped and reads
        // back as null.
        PacketCodec.Packet response = PacketCodec.decodePacket(PacketCodec.encodePacket(7, 2, 0, "ignored", body));
        assertEquals(7, response.getId());
        assertNull(response.getRoute());
        assertArrayEquals(body, response.getBody());

        FrameUtil.Frame frame = FrameUtil.parseFrame(FrameUtil.wrapFrame(4, body));
        assertEquals(4, frame.getType());
        assertArrayEquals(body, frame.getBody());
        // A null body is framed as an empty body, not a null one.
        assertEquals(0, FrameUtil.parseFrame(FrameUtil.wrapFrame(2, null)).getBody().length);
    }

    @Test
    public void malformedInputIsRefused() throws Exception {
        // Each array must be refused. fail() throws an AssertionError, which the ProtocolException
        // catch does not hide.
        byte[][] bad = {new byte[0], {0, (byte) 0x81}, {0, 1, 5, 'a'}, {(byte) 0x0e}};
        for (byte[] packet : bad) {
            try {
                PacketCodec.decodePacket(packet);
                fail();
            } catch (ProtocolException expected) {
            }
        }
        try {
            // A compressed route that is not a number is refused while encoding, before any body
            // is read.
            PacketCodec.encodePacket(1, 0, 1, "not a number", null);
            fail();
        } catch (ProtocolException expected) {
        }
        try {
            // A malformed frame is refused with IllegalArgumentException rather than
            // ProtocolException.
            FrameUtil.parseFrame(new byte[]{4, 0, 0, 9, 1});
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void bodyCodecRoundTripsListedRoutes() throws Exception {
        // Message m covers a required string, a signed int, repeated unsigned ints, a double and a
        // repeated nested Item declared under __messages.
        JSONObject protos = new JSONObject("{\"m\":{"
                + "\"name\":{\"option\":\"required\",\"type\":\"string\",\"tag\":1},"
                + "\"delta\":{\"option\":\"optional\",\"type\":\"sInt32\",\"tag\":2},"
                + "\"ids\":{\"option\":\"repeated\",\"type\":\"uInt32\",\"tag\":3},"
                + "\"rate\":{\"option\":\"optional\",\"type\":\"double\",\"tag\":4},"
                + "\"items\":{\"option\":\"repeated\",\"type\":\"Item\",\"tag\":5},"
                + "\"__messages\":{\"Item\":{\"id\":{\"option\":\"required\",\"type\":\"uInt32\",\"tag\":1}}}}}");
        ProtobufCodec codec = new ProtobufCodec();
        // The same schema is given for both directions, so one route can be encoded and decoded.
        codec.configure(protos, protos);
        String json = "{\"name\":\"x\",\"delta\":-3,\"ids\":[1,300],\"rate\":0.5,\"items\":[{\"id\":9},{\"id\":10}]}";
        // Encoding then decoding should return each field. The negative sInt32 -3 and the
        // multi-byte value 300 test the integer encodings.
        JSONObject back = new JSONObject(codec.decode("m", codec.encode("m", json)));
        assertEquals("x", back.getString("name"));
        assertEquals(-3, back.getInt("delta"));
        assertEquals(300, back.getJSONArray("ids").getInt(1));
        assertEquals(0.5, back.getDouble("rate"), 0);
        assertEquals(10, back.getJSONArray("items").getJSONObject(1).getInt("id"));
        try {
            // A route absent from the schema is refused instead of being encoded.
            codec.encode("unlisted", json);
            fail();
        } catch (ProtocolException expected) {
        }
    }
}
