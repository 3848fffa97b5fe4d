package stubs.update;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the vendor's update server (POST /Front/App/update), asked by the launcher (004 UpdateTask)
 * and by the cashdesk's update check (005 update/UpdateManager).
 * It keeps versions in a folder: {@code <dir>/<appType>/<versionCode>/version.properties} (UTF-8: versionName,
 * description, updateLevel 1 = important, 2 = normal) and {@code <dir>/<appType>/<versionCode>/files/} (the files
 * of that version, laid out as in the install folder).
 * A POST (appType, subbranchId, versionCode) is answered with the next version after versionCode as JSON, or {}
 * when there is none. Its downloadUrl ({@code <mount>/<appType>/<versionCode>.zip}) serves a zip built from that
 * version's files plus an update.xml whose {@code <delete>} entries name the files that the version before it had
 * and it no longer has. Another server may mount the handler at {@link #PATH}; main runs it alone.
 */
public class UpdateServer implements HttpHandler {
	public static final String PATH = "/Front/App/update";

	private final File dir;

	public UpdateServer(File dir) {
		this.dir = dir;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String mount = exchange.getHttpContext().getPath();
		String path = exchange.getRequestURI().getPath().substring(mount.length());
		byte[] body;
		if (path.endsWith(".zip")) {
			String[] version = path.substring(1, path.length() - 4).split("/");
			body = zip(version[0], Integer.parseInt(version[1]));
			exchange.getResponseHeaders().set("Content-Type", "application/zip");
		} else {
			Map<String, String> params = params(exchange);
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + mount;
			body = answer(params.getOrDefault("appType", ""), Integer.parseInt(params.getOrDefault("versionCode", "0")), base)
					.getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
		if (exchange.getRequestURI().getRawQuery() != null) {
			query += "&" + exchange.getRequestURI().getRawQuery();
		}
		Map<String, String> params = new HashMap<>();
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				params.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		}
		return params;
	}

	private String answer(String appType, int versionCode, String base) throws IOException {
		Map.Entry<Integer, File> next = versions(appType).higherEntry(versionCode);
		JSONObject json = new JSONObject();
		if (next != null) {
			Properties version = new Properties();
			try (Reader reader = Files.newBufferedReader(new File(next.getValue(), "version.properties").toPath(), UTF_8)) {
				version.load(reader);
			}
			json.put("versionCode", next.getKey());
			json.put("versionName", version.getProperty("versionName", String.valueOf(next.getKey())));
			json.put("description", version.getProperty("description", ""));
			json.put("updateLevel", Integer.parseInt(version.getProperty("updateLevel", "2")));
			json.put("apkName", appType + "_" + next.getKey() + ".zip");
			json.put("downloadUrl", base + "/" + appType + "/" + next.getKey() + ".zip");
		}
		return json.toJSONString();
	}

	private byte[] zip(String appType, int versionCode) throws IOException {
		TreeMap<Integer, File> versions = versions(appType);
		File files = new File(versions.get(versionCode), "files");
		Map.Entry<Integer, File> before = versions.lowerEntry(versionCode);
		List<String> names = list(files);
		List<String> deletes = before == null ? new ArrayList<>() : list(new File(before.getValue(), "files"));
		deletes.removeAll(names);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes, UTF_8)) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry(name));
				Files.copy(new File(files, name).toPath(), zip);
			}
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n");
			for (String name : deletes) {
				xml.append("<delete>").append(name.replace("&", "&amp;").replace("<", "&lt;")).append("</delete>\n");
			}
			zip.putNextEntry(new ZipEntry("update.xml"));
			zip.write(xml.append("</update>\n").toString().getBytes(UTF_8));
		}
		return bytes.toByteArray();
	}

	/** The versions of one appType by versionCode; an appType that leaves the folder has none. */
	private TreeMap<Integer, File> versions(String appType) throws IOException {
		TreeMap<Integer, File> versions = new TreeMap<>();
		File app = new File(dir, appType).getCanonicalFile();
		File[] list = app.getParentFile().equals(dir.getCanonicalFile()) ? app.listFiles(File::isDirectory) : null;
		for (File version : list == null ? new File[0] : list) {
			if (version.getName().matches("\\d+")) {
				versions.put(Integer.valueOf(version.getName()), version);
			}
		}
		return versions;
	}

	private static List<String> list(File root) throws IOException {
		if (!root.isDirectory()) {
			return new ArrayList<>();
		}
		try (Stream<Path> walk = Files.walk(root.toPath())) {
			return walk.filter(Files::isRegularFile).map(p -> root.toPath().relativize(p).toString().replace(File.separatorChar, '/'))
					.collect(Collectors.toList());
		}
	}

	/** args: the versions folder (default "versions") and the port (default 18080). */
	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 1 ? Integer.parseInt(args[1]) : 18080), 0);
		server.createContext(PATH, new UpdateServer(new File(args.length > 0 ? args[0] : "versions")));
		server.start();
		System.out.println("update server: http://127.0.0.1:" + server.getAddress().getPort() + PATH);
	}
}
