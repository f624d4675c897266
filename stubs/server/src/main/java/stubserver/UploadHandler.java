package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The form upload, /waarnemingen/upload: a multipart/form-data POST. Each file it carries is
 * stored in a folder of its own under the given folder (1/, 2/, ... in order of arrival); the
 * answer is 200, or 400 when the request holds no file.
 */
class UploadHandler implements HttpHandler {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]+)\"");

    private final File folder;
    private final AtomicInteger count = new AtomicInteger();

    UploadHandler(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher boundary = BOUNDARY.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        int stored = 0;
        if (boundary.find()) {
            // ISO-8859-1 maps each byte to one char and back, so file contents stay as sent
            String text = "\r\n" + new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("\r\n--" + boundary.group(1)))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                Matcher name = FILENAME.matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
                if (name.find()) {
                    File own = new File(folder, String.valueOf(count.incrementAndGet()));
                    own.mkdirs();
                    Files.write(new File(own, new File(name.group(1)).getName()).toPath(),
                            part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
                    stored++;
                }
            }
        }
        StubServer.reply(exchange, stored > 0 ? 200 : 400, "text/plain", stored > 0 ? "OK\n" : "no file\n");
    }
}
