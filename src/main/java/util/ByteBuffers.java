package util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Utility methods for working with {@link ByteBuffer}s.
 */
public abstract class ByteBuffers {
    /**
     * One spare 16 KiB read buffer shared by all callers. Taking it with getAndSet(null) means two
     * threads never read into the same array at once.
     */
    private static final AtomicReference sharedBuffer = new AtomicReference<>();

    /**
     * Returns a new ByteBuffer representation of the given file. The ByteBuffer
     * returned will be a read-only MappedByteBuffer.
     *
     * @param file The file to map into memory.
     * @return A ByteBuffer that contains the mapped bytes of the file.
     * @throws IOException If the file cannot be found, or if the file cannot be opened
     *                     for reading or mapped into memory.
     */
    public static ByteBuffer mapFile(File file) throws IOException {
        RandomAccessFile raf = null;
        FileChannel channel = null;
        try {
            raf = new RandomAccessFile(file, "r");
            channel = raf.getChannel();
            // The mapping covers the file length as read at this moment. A mapping stays valid
            // after its channel and file are closed, so the finally block below does not
            // invalidate the result.
            MappedByteBuffer result = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            // Asks for the mapped contents to be paged in now, not on first access.
            result.load();
            return result;
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    // Ignored.
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    // Ignored.
                }
            }
        }
    }

    /**
     * Reads all of the bytes from the provided InputStream and returns
     * them in a new ByteBuffer.
     *
     * <p>
     *
     * The returned ByteBuffer is a direct buffer.
     *
     * @param inputStream The InputStream to read from. This method will read
     *                    till end of file.
     * @return A new ByteBuffer containing all the bytes that were read from the
     * InputStream.
     * @throws IOException If there is an error reading from the InputStream.
     */
    public static ByteBuffer readToBuffer(InputStream inputStream) throws IOException {
        // Try using a shared buffer first, but if the buffer has been taken, create a new
        // one. This saves us from allocating a new buffer in the common case.
        ByteArrayOutputStream os = new ByteArrayOutputStream(0x4000 /* 16kib */);
        // Taking the buffer empties the slot, so a concurrent caller sees null and allocates its
        // own array.
        byte[] buffer = (byte[]) sharedBuffer.getAndSet(null);
        if (buffer == null) {
            buffer = new byte[0x4000 /* 16kib */];
        }
        int n;
        // read returns -1 only at end of stream. A 0-byte read just loops again.
        while ((n = inputStream.read(buffer)) >= 0) {
            os.write(buffer, 0, n);
        }
        // Reached only if reading succeeded. If read throws, the slot stays empty and a later call
        // allocates a fresh array.
        sharedBuffer.set(buffer); // Return the buffer for the fast path.
        buffer = os.toByteArray();

        // An empty stream yields a direct buffer with zero capacity.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(buffer.length);
        byteBuffer.put(buffer);
        ((Buffer) byteBuffer).position(0); // Reset position after put.
        return byteBuffer;
    }

    static final class ArrayView {
        private final byte[] array;
        private final int offset;
        private final int limit;

        public ArrayView(byte[] array, int offset, int limit) {
            this.array = array;
            this.offset = offset;
            this.limit = limit;
        }
    }

    /**
     * Returns null when the contents must be copied: the buffer is read-only or has no accessible
     * array (direct or mapped). The view records the limit, not the capacity.
     */
    private static ArrayView toArrayView(ByteBuffer byteBuffer) {
        // ByteBuffers that are read-only should not leak access to the underlying array.
        if (byteBuffer.isReadOnly() || !byteBuffer.hasArray()) {
            return null;
        }

        return new ArrayView(byteBuffer.array(), byteBuffer.arrayOffset(), byteBuffer.limit());
    }

    /**
     * Returns the bytes of the provided ByteBuffer. The backing array is returned as is
     * when it exactly covers the buffer; otherwise the contents are copied into a new array.
     *
     * @param byteBuffer The ByteBuffer to read.
     * @return A byte array holding the contents of the ByteBuffer.
     */
    public static byte[] toByteArray(ByteBuffer byteBuffer) {
        final ArrayView arrayView = toArrayView(byteBuffer);

        byte[] result;

        // The backing array is returned only when it starts at offset 0 and the limit equals its
        // length. The result then shares storage with the buffer, so writes to one show in the
        // other. Example: a 10-byte array with limit 6 is copied into a new 6-byte array.
        if (arrayView == null
                || arrayView.offset != 0
                || arrayView.limit != arrayView.array.length) {
            // The copy always reads from index 0 up to the limit, whatever the current position.
            // Using a duplicate leaves the caller's position unchanged.
            ByteBuffer byteBufferCopy = byteBuffer.asReadOnlyBuffer();
            ((Buffer) byteBufferCopy).position(0);
            result = new byte[byteBufferCopy.limit()];
            byteBufferCopy.get(result);
        } else {
            result = byteBuffer.array();
        }

        return result;
    }

    /**
     * Writes the entire contents of the ByteBuffer to the given file.
     *
     * @param byteBuffer The ByteBuffer to write to the file.
     * @param destination The file to which the ByteBuffer will be written.
     * @throws IOException If there is an error opening or writing to the file.
     */
    public static void writeToFile(ByteBuffer byteBuffer, File destination) throws IOException {
        RandomAccessFile raf = null;
        FileChannel channel = null;
        try {
            raf = new RandomAccessFile(destination, "rw");
            channel = raf.getChannel();
            // Writes from the buffer's current position to its limit and advances the position.
            channel.write(byteBuffer);
            channel.truncate(channel.position());
            // Flushes the file content, but not metadata, to storage before closing.
            channel.force(false);
            // Closing here lets a close failure propagate to the caller. Nulling the references
            // makes the finally block act only after an earlier failure, where close errors are
            // ignored.
            channel.close();
            channel = null;
            raf.close();
            raf = null;
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    // Ignored.
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    // Ignored.
                }
            }
        }
    }


    /**
     * Returns a {@link java.io.InputStream} that wraps around a given {@link ByteBuffer}.
     *
     * <p>
     *
     * The {@link ByteBuffer}'s position will be mutated as this is used.
     *
     * @param buffer The {@link ByteBuffer} to wrap.
     * @return The InputStream.
     */
    public static InputStream asInputStream(final ByteBuffer buffer) {
        return new ByteBufferInputStream(buffer);
    }

    /**
     * Allows us to convert ByteBuffer to a proper InputStream without allocating
     * temporary variables and arrays.
     */
    private static class ByteBufferInputStream extends InputStream {
        private final ByteBuffer buffer;
        /**
         * -1 means no mark has been set, and reset fails until mark is called.
         */
        private int markPosition = -1;

        public ByteBufferInputStream(ByteBuffer buffer) {
            this.buffer = buffer;
        }

        @Override
        public int available() {
            return buffer.remaining();
        }

        @Override
        public synchronized void mark(int readLimit) {
            // readLimit is ignored. The mark stays valid however far reading goes, since every
            // byte remains in the buffer.
            markPosition = buffer.position();
        }

        @Override
        public boolean markSupported() {
            return true;
        }

        @Override
        public int read() {
            if (!buffer.hasRemaining()) {
                return -1;
            }
            // Masking gives 0..255, so a 0xFF byte is not mistaken for the -1 end-of-stream value.
            return buffer.get() & 0xFF;
        }

        @Override
        public int read(byte[] bytes, int offset, int length) {
            if (!buffer.hasRemaining()) {
                return -1;
            }
            // Reads at most what remains. A count below length means the buffer ran out.
            length = Math.min(length, buffer.remaining());
            buffer.get(bytes, offset, length);
            return length;
        }

        @Override
        public synchronized void reset() throws IOException {
            if (markPosition == -1) {
                throw new IOException("Cannot reset to unset mark position");
            }
            ((Buffer) buffer).position(markPosition);
        }

        @Override
        public long skip(long byteCount) {
            if (!buffer.hasRemaining()) {
                return 0;
            }
            // The result is bounded by remaining(), so the int cast below cannot overflow.
            long bytesToSkip = Math.min(byteCount, buffer.remaining());
            ((Buffer) buffer).position(buffer.position() + (int) bytesToSkip);
            return bytesToSkip;
        }
    }
}
