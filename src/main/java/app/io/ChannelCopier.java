package app.io;

import streams.DataBuffer;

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

  /** Moves byteCount bytes out of buffer into the file, starting at file position readPos. */
  public void readTo(long readPos, DataBuffer buffer, long byteCount)
      throws IOException {
    if (byteCount < 0 || byteCount > buffer.size()) throw new IndexOutOfBoundsException();

    while (byteCount > 0) {
      long read = channel.transferFrom(buffer, readPos, byteCount);
      readPos += read;
      byteCount -= read;
    }
  }

  /** Moves byteCount bytes from the file, starting at file position writePos, into buffer. */
  public void writeTo(long writePos, DataBuffer buffer, long byteCount)
      throws IOException {
    if (byteCount < 0) throw new IndexOutOfBoundsException();

    while (byteCount > 0) {
      long count = channel.transferTo(writePos, byteCount, buffer);
      writePos += count;
      byteCount -= count;
    }
  }
}
