/*
 * Holds shared settings as interface constants: a preferences name, the base address that audio
 * files are downloaded from, the local sound folder and file extension, and a share link.
 */
package b.owtech.islamic.quran.sound.osy;

public interface Constants {
	public static final String PREFS_NAME = "BesmallahQuran";
	public static final String DOWNLOAD_ARCHIVE_URL = "http://ia601602.us.archive.org/33/items/quran-full-114-sorah---by-abd-alrahman-gamal-al3ousy-high-quality-224kb-----mp3/";
	public static final String SOUND_PATH_NAME = "/QuranShikhOsy/";
	public static final String SHARE_URL = "https://play.google.com/store/apps/details?id=b.owtech.islamic.quran.sound.osy";
	public static final String SOUND_EXT_NAME = ".ogg";
	public static final int CHECK_MP3_COUNT_SMALL = 1;
}
