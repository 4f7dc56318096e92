/*
 * Stand-in for the Workroom server, which can't be had here. It serves ROOTDIR as one company:
 * each subfolder of ROOTDIR is a workspace, with the folders and files below it as they are on
 * disk. It answers the three calls Downloader makes, as the XML that XStream reads into the
 * hub.api.data classes, and refuses any key but KEY with 403. It listens on localhost only.
 *
 * java -cp target/backuptool.jar:target/test-classes standin.WorkroomServer KEY ROOTDIR PORT
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;

public class WorkroomServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args[0], new File(args[1]), Integer.parseInt(args[2]));
		System.out.println("Workroom stand-in serving " + args[1] + " on http://localhost:"
				+ server.getAddress().getPort());
	}

	public static HttpServer start(final String key, final File root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", exchange -> {
			try {
				answer(exchange, key, root);
			} catch (RuntimeException e) {
				exchange.sendResponseHeaders(404, -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/**
	 * /api/company/KEY, /api/workspace/ID/KEY and /api/doc/ID/KEY. A workspace's id is its
	 * place among ROOTDIR's sorted subfolders, a file's its place among all files below ROOTDIR.
	 */
	private static void answer(HttpExchange exchange, String key, File root) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		if (!parts[parts.length - 1].equals(key)) {
			exchange.sendResponseHeaders(403, -1);
			return;
		}
		List<File> workspaces = children(root, true);
		List<File> files;
		try (Stream<Path> walk = Files.walk(root.toPath())) {
			files = walk.filter(Files::isRegularFile).map(Path::toFile).sorted().collect(Collectors.toList());
		}
		StringWriter xml = new StringWriter();
		HierarchicalStreamWriter w = new PrettyPrintWriter(xml);
		switch (parts[2]) {
		case "company":
			w.startNode("hub.api.data.CompanyInfo");
			w.startNode("workspaces");
			for (File ws : workspaces) {
				w.startNode("hub.api.data.WorkspaceInfo");
				leaf(w, "id", workspaces.indexOf(ws));
				leaf(w, "name", ws.getName());
				w.endNode();
			}
			w.endNode();
			break;
		case "workspace":
			w.startNode("hub.api.data.WorkspaceDocumentsInfo");
			folder(w, workspaces.get(Integer.parseInt(parts[3])), files);
			break;
		case "doc":
			send(exchange, "application/octet-stream",
					Files.readAllBytes(files.get(Integer.parseInt(parts[3])).toPath()));
			return;
		default:
			throw new IllegalArgumentException(parts[2]);
		}
		w.endNode();
		send(exchange, "application/xml", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void folder(HierarchicalStreamWriter w, File dir, List<File> all) {
		leaf(w, "name", dir.getName());
		w.startNode("files");
		for (File f : children(dir, false)) {
			w.startNode("hub.api.data.FileInfo");
			leaf(w, "id", all.indexOf(f));
			leaf(w, "fileName", f.getName());
			leaf(w, "size", f.length());
			w.endNode();
		}
		w.endNode();
		w.startNode("folders");
		for (File d : children(dir, true)) {
			w.startNode("hub.api.data.FolderInfo");
			folder(w, d, all);
			w.endNode();
		}
		w.endNode();
	}

	private static void leaf(HierarchicalStreamWriter w, String name, Object value) {
		w.startNode(name);
		w.setValue(String.valueOf(value));
		w.endNode();
	}

	private static List<File> children(File dir, boolean folders) {
		File[] all = dir.listFiles();
		Arrays.sort(all);
		List<File> found = new ArrayList<File>();
		for (File f : all) {
			if (f.isDirectory() == folders) {
				found.add(f);
			}
		}
		return found;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// -1: no body at all; 0 would mean a chunked body of any length.
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}
}
