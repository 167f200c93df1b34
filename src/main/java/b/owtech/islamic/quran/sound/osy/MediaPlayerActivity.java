/*
 * Lists the 114 suras and plays the tapped one with a single MediaPlayer, streaming it from the
 * archive URL unless a downloaded copy already sits on external storage. A tap reaches
 * onListItemClick, which resets the player, picks the local file or the URL, and prepares it
 * asynchronously; the prepared listener set in onCreate then starts playback. loadedSong remembers
 * the prepared position, so another tap on it toggles pause and resume instead of reloading. The
 * stream URL and the local path are built from the same zero-padded sura number, so a downloaded
 * file is found at the path soundPath gives.
 */
package b.owtech.islamic.quran.sound.osy;

import android.Manifest;
import android.app.ListActivity;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Locale;

public class MediaPlayerActivity extends ListActivity implements Constants {

	public static MediaPlayerActivity medActivity;
	final MediaPlayer mediaPlayer = new MediaPlayer();
	private final DownloadFile downloadFile = new DownloadFile();
	/**
	 * -1 means no sura is loaded; onListItemClick sets the position only after prepareAsync
	 * returns without throwing.
	 */
	private int loadedSong = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		medActivity = this;
		// Phone state broadcasts reach CallReceiver only once the user grants this.
		requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, 0);

		String[] songs = new String[114];
		for (int i = 0; i < songs.length; i++)
			songs[i] = "سورة " + (i + 1);
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, songs));

		// prepareAsync returns before the source is ready, so playback can only be started here,
		// once preparation completes.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});

		// A long press downloads the sura for offline play.
		getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (!downloadFile.isStillLoading())
							downloadFile.setDownloadsURL(archiveURL(position),
									soundPath(position), "سورة " + (position + 1));
						downloadFile.startDownload();
						return true;
					}
				});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A repeated tap on the loaded sura only toggles pause and resume, with no reset or
		// reload.
		if (position == loadedSong) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.pause();
			else
				mediaPlayer.start();
			return;
		}
		try {
			mediaPlayer.reset();
			// Cleared before loading so that if a step below throws, the next tap on this position
			// reloads instead of toggling a player with no source.
			loadedSong = -1;
			File file = new File(soundPath(position));
			// A downloaded copy wins over streaming; for position 2, the local file ending in 003
			// plus SOUND_EXT_NAME is played if it exists, otherwise the archive URL plus 003.mp3.
			mediaPlayer.setDataSource(file.exists() ? file.getPath()
					: archiveURL(position));
			mediaPlayer.prepareAsync();
			loadedSong = position;
		} catch (Exception e) {
			Log.e("MediaPlayerActivity", "cannot play " + (position + 1), e);
		}
	}

	/**
	 * Position is zero-based, so 0 gives 001 and 113 gives 114; Locale.US keeps the digits ASCII
	 * whatever the device locale.
	 */
	private String number(int position) {
		return String.format(Locale.US, "%03d", position + 1);
	}

	/**
	 * The archive_url preference overrides DOWNLOAD_ARCHIVE_URL; the base must end with a
	 * separator because the number is appended directly.
	 */
	private String archiveURL(int position) {
		return getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(
				"archive_url", DOWNLOAD_ARCHIVE_URL) + number(position) + ".mp3";
	}

	private String soundPath(int position) {
		return getExternalFilesDir(null) + SOUND_PATH_NAME + number(position)
				+ SOUND_EXT_NAME;
	}

	public void pauseSong() {
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	public boolean haveNetworkConnection() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// A null result means there is no active network, which also counts as not connected.
		return info != null && info.isConnected();
	}
}
