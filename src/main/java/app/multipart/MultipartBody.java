/*
 * Builds an okhttp RequestBody whose content is a multipart document made of parts separated by a
 * boundary string. Builder gathers parts, an optional boundary and a multipart media type, and
 * build needs at least one part. Part pairs optional headers with a body, and its factories create
 * form-data parts with a quoted disposition header. writeOrCountBytes is the single routine behind
 * both writeTo and contentLength: it writes each part's boundary line, headers, type and length
 * lines, and body. In counting mode it measures the framing in a scratch buffer and adds the
 * declared body lengths instead of writing the bodies.
 */
package app.multipart;

import static crypto.XorCipher.xorString;

import annotation.Nullable;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class MultipartBody extends RequestBody {
    
    public static final MediaType MIXED = MediaType.parse(xorString(new byte[]{  }, ""));
    public static final MediaType ALTERNATIVE = MediaType.parse(xorString(new byte[]{  }, ""));
    public static final MediaType DIGEST = MediaType.parse(xorString(new byte[]{  }, ""));
    public static final MediaType PARALLEL = MediaType.parse(xorString(new byte[]{  }, ""));
    public static final MediaType FORM = MediaType.parse(xorString(new byte[]{  }, ""));
    /**
     * Raw framing bytes are written to the sink exactly as they are, so no charset conversion is
     * involved.
     */
    private static final byte[] COLON_SPACE = {':', ' '};
    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] DASHDASH = {'-', '-'};
    
    private final ByteString boundaryByteString;
    private final MediaType mediaType;
    private final MediaType contentType;
    private final List<Part> parts;
    /**
     * -1 means not yet measured, and it is also the result when some part's length is unknown, so
     * that case is measured again on every call.
     */
    private long contentLength = -1L;
    
    MultipartBody(ByteString boundaryByteString, MediaType mediaType, List<Part> parts) {
        this.boundaryByteString = boundaryByteString;
        this.mediaType = mediaType;
        // The advertised content type joins the chosen multipart type, a fixed separator, and the
        // boundary, so the boundary a reader sees matches the one written between parts.
        this.contentType = MediaType.parse(mediaType + xorString(new byte[]{  }, "") + boundaryByteString.utf8());
        // Parts are stored as an immutable list, so size, part and parts reflect what the builder
        // held when build ran.
        this.parts = Util.immutableList(parts);
    }
    
    public MediaType type() {
        return mediaType;
    }
    
    public String boundary() {
        return boundaryByteString.utf8();
    }
    
    public int size() {
        return parts.size();
    }
    
    public List<Part> parts() {
        return parts;
    }
    
    public Part part(int index) {
        return parts.get(index);
    }
    
    
    @Override public MediaType contentType() {
        return contentType;
    }
    
    @Override public long contentLength() throws IOException {
        long result = contentLength;
        if (result != -1L) return result;
        // The measured length is cached by assigning it in the return, so later calls skip the
        // counting pass.
        return contentLength = writeOrCountBytes(null, true);
    }
    
    @Override public void writeTo(BufferedSink sink) throws IOException {
        writeOrCountBytes(sink, false);
    }
    
  /**
   * Either writes this request to {@code sink} or measures its content length.
   */
    private long writeOrCountBytes(@Nullable BufferedSink sink, boolean countBytes) throws IOException {
        // For example, two parts with declared lengths 10 and 20 give a byteCount of 30 plus the
        // size of all framing written to the scratch buffer.
        long byteCount = 0L;
        
        Buffer byteCountBuffer = null;
        if (countBytes) {
            // In counting mode the caller's sink is null, so all framing goes to a throwaway
            // Buffer whose size is read at the end.
            sink = byteCountBuffer = new Buffer();
        }
        
        for (int p = 0, partCount = parts.size(); p < partCount; p++) {
            Part part = parts.get(p);
            Headers headers = part.headers;
            RequestBody body = part.body;
            
            // Each part starts with two dashes, the boundary, and a line break.
            sink.write(DASHDASH);
            sink.write(boundaryByteString);
            sink.write(CRLF);
            
            // Header lines are written in their stored order as name, colon and space, value, and
            // line break.
            if (headers != null) {
                for (int h = 0, headerCount = headers.size(); h < headerCount; h++) {
                    sink.writeUtf8(headers.name(h))
                            .write(COLON_SPACE)
                            .writeUtf8(headers.value(h))
                            .write(CRLF);
                }
            }
            
            // The type line comes from the body itself, so a part whose body has no type gets no
            // such line.
            MediaType contentType = body.contentType();
            if (contentType != null) {
                sink.writeUtf8(xorString(new byte[]{  }, ""))
                        .writeUtf8(contentType.toString())
                        .write(CRLF);
            }
            
            // The length line is written only when the body knows its length. When writing, an
            // unknown length just leaves the line out.
            long contentLength = body.contentLength();
            if (contentLength != -1L) {
                sink.writeUtf8(xorString(new byte[]{  }, ""))
                        .writeDecimalLong(contentLength)
                        .write(CRLF);
            } else if (countBytes) {
                // We can't measure the body's size without the content length.
                byteCountBuffer.clear();
                // Returning -1 makes contentLength report that the length is unknown.
                return -1L;
            }
            
            // A blank line separates the part headers from the body bytes.
            sink.write(CRLF);
            
            // Counting mode adds the declared length and never reads the body, so bodies are
            // consumed only by writeTo.
            if (countBytes) {
                byteCount += contentLength;
            } else {
                body.writeTo(sink);
            }
            
            sink.write(CRLF);
        }
        
        // The closing delimiter is the boundary with two dashes on both sides.
        sink.write(DASHDASH);
        sink.write(boundaryByteString);
        sink.write(DASHDASH);
        sink.write(CRLF);
        
        // The framing bytes are added once, from the buffer size, and the buffer is cleared to
        // release its memory.
        if (countBytes) {
            byteCount += byteCountBuffer.size();
            byteCountBuffer.clear();
        }
        
        return byteCount;
    }
    
    /**
     * Wraps key in double quotes and appends it to target. Each line feed, carriage return and
     * double quote is replaced with a fixed substitute, and every other character is copied as it
     * is. Returns target for chaining.
     */
    static StringBuilder appendQuotedString(StringBuilder target, String key) {
        target.append('"');
        for (int i = 0, len = key.length(); i < len; i++) {
            char ch = key.charAt(i);
            switch (ch) {
                case '\n':
                    target.append(xorString(new byte[]{  }, ""));
                    break;
                case '\r':
                    target.append(xorString(new byte[]{  }, ""));
                    break;
                case '"':
                    target.append(xorString(new byte[]{  }, ""));
                    break;
                default:
                    target.append(ch);
                    break;
            }
        }
        target.append('"');
        return target;
    }
    
    /**
     * Collects parts in the order they are added, and that order is the order writeOrCountBytes
     * emits them in; the type defaults to MIXED.
     */
    public static final class Builder {
        private final ByteString boundary;
        private final List<Part> parts = new ArrayList<>();
        private MediaType mediaType = MIXED;
        
        
        /**
         * The boundary string is stored as UTF-8 bytes and used unchanged in the body and in the
         * content type.
         */
        public Builder(String boundary) {
            this.boundary = ByteString.encodeUtf8(boundary);
        }
        
        /**
         * A random UUID gives each body its own boundary.
         */
        public Builder() {
            this(UUID.randomUUID().toString());
        }
        
        public Builder type(MediaType type) {
            if (type == null) {
                throw new NullPointerException(xorString(new byte[]{  }, ""));
            }
            // Only media types with one fixed top-level type are accepted; any other throws
            // IllegalArgumentException, and null throws NullPointerException.
            if (!type.type().equals(xorString(new byte[]{  }, ""))) {
                throw new IllegalArgumentException(xorString(new byte[]{  }, "") + type);
            }
            this.mediaType = type;
            return this;
        }
        
        public Builder addPart(RequestBody body) {
            return addPart(Part.create(body));
        }
        
        public Builder addPart(@Nullable Headers headers, RequestBody body) {
            return addPart(Part.create(headers, body));
        }
        
        public Builder addFormDataPart(String name, String value) {
            return addPart(Part.createFormData(name, value));
        }
        
        public Builder addFormDataPart(String name, @Nullable String filename, RequestBody body) {
            return addPart(Part.createFormData(name, filename, body));
        }
        
        /**
         * Every addPart and addFormDataPart overload ends here, so a null part is rejected in one
         * place.
         */
        public Builder addPart(Part part) {
            if (part == null) throw new NullPointerException(xorString(new byte[]{  }, ""));
            parts.add(part);
            return this;
        }
        
        
        /**
         * An empty builder throws instead of producing a body that would contain only the closing
         * delimiter.
         */
        public MultipartBody build() {
            if (parts.isEmpty()) {
                throw new IllegalStateException(xorString(new byte[]{  }, ""));
            }
            return new MultipartBody(boundary, mediaType, parts);
        }
    }
    
    /**
     * A Part's headers may be null, which writeOrCountBytes treats as no header lines.
     */
    public static final class Part {
        public static Part create(RequestBody body) {
            return create(null, body);
        }
        
        /**
         * The body must be non-null, and headers that already hold either of two fixed names are
         * rejected with IllegalArgumentException.
         */
        public static Part create(@Nullable Headers headers, RequestBody body) {
            if (body == null) {
                throw new NullPointerException(xorString(new byte[]{  }, ""));
            }
            if (headers != null && headers.get(xorString(new byte[]{  }, "")) != null) {
                throw new IllegalArgumentException(xorString(new byte[]{  }, ""));
            }
            if (headers != null && headers.get(xorString(new byte[]{  }, "")) != null) {
                throw new IllegalArgumentException(xorString(new byte[]{  }, ""));
            }
            return new Part(headers, body);
        }
        
        public static Part createFormData(String name, String value) {
            // RequestBody.create with a null media type gives a body with no content type, so no
            // type line is written for plain form values.
            return createFormData(name, null, RequestBody.create(null, value));
        }
        
        public static Part createFormData(String name, @Nullable String filename,
                                          RequestBody body) {
            if (name == null) {
                throw new NullPointerException(xorString(new byte[]{  }, ""));
            }
            // The disposition is a fixed prefix and the quoted name, followed by a fixed separator
            // and the quoted filename when a filename is given.
            StringBuilder disposition = new StringBuilder(xorString(new byte[]{  }, ""));
            appendQuotedString(disposition, name);
            
            if (filename != null) {
                disposition.append(xorString(new byte[]{  }, ""));
                appendQuotedString(disposition, filename);
            }
            
            // The disposition text goes into a single header under a fixed name, and create then
            // runs its usual checks on it.
            return create(Headers.of(xorString(new byte[]{  }, ""), disposition.toString()), body);
        }
        
        @Nullable final Headers headers;
        final RequestBody body;
        
        private Part(@Nullable Headers headers, RequestBody body) {
            this.headers = headers;
            this.body = body;
        }
        
        @Nullable
        public Headers headers() {
            return headers;
        }
        
        public RequestBody body() {
            return body;
        }
    }
}
