/*
 * Plays decoded PCM from the AAC decoder through an AudioTrack on its own thread. run opens a 44.1
 * kHz stereo track, then keeps asking the decoder for output and writes each available chunk in
 * full. When the decoder reports a new output format, the track is released and rebuilt with that
 * rate and channel layout. The track field is volatile so setVolume and getAudioSessionId see the
 * current track or null from any thread. The track is released after the loop ends or an I/O error
 * stops it, and write or setup failures report a pause.
 */
package pl.pellefen.openfm.service.stream;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Process;

import java.io.IOException;
import java.io.InterruptedIOException;

import pl.pellefen.openfm.service.AacDecoder;
import pl.pellefen.openfm.service.PlaybackEvents;
import pl.pellefen.openfm.service.PlaybackStoppedException;

public class AudioPlaybackThread extends Thread{
	private static final String TAG = AudioPlaybackThread.class.getSimpleName();
	private final PlaybackEvents listener;
	private final AacDecoder source;
	private volatile AudioTrack track;

	public AudioPlaybackThread(PlaybackEvents listener, AacDecoder source){
		super(AudioPlaybackThread.class.getSimpleName());
		this.listener = listener;
		this.source = source;
		start();
	}

	@Override public void run(){
		Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
		try{
			startTrack();
			while (!isInterrupted()){
				int availableBytes = source.readOutput();
				if (availableBytes <= 0 || isInterrupted())
					continue;

				if (source.hasFormatChanged())
					restartTrack();
				int offset = 0;
				// AudioTrack.write may accept fewer bytes than offered, so offset advances until
				// the whole chunk is written; a negative result is an error code.
				while (offset < availableBytes && !isInterrupted()){
					int written = track.write(source.getPcmData(), offset, availableBytes - offset);
					if (written < 0)
						throw new IOException("writing to audio track failed with code: " + written);
					offset += written;
				}
			}
		}catch (InterruptedException | InterruptedIOException | PlaybackStoppedException ignored){
		}catch (IOException ex){
			listener.onPlaybackPaused();
		}
		releaseTrack();
	}

	@Override public void interrupt(){
		super.interrupt();
	}

	public void setVolume(float left, float right){
		AudioTrack current = track;
		if (current != null)
			current.setStereoVolume(left, right);
	}

	public int getAudioSessionId(){
		AudioTrack current = track;
		// Returns 0 while no track exists, before startTrack or after release.
		return current != null? current.getAudioSessionId(): 0;
	}

	private void startTrack() throws IOException{
		createTrack(44100, AudioFormat.CHANNEL_OUT_STEREO);
	}

	private void restartTrack() throws IOException{
		releaseTrack();
		MediaFormat format = source.getOutputFormat();
		int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		createTrack(sampleRate, channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);
	}

	private void createTrack(int sampleRate, int channelCount) throws IOException{
		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelCount, AudioFormat.ENCODING_PCM_16BIT);
		// 176400 bytes is one second of 16-bit stereo at 44100 Hz (44100 × 2 channels × 2 bytes);
		// the larger of that and the platform minimum is used.
		int bufferSize = Math.max(minBufferSize, 176400);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelCount,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		boolean audioInitError = track.getState() == AudioTrack.STATE_UNINITIALIZED;
		if (audioInitError){
			releaseTrack();
			throw new IOException("AudioTrack initialization failure");
		}
		track.play();
	}

	private void releaseTrack(){
		if (track != null){
			AudioTrack tmp = track;
			// The field is cleared before flush and release so the volume and session methods stop
			// using a track that is being torn down.
			track = null;
			tmp.flush();
			tmp.release();
		}
	}
}
