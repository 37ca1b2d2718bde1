/*
 * Robolectric tests that run PlayerActivity against a local HTTP server serving creation.mp3, with
 * the target file in a temporary folder. Each test builds the intent the play list would send,
 * then waits until the button reads "Pause" or a toast appears. The cases are a fresh download,
 * resuming a partial file with a Range request, a complete file that needs no request, a server
 * that ignores Range, and a missing URL. ranges records every request's Range header so tests can
 * check what was asked for.
 */
package com.app.bibledrama;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.database.Drama;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final byte[] recording = Files.readAllBytes(new File("stubs/media/creation.mp3").toPath());
	/** The Range header of each request the server answered. */
	private final List<String> ranges = new ArrayList<String>();
	/** Set to answer every request with the whole recording and status 200, as a server without Range support. */
	private boolean ignoreRange;
	private HttpServer server;
	private String path;

	/**
	 * Declared only because the recording field's initializer can throw IOException.
	 */
	public PlayerActivityTest() throws Exception {
	}

	/** Serves the recording at /creation.mp3 from the byte a Range header asks for; 404 elsewhere. */
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, read back later through getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// With ignoreRange set, the header counts as absent, so the reply is a whole-file 200
			// and null is recorded.
			String range = ignoreRange ? null : exchange.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			if(!exchange.getRequestURI().getPath().equals("/creation.mp3")) {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			// Takes the start byte from a header such as "bytes=1000-..." and replies 206 with the
			// remaining recording.length - 1000 bytes.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			exchange.sendResponseHeaders(range == null ? 200 : 206, recording.length - from);
			try(OutputStream out = exchange.getResponseBody()) {
				out.write(recording, from, recording.length - from);
			}
		});
		server.start();
		path = new File(folder.getRoot(), "Drama_3.mp3").getAbsolutePath();
		// Tells the shadow player that the file at path lasts 1500 ms with no prepare delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private ActivityController<PlayerActivity> start(String file) {
		Drama drama = new Drama();
		drama.ID = "3";
		drama.Title = "La Création";
		drama.URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file;
		// Size is the full recording length; the resume test expects it as the end of the Range
		// header.
		drama.Size = recording.length + "";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
		intent.putExtra("Drama", drama);
		intent.putExtra("Picture", R.drawable.creation);
		intent.putExtra("Path", path);
		return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
	}

	/** Waits for the download thread's callbacks and runs them on the main looper. */
	private Button awaitPlaying(PlayerActivity activity) throws InterruptedException {
		Button button = (Button)activity.findViewById(R.id.play);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Stops on "Pause", on any toast, or after 500 passes of 20 ms; each idle runs the work
		// posted by runOnUiThread.
		for(int i = 0; i < 500 && !button.getText().toString().equals("Pause") && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			looper.idle();
		}
		return button;
	}

	@Test
	public void downloadsDramaIntoItsFileAndPlaysIt() throws Exception {
		ActivityController<PlayerActivity> controller = start("creation.mp3");
		PlayerActivity activity = controller.get();
		assertEquals("La Création", ((TextView)activity.findViewById(R.id.title)).getText().toString());
		assertEquals(R.drawable.creation, shadowOf(((ImageView)activity.findViewById(R.id.picture)).getDrawable()).getCreatedFromResId());
		Button button = awaitPlaying(activity);
		assertEquals("Pause", button.getText().toString());
		assertArrayEquals(recording, Files.readAllBytes(new File(path).toPath()));
		// onProgress ended at 100 once the whole file was written.
		assertEquals(100, ((ProgressBar)activity.findViewById(R.id.progress)).getProgress());
		button.performClick();
		assertEquals("Play", button.getText().toString());
		controller.destroy();
	}

	@Test
	public void partialFileResumesAndCompleteFileNeedsNoRequest() throws Exception {
		// Only the first 1000 bytes exist, so the activity must download the rest.
		Files.write(new File(path).toPath(), Arrays.copyOf(recording, 1000));
		awaitPlaying(start("creation.mp3").get());
		// Exactly one request was made, asking for the bytes from 1000 up to Size.
		assertEquals(Arrays.asList("bytes=1000-" + recording.length), ranges);
		assertArrayEquals(recording, Files.readAllBytes(new File(path).toPath()));
		// A second activity finds the file complete and plays it within onCreate, so the button
		// already reads "Pause" without waiting and no request is added.
		Button button = (Button)start("creation.mp3").get().findViewById(R.id.play);
		assertEquals("Pause", button.getText().toString());
		assertEquals(1, ranges.size());
	}

	@Test
	public void partialFileFromServerWithoutRangeIsWrittenWhole() throws Exception {
		Files.write(new File(path).toPath(), Arrays.copyOf(recording, 1000));
		// The server answers 200 with the whole file; the final file matching the recording shows
		// the reply was written from byte 0, not after the 1000 bytes already present.
		ignoreRange = true;
		assertEquals("Pause", awaitPlaying(start("creation.mp3").get()).getText().toString());
		assertArrayEquals(recording, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void failedDownloadShowsItsMessage() throws Exception {
		PlayerActivity activity = start("missing.mp3").get();
		// play never ran, so the label stays "Play" and the wait ends on the error toast.
		assertEquals("Play", awaitPlaying(activity).getText().toString());
		// The 404 shows a toast whose text equals the drama's URL.
		assertEquals(((Drama)activity.getIntent().getSerializableExtra("Drama")).URL, ShadowToast.getTextOfLatestToast());
	}
}
