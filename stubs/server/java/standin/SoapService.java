/*
 * Stand-in: the SOAP endpoint (IEvidensRetailService) of the inspection-server stand-in, for the
 * two operations the app calls through its ksoap2 client (RetailSurveyService):
 *   ChangePassword(userName, oldPassword, newPassword): checks the old password against the
 *     store's users and stores the new one (at least 6 characters); answers
 *     "Password changed successfully" or
 *     "The current password is incorrect or the new password is invalid."
 *   SendSurvey(imeiNumber): the surveys the server holds, i.e. the survey workbooks in
 *     stubs/server/data/surveys (each described by its surveyMaster sheet), as DomSurvey records.
 * SOAP 1.1: POST text/xml with SOAPAction "<namespace>IEvidensRetailService/<operation>"; the
 * answer is in the request's namespace, .NET style. Anything else gets a SOAP Fault (HTTP 500).
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapService implements HttpHandler {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String DOM_NS = "http://schemas.datacontract.org/2004/07/EvidensRetailService";
    static final String CHANGED = "Password changed successfully";
    static final String REJECTED = "The current password is incorrect or the new password is invalid.";

    private final Store store;
    private final Path surveys;

    public SoapService(Store store, Path surveys) {
        this.store = store;
        this.surveys = surveys;
    }

    /** stubs/server/data/surveys, or -Dstandin.surveys. */
    public static Path defaultSurveys() {
        return Paths.get(System.getProperty("standin.surveys", "stubs/server/data/surveys"));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String action = ex.getRequestHeaders().getFirst("SOAPAction");
            if (!"POST".equals(ex.getRequestMethod()) || action == null) {
                fault(ex, "s:Client", "Expected a SOAP 1.1 POST with a SOAPAction header.");
                return;
            }
            action = action.replace("\"", "");
            Element operation;
            try {
                operation = operation(ex.getRequestBody());
            } catch (Exception e) {
                fault(ex, "s:Client", "Malformed SOAP request: " + e.getMessage());
                return;
            }
            String ns = operation.getNamespaceURI();
            if (!action.equals(ns + "IEvidensRetailService/" + operation.getLocalName())) {
                fault(ex, "s:Client", "SOAPAction " + action + " does not match the body element " + operation.getLocalName() + ".");
                return;
            }
            switch (operation.getLocalName()) {
                case "ChangePassword":
                    reply(ex, ns, "ChangePassword", "<ChangePasswordResult>" + escape(changePassword(
                            param(operation, "userName"), param(operation, "oldPassword"), param(operation, "newPassword")))
                            + "</ChangePasswordResult>");
                    break;
                case "SendSurvey":
                    reply(ex, ns, "SendSurvey", "<SendSurveyResult xmlns:a=\"" + DOM_NS
                            + "\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" + domSurveys() + "</SendSurveyResult>");
                    break;
                default:
                    fault(ex, "s:Client", "Unknown operation " + operation.getLocalName() + ".");
            }
        } catch (Exception e) {
            fault(ex, "s:Server", String.valueOf(e));
        }
    }

    String changePassword(String userName, String oldPassword, String newPassword) {
        synchronized (store) {
            JsonObject user = store.user(userName);
            if (user == null || oldPassword == null || !oldPassword.equals(Store.text(user, "Password"))
                    || newPassword == null || newPassword.length() < 6) {
                return REJECTED;
            }
            user.addProperty("Password", newPassword);
            return CHANGED;
        }
    }

    /** One a:DomSurvey per survey workbook, in file-name order. */
    String domSurveys() throws IOException {
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(surveys, "*.xls")) {
            for (Path file : dir) files.add(file);
        }
        files.sort(null);
        StringBuilder out = new StringBuilder();
        for (Path file : files) {
            try (InputStream in = Files.newInputStream(file); HSSFWorkbook workbook = new HSSFWorkbook(in)) {
                // surveyMaster: ID | Name | LastUpdatedBy | LastUpdatedOn | Code | LastPublishedOn
                Row survey = workbook.getSheet("surveyMaster").getRow(1);
                Sheet fields = workbook.getSheet("fldMaster");
                out.append("<a:DomSurvey>")
                        .append(element("ExcelName", file.getFileName().toString()))
                        .append(element("ID", survey.getCell(0).toString()))
                        .append(element("LastPublishedDate", survey.getCell(5).toString()))
                        .append(element("LastUpdatedBy", survey.getCell(2).toString()))
                        .append(element("LastUpdatedDate", survey.getCell(3).toString()))
                        .append("<a:LocaleName i:nil=\"true\"/>")
                        .append(element("Questions", String.valueOf(fields == null ? 0 : fields.getLastRowNum())))
                        .append(element("SurveyCode", survey.getCell(4).toString()))
                        .append(element("SurveyName", survey.getCell(1).toString()))
                        .append("</a:DomSurvey>");
            }
        }
        return out.toString();
    }

    private static Element operation(InputStream body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(body);
        Element envelope = doc.getDocumentElement();
        if (!ENV.equals(envelope.getNamespaceURI()) || !"Envelope".equals(envelope.getLocalName())) {
            throw new IllegalArgumentException("not a SOAP 1.1 envelope");
        }
        Element soapBody = child(envelope, ENV, "Body");
        Element operation = soapBody == null ? null : child(soapBody, null, null);
        if (operation == null) throw new IllegalArgumentException("empty SOAP body");
        return operation;
    }

    /** The first child element with this namespace and local name (null: any). */
    private static Element child(Element parent, String ns, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || (name.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI())))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The text of the operation's parameter element (any namespace), null when absent or nil. */
    private static String param(Element operation, String name) {
        for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) {
                if ("true".equals(((Element) n).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) return null;
                return n.getTextContent();
            }
        }
        return null;
    }

    private static String element(String name, String text) {
        return "<a:" + name + ">" + escape(text) + "</a:" + name + ">";
    }

    private static void reply(HttpExchange ex, String ns, String operation, String result) throws IOException {
        send(ex, 200, "<" + operation + "Response xmlns=\"" + escape(ns) + "\">" + result + "</" + operation + "Response>");
    }

    private static void fault(HttpExchange ex, String code, String message) throws IOException {
        send(ex, 500, "<s:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(message) + "</faultstring></s:Fault>");
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = ("<s:Envelope xmlns:s=\"" + ENV + "\"><s:Body>" + body + "</s:Body></s:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
