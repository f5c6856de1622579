/*
 * Wraps an Android MediaCodec AAC decoder that one thread feeds with frames from an
 * AudioRingBuffer through feedInput while another thread drains decoded PCM through readOutput and
 * getPcmData. Both sides lock the decoder instance and use wait and notifyAll to pass codec
 * buffers back and forth. release nulls the codec and wakes every waiter, so each loop then ends
 * with PlaybackStoppedException. Output format changes show up as a volatile flag that
 * hasFormatChanged reads and getOutputFormat clears.
 */
package pl.pellefen.openfm.service;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AacDecoder {

    private static final String TAG   = AacDecoder.class.getSimpleName();

    private MediaCodec              codec;
    private ByteBuffer[]            inputBuffers;
    private ByteBuffer[]            outputBuffers;
    private MediaCodec.BufferInfo   bufferInfo;
    /**
     * Reused output array that only grows, so callers must use the size readOutput returns, not
     * this array's length.
     */
    private byte[]                  pcmData;
    /**
     * Gate for readOutput, which only polls the codec once at least 2000 bytes were fed or
     * feedInput found no free input buffer.
     */
    private boolean                 primed;
    private int                     bytesFed;
    private volatile boolean        formatChanged;

    private int sampleRate;
    private int channelCount;

    public AacDecoder() throws IOException {
        configure();
    }

    /**
     * stop may throw IllegalStateException when the codec is not running; that is ignored so
     * release still runs. notifyAll wakes threads blocked in feedInput or readOutput, which then
     * see the null codec and throw PlaybackStoppedException.
     */
    public synchronized void release() {
        if (this.codec != null) {
            try {
                this.codec.stop();
            } catch (IllegalStateException ignored) {}
            this.codec.release();
            this.codec = null;
        }
        notifyAll();
    }

    /**
     * Copies one frame of frameSize bytes from the ring buffer into a free codec input buffer and
     * queues it with timestamp pts. If no input buffer frees up within the 10000 microsecond
     * timeout, it marks the decoder primed so readOutput starts draining, then waits until
     * readOutput or release notifies.
     */
    public synchronized void feedInput(AudioRingBuffer input, final int frameSize, long pts) throws IOException, InterruptedException, PlaybackStoppedException {
        while (true) {
            if (this.codec != null) {
                int inputBufferId;
                try {
                    inputBufferId = this.codec.dequeueInputBuffer(10000);
                } catch (IllegalStateException e) {
                    throw new IOException(e);
                }
                if (inputBufferId >= 0) {
                    ByteBuffer buffer = this.inputBuffers[inputBufferId];
                    try {
                        // Blocks in the ring buffer until frameSize bytes are available. Example:
                        // with 600-byte frames, priming happens on the fourth frame, when bytesFed
                        // reaches 2400.
                        input.readToBuffer(buffer, frameSize);
                        if (!this.primed) {
                            this.bytesFed += frameSize;
                            if (this.bytesFed >= 2000) {
                                this.primed = true;
                            }
                        }
                    } catch (InterruptedException | PlaybackStoppedException e) {
                        // Hands the dequeued slot back empty with flag 4, so the codec is not left
                        // holding it when the interrupt or stop propagates.
                        this.codec.queueInputBuffer(inputBufferId, 0, 0, pts, 4);
                        throw e;
                    }
                    try {
                        this.codec.queueInputBuffer(inputBufferId, 0, frameSize, pts, 1);
                    } catch (IllegalStateException e2) {
                        throw new IOException(e2);
                    }
                    notifyAll();
                    break;
                }
                this.primed = true;
                wait();
            } else {
                throw new PlaybackStoppedException();
            }
        }
    }

    public byte[] getPcmData() {
        return this.pcmData;
    }

    /**
     * Blocks until the codec yields a decoded buffer, copies it into pcmData and returns its byte
     * count. Each wait(100) releases the lock so feedInput can keep queuing input. Code -1 is
     * retried 50 times; with the 10 ms dequeue timeout plus the 100 ms wait, that is roughly 5.5
     * seconds before IOException.
     */
    public synchronized int readOutput() throws IOException, InterruptedException, PlaybackStoppedException {
        int retries = 0;
        while (this.codec != null) {
            if (!this.primed) {
                wait(100);
            } else {
                int outputBufferId;
                try {
                    outputBufferId = this.codec.dequeueOutputBuffer(this.bufferInfo, 10000);
                } catch (IllegalStateException e) {
                    throw new IOException(e);
                }
                if (outputBufferId >= 0) {
                    ByteBuffer buffer = this.outputBuffers[outputBufferId];
                    if (this.pcmData.length < this.bufferInfo.size) {
                        this.pcmData = new byte[this.bufferInfo.size];
                    }
                    buffer.get(this.pcmData, 0, this.bufferInfo.size);
                    buffer.clear();
                    try {
                        this.codec.releaseOutputBuffer(outputBufferId, false);
                    } catch (IllegalStateException e) {
                        throw new IOException(e);
                    }
                    notifyAll();
                    return this.bufferInfo.size;
                } else if (outputBufferId == -1) {
                    retries++;
                    if (retries > 50) {
                        throw new IOException("INFO_TRY_AGAIN_LATER limit exceeded");
                    }
                    wait(100);
                } else if (outputBufferId == -3) {
                    this.outputBuffers = this.codec.getOutputBuffers();
                } else if (outputBufferId == -2) {
                    handleFormatChange();
                }
            }
        }
        throw new PlaybackStoppedException();
    }

    /**
     * Compares the reported rate and channel count with the last known values, which start at
     * 44100 and 2. It raises formatChanged only when one of them differs, so a repeated report of
     * the same format stays silent.
     */
    private synchronized void handleFormatChange() {
        MediaFormat outputFormat = this.codec.getOutputFormat();
        int sampleRate = outputFormat.getInteger("sample-rate");
        int channelCount = outputFormat.getInteger("channel-count");
        if (sampleRate != this.sampleRate || channelCount != this.channelCount) {
            formatChanged = true;
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
        }
    }

    public boolean hasFormatChanged() {
        return this.formatChanged;
    }

    public MediaFormat getOutputFormat() {
        this.formatChanged = false;
        return this.codec.getOutputFormat();
    }

    private void configure() throws IOException {


        MediaFormat mediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        // AAC codec-specific data for the decoder.
        byte[] csd = new byte[] {
            (byte) 0x13, (byte) 0x88
        };
        ByteBuffer csdBb = ByteBuffer.wrap(csd);
        mediaFormat.setByteBuffer("aac-codec-specific-data", csdBb);
        mediaFormat.setByteBuffer("csd-0", csdBb);
        mediaFormat.setInteger("aac-format-adif", 0);
        final String mime = mediaFormat.getString("mime");

        this.codec = MediaCodec.createDecoderByType(mime);
        this.codec.configure(mediaFormat, null, null, 0);
        this.codec.start();

        this.inputBuffers  = this.codec.getInputBuffers();
        this.outputBuffers = this.codec.getOutputBuffers();
        this.bufferInfo    = new MediaCodec.BufferInfo();

        // Empty so that the first decoded buffer allocates an array of its own size.
        this.pcmData       = new byte[0];
        this.primed        = false;
        this.bytesFed      = 0;
        this.formatChanged = false;


        this.sampleRate    = 44100;
        this.channelCount  = 2;
    }
}
