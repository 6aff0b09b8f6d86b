/*
 * Stands in for the policy decision point, another app on the device that enforces the runtime
 * policies of instrumented apps and can't be had here. A plain Service: the app binds to it and
 * sends each policy as a Message whose data holds the policy text under "policy"; it keeps the
 * texts it was sent, in order. The start and the tests register its binder with Robolectric,
 * which then hands it to the app's bindService.
 */
package pdp;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

public class PdpService extends Service {
	/** The policy texts received, oldest first. */
	public final List<String> policies = new ArrayList<String>();

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			policies.add(message.getData().getString("policy"));
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
}
