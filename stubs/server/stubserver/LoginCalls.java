package stubserver;

import com.welvivan.app.URL;

import java.nio.charset.StandardCharsets;


/** The stand-in's login page (a form that sets the usr_id login cookie) and the logout. */
public class LoginCalls {

	public static void register(final GroupServer server) {
		// GET shows the form; the form posts back to the same address (with its forwardingUrl query)
		server.on(URL.LOGIN_DOMAIN, request -> {
			String error = "";
			if (request.method.equals("POST")) {
				if (SocialCalls.user(server, request.param("usr_id"), request.param("usr_pw"))) {
					request.setCookie("usr_id=" + request.param("usr_id"));
					request.exchange.getResponseHeaders().set("Location", request.param("forwardingUrl"));
					GroupServer.send(request.exchange, 302, "text/html", new byte[0]);
					return null;
				}
				error = "<p>Wrong user id or password.</p>";
			}
			String page = "<html><body><h3>Login</h3>" + error + "<form method=\"post\">"
					+ "<input name=\"usr_id\"/><input type=\"password\" name=\"usr_pw\"/>"
					+ "<input type=\"submit\" value=\"Login\"/></form></body></html>";
			GroupServer.send(request.exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			return null;
		});

		server.on(URL.LOGOUT_USER, request -> {
			request.setCookie("usr_id=; Max-Age=0");
			return GroupServer.result("000", "");
		});
	}
}
