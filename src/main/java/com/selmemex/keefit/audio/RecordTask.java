/*
 * On a background thread, records up to two seconds of mono microphone audio and passes only the
 * samples actually read to AudioTrackManager.demodulate. Then, on the main thread, it broadcasts
 * the outcome to this app's own package only.
 */
package com.selmemex.keefit.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

/**
 * Records the band's reply for a fixed number of samples, decodes it with AudioTrackManager's
 * scheme and broadcasts "ACTION_DECODER_OK" with the 20 bytes in "result", or "ACTION_TIME_OUT"
 * when nothing valid came.
 */
public class RecordTask extends AsyncTask<Void, Void, byte[]> {
	/** Two seconds of recording. */
	private static final int RECORD_SAMPLES = AudioTrackManager.SAMPLE_RATE * 2;

	private final Context context;

	public RecordTask(Context context) {
		// Keeps the application context, which outlives the caller, so the task holds no Activity.
		this.context = context.getApplicationContext();
	}

	@Override
	protected byte[] doInBackground(Void... params) {
		// getMinBufferSize counts bytes; the buffer is at least 4096 bytes, and each read asks for
		// at most half that many shorts.
		int bufferSize = Math.max(4096, AudioRecord.getMinBufferSize(AudioTrackManager.SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioTrackManager.SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		short[] samples = new short[RECORD_SAMPLES];
		int count = 0;
		try {
			record.startRecording();
			while (count < samples.length) {
				int read = record.read(samples, count, Math.min(bufferSize / 2, samples.length - count));
				// A zero or negative return (an error code) stops recording early; only the count
				// samples read so far are decoded.
				if (read <= 0) {
					break;
				}
				count += read;
			}
			record.stop();
		} finally {
			// Released in finally so the microphone is freed even when recording throws.
			record.release();
		}
		return AudioTrackManager.demodulate(samples, count);
	}

	@Override
	protected void onPostExecute(byte[] result) {
		Intent intent = new Intent(result != null ? "ACTION_DECODER_OK" : "ACTION_TIME_OUT");
		// On a time-out result is null, so the extra carries null.
		intent.putExtra("result", result);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
