/*
 * Builds the single panel that holds the key field, the backup-folder picker, the log area and the
 * progress bar, and registers the area and bar with Log. The instance is made when the class is
 * first used, and its constructor reads the key and folder from the registered Downloader, so a
 * Downloader must be registered before then. Edits and choices go straight back through
 * Downloader's setters, which also save them to preferences.
 */
package hub.client.backuptool;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class MainPanel extends JPanel {

	
	JTextField keyField = null;
	JTextField dir = null;
	JTextArea output = null;
	JFileChooser fc = new JFileChooser();
	JProgressBar progressBar;

	
	static MainPanel instance = new MainPanel(); 
	
	public static MainPanel getInstance(){
		return instance;
	}
	
	private MainPanel() {
		JPanel fieldContainer = new JPanel();
		fieldContainer.setLayout(new BorderLayout());
		
		JPanel p1 = new JPanel();
		p1.setLayout(new BorderLayout());
		JLabel label = new JLabel("Backup Key: ");
		keyField = new JTextField();
		// The stored key, if any, is shown before the listener below is attached, so this initial
		// text is not written back.
		keyField.setText(Downloader.getInstance().getApiKey());
		p1.add(label, BorderLayout.WEST);
		p1.add(keyField, BorderLayout.CENTER);
		setLayout(new BorderLayout());
		fieldContainer.add(p1, BorderLayout.NORTH);
		
		
		p1 = new JPanel();
		p1.setLayout(new BorderLayout());
		label = new JLabel("Backup location: ");
		dir = new JTextField();
		// Read-only, so the folder changes only through the chooser below.
		dir.setEditable(false);
		dir.setText(Downloader.getInstance().getRouteFolder());
		JButton openButton = new JButton("Select dir..");
		p1.add(label, BorderLayout.WEST);
		p1.add(dir, BorderLayout.CENTER);
		p1.add(openButton, BorderLayout.EAST);
		setLayout(new BorderLayout());
		
		fieldContainer.add(p1, BorderLayout.SOUTH);

		add(fieldContainer, BorderLayout.NORTH);
		
		output = new JTextArea(5, 20);
		output.setCaretPosition(output.getDocument().getLength());
		output.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(output, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		add(scrollPane, BorderLayout.CENTER);
		Log.setJTextArea(output);
		
	    progressBar = new JProgressBar(0, 100);
	    progressBar.setValue(0);
	    progressBar.setStringPainted(true);
	    add(progressBar, BorderLayout.SOUTH);
	    Log.setProgress(progressBar);
	    
	    // Restricts the chooser to directories, so the selected file is the backup folder itself.
	    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    
	    openButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
	            int returnVal = fc.showOpenDialog(MainPanel.this);
	        if (returnVal == JFileChooser.APPROVE_OPTION) {
	            File file = fc.getSelectedFile();
	            dir.setText(file.getAbsolutePath());
	    		// Cancelling the dialog leaves both the field and the stored folder unchanged.
	    		Downloader.getInstance().setRouteFolder(file.getAbsolutePath());

	        }
			}
	    	
	    });
	    
	    // All three events write the whole field text, so every keystroke or paste updates the key
	    // and its saved preference at once.
	    DocumentListener dl = new DocumentListener(){

			@Override
			public void changedUpdate(DocumentEvent e) {
				Downloader.getInstance().setApiKey(keyField.getText());
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				Downloader.getInstance().setApiKey(keyField.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				Downloader.getInstance().setApiKey(keyField.getText());
			}
	    	
	    };
	    keyField.getDocument().addDocumentListener(dl);
	}

}
