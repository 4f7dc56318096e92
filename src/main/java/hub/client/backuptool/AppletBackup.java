/*
 * Builds the applet window: it sets up console logging, installs a shared Downloader whose finish
 * callback relabels the Start button, and lays out a toolbar, the Start button, the MainPanel and
 * a status label. Clicking an enabled Start button disables it and runs the shared Downloader on a
 * new thread kept in run. start() re-enables the button only when no such thread is alive. The
 * Downloader must be installed before MainPanel is first reached, because MainPanel's constructor
 * reads its key and folder.
 */
package hub.client.backuptool;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.LogManager;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

@SuppressWarnings("serial")
public class AppletBackup extends JApplet {
	


	JButton startButton;

	Thread run;

	private static AppletBackup instance;
	
	
	
	
	@Override
	public void init() {
		
		try {
			// Logging properties come from memory, sending INFO and above to the console with the
			// simple formatter. A failure here is printed and init carries on.
			String logStr = "handlers=java.util.logging.ConsoleHandler\n"+
							"java.util.logging.ConsoleHandler.level=INFO\n"+
							"java.util.logging.ConsoleHandler.formatter="+
							"java.util.logging.SimpleFormatter";
			InputStream stream = new ByteArrayInputStream(logStr.getBytes("UTF-8"));
			LogManager.getLogManager().readConfiguration(stream);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		instance = this;
		
	    startButton = new JButton();
	    startButton.setPreferredSize( new Dimension(165, 50) );
	    startButton.setMaximumSize(new Dimension(165, 50));
	    startButton.setMinimumSize(new Dimension(165, 50));
		// Disabled until the host calls start(), so the click handler ignores clicks until then.
		startButton.setEnabled(false);
		
		// The callback runs on the download thread after go() returns, whether or not the checks
		// passed.
		Downloader d = new Downloader(new ICallback() {
			@Override
			public void done() {
				startButton.setText("Finished");
			}
			
		});
		Downloader.setInstance(d);
		// The "sk" parameter, where the page gives one, replaces the key loaded from preferences,
		// and setApiKey stores it back there.
		if(getParameter("sk") != null){
			Downloader.getInstance().setApiKey(getParameter("sk"));
		}
		
		
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		
		ImageIcon exit = new ImageIcon("exit.png");
		JButton bexit = new JButton(exit);
		bexit.setBorder(new EmptyBorder(0, 0, 0, 0));
		toolbar.add(bexit);
		
		getContentPane().add(toolbar, BorderLayout.NORTH);
	  	  
    
		final JToolBar vertical = new JToolBar(JToolBar.VERTICAL);
	    vertical.setFloatable(false);    
	    vertical.setMargin(new Insets(10, 5, 5, 5));

	    startButton.setText("Start");

	    startButton.addMouseListener( new MouseAdapter() {
	      @Override
		public void mouseClicked( MouseEvent e ) {
	    	  // A disabled JButton still delivers mouse events to its listeners, so this check is
	    	  // what stops a second thread while a run is active.
	    	  if(!startButton.isEnabled()) return;
	    	  Log.info("Starting backup...");
	    	  startButton.setEnabled(false);
	    	  // Each click makes a new thread over the same Downloader instance, and run keeps the
	    	  // latest one so start() can tell whether it is still working.
	    	  run = new Thread(Downloader.getInstance());
	    	  run.start();
	    		  

	      }
	    });
	    startButton.addMouseListener(new MouseAdapter() {
	    	@Override
		public void mouseEntered(MouseEvent evt) {

	        startButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
	      }
	    });
	    startButton.addMouseListener(new MouseAdapter() {
	    	@Override
		public void mouseExited(MouseEvent evt) {

	        startButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	      }
	    });
	    vertical.add( startButton );


		
		
		getContentPane().add(vertical, BorderLayout.WEST);
		
		
		// The first use of MainPanel builds it, reading key and folder from the Downloader
		// installed above, so this must stay after setInstance.
		getContentPane().add(MainPanel.getInstance(), BorderLayout.CENTER);
		
		JLabel statusbar = new JLabel("v.1.09");
		statusbar.setPreferredSize(new Dimension(-1, 22));
		statusbar.setBorder(LineBorder.createGrayLineBorder());
		getContentPane().add(statusbar, BorderLayout.SOUTH);
		
		
		
		
	    setSize(850, 300);
	    
	}




	public static AppletBackup getInstance() {
		return instance;
	}




	public static void setInstance(AppletBackup instance) {
		AppletBackup.instance = instance;
	}

	/**
	 * Called by the host after init() and on each return to the page; a run still in progress
	 * keeps the button disabled.
	 */
	@Override
	public void start() {
		if(run == null || !run.isAlive()){
			enableStart();
		}
	}

	public void enableStart(){
		startButton.setText("Start");
		startButton.setEnabled(true);
	}
	

}
