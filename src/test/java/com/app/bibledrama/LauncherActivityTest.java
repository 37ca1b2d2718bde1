/*
 * Robolectric tests for the launcher screen. They pick a language from the dialog, tap Go, and
 * check three things: the choice is saved under "Language" in the "AppSettings" preferences, that
 * language's dramas are loaded into the database, and the play list opens about two seconds later.
 * start builds a set-up activity, choose clicks a dialog item, go taps Go and polls for the
 * started activity, and language and stored read back the preference and the database. The last
 * test loads each language's XML and checks every drama's thumbnail drawable and recording size.
 */
package com.app.bibledrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.database.DataBase;
import com.app.database.Drama;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	private LauncherActivity start() {
		return Robolectric.buildActivity(LauncherActivity.class).setup().get();
	}

	/**
	 * Returns all the dialog's items so callers can count them or iterate over every language,
	 * whichever one was clicked.
	 */
	private CharSequence[] choose(LauncherActivity activity, int item) {
		activity.findViewById(R.id.language_select).performClick();
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		shadowOf(dialog).clickOnItem(item);
		return items;
	}

	/** Taps Go and waits for the loader thread and then the delayed start of the play list. */
	private Intent go(LauncherActivity activity) throws InterruptedException {
		activity.findViewById(R.id.go_btn).performClick();
		Intent intent = null;
		// Up to 500 passes of 20 ms real time, about 10 s, for the loader thread. Each pass also
		// advances the main looper two seconds of fake time so the delayed start fires. Returns
		// null if nothing started.
		for(int i = 0; i < 500 && intent == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			intent = shadowOf(activity).getNextStartedActivity();
		}
		return intent;
	}

	private String language() {
		// Null until the activity saves a language, which the polling test uses as its signal that
		// loading has begun.
		return RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getString("Language", null);
	}

	private ArrayList<Drama> stored() {
		// A separate DataBase connection, so the test reads what the activity actually wrote.
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		db.openDB();
		ArrayList<Drama> list = db.getDramaList();
		db.closeDB();
		return list;
	}

	@Test
	public void startsOnSplashScreenAndBackLeaves() {
		LauncherActivity activity = start();
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
		assertTrue(((ViewGroup)activity.findViewById(R.id.banner)).getChildAt(0) instanceof AdView);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void chosenLanguageShowsOnButton() {
		LauncherActivity activity = start();
		// Item 4 of the 17 is French, which the button must then show as its label.
		CharSequence[] items = choose(activity, 4);
		assertEquals(17, items.length);
		assertEquals("French", ((Button)activity.findViewById(R.id.language_select)).getText().toString());
	}

	@Test
	public void goWithoutLanguageAsksForOne() {
		LauncherActivity activity = start();
		activity.findViewById(R.id.go_btn).performClick();
		// The toast uses a custom layout, so its message is read from the icon_text view rather
		// than from the toast's own text.
		TextView text = (TextView)ShadowToast.getLatestToast().getView().findViewById(R.id.icon_text);
		assertEquals("Please Select Your Language", text.getText().toString());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void goLoadsLanguageThenOpensPlayListAfterTwoSeconds() throws Exception {
		LauncherActivity activity = start();
		choose(activity, 4);
		activity.findViewById(R.id.go_btn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
		// The language is saved from a background thread, so this polls in real time; the extra
		// 200 ms sleep gives the drama rows time to be written before they are read.
		for(int i = 0; i < 500 && language() == null; i++)
			Thread.sleep(20);
		Thread.sleep(200);
		assertEquals("French", language());
		ArrayList<Drama> list = stored();
		assertEquals(2, list.size());
		assertEquals("La Création", list.get(0).Title);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// 1900 ms of looper time is still short of the two-second delay, so nothing has started;
		// another 200 ms (2100 total) passes it.
		looper.idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(activity).getNextStartedActivity());
		looper.idleFor(Duration.ofMillis(200));
		assertEquals(PlayListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void secondLoadReplacesFirst() throws Exception {
		LauncherActivity activity = start();
		choose(activity, 1);
		go(activity);
		// After a second language is loaded only two rows remain, with the German title first, so
		// the earlier rows were replaced rather than appended to.
		choose(activity, 5);
		go(activity);
		ArrayList<Drama> list = stored();
		assertEquals(2, list.size());
		assertEquals("Die Schöpfung", list.get(0).Title);
	}

	@Test
	public void storedLanguageShowsOnButtonAndGoLoadsIt() throws Exception {
		// commit writes synchronously, so the saved language is already present when onCreate
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit().putString("Language", "Swedish").commit();
		LauncherActivity activity = start();
		assertEquals("Swedish", ((Button)activity.findViewById(R.id.language_select)).getText().toString());
		assertEquals(PlayListActivity.class.getName(), go(activity).getComponent().getClassName());
		assertEquals("Skapelsen", stored().get(0).Title);
	}

	@Test
	public void everyLanguageHasItsDramasWithThumbnailAndRecording() {
		// Item 0 is clicked only to obtain the full list of language labels.
		CharSequence[] languages = choose(start(), 0);
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		db.openDB();
		for(CharSequence language : languages) {
			db.clearTable();
			// The file name is built from each label, for example "Drama_French.xml".
			db.loadData("Drama_" + language + ".xml");
			ArrayList<Drama> list = db.getDramaList();
			assertTrue(language.toString(), list.size() > 1);
			for(Drama drama : list) {
				assertTrue(drama.Title.length() > 0);
				// getIdentifier returns 0 when no drawable has that name; the message is the
				// thumbnail name.
				assertTrue(drama.Thumbnail, RuntimeEnvironment.getApplication().getResources().getIdentifier(drama.Thumbnail, "drawable", "com.app.bibledrama") != 0);
				// The recording is looked up by the URL's last path segment. File.length is 0 for
				// a missing file, so the string comparison with Size fails, reporting the URL.
				File recording = new File("stubs/media", drama.URL.substring(drama.URL.lastIndexOf('/') + 1));
				assertEquals(drama.URL, recording.length() + "", drama.Size);
			}
		}
		db.closeDB();
	}
}
