/*
 * Drives the backup applet through its window with a java.awt.Robot, against the company
 * BackupToolTest.serve provides. Start must do nothing before start(), and must stay disabled
 * while a run gets no answer. A later run must then mirror the company into the chosen folder. The
 * helpers click the button on screen and poll its label.
 */
package hub.client.backuptool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.AppletHost;

/** Needs a display: the README runs the tests under xvfb-run. */
class AppletBackupTest {

	@Test
	void backsUpFromTheWindow(@TempDir Path tmp) throws Exception {
		Map<String, String> expected = BackupToolTest.serve(tmp);
		Robot robot = new Robot();
		// open inits and shows the applet without calling start(), so the next click comes before
		// it.
		AppletBackup applet = AppletHost.open(null);
		MainPanel panel = MainPanel.getInstance();

		click(robot, applet);
		assertEquals("", panel.output.getText(), "a click before start() started a run");

		applet.start();
		String target = Files.createDirectory(tmp.resolve("out")).toString();
		SwingUtilities.invokeAndWait(() -> {
			// as the folder chooser's approve does
			panel.dir.setText(target);
			Downloader.getInstance().setRouteFolder(target);
			panel.keyField.setText("secret");
		});
		String served = Downloader.getInstance().getServer();
		// Port 0 picks a free port, and the socket never accepts, so the request from this click
		// gets no answer until the try block closes it; that keeps the run going for the checks
		// inside.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Downloader.getInstance().setServer("http://localhost:" + silent.getLocalPort());
			click(robot, applet);
			applet.start();
			assertFalse(applet.startButton.isEnabled(), "start() during a run enabled Start");
		}
		waitForFinish(applet);
		applet.start();
		Downloader.getInstance().setServer(served);
		click(robot, applet);
		waitForFinish(applet);
		assertEquals(expected, BackupToolTest.tree(Path.of(target)));
		// Running an empty task to its end lets anything queued before it on the event thread,
		// such as output updates, run first.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(panel.output.getText().contains("Downloading file: big (v2).bin"), panel.output.getText());
	}

	static void waitForFinish(AppletBackup applet) throws Exception {
		// At most 300 polls of 100 ms, about 30 seconds, before the assertion fails.
		for (int i = 0; i < 300 && !"Finished".equals(applet.startButton.getText()); i++) {
			Thread.sleep(100);
		}
		assertEquals("Finished", applet.startButton.getText());
	}

	static void click(Robot robot, AppletBackup applet) throws Exception {
		robot.waitForIdle();
		Point p = applet.startButton.getLocationOnScreen();
		robot.mouseMove(p.x + 20, p.y + 20);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		SwingUtilities.invokeAndWait(() -> { });
	}
}
