/*
 * Runs whole Bluetooth sync flows of MainActivity under Robolectric against a simulated BleBand,
 * with AppHost starting the app and advancing time. Each test enables the shadowed default
 * adapter, opens the settings tab, presses the Bluetooth switch and then lets the band advertise.
 * AppHost.run then advances the given number of milliseconds. Results are read back from toasts,
 * dialogs, DatabaseProvider rows, the band's log of request packets and the adapter's registered
 * LE scan callbacks.
 */
package com.selmemex.keefit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selmemex.keefit.band.BleBand;
import com.selmemex.keefit.database.DatabaseProvider;
import com.selmemex.keefit.global.Global;
import com.selmemex.keefit.helper.BindHelper;
import com.selmemex.keefit.helper.CalendarHelper;
import com.selmemex.keefit.main.MainActivity;
import com.selmemex.orange.keefit_remix.R;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BleSyncTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadowed default adapter. Tests flip its enabled state and count its LE scan callbacks to
	 * tell whether a scan is running.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Idling after the tab click lets the settings fragment commit, so the Bluetooth switch can be
	 * found by id.
	 */
	private MainActivity startOnSettings() {
		MainActivity activity = AppHost.start();
		activity.findViewById(R.id.radio_settings).performClick();
		AppHost.idle();
		return activity;
	}

	private void switchBluetoothOn(MainActivity activity) {
		activity.findViewById(R.id.button_switch_bluetooth).performClick();
		AppHost.idle();
	}

	/**
	 * Id of the device stored as last synced. It is only meaningful after a sync has bound the
	 * band.
	 */
	private int deviceID() {
		return BindHelper.getLastSyncDevice(app).getDeviceID();
	}

	@Test
	public void syncFromTheSettingsSwitchStoresTheBandsHoursAndShowsThem() throws Exception {
		shadowOf(adapter).setEnabled(true);
		// The slot comes first, steps second and sleep moves last, and slots 2 to 4 get nothing.
		// The screen packet's first two values come back on the activity tab as 2000 steps and
		// 1.50 distance.
		BleBand band = new BleBand(Global.DEVICE_NAME + "-01").hour(0, 500, 20, 0).hour(1, 1200, 50, 0)
				.hour(5, 300, 10, 7).screen(2000, 150, 80, 20, 90);
		MainActivity activity = startOnSettings();
		switchBluetoothOn(activity);
		band.advertise();
		AppHost.run(7000);

		assertEquals(activity.getString(R.string.sync_finish), ShadowToast.getTextOfLatestToast());
		// Keys of this map are the slot numbers the band was given, so slot 1 is looked up with
		// hours.get(1).
		Map<Integer, Calendar> hours = CalendarHelper.get72HourMap();
		assertEquals(1200, DatabaseProvider.queryHistoryHour(app, 1, deviceID(), hours.get(1)).getStep());
		assertEquals(7, DatabaseProvider.queryHistoryHour(app, 1, deviceID(), hours.get(5)).getSleepMove());
		// A slot the band never sent leaves no row at all rather than a zero row.
		assertNull(DatabaseProvider.queryHistoryHour(app, 1, deviceID(), hours.get(2)));
		// The three opening requests start with 0x05, 0x02 and 0x03. After them the log holds one
		// request per further hour of the 72-hour window: 71 more, 74 in all.
		assertEquals(0x05, band.requests.get(0)[0]);
		assertEquals(0x02, band.requests.get(1)[0]);
		assertEquals(0x03, band.requests.get(2)[0]);
		assertEquals(72 - 1, band.requests.size() - 3);
		ImageView bind = activity.findViewById(R.id.image_state_bind);
		// A finished sync swaps the bind image to the bound drawable.
		assertEquals(R.drawable.image_state_bind, shadowOf(bind.getDrawable()).getCreatedFromResId());

		// The screen packet, not the hourly rows, sets today's figures: 2000 steps, and 150 shown
		// as 1.50.
		activity.findViewById(R.id.radio_activity).performClick();
		AppHost.idle();
		assertEquals("2000", ((TextView) activity.findViewById(R.id.text_value_steps)).getText().toString());
		assertEquals("1.50", ((TextView) activity.findViewById(R.id.text_value_distance)).getText().toString());
	}

	@Test
	public void noBandWithinTenSecondsTimesOutAndSwitchesOff() throws Exception {
		shadowOf(adapter).setEnabled(true);
		MainActivity activity = startOnSettings();
		switchBluetoothOn(activity);
		// 10500 ms passes the ten-second connect limit with room for the timeout to post its
		// toast.
		AppHost.run(10500);
		assertEquals(activity.getString(R.string.connect_timeout), ShadowToast.getTextOfLatestToast());
		assertFalse(((ToggleButton) activity.findViewById(R.id.button_switch_bluetooth)).isChecked());
		// No callback left means the timeout also stopped the scan.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	/** A sync with a band whose hour packets carry the power-loss mark, up to the reset dialog. */
	private AlertDialog syncToResetDialog() throws InterruptedException {
		shadowOf(adapter).setEnabled(true);
		// Every hour packet of this band carries the power-loss mark.
		BleBand band = new BleBand(Global.DEVICE_NAME + "-01").hour(0, 500, 20, 0).powerLoss(true);
		// A stored 800-step hour for today tells the two dialog answers apart: retain keeps 800,
		// clear removes it.
		AppHost.storeHourToday(0, 800, 30, 0);
		MainActivity activity = startOnSettings();
		switchBluetoothOn(activity);
		band.advertise();
		AppHost.run(2500);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.notice_reset), shadowOf(dialog).getMessage().toString());
		// Only two requests were sent, so the sync waits on the dialog before fetching the hours.
		assertEquals(2, band.requests.size());
		return dialog;
	}

	@Test
	public void powerLossMarkOffersResetAndClearDeletesToday() throws Exception {
		// The negative button clears: today's hours under ids 1, 1 are gone and no reset time is
		// written.
		syncToResetDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		Calendar[] today = CalendarHelper.getTodayToTomorrow(CalendarHelper.getToday());
		assertTrue(DatabaseProvider.queryHistoryHour(app, 1, 1, today[0], today[1]).isEmpty());
		assertFalse(DatabaseProvider.isHaveResetTime(app, Calendar.getInstance(), 1, 1));
	}

	@Test
	public void powerLossMarkRetainKeepsTodayAndRecordsTheReset() throws Exception {
		// The positive button retains: the stored 800 steps survive instead of the band's 500, and
		// a reset time is recorded for now.
		syncToResetDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		Calendar[] today = CalendarHelper.getTodayToTomorrow(CalendarHelper.getToday());
		assertEquals(800, DatabaseProvider.queryHistoryHour(app, 1, 1, today[0], today[1]).get(0).getStep());
		assertTrue(DatabaseProvider.isHaveResetTime(app, Calendar.getInstance(), 1, 1));
	}

	@Test
	public void linkLostMidSyncStartsARescan() throws Exception {
		shadowOf(adapter).setEnabled(true);
		BleBand band = new BleBand(Global.DEVICE_NAME + "-01").hour(0, 500, 20, 0);
		MainActivity activity = startOnSettings();
		switchBluetoothOn(activity);
		band.advertise();
		// After 500 ms the band is connected and the scan has stopped, so no callback is
		// registered.
		AppHost.run(500);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

		band.dropLink();
		AppHost.run(200);
		// Losing the link registers exactly one new scan callback within 200 ms.
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
	}

	@Test
	public void bluetoothOffAsksToEnableItAndSyncsAfterOk() throws Exception {
		// The adapter stays disabled here, so pressing the switch asks the system to enable
		// Bluetooth instead of scanning.
		BleBand band = new BleBand(Global.DEVICE_NAME + "-01").hour(0, 500, 20, 0);
		MainActivity activity = startOnSettings();
		switchBluetoothOn(activity);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started.intent.getAction());
		assertEquals(11, started.requestCode);

		shadowOf(adapter).setEnabled(true);
		// Delivering RESULT_OK with the adapter now on starts the scan without a second press of
		// the switch. The sync's first request then begins with 0x05.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		AppHost.idle();
		band.advertise();
		AppHost.run(500);
		assertEquals(0x05, band.requests.get(0)[0]);
	}
}
