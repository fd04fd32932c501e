/*
 * Stand-in for the app's news server, which can't be had. It speaks the app's XML over HTTP as the
 * protocols in com.lorvabex.appProtocol build and read it, from a data file given at start (news
 * with their sub-items and details, users, the current edition), and serves the images named by the
 * data from the folder "images" beside that file.
 *
 *   java stubs/NewsServer.java stubs/news.xml [port]      (port 8080 by default)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewsServer {

	public static final int DEFAULT_PORT = 8080;

	/** The tags of the request head, repeated in every reply. */
	private static final String[] HEAD = { "ac", "pti", "tid", "vt", "pt", "imsi", "pid", "cid",
			"jx", "pcc", "area", "acc" };

	/** The news items, newest first. */
	private final List<Element> news = new ArrayList<Element>();
	private final Map<String, Element> subItems = new HashMap<String, Element>();
	private final Map<String, String> users = new HashMap<String, String>();
	private final Element edition;
	private final File imageDir;
	private HttpServer server;

	public NewsServer(File dataFile) throws Exception {
		Element root = parse(Files.readAllBytes(dataFile.toPath())).getDocumentElement();
		imageDir = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
		for (Element user : children(root, "user"))
			users.put(user.getAttribute("name"), user.getAttribute("pwd"));
		List<Element> editions = children(root, "edition");
		edition = editions.isEmpty() ? null : editions.get(0);
		for (Element item : children(root, "news")) {
			// A date written as days from today (0, -1, ...) becomes yyyy-MM-dd.
			String date = item.getAttribute("date");
			if (date.matches("-?\\d+"))
				item.setAttribute("date", LocalDate.now().plusDays(Integer.parseInt(date)).toString());
			news.add(item);
			for (Element sub : children(item, "sub"))
				subItems.put(sub.getAttribute("id"), sub);
		}
		news.sort((a, b) -> b.getAttribute("date").compareTo(a.getAttribute("date")));
	}

	/** Starts serving on this machine; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (exchange.getRequestMethod().equals("GET")) {
			String name = exchange.getRequestURI().getPath();
			File image = new File(imageDir, name.substring(name.lastIndexOf('/') + 1));
			if (image.isFile())
				send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
			else
				send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "text/xml; charset=UTF-8", answer(body).getBytes(StandardCharsets.UTF_8));
	}

	/** The reply to one request: its head, the result code and the service content. */
	String answer(byte[] request) {
		Element hog;
		try {
			hog = parse(request).getDocumentElement();
		} catch (Exception e) {
			return "<hog><result>1002</result></hog>";
		}
		StringBuilder head = new StringBuilder("<hog>");
		for (String tag : HEAD)
			head.append('<').append(tag).append('>').append(escape(text(hog, tag))).append("</").append(tag).append('>');
		String[] reply;
		try {
			reply = service(text(hog, "ac"), hog);
		} catch (NumberFormatException e) {
			reply = new String[] { "1004", "" };
		}
		return head + "<result>" + reply[0] + "</result><svcc>" + reply[1] + "</svcc></hog>";
	}

	/** Returns the result code and the content of svcc for the service named by ac. */
	private String[] service(String ac, Element hog) {
		if (ac.equals("0011") && text(hog, "reqt").equals("1")) {
			int from = Integer.parseInt(text(hog, "snum"));
			int rows = Integer.parseInt(text(hog, "mrow"));
			StringBuilder list = new StringBuilder("<count>" + news.size() + "</count>");
			for (int i = Math.max(from, 0); i < news.size() && i < from + rows; i++)
				list.append(info(news.get(i)));
			return new String[] { "00", list.toString() };
		} else if (ac.equals("0011") && text(hog, "reqt").equals("2")) {
			Element sub = subItems.get(text(hog, "zlmid"));
			if (sub == null)
				return new String[] { "-20014", "" };
			return new String[] { "00", "<xx>" + sub.getTextContent().trim() + "</xx>" };
		} else if (ac.equals("0001")) {
			String pwd = users.get(text(hog, "uname"));
			boolean known = pwd != null && pwd.equals(text(hog, "pwd"));
			return new String[] { known ? "00" : "-20008", "" };
		} else if (ac.equals("0010") && edition != null) {
			String current = edition.getAttribute("id");
			String flag = newer(current, text(hog, "editionid")) ? "1" : "0";
			return new String[] { "00", "<info><flag>" + flag + "</flag><editionid>" + escape(current)
					+ "</editionid><path>" + escape(edition.getAttribute("path")) + "</path></info>" };
		}
		return new String[] { "1005", "" };
	}

	private static String info(Element item) {
		StringBuilder info = new StringBuilder("<info>");
		String[][] fields = { { "bt", "title" }, { "zz", "author" }, { "rq", "date" },
				{ "gy", "outline" }, { "zxp1", "small" }, { "zxp2", "big" }, { "kzbq", "tags" } };
		for (String[] field : fields)
			info.append(tag(field[0], item.getAttribute(field[1])));
		for (Element sub : children(item, "sub"))
			info.append("<zlm>").append(tag("zlmid", sub.getAttribute("id")))
					.append(tag("zlmbt", sub.getAttribute("title")))
					.append(tag("zlmp1", sub.getAttribute("small")))
					.append(tag("zlmgy", sub.getAttribute("outline"))).append("</zlm>");
		return info.append("</info>").toString();
	}

	/** Whether dotted version a is newer than b, comparing numbers part by part. */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? Long.parseLong(x[i]) : 0;
			long q = i < y.length ? Long.parseLong(y[i]) : 0;
			if (p != q)
				return p > q;
		}
		return false;
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** The text of the first element named tag below e, or "" when there is none. */
	private static String text(Element e, String tag) {
		NodeList list = e.getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	private static List<Element> children(Element e, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < e.getChildNodes().getLength(); i++)
			if (e.getChildNodes().item(i) instanceof Element && e.getChildNodes().item(i).getNodeName().equals(tag))
				list.add((Element) e.getChildNodes().item(i));
		return list;
	}

	private static Document parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	public static void main(String[] args) throws Exception {
		NewsServer server = new NewsServer(new File(args[0]));
		int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
		System.out.println("NewsServer serving " + args[0] + " on http://127.0.0.1:" + port + "/");
	}
}
