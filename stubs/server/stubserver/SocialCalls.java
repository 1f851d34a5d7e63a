package stubserver;

import com.welvivan.app.URL;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.GroupServer.Request;

/**
 * The stand-in's members list, the message and chat upload servers (multipart as HttpFileUploader sends it),
 * and the chat web pages under URL.CHAT.
 */
public class SocialCalls {

	static final String SERVER_CD = "sv1";
	static final String FILE_SERVER_CD = "fs1";

	public static void register(final GroupServer server) {
		final String groupUpload = server.base + "/upload/group";
		final String chatMessage = server.base + "/upload/chat/message";
		final String chatContent = server.base + "/upload/chat/content";

		// members of a station, searched by name
		server.on(URL.FRIEND, request -> {
			String keyword = request.param("keyword").toLowerCase(Locale.ROOT);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject member : GroupServer.list(server.data.optJSONArray("members"))) {
				if (member.optString("station").equals(request.param("st_guid")) && (!request.param("mode").equals("search")
						|| (member.optString("st_name") + " " + member.getJSONObject("tag").optString("name"))
								.toLowerCase(Locale.ROOT).contains(keyword))) {
					found.add(member);
				}
			}
			boolean all = request.param("limit").equals("all");
			JSONObject answer = GroupServer.result("000", "");
			if (!found.isEmpty()) {
				// an empty list comes without its page count
				answer.put("totalPage", all ? "1" : String.valueOf(GroupServer.pageCount(found, request, 10)));
			}
			answer.put("items", all ? new JSONArray(found) : GroupServer.page(found, request, 10));
			return answer;
		});

		// where ActMessage sends: only the station's own user gets an upload server
		server.on(URL.UPLOAD_TO_GROUP_SERVER_INFOMATION, request -> {
			if (!request.param("user").equals(server.data.getJSONObject("station").optString("user"))) {
				return GroupServer.result("100", "unknown user");
			}
			return new JSONObject().put("server_address", groupUpload).put("server_cd", SERVER_CD)
					.put("forwardingUrl", server.base + "/");
		});

		// a message to a member (L) or a post to a channel (G), with or without a file
		server.on(groupUpload, request -> {
			Form form = form(request);
			String sendto = form.param("sendto");
			JSONObject target = form.param("ch_type").equals("G") ? CoreCalls.channel(server, form.param("ch_idx"))
					: sendto.startsWith("@v:") ? member(server, "st_guid", sendto.substring(3)) : null;
			String fault = !form.param("server_cd").equals(SERVER_CD) ? "wrong server"
					: !form.param("st_guid").equals(server.data.getJSONObject("station").optString("st_guid")) ? "wrong station"
					: target == null ? "no receiver"
					: form.param("message").isEmpty() || form.param("sender").isEmpty() ? "empty message"
					: form.param("ct_type").equals("text") == form.params.containsKey("uploadFile") ? "file missing" : null;
			if (fault != null) {
				return new JSONObject().put("success", "false").put("msg", fault);
			}
			store(server, form, "uploadFile", "message", "sender");
			return new JSONObject().put("success", "true");
		});

		// where ActChatWindow sends to a friend
		server.on(URL.UPLOAD_TO_CHAT_SERVER_INFOMATION, request -> {
			if (member(server, "usr_id", request.param("usr_nm")) == null) {
				return GroupServer.result("100", "unknown user");
			}
			return GroupServer.result("000", "").put("file_server_cd", FILE_SERVER_CD).put("send_msg_url", chatMessage)
					.put("upload_content_url", chatContent);
		});

		server.on(chatMessage, request -> chat(server, request, false));
		server.on(chatContent, request -> chat(server, request, true));

		// the chat web pages; the login sets the same usr_id cookie as the app's login
		server.on(URL.CHAT + "/", request -> {
			String page = request.path.substring(URL.CHAT.length() - URL.BASE.length());
			String me = request.cookies.get("usr_id");
			StringBuilder html = new StringBuilder();
			if (page.equals("/login/loginProcess") && user(server, request.param("id"), request.param("password"))) {
				request.setCookie("usr_id=" + request.param("id"));
				html.append("<script>window.android.sendLoginSuccess();location.replace('" + URL.CHAT
						+ "/messages?view_type=talk');</script>");
			} else if (page.equals("/login/logout") || me == null || !user(server, me, null)) {
				if (page.equals("/login/logout")) {
					request.setCookie("usr_id=; Max-Age=0");
				}
				html.append(page.equals("/login/loginProcess") ? "<script>alert('Wrong id or password');</script>" : "")
						.append("<form method='post' action='" + URL.CHAT + "/login/loginProcess'>")
						.append("<input name='id'><input name='password' type='password'><input type='submit'></form>");
			} else if (page.equals("/messages")) {
				boolean friends = request.param("view_type").equals("friend");
				html.append("<script>function friend_edit(){} function talk_edit(){}</script><ul>");
				List<String> names = new ArrayList<String>();
				JSONObject mine = member(server, "usr_id", me);
				for (JSONObject member : GroupServer.list(server.data.optJSONArray("members"))) {
					String name = member.optString("usr_id");
					boolean talked = false;
					for (JSONObject m : GroupServer.list(server.data.optJSONArray("messages"))) {
						talked |= between(m, me, name);
					}
					// friends: the members of one's own station
					if (!name.equals(me) && !names.contains(name) && (talked || (friends && mine != null
							&& mine.optString("station").equals(member.optString("station"))))) {
						names.add(name);
						html.append("<li onclick=\"window.android.sendChatWindowLoad('" + name + "')\">" + name + "</li>");
					}
				}
				html.append("</ul>");
			} else if (page.startsWith("/messages/")) {
				String friend = page.substring("/messages/".length());
				html.append("<script>function add_message_temp(t){var l=document.createElement('li');l.textContent=t;")
						.append("document.getElementById('talk').appendChild(l);} function add_message_complite(){location.reload();}")
						.append("</script><ul id='talk'>");
				for (JSONObject m : GroupServer.list(server.data.optJSONArray("messages"))) {
					if (between(m, me, friend)) {
						html.append("<li>" + m.optString("usr_nm") + ": " + (m.has("file") ? "[" + m.optString("ct_type") + "]"
								: m.optString("message").replace("<", "&lt;")) + "</li>");
					}
				}
				html.append("</ul>");
			} else if (page.startsWith("/live/") && CoreCalls.channel(server, page.substring("/live/".length())) != null) {
				// a live channel's chat: its messages, and a form that posts one
				String chGuid = page.substring("/live/".length());
				if (request.method.equals("POST") && !request.param("message").isEmpty()) {
					server.data.getJSONArray("messages").put(new JSONObject().put("usr_nm", me).put("ch_guid", chGuid)
							.put("message", request.param("message")));
				}
				html.append("<ul>");
				for (JSONObject m : GroupServer.list(server.data.optJSONArray("messages"))) {
					if (m.optString("ch_guid").equals(chGuid)) {
						html.append("<li>" + m.optString("usr_nm") + ": " + m.optString("message").replace("<", "&lt;") + "</li>");
					}
				}
				html.append("</ul><form method='post'><input name='message'><input type='submit'></form>");
			} else {
				GroupServer.send(request.exchange, 404, "text/plain", new byte[0]);
				return null;
			}
			GroupServer.send(request.exchange, 200, "text/html; charset=utf-8",
					("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
			return null;
		});
	}

	/** A text (form) or a picture or video (multipart) from ActChatWindow. */
	private static JSONObject chat(GroupServer server, Request request, boolean withFile) throws Exception {
		Form form = form(request);
		if (!form.param("file_server_cd").equals(FILE_SERVER_CD) || member(server, "usr_id", form.param("dst_nm")) == null
				|| !user(server, form.param("usr_nm"), null)) {
			return GroupServer.result("100", "unknown user");
		}
		if (withFile != form.params.containsKey("file") || (!withFile && form.param("message").isEmpty())) {
			return GroupServer.result("200", withFile ? "file missing" : "empty message");
		}
		store(server, form, "file", "message");
		return GroupServer.result("000", "");
	}

	/** Stores a message with its fields; the URL-encoded ones decoded, the file in base64. */
	private static void store(GroupServer server, Form form, String fileField, String... encoded) throws Exception {
		JSONObject message = new JSONObject();
		for (String key : form.params.keySet()) {
			if (!key.equals(fileField)) {
				message.put(key, form.param(key));
			}
		}
		for (String key : encoded) {
			if (form.params.containsKey(key)) {
				message.put(key, URLDecoder.decode(form.param(key), "UTF-8"));
			}
		}
		if (form.files.containsKey(fileField)) {
			message.put("file", new JSONObject().put("name", form.param(fileField))
					.put("content", Base64.getEncoder().encodeToString(form.files.get(fileField))));
		}
		server.data.getJSONArray("messages").put(message);
	}

	/** Is this a chat message between the two users? */
	private static boolean between(JSONObject m, String a, String b) {
		String from = m.optString("usr_nm"), to = m.optString("dst_nm");
		return m.has("dst_nm") && ((from.equals(a) && to.equals(b)) || (from.equals(b) && to.equals(a)));
	}

	static JSONObject member(GroupServer server, String key, String value) {
		return server.find("members", key, value);
	}

	/** Is there such a user (and, if a password is given, is it the right one)? */
	static boolean user(GroupServer server, String id, String password) {
		JSONObject user = server.find("users", "id", id);
		return user != null && (password == null || user.optString("password").equals(password));
	}

	static class Form extends Request {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
	}

	/**
	 * The fields of a form post or of a multipart body as HttpFileUploader writes it, split at each "--boundary".
	 */
	static Form form(Request request) {
		Form form = new Form();
		form.params.putAll(request.params);
		String type = request.exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data")) {
			return form;
		}
		String body = new String(request.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), -1)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (!part.startsWith("\r\n") || headerEnd < 0) {
				continue;
			}
			String header = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			String name = header.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
			if (header.contains("filename=\"")) {
				content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
				form.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
				form.params.put(name, header.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
			} else {
				form.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)
						.replaceAll("(\r\n)+$", ""));
			}
		}
		return form;
	}
}
