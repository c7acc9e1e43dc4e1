/*
 * Encodes a packet into sine-tone PCM and decodes one from recorded samples, so every tone, rate
 * and framing constant serves both halves and a change must suit both. modulate builds the frame
 * and its samples; SendDataInModulation packs them into bytes and plays them once. demodulate
 * finds where the sound starts and tries several bit timings. For each timing it picks each bit by
 * comparing the energy at the two tones, then slides bit by bit looking for preamble, marker and a
 * matching checksum.
 */
package com.selmemex.keefit.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.selmemex.keefit.helper.ParserHelper;

/**
 * The audio-jack link to the band: two-tone FSK, mono 16-bit PCM at 44100 Hz, the same scheme
 * both ways. A frame is a preamble, a start marker, the 20 bytes and a checksum (the sum of the
 * 20 bytes, low 8 bits), each byte sent most significant bit first. modulate and demodulate are
 * the two halves of the scheme; SendDataInModulation plays a request, RecordTask hears a reply.
 */
public class AudioTrackManager {
	/**
	 * RecordTask records at this same rate; with SAMPLES_PER_BIT 36, one bit lasts 36/44100 s,
	 * about 0.82 ms.
	 */
	public static final int SAMPLE_RATE = 44100;
	/** Samples per bit: both tones fit a whole number of cycles in one bit. */
	private static final int SAMPLES_PER_BIT = 36;
	/**
	 * Over 36 samples at 44100 Hz, 2450 Hz makes exactly 2 cycles and FREQ_ONE's 4900 Hz exactly
	 * 4, so each bit's tone ends back at phase zero.
	 */
	private static final double FREQ_ZERO = 2450;
	private static final double FREQ_ONE = 4900;
	/**
	 * Peak sample value; demodulate's onset threshold is a quarter of it, 4000.
	 */
	private static final int AMPLITUDE = 16000;
	private static final int PREAMBLE = 0xAA;
	private static final int PREAMBLE_BYTES = 4;
	private static final int MARKER = 0x7E;

	private AudioTrack track;

	/** Plays the request on STREAM_MUSIC, releasing the track of the request before. */
	public void SendDataInModulation(byte[] data) {
		short[] samples = modulate(data);
		// Each sample is split low byte first, the layout of ENCODING_PCM_16BIT data on Android
		// devices; a 26-byte frame gives 14976 bytes.
		byte[] pcm = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			pcm[2 * i] = (byte) samples[i];
			pcm[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		if (track != null) {
			track.release();
		}
		track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
		// In MODE_STATIC the whole buffer, sized exactly to the frame, is written before play
		// starts.
		track.write(pcm, 0, pcm.length);
		track.play();
	}

	/**
	 * Adds PACKET_LENGTH bytes starting at from as unsigned values and keeps the low 8 bits: bytes
	 * 0xFF and 0x02 sum to 0x101, giving 0x01.
	 */
	static int checksum(byte[] data, int from) {
		int sum = 0;
		for (int i = 0; i < ParserHelper.PACKET_LENGTH; i++) {
			sum += data[from + i] & 0xff;
		}
		return sum & 0xff;
	}

	/** The 20 bytes as one frame of PCM samples. */
	public static short[] modulate(byte[] data) {
		// Preamble, marker, packet and checksum: with a 20-byte packet that is 26 bytes, or 26 × 8
		// × 36 = 7488 samples.
		byte[] frame = new byte[PREAMBLE_BYTES + 1 + ParserHelper.PACKET_LENGTH + 1];
		for (int i = 0; i < PREAMBLE_BYTES; i++) {
			frame[i] = (byte) PREAMBLE;
		}
		frame[PREAMBLE_BYTES] = (byte) MARKER;
		// data needs at least PACKET_LENGTH bytes or arraycopy throws; bytes past that are
		// ignored.
		System.arraycopy(data, 0, frame, PREAMBLE_BYTES + 1, ParserHelper.PACKET_LENGTH);
		frame[frame.length - 1] = (byte) checksum(data, 0);

		short[] samples = new short[frame.length * 8 * SAMPLES_PER_BIT];
		int n = 0;
		for (byte b : frame) {
			for (int bit = 7; bit >= 0; bit--) {
				double freq = ((b >> bit) & 1) == 1 ? FREQ_ONE : FREQ_ZERO;
				for (int i = 0; i < SAMPLES_PER_BIT; i++) {
					// i restarts at 0 for every bit; because both tones finish whole cycles per
					// bit, the waveform stays continuous from one bit to the next.
					samples[n++] = (short) (AMPLITUDE * Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE));
				}
			}
		}
		return samples;
	}

	/**
	 * Squared magnitude of the window's correlation with a complex tone at freq, one bin of a
	 * discrete Fourier transform over one bit's 36 samples.
	 */
	private static double power(short[] samples, int from, double freq) {
		double re = 0;
		double im = 0;
		for (int i = 0; i < SAMPLES_PER_BIT; i++) {
			double angle = 2 * Math.PI * freq * i / SAMPLE_RATE;
			re += samples[from + i] * Math.cos(angle);
			im += samples[from + i] * Math.sin(angle);
		}
		return re * re + im * im;
	}

	private static int byteAt(int[] bits, int from) {
		int value = 0;
		for (int i = 0; i < 8; i++) {
			// Most significant bit first, matching modulate's bit order.
			value = (value << 1) | bits[from + i];
		}
		return value;
	}

	/**
	 * @return the 20 bytes of the first frame in the first length samples whose checksum holds,
	 *         or null when there is none
	 */
	public static byte[] demodulate(short[] samples, int length) {
		int onset = 0;
		// Skips samples quieter than 4000; in pure silence onset reaches length and no bits fit.
		while (onset < length && Math.abs(samples[onset]) < AMPLITUDE / 4) {
			onset++;
		}
		// The tone starts near zero, so the onset may lag the first bit; try bit phases around it.
		for (int k = 0; k < 4; k++) {
			// Tries onset−18, −9, +0 and +9 samples in turn, clamped at zero; the max below keeps
			// the bit count from going negative.
			int offset = Math.max(0, onset - SAMPLES_PER_BIT / 2 + k * SAMPLES_PER_BIT / 4);
			int[] bits = new int[Math.max(0, (length - offset) / SAMPLES_PER_BIT)];
			for (int i = 0; i < bits.length; i++) {
				int from = offset + i * SAMPLES_PER_BIT;
				bits[i] = power(samples, from, FREQ_ONE) > power(samples, from, FREQ_ZERO) ? 1 : 0;
			}
			// Slides one bit at a time, so the frame need not be byte-aligned; i+176 bits must
			// remain for marker, 20 data bytes and checksum. Only the last preamble byte is
			// checked.
			for (int i = 8; i + 8 * (ParserHelper.PACKET_LENGTH + 2) <= bits.length; i++) {
				if (byteAt(bits, i - 8) == PREAMBLE && byteAt(bits, i) == MARKER) {
					byte[] data = new byte[ParserHelper.PACKET_LENGTH];
					for (int j = 0; j < ParserHelper.PACKET_LENGTH; j++) {
						data[j] = (byte) byteAt(bits, i + 8 + 8 * j);
					}
					// A failed checksum keeps the search going, so a chance preamble-and-marker
					// match does not end it.
					if (byteAt(bits, i + 8 + 8 * ParserHelper.PACKET_LENGTH) == checksum(data, 0)) {
						return data;
					}
				}
			}
		}
		return null;
	}
}
