/*
 * Downloads an ICY radio stream over HTTP, copying audio bytes into the ring buffer and reporting
 * in-stream metadata to the listener. run builds the request with the icy-metadata header,
 * openStream executes it and reads the icy-metaint interval, and the loop then alternates
 * readAudio and readMetadata. With an interval of 0 the stream is treated as audio only. interrupt
 * cancels the HTTP call so a read blocked on the stream returns and the thread can exit; the call
 * is also cancelled after the loop either way.
 */
package pl.pellefen.openfm.service.stream;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.regex.Pattern;

import pl.pellefen.commons.http.client.TrackerClient;
import pl.pellefen.openfm.core.AppInfo;
import pl.pellefen.openfm.service.AudioRingBuffer;
import pl.pellefen.openfm.service.PlaybackEvents;
import pl.pellefen.openfm.service.PlaybackStoppedException;

public class IcyMetadataReader extends Thread{
	private static final String TAG = IcyMetadataReader.class.getSimpleName();
	private final PlaybackEvents listener;
	private final AudioRingBuffer sink;
	private final String url;
	private final CharsetDecoder decoder;
	private final byte[] audioBuffer = new byte[4 * 1000];
	private final byte[] metaBuffer = new byte[4 * 1020];
	private final char[] charBuffer = new char[4 * 1020];
	private final Pattern separatorPattern = Pattern.compile("(';)|(=')");

	private final TrackerClient httpClient;
	private int metaInterval;
	/**
	 * Volatile because interrupt reads it from another thread.
	 */
	private volatile Call connection = null;

	public IcyMetadataReader(Context context, PlaybackEvents listener, AudioRingBuffer sink, String url){
		super(IcyMetadataReader.class.getSimpleName());
		this.listener = listener;
		this.sink = sink;
		this.url = url;
		decoder = Charset.forName("UTF-8").newDecoder()
				.onMalformedInput(CodingErrorAction.IGNORE)
				.onUnmappableCharacter(CodingErrorAction.IGNORE);
		httpClient = TrackerClient.getInstance(AppInfo.getInstance(context));
		start();
	}

	private InputStream openStream() throws IOException, PlaybackStoppedException {
		Response response = connection.execute();
		if (!response.isSuccessful())
			throw new PlaybackStoppedException();

		// The interval is the number of audio bytes between metadata blocks; a missing header
		// leaves 0.
		String intervalStr = response.header("icy-metaint");
		if (!TextUtils.isEmpty(intervalStr))
			metaInterval = Integer.valueOf(intervalStr);
		else metaInterval = 0;

		return response.body().byteStream();
	}

	@Override public void run(){
		Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
		Request.Builder request = httpClient.newRequest();
		request.url(url);
		request.header("icy-metadata", "1");
		connection = httpClient.execute(request);
		try {
			InputStream is = openStream();
			while (!isInterrupted()) {
				readAudio(is);
				readMetadata(is);
			}
		}catch (InterruptedException | InterruptedIOException | PlaybackStoppedException ignored){
		}catch (IOException ex){
			listener.onPlaybackStarted();
		}
		connection.cancel();
		decoder.reset();
	}

	@Override public void interrupt() {
		if (connection != null)
			connection.cancel();
		super.interrupt();
	}

	private void readAudio(InputStream is) throws IOException, InterruptedException, PlaybackStoppedException{
		// Each pass reads the metaInterval audio bytes before the next metadata block; with
		// metaInterval 0, a 4000-byte chunk.
		int length = metaInterval > 0 ? metaInterval : audioBuffer.length;
		// A read may return fewer bytes than asked; e.g. an interval of 16000 takes at least four
		// reads of up to 4000 bytes, each copied straight into the sink.
		while (!isInterrupted() && length > 0){
			int bytesToRead = Math.min(length, audioBuffer.length);
			int bytesRead = is.read(audioBuffer, 0, bytesToRead);
			if (bytesRead < 0)
				throw new IOException("end of stream");
			sink.write(audioBuffer, 0, bytesRead);
			length -= bytesRead;
		}
	}

	private void readMetadata(InputStream is) throws IOException{
		if (metaInterval == 0)
			return;

		// The metadata block starts at offset 0 of metaBuffer, whose 4080 bytes fit the largest
		// block, 255 × 16.
		int metadataLength = readMetaLength(is);
		int length = metadataLength;
		int offset = 0;
		while (!isInterrupted() && length > 0){
			int bytesRead = is.read(metaBuffer, offset, length);
			if (bytesRead < 0)
				throw new IOException("end of stream");
			length -= bytesRead;
			offset += bytesRead;
		}
		decodeMetadata(metaBuffer, 0, metadataLength);
	}

	private int readMetaLength(InputStream is) throws IOException{
		// A length byte of 0x02 means 32 metadata bytes follow; 0 means none, and the empty text
		// then yields no callbacks.
		int length = 1;
		while (!isInterrupted() && length > 0){
			int bytesRead = is.read(metaBuffer, 0, length);
			if (bytesRead < 0)
				throw new IOException("end of stream");
			length -= bytesRead;
		}
		// the length byte is unsigned and counts 16-byte blocks
		return (metaBuffer[0] & 0xff) * 16;
	}

	private void decodeMetadata(byte[] metaBuffer, int offset, int length) {
		ByteBuffer bb = ByteBuffer.wrap(metaBuffer, offset, length);
		CharBuffer cb = CharBuffer.wrap(charBuffer);
		// UTF-8 yields at most one char per byte, so charBuffer, as long as metaBuffer, holds the
		// whole result; malformed bytes are dropped.
		decoder.decode(bb, cb, true);
		// Reset so the next block decodes without state left from this one.
		decoder.reset();
		dispatchMetadata(cb);
	}

	private void dispatchMetadata(CharBuffer cb){
		if (listener != null)
		{
			// Flips the buffer so toString covers only the decoded chars.
			cb.limit(cb.position());
			cb.position(0);
			String metaInfo = cb.toString();
			String[] tokens = separatorPattern.split(metaInfo);
			// Splitting "StreamTitle='Song';" on =' and '; gives "StreamTitle" and "Song" as one
			// pair; an odd leftover token, such as padding after the last '; , has no partner and
			// is skipped.
			for (int i = 0; i < (tokens.length - 1); i += 2)
				listener.onTrackChanged(tokens[i], tokens[i + 1]);
		}
	}
}
