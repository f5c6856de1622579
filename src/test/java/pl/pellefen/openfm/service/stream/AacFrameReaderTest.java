/*
 * Tests that AacFrameReader takes ADTS frames from an AudioRingBuffer and passes each one to the
 * decoder with a presentation time. The decoder subclass only consumes each frame and records its
 * time. The test writes a header with a reserved sampling rate, then three valid frames. The
 * reader must skip the bad header and time the good frames one 1024-sample block apart, starting
 * at 0.
 */
package pl.pellefen.openfm.service.stream;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.pellefen.openfm.Host;
import pl.pellefen.openfm.service.AacDecoder;
import pl.pellefen.openfm.service.AudioRingBuffer;
import pl.pellefen.openfm.service.PlaybackStoppedException;

@RunWith(RobolectricTestRunner.class)
public class AacFrameReaderTest {

    /** An ADTS frame at 44.1 kHz (index 4) with one raw data block and a 10-byte payload. */
    private static final byte[] FRAME = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x02, 0x3F, (byte) 0xFC, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @Test
    public void framesAreTimedOneBlockApartAndAReservedRateIsSkippedAsAFalseSync() throws Exception {
        // Times are added on the reader's thread and read on the test thread, hence the
        // thread-safe list.
        List<Long> times = new CopyOnWriteArrayList<>();
        AacDecoder decoder = new AacDecoder() {
            @Override
            public synchronized void feedInput(AudioRingBuffer input, int frameSize, long pts) throws IOException, InterruptedException, PlaybackStoppedException {
                // Consumes exactly one frame's bytes, so the buffer moves on to the next header.
                input.skip(frameSize);
                times.add(pts);
            }
        };
        AudioRingBuffer buffer = new AudioRingBuffer();
        AacFrameReader reader = new AacFrameReader(null, buffer, decoder);
        // A header with the reserved sampling frequency index 13 comes first.
        byte[] reserved = FRAME.clone();
        reserved[2] = 0x74;
        // Only the 7 header bytes of the bad frame are written. The reader must drop them and find
        // the next valid header, without counting them as a frame.
        buffer.write(reserved, 0, 7);
        for (int i = 0; i < 3; i++) {
            buffer.write(FRAME, 0, FRAME.length);
        }
        Host.await(() -> times.size() == 3);
        // Interrupting the reader and stopping the buffer ends the reader's thread before the test
        // returns.
        reader.interrupt();
        buffer.stop();
        // 1024 samples at 44100 Hz are 23220 us, rounded up.
        assertEquals(List.of(0L, 23220L, 46440L), times);
    }
}
