// Stand-in web server (stubs/server): answers the app's requests in place of its real web server,
// which cannot be had. The xUtils stand-in sends every request here when the system property
// ehome.server is set; the route is the last two path segments ("applogin/login.shtml" -> "applogin/login").
// Each domain class (Accounts, Finance, Life, ...) registers its endpoints and keeps its data in memory.
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer {
	public static final class User {
		public String name;
		public String password;
		public String mobile;

		public User(String name, String password, String mobile) {
			this.name = name;
			this.password = password;
			this.mobile = mobile;
		}
	}

	/** by user name */
	public final Map<String, User> users = new HashMap<String, User>();
	/** session id -> user name */
	final Map<String, String> sessions = new HashMap<String, String>();
	/** user -> feedback texts ("content / account"), appfeedback/add */
	public final Map<String, List<String>> feedback = new HashMap<String, List<String>>();
	/** mobile -> the last check code "sent" */
	final Map<String, String> checkCodes = new HashMap<String, String>();
	/** the landlord's data, shared by Buildings, Houses, Meters, Rents and Publish */
	final Landlord landlord = new Landlord();
	/** the URI of each request received, as a server's access log keeps it */
	public final List<String> accessLog = Collections.synchronizedList(new ArrayList<String>());
	/** the finance applications received */
	public Finance finance;
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	private final Gson gson = new Gson();
	private HttpServer http;
	private ExecutorService executor;

	private StandInServer() {
		Accounts.register(this);
		Finance.register(this);
		Life.register(this);
		Buildings.register(this);
		Houses.register(this);
		Meters.register(this);
		Rents.register(this);
		Publish.register(this);
	}

	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s::serve);
		s.executor = Executors.newFixedThreadPool(4);
		s.http.setExecutor(s.executor);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:<port> */
	public String address() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Stand-in server at " + s.address());
	}

	public void route(String key, Endpoint e) {
		routes.put(key, e);
	}

	public synchronized String lastCheckCode(String mobile) {
		return checkCodes.get(mobile);
	}

	/** A data file from the class path: /standin/<name> */
	static JsonElement load(String name) {
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name)) {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(name, e);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		accessLog.add(ex.getRequestURI().toString());
		try {
			String[] seg = ex.getRequestURI().getPath().replaceAll("/+$", "").split("/");
			String key = seg.length < 2 ? "" : seg[seg.length - 2] + "/" + seg[seg.length - 1].replaceAll("\\.shtml$", "");
			Endpoint e = routes.get(key);
			if (e == null) {
				send(ex, 404, "text/plain; charset=UTF-8", "no route " + key);
				return;
			}
			JsonObject reply = new JsonObject();
			Call call = null;
			try {
				call = new Call(this, ex);
				Object data;
				synchronized (this) {
					data = e.handle(call);
				}
				reply.addProperty("scode", "0");
				reply.addProperty("smsg", "成功");
				reply.add("data", data == null ? JsonNull.INSTANCE : gson.toJsonTree(data));
			} catch (Fail f) {
				reply.addProperty("scode", "-1");
				reply.addProperty("smsg", f.getMessage());
				reply.add("data", JsonNull.INSTANCE);
			}
			if (call != null && call.newCookie != null) {
				ex.getResponseHeaders().add("Set-Cookie", call.newCookie);
			}
			send(ex, 200, "application/json; charset=UTF-8", reply.toString());
		} catch (RuntimeException x) {
			x.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(x));
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
