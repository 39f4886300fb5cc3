package com.alvizo.abt;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Every activity of the manifest opens with its layout, for a logged-in user. The screens that show a cargo or a
 * driver handed on by the screen before need that extra; their job tests open them.
 */
public class ScreensTest extends AbtTestBase {

	@Test
	public void everyActivityOfTheManifestOpens() throws Exception {
		loginAs(newPhone());
		ActivityInfo[] activities = app().getPackageManager()
				.getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<String>();
		List<String> needExtras = Arrays.asList("DriversActivity", "DriversInfoActivity", "HistoryOrderInfoActivity",
				"ShipOrderDetails1Activity", "ShipOrderDetailsActivity");
		for (ActivityInfo info : activities) {
			if (needExtras.contains(info.name.substring(info.name.lastIndexOf('.') + 1))) {
				continue;
			}
			try {
				Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
				if (activity.getWindow().getDecorView().findViewById(android.R.id.content) == null) {
					failed.add(info.name + ": no content");
				}
			} catch (Throwable e) {
				failed.add(info.name + ": " + e);
			}
		}
		assertEquals(new ArrayList<String>(), failed);
	}
}
