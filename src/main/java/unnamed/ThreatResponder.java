/*
 * Reacts to reported security states by sending broadcasts inside the app and, for some states,
 * closing it. recordEvent maps each state id to an action: nothing, a local broadcast, a broadcast
 * followed by an exit seven seconds later, or an immediate exit; null and unknown ids also exit.
 * Broadcasts go through LocalBroadcastManager, so only receivers registered in this process get
 * them. transformToString XORs byte arrays with a key in place and supplies every action name,
 * extra key and service name used here. The getters return, through ScanStateHolder, the limit
 * values and callbacks given to the constructor.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zallador.talsec_security.security.api.SuspiciousAppInfo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ThreatResponder implements ScanStateHolder {
	public final Context context;
	/**
	 * Obtained once from the context in the constructor; both broadcast methods send through it.
	 */
	public final LocalBroadcastManager broadcastManager;
	public final AppConfig.LimitValues eventListener;
	/**
	 * Optional: exitApp calls its onStart before closing anything, and a null value skips that
	 * call.
	 */
	public final SessionListener sessionListener;
	public final ProviderHolder.Callbacks stateHolder;

	/**
	 * Decoded and interned once when the class loads.
	 */
	public static final String PRIMARY_TEXT;
	public static final String SECONDARY_TEXT;
	// Delay before exiting (7 seconds)
	public static final int EXIT_DELAY_MS = 7000;

	static {
		byte[] firstBytes = {};
		transformToString(firstBytes, new byte[]{});
		Charset charset = StandardCharsets.UTF_8;
		PRIMARY_TEXT = new String(firstBytes, charset).intern();
		byte[] secondBytes = {};
		transformToString(secondBytes, new byte[]{});
		SECONDARY_TEXT = new String(secondBytes, charset).intern();
	}

	public ThreatResponder(Context context, AppConfig.LimitValues eventListener, SessionListener sessionListener,
			ProviderHolder.Callbacks stateHolder) {
		this.context = context;
		this.broadcastManager = LocalBroadcastManager.getInstance(context);
		this.eventListener = eventListener;
		this.sessionListener = sessionListener;
		this.stateHolder = stateHolder;
	}

	// Closes the app's tasks and terminates the process
	public final void exitApp() {
		// Notified before anything is closed, so it runs even though the process ends right after.
		if (this.sessionListener != null) {
			this.sessionListener.onStart();
		}
		// An Activity can finish its whole task affinity directly. Other contexts close each app
		// task through ActivityManager and then kill the process.
		if (this.context instanceof Activity) {
			((Activity) this.context).finishAffinity();
		} else {
			byte[] serviceBytes = {};
			transformToString(serviceBytes, new byte[]{});
			String serviceName = new String(serviceBytes, StandardCharsets.UTF_8).intern();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(serviceName);

			// getSystemService returns null for a name that matches no service, and in that case
			// the task loop is skipped.
			if (activityManager != null) {
				List<ActivityManager.AppTask> taskList = activityManager.getAppTasks();
				for (ActivityManager.AppTask t : taskList) {
					t.finishAndRemoveTask();
				}
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		System.exit(0);
	}

	public final void scheduleExit() {
		// Posting to the main looper runs exitApp on the main thread after 7000 ms, whatever
		// thread calls this method.
		new Handler(Looper.getMainLooper()).postDelayed(this::exitApp, EXIT_DELAY_MS);
	}

	@Override
	public void setStateId(final Integer stateId) {
		if (this.sessionListener != null &&
				(stateId == null || stateId.intValue() == 3 ||
						stateId.intValue() == 2)) {
			String stateInfo;
			if (this.sessionListener.isReady()) {
				byte[] firstBytes = {};
				transformToString(firstBytes, new byte[]{});
				Charset charset = StandardCharsets.UTF_8;
				new String(firstBytes, charset).intern();
				byte[] secondBytes = {};
				transformToString(secondBytes, new byte[]{});
				stateInfo = new String(secondBytes, charset);
			} else {
				byte[] firstBytes = {};
				transformToString(firstBytes, new byte[]{});
				Charset charset = StandardCharsets.UTF_8;
				new String(firstBytes, charset).intern();
				byte[] secondBytes = {};
				transformToString(secondBytes, new byte[]{});
				stateInfo = new String(secondBytes, charset);
			}
			stateInfo.intern();
		}
	}

	@Override
	public AppConfig.LimitValues getState() {
		return this.eventListener;
	}

	@Override
	public ProviderHolder.Callbacks getCallback() {
		return this.stateHolder;
	}

	public final void broadcastSuspiciousApps(String message, ArrayList<SuspiciousAppInfo> apps) {
		byte[] actionBytes = {};
		transformToString(actionBytes, new byte[]{});
		Charset charset = StandardCharsets.UTF_8;
		String broadcastAction = new String(actionBytes, charset).intern();
		Intent appsIntent = new Intent(broadcastAction);
		byte[] messageKeyBytes = {};
		transformToString(messageKeyBytes, new byte[]{});
		appsIntent.putExtra(new String(messageKeyBytes, charset).intern(), message);
		byte[] listKeyBytes = {};
		transformToString(listKeyBytes, new byte[]{});
		// putParcelableArrayListExtra needs Parcelable elements, so SuspiciousAppInfo must
		// implement Parcelable.
		appsIntent.putParcelableArrayListExtra(new String(listKeyBytes, charset).intern(), apps);
		broadcastManager.sendBroadcast(appsIntent);
	}

	@Override
	public void reportSuspiciousApps(String message, ArrayList<SuspiciousAppInfo> apps) {
		broadcastSuspiciousApps(message, apps);
	}

	@Override
	public void recordEvent(Integer stateId, String reason) {
		// A null id exits immediately and returns before the switch would unbox it.
		if (stateId == null) {
			byte[] firstBytes = {};
			transformToString(firstBytes, new byte[]{});
			Charset charset = StandardCharsets.UTF_8;
			new String(firstBytes, charset).intern();
			byte[] secondBytes = {};
			transformToString(secondBytes, new byte[]{});
			new String(secondBytes, charset).intern();
			// Exit application
			exitApp();
			return;
		}
		// State 0 does nothing, 1 broadcasts the reason, 2 broadcasts and then exits after
		// EXIT_DELAY_MS, 3 exits at once, and any other value exits the same way as null.
		switch (stateId) {
		case 0:
			break;
		case 1:
			sendBroadcastMessage(reason);
			break;
		case 2:
			sendBroadcastMessage(reason);
			scheduleExit();
			break;
		case 3:
			exitApp();
			break;
		default:
			byte[] firstBytes = {};
			transformToString(firstBytes, new byte[]{});
			Charset charset = StandardCharsets.UTF_8;
			new String(firstBytes, charset).intern();
			byte[] secondBytes = {};
			transformToString(secondBytes, new byte[]{});
			new String(secondBytes, charset).intern();
			exitApp();
		}
	}

	/**
	 * LocalBroadcastManager delivers asynchronously, so this method returns before any receiver
	 * runs.
	 */
	public final void sendBroadcastMessage(String message){
		byte[] actionBytes = {};
		transformToString(actionBytes, new byte[]{});
		Charset charset = StandardCharsets.UTF_8;
		String broadcastAction = new String(actionBytes, charset).intern();
		Intent messageIntent = new Intent(broadcastAction);
		byte[] extraKeyBytes = {};
		transformToString(extraKeyBytes, new byte[]{});
		String extraKey = new String(extraKeyBytes, charset).intern();
		messageIntent.putExtra(
				extraKey,
				message
		);
		broadcastManager.sendBroadcast(messageIntent);
	}
	
	// Decodes data in place with the given key
	public static void transformToString(byte[] data, byte[] key){
		byte[] keyBytes = null;
		// index is the byte being processed and next is the one after it; state drives the
		// dispatch loop.
		int index = 0;
		int next = 0;
		int state = -1850458006;
		byte[] buffer = null;
		while (true) {
			int shifted = state >>> 8;
			int flag = 1;
			int mixed = shifted - 1 - (~((0x1000000 & state) * (state | 0x1000000) + (0xfeffffff & state) * (~state & 0x1000000)) | shifted);
			int selector = -1700147435 - (mixed & 2 | 2028104049 - mixed);
			state = -1396193641;
			switch (0xaebb822b ^ ~selector + (selector | 1) * 2) {
			case -1940167324:
				{
					byte current = keyBytes[index];
					int negated = (byte) 0 - (byte) current;
					// (a & ~b) - (~a & b) equals a - b, so with b set to -a the key byte is
					// doubled in place.
					keyBytes[index] = (byte) ((byte) (current & ~negated) - (byte) (~current & negated));
					state = 614229416;
					continue;
				}
			case -360299937:
				{
					double d = (byte) keyBytes[next];
					// Any comparison with NaN is false, so flag stays 1 and the next state is
					// 614229416.
					if ((d < Double.NaN ? -1 : d == Double.NaN ? 0 : 1) <= -1) {
						flag = 0;
					}
					if (flag == 0) {
						state = 427928065;
					}
					if (flag != 0) {
						state = 614229416;
					}
					index = next;
					continue;
				}
			case 399486784:
				return;
			case 585276366:
				// An empty data array leaves flag at 0, so no byte is touched.
				if (data.length <= 0) {
					flag = 0;
				}
				if (flag != 0) {
					state = 1985663266;
				} else {
					state = -1396193641;
				}
				buffer = data;
				keyBytes = key;
				next = 0;
				continue;
			case 1733787683:
				{
					byte current = buffer[index];
					byte keyByte = keyBytes[index];
					// k + c - 2 * (k & c) equals k ^ c, so each byte is XORed with the key byte at
					// the same index, and the key must be at least as long as the data.
					buffer[index] = (byte) ((byte) ((byte) keyByte + (byte) current) - (byte) ((byte) 2 * (byte) (keyByte & current)));
					// (i ^ 1) + 2 * (i & 1) equals i + 1.
					next = (index ^ 1) + (index & 1) * 2;
					long position = next;
					long limit = buffer.length;
					// Loops while next is below the length: for length 3, bytes 0, 1 and 2 are
					// handled, and then next reaches 3 and the loop ends.
					if (((position < limit ? -1 : position == limit ? 0 : 1) >>> 31 & 1) != 0) {
						state = 1985663266;
						continue;
					}
					break;
				}
			default:
				break;
			}
			state = -1396193641;
		}
	}
 }
