/*
 * Stand-in for the band on the audio jack, a device that is not rebuilt here. It hears what the
 * app plays (Robolectric's AudioTrack data listener; AudioTrackManager), decodes the request with
 * the app's own demodulator and answers through the recorder's source (RecordTask) with the reply
 * ParserHelper reads, modulated by the app's own modulator, from the day and screen values its
 * caller gives it; or it stays silent.
 */
package com.selmemex.keefit.band;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.selmemex.keefit.audio.AudioTrackManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

public class JackBand implements ShadowAudioTrack.OnAudioDataWrittenListener {
	/** Steps, burn, sleep quality, deep hours, light hours, active hours. */
	private int[] day = new int[6];
	private Calendar date = Calendar.getInstance();
	private boolean powerLoss;
	/** Steps, distance in 10 m, burn, goal percent, battery percent. */
	private int[] screen = new int[5];
	private boolean silent;

	/** Every request heard, in order, and the music volume it was played at. */
	public final List<byte[]> requests = new ArrayList<byte[]>();
	public final List<Integer> volumes = new ArrayList<Integer>();

	public JackBand() {
		ShadowAudioTrack.addAudioDataListener(this);
		ShadowAudioRecord.setSource(new Reply(new short[0]));
	}

	public void unplug() {
		ShadowAudioTrack.removeAudioDataListener(this);
		ShadowAudioRecord.clearSource();
	}

	public JackBand day(Calendar date, int steps, int burn, int quality, int deep, int light, int active) {
		this.date = date;
		day = new int[] { steps, burn, quality, deep, light, active };
		return this;
	}

	public JackBand screen(int steps, int distance10m, int burn, int goal, int battery) {
		screen = new int[] { steps, distance10m, burn, goal, battery };
		return this;
	}

	public JackBand powerLoss(boolean lost) {
		powerLoss = lost;
		return this;
	}

	public JackBand silent(boolean quiet) {
		silent = quiet;
		return this;
	}

	@Override
	public void onAudioDataWritten(AudioTrack track, byte[] pcm, AudioFormat format) {
		short[] samples = new short[pcm.length / 2];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
		}
		byte[] request = AudioTrackManager.demodulate(samples, samples.length);
		if (request == null) {
			return;
		}
		requests.add(request);
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		volumes.add(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		byte[] reply = null;
		if (request[0] == 0x01) {
			reply = dayPacket();
		} else if (request[0] == 0x03) {
			reply = BleBand.screenPacket(screen);
		}
		// Some silence first, as the recorder starts before the band answers.
		short[] frame = reply == null || silent ? new short[0] : AudioTrackManager.modulate(reply);
		short[] sound = new short[frame.length == 0 ? 0 : frame.length + 1000];
		System.arraycopy(frame, 0, sound, Math.min(1000, sound.length), frame.length);
		ShadowAudioRecord.setSource(new Reply(sound));
	}

	private byte[] dayPacket() {
		byte[] packet = new byte[20];
		packet[0] = 0x01;
		packet[1] = (byte) (date.get(Calendar.YEAR) - 2000);
		packet[2] = (byte) (date.get(Calendar.MONTH) + 1);
		packet[3] = (byte) date.get(Calendar.DAY_OF_MONTH);
		BleBand.put(packet, 4, 4, day[0]);
		BleBand.put(packet, 8, 2, day[1]);
		for (int i = 2; i < 6; i++) {
			packet[8 + i] = (byte) day[i];
		}
		packet[18] = (byte) (powerLoss ? 1 : 0);
		return packet;
	}

	/** The recorder hears the reply once, then silence. */
	private static class Reply implements ShadowAudioRecord.AudioRecordSource {
		private final short[] sound;
		private int position;

		Reply(short[] sound) {
			this.sound = sound;
		}

		@Override
		public synchronized int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
			for (int i = 0; i < size; i++) {
				buffer[offset + i] = position < sound.length ? sound[position++] : 0;
			}
			return size;
		}
	}
}
