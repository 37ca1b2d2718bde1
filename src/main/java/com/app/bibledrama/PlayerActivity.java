/*
 * Shows the drama's picture and title from the launching intent. It then either plays the file
 * already at the given path or starts a Downloader and plays once onCompleted arrives. The
 * activity is its own download listener, so progress, error and completion all pass through
 * runOnUiThread before touching views. The single button toggles between pause and start, but only
 * after play has created the MediaPlayer. onDestroy stops the download and frees the player.
 */
package com.app.bibledrama;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.database.Drama;
import com.app.downloader.DownloadListener;
import com.app.downloader.Downloader;

/**
 * Downloads the drama handed on by the play list into its file and plays it. A complete file plays
 * with no download, and a partial one resumes where it stopped. The downloader calls back on its
 * own thread, so the screen is changed on the UI thread.
 */
public class PlayerActivity extends Activity implements DownloadListener {

	private ProgressBar progress;
	private Button play_button;
	private Downloader downloader;
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		// The intent must carry a Serializable "Drama" whose ID and Size parse as numbers (see the
		// Downloader construction below); a missing "Picture" extra yields resource id 0.
		Drama drama = (Drama)getIntent().getSerializableExtra("Drama");
		((ImageView)findViewById(R.id.picture)).setImageResource(getIntent().getIntExtra("Picture", 0));
		((TextView)findViewById(R.id.title)).setText(drama.Title);
		progress = (ProgressBar)findViewById(R.id.progress);
		play_button = (Button)findViewById(R.id.play);
		play_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until play has run, for example while downloading or after a failure, player is
				// null and taps do nothing.
				if(player != null) {
					if(player.isPlaying()) {
						player.pause();
						play_button.setText(R.string.play);
					}
					else {
						player.start();
						play_button.setText(R.string.pause);
					}
				}
			}
		});
		// Integer.parseInt and Long.parseLong throw NumberFormatException on a non-numeric ID or
		// Size, aborting onCreate; "Path" is the file the download writes into and later plays.
		downloader = new Downloader(Integer.parseInt(drama.ID), drama.URL, getIntent().getStringExtra("Path"), Long.parseLong(drama.Size));
		// Registered before either branch below so that every callback from the download reaches
		// this activity.
		downloader.setDownloadListener(this);
		if(downloader.isCompleted())
			play(downloader.getFilePath());
		else
			downloader.startDownload();
	}

	/**
	 * prepare is synchronous, so it reads the file on the calling thread; any failure from a
	 * missing or unreadable file is reported through onError as a toast, like a download error.
	 */
	private void play(String path) {
		try {
			player = new MediaPlayer();
			player.setDataSource(path);
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Once playback ends isPlaying is false, so the next tap takes the start
					// branch and the label here already matches.
					play_button.setText(R.string.play);
				}
			});
			player.start();
			play_button.setText(R.string.pause);
		} catch (Exception e) {
			onError(e.getMessage());
		}
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onProgress(int ID, final float value) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The cast truncates, so 99.7 shows as 99; the bar reads 100 only when the value
				// reaches 100.
				progress.setProgress((int)value);
			}
		});
	}

	@Override
	public void onStopped() {
	}

	@Override
	public void onError(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PlayerActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onCompleted(final String path) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				play(path);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called whether or not a download was started, since a complete file skips startDownload.
		downloader.stopDownload();
		if(player != null)
			player.release();
	}
}
