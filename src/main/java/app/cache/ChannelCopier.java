package app.cache;

import i.i_2;

import java.io.IOException;
import java.nio.channels.FileChannel;

final class ChannelCopier {
    private final FileChannel channel;

    ChannelCopier(FileChannel channel) {
        this.channel = channel;
    }

    public void writeAt(long position, i_2 byteString, long offset) throws IOException {
        // Check bounds on byteString before proceeding.
        if (offset < 0 || offset > byteString.size()) throw new IndexOutOfBoundsException();

        // Transfer the bytes in a loop to handle partial writes.
        long capacity = offset;
        while (capacity > 0) {
            long bytesWritten = channel.transferFrom(byteString, position, capacity);
            position += bytesWritten;
            capacity -= bytesWritten;
        }
    }

    public void readAt(long position, i_2 sink, long capacity) throws IOException {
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
