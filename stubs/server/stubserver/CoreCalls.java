/*
 * Answers the station, group login, client update, content list, view count and file calls from
 * server.data. A group login with the station name and the group key sets a gr_session cookie, and
 * the lists check it through ChannelCalls.locked, so password-protected channels and contents stay
 * out until unlocked. HOME and LIVE share contents(); LIVE keeps only contents whose first data
 * entry is live and sends that entry's url as ct_url. The files call serves bytes under DIR, from
 * the Range start onward with status 206.
 */
package stubserver;

import com.welvivan.app.URL;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.GroupServer.Request;

/** The stand-in's calls for the station, the group login, the client update, the content lists and the files. */
public class CoreCalls {

	public static void register(final GroupServer server) {
		server.on(URL.STATION_INFO, request -> {
			JSONObject station = server.data.getJSONObject("station");
			return station.optString("st_name").equals(request.param("st_name")) ? station : GroupServer.result("100",
					"no station");
		});

		server.on(URL.GROUP_LOGIN_FOR_APP, request -> {
			if (!server.data.getJSONObject("station").optString("st_name").equals(request.param("gr_nm"))
					|| !server.data.optString("group_key").equals(request.param("gr_key"))) {
				return GroupServer.result("301", "wrong group key");
			}
			request.setCookie("gr_session=" + server.newSession());
			return GroupServer.result("000", "");
		});

		server.on(URL.CLIENT_UPDATE, request -> {
			JSONObject client = server.data.getJSONObject("client");
			return new JSONObject().put("error_code", "00").put("item", client.getJSONArray("item"));
		});

		server.on(URL.HOME, request -> contents(server, request, false));
		server.on(URL.LIVE, request -> contents(server, request, true));

		server.on(URL.VIEW_COUNT, request -> {
			JSONObject content = content(server, request.param("idx"));
			if (content != null) {
				content.put("ct_views", String.valueOf(GroupServer.parse(content.optString("ct_views"), 0) + 1));
			}
			return GroupServer.result(content == null ? "100" : "000", "");
		});

		// files of the data: images, media, documents; a Range header resumes
		server.on(server.base + "/files/", request -> {
			File file = new File(GroupServer.DIR, request.path.substring(1));
			if (!file.isFile()) {
				GroupServer.send(request.exchange, 404, "text/plain", new byte[0]);
				return null;
			}
			byte[] bytes = Files.readAllBytes(file.toPath());
			String range = request.exchange.getRequestHeaders().getFirst("Range");
			int from = (range == null) ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			byte[] part = java.util.Arrays.copyOfRange(bytes, Math.min(from, bytes.length), bytes.length);
			if (range != null) {
				request.exchange.getResponseHeaders().set("Content-Range",
						"bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
			}
			String type = Files.probeContentType(file.toPath());
			request.exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			request.exchange.sendResponseHeaders(range == null ? 200 : 206, part.length == 0 ? -1 : part.length);
			request.exchange.getResponseBody().write(part);
			request.exchange.getResponseBody().close();
			return null;
		});
	}

	public static JSONObject channel(GroupServer server, String chGuid) {
		return server.find("channels", "ch_guid", chGuid);
	}

	public static JSONObject content(GroupServer server, String ctGuid) {
		return server.find("contents", "ct_guid", ctGuid);
	}

	/** A content as the lists send it: with its channel's name, thumbnail and station. */
	public static JSONObject item(GroupServer server, JSONObject content) throws Exception {
		JSONObject item = new JSONObject(content.toString());
		JSONObject channel = channel(server, content.optString("ch_guid"));
		if (channel != null) {
			item.put("ch_name", channel.optString("ch_name"));
			item.put("ch_thumbnail", channel.optString("ch_thumbnail"));
		}
		item.put("st_name", server.data.getJSONObject("station").optString("st_name"));
		return item;
	}

	/** URL.HOME and URL.LIVE: contents by channel, content, keyword and live, paged. */
	private static JSONObject contents(GroupServer server, Request request, boolean live) throws Exception {
		String chGuid = request.param("ch_guid");
		if (ChannelCalls.locked(server, request, channel(server, chGuid))
				|| ChannelCalls.locked(server, request, content(server, request.param("ct_guid")))) {
			return GroupServer.result("355", "password required");
		}
		String keyword = request.param("keyword").toLowerCase(Locale.ROOT);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject content : GroupServer.list(server.data.optJSONArray("contents"))) {
			JSONArray data = content.optJSONArray("data");
			boolean isLive = data != null && data.length() > 0 && data.optJSONObject(0).optString("live").equals("true");
			if ((live && !isLive) || (chGuid.length() > 0 && !chGuid.equals("all") && !chGuid.equals(content.optString("ch_guid")))
					|| (request.param("ct_guid").length() > 0 && !request.param("ct_guid").equals(content.optString("ct_guid")))
					|| (request.param("mode").equals("auto_run") && !content.optString("auto_run").equals("true"))
					|| ChannelCalls.locked(server, request, content)
					|| (keyword.length() > 0 && !(content.optString("ct_name") + " " + content.optString("ct_desc"))
							.toLowerCase(Locale.ROOT).contains(keyword))) {
				continue;
			}
			JSONObject item = item(server, content);
			item.put("buy", PurchaseCalls.bought(server, request, content.optString("ct_guid")));
			if (isLive) {
				item.put("ct_url", data.optJSONObject(0).optString("url"));
			}
			found.add(item);
		}
		JSONObject answer = GroupServer.result("000", "");
		if (!found.isEmpty()) {
			// an empty list comes without its page count
			answer.put("totalPage", String.valueOf(GroupServer.pageCount(found, request, 10)));
		}
		answer.put("items", GroupServer.page(found, request, 10));
		return answer;
	}
}
