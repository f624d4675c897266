package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The accounts the stand-in sign-in accepts, read from its data file users.txt. */
class Users {

    /** login -> {login, password, email, screenname, usrid} */
    private final Map<String, String[]> byLogin = new HashMap<>();

    static Users load() throws IOException {
        Users users = new Users();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Users.class.getResourceAsStream("users.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    String[] fields = line.split(";", -1);
                    users.byLogin.put(fields[0], fields);
                }
            }
        }
        return users;
    }

    /** The user's fields when login and password match, otherwise null. */
    String[] check(String login, String password) {
        String[] user = login == null ? null : byLogin.get(login);
        return user != null && user[1].equals(password) ? user : null;
    }
}
