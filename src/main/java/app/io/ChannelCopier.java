package app.io;

import okio.Buffer;

import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Copies bytes between a file channel and a buffer.
 */
final class ChannelCopier {
  private final FileChannel channel;

  ChannelCopier(FileChannel channel) {
    this.channel = channel;
  }

  /** Moves byteCount bytes out of buffer into the file, starting at file position writePos. */
  public void writeAt(long writePos, Buffer buffer, long byteCount)
      throws IOException {
    if (byteCount < 0 || byteCount > buffer.size()) throw new IndexOutOfBoundsException();

    while (byteCount > 0) {
      long written = channel.transferFrom(buffer, writePos, byteCount);
      writePos += written;
      byteCount -= written;
    }
  }

  /** Moves byteCount bytes from the file, starting at file position readPos, into buffer. */
  public void readAt(long readPos, Buffer buffer, long byteCount)
      throws IOException {
    if (byteCount < 0) throw new IndexOutOfBoundsException();

    while (byteCount > 0) {
      long count = channel.transferTo(readPos, byteCount, buffer);
      readPos += count;
      byteCount -= count;
    }
  }
}
