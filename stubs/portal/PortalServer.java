/*
 * Stand-in for the ScrollMiz portal server (the ScrollmizServlet behind the app's "_AOMC" URLs),
 * which can't be had. It is a plain Java SE 17 program (JDK only: com.sun.net.httpserver,
 * javax.xml, javax.imageio) that answers the app's PortalMessage requests from its own data files
 * under stubs/portal/data/ and from what it stores while it runs (in memory only: mail sent,
 * Facebook uploads and notifications, PadMiz requests; a restart starts from the data files again).
 *
 * Facebook is a sign-in service: the RQ_SMFB answers here are a plain stand-in built from
 * data/facebook.xml, not a Facebook connection.
 *
 * Start it from the project root (the data directory defaults to stubs/portal/data):
 *     java stubs/portal/PortalServer.java [port]
 * Options: the port as first argument or -Dportal.port=N (default 8080; it listens on 127.0.0.1),
 * -Dportal.data=DIR (data directory), -Dportal.longpoll=S (longest RQ_PEM wait, default 5 s).
 * The app reaches it through its own setting: server choice "L" = L_PATH http://localhost:8080/ScrollmizServer/.
 *
 * POST to any path ending "_AOMC": body = PortalMessage bytes (DataOutputStream: UTF command,
 * UTF status, UTF user, int part count, per part int length (-1 = none) + bytes, int item count,
 * per item UTF). The command is read from part 0's request XML (HEADER/CMD), the fields from BODY.
 * The reply uses the same envelope: status = reply code, part 0 = MESSAGE/GROUP/BODY XML,
 * binary parts (images) after it, items for RQ_C_ITEM_REQUEST. Commands: see dispatch(); those
 * only the hub sends (RQ_SEM send mail, RQ_C_CONTACTS, RQ_PADMIZ_*, RQ_TWITTER_*) are
 * this stand-in's names for the hub's requests.
 * GET: files under data/www/ (RSS feeds, help pages) and data/images/, with or without the
 * /ScrollmizServer/ prefix; a directory gives its index.html.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PortalServer {

    /** The fields of a listing in a search result, in the app's order (unnamed/ListingKeys). */
    static final String[] LISTING_KEYS = {"address", "agent", "blocksize", "id", "thumbnail", "latitude",
            "longitude", "bathrooms", "bedrooms", "ensuites", "garages", "price", "sold", "under-offer"};

    static Path data;
    static long longPollMillis;
    /** Mailboxes by account uid; guarded by MAIL. */
    static final Map<String, List<Mail>> MAILBOXES = new HashMap<>();
    static final Object MAIL = new Object();
    static long lastMailTime;
    /** Stored Facebook uploads (photo bytes) and notifications (text to friends). */
    static final List<byte[]> FB_UPLOADS = new ArrayList<>();
    static final List<String> FB_NOTES = new ArrayList<>();
    /** Stored PadMiz requests and Twitter messages, by service name. */
    static final Map<String, List<String>> MESSAGES = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("portal.port", 8080);
        String dir = System.getProperty("portal.data");
        data = Path.of(dir != null ? dir : Files.isDirectory(Path.of("stubs/portal/data")) ? "stubs/portal/data" : "data");
        longPollMillis = Long.getLong("portal.longpoll", 5) * 1000;
        seedMail();
        seedMessages("PADMIZ", "padmiz.txt");
        seedMessages("TWITTER", "twitter.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PortalServer::exchange);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Portal stand-in on http://127.0.0.1:" + port + "/ (data: " + data.toAbsolutePath().normalize() + ")");
    }

    // ------------------------------------------------------------------ HTTP plumbing

    static void exchange(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("POST") && path.endsWith("_AOMC")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                byte[] reply = portal(body, ex.getRequestHeaders().getFirst("Host"));
                send(ex, 200, "application/octet-stream", reply);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                serveFile(ex, path);
            } else {
                send(ex, 405, "text/plain", "Method not allowed\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", ("Server error: " + t + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    /** GET: data/www/<path> or data/images/<name>; the /ScrollmizServer prefix is optional. */
    static void serveFile(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/ScrollmizServer/") || path.equals("/ScrollmizServer")) path = path.substring(16);
        String rel = path.replaceFirst("^/+", "");
        Path file = rel.startsWith("images/") ? data.resolve(rel) : data.resolve("www").resolve(rel);
        file = file.normalize();
        if (Files.isDirectory(file)) file = file.resolve("index.html");
        if (!file.startsWith(data.normalize()) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", ("Not found: " + path + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".xml") || name.endsWith(".rss") ? "text/xml"
                : name.endsWith(".html") || name.endsWith(".htm") ? "text/html"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "text/plain";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    // ------------------------------------------------------------------ the PortalMessage envelope

    /** The wire envelope, as unnamed/PortalMessage reads and writes it. */
    static final class Msg {
        String command, status, user;
        List<byte[]> parts = new ArrayList<>();
        List<String> items = new ArrayList<>();

        static Msg read(byte[] bytes) throws IOException {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            Msg m = new Msg();
            m.command = in.readUTF();
            m.status = in.readUTF();
            m.user = in.readUTF();
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                int len = in.readInt();
                byte[] b = null;
                if (len >= 0) {
                    b = new byte[len];
                    in.readFully(b);
                }
                m.parts.add(b);
            }
            int items = in.available() >= 4 ? in.readInt() : 0;
            for (int i = 0; i < items; i++) m.items.add(in.readUTF());
            return m;
        }

        byte[] write() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(command == null ? "" : command);
            out.writeUTF(status == null ? "" : status);
            out.writeUTF(user == null ? "" : user);
            out.writeInt(parts.size());
            for (byte[] b : parts) {
                out.writeInt(b == null ? -1 : b.length);
                if (b != null) out.write(b);
            }
            out.writeInt(items.size());
            for (String s : items) out.writeUTF(s);
            out.flush();
            return bytes.toByteArray();
        }

        byte[] part(int i) {
            return i < parts.size() ? parts.get(i) : null;
        }
    }

    /** One request: its command, BODY fields (in order) and the envelope. */
    static final class Req {
        String cmd = "";
        final Map<String, String> f = new LinkedHashMap<>();
        Msg msg;
        String base;

        String get(String key) {
            String v = f.get(key);
            return v == null ? "" : v;
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** One reply: status code, BODY fields, binary parts 1..n, text items. */
    static final class Rep {
        String status = "OK";
        final Map<String, String> body = new LinkedHashMap<>();
        final List<byte[]> bins = new ArrayList<>();
        final List<String> items = new ArrayList<>();
        /** Extra whole XML parts (RQ_C_ITEM_REQUEST sends four); when set, part 0 is taken from here. */
        final List<String> xmlParts = new ArrayList<>();

        Rep put(String k, Object v) {
            body.put(k, String.valueOf(v));
            return this;
        }

        static Rep err(String text) {
            Rep r = new Rep().put("DATA", text);
            r.status = "ERR";
            return r;
        }
    }

    static byte[] portal(byte[] body, String host) throws Exception {
        Msg in = Msg.read(body);
        Req req = new Req();
        req.msg = in;
        req.base = "http://" + (host == null ? "localhost:8080" : host) + "/ScrollmizServer/";
        Rep rep;
        try {
            Element root = parseXml(new String(in.part(0), StandardCharsets.UTF_8));
            for (Element o : elements(root, "object")) {
                for (Element f : elements(o, "f")) {
                    if (o.getAttribute("n").equals("HEADER") && f.getAttribute("n").equals("CMD")) req.cmd = f.getTextContent().trim();
                    if (o.getAttribute("n").equals("BODY")) req.f.put(f.getAttribute("n"), f.getTextContent());
                }
            }
            rep = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace();
            rep = Rep.err("Portal error: " + e.getMessage());
        }
        System.out.println(new Date() + " " + (req.cmd.isEmpty() ? in.command : req.cmd)
                + (req.f.containsKey("FBC") ? "/" + req.get("FBC") : "") + " -> " + rep.status);
        Msg out = new Msg();
        out.command = in.command;
        out.user = in.user;
        out.status = rep.status;
        if (rep.xmlParts.isEmpty()) out.parts.add(replyXml(req.cmd, rep.body).getBytes(StandardCharsets.UTF_8));
        for (String x : rep.xmlParts) out.parts.add(x.getBytes(StandardCharsets.UTF_8));
        out.parts.addAll(rep.bins);
        out.items.addAll(rep.items);
        return out.write();
    }

    static String replyXml(String cmd, Map<String, String> body) {
        StringBuilder s = new StringBuilder("<collections><collection n='MESSAGE'><group n='GROUP'><object n='HEADER'><f n='CMD'>")
                .append(esc(cmd)).append("</f></object><object n='BODY'>");
        for (Map.Entry<String, String> e : body.entrySet())
            s.append("<f n='").append(esc(e.getKey())).append("'>").append(esc(e.getValue())).append("</f>");
        return s.append("</object></group></collection></collections>").toString();
    }

    static Rep dispatch(Req r) throws Exception {
        switch (r.cmd) {
            case "RQ_C_QUERY": return new Rep().put("DATA", read("forms/query.xml"));
            case "RQ_C_WEB": return new Rep().put("DATA", read("forms/web.xml"));
            case "RQ_C_TERMS": return new Rep().put("DATA", read("terms.txt"));
            case "RQ_C_SUB": return new Rep().put("DATA", read("suburbs.txt").replaceAll("\r", "").replaceAll("\n\n+", "\n").trim() + "\n");
            case "RQ_C_EMAIL": return emailAccounts();
            case "RQ_C_CONTACTS": return contacts();
            case "RQ_C_SERACH": return search(r);
            case "RQ_C_ITEM_REQUEST": return listingDetail(r);
            case "RQ_IMG": return imageReply(imageName(r.get("URL")), r.num("IW", 0), r.num("IH", 0), "OK");
            case "RQ_PEM": return pushMail(r);
            case "RQ_PEMA": return mailPart(r, r.get("AFN"), true);
            case "RQ_PEMI": return mailPart(r, r.get("IFN"), false);
            case "RQ_TPEM": return new Rep().put("DATA", "Push mail session ended for " + r.get("EUID"));
            case "RQ_SEM": return sendMail(r);
            case "RQ_SMFB": return facebook(r);
            case "RQ_PADMIZ_REQ": return storeMessage("PADMIZ", r);
            case "RQ_PADMIZ_SEARCH": return searchMessages("PADMIZ", r.get("TXT"), 0);
            case "RQ_TWITTER_SEARCH": return searchMessages("TWITTER", r.get("TXT"), 0);
            case "RQ_TWITTER_LATEST": return searchMessages("TWITTER", "", r.num("COUNT", 10));
            default: return Rep.err("Unknown portal command '" + r.cmd + "'");
        }
    }

    // ------------------------------------------------------------------ configs, accounts, contacts

    /** RQ_C_EMAIL: the email accounts as a MessageBuilder document (COUNT, i_NAME, i_UID, i_ADDRESS). */
    static Rep emailAccounts() throws Exception {
        Map<String, String> b = new LinkedHashMap<>();
        List<Element> accounts = elements(dataXml("accounts.xml"), "account");
        b.put("COUNT", String.valueOf(accounts.size()));
        for (int i = 0; i < accounts.size(); i++) {
            b.put(i + "_NAME", accounts.get(i).getAttribute("name"));
            b.put(i + "_UID", accounts.get(i).getAttribute("uid"));
            b.put(i + "_ADDRESS", accounts.get(i).getAttribute("address"));
        }
        return new Rep().put("DATA", replyXml("RQ_C_EMAIL", b));
    }

    /** RQ_C_CONTACTS: the contacts as the app's CONTACTS document (AddressBook.importContacts). */
    static Rep contacts() throws Exception {
        List<Element> list = elements(dataXml("contacts.xml"), "contact");
        StringBuilder s = new StringBuilder("<collections><collection n='CONTACTS'><group n='HEADER'><object n='INFO'><f n='CNT'>")
                .append(list.size()).append("</f></object></group><group n='DATA'>");
        for (int i = 0; i < list.size(); i++) {
            Element c = list.get(i);
            s.append("<object n='").append(i + 1).append("'><f n='NAME'>").append(esc(c.getAttribute("name")))
                    .append("</f><f n='EMAIL'>").append(esc(mailAddr(c.getAttribute("email"))))
                    .append("</f><f n='PHONE'>").append(esc(c.getAttribute("phone"))).append("</f></object>");
        }
        return new Rep().put("DATA", s.append("</group></collection></collections>").toString());
    }

    // ------------------------------------------------------------------ property search

    /**
     * RQ_C_SERACH: YML is the web form document (C/1/D/<key>) the search form filled in;
     * data/search-keys.txt says which key filters which listing field. Keys "start"/"rows" page.
     */
    static Rep search(Req r) throws Exception {
        Map<String, String> web = new HashMap<>();
        try {
            for (Element f : elements(parseXml(r.get("YML")), "f")) web.put(f.getAttribute("n"), f.getTextContent().trim());
        } catch (Exception e) {
            web.put("text", r.get("YML").trim()); // not a form document: a plain text search on the address
        }
        Map<String, List<String>> flagsOn = new HashMap<>(), flagsAll = new HashMap<>();
        List<String[]> tests = new ArrayList<>();
        int start = 1, rows = 100;
        for (String line : read("search-keys.txt").split("\n")) {
            String[] w = line.trim().split("\\s+");
            if (w.length < 2 || w[0].startsWith("#")) continue;
            String v = web.getOrDefault(w[0], "");
            if (w[1].equals("start") || w[1].equals("rows")) {
                try {
                    if (w[1].equals("start")) start = Math.max(1, Integer.parseInt(v)); else rows = Integer.parseInt(v);
                } catch (NumberFormatException ignored) {
                }
            } else if (w.length >= 4 && w[2].equals("flag")) {
                flagsAll.computeIfAbsent(w[1], k -> new ArrayList<>()).add(w[3]);
                if (v.equalsIgnoreCase("Y")) flagsOn.computeIfAbsent(w[1], k -> new ArrayList<>()).add(w[3]);
            } else if (w.length >= 3 && !v.isEmpty() && !v.equalsIgnoreCase("ANY")) {
                tests.add(new String[]{w[1], w[2], v});
            }
        }
        if (web.containsKey("text") && !web.get("text").isEmpty()) tests.add(new String[]{"address", "has", web.get("text")});
        StringBuilder s = new StringBuilder("<results>");
        int found = 0, sent = 0;
        for (Element l : elements(dataXml("listings.xml"), "listing")) {
            boolean ok = true;
            for (String[] t : tests) ok &= test(field(l, t[0]), t[1], t[2]);
            for (String fld : flagsAll.keySet()) {
                List<String> on = flagsOn.getOrDefault(fld, List.of());
                if (!on.isEmpty() && on.size() < flagsAll.get(fld).size()) ok &= on.stream().anyMatch(field(l, fld)::equalsIgnoreCase);
            }
            if (!ok || ++found < start || (rows > 0 && sent >= rows)) continue;
            sent++;
            s.append("<listing>");
            for (String k : LISTING_KEYS) {
                String v = field(l, k);
                if (k.equals("thumbnail") && !v.isEmpty()) v = r.base + "images/" + v;
                if (k.equals("price")) v = String.format(Locale.ROOT, "%,d", parseLong(v));
                s.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>');
            }
            s.append("</listing>");
        }
        return new Rep().put("DATA", s.append("</results>").toString()).put("COUNT", found);
    }

    static boolean test(String have, String op, String want) {
        switch (op) {
            case "eq": return have.equalsIgnoreCase(want);
            case "has": return have.toLowerCase(Locale.ROOT).contains(want.toLowerCase(Locale.ROOT));
            case "min": return parseLong(have) >= parseLong(want);
            case "max": return parseLong(have) <= parseLong(want);
            default: return true;
        }
    }

    static long parseLong(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    /** A listing field: an attribute (id, suburb, ...) or a child element's text; agent = the agent's name. */
    static String field(Element l, String name) {
        if (l.hasAttribute(name)) return l.getAttribute(name);
        Element c = child(l, name);
        if (c == null) return "";
        return c.hasAttribute("name") ? c.getAttribute("name") : c.getTextContent().trim();
    }

    /**
     * RQ_C_ITEM_REQUEST (MESSAGE = listing id): part 0 listing info and agent (BODY AGENT_*),
     * part 1 images (IMAGE_COUNT, IMAGE1..n), part 2 contact config (PRIMARY_CONTACT_*, and
     * SECONDARY_CONTACT_* from a second contact element, else empty),
     * part 3 images that the server lacks (BROKEN_COUNT, BROKENn); items = the page's text segments.
     */
    static Rep listingDetail(Req r) throws Exception {
        String id = r.get("MESSAGE").trim();
        Element l = null;
        for (Element e : elements(dataXml("listings.xml"), "listing")) if (e.getAttribute("id").equals(id)) l = e;
        if (l == null) return Rep.err("No listing with id '" + id + "'");
        Rep rep = new Rep();
        Map<String, String> info = new LinkedHashMap<>(), images = new LinkedHashMap<>(), config = new LinkedHashMap<>(), broken = new LinkedHashMap<>();
        for (String k : LISTING_KEYS) info.put(k.toUpperCase(Locale.ROOT).replace('-', '_'), field(l, k));
        Element agent = child(l, "agent"), contact = child(l, "contact");
        for (String k : new String[]{"name", "address", "email", "fax", "phone", "type"})
            info.put("AGENT_" + k.toUpperCase(Locale.ROOT), agent == null ? "" : agent.getAttribute(k));
        for (String k : new String[]{"id", "email", "mobile", "name", "phone"})
            config.put("PRIMARY_CONTACT_" + k.toUpperCase(Locale.ROOT), contact == null ? "" : contact.getAttribute(k));
        List<Element> contacts = elements(l, "contact");
        for (String k : new String[]{"id", "email", "mobile", "name", "phone"})
            config.put("SECONDARY_CONTACT_" + k.toUpperCase(Locale.ROOT), contacts.size() < 2 ? "" : contacts.get(1).getAttribute(k));
        String[] pics = field(l, "images").isEmpty() ? new String[0] : field(l, "images").split("\\s+");
        images.put("IMAGE_COUNT", String.valueOf(pics.length));
        int nBroken = 0;
        for (int i = 0; i < pics.length; i++) {
            images.put("IMAGE" + (i + 1), r.base + "images/" + pics[i]);
            if (!Files.isRegularFile(data.resolve("images").resolve(pics[i]))) broken.put("BROKEN" + (++nBroken), pics[i]);
        }
        broken.put("BROKEN_COUNT", String.valueOf(nBroken));
        rep.xmlParts.add(replyXml(r.cmd, info));
        rep.xmlParts.add(replyXml(r.cmd, images));
        rep.xmlParts.add(replyXml(r.cmd, config));
        rep.xmlParts.add(replyXml(r.cmd, broken));
        // The page: main photo, address, price, icons with counts, description, agent link.
        if (pics.length > 0) rep.items.add("<img src=\"" + r.base + "images/" + pics[0] + "\">");
        rep.items.add(field(l, "address"));
        rep.items.add("$" + String.format(Locale.ROOT, "%,d", parseLong(field(l, "price"))));
        rep.items.add("Features: <icon>href=\"MOBILE_BEDROOM_ICON\" " + field(l, "bedrooms") + " <icon>href=\"MOBILE_BATHROOM_ICON\" "
                + field(l, "bathrooms") + " <icon>href=\"MOBILE_GARAGE_ICON\" " + field(l, "garages") + " garage(s)");
        rep.items.add(field(l, "description").replaceAll("\\s+", " "));
        if (agent != null && !agent.getAttribute("web").isEmpty())
            rep.items.add("<a href=\"" + agent.getAttribute("web") + "\">Agent: " + agent.getAttribute("name") + "</a>");
        return rep;
    }

    // ------------------------------------------------------------------ images

    /** The data/images file an image URL or name points at: its last path segment. */
    static String imageName(String url) {
        String s = url.trim().replaceFirst("[?#].*$", "");
        return s.substring(s.lastIndexOf('/') + 1);
    }

    static Rep imageReply(String name, int w, int h, String status) throws IOException {
        Path file = data.resolve("images").resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(data.resolve("images").normalize()) || !Files.isRegularFile(file))
            return Rep.err("No image '" + name + "'");
        Rep r = new Rep().put("NAME", name);
        r.status = status;
        r.bins.add(scale(Files.readAllBytes(file), w, h));
        return r;
    }

    /** Scales an image to fit within w x h (keeping its shape), as PNG; w or h <= 0 keeps its size. */
    static byte[] scale(byte[] src, int w, int h) throws IOException {
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(src));
        if (in == null) throw new IOException("not an image");
        double f = w > 0 && h > 0 ? Math.min((double) w / in.getWidth(), (double) h / in.getHeight()) : 1;
        int tw = Math.max(1, (int) Math.round(in.getWidth() * f)), th = Math.max(1, (int) Math.round(in.getHeight() * f));
        BufferedImage out = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(in, 0, 0, tw, th, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ mail

    /** One stored mail: receive time (R_LTS), its EMAIL document, attachment texts and images by name. */
    static final class Mail {
        long time;
        String xml;
        final Map<String, String> attachments = new HashMap<>();
        final Map<String, byte[]> images = new HashMap<>();
    }

    /** Files a mail in a mailbox with a receive time later than every earlier one (RQ_PEM orders by it). */
    static void deliver(String uid, Mail m, long time) throws Exception {
        synchronized (MAIL) {
            m.time = lastMailTime = Math.max(time, lastMailTime + 1);
            m.xml = setEnvelope(m.xml, Map.of("R_LTS", String.valueOf(m.time), "R_TS", new Date(m.time).toString()));
            MAILBOXES.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
            MAIL.notifyAll();
        }
    }

    /** The seed mail of data/mail.xml, received `age` minutes before the server started. */
    static void seedMail() throws Exception {
        long now = System.currentTimeMillis();
        List<Element> mails = elements(dataXml("mail.xml"), "mail");
        mails.sort((a, b) -> Long.compare(parseLong(b.getAttribute("age")), parseLong(a.getAttribute("age"))));
        for (Element e : mails) {
            long sent = now - parseLong(e.getAttribute("age")) * 60000;
            Mail m = new Mail();
            StringBuilder h = new StringBuilder();
            List<Element> atts = elements(e, "attachment"), imgs = elements(e, "image");
            Element to = account(e.getAttribute("to"));
            h.append(f("NM", "M" + sent)).append(f("NO", "")).append(f("FR", mailAddr(e.getAttribute("from"))))
                    .append(f("SUB", textToHex(e.getAttribute("subject")))).append(f("S_TS", new Date(sent).toString()))
                    .append(f("R_TS", "")).append(f("S_LTS", String.valueOf(sent))).append(f("R_LTS", "")).append(f("FLAGS", ""))
                    .append(f("F_A", "")).append(f("TO_C", "1")).append(fd("TO_1", mailAddr(to == null ? "" : to.getAttribute("address"))))
                    .append(f("CC_C", "0")).append(f("BCC_C", "0")).append(f("BD_C", "1")).append(f("AT_C", String.valueOf(atts.size())));
            for (int i = 0; i < atts.size(); i++) {
                h.append(fd("AT_" + (i + 1), atts.get(i).getAttribute("name")));
                m.attachments.put(atts.get(i).getAttribute("name"), atts.get(i).getTextContent().trim());
            }
            h.append(f("IM_C", String.valueOf(imgs.size())));
            for (int i = 0; i < imgs.size(); i++) {
                String name = imgs.get(i).getAttribute("name");
                h.append(fd("IM_" + (i + 1), name));
                m.images.put(name, Files.readAllBytes(data.resolve("images").resolve(name)));
            }
            h.append(f("P_R", "N"));
            m.xml = "<collections><collection n='EMAIL' t='X'><group n='HEADER'><object n='ENVALOP'>" + h
                    + "</object></group><group n='BDG'><object n='1'>" + f("T", child(e, "body").getTextContent().trim())
                    + "</object></group><group n='ATG'></group><group n='ITG'></group></collection></collections>";
            deliver(e.getAttribute("to"), m, sent);
        }
    }

    static String f(String n, String v) {
        return "<f n='" + n + "'>" + esc(v) + "</f>";
    }

    static String fd(String n, String v) {
        return "<f n='" + n + "' d=''>" + esc(v) + "</f>";
    }

    /** The account a request names: by EUID (uid), else by EA (address). */
    static Element account(String uidOrAddress) throws Exception {
        for (Element a : elements(dataXml("accounts.xml"), "account"))
            if (a.getAttribute("uid").equals(uidOrAddress) || a.getAttribute("address").equalsIgnoreCase(plainAddr(uidOrAddress))) return a;
        return null;
    }

    static String mailbox(Req r) throws Exception {
        Element a = account(r.get("EUID"));
        if (a == null) a = account(r.get("EA"));
        return a == null ? null : a.getAttribute("uid");
    }

    /** RQ_PEM: the oldest mail received after LET, "NNM" after waiting up to SLT s (at most portal.longpoll). */
    static Rep pushMail(Req r) throws Exception {
        String uid = mailbox(r);
        if (uid == null) return Rep.err("Unknown email account '" + r.get("EUID") + "'");
        long after = parseLong(r.get("LET"));
        long until = System.currentTimeMillis() + Math.min(longPollMillis, r.num("SLT", 0) * 1000L);
        synchronized (MAIL) {
            while (true) {
                for (Mail m : MAILBOXES.getOrDefault(uid, List.of())) {
                    if (m.time > after) {
                        Rep rep = new Rep().put("DATA", m.xml);
                        rep.status = "NM";
                        return rep;
                    }
                }
                long wait = until - System.currentTimeMillis();
                if (wait <= 0) break;
                MAIL.wait(wait);
            }
        }
        Rep rep = new Rep();
        rep.status = "NNM";
        return rep;
    }

    /** RQ_PEMA (attachment text, "NAM") and RQ_PEMI (image scaled to IW x IH in part 1, "NIM") by name. */
    static Rep mailPart(Req r, String name, boolean attachment) throws Exception {
        String uid = mailbox(r);
        if (uid == null) return Rep.err("Unknown email account '" + r.get("EUID") + "'");
        synchronized (MAIL) {
            List<Mail> box = MAILBOXES.getOrDefault(uid, List.of());
            for (int i = box.size() - 1; i >= 0; i--) {
                Mail m = box.get(i);
                if (attachment && m.attachments.containsKey(name)) {
                    Rep rep = new Rep().put("DATA", m.attachments.get(name));
                    rep.status = "NAM";
                    return rep;
                }
                if (!attachment && m.images.containsKey(name)) {
                    Rep rep = new Rep().put("NAME", name);
                    rep.status = "NIM";
                    rep.bins.add(scale(m.images.get(name), r.num("IW", 0), r.num("IH", 0)));
                    return rep;
                }
            }
        }
        return Rep.err("No " + (attachment ? "attachment" : "image") + " '" + name + "' in this mailbox");
    }

    /**
     * RQ_SEM (UPN, EUID, PWD, EA, DATA = the EMAIL document; parts 1..IM_C = the IM_n images,
     * further parts = the AT_n attachment texts): filed, with a receive time, in the mailbox of
     * every TO/CC/BCC recipient that is one of its accounts.
     */
    static Rep sendMail(Req r) throws Exception {
        String xml = r.get("DATA");
        Map<String, String> env = new HashMap<>();
        for (Element f : elements(parseXml(xml), "f")) env.put(f.getAttribute("n"), f.getTextContent().trim());
        int nImg = (int) parseLong(env.getOrDefault("IM_C", "0")), nAtt = (int) parseLong(env.getOrDefault("AT_C", "0"));
        List<String> delivered = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (String list : new String[]{"TO", "CC", "BCC"}) {
            for (int i = 1; i <= parseLong(env.getOrDefault(list + "_C", "0")); i++) {
                Element a = account(env.getOrDefault(list + "_" + i, ""));
                if (a == null || delivered.contains(a.getAttribute("uid"))) continue;
                Mail m = new Mail();
                m.xml = xml;
                for (int k = 1; k <= nImg; k++) {
                    byte[] b = r.msg.part(k);
                    if (b != null) m.images.put(env.getOrDefault("IM_" + k, "IM_" + k), b);
                }
                for (int k = 1; k <= nAtt; k++) {
                    byte[] b = r.msg.part(nImg + k);
                    if (b != null) m.attachments.put(env.getOrDefault("AT_" + k, "AT_" + k), new String(b, StandardCharsets.UTF_8));
                }
                deliver(a.getAttribute("uid"), m, now);
                delivered.add(a.getAttribute("uid"));
            }
        }
        return new Rep().put("DATA", "Mail sent; delivered to " + delivered.size() + " local mailbox(es)").put("COUNT", delivered.size());
    }

    /** Sets ENVALOP fields of an EMAIL document. */
    static String setEnvelope(String xml, Map<String, String> values) throws Exception {
        Element root = parseXml(xml);
        for (Element f : elements(root, "f")) if (values.containsKey(f.getAttribute("n"))) f.setTextContent(values.get(f.getAttribute("n")));
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(root), new StreamResult(w));
        return w.toString();
    }

    /** Mail addresses in the app's form: [AT], [OB], [CB] for @ < >. */
    static String mailAddr(String a) {
        return a.replace("@", "[AT]").replace("<", "[OB]").replace(">", "[CB]");
    }

    static String plainAddr(String a) {
        String s = a.replace("[AT]", "@").replace("[OB]", "<").replace("[CB]", ">").trim();
        int lt = s.indexOf('<'), gt = s.indexOf('>', lt + 1);
        return lt >= 0 && gt > lt ? s.substring(lt + 1, gt).trim() : s;
    }

    /** As the app's StringUtil.textToHex: two hex digits a character, control characters + 223. */
    static String textToHex(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(Integer.toHexString(c < 32 ? c + 223 : c));
        return b.toString();
    }

    // ------------------------------------------------------------------ Facebook (a plain stand-in)

    /** RQ_SMFB, sub-command in FBC: UP, GF, CN, GA, GP, GE answered from data/facebook.xml; TP, ULP, SN stored. */
    static Rep facebook(Req r) throws Exception {
        Element fb = dataXml("facebook.xml");
        int w = r.num("W", 0), h = r.num("H", 0) / 2;
        Rep rep = new Rep();
        switch (r.get("FBC")) {
            case "UP": {
                Element p = child(fb, "profile");
                rep.put("NAME", p.getAttribute("name")).bins.add(image(p.getAttribute("image"), w, h));
                return rep;
            }
            case "GF": {
                List<Element> friends = elements(fb, "friend");
                rep.put("FC", friends.size());
                for (int i = 0; i < friends.size(); i++) rep.put("F" + i, friends.get(i).getTextContent().trim());
                return rep;
            }
            case "CN": {
                Element n = child(fb, "notifications");
                synchronized (FB_NOTES) {
                    return rep.put("N0", parseLong(n.getAttribute("messages")) + FB_NOTES.size()).put("N1", n.getAttribute("pokes"))
                            .put("N2", parseLong(n.getAttribute("shares")) + FB_UPLOADS.size()).put("F_REQ", n.getAttribute("requests"));
                }
            }
            case "GA": {
                List<Element> albums = elements(fb, "album");
                rep.put("AC", albums.size());
                for (int i = 0; i < albums.size(); i++) rep.put("A" + i, albums.get(i).getAttribute("name"));
                return rep;
            }
            case "GP": {
                Element photo = null;
                for (Element p : elements(fb, "photo")) if (photo == null || p.getAttribute("place").equalsIgnoreCase(r.get("GP"))) photo = p;
                if (photo == null) return Rep.err("No photos");
                rep.put("Photo", photo.getAttribute("place")).bins.add(image(photo.getAttribute("image"), w, h));
                return rep;
            }
            case "GE": {
                List<Element> events = elements(fb, "event");
                rep.put("EC", events.size());
                for (int i = 0; i < events.size(); i++) {
                    Element e = events.get(i);
                    LocalDateTime start = LocalDateTime.parse(e.getAttribute("start")), end = LocalDateTime.parse(e.getAttribute("end"));
                    rep.put("E_Name" + i, e.getAttribute("name")).put("E_Type" + i, e.getAttribute("type"))
                            .put("E_SubType" + i, e.getAttribute("subtype")).put("E_Loc" + i, e.getAttribute("location"))
                            .put("E_Host" + i, e.getAttribute("host"))
                            .put("E_Start" + i, start.atZone(ZoneId.systemDefault()).toEpochSecond())
                            .put("E_End" + i, end.atZone(ZoneId.systemDefault()).toEpochSecond())
                            .put("E_Time" + i, start.toString().replace('T', ' ') + " - " + end.toLocalTime());
                    rep.bins.add(image(e.getAttribute("image"), w, h));
                }
                return rep;
            }
            case "TP":
            case "ULP": {
                int n = 0;
                synchronized (FB_NOTES) {
                    for (int i = 1; i < r.msg.parts.size(); i++) if (r.msg.part(i) != null) { FB_UPLOADS.add(r.msg.part(i)); n++; }
                    String tags = r.get("FBC").equals("TP") ? " tagged with " + friends(r) : "";
                    return rep.put("DATA", n + " photo(s) uploaded" + tags + "; " + FB_UPLOADS.size() + " stored").put("COUNT", FB_UPLOADS.size());
                }
            }
            case "SN": {
                synchronized (FB_NOTES) {
                    FB_NOTES.add(friends(r) + ": " + r.get("SN"));
                    return rep.put("DATA", "Notification sent to " + friends(r) + "; " + FB_NOTES.size() + " stored").put("COUNT", FB_NOTES.size());
                }
            }
            default:
                return Rep.err("Unknown Facebook request '" + r.get("FBC") + "'");
        }
    }

    /** The friends a request names: GF0..GF(FC-1). */
    static String friends(Req r) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < r.num("FC", 0); i++) names.add(r.get("GF" + i));
        return String.join(", ", names);
    }

    static byte[] image(String name, int w, int h) throws IOException {
        return scale(Files.readAllBytes(data.resolve("images").resolve(name)), w, h);
    }

    // ------------------------------------------------------------------ PadMiz and Twitter

    static void seedMessages(String service, String file) throws IOException {
        List<String> list = MESSAGES.computeIfAbsent(service, k -> new ArrayList<>());
        for (String line : read(file).split("\n")) if (!line.isBlank() && !line.startsWith("#")) list.add(line.trim());
    }

    /** RQ_PADMIZ_REQ (TXT = the request): stored, so later searches find it. */
    static Rep storeMessage(String service, Req r) {
        String text = r.get("TXT").trim();
        if (text.isEmpty()) return Rep.err("Empty request");
        synchronized (MESSAGES) {
            List<String> list = MESSAGES.get(service);
            list.add(r.get("UPN") + ": " + text);
            return new Rep().put("DATA", "Request " + list.size() + " stored").put("COUNT", list.size());
        }
    }

    /** The stored messages containing the text (all words, any case), newest first; latest > 0 keeps that many. */
    static Rep searchMessages(String service, String text, int latest) {
        List<String> hits = new ArrayList<>();
        synchronized (MESSAGES) {
            List<String> list = MESSAGES.get(service);
            for (int i = list.size() - 1; i >= 0 && (latest <= 0 || hits.size() < latest); i--) {
                boolean all = true;
                for (String word : text.toLowerCase(Locale.ROOT).split("\\s+")) all &= list.get(i).toLowerCase(Locale.ROOT).contains(word);
                if (all) hits.add(list.get(i));
            }
        }
        Rep rep = new Rep().put("COUNT", hits.size());
        for (int i = 0; i < hits.size(); i++) rep.put("M" + i, hits.get(i));
        return rep.put("DATA", hits.isEmpty() ? "No messages found for '" + text + "'" : String.join("\n", hits));
    }

    // ------------------------------------------------------------------ data files and XML

    static String read(String rel) throws IOException {
        return Files.readString(data.resolve(rel), StandardCharsets.UTF_8).replace("\r\n", "\n");
    }

    static Element dataXml(String rel) throws Exception {
        return parseXml(read(rel));
    }

    static Element parseXml(String text) throws Exception {
        String s = text.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setExpandEntityReferences(false);
        Document d = f.newDocumentBuilder().parse(new InputSource(new StringReader(s)));
        return d.getDocumentElement();
    }

    /** All descendants with the tag, in document order. */
    static List<Element> elements(Element e, String tag) {
        NodeList nl = e.getElementsByTagName(tag);
        List<Element> out = new ArrayList<>();
        for (int i = 0; i < nl.getLength(); i++) out.add((Element) nl.item(i));
        return out;
    }

    static Element child(Element e, String tag) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) return (Element) n;
        return null;
    }

    /** XML text escape; characters beyond ASCII as character references, so the reply is plain ASCII. */
    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        s.codePoints().forEach(c -> {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '\'': b.append("&apos;"); break;
                case '"': b.append("&quot;"); break;
                default: if (c > 126) b.append("&#").append(c).append(';'); else b.appendCodePoint(c);
            }
        });
        return b.toString();
    }
}
