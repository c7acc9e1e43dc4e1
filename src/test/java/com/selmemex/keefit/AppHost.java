/*
 * Test helpers that start MainActivity under Robolectric and drive its main looper. launch
 * registers the binder of a real, created KeefitBLEService for bindService before building the
 * activity, so the activity binds to a real service object. run and idleFor cover the two kinds of
 * waiting: real wall-clock time for background threads, and the looper's fake clock for delayed
 * posts.
 */
package com.selmemex.keefit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selmemex.keefit.been.HistoryHour;
import com.selmemex.keefit.helper.CalendarHelper;
import com.selmemex.keefit.helper.SyncHelper;
import com.selmemex.keefit.main.MainActivity;
import com.selmemex.keefit.service.KeefitBLEService;

import java.time.Duration;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part, as Android does it on a phone: the bound service, then the launcher intent. */
public class AppHost {

	public static ActivityController<MainActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KeefitBLEService.class),
				Robolectric.buildService(KeefitBLEService.class).create().get().onBind(null));
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(app, MainActivity.class));
		// setup runs the activity through create, start, postCreate, resume and visible, and the
		// idle that follows drains work posted during startup.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return controller;
	}

	public static MainActivity start() {
		return launch().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets real timers and background threads run for the given time, idling the main looper meanwhile. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			// Short sleeps give other threads real time, while the work they post to the main
			// looper runs promptly. The final idle drains anything posted at the very end.
			Thread.sleep(20);
		}
		idle();
	}

	/** Moves the main looper's clock on, for postDelayed work. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static int background(MainActivity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Stores an hour of today through the sync's own code, as band 1 (no band bound yet). */
	public static void storeHourToday(int hourOfDay, int steps, int burn, int sleepMoves) {
		Calendar now = CalendarHelper.getToday();
		now.set(Calendar.HOUR_OF_DAY, hourOfDay);
		HistoryHour hour = new HistoryHour();
		hour.setStep(steps);
		hour.setBurn(burn);
		hour.setSleepMove(sleepMoves);
		// The hour goes through SyncHelper so its stored date follows the same rule as a real
		// sync.
		SyncHelper.saveHistoryHour(RuntimeEnvironment.getApplication(), hour, 1, 1, now);
	}
}
