/*
 * Drives the headphone-jack sync end to end. JackBand is given the data the band holds, while the
 * real MainActivity receives the plug broadcast and runs the sync. Afterwards the tests check the
 * database rows, the requests the band recorded, the volumes, the latest toast, the restored music
 * volume and the home screen values. The last test checks the modulate and demodulate pair
 * directly, without the app.
 */
package com.selmemex.keefit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;

import com.selmemex.keefit.audio.AudioTrackManager;
import com.selmemex.keefit.band.JackBand;
import com.selmemex.keefit.been.HistoryDay;
import com.selmemex.keefit.database.DatabaseProvider;
import com.selmemex.keefit.helper.CalendarHelper;
import com.selmemex.keefit.main.MainActivity;
import com.selmemex.orange.keefit_remix.R;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioSyncTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = app.getSystemService(AudioManager.class);
	private final JackBand band = new JackBand();

	@After
	public void unplug() {
		// Runs after every test, failed ones included, so each test starts without a plugged band.
		band.unplug();
	}

	/** Starts the app at music volume 5 and plugs the band in. */
	private MainActivity plugIn() {
		// Volume 5 is the value the tests expect to find again after the sync.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		MainActivity activity = AppHost.start();
		// Sent sticky with state 1, so a receiver registered after this still sees the plug.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		AppHost.idle();
		return activity;
	}

	/** Each round: the 500 ms before recording starts, then the recording and its broadcast. */
	private void rounds(int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			// idleFor moves the fake clock past the delay, then run gives the recording real time.
			AppHost.idleFor(500);
			AppHost.run(400);
		}
	}

	@Test
	public void plugInSyncsTheDayAndTheScreenAndRestoresTheVolume() throws Exception {
		Calendar today = CalendarHelper.getToday();
		band.day(today, 4321, 150, 80, 5, 2, 6).screen(5000, 300, 200, 50, 80);
		MainActivity activity = plugIn();
		rounds(2);

		HistoryDay day = DatabaseProvider.queryHistoryDate(app, 1, today);
		assertEquals(4321, day.getStep());
		assertEquals(5, day.getDeepSleepHour());
		assertEquals(5000, DatabaseProvider.queryScreen(app, today, 1, 1).getStep());
		assertEquals(0x01, band.requests.get(0)[0]);
		assertEquals(0x03, band.requests.get(1)[0]);
		assertEquals(2, band.requests.size());
		// The band was driven at 15 while the music volume is back at 5 afterwards.
		assertEquals(15, (int) band.volumes.get(0));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(activity.getString(R.string.sync_finish), ShadowToast.getTextOfLatestToast());
		assertEquals("5000", AppHost.text(activity, R.id.text_value_steps));
		assertEquals("7h", AppHost.text(activity, R.id.text_value_sleep));
		assertEquals("3.00", AppHost.text(activity, R.id.text_value_distance));
	}

	@Test
	public void powerLossFlagDeletesTodayInsteadOfSaving() throws Exception {
		Calendar today = CalendarHelper.getToday();
		// An hour stored beforehand shows that the power-loss flag deletes existing rows, not just
		// skips new ones.
		AppHost.storeHourToday(0, 800, 30, 0);
		band.day(today, 4321, 150, 80, 5, 2, 6).powerLoss(true);
		plugIn();
		rounds(2);

		assertNull(DatabaseProvider.queryHistoryDate(app, 1, today));
		Calendar[] range = CalendarHelper.getTodayToTomorrow(today);
		assertTrue(DatabaseProvider.queryHistoryHour(app, 1, 1, range[0], range[1]).isEmpty());
		// The screen record is still saved; only the day's history is wiped.
		assertNotNull(DatabaseProvider.queryScreen(app, today, 1, 1));
	}

	@Test
	public void threeTimeoutsInARowStopWithANotice() throws Exception {
		band.silent(true);
		MainActivity activity = plugIn();
		// Each of the three rounds sends one request that goes unanswered. The sync then stops
		// with the fail toast and still restores the volume.
		rounds(3);

		assertEquals(3, band.requests.size());
		assertEquals(activity.getString(R.string.mm35_sync_fail_please_light_up_your_device_and_try_again),
				ShadowToast.getTextOfLatestToast());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void demodulatorReadsTheModulatorsFrameAndRefusesABadChecksum() {
		byte[] data = new byte[20];
		byte[] other = new byte[20];
		for (int i = 0; i < 20; i++) {
			// Bytes follow i*37+1 so positions differ, and the other array differs from it only in
			// byte 7.
			data[i] = (byte) (i * 37 + 1);
			other[i] = data[i];
		}
		other[7]++;
		short[] frame = AudioTrackManager.modulate(data);
		// 777 leading silent samples check that the demodulator finds where the frame starts
		// instead of assuming offset 0.
		short[] heard = new short[frame.length + 777];
		System.arraycopy(frame, 0, heard, 777, frame.length);
		assertArrayEquals(data, AudioTrackManager.demodulate(heard, heard.length));

		// the checksum byte, the frame's last of 26, taken from a frame of other data
		short[] otherFrame = AudioTrackManager.modulate(other);
		// Each byte takes an equal share of samples, so the last byte is the final frame.length /
		// 26 samples. These are spliced into the end of heard, where the frame ends.
		int checksumSamples = frame.length / 26;
		System.arraycopy(otherFrame, otherFrame.length - checksumSamples, heard, heard.length - checksumSamples,
				checksumSamples);
		// The data samples are intact but the checksum belongs to other data, so demodulate must
		// return null.
		assertNull(AudioTrackManager.demodulate(heard, heard.length));
	}
}
