/*
 * Robolectric test that signs in, feeds a fixed GPS fix to the shadow LocationManager, builds
 * HomePagerActivity and waits until its session list and contact list fill. It then prints the
 * visible texts of each row and checks that at least one session exists.
 */
package com.jh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.market.R;
import com.jh.market.contact.activity.HomePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: signs in as a user of the stand-in data, launches the home page and prints what it
 * lists (session rows, then contact rows).
 */
public class AppStart extends AppTestBase {

	@Test
	public void homePageListsSessionsAndContacts() throws Exception {
		login("u-1", "张三");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9042);
		here.setLongitude(116.4074);
		here.setTime(System.currentTimeMillis());
		// The location is simulated before the activity is built, so lookups made during startup
		// already see a fix.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
		final ListView sessions = (ListView) home.findViewById(R.id.lv_news);
		final ListView contacts = (ListView) home.findViewById(R.id.list_view);
		// await keeps idling the main looper while worker threads load; more than two contact rows
		// are required before printing.
		await(() -> sessions.getAdapter().getCount() > 0 && contacts.getAdapter().getCount() > 2);
		System.out.println("home page of " + backend.getAddress());
		print("session", sessions);
		print("contact", contacts);
		assertTrue(sessions.getAdapter().getCount() > 0);
	}

	/**
	 * getView with a null convertView inflates a fresh row for each position, so every adapter row
	 * is printed, not only those on screen.
	 */
	private static void print(String kind, ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(list.getAdapter().getView(i, null, list), row);
			// Rows without any visible text print nothing.
			if (row.length() > 0) {
				System.out.println(kind + ":" + row);
			}
		}
	}

	/**
	 * Depth-first walk: each visible TextView with non-empty text adds " | text", other TextViews
	 * add nothing, and ViewGroups are searched child by child without checking their own
	 * visibility.
	 */
	static void texts(View view, StringBuilder out) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().length() > 0) {
			out.append(" | ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
