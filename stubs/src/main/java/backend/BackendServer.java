/*
 * An HTTP server bound to the loopback address that answers the app's /cellphone/ JSON calls from
 * a bundled catalogue and from in-memory users, works, feedback and uploads, and serves every
 * other path as a file. handle routes each exchange, and api calls and stored uploads run under
 * the instance lock because every request shares these lists. Works are kept newest first and are
 * switched to finished lazily, when a list call finds their rendered_at time has passed. Files
 * that were not uploaded are generated: solid-colour PNGs, and 64 KiB placeholders for videos and
 * the package.
 */
package backend;

import com.bravelix.data.HomePageActivityData;
import com.bravelix.data.HomePageActivityList;
import com.bravelix.data.PageInfoData;
import com.bravelix.data.TemplateInfoData;
import com.bravelix.data.TemplateInfoList;
import com.bravelix.data.TemplateParentCategoryData;
import com.bravelix.data.TemplateParentCategoryList;
import com.bravelix.data.TemplateSonCategoryData;
import com.bravelix.data.TemplateSonCategoryDataList;
import com.bravelix.data.UserIdData;
import com.bravelix.data.VersionData;
import com.bravelix.data.WorksInfoData;
import com.bravelix.data.WorksInfoList;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server, which can't be had here: a small HTTP server on this machine only.
 * The app keeps its host names; the JVM's http.proxyHost/http.proxyPort send every http:// request
 * here with the full URL in the request line, and this server answers by path: /cellphone/... are
 * the JSON calls, everything else a file (pictures, videos, the update package). It answers from
 * its catalogue (backend/catalogue.json) and from what the app sends. Rendering a movie is a
 * renderer's job: a work counts as rendered once the {@link #render_delay} set at its upload has passed,
 * and its video is then a placeholder file.
 */
public class BackendServer {
	/** Milliseconds a new work takes to be "rendered". */
	public static volatile long render_delay = Long.getLong("backend.renderDelay", 30000);
	static BackendServer running;

	final Gson gson = new Gson();
	final JsonObject catalogue;
	final List<TemplateInfoData> templates = new ArrayList<TemplateInfoData>();
	final Map<String, String> uids = new HashMap<String, String>();
	final List<Work> works = new ArrayList<Work>();
	int last_work_id = 0;
	/** Received feedback: uid and content. */
	public final List<String[]> feedback = new ArrayList<String[]>();
	/** Uploaded files by path (video-create pictures and multipart posts). */
	public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	HttpServer server;

	static class Work {
		WorksInfoData data;
		String uid;
		int is_private;
		long created;
		long rendered_at;
	}

	BackendServer() {
		catalogue = gson.fromJson(new InputStreamReader(BackendServer.class.getResourceAsStream("catalogue.json"),
				StandardCharsets.UTF_8), JsonObject.class);
		for (JsonElement e : catalogue.getAsJsonArray("templates")) {
			JsonArray t = e.getAsJsonArray();
			templates.add(template(s(t, 0), s(t, 1), s(t, 2), s(t, 3), s(t, 4), s(t, 5), s(t, 6)));
		}
		for (JsonElement e : catalogue.getAsJsonArray("series")) {
			JsonArray t = e.getAsJsonArray();
			for (int i = 1; i <= t.get(4).getAsInt(); i++) {
				templates.add(template(s(t, 0) + i, s(t, 0), s(t, 1) + i, s(t, 2), s(t, 3), "4", "16"));
			}
		}
	}

	static String s(JsonArray a, int i) {
		return a.get(i).getAsString();
	}

	static TemplateInfoData template(String id, String type, String name, String producer, String movie,
			String name_length, String title_length) {
		TemplateInfoData t = new TemplateInfoData();
		t.template_id = id;
		t.id = id;
		t.template_type_id = type;
		t.template_name = name;
		t.template_title = name;
		t.template_description = "《" + movie + "》：" + name;
		t.producer = producer;
		t.movie = movie;
		t.demo_img = "/template/" + id + ".png";
		t.demo_img_160_120 = t.demo_img;
		t.demo_video = "/template/" + id + ".mp4";
		t.name_length = name_length;
		t.title_length = title_length;
		t.upload_img_num = "1";
		return t;
	}

	/** Starts the server on the port of http.proxyPort (or backend.port), once per JVM. */
	public static synchronized BackendServer start() throws IOException {
		if (running == null) {
			BackendServer b = new BackendServer();
			int port = Integer.getInteger("http.proxyPort", Integer.getInteger("backend.port", 18080));
			b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			b.server.createContext("/", b::handle);
			b.server.start();
			running = b;
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("backend stand-in on 127.0.0.1:" + running.server.getAddress().getPort());
	}

	void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.startsWith("/cellphone/")) {
				Object answer;
				synchronized (this) {
					answer = api(path.substring("/cellphone/".length()), q, body);
				}
				if (answer == null) {
					send(exchange, 404, new byte[0], "text/plain");
				} else {
					send(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
				}
			} else if (exchange.getRequestMethod().equals("POST")) {
				synchronized (this) {
					uploads.put(path, body);
				}
				send(exchange, 200, "{\"status\":\"2000\"}".getBytes(StandardCharsets.UTF_8), "application/json");
			} else {
				byte[] file = file(path.startsWith("/ws/") ? path.substring(3) : path);
				send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, new byte[0], "text/plain");
		}
	}

	static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	Object api(String call, Map<String, String> q, byte[] body) {
		switch (call) {
		case "imei-start": {
			UserIdData user = new UserIdData();
			String imei = q.get("imei");
			if (imei == null || imei.isEmpty() || imei.equals("null")) {
				user.status = "4001";
				return user;
			}
			if (!uids.containsKey(imei)) {
				uids.put(imei, String.valueOf(uids.size() + 1));
			}
			user.uid = uids.get(imei);
			user.username = "user" + user.uid;
			user.status = "2000";
			return user;
		}
		case "update-ver": {
			JsonObject version = catalogue.getAsJsonObject("version");
			VersionData v = new VersionData();
			String latest = version.get("latest").getAsString();
			if (compareVersions(q.get("version"), latest) >= 0) {
				v.status = "2001";
				return v;
			}
			v.status = compareVersions(q.get("version"), version.get("minimum").getAsString()) < 0 ? "2000" : "3000";
			v.version = latest;
			v.url = "/download/moviebook-" + latest + ".apk";
			return v;
		}
		case "temp-ftype-list": {
			TemplateParentCategoryList list = new TemplateParentCategoryList();
			list.parents = new ArrayList<TemplateParentCategoryData>();
			for (JsonElement e : catalogue.getAsJsonArray("parents")) {
				JsonArray a = e.getAsJsonArray();
				TemplateParentCategoryData p = new TemplateParentCategoryData();
				p.template_type_id = s(a, 0);
				p.type_name = s(a, 1);
				p.type_title = s(a, 1);
				p.type_description = s(a, 2);
				p.available = "1";
				list.parents.add(p);
			}
			return list;
		}
		case "temp-ctype-list": {
			TemplateSonCategoryDataList list = new TemplateSonCategoryDataList();
			list.children = new ArrayList<TemplateSonCategoryData>();
			for (JsonElement e : catalogue.getAsJsonArray("children")) {
				JsonArray a = e.getAsJsonArray();
				TemplateSonCategoryData c = new TemplateSonCategoryData();
				c.template_type_id = s(a, 0);
				c.parent_id = s(a, 1);
				c.type_name = s(a, 2);
				c.type_title = s(a, 2);
				c.available = "1";
				list.children.add(c);
			}
			return list;
		}
		case "template-list": {
			List<TemplateInfoData> found = new ArrayList<TemplateInfoData>();
			for (TemplateInfoData t : templates) {
				if ((q.get("cid") == null || q.get("cid").equals(t.template_type_id))
						&& (q.get("movie") == null || q.get("movie").equals(t.movie))
						&& (q.get("producer") == null || q.get("producer").equals(t.producer))) {
					found.add(t);
				}
			}
			TemplateInfoList list = new TemplateInfoList();
			list.status = 2000;
			list.pages = new PageInfoData();
			list.templet_list = page(found, q, list.pages);
			return list;
		}
		case "temp-info":
			for (TemplateInfoData t : templates) {
				if (t.template_id.equals(q.get("tid"))) {
					return t;
				}
			}
			return null;
		case "home-event-list": {
			HomePageActivityList list = new HomePageActivityList();
			list.article_list = new ArrayList<HomePageActivityData>();
			for (JsonElement e : catalogue.getAsJsonArray("posters")) {
				JsonArray a = e.getAsJsonArray();
				HomePageActivityData p = new HomePageActivityData();
				p.article_id = s(a, 0);
				p.article_title = s(a, 1);
				p.article_description = s(a, 1);
				p.app_dis_type = s(a, 2);
				p.template_type_id = s(a, 3);
				p.movie = s(a, 4);
				p.producer = s(a, 5);
				p.article_img = "/poster/" + p.article_id + ".png";
				// the app encodes the movie name itself; the producer is sent encoded
				String filter = s(a, 6).equals("cid") ? "cid=" + p.template_type_id
						: s(a, 6).equals("movie") ? "movie=" + p.movie
						: "producer=" + URLEncoder.encode(p.producer, StandardCharsets.UTF_8);
				p.url = "/cellphone/template-list?ua=android&" + filter + "&pa=1&paSize=20";
				list.article_list.add(p);
			}
			return list;
		}
		case "video-create": {
			TemplateInfoData template = (TemplateInfoData) api("temp-info", q, null);
			if (template == null || q.get("uid") == null || body.length == 0) {
				return status("4002");
			}
			Work work = new Work();
			work.uid = q.get("uid");
			work.is_private = "1".equals(q.get("private")) ? 1 : 0;
			work.created = System.currentTimeMillis();
			work.rendered_at = work.created + render_delay;
			WorksInfoData w = gson.fromJson(gson.toJson(template), WorksInfoData.class);
			w.work_order_id = String.valueOf(++last_work_id);
			// a work order names its template, not the template's producer and movie
			w.producer = null;
			w.movie = null;
			w.work_order_name = q.get("name");
			w.work_order_title = q.get("title");
			w.video_name = q.get("videoName");
			w.username = "user" + work.uid;
			w.state = "1";
			w.work_order_img = "/upload/" + w.work_order_id + ".jpg";
			w.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(work.created));
			uploads.put(w.work_order_img, body);
			work.data = w;
			works.add(0, work);
			JsonObject answer = status("2000");
			answer.addProperty("work_order_id", w.work_order_id);
			return answer;
		}
		case "my-workorder-list":
		case "square-recommend-wo": {
			List<WorksInfoData> found = new ArrayList<WorksInfoData>();
			for (Work work : works) {
				render(work);
				if (call.equals("my-workorder-list") ? work.uid.equals(q.get("uid"))
						: work.is_private == 0 && work.data.state.equals("0")) {
					found.add(work.data);
				}
			}
			WorksInfoList list = new WorksInfoList();
			list.status = 2000;
			list.pages = new PageInfoData();
			list.templet_list = page(found, q, list.pages);
			return list;
		}
		case "video-delete":
			for (Work work : works) {
				if (work.data.work_order_id.equals(q.get("vid"))) {
					if (!work.uid.equals(q.get("uid"))) {
						return status("4003");
					}
					works.remove(work);
					return status("2000");
				}
			}
			return status("4004");
		case "feedback":
			if (q.get("content") == null || q.get("content").isEmpty()) {
				return status("4000");
			}
			feedback.add(new String[] { q.get("uid"), q.get("content") });
			return status("2000");
		default:
			return null;
		}
	}

	void render(Work work) {
		if (!work.data.state.equals("0") && System.currentTimeMillis() >= work.rendered_at) {
			work.data.state = "0";
			work.data.finished_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			work.data.work_order_video = "http://www.filmcards.example:8080/ws/video/" + work.data.work_order_id + ".mp4";
		}
	}

	static JsonObject status(String status) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		return o;
	}

	/** One page of items; pages start at 1, and page 0 is taken as the first. */
	static <T> ArrayList<T> page(List<T> items, Map<String, String> q, PageInfoData pages) {
		int size = Integer.parseInt(q.getOrDefault("paSize", "20"));
		int current = Math.max(1, Integer.parseInt(q.getOrDefault("pa", "1")));
		pages.itemCountPerPage = size;
		pages.totalItemCount = items.size();
		pages.pageCount = (items.size() + size - 1) / size;
		pages.current = current;
		pages.first = 1;
		pages.last = pages.pageCount;
		int from = Math.min(items.size(), (current - 1) * size);
		ArrayList<T> page = new ArrayList<T>(items.subList(from, Math.min(items.size(), from + size)));
		pages.currentItemCount = page.size();
		return page;
	}

	static int compareVersions(String a, String b) {
		String[] x = (a == null ? "0" : a).split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** Files the app downloads: placeholder pictures and videos, uploads and the update package. */
	byte[] file(String path) throws IOException {
		synchronized (this) {
			if (uploads.containsKey(path)) {
				return uploads.get(path);
			}
		}
		if (path.endsWith(".png")) {
			BufferedImage image = new BufferedImage(path.startsWith("/poster/") ? 480 : 160,
					path.startsWith("/poster/") ? 200 : 120, BufferedImage.TYPE_INT_RGB);
			Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
			for (int x = 0; x < image.getWidth(); x++) {
				for (int y = 0; y < image.getHeight(); y++) {
					image.setRGB(x, y, color.getRGB());
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		}
		if (path.endsWith(".mp4") || path.endsWith(".apk")) {
			byte[] placeholder = new byte[64 * 1024];
			byte[] name = ("placeholder " + path).getBytes(StandardCharsets.UTF_8);
			System.arraycopy(name, 0, placeholder, 0, name.length);
			return placeholder;
		}
		return null;
	}
}
