/*
 * Checks Downloader against WorkroomServer instances: its main must pass or fail on the server's
 * key, and a refused request must not stop the next one on the same Downloader.
 */
package hub.client.backuptool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import hub.api.data.CompanyInfo;
import standin.WorkroomServer;

class DownloaderTest {

	@Test
	void connectionCheck(@TempDir Path company) throws IOException {
		int port = WorkroomServer.start("API_KEY_PLACEHOLDER", company.toFile(), 0).getAddress().getPort();
		System.setProperty("workroom.server", "http://localhost:" + port);
		Downloader.main(new String[0]);

		// A second server on another free port over the same folder, keyed differently; resetting
		// the property points main at it, so it must now end in the 403 message.
		port = WorkroomServer.start("other", company.toFile(), 0).getAddress().getPort();
		System.setProperty("workroom.server", "http://localhost:" + port);
		RuntimeException e = assertThrows(RuntimeException.class, () -> Downloader.main(new String[0]));
		assertEquals("Failed : HTTP error code : 403", e.getMessage());
	}

	@Test
	void refusedRequestFreesTheConnection(@TempDir Path company) throws IOException {
		int port = WorkroomServer.start("secret", company.toFile(), 0).getAddress().getPort();
		Downloader d = new Downloader(null);
		String url = "http://localhost:" + port + "/api/company/";
		assertThrows(RuntimeException.class, () -> d.getFromServer(url + "wrong"));
		assertTrue(d.getFromServer(url + "secret") instanceof CompanyInfo);
	}
}
