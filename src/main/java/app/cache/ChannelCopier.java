package app.cache;

import okio.Buffer;

import java.io.IOException;
import java.nio.channels.FileChannel;

final class ChannelCopier {
    private final FileChannel channel;

    ChannelCopier(FileChannel channel) {
        this.channel = channel;
    }

    public void writeAt(long position, Buffer source, long byteCount) throws IOException {
        // Check bounds on source before proceeding.
        if (byteCount < 0 || byteCount > source.size()) throw new IndexOutOfBoundsException();

        // Transfer the bytes in a loop to handle partial writes.
        while (byteCount > 0) {
            long bytesWritten = channel.transferFrom(source, position, byteCount);
            position += bytesWritten;
            byteCount -= bytesWritten;
        }
    }

    public void readAt(long position, Buffer sink, long capacity) throws IOException {
        // Check the byte count before proceeding.
        if (capacity < 0) throw new IndexOutOfBoundsException();

        // Transfer the bytes in a loop to handle partial reads.
        while (capacity > 0) {
            long bytesRead = channel.transferTo(position, capacity, sink);
            position += bytesRead;
            capacity -= bytesRead;
        }
    }
}
