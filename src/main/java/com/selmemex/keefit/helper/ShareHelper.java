/*
 * Lists the apps that accept an image share and sends a bitmap with text to the one picked, by
 * saving the bitmap to the media store and passing its content Uri.
 */
package com.selmemex.keefit.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareHelper {

	private static Intent imageSendIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		return intent;
	}

	/** The class name of each activity that takes ACTION_SEND of image/*, mapped to its ResolveInfo. */
	public static Map<String, ResolveInfo> setShareApp(Activity activity) {
		Map<String, ResolveInfo> map = new HashMap<String, ResolveInfo>();
		List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(imageSendIntent(), 0);
		for (ResolveInfo info : list) {
			// Keyed by activity class name, so when two packages have an activity with the same
			// class name, only the last one is kept.
			map.put(info.activityInfo.name, info);
		}
		return map;
	}

	/** Sends the bitmap, as a content Uri, with the text to exactly that activity. */
	public static void actionShare_default(ResolveInfo resolveInfo, Activity activity, Bitmap bitmap, String text) {
		// insertImage saves a copy to the device's image store on every share and returns its Uri
		// as a string, or null when the insert fails.
		String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "share", text);
		Intent intent = imageSendIntent();
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
		activity.startActivity(intent);
	}
}
