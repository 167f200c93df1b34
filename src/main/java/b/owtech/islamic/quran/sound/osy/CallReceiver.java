package b.owtech.islamic.quran.sound.osy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallReceiver extends BroadcastReceiver {

	Context context;
	TelephonyManager telManager;

	@Override
	public void onReceive(Context c, Intent intent) {

		context = c;

		telManager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Each broadcast registers the one shared listener again, which replaces its earlier
		// registration; it reacts only when the call state becomes ringing.
		telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	// Pauses playback when the phone starts ringing
	private static final PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				try {

					// Any exception, such as no player activity being set, is ignored so an
					// incoming call never breaks the receiver.
					MediaPlayerActivity.medActivity.pauseSong();
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	};
}
