/*
 * Stand-in for the hospital's SOAP (ASMX) service, which can't be had here: a program of its own
 * that answers SOAP 1.1 POSTs at /service.asmx over TLS on 127.0.0.1:443 for the five operations
 * the app sends (namespace http://tempuri.org/). Its answers are computed from the data file
 * (ward.txt); PIN and bed changes are kept in memory while it runs.
 * Run: java SoapService.java <data file> <PKCS12 key store> <store password> (start.sh does it).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Loads staff PINs, patients and beds from the pipe-separated data file, then serves SOAP 1.1
 * POSTs over TLS, answering each from those in-memory tables under a lock on the class. Every
 * request, a GET for the WSDL included, is parsed as a SOAP body, so anything unparsable gets the
 * 500 fault, whereas an ASMX service answers "?WSDL" with its generated service description.
 */
public class SoapService {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NS = "http://tempuri.org/";

    static final Map<String, String> pins = new HashMap<>();
    /** Each: name, MR number, bed, ward, sex, birth date, admission ID (the reply's order). */
    static final List<String[]> patients = new ArrayList<>();
    static final Set<String> beds = new HashSet<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\|", -1);
            if (f[0].equals("staff")) {
                pins.put(f[1], f[2]);
            } else if (f[0].equals("patient")) {
                patients.add(Arrays.copyOfRange(f, 1, 8));
            } else if (f[0].equals("bed")) {
                beds.add(f[1]);
            }
        }
        char[] password = args[2].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/service.asmx", SoapService::handle);
        server.start();
        System.out.println("SOAP service stand-in at https://127.0.0.1:443/service.asmx");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String result = null;
        String operation = "";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            Element request = firstElement(body);
            operation = request.getLocalName();
            // An ASMX service dispatches on SOAPAction and reads only parameters in its namespace.
            if (("\"" + NS + operation + "\"").equals(exchange.getRequestHeaders().getFirst("SOAPAction"))
                    && NS.equals(request.getNamespaceURI())) {
                Map<String, String> params = new HashMap<>();
                for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element && NS.equals(n.getNamespaceURI())) {
                        params.put(n.getLocalName(), n.getTextContent());
                    }
                }
                synchronized (SoapService.class) {
                    result = answer(operation, params);
                }
            }
        } catch (Exception e) {
            result = null;
        }
        String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + (result == null
                ? "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown request</faultstring></soap:Fault>"
                : "<" + operation + "Response xmlns=\"" + NS + "\"><" + operation + "Result>" + escape(result)
                + "</" + operation + "Result></" + operation + "Response>")
                + "</soap:Body></soap:Envelope>";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(result == null ? 500 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The operation's result, or null for an operation this service doesn't have. */
    static String answer(String operation, Map<String, String> p) {
        String user = p.get("UserID");
        switch (operation) {
            case "UserAuthentication":
                return pins.containsKey(user) ? "1" : "0";
            case "UserLogin":
                return pins.containsKey(user) && pins.get(user).equals(p.get("PinCode")) ? "1" : "0";
            case "ModifyPinCode":
                if (!pins.containsKey(user) || !pins.get(user).equals(p.get("OldPinCode")) || p.get("NewPinCode") == null) {
                    return "0";
                }
                pins.put(user, p.get("NewPinCode"));
                return "1";
            case "PatientIdentification": {
                String type = p.get("IdentificationType");
                String[] patient = "Mr".equals(type) ? find(1, p.get("IdentificationID"))
                        : "ADM".equals(type) ? find(6, p.get("IdentificationID")) : null;
                return patient == null ? "0" : String.join("|", patient);
            }
            case "UpdateRoomBed": {
                String bed = p.get("CurrentRoomBed");
                if (!beds.contains(bed)) {
                    return "2";
                }
                String[] patient = find(6, p.get("AdmissionID"));
                if (!pins.containsKey(user) || patient == null || !patient[2].equals(p.get("OldRoomBed"))) {
                    return "0";
                }
                patient[2] = bed;
                return "1";
            }
            default:
                return null;
        }
    }

    static String[] find(int field, String value) {
        for (String[] patient : patients) {
            if (patient[field].equals(value)) {
                return patient;
            }
        }
        return null;
    }

    static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
