package stubserver;

import com.welvivan.app.URL;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import stubserver.GroupServer.Request;

/** The stand-in's channel list and channel / content passwords. */
public class ChannelCalls {

	public static void register(final GroupServer server) {
		server.on(URL.CHANNEL, request -> {
			String keyword = request.param("keyword").toLowerCase(Locale.ROOT);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject channel : GroupServer.list(server.data.optJSONArray("channels"))) {
				if (!request.param("st_guid").equals(server.data.getJSONObject("station").optString("st_guid"))
						|| (request.param("ctg_idx").length() > 0 && !request.param("ctg_idx").equals(channel.optString("ctg_idx")))
						|| (keyword.length() > 0 && !(channel.optString("ch_name") + " " + channel.optString("ch_desc"))
								.toLowerCase(Locale.ROOT).contains(keyword))) {
					continue;
				}
				JSONObject item = new JSONObject(channel.toString());
				item.remove("ch_password");
				item.put("st_name", server.data.getJSONObject("station").optString("st_name"));
				if (request.param("assign_ca").equals("true")) {
					item.put("category", MoreCalls.category(server, channel));
				}
				found.add(item);
			}
			JSONObject answer = GroupServer.result("000", "");
			if (!found.isEmpty()) {
				// an empty list comes without its page count
				answer.put("totalPage", String.valueOf(GroupServer.pageCount(found, request, 10)));
			}
			answer.put("totalItem", String.valueOf(found.size()));
			answer.put("items", GroupServer.page(found, request, 10));
			return answer;
		});

		server.on(URL.CHANNEL_PASSWORD_API2, request -> {
			if (!server.hasSession(request)) {
				return GroupServer.result("305", "login required");
			}
			JSONObject target = request.param("ch_idx").length() > 0 ? CoreCalls.channel(server, request.param("ch_idx"))
					: CoreCalls.content(server, request.param("ct_idx"));
			// a content without a password of its own takes its channel's
			if (target != null && target.has("ct_guid") && target.optString("ch_password").equals("")) {
				target = CoreCalls.channel(server, target.optString("ch_guid"));
			}
			// the app encodes the password before the form encoding
			if (target == null || !target.optString("ch_password").equals(URLDecoder.decode(request.param("pass"), "UTF-8"))) {
				return GroupServer.result("356", "wrong password");
			}
			server.data.getJSONObject("unlocked").put(request.cookies.get("gr_session") + " "
					+ (request.param("ch_idx") + request.param("ct_idx")), true);
			return GroupServer.result("000", "");
		});
	}

	/** Has this session given the password of the channel or content? */
	public static boolean unlocked(GroupServer server, Request request, String guid) {
		return server.data.optJSONObject("unlocked").has(request.cookies.get("gr_session") + " " + guid);
	}

	/** Does the channel or content ask this session for a password: its own, or a content's channel's? */
	public static boolean locked(GroupServer server, Request request, JSONObject target) {
		boolean content = target != null && target.has("ct_guid");
		if (target == null || unlocked(server, request, target.optString(content ? "ct_guid" : "ch_guid"))) {
			return false;
		}
		return !target.optString("ch_password").equals("")
				|| (content && locked(server, request, CoreCalls.channel(server, target.optString("ch_guid"))));
	}
}
