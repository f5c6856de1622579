/*
 * Runs a thread that pulls ADTS-framed AAC from the ring buffer and feeds each frame's payload to
 * the decoder with a timestamp. Each readFrame pass reads the 7 header bytes and checks the sync
 * word, layer and rate index; on any mismatch it skips one byte and tries again on the next pass.
 * On a valid header it skips the header, plus 2 CRC bytes when present, passes the rest of the
 * frame to the sink and advances position. Interruption or a stopped source ends the loop quietly,
 * and an IOException reports a pause.
 */
package pl.pellefen.openfm.service.stream;

import android.os.Process;

import java.io.IOException;

import pl.pellefen.commons.LogWrapper;
import pl.pellefen.openfm.service.AacDecoder;
import pl.pellefen.openfm.service.AudioRingBuffer;
import pl.pellefen.openfm.service.PlaybackEvents;
import pl.pellefen.openfm.service.PlaybackStoppedException;
import pl.pellefen.openfm.service.SampleRates;

public class AacFrameReader extends Thread{
	private static final String TAG = AacFrameReader.class.getSimpleName();
	private final PlaybackEvents listener;
	private final AudioRingBuffer source;
	private final AacDecoder sink;
	private final byte[] header = new byte[7];
	/**
	 * Count of 1024-sample raw data blocks fed so far; it sets the timestamp of the next frame.
	 */
	private long position = 0;

	public AacFrameReader(PlaybackEvents listener, AudioRingBuffer source, AacDecoder sink){
		super(AacFrameReader.class.getSimpleName());
		this.listener = listener;
		this.source = source;
		this.sink = sink;
		start();
	}

	@Override public void run(){
		Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
		try{
			while (!isInterrupted())
				readFrame();
		}catch (InterruptedException | PlaybackStoppedException ignored){
		}catch (IOException e){
			listener.onPlaybackPaused();
		}
	}

	@Override public void interrupt() {
		super.interrupt();
	}

	private void readFrame() throws IOException, InterruptedException, PlaybackStoppedException{
		source.read(header, header.length);
		// The 12-bit ADTS sync word is all ones: byte 0 is 0xFF and the high nibble of byte 1 is
		// 0xF.
		boolean valid = (header[0] == (byte)0xFF && (header[1] & (byte)0xF0) == (byte)0xF0);
		if (!valid) {
			String headerStr = String.format("%02x %02x %02x %02x %02x %02x %02x", header[0],
					header[1], header[2], header[3], header[4], header[5], header[6]);
			LogWrapper.logWarning(TAG, "Syncword not OK, header: " + headerStr);
			source.skip(1);
		}else{
			// The two layer bits must be 00, and the sampling frequency index (bits 2 to 5 of byte
			// 2) must name a rate in the table. Anything else is treated as a false sync and
			// skipped like one.
			valid = (header[1] & 0x06) == 0x00 && (header[2] & 0x3C) >> 2 < SampleRates.rates.length;
			if (!valid) {
				source.skip(1);
			}else{
				boolean noCrc = (header[1] & 0x01) != 0;
				// The 13-bit length counts the header too; e.g. bytes 3..5 of 0x01, 0x40, 0x20
				// give 2048 + 512 + 1 = 2561.
				int frameLength = (header[3] & 0x03) << 11 | (header[4] & 0xff) << 3 | (header[5] & 0xe0) >> 5;
				int headerLength = noCrc? 7: 9;
				source.skip(headerLength);
				// The low two bits of byte 6 count the raw data blocks in the frame, less one.
				int frameCount = (header[6] & 0x03) + 1;
				int sampleFreq = getSampleRate((header[2] & 0x3C) >> 2);
				// Rounded-up length of one 1024-sample block at 1,000,000 units per second, times
				// position; at 44100 Hz a block is 23220, so position 10 gives 232200.
				long nstime = (1024000000 + (sampleFreq - 1)) / sampleFreq * position;
				sink.feedInput(source, frameLength - headerLength, nstime);
				position += frameCount;
			}
		}
	}

	private int getSampleRate(int samplingFrequencyIndex) {
		if (samplingFrequencyIndex < 0 || samplingFrequencyIndex >= SampleRates.rates.length) {
			throw new IllegalArgumentException("invalid sample frequency index: " + samplingFrequencyIndex);
		}
		return SampleRates.rates[samplingFrequencyIndex];
	}
}
