/*
 * Robolectric tests for the play list. Before each test, two dramas are saved, one with thumbnail
 * "creation" and one with none, and the activity is started. Rows are built directly from the
 * adapter. The tests check titles and pictures, and that tapping a row or its play button starts
 * PlayerActivity with the drama, its picture and a path ending in /Drama/Drama_<ID>.mp3. With no
 * active network, both taps only show a toast.
 */
package com.app.bibledrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.database.DataBase;
import com.app.database.Drama;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayListActivityTest {

	private PlayListActivity activity;
	private ListView listView;

	@Before
	public void storeDramasAndStart() {
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		db.openDB();
		// The tests expect the first saved drama to get ID "1" and the second, with a null
		// thumbnail, ID "2".
		for(String thumbnail : new String[] {"creation", null}) {
			Drama drama = new Drama();
			drama.Title = "Drama " + thumbnail;
			drama.Thumbnail = thumbnail;
			drama.URL = "http://localhost:8000/ark.mp3";
			drama.Size = "8255";
			db.saveDrama(drama);
		}
		db.closeDB();
		activity = Robolectric.buildActivity(PlayListActivity.class).setup().get();
		listView = (ListView)activity.findViewById(R.id.list_view);
	}

	/** A row's play button has its position as its id. */
	private View row(int position) {
		// Passing null as convertView builds a fresh row on every call, so each row(...) returns a
		// new view.
		return listView.getAdapter().getView(position, null, listView);
	}

	private int picture(View row) {
		// getCreatedFromResId gives the resource id the drawable was loaded from, comparable with
		// R.drawable constants.
		return shadowOf(((ImageView)row.findViewById(R.id.picture)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsStoredDramasWithThumbnailOrLauncherIcon() {
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals("Drama creation", ((TextView)row(0).findViewById(R.id.title)).getText().toString());
		assertEquals(R.drawable.creation, picture(row(0)));
		assertEquals(R.drawable.ic_launcher_72, picture(row(1)));
		// findViewById(1) reaches row 1's play button through its position id.
		assertEquals(View.VISIBLE, row(1).findViewById(1).getVisibility());
	}

	@Test
	public void rowAndPlayButtonOpenPlayerWithDramaPictureAndPath() {
		// Position 1 with id 1 is the drama saved without a thumbnail, which falls back to the
		// launcher icon.
		listView.performItemClick(row(1), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", ((Drama)intent.getSerializableExtra("Drama")).ID);
		assertEquals(R.drawable.ic_launcher_72, intent.getIntExtra("Picture", 0));
		assertTrue(intent.getStringExtra("Path").endsWith("/Drama/Drama_2.mp3"));
		row(0).findViewById(0).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("Drama creation", ((Drama)intent.getSerializableExtra("Drama")).Title);
		assertEquals("1", ((Drama)intent.getSerializableExtra("Drama")).ID);
		assertEquals(R.drawable.creation, intent.getIntExtra("Picture", 0));
		assertTrue(intent.getStringExtra("Path").endsWith("/Drama/Drama_1.mp3"));
	}

	@Test
	public void noNetworkShowsToastAndOpensNothing() {
		// A null active network makes the activity see no connection.
		shadowOf((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		listView.performItemClick(row(0), 0, 0);
		row(0).findViewById(0).performClick();
		// One toast for each of the two taps.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Internet Connection Required", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
