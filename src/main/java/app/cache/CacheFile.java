/*
 * Saves a stream from an upstream source to a file while several readers consume it at once, and
 * can reopen a finished file later. The file holds a 32-byte header (a magic value, the data
 * length and the metadata length), then the data, then the metadata. One reader at a time pulls
 * from upstream and writes each chunk both to the file and to an in-memory tail buffer. The other
 * readers are served from that buffer or, when far behind, from the file. When upstream ends,
 * commit writes the metadata and final header, and the file is closed once every source from
 * newSource is closed.
 */
package app.cache;

import crypto.XorCipher;

import okhttp3.internal.Util;
import okio.Buffer;
import okio.ByteString;
import okio.Source;
import okio.Timeout;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

final class CacheFile {
    /**
     * READ_UPSTREAM and READ_FILE record which path read chose under the lock, so the slower work
     * can run after the lock is released.
     */
    private static final int READ_UPSTREAM = 1;
    private static final int READ_FILE = 2;
    /**
     * Magic plus two 8-byte longs; writeHeader rejects any other length, so the magic must be 16
     * bytes.
     */
    private static final long HEADER_SIZE = 32;

    /**
     * Caps each upstream read and the tail kept in cacheBuffer; it is zero for a file from open,
     * which never reads upstream.
     */
    final long bufferMaxSize;
    private final ByteString metadata;

    final Buffer upstreamBuffer = new Buffer();
    /**
     * cacheBuffer holds the newest data bytes, ending at upstreamPos, for readers that are close
     * behind.
     */
    final Buffer cacheBuffer = new Buffer();

    RandomAccessFile file;
    Source upstream;
    boolean complete;
    long upstreamPos;
    int sourceCount;

    /**
     * The one thread reading upstream, or null; other readers that reach the end wait until it is
     * cleared.
     */
    Thread upstreamReader;

    static final ByteString magic = ByteString.encodeUtf8(
            XorCipher.xorString(new byte[]{}, ""));

    static final ByteString emptyMagic = ByteString.encodeUtf8(
            XorCipher.xorString(new byte[]{}, ""));

    private CacheFile(RandomAccessFile file, Source upstream,
                      long upstreamPos, ByteString metadata, long bufferMaxSize) {
        this.file = file;
        this.upstream = upstream;
        this.complete = upstream == null;
        this.upstreamPos = upstreamPos;
        this.metadata = metadata;
        this.bufferMaxSize = bufferMaxSize;
    }


    public static CacheFile create(File file, Source upstream, ByteString metadata,
                                   long upstreamBufferSize) throws IOException {
        CacheFile result = new CacheFile(new RandomAccessFile(file, XorCipher.xorString(
                new byte[]{}, "")),
                upstream, 0, metadata, upstreamBufferSize);
        // Truncates old contents and writes a placeholder header with emptyMagic and -1 lengths;
        // only commit writes magic, which open requires.
        result.file.setLength(0);
        result.writeHeader(
                emptyMagic, -1, -1);
        return result;
    }

    public static CacheFile open(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, XorCipher.xorString(
                new byte[]{}, ""));
        ChannelCopier channelCopier = new ChannelCopier(raf.getChannel());

        // Read the header.
        Buffer prefixBytes = new Buffer();
        channelCopier.readAt(0, prefixBytes, HEADER_SIZE);
        ByteString magic = prefixBytes.readByteString(CacheFile.magic.size());
        if (!magic.equals(CacheFile.magic)) {
            raf.close();
            throw new IOException(XorCipher
                    .xorString(new byte[]{}, ""));
        }

        // Read the source upstream position and metadata.
        long upstreamPos = prefixBytes.readLong();
        long metadataLength = prefixBytes.readLong();
        Buffer metadataBytes = new Buffer();
        // The data fills upstreamPos bytes after the header, so the metadata starts at HEADER_SIZE
        // + upstreamPos; with 1000 data bytes it is read from offset 1032.
        channelCopier.readAt(HEADER_SIZE + upstreamPos, metadataBytes, metadataLength);
        ByteString metadata = metadataBytes.readByteString();

        // With no upstream and an empty buffer, every read of the reopened file goes to the file
        // and ends with -1 at upstreamPos.
        return new CacheFile(raf, null, upstreamPos, metadata, 0);
    }

    private void writeHeader(ByteString magic, long upstreamPos, long metadataLength) throws IOException {
        Buffer headerBytes = new Buffer();
        headerBytes.write(magic);
        headerBytes.writeLong(upstreamPos);
        headerBytes.writeLong(metadataLength);
        if (headerBytes.size() != HEADER_SIZE) throw new IllegalArgumentException();

        ChannelCopier channelCopier = new ChannelCopier(file.getChannel());
        channelCopier.writeAt(0, headerBytes, HEADER_SIZE);
    }

    /**
     * Writes the metadata right after the first {@code upstreamPos} bytes of cached data.
     */
    private void writeMetadata(long upstreamPos) throws IOException {
        Buffer metadataBytes = new Buffer();
        metadataBytes.write(metadata);
        ChannelCopier channelCopier = new ChannelCopier(file.getChannel());
        channelCopier.writeAt(HEADER_SIZE + upstreamPos, metadataBytes, metadata.size());
    }

    void commit(long upstreamSize) throws IOException {
        // Write the metadata after the data.
        writeMetadata(upstreamSize);
        // Forcing the metadata first means the header naming the final lengths is written only
        // after the bytes it describes are on disk.
        file.getChannel().force(false);

        // Now that the data is in place, rewrite the header with the new upstream size.
        writeHeader(magic, upstreamSize, metadata.size());
        file.getChannel().force(false);

        synchronized (this) {
            complete = true;
        }
        Util.closeQuietly(upstream);
        upstream = null;
    }

    boolean isClosed() {
        return file == null;
    }

    public ByteString getMetadata() {
        return metadata;
    }

    /**
     * Returns null after the last source has closed the file; every returned source must be closed
     * for the file to be released.
     */
    public Source newSource() {
        synchronized (this) {
            if (file == null) return null;
            sourceCount++;
        }
        return new CacheSource();
    }

    class CacheSource implements Source {
        private final Timeout sourceTimeout = new Timeout();
        private ChannelCopier cacheChannel;
        private long position;

        CacheSource() {
            cacheChannel = new ChannelCopier(file.getChannel());
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            if (cacheChannel == null) {
                throw new IllegalStateException(XorCipher
                        .xorString(new byte[]{}, ""));
            }

            int readFrom;
            long upstreamPos;
            synchronized (CacheFile.this) {
                // Wait until we can read something. We can read if the source is exhausted or if
                // there are bytes ready to be read.
                while (true) {
                    upstreamPos = CacheFile.this.upstreamPos;
                    if (position == upstreamPos) {
                        if (complete) return -1;

                        // Another thread is consuming upstream; wait until it is done.
                        if (upstreamReader != null) {
                            // Waits for the upstream reader's notifyAll, or throws once the
                            // source's timeout elapses, then checks again.
                            sourceTimeout.waitUntilNotified(CacheFile.this);
                            continue;
                        }

                        // This thread consumes upstream.
                        upstreamReader = Thread.currentThread();
                        readFrom = READ_UPSTREAM;
                        break;
                    }

                    // If the read is entirely in the buffer, we'll read from the buffer.
                    long upstreamBufferStartPos = upstreamPos - cacheBuffer.size();
                    if (position >= upstreamBufferStartPos) {
                        long bytesToRead = Math.min(byteCount, upstreamPos - position);
                        cacheBuffer.copyTo(sink, position - upstreamBufferStartPos, bytesToRead);
                        position += bytesToRead;
                        return bytesToRead;
                    }

                    // If this thread is reaaaaally far behind, fall back to reading the file.
                    readFrom = READ_FILE;
                    break;
                }
            }

            if (readFrom == READ_FILE) {
                long bytesToRead = Math.min(byteCount, upstreamPos - position);
                cacheChannel.readAt(HEADER_SIZE + position, sink, bytesToRead);
                position += bytesToRead;
                return bytesToRead;
            }

            // The upstream read runs outside the lock, so other readers keep using the buffer and
            // the file while this thread owns upstream.
            try {
                // Read from upstream.
                long upstreamBytesRead = upstream.read(upstreamBuffer, bufferMaxSize);
                if (upstreamBytesRead == -1) {
                    commit(upstreamPos);
                    return -1;
                }

                // Write to the cache and to the sink.
                long bytesRead = Math.min(upstreamBytesRead, byteCount);
                upstreamBuffer.copyTo(sink, 0, bytesRead);
                position += bytesRead;
                // Written from a clone because the transfer drains its source, and the same bytes
                // still have to go into cacheBuffer.
                cacheChannel.writeAt(HEADER_SIZE + upstreamPos, upstreamBuffer.clone(), upstreamBytesRead);

                // Append to the buffer, dropping from the head beyond bufferMaxSize.
                synchronized (CacheFile.this) {
                    cacheBuffer.write(upstreamBuffer, upstreamBytesRead);
                    if (cacheBuffer.size() > bufferMaxSize) {
                        // Keeps only the newest bufferMaxSize bytes; with a limit of 8 and 12
                        // buffered, the 4 oldest are dropped.
                        cacheBuffer.skip(cacheBuffer.size() - bufferMaxSize);
                    }
                    // Raised only once the bytes are in the file and the buffer, so no reader sees
                    // a position whose bytes are not yet there.
                    CacheFile.this.upstreamPos += upstreamBytesRead;
                }

                return bytesRead;
            } finally {
                // Runs even if the read or commit throws, so waiters wake up and one of them can
                // take over upstream.
                synchronized (CacheFile.this) {
                    upstreamReader = null;

                    // Wake up threads that were waiting for this read to complete.
                    CacheFile.this.notifyAll();
                }
            }
        }

        @Override
        public Timeout timeout() {
            return sourceTimeout;
        }

        @Override
        public void close() throws IOException {
            if (cacheChannel == null) return;
            cacheChannel = null;

            RandomAccessFile fileToClose = null;
            synchronized (CacheFile.this) {
                sourceCount--;
                // The last source to close detaches the file, which makes isClosed true and
                // newSource return null, and closes it outside the lock.
                if (sourceCount == 0) {
                    fileToClose = file;
                    file = null;
                }
            }

            if (fileToClose != null) {
                Util.closeQuietly(fileToClose);
            }
        }
    }
}
