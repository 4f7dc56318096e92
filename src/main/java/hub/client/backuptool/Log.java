/*
 * Routes status messages and download progress either to a Swing text area and progress bar or to
 * standard output, depending on a mode held in one static instance. In app mode every update is
 * queued onto the Swing event thread, so the download thread never touches the components
 * directly. The area and bar must be registered before app-mode updates run.
 */
package hub.client.backuptool;

import java.awt.Rectangle;
import java.util.Date;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class Log {

	public static enum Mode {console, app};
	
	private Mode mode = Mode.app;
	
	JTextArea out;

	private JProgressBar progress;
	
	/**
	 * Counts the dots printed for the current file in console mode; resetProgress sets it back to
	 * zero for each file.
	 */
	private static int consoleProgressCount = 0;
	
	static Log instance = new Log();
	
	
	public static void setMode(Mode mode){
		instance.mode = mode;
	}
	
	public static void setJTextArea(JTextArea out){
		instance.out = out;
	}

	public static void info(final String msg){
		
		
		switch(instance.mode){
			case app:
				SwingUtilities.invokeLater(new Runnable() {
					
			        public void run() {
			        	instance.out.append(msg + System.getProperty("line.separator"));
			        }
			        
			    } );
		        
			break;
			case console:
				Date d = new Date();
				// Each console line is prefixed with the current time in GMT.
				System.out.println(d.toGMTString() + ": " + msg);
			break;
		}
	}

	public static void setProgress(JProgressBar progress) {
		instance.progress = progress;
	}
	
	public static void resetProgress(){
		
		if(instance.mode == Mode.app){
			SwingUtilities.invokeLater(new Runnable() {
				
		        public void run() {
		        	instance.progress.setValue(0);
		        }
		    });
		}else{
			consoleProgressCount = 0;
		}
	    
		
	}
	
	public static void setProgressPercentage(final int val){
	        	
	        	if(instance.mode == Mode.app){
	        		// Queued onto the event thread like info() and resetProgress(), then set and
	        		// repainted at once there.
	        		SwingUtilities.invokeLater(new Runnable() {
	        			
	        			public void run() {
	        				instance.progress.setValue(val);
	        				Rectangle progressRect = instance.progress.getBounds();

	        				progressRect.x = 0;
	        				progressRect.y = 0;
	        				instance.progress.paintImmediately(progressRect);
	        			}
	        		});
	        	}else{
	        		// Prints at most one dot per call, so a file read in three chunks (40, 80,
	        		// 100) shows three dots however large the jumps are.
	        		if(val > consoleProgressCount){
	        			System.out.print(".");
	        			consoleProgressCount++;
	        		}
	        		
	        		
	        	}
	    
	}
	
}
