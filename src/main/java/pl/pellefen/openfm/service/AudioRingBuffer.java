/*
 * Passes bytes from a writer thread to reader threads through two 16000-byte arrays, only one of
 * which is active at a time. write appends at writePos. When the tail is too short, switchBuffer
 * moves the unread bytes to the start of the other array and makes that array active. Readers
 * consume from readPos. All methods lock the instance and wait until space or data appears; stop
 * nulls the active array so every blocked or later call ends with PlaybackStoppedException.
 */
package pl.pellefen.openfm.service;

import java.nio.ByteBuffer;

public class AudioRingBuffer {

    private static final String TAG = AudioRingBuffer.class.getSimpleName();

    private final byte[][] buffers;
    private byte[] activeBuffer;
    private int bufferIndex;
    private int readPos;
    private int writePos;

    public AudioRingBuffer() {
        this.buffers = new byte[2][16000];
        this.bufferIndex = 0;
        this.activeBuffer = this.buffers[this.bufferIndex];
        this.readPos = 0;
        this.writePos = 0;
    }


    /**
     * available and writableSpace throw once activeBuffer is null, so waiters woken here exit
     * instead of waiting again.
     */
    public synchronized void stop() {
        // Indicate "playback stopped" event to read().
        this.activeBuffer = null;
        notifyAll();
    }

    /**
     * Copies length bytes from the read position without moving readPos, so the same bytes come
     * back again until skip or readToBuffer consumes them.
     */
    public synchronized void read(byte[] buffer, int length) throws InterruptedException, PlaybackStoppedException {
        while (length > available()) {
            wait();
        }

        if (this.activeBuffer == null) {
            throw new PlaybackStoppedException("stopped");
        }

        System.arraycopy(this.activeBuffer, this.readPos, buffer, 0, length);
    }

    public synchronized void skip(int length) throws InterruptedException, PlaybackStoppedException {
        while (length > available()) {
            wait();
        }
        if (this.activeBuffer == null) {
            throw new PlaybackStoppedException();
        }

        this.readPos += length;

        notifyAll();
    }


    /**
     * Consumes length bytes into buffer, clearing it first so the data starts at index 0, and
     * wakes a writer that may be waiting for space.
     */
    public synchronized void readToBuffer(ByteBuffer buffer, int length) throws InterruptedException, PlaybackStoppedException {
        while (length > available()) {
            wait();
        }

        if (this.activeBuffer == null) {
            throw new PlaybackStoppedException();
        }

        if (buffer == null) {
            throw new NullPointerException("buffer is null!");
        }

        buffer.clear();
        buffer.put(this.activeBuffer, this.readPos, length);
        this.readPos += length;

        notifyAll();

    }


    /**
     * Write data to buffer, may block until enough space is available.
     */
    public synchronized void write(byte[] buffer, int offset, int length) throws InterruptedException, PlaybackStoppedException {

        // Example: writePos 15000, readPos 14000, length 2000. Only 1000 bytes are writable, so
        // switchBuffer moves the 1000 unread bytes to the other array, leaving 15000 writable.
        // When the unread bytes plus length exceed 16000, the writer waits for readers to consume.
        while (length > writableSpace()) {
            if (!switchBuffer(length)) {
                wait(); // throws InterruptedException
            }
        }

        if (this.activeBuffer == null) {
            throw new PlaybackStoppedException();
        }

        System.arraycopy(buffer, offset, this.activeBuffer, this.writePos, length);
        this.writePos += length;

        notifyAll();
    }

    /**
    * Make enough space for length bytes in inactive buffer by copying any remaining not
    * yet read data in the active buffer. Then switch to the inactive buffer.
    *
    * @return <tt>true</tt> if the switch was successful, <tt>false</tt> if there was not enough space.
    */
    private boolean switchBuffer(int length) throws PlaybackStoppedException {

        boolean doSwitch = false;

        if (this.activeBuffer == null) {
            throw new PlaybackStoppedException();
        }

        this.bufferIndex = 1 - this.bufferIndex;
        byte[] newBuffer = this.buffers[this.bufferIndex];
        int remaining = this.writePos - this.readPos;

        // Room in the new array is 16000 minus the unread bytes carried over.
        if (length <= (16000 - remaining)) {
            System.arraycopy(this.activeBuffer, this.readPos, newBuffer, 0, remaining);
            this.readPos = 0;
            this.writePos = remaining;
            this.activeBuffer = newBuffer;
            doSwitch = true;
        }

        return doSwitch;
    }

    /**
     * @return Number of bytes available for reading.
     */
    private int available() throws PlaybackStoppedException {

        if (this.activeBuffer == null) {
            throw new PlaybackStoppedException();
        }

        return this.writePos - this.readPos;
    }

    /**
     * @return Number of bytes available for writing.
     */
    private int writableSpace() throws PlaybackStoppedException {
        if (this.activeBuffer == null) {
            throw new PlaybackStoppedException();
        }

        return 16000 - this.writePos;
    }
}
