package b.owtech.islamic.quran.sound.osy;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
