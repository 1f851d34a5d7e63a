package stubserver;

import com.welvivan.app.URL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in's calls of the More tab: nearby places, and the device's notification channels. */
public class MoreCalls {

	public static void register(final GroupServer server) {
		// places of the search type within the radius (m) of "lat,lng", nearest first, paged by count
		server.on(URL.LBS_API2, request -> {
			if (!server.hasSession(request)) {
				return GroupServer.result("305", "login required");
			}
			String[] location = request.param("location").split(",");
			if (location.length != 2) {
				return GroupServer.result("100", "no location");
			}
			double lat = Double.parseDouble(location[0]);
			double lng = Double.parseDouble(location[1]);
			double radius = GroupServer.parse(request.param("radius"), 0);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject place : GroupServer.list(server.data.optJSONArray("places"))) {
				double distance = distance(lat, lng, place.getDouble("latitude"), place.getDouble("longitude"));
				if (place.optString("type").equals(request.param("search_type")) && distance <= radius) {
					found.add(new JSONObject(place.toString()).put("distance", String.valueOf(Math.round(distance))));
				}
			}
			found.sort(Comparator.comparingDouble(place -> place.optDouble("distance")));
			JSONObject answer = GroupServer.result("000", "");
			answer.put("total_count", String.valueOf(found.size()));
			// without a count, all places come in one page
			answer.put("total_page", String.valueOf(GroupServer.pageCount(found, request, 0)));
			answer.put("data", GroupServer.page(found, request, 0));
			return answer;
		});

		// the device's chosen channels, and the station's forced and hidden ones
		server.on(URL.CHANNEL_NOTICE_INFO, request -> {
			JSONObject device = device(server, request.param("push_idx"));
			if (device == null) {
				return GroupServer.result("100", "unknown device");
			}
			JSONObject notice = server.data.getJSONObject("notice_channels");
			JSONObject answer = GroupServer.result("000", "");
			answer.put("channels", join(device.optJSONArray("channels")));
			answer.put("always_list", join(notice.optJSONArray("always_list")));
			answer.put("off_list", join(notice.optJSONArray("off_list")));
			return answer;
		});

		server.on(URL.CHANNEL_NOTICE_REGISTER, request -> {
			if (!server.hasSession(request)) {
				return GroupServer.result("305", "login required");
			}
			JSONObject device = device(server, request.param("push_idx"));
			if (device == null) {
				return GroupServer.result("100", "unknown device");
			}
			String channels = request.param("channels");
			device.put("channels", new JSONArray(channels.isEmpty() ? new ArrayList<String>() : Arrays.asList(channels.split(";"))));
			return GroupServer.result("000", "");
		});
	}

	/** The category a channel list shows: the name of the tab of the channel's category. */
	public static String category(GroupServer server, JSONObject channel) {
		for (JSONObject tab : GroupServer.list(server.data.optJSONObject("station").optJSONArray("tabs"))) {
			if (tab.optString("ctg_idx").equals(channel.optString("ctg_idx"))) {
				return tab.optString("name");
			}
		}
		return "";
	}

	static JSONObject device(GroupServer server, String pushIdx) {
		return server.find("devices", "push_idx", pushIdx);
	}

	private static String join(JSONArray array) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; array != null && i < array.length(); i++) {
			out.append(i == 0 ? "" : ";").append(array.optString(i));
		}
		return out.toString();
	}

	/** Metres between two points on the earth. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
