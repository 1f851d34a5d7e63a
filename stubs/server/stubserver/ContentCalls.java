/*
 * Answers the content calls from the JSON in server.data. The property call counts likes (an array
 * of user ids per content under "likes") and comments (entries of "comments" with that ct_idx).
 * Like and unlike add or drop the caller's id, so it appears at most once. Logged-in users add
 * comments, which are listed newest first, twenty to a page. The PDF viewer wraps a file under
 * /files/ in an HTML embed page.
 */
package stubserver;

import com.welvivan.app.URL;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.GroupServer.Request;

/** The stand-in's content property, likes and comments. */
public class ContentCalls {

	public static void register(final GroupServer server) {
		server.on(URL.CONTENTS_PROPERTY_API2, request -> {
			String ctIdx = request.param("ct_idx");
			if (CoreCalls.content(server, ctIdx) == null) {
				return GroupServer.result("100", "no content");
			}
			JSONObject answer = GroupServer.result("000", "");
			if (request.param("in_like_count").equals("true")) {
				answer.put("like_count", String.valueOf(likes(server, ctIdx).length()));
			}
			if (request.param("in_cmt_count").equals("true")) {
				answer.put("cmt_count", String.valueOf(comments(server, ctIdx).size()));
			}
			JSONObject user = server.user(request);
			if (request.param("in_like_it").equals("true") && user != null) {
				answer.put("like_it", String.valueOf(indexOf(likes(server, ctIdx), user.optString("id")) >= 0));
			}
			return answer;
		});

		// a user likes a content once; unlike takes the like back
		server.on(URL.LIKE_ADD_API2, request -> like(server, request, true));
		server.on(URL.UNLIKE_ADD_API2, request -> like(server, request, false));

		// newest first
		server.on(URL.COMMENT_LIST_API2, request -> {
			if (CoreCalls.content(server, request.param("ct_idx")) == null) {
				return GroupServer.result("100", "no content");
			}
			List<JSONObject> found = comments(server, request.param("ct_idx"));
			java.util.Collections.reverse(found);
			JSONObject answer = GroupServer.result("000", "");
			answer.put("total_page", String.valueOf(GroupServer.pageCount(found, request, 20)));
			answer.put("items", GroupServer.page(found, request, 20));
			return answer;
		});

		server.on(URL.COMMENT_ADD_API2, request -> {
			JSONObject user = server.user(request);
			if (user == null) {
				return GroupServer.result("305", "login required");
			}
			if (CoreCalls.content(server, request.param("ct_idx")) == null) {
				return GroupServer.result("100", "no content");
			}
			if (request.param("cmt").trim().isEmpty()) {
				return GroupServer.result("101", "empty comment");
			}
			server.data.getJSONArray("comments").put(new JSONObject().put("ct_idx", request.param("ct_idx"))
					.put("usr_id", user.optString("id")).put("usr_nm", user.optString("name"))
					.put("cmt", request.param("cmt")));
			return GroupServer.result("000", "");
		});

		// the PDF viewer (the code had Google's gview): a page that shows one of the data's PDF files
		server.on(URL.PDF_VIEWER, request -> {
			String url = request.param("url");
			File file = new File(GroupServer.DIR, url.startsWith(server.base + "/files/") ? url.substring(server.base.length() + 1) : "");
			if (!file.isFile() || !url.endsWith(".pdf")) {
				GroupServer.send(request.exchange, 404, "text/plain", "no such document".getBytes(StandardCharsets.UTF_8));
				return null;
			}
			String page = "<html><body style=\"margin:0\"><embed src=\"" + url + "\" type=\"application/pdf\""
					+ " width=\"100%\" height=\"100%\"/></body></html>";
			GroupServer.send(request.exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			return null;
		});
	}

	private static JSONObject like(GroupServer server, Request request, boolean like) throws Exception {
		JSONObject user = server.user(request);
		if (user == null) {
			return GroupServer.result("305", "login required");
		}
		String ctIdx = request.param("ct_idx");
		if (CoreCalls.content(server, ctIdx) == null) {
			return GroupServer.result("100", "no content");
		}
		JSONArray users = likes(server, ctIdx);
		int index = indexOf(users, user.optString("id"));
		if (like && index < 0) {
			users.put(user.optString("id"));
		} else if (!like && index >= 0) {
			users.remove(index);
		}
		server.data.getJSONObject("likes").put(ctIdx, users);
		return GroupServer.result("000", "");
	}

	/** The ids of the users who like a content. */
	private static JSONArray likes(GroupServer server, String ctIdx) {
		JSONArray users = server.data.optJSONObject("likes").optJSONArray(ctIdx);
		return (users == null) ? new JSONArray() : users;
	}

	private static int indexOf(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/** The comments of a content, oldest first. */
	private static List<JSONObject> comments(GroupServer server, String ctIdx) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject comment : GroupServer.list(server.data.optJSONArray("comments"))) {
			if (comment.optString("ct_idx").equals(ctIdx)) {
				found.add(comment);
			}
		}
		return found;
	}
}
