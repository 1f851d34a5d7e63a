package stubserver;

import com.welvivan.app.URL;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's calls of the live players: the day's programs of a live channel and the number of users in a live
 * channel's chat (a content's counts are ContentCalls').
 * A schedule (data.json "schedules") is the daily program list of one channel, in the channel's time zone.
 */
public class MediaCalls {

	public static void register(final GroupServer server) {
		server.on(URL.SCHEDULE_INFOMATION_API2, request -> {
			if (!server.hasSession(request)) {
				return GroupServer.result("305", "login required");
			}
			JSONObject schedule = schedule(server, request.param("ch_idx"));
			JSONObject answer = GroupServer.result("000", "");
			JSONArray channels = new JSONArray();
			answer.put("channels", channels);
			if (schedule == null) {
				return answer;
			}
			ZonedDateTime now = ZonedDateTime.now(schedule.has("timezone") ? ZoneId.of(schedule.getString("timezone"))
					: ZoneId.systemDefault());
			LocalDate date;
			try {
				date = request.param("date").matches("|now") ? now.toLocalDate()
						: LocalDate.parse(request.param("date"), DateTimeFormatter.BASIC_ISO_DATE);
			} catch (Exception e) {
				return GroupServer.result("100", "wrong date");
			}
			// the program on air now; none on other days
			String onair = "";
			int second = now.toLocalTime().toSecondOfDay();
			JSONArray programs = new JSONArray();
			for (JSONObject program : GroupServer.list(schedule.optJSONArray("program"))) {
				if (date.equals(now.toLocalDate()) && seconds(program.getString("start")) <= second
						&& second < seconds(program.getString("end"))) {
					onair = program.getString("id");
				}
				JSONObject item = new JSONObject(program.toString());
				if (!request.param("in_content").equals("true")) {
					item.remove("content");
				}
				programs.put(item);
			}
			JSONObject channel = new JSONObject();
			channel.put("ch_idx", schedule.getString("ch_guid"));
			channel.put("date", date.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")));
			channel.put("onair", onair);
			channel.put("timezone_current_date", now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
			if (request.param("in_program").equals("true")) {
				channel.put("program", programs);
			}
			channels.put(channel);
			return answer;
		});

		// URL.CHAT_COUNT_API2 + ch_guid
		server.on(URL.CHAT_COUNT_API2, request -> {
			String chGuid = request.path.substring(request.path.lastIndexOf('/') + 1);
			JSONObject schedule = schedule(server, chGuid);
			JSONArray users = schedule == null ? null : schedule.optJSONArray("chat_users");
			return new JSONObject().put("user_count", String.valueOf(users == null ? 0 : users.length()));
		});
	}

	private static JSONObject schedule(GroupServer server, String chGuid) {
		for (JSONObject schedule : GroupServer.list(server.data.optJSONArray("schedules"))) {
			if (schedule.optString("ch_guid").equals(chGuid)) {
				return schedule;
			}
		}
		return null;
	}

	/** "HH:mm" or "HH:mm:ss" as seconds of the day ("24:00" ends the day) */
	private static int seconds(String time) {
		String[] parts = time.split(":");
		return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
				+ (parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
	}
}
