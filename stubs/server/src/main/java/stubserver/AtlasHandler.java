package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The atlas taxa web services: soortgroepen.aspx (the species groups), soortenlijst.aspx
 * ?soortgroepid=X (the species of a group) and codevelden.aspx (the code fields). Each answers a
 * JSON array built from its data file (soortgroepen.txt, soorten.txt, codevelden.txt), read anew
 * for every request: from the folder the property "atlas.data" names when the file is there,
 * otherwise from the server's own copy.
 */
class AtlasHandler implements HttpHandler {

    private final String bestand;
    private final String[] velden;

    private AtlasHandler(String bestand, String... velden) {
        this.bestand = bestand;
        this.velden = velden;
    }

    static AtlasHandler soortgroepen() {
        return new AtlasHandler("soortgroepen.txt", "soortgroepid", "soortgroep", "organisatie", "lastupdated");
    }

    /** The first field of a line in soorten.txt is the group the species belongs to. */
    static AtlasHandler soortenlijst() {
        return new AtlasHandler("soorten.txt", null, "soortnummer", "wetnaam", "nednaam", "identity", "zzz", "speciesmessage", "nietpubliek");
    }

    static AtlasHandler codevelden() {
        return new AtlasHandler("codevelden.txt", "soortgroepid", "veldnaam", "beschrijving", "volgorde", "identity");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String groep = StubServer.form(exchange).get("soortgroepid");
        if (velden[0] == null && groep == null) {
            StubServer.reply(exchange, 400, "text/plain", "soortgroepid ontbreekt\n");
            return;
        }
        StringBuilder json = new StringBuilder("[");
        for (String regel : regels()) {
            String[] waarden = regel.split(";", -1);
            if (velden[0] == null && !waarden[0].equals(groep)) {
                continue;
            }
            List<String> paren = new ArrayList<>();
            for (int i = 0; i < velden.length; i++) {
                if (velden[i] != null) {
                    paren.add(velden[i]);
                    paren.add(waarden[i]);
                }
            }
            json.append(json.length() == 1 ? "" : ",").append(StubServer.json(paren.toArray(new String[0])));
        }
        StubServer.reply(exchange, 200, "application/json", json.append("]\n").toString());
    }

    private List<String> regels() throws IOException {
        File eigen = new File(System.getProperty("atlas.data", ""), bestand);
        String tekst;
        if (System.getProperty("atlas.data") != null && eigen.isFile()) {
            tekst = new String(Files.readAllBytes(eigen.toPath()), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = AtlasHandler.class.getResourceAsStream(bestand);
                 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                tekst = scanner.hasNext() ? scanner.next() : "";
            }
        }
        List<String> regels = new ArrayList<>();
        for (String regel : tekst.split("\r?\n")) {
            if (!regel.trim().isEmpty() && !regel.startsWith("#")) {
                regels.add(regel);
            }
        }
        return regels;
    }
}
