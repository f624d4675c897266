package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * The sign-in check, /login/verify_credentials.aspx: fields username and password. A known user
 * gets "OK", or with mode=details one JSON line with email, screenname and usrid; anyone else
 * gets "ERROR".
 */
class LoginHandler implements HttpHandler {

    private final Users users;

    LoginHandler(Users users) {
        this.users = users;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubServer.form(exchange);
        String[] user = users.check(form.get("username"), form.get("password"));
        if (user == null) {
            StubServer.reply(exchange, 401, "text/plain", "ERROR\n");
        } else if ("details".equals(form.get("mode"))) {
            StubServer.reply(exchange, 200, "application/json",
                    StubServer.json("email", user[2], "screenname", user[3], "usrid", user[4]) + "\n");
        } else {
            StubServer.reply(exchange, 200, "text/plain", "OK\n");
        }
    }
}
