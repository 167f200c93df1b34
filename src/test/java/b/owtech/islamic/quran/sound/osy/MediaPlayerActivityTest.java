/*
 * Drives MediaPlayerActivity under Robolectric with a shadow media player, checking the sura list,
 * tap to play and toggle, pausing on an incoming call, and the long-press download flow. Each test
 * builds a fresh activity and points archive_url at a loopback address. tap registers each data
 * source with ShadowMediaPlayer before clicking, then idles the main looper so the prepared
 * callback starts playback. The download test serves random bytes from a local HTTP server, then
 * checks that the stored file matches them byte for byte and is used for the next tap.
 */
package b.owtech.islamic.quran.sound.osy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {
	private static final String ARCHIVE = "http://127.0.0.1:1/";
	private MediaPlayerActivity activity;
	private ListView list;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
		list = activity.getListView();
		// Set after setup, so every URL resolves to ARCHIVE plus a three-digit number; position 1,
		// for example, gives ARCHIVE + 002.mp3.
		setArchive(ARCHIVE);
	}

	private void setArchive(String url) {
		activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("archive_url", url).commit();
	}

	private void tap(int position, String source) {
		// Registers a 5000 ms duration and no preparation delay, so preparation finishes during
		// the looper idle that follows the click.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(5000, 0));
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String longPress(int position) {
		// Calls the listener directly with a null view; the activity's listener uses only the
		// position. The message returned is taken from the newest alert dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void listsTheSuras() {
		assertEquals(114, list.getAdapter().getCount());
		assertEquals("سورة 1", list.getAdapter().getItem(0));
		assertEquals("سورة 114", list.getAdapter().getItem(113));
	}

	@Test
	public void tapPlaysFromArchivePausesAndResumes() {
		tap(1, ARCHIVE + "002.mp3");
		assertEquals(DataSource.toDataSource(ARCHIVE + "002.mp3"), shadowOf(activity.mediaPlayer).getDataSource());
		assertTrue(activity.mediaPlayer.isPlaying());
		// The second tap on the same position pauses and the third resumes, because loadedSong
		// already matches and no reload happens.
		tap(1, ARCHIVE + "002.mp3");
		assertFalse(activity.mediaPlayer.isPlaying());
		tap(1, ARCHIVE + "002.mp3");
		assertTrue(activity.mediaPlayer.isPlaying());
	}

	@Test
	public void ringingPhonePausesPlayback() {
		tap(113, ARCHIVE + "114.mp3");
		// The broadcast is sent and processed before the shadow call state switches to ringing,
		// and playback is expected to be paused after that switch.
		activity.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		TelephonyManager telephony = (TelephonyManager) activity.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
		assertFalse(activity.mediaPlayer.isPlaying());
	}

	@Test
	public void downloadNeedsNetwork() {
		// With no active network, haveNetworkConnection is false, so the long press must show the
		// no-connection message and leave no sound directory behind.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("لا يوجد إتصال بالإنترنت", longPress(0));
		assertFalse(new File(activity.getExternalFilesDir(null), Constants.SOUND_PATH_NAME).exists());
	}

	@Test
	public void longPressDownloadsSuraForOfflinePlay() throws Exception {
		byte[] sound = new byte[700];
		new Random(7).nextBytes(sound);
		// Port 0 lets the system pick a free loopback port, which is read back below to build the
		// archive URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/003.mp3", exchange -> {
			exchange.sendResponseHeaders(200, sound.length);
			exchange.getResponseBody().write(sound);
			exchange.close();
		});
		server.start();
		try {
			setArchive("http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/");
			// Position 2 must be confirmed as sura 3; clicking the positive button then starts the
			// download.
			assertTrue(longPress(2).contains("سورة 3"));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Dialog progress = ShadowDialog.getLatestDialog();
			// Polls at most 2000 times with 5 ms sleeps, about ten seconds, idling the looper each
			// time so main-thread updates from the download run until the progress dialog closes.
			for (int i = 0; i < 2000 && progress.isShowing(); i++) {
				Thread.sleep(5);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertFalse(progress.isShowing());
		} finally {
			server.stop(0);
		}
		File stored = new File(activity.getExternalFilesDir(null) + Constants.SOUND_PATH_NAME + "003" + Constants.SOUND_EXT_NAME);
		assertArrayEquals(sound, Files.readAllBytes(stored.toPath()));
		// No .tmp file may remain next to the stored one once the download has finished.
		assertFalse(new File(stored.getPath() + ".tmp").exists());
		// A second long press on a sura already on disk reports that it exists.
		assertTrue(longPress(2).contains("موجود بالفعل"));
		// The stored file must now win over the archive URL when the sura is tapped.
		tap(2, stored.getPath());
		assertEquals(DataSource.toDataSource(stored.getPath()), shadowOf(activity.mediaPlayer).getDataSource());
	}
}
