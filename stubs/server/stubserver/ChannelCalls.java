package stubserver;

import com.welvivan.app.URL;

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
			answer.put("totalPage", String.valueOf(GroupServer.pageCount(found, request, 10)));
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
			if (target == null || !target.optString("ch_password").equals(request.param("pass"))) {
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
}
