// Stand-in for the company's Tally accounting server, which can't be had here. It answers the
// requests that the app sends (a GET of its URL and POSTed XML envelopes) from a sample company
// data file, and keeps the vouchers that the app imports so that the party reports show them.
// It listens on the loopback address only.
//
//   java stubs/server/tally/TallyServer.java 9000 stubs/server/tally/company.xml
package tally;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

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

/**
 * Answers only the report IDs, the ledger object request and the voucher import that it names,
 * from the sample data file, so any other report gets the not-found line error, unlike Tally,
 * whose built-in reports such as the trial balance also answer. Imported vouchers go only into the
 * in-memory list that the party reports read, so they are gone once the process stops, unlike
 * Tally, which saves them into the company's data.
 */
public class TallyServer {

    private static final DateTimeFormatter DAY = new DateTimeFormatterBuilder()
            .parseCaseInsensitive().appendPattern("d-MMM-yyyy").toFormatter(Locale.ENGLISH);
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.ENGLISH);

    /** One inventory line of a voucher. */
    public static class Line {
        public final String item, quantity, rate, amount;

        Line(String item, String quantity, String rate, String amount) {
            this.item = item;
            this.quantity = quantity;
            this.rate = rate;
            this.amount = amount;
        }
    }

    /** A voucher in the company's books: from the data file or imported by the app. */
    public static class Voucher {
        public final String type, party;
        public final LocalDate date;
        public final boolean optional;
        public final List<Line> lines;

        Voucher(String type, String party, LocalDate date, boolean optional, List<Line> lines) {
            this.type = type;
            this.party = party;
            this.date = date;
            this.optional = optional;
            this.lines = lines;
        }
    }

    private final Element company;
    private final List<Voucher> vouchers = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    private TallyServer(Element company, HttpServer http) {
        this.company = company;
        this.http = http;
        for (Element v : elements(company, "VOUCHER")) {
            List<Line> lines = new ArrayList<>();
            for (Element l : elements(v, "LINE")) {
                BigDecimal amount = new BigDecimal(l.getAttribute("QTY")).multiply(new BigDecimal(l.getAttribute("RATE")));
                lines.add(new Line(l.getAttribute("ITEM"), l.getAttribute("QTY"), l.getAttribute("RATE"), amount.toPlainString()));
            }
            vouchers.add(new Voucher(v.getAttribute("TYPE"), v.getAttribute("PARTY"),
                    date(v.getAttribute("DATE")), "Yes".equals(v.getAttribute("OPTIONAL")), lines));
        }
    }

    /** Starts the stand-in on the loopback address; port 0 takes a free one. */
    public static TallyServer start(int port, Path companyFile) throws Exception {
        Element company = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(companyFile.toFile()).getDocumentElement();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        TallyServer server = new TallyServer(company, http);
        http.createContext("/", exchange -> {
            int status = 200;
            String reply;
            try {
                reply = "GET".equals(exchange.getRequestMethod())
                        ? "<RESPONSE>Tally Server is Running</RESPONSE>"
                        : server.answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                status = 400;
                reply = "<RESPONSE><LINEERROR>" + e.getMessage() + "</LINEERROR></RESPONSE>";
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The company's vouchers, the imported ones last. */
    public List<Voucher> vouchers() {
        return vouchers;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        TallyServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Tally stand-in listening at " + server.url());
    }

    String answer(String request) throws Exception {
        Element envelope = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(request))).getDocumentElement();
        String id = text(envelope, "ID");
        Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element out = reply.createElement("ENVELOPE");
        reply.appendChild(out);
        if ("IMPORT".equalsIgnoreCase(text(envelope, "TALLYREQUEST"))) {
            importVouchers(envelope, out);
        } else if ("OBJECT".equalsIgnoreCase(text(envelope, "TYPE")) && "LEDGER".equalsIgnoreCase(text(envelope, "SUBTYPE"))) {
            Element ledger = ledger(id);
            if (ledger != null) {
                Element object = add(add(add(add(out, "BODY", null), "DATA", null), "TALLYMESSAGE", null), "LEDGER", null);
                object.setAttribute("NAME", ledger.getAttribute("NAME"));
                add(object, "NAME", ledger.getAttribute("NAME"));
            }
        } else if ("GETSTARTUPTALLYRESP".equals(id)) {
            add(out, "ISCOMPANYCONNECTED", "Yes".equals(company.getAttribute("OPEN")) ? "Yes" : "No");
            add(out, "COMPANYNAME", company.getAttribute("NAME"));
        } else if ("NPBONLINEREGISTEREDCUSTOMER".equals(id)) {
            for (Element user : elements(company, "APPUSER")) {
                add(out, "EMAILID", user.getAttribute("NAME"));
            }
        } else if ("Lincked CatSI Report".equals(id)) {
            for (Element category : elements(company, "CATEGORY")) {
                add(out, "SICATNAME", category.getAttribute("NAME"));
            }
            for (Element category : elements(company, "CATEGORY")) {
                for (Element item : elements(category, "ITEM")) {
                    Element items = add(out, "ITEMS", null);
                    add(items, "SINAME", item.getAttribute("NAME"));
                    add(items, "SIRATE", item.getAttribute("RATE"));
                    add(items, "SICATEGORY", category.getAttribute("NAME"));
                }
            }
        } else if ("Lincked SI Report".equals(id)) {
            for (Element category : elements(company, "CATEGORY")) {
                add(out, "SICATNAME", category.getAttribute("NAME"));
                Element items = add(out, "CATEGORYITEMS", null);
                for (Element item : elements(category, "ITEM")) {
                    add(items, "ITEMS", item.getAttribute("NAME"));
                }
            }
        } else if ("NPB APP LEDGER PENDING ORDERS".equals(id)) {
            voucherRows(envelope, out, v -> v.type.equals("Sales Order") && v.optional);
        } else if ("NPB APP LEDGER CONFIRM ORDERS".equals(id)) {
            voucherRows(envelope, out, v -> v.type.equals("Sales Order") && !v.optional);
        } else if ("NPB APP LEDGER RETURNS".equals(id)) {
            voucherRows(envelope, out, v -> v.type.equals("Credit Note"));
        } else if ("NPB APP LEDGER OS".equals(id)) {
            Element ledger = ledger(text(envelope, "SVLEDGERNAME"));
            LocalDate to = date(text(envelope, "SVTODATE"));
            for (Element bill : ledger == null ? List.<Element>of() : elements(ledger, "BILL")) {
                if (!date(bill.getAttribute("DATE")).isAfter(to)) {
                    Element row = add(out, "REPEATDATA", null);
                    add(row, "DATE", bill.getAttribute("DATE"));
                    add(row, "BILLNAME", bill.getAttribute("NAME"));
                    add(row, "OPENINGBALANCE", bill.getAttribute("OPENING"));
                    add(row, "CLOSINGBALANCE", bill.getAttribute("CLOSING"));
                    add(row, "DUEON", bill.getAttribute("DUEON"));
                }
            }
        } else {
            add(out, "LINEERROR", "Could not find Report '" + id + "'!");
        }
        // Indented like Tally's own replies
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "1");
        StringWriter written = new StringWriter();
        transformer.transform(new DOMSource(reply), new StreamResult(written));
        return written.toString();
    }

    /** Keeps the request's vouchers, or none of them when one names a ledger or item the company lacks. */
    private void importVouchers(Element envelope, Element out) {
        List<Voucher> accepted = new ArrayList<>();
        String error = null;
        for (Element v : elements(envelope, "VOUCHER")) {
            Element party = ledger(child(v, "PARTYLEDGERNAME"));
            if (party == null) {
                error = "Ledger '" + child(v, "PARTYLEDGERNAME") + "' does not exist!";
                break;
            }
            List<Line> lines = new ArrayList<>();
            for (Element entry : elements(v, "ALLINVENTORYENTRIES.LIST")) {
                String item = child(entry, "STOCKITEMNAME");
                if (elements(company, "ITEM").stream().noneMatch(i -> i.getAttribute("NAME").equalsIgnoreCase(item))) {
                    error = "Stock Item '" + item + "' does not exist!";
                    break;
                }
                lines.add(new Line(item, child(entry, "BILLEDQTY"), child(entry, "RATE"), child(entry, "AMOUNT")));
            }
            if (error != null) {
                break;
            }
            accepted.add(new Voucher(child(v, "VOUCHERTYPENAME"), party.getAttribute("NAME"),
                    date(child(v, "DATE")), "Yes".equalsIgnoreCase(child(v, "ISOPTIONAL")), lines));
        }
        if (error == null) {
            vouchers.addAll(accepted);
        }
        Element header = add(out, "HEADER", null);
        add(header, "VERSION", "1");
        add(header, "STATUS", error == null ? "1" : "0");
        Element result = add(add(add(out, "BODY", null), "DATA", null), "IMPORTRESULT", null);
        add(result, "CREATED", error == null ? Integer.toString(accepted.size()) : "0");
        add(result, "ERRORS", error == null ? "0" : "1");
        if (error != null) {
            add(result, "LINEERROR", error);
        }
    }

    /** One REPEATDATA per inventory line of the ledger's vouchers that pass, dated up to SVTODATE. */
    private void voucherRows(Element envelope, Element out, Predicate<Voucher> kind) {
        Element ledger = ledger(text(envelope, "SVLEDGERNAME"));
        LocalDate to = date(text(envelope, "SVTODATE"));
        for (Voucher v : vouchers) {
            if (ledger != null && v.party.equals(ledger.getAttribute("NAME")) && !v.date.isAfter(to) && kind.test(v)) {
                for (Line line : v.lines) {
                    Element row = add(out, "REPEATDATA", null);
                    add(row, "DATE", v.date.format(SHOWN));
                    add(row, "VTYPE", v.type);
                    add(row, "STOCKITEMNAME", line.item);
                    add(row, "QUANTITY", line.quantity);
                    add(row, "AMOUNT", line.amount);
                }
            }
        }
    }

    /** The ledger whose name or alias this is, as Tally matches them: ignoring case. */
    private Element ledger(String nameOrAlias) {
        for (Element ledger : elements(company, "LEDGER")) {
            if (ledger.getAttribute("NAME").equalsIgnoreCase(nameOrAlias)
                    || ledger.getAttribute("ALIAS").equalsIgnoreCase(nameOrAlias)) {
                return ledger;
            }
        }
        return null;
    }

    private static LocalDate date(String text) {
        text = text.trim();
        return text.matches("\\d{8}") ? LocalDate.parse(text, COMPACT) : LocalDate.parse(text, DAY);
    }

    private static List<Element> elements(Element parent, String tag) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add((Element) nodes.item(i));
        }
        return found;
    }

    /** Text of the first element of that name anywhere under parent, or "". */
    private static String text(Element parent, String tag) {
        Node node = parent.getElementsByTagName(tag).item(0);
        return node == null ? "" : node.getTextContent().trim();
    }

    /** Text of parent's own child of that name, or "". */
    private static String child(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals(tag)) {
                return n.getTextContent().trim();
            }
        }
        return "";
    }

    private static Element add(Element parent, String tag, String text) {
        Element element = parent.getOwnerDocument().createElement(tag);
        if (text != null) {
            element.setTextContent(text);
        }
        parent.appendChild(element);
        return element;
    }
}
