/*
 * Shows a non-editable text frame with product details and the applet's code base and document
 * base, plus an ordering button and a close button. The constructor builds the text, puts an
 * unlicensed notice first when the caller says the applet is not registered, then packs, centres
 * and shows the frame. actionPerformed either hides and disposes the frame, or asks the applet
 * context to open the ordering page in a named window. Closing through the window frame hides it
 * and calls back into the parent applet, which disposes it and drops its reference.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.MalformedURLException;
import java.net.URL;

public final class AboutDialog extends Frame implements ActionListener
{
	TextArea 	txtArea;

	Button		btnClose;
	Button		btnInfo;

    // --- reference to applet frame ---
    public Applet applet =  null;

	/**
	 * The window listener reaches the applet through this field, while applet holds the same
	 * object typed as Applet for code base, document base and applet context.
	 */
	public MenuTreeApplet parent = null;

    public AboutDialog(MenuTreeApplet parent, boolean isRegistered) {
    	// standard frame constructor
        super("About MenuTree Applet");

        // --- saving reference to applet frame and parent object ---
        this.parent  = parent;
    	applet 		 = parent;

       	setLayout(new BorderLayout());

		setBackground(Color.lightGray);

		Container		pnl	= new Panel(new FlowLayout(FlowLayout.RIGHT));
      	StringBuffer buf = new StringBuffer();

      	// The notice is appended before the product lines so that it heads the text area.
      	if (!isRegistered) {
	      	buf.append("UNLICENSED VERSION\n");
	      	buf.append("If you order a license key this dialog will not appear\n");
		}

		buf.append("Menu Tree Applet version 1.00 May 16, 2000\n");
       	buf.append("Example Software\n");
       	buf.append("Sample Business Park\n");
       	buf.append("http://www.vendor.example/menutree/\n");
	  	buf.append("Codebase: " + applet.getCodeBase().toString() + "\n");
      	buf.append("Documentbase: " + applet.getDocumentBase().toString() + "\n");
      	

		// Without scrollbars the 8 by 60 area must fit the text.
		txtArea      = new TextArea(buf.toString(), 8, 60, TextArea.SCROLLBARS_NONE);
		txtArea.setEditable(false);

		btnClose     = new Button("Close");
		btnInfo		 = new Button("Ordering Info..");

		btnClose.addActionListener(this);
		btnInfo.addActionListener(this);

       	pnl.add(btnInfo);
       	pnl.add(btnClose);

		add(txtArea, "Center");
		add(pnl, "South");
        // pack must run before centring, because getSize is only meaningful once the frame is
        // sized to the 8 by 60 text area plus the button row.
        pack();
        validate();

        // Centred on screen, for example a 1024-pixel-wide screen and a 500-pixel-wide frame give
        // x = (1024 - 500) / 2 = 262.
        setLocation((getToolkit().getScreenSize().width  - getSize().width ) / 2, (getToolkit().getScreenSize().height - getSize().height) / 2);
        setVisible(true);
		addWindowListener(new AboutWindowListener(this));
		btnClose.requestFocus();
	}

   public void actionPerformed(ActionEvent event) {
      Object    obj = event.getSource();

      // This path disposes the frame directly and does not call parent.closeAboutDialog, so the
      // applet's reference to the dialog stays set.
      if (obj == btnClose) {
        setVisible(false);
        dispose();
      }

      if (obj == btnInfo) {
      	// If the URL cannot be built, the exception is swallowed and the button does nothing.
      	try {
      		applet.getAppletContext().showDocument(new URL("http://www.vendor.example/menutree/"), "Menu Tree Applet");
      	}
      	catch (MalformedURLException e) {}
      }
   }
 
   private final static class AboutWindowListener extends WindowAdapter implements WindowListener {
      final   AboutDialog  aboutDialog;
      
      AboutWindowListener(AboutDialog a) {
         aboutDialog = a;
      }

      public void windowClosing(WindowEvent e) {
         // Hiding first and then letting the parent dispose it keeps the parent's dialog reference
         // in step with the window.
         aboutDialog.setVisible(false);
         aboutDialog.parent.closeAboutDialog();
      }
   }    
}
