package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the link server, which is not to be had: it answers frd.php on 127.0.0.1. For
 * task=send_email with an e-mail it records and prints that the host link was sent to that
 * address and answers 1; any other request gets 0. It sends no mail.
 * Start: java -cp target/classes standin.LinkServer [port, 80 by default]
 */
public class LinkServer implements HttpHandler {

	public final List<String> sentTo = new ArrayList<String>();
	private final HttpServer server;

	public LinkServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String task = null, email = null;
		String query = exchange.getRequestURI().getRawQuery();
		if (exchange.getRequestURI().getPath().endsWith("/frd.php") && query != null) {
			for (String pair : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				if (nameValue.length == 2 && nameValue[0].equals("task"))
					task = decode(nameValue[1]);
				if (nameValue.length == 2 && nameValue[0].equals("email"))
					email = decode(nameValue[1]);
			}
		}
		String answer = "0";
		if ("send_email".equals(task) && email != null && !email.isEmpty()) {
			synchronized (sentTo) {
				sentTo.add(email);
			}
			System.out.println("LinkServer: host link sent to " + email);
			answer = "1";
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String decode(String value) throws UnsupportedEncodingException {
		return URLDecoder.decode(value, "UTF-8");
	}

	public static void main(String[] args) throws IOException {
		new LinkServer(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("LinkServer: listening");
	}
}
