/*
 * Stand-in for the logistics web service (shwl.aspx) that the real app talks to, which cannot be
 * had here: a small working replacement for runs and tests (protocol: ../shared/protocol.md).
 *
 * Two servers behind one protocol:
 * - the licence server (databases HTG and HTGDIST): a licence check that always refuses, in the
 *   exact format the app parses;
 * - the customer service (database and command names from customer.properties): every reply is
 *   computed from that data file and from the state stored by earlier requests.
 * Literals are those of src/main/res/values/strings.xml.
 */
package it.htg.htghub.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class WebServiceStub {

    private static final String L_1 = "L_1";
    private static final String SI = "SI";
    private static final String NO = "NO";
    private static final String DB_HTG = "HTG";
    private static final String DB_HTG_DISTRIBUTORE = "HTGDIST";
    private static final String CMD_PIN = "@PLM.PIN.E01";
    private static final String CMD_INS_MAT = "@PLM.MAT.E02";
    private static final String CMD_CFG = "@PLM.CFG.E03";
    private static final String CMD_PIN_LOGOUT = "@PLM.PIN.E04";
    private static final String CMD_MAIL = "@PLM.MAIL.E05";
    private static final String LICENZA_RIFIUTATA = "PIN NON VALIDO O LICENZA NON DISPONIBILE";
    private static final String SPE_ANNULLATA = "SPEDIZIONE ANNULLATA";
    private static final String BRD_NON_TROVATO = "BORDERO NON TROVATO";
    private static final String SEDE_NON_RICONOSCIUTA = "CODICE SEDE NON RICONOSCIUTO";
    private static final String DATA_FILE = "customer.properties";
    private static final String DATA_PATH = "stubs/server/it/htg/htghub/stub/" + DATA_FILE;

    private final HttpServer server;
    private final Properties data = new Properties();
    /** command name → its key in the data file (CMDANL, CMDREPA, …). */
    private final Map<String, String> commands = new HashMap<>();

    private final Map<String, String> reads = new LinkedHashMap<>();
    private final Set<String> arrivals = new LinkedHashSet<>();
    private final Set<String> closures = new LinkedHashSet<>();
    private final Map<String, String> epal = new HashMap<>();

    /** Serves the data file at stubs/server/… under the working dir (the project's root). */
    public WebServiceStub(int port) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(DATA_PATH), StandardCharsets.UTF_8)) {
            data.load(r);
        }
        for (String key : Arrays.asList("CHKMAT", "CMDANL", "CMDOPE", "CMDBRD", "CONFERMALETTURA",
                "CMDBRDARR", "CMDBRDDST", "WSCHKENTUSC", "CMDREPA", "CMDModifyEpal", "CMDCOLIST",
                "SEDINV", "CMDVISSCHSPE", "CMDASSOPMIX", "CMDASSOGATE")) {
            commands.put(data.getProperty(key, ""), key);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Confirmed reads, one per segnacollo+operation+istante: the fields received joined by "|". */
    public synchronized List<String> confirmedReads() {
        return new ArrayList<>(reads.values());
    }

    /** Line arrivals: dev|bordereau|porta|percent. */
    public synchronized List<String> arrivals() {
        return new ArrayList<>(arrivals);
    }

    /** Line closures: dev|sede|autista|targa|sigillo|porta|percent. */
    public synchronized List<String> closures() {
        return new ArrayList<>(closures);
    }

    /** Current EPAL count of the parcel's shipment, null for an unknown parcel. */
    public synchronized String epalCount(String segnacollo) {
        String[] spe = shipment(segnacollo);
        return spe == null ? null : epal.getOrDefault(spe[0], spe[5]);
    }

    public static void main(String[] args) throws IOException {
        WebServiceStub stub = new WebServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        stub.start();
        System.out.println("[stub] listening on " + stub.baseUrl() + "/shwl.aspx");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String command = query.getOrDefault("command", "");
        List<String> fields = Arrays.asList(query.getOrDefault("params", "").split("\u00a7", -1));
        String[] reply;
        if (!"/shwl.aspx".equals(exchange.getRequestURI().getPath())) {
            reply = no("RISORSA " + exchange.getRequestURI().getPath() + " SCONOSCIUTA");
        } else {
            reply = answer(query.getOrDefault("database", ""), command, fields);
        }
        System.out.println("[stub] " + command + " " + fields + " -> " + reply[2]);
        byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply[0] + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Splits the raw query on '&' and form-decodes each value as UTF-8. A § sent as raw UTF-8
     * bytes reaches us decoded as latin-1 and is put right first; a lone latin-1 %A7 is accepted.
     */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        if (!raw.chars().allMatch(c -> c < 128)) {
            String utf8 = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (!utf8.contains("\uFFFD")) {
                raw = utf8;
            }
        }
        raw = raw.replaceAll("(?i)(?<!%C2)%A7", "%C2%A7");
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** Reply as {content type, body, outcome}. */
    private synchronized String[] answer(String database, String command, List<String> f) {
        if (DB_HTG.equals(database) || DB_HTG_DISTRIBUTORE.equals(database)) {
            return licence(command, f);
        }
        if (!database.equals(data.getProperty("DB"))) {
            return no("DATABASE " + database + " SCONOSCIUTO");
        }
        String key = commands.getOrDefault(command, "");
        String dev = field(f, 0);
        switch (key) {
            case "CHKMAT":
                return contains("DEVICES", dev) ? row("E_101", SI, "E_102", "DISPOSITIVO " + dev + " AUTORIZZATO")
                        : no("DISPOSITIVO " + dev + " NON AUTORIZZATO");
            case "CMDANL": {
                List<String[]> rows = new ArrayList<>();
                for (Map.Entry<String, String> e : table("TAB." + field(f, 0).trim() + ".").entrySet()) {
                    rows.add(new String[]{"E_1", e.getKey(), "E_2", e.getValue()});
                }
                return xml(rows, rows.size() + " rows");
            }
            case "CMDOPE": {
                String[] ope = record("OPE.", field(f, 1));
                if (ope == null) {
                    return no("OPERATORE " + field(f, 1) + " SCONOSCIUTO");
                }
                return SI.equals(ope[1]) ? row("E_101", SI, "E_102", ope[0], "E_103", now())
                        : no("OPERATORE " + field(f, 1) + " NON ABILITATO");
            }
            case "CONFERMALETTURA": {
                if (f.size() != 15 && f.size() != 13) {
                    return no("NUMERO PARAMETRI ERRATO: " + f.size());
                }
                String collo = field(f, 3);
                String[] spe = shipment(collo);
                if (spe == null) {
                    return no("COLLO " + collo + " SCONOSCIUTO");
                }
                if (SI.equals(spe[6])) {
                    return no("COLLO " + collo + ": " + SPE_ANNULLATA + " " + spe[0]);
                }
                reads.put(collo.trim() + "|" + field(f, 1) + "|" + field(f, 2), String.join("|", f));
                return row("E_101", SI, "E_102", collo, "E_103", "TRACCIA COLLO REGISTRATA",
                        "E_104", "ESITO SPEDIZIONE " + spe[0] + " AGGIORNATO");
            }
            case "CMDBRDARR":
                if (record("BRD.", field(f, 1)) == null) {
                    return no(BRD_NON_TROVATO + ": " + field(f, 1));
                }
                arrivals.add(String.join("|", f));
                return row("E_101", SI, "E_102", "ARRIVO " + field(f, 1) + " REGISTRATO PORTA " + field(f, 2));
            case "CMDBRDDST":
                if (!contains("SEDI", field(f, 1))) {
                    return no(SEDE_NON_RICONOSCIUTA + ": " + field(f, 1));
                }
                closures.add(String.join("|", f));
                return row("E_101", SI, "E_102", "LINEA CHIUSA PER " + field(f, 1) + " PORTA " + field(f, 5));
            case "WSCHKENTUSC":
                if (record("BRD.", field(f, 1)) == null) {
                    return no(BRD_NON_TROVATO + ": " + field(f, 1));
                }
                return row("E_101", SI, "E_102", "MOVIMENTO " + field(f, 3) + " " + field(f, 1) + " REGISTRATO");
            case "CMDREPA": {
                String[] spe = shipment(field(f, 1));
                if (spe == null) {
                    return no("COLLO " + field(f, 1) + " SCONOSCIUTO");
                }
                return row("E_101", SI, "E_102", spe[1], "E_103", epal.getOrDefault(spe[0], spe[5]),
                        "E_104", spe[0], "E_105", spe[2], "E_106", spe[3], "E_107", spe[4]);
            }
            case "CMDModifyEpal": {
                String[] spe = shipment(field(f, 1));
                String count = field(f, 2).trim();
                if (spe == null) {
                    return no("COLLO " + field(f, 1) + " SCONOSCIUTO");
                }
                if (!count.matches("\\d{1,9}")) {
                    return no("NUMERO EPAL NON VALIDO: " + count);
                }
                count = String.valueOf(Integer.parseInt(count));
                String old = epal.getOrDefault(spe[0], spe[5]);
                epal.put(spe[0], count);
                return row("E_101", SI, "E_102", "EPAL SPEDIZIONE " + spe[0] + " AGGIORNATI DA " + old + " A " + count,
                        "E_103", "SPEDIZIONE " + spe[0] + ": EPAL " + count, "E_104", "COMMITTENTE " + spe[2],
                        "E_105", "OPERAZIONE ESEGUITA DA " + dev);
            }
            case "":
                return no("COMANDO " + command + " SCONOSCIUTO");
            default:
                return no("COMANDO " + command + " NON GESTITO DAL SERVIZIO");
        }
    }

    /** The licence server: it always refuses. */
    private static String[] licence(String command, List<String> f) {
        switch (command) {
            case CMD_PIN:
                return json("risultato_server", NO, "messaggio_server", LICENZA_RIFIUTATA,
                        "configurazioni_cliente", "[]", "cliente", "", "servizio", "",
                        "licenze_cur", "0", "maxlicenze", "0");
            case CMD_INS_MAT:
                return json("risultato", NO, "messaggio", LICENZA_RIFIUTATA, "in_trasmissione", NO);
            case CMD_PIN_LOGOUT:
                return json("risultato_server", NO, "messaggio_server", LICENZA_RIFIUTATA, "matricola", field(f, 0));
            case CMD_CFG:
                return xml(new ArrayList<>(), "no configuration");
            case CMD_MAIL:
                return no(LICENZA_RIFIUTATA);
            default:
                return no("COMANDO " + command + " SCONOSCIUTO");
        }
    }

    /** Shipment of a parcel: {number, internal code, committente, note, speidf, EPAL, cancelled}. */
    private String[] shipment(String segnacollo) {
        String number = data.getProperty("COL." + segnacollo.trim());
        String[] spe = number == null ? null : record("SPE.", number);
        if (spe == null) {
            return null;
        }
        String[] out = new String[7];
        out[0] = number;
        System.arraycopy(spe, 0, out, 1, Math.min(6, spe.length));
        return out;
    }

    private String[] record(String prefix, String code) {
        String value = data.getProperty(prefix + code.trim());
        return value == null ? null : value.split(";", -1);
    }

    private boolean contains(String listKey, String code) {
        return Arrays.asList(data.getProperty(listKey, "").split(",")).contains(code.trim());
    }

    /** Rows of a lookup table, in code order. */
    private Map<String, String> table(String prefix) {
        Map<String, String> rows = new TreeMap<>();
        for (String name : data.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                rows.put(name.substring(prefix.length()), data.getProperty(name));
            }
        }
        return rows;
    }

    private static String field(List<String> f, int i) {
        return i < f.size() ? f.get(i) : "";
    }

    private static String now() {
        return new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
    }

    private static String[] no(String reason) {
        return row("E_101", NO, "E_102", reason);
    }

    private static String[] row(String... tagsAndValues) {
        List<String[]> rows = new ArrayList<>();
        rows.add(tagsAndValues);
        return xml(rows, tagsAndValues[1] + " " + tagsAndValues[3]);
    }

    private static String[] xml(List<String[]> rows, String outcome) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><" + L_1 + ">");
        for (String[] r : rows) {
            sb.append("<R_65535_0>");
            for (int i = 0; i < r.length; i += 2) {
                sb.append('<').append(r[i]).append('>').append(escapeXml(r[i + 1])).append("</").append(r[i]).append('>');
            }
            sb.append("</R_65535_0>");
        }
        return new String[]{"text/xml", sb.append("</").append(L_1).append('>').toString(), outcome};
    }

    private static String[] json(String... keysAndValues) {
        StringBuilder sb = new StringBuilder("{\"" + L_1 + "\":[{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            sb.append(i > 0 ? "," : "").append('"').append(keysAndValues[i]).append("\":\"")
                    .append(escapeJson(keysAndValues[i + 1])).append('"');
        }
        return new String[]{"application/json", sb.append("}]}").toString(), keysAndValues[1] + " " + keysAndValues[3]};
    }

    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String escapeJson(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
