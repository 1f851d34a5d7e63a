package stubserver;

import com.welvivan.app.URL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.GroupServer.Request;

/**
 * The stand-in's purchase history. Purchases live in data.json's "purchases" as
 * {usr_id, ct_guid, service_type (streaming | download | download_streaming), date}; it starts empty.
 */
public class PurchaseCalls {

	public static void register(final GroupServer server) {
		server.on(URL.PURCHASE_HISTROY_API2, request -> {
			if (!server.hasSession(request)) {
				return GroupServer.result("305", "login required");
			}
			JSONObject user = server.user(request);
			if (user == null) {
				return GroupServer.result("306", "user login required");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject purchase : GroupServer.list(server.data.optJSONArray("purchases"))) {
				JSONObject content = CoreCalls.content(server, purchase.optString("ct_guid"));
				if (content == null || !purchase.optString("usr_id").equals(user.optString("id"))) {
					continue;
				}
				JSONObject entry = new JSONObject();
				entry.put("service_type", purchase.optString("service_type"));
				entry.put("date", purchase.optString("date"));
				entry.put("content", new JSONObject().put("ct_idx", content.optString("ct_guid"))
						.put("ct_nm", content.optString("ct_name")).put("ct_type", historyType(content.optString("ct_type")))
						.put("ct_thumb", new JSONArray().put(new JSONObject().put("url", content.optString("ct_thumbnail")))));
				found.add(entry);
			}
			JSONObject answer = GroupServer.result("000", "");
			answer.put("total_page", String.valueOf(GroupServer.pageCount(found, request, 25)));
			answer.put("transaction", GroupServer.page(found, request, 25));
			return answer;
		});
	}

	/** What the logged-in user of the request bought of a content ("" if nothing): the lists' "buy". */
	public static String bought(GroupServer server, Request request, String ctGuid) {
		JSONObject user = server.user(request);
		for (JSONObject purchase : GroupServer.list(server.data.optJSONArray("purchases"))) {
			if (user != null && purchase.optString("usr_id").equals(user.optString("id"))
					&& purchase.optString("ct_guid").equals(ctGuid)) {
				return purchase.optString("service_type");
			}
		}
		return "";
	}

	/** The purchase history names the content types in its own words. */
	private static String historyType(String ctType) {
		return ctType.equals("movie") ? "video" : ctType.equals("picture") ? "photo" : ctType.equals("ialbum") ? "album"
				: ctType;
	}
}
