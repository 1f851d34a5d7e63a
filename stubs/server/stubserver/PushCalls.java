package stubserver;

import com.welvivan.app.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in's push registration: the devices registered for push (their notice channels: MoreCalls). */
public class PushCalls {

	public static void register(final GroupServer server) {
		// a device's GCM registration id; answers the push_idx that names the device from then on
		server.on(URL.PUSH_REGISTER, request -> {
			if (!server.hasSession(request)) {
				return GroupServer.result("305", "login required");
			}
			if (request.param("udid").equals("")) {
				return GroupServer.result("100", "no udid");
			}
			JSONArray devices = server.data.getJSONArray("devices");
			JSONObject device = null;
			for (JSONObject known : GroupServer.list(devices)) {
				if (known.optString("push_idx").equals(request.param("push_idx"))
						|| known.optString("udid").equals(request.param("udid"))) {
					device = known;
				}
			}
			if (device == null) {
				device = new JSONObject().put("push_idx", "p" + (devices.length() + 1));
				devices.put(device);
			}
			device.put("udid", request.param("udid"));
			device.put("is_gcm", request.param("is_gcm").equals("true"));
			return GroupServer.result("000", "").put("push_idx", device.getString("push_idx"));
		});
	}
}
