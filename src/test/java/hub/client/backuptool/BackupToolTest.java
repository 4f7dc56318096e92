/*
 * Checks the command-line backup end to end against a WorkroomServer on a free local port. serve
 * writes a small company to disk and builds the tree a backup must leave, tree reads back what a
 * run wrote, and backup runs BackupTool.main with System.out captured. Server and expected map are
 * set up once for the class.
 */
package hub.client.backuptool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.WorkroomServer;

class BackupToolTest {

	@TempDir
	static Path tmp;

	static Map<String, String> expected;

	@BeforeAll
	static void start() throws IOException {
		expected = serve(tmp);
	}

	/**
	 * Serves a small company from tmp/company under the key "secret" and points workroom.server
	 * at it. Returns what a backup must leave: relative path to bytes (as ISO-8859-1 text).
	 */
	static Map<String, String> serve(Path tmp) throws IOException {
		byte[] big = new byte[25000];
		// Seed 1 makes the 25000 bytes the same on every run.
		new Random(1).nextBytes(big);
		Map<String, String> expected = new TreeMap<String, String>();
		put(tmp, expected, "Sales/notes.txt", "Sales/notes.txt", "hello".getBytes());
		// The served path keeps the colon and parentheses, while the expected mirror has them
		// dropped.
		put(tmp, expected, "Sales/Q3: Plans/deep/big (v2).bin", "Sales/Q3 Plans/deep/big v2.bin", big);
		// An empty file is sent with length -1 and must still appear.
		put(tmp, expected, "Design/empty.txt", "Design/empty.txt", new byte[0]);
		int port = WorkroomServer.start("secret", tmp.resolve("company").toFile(), 0).getAddress().getPort();
		System.setProperty("workroom.server", "http://localhost:" + port);
		return expected;
	}

	static void put(Path tmp, Map<String, String> expected, String served, String mirrored, byte[] data) throws IOException {
		Path file = tmp.resolve("company").resolve(served);
		Files.createDirectories(file.getParent());
		Files.write(file, data);
		// ISO-8859-1 maps each byte to one char, so any bytes compare exactly as strings.
		expected.put(mirrored, new String(data, StandardCharsets.ISO_8859_1));
	}

	static Map<String, String> tree(Path root) throws IOException {
		Map<String, String> found = new TreeMap<String, String>();
		try (Stream<Path> walk = Files.walk(root)) {
			// Only regular files count, so empty folders don't show in the result.
			for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
				found.put(root.relativize(p).toString(), new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1));
			}
		}
		return found;
	}

	/** BackupTool.main with its console output captured. */
	static String backup(String... args) {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			BackupTool.main(args);
		} finally {
			// Restored in finally so a throwing main leaves no later output captured.
			System.setOut(console);
		}
		return out.toString();
	}

	@Test
	void mirrorsEveryWorkspace() throws IOException {
		Path target = Files.createDirectory(tmp.resolve("out"));
		String log = backup("secret", target.toString());
		assertEquals(expected, tree(target));
		// (?s) lets .* cross lines and \R matches any line break: one line must end ': Finished.'
		// and the log must end on a line ending ': Finished'.
		assertTrue(log.matches("(?s).*: Finished\\.\\R.*: Finished\\R"), log);
	}

	@Test
	void badInputWritesNothing() throws IOException {
		Path target = Files.createDirectory(tmp.resolve("refused"));
		// The server answers a wrong key with 403.
		assertTrue(backup("wrong", target.toString()).contains("Problem connecting to Workroom"));
		assertEquals(0, tree(target).size());

		String log = backup("", target.toString());
		assertTrue(log.contains("Please enter the backup key."), log);
		// An empty key is refused before any connection is tried.
		assertFalse(log.contains("Connecting to Workroom"), log);

		assertEquals("Usage: BackupTool apiKey targetDir", backup("secret").trim());
	}
}
