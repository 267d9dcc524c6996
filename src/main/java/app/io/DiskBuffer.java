package app.io;

import okhttp3.internal.Util;
import okio.Buffer;
import okio.ByteString;
import okio.Source;
import okio.Timeout;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A cache file with a header, body and hash.
 *
 * <p>Bytes read from the upstream are shared by every source returned by
 * newSource(). At most one source reads from the upstream at a time; the
 * others wait for it, or read earlier bytes from memory or from the file.
 * The file is accessed only through its FileChannel.
 */
final class DiskBuffer {
  private static final int READ_UPSTREAM = 1;
  private static final int READ_CACHE = 2;

  private static final long HEADER_SIZE = 32;

  /** The header has a magic value, the upstream position, and the hash size. */
  static final ByteString magic =
      ByteString.encodeUtf8(crypto.XorCipher.xorString(new byte[]{},""));

  static final ByteString initialHeader =
      ByteString.encodeUtf8(crypto.XorCipher.xorString(new byte[]{},""));

  /** The source that provides bytes into this buffer. Nulled out when the upstream has been exhausted. */
  Source upstream;

  /** The thread currently reading from the upstream, or null. Guarded by this. */
  Thread upstreamReader;

  /** Only accessed by the upstream reader. */
  final Buffer upstreamBuffer = new Buffer();

  /** Guarded by this. Holds the most recent bytes read from the upstream, at most bufferMaxSize. */
  final Buffer cacheBuffer = new Buffer();

  /** RandomAccessFile. Guarded by this. Nulled out when there are no more sources. */
  RandomAccessFile file;

  /**
   * The number of open sources returned by newSource(). When it drops to
   * zero the file is closed.
   */
  int sourceCount;

  /**
   * True once the upstream is exhausted, and everything in cacheBuffer has
   * been written to the file. No additional bytes will be appended to the file.
   */
  boolean complete;

  /** The number of bytes in this cache. Always at least cacheBuffer.size(). */
  long upstreamPos;

  private final ByteString hash;
  final long bufferMaxSize;

  private DiskBuffer(RandomAccessFile file, Source upstream, long upstreamPos,
      ByteString hash, long bufferMaxSize) {
    this.file = file;
    this.upstream = upstream;
    this.complete = upstream == null; // Is the upstream exhausted?
    this.upstreamPos = upstreamPos;
    this.hash = hash;
    this.bufferMaxSize = bufferMaxSize;
  }

  public static DiskBuffer create(File path,
                                  Source upstream, ByteString hash, long bufferMaxSize)
      throws IOException {
    RandomAccessFile file = new RandomAccessFile(path,
        crypto.XorCipher.xorString(new byte[]{},""));
    DiskBuffer result = new DiskBuffer(file, upstream, 0L, hash, bufferMaxSize);
    file.setLength(0L);
    result.writeHeader(initialHeader, -1L, -1L);
    return result;
  }

  /** Opens an existing buffer file, prefilled with 'upstreamPos' bytes from the file. */
  public static DiskBuffer open(File path) throws IOException {
    RandomAccessFile file = new RandomAccessFile(path,
        crypto.XorCipher.xorString(new byte[]{},""));
    ChannelCopier channel = new ChannelCopier(file.getChannel());

    Buffer headerBytes = new Buffer();
    channel.readAt(0L, headerBytes, HEADER_SIZE);
    if (!headerBytes.readByteString(magic.size()).equals(magic)) {
      file.close();
      throw new IOException(crypto.XorCipher.xorString(new byte[]{},""));
    }
    long upstreamPos = headerBytes.readLong();
    long hashSize = headerBytes.readLong();

    Buffer hashBytes = new Buffer();
    channel.readAt(HEADER_SIZE + upstreamPos, hashBytes, hashSize);
    ByteString hash = hashBytes.readByteString();

    return new DiskBuffer(file, null, upstreamPos, hash, 0L);
  }

  private void writeHeader(
      ByteString magic, long upstreamPos, long hashSize) throws IOException {

    Buffer header = new Buffer();
    header.write(magic);
    header.writeLong(upstreamPos);
    header.writeLong(hashSize);
    if (header.size() != HEADER_SIZE) throw new IllegalArgumentException();

    ChannelCopier channel = new ChannelCopier(file.getChannel());
    channel.writeAt(0L, header, HEADER_SIZE);
  }

  /** Assumes the upstream is exhausted and all bytes have been read into 'file'. */
  private void writeHash(long fileOffset) throws IOException {
    Buffer hashBuffer = new Buffer();
    hashBuffer.write(hash);

    ChannelCopier channel = new ChannelCopier(file.getChannel());
    channel.writeAt(HEADER_SIZE + fileOffset, hashBuffer, hash.size());
  }

  void commit(long upstreamSize) throws IOException {
    writeHash(upstreamSize);
    file.getChannel().force(false);
    writeHeader(magic, upstreamSize, hash.size());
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

  public ByteString getHash() {
    return hash;
  }

  public Source newSource() {
    synchronized (this) {
      if (file == null) return null;
      sourceCount++;
    }
    return new BufferSource();
  }

  class BufferSource implements Source {
    private final Timeout timeout = new Timeout();
    private ChannelCopier channelReader;
    private long readPos;

    BufferSource() {
      this.channelReader = new ChannelCopier(file.getChannel());
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
      if (channelReader == null) throw new IllegalStateException(crypto.XorCipher.xorString(new byte[]{},""));

      // Figure out how much data to read and from where.
      long upstreamPos;
      long readCount;
      int source;
      synchronized (DiskBuffer.this) {
        // Wait for the cache or the upstream to advance.
        while (true) {
          upstreamPos = DiskBuffer.this.upstreamPos;
          if (readPos == upstreamPos) {
            if (complete) return -1L; // No more bytes to return!

            if (upstreamReader != null) {
              timeout.waitUntilNotified(DiskBuffer.this);
              continue;
            }

            // Become the upstream reader.
            upstreamReader = Thread.currentThread();
            source = READ_UPSTREAM;
            break;
          }

          // Bytes before the in-memory part are read from disk.
          long inMemoryPos = upstreamPos - cacheBuffer.size();
          if (readPos < inMemoryPos) {
            source = READ_CACHE;
            break;
          }

          // The requested bytes are already in memory. Return those.
          readCount = Math.min(byteCount, upstreamPos - readPos);
          cacheBuffer.copyTo(sink, readPos - inMemoryPos, readCount);
          readPos += readCount;
          return readCount;
        }
      }

      // Return bytes from disk.
      if (source == READ_CACHE) {
        readCount = Math.min(byteCount, upstreamPos - readPos);
        channelReader.readAt(HEADER_SIZE + readPos, sink, readCount);
        readPos += readCount;
        return readCount;
      }

      // Pull more bytes from the upstream.
      try {
        long upstreamReadCount = upstream.read(upstreamBuffer, bufferMaxSize);
        if (upstreamReadCount == -1L) {
          commit(upstreamPos);
          return -1L;
        }
        readCount = Math.min(upstreamReadCount, byteCount);
        upstreamBuffer.copyTo(sink, 0L, readCount);
        readPos += readCount;

        channelReader.writeAt(
            HEADER_SIZE + upstreamPos, upstreamBuffer.clone(), upstreamReadCount);

        synchronized (DiskBuffer.this) {
          cacheBuffer.write(upstreamBuffer, upstreamReadCount);

          // Trim the cacheBuffer to prevent it from growing larger than bufferMaxSize.
          if (cacheBuffer.size() > bufferMaxSize) {
            cacheBuffer.skip(cacheBuffer.size() - bufferMaxSize);
          }

          DiskBuffer.this.upstreamPos += upstreamReadCount;
        }

        return readCount;
      } finally {
        synchronized (DiskBuffer.this) {
          // Stop being the upstream reader. If anyone is waiting on this thread to
          // request more bytes, wake them up!
          upstreamReader = null;
          DiskBuffer.this.notifyAll();
        }
      }
    }

    @Override
    public Timeout timeout() {
      return timeout;
    }

    @Override
    public void close() throws IOException {
      if (channelReader == null) return;
      channelReader = null;

      RandomAccessFile fileToClose = null;
      synchronized (DiskBuffer.this) {
        sourceCount--;
        if (sourceCount == 0) {
          fileToClose = file;
          file = null;
        }
      }
      if (fileToClose != null) Util.closeQuietly(fileToClose);
    }
  }
}
