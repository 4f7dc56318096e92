/*
 * Stand-in for the applet's host (a browser's Java plug-in, or appletviewer), which can't be had
 * here. It does the host's part and no more: it makes an AppletBackup, answers its page parameter
 * "sk" from the command line (null when none is given, as for a page without it), calls init(),
 * shows it in a window of 850x300 and calls start().
 *
 * java -Dworkroom.server=http://localhost:8080 -cp target/backuptool.jar:target/test-classes standin.AppletHost [KEY]
 */
package standin;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;

import hub.client.backuptool.AppletBackup;

public class AppletHost {

	public static void main(String[] args) {
		open(args.length > 0 ? args[0] : null).start();
	}

	/**
	 * All the host does before start().
	 */
	public static AppletBackup open(final String sk) {
		AppletBackup applet = new AppletBackup();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return "sk".equals(name) ? sk : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		applet.init();
		JFrame frame = new JFrame("Backup");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		frame.setSize(850, 300);
		frame.setVisible(true);
		return applet;
	}
}
