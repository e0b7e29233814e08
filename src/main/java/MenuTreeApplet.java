/*
 * Applet that reads an outline file next to its page, builds it into a MenuTreePanel tree and
 * opens the selected item's link when Go is pressed. init loads the three icons and waits for
 * them, creates the panel, checks the LICENSE_KEY parameter and shows an AboutDialog if the check
 * fails, then calls loadData, which needs the panel to exist because it feeds each line to
 * addLine. Afterwards it swaps a placeholder label for the tree, selects the first element and
 * shows its comment in the status label. The two-argument getParameter supplies defaults for every
 * optional parameter.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

public class MenuTreeApplet extends Applet implements ActionListener
{
	private MenuTreePanel	menuTreePanel;

	public Label			status;
	private Button			go;

	public TextField		tfSelected;

	private String			target;

	private AboutDialog 	dlgAbout		= null;

private boolean bLoaded	= false;
private int step			= 0;

	Label 	lLoadData;
	
	/**
	 * Reads a class-path resource fully into bytes and builds an image from them. A null name
	 * returns null, and any exception is logged and yields null; a missing resource gives a null
	 * stream, whose readAllBytes throws and is caught.
	 */
	private final Image getImageFromJAR(String sName) {
		Image imRet		= null;
		InputStream		in	= null;
	
		if (sName == null) {
			return(imRet);
		}

		Toolkit			tk		= Toolkit.getDefaultToolkit();

		in = getClass().getResourceAsStream(sName);
		try {
			byte []	bBuf = in.readAllBytes();
			in.close();
			imRet = tk.createImage(bBuf);
		}
		catch (Exception e) {
			System.out.println(e + " getting resource " + sName);
			return(null);
		}
		
		return(imRet);
		
	}

	/**
	 * One-pixel insets keep child components off the border that paint draws.
	 */
	public Insets getInsets() {
		return new Insets(1,1,1,1);
	}

	private int indexIn(String s, String c) {
		return s.indexOf(c);
	}

	public void paint(Graphics g) {
		// Subtracting one keeps the right and bottom edges of the rectangle inside the component.
		g.drawRect(0, 0, getSize().width-1, getSize().height-1);
	}

	private void loadData() {
		BufferedReader data = null;

		try {
			URL url = new URL(getDocumentBase(), getParameter("data_file_name", "tree.txt"));
			data = new BufferedReader(new InputStreamReader(url.openStream()));

			String str;
			String name;
			String pos;
			int offspring = 0;
			StringTokenizer st = null;
			pos 			= "";
			name  		= "";
			String comment	= "";
			// Each line has the form position|name|comment. For example "--page.html|Intro" gives
			// depth 2, a URL page.html resolved against the document base, name Intro and comment
			// Intro, because a missing comment copies the name.
			while ( (str = data.readLine()) != null) {
				st = new StringTokenizer(str, "|");
				try {
					// Fields are reset for every line so that a short line never inherits values
					// from the previous one.
					pos = "";
					name = "new item";
					comment = "";
					if (st.hasMoreTokens()) {
						pos = ((st.nextToken()).trim());
					}
					if (st.hasMoreTokens()) {	
						name = ((st.nextToken()).trim());
					}
					if (st.hasMoreTokens()) {	
						comment = ((st.nextToken()).trim());
					}
					else {
						comment = name;
					}
					// leading dashes give the depth of the item
					offspring = 0;
					// An empty position makes charAt(0) throw, so the item is added at depth 0
					// with no URL. An all-dash position such as "--" throws after counting 2, so
					// it is added at depth 2. A URL that cannot be built also lands in the catch
					// with the depth already counted.
					while (pos.charAt(offspring) == '-') {
						offspring++;
					}
					URL purl = new URL(getDocumentBase(), pos.substring(offspring));
					menuTreePanel.addLine(offspring, purl, name, comment);
				}
				catch (Exception exc1) { 
					// no usable link: add the item without a URL
					menuTreePanel.addLine(offspring, null, name, comment);
					System.out.println("Misformatted line: " + str);
				}
			}
// Set only when the whole file was read without an IOException.
bLoaded = true;
    }	
	catch (IOException exc) {
		exc.printStackTrace();
	}
	finally {
		try  {
			if (data != null) {
				data.close();
			}
		}
		catch (IOException exc) {
			exc.printStackTrace();
		}

		// Runs in finally, so whatever lines were added before a failure still get painted.
		menuTreePanel.repaint();
	}
}

	private final boolean checksLicense(String new_key) {
		// An empty key fails at once. Otherwise the key is passed through transform twice, first
		// with the second table and 8 steps, then with the first table and 7 steps. The result
		// must start with mt10 in any case and the rest must equal the code base, ignoring case.
		if (new_key.length() == 0) return false;

		String characters			= "0123456789:-abcdefghijklmnopqrstuvwxyz._~ABCDEF/GHIJKLMNOPQRSTUVWXYZ";
		String caracteres			= "ghnopqrstuef:-._~ABCDEFvwx0137UVWX89abcdGHIJ456KLMyz2NOPlmRST/QijkYZ";

		// the key must decode to "mt10" followed by the code base
		String real_key 		= transform(transform(new_key, caracteres, 8), characters, 7);

		if (!real_key.substring(0, 4).equalsIgnoreCase("mt10")) {
			return false;
		}
		if (real_key.substring(4).equalsIgnoreCase(getCodeBase().toString())) {
			return true;
		}
		
		return false;
	}
	
	public void actionPerformed(ActionEvent e) {
		// Go opens the URL of whatever element the panel currently has selected, if there is one.
		if (e.getActionCommand().equals("go")) {
			if (menuTreePanel.selected != null) {
				loadUrl(menuTreePanel.selected.url);
			}
		}
	}

	public void loadUrl(URL url) {
		// Elements added without a URL have a null url, so selecting one and pressing Go does
		// nothing. The target window comes from the target parameter and defaults to _new.
		if (url != null) {
			getAppletContext().showDocument(url, getParameter("target", "_new"));
		}
	}

	private String charAsString(String s, int pos) {
		return s.substring(pos, pos+1);
	}
	
	public String getParameter(String name, String def) {
		String res = getParameter(name);
		if (res != null) {
			return res;
		}
		return def;
	}

	public void closeAboutDialog() {
		// A second call finds dlgAbout null and does nothing. Focus goes back to the tree after
		// the dialog is dropped.
		if (dlgAbout != null) {
	   	dlgAbout.dispose();
      	dlgAbout = null;
      	menuTreePanel.requestFocus();
		}
	}

	public void init() {

		System.out.println("Menu Tree Applet v1.00");
		System.out.println("Example Software");
		System.out.println("http://www.vendor.example");



		Image doc = null;
		Image dir = null;
		Image open = null;

		// Outside Netscape, all three icons load from the document base. Inside it, the first
		// image is tried as a class-path resource named by the open parameter, and each null
		// result falls back to loading from the document base.
		if (!System.getProperty("java.vendor").startsWith("Netscape")) {
			// not running on Netscape							
			doc		= getImage(getDocumentBase(), getParameter("doc", "doc.gif"));
			dir		= getImage(getDocumentBase(), getParameter("dir", "dir.gif"));
			open		= getImage(getDocumentBase(), getParameter("open", "opendir.gif"));
	
		} else {
			// running on Netscape
			doc		= getImageFromJAR(getParameter("open", "openDir.gif"));
			if (doc == null) {
				doc		= getImage(getDocumentBase(), getParameter("doc", "doc.gif"));
			} 

			dir		= getImage(getDocumentBase(), getParameter("dir", "dir.gif"));
			if (dir == null) {
				dir		= getImage(getDocumentBase(), getParameter("dir", "dir.gif"));
			}

			open		= getImage(getDocumentBase(), getParameter("opendir", "opendir.gif"));
			if (open == null) {
				open		= getImage(getDocumentBase(), getParameter("open", "opendir.gif"));
			} 

		}

		// Waiting for all three images means they are fully loaded before the panel is built with
		// them. An interrupt is only logged, and init carries on.
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(doc,0);
		tracker.addImage(dir,1);
		tracker.addImage(open,2);
		try {
			tracker.waitForAll();
		}
		catch( InterruptedException e ) {
			e.printStackTrace();
		}
		Panel	pnlTree	= new Panel();
		setLayout(new BorderLayout());
      	pnlTree.setBackground(Color.white);
		pnlTree.setLayout(new BorderLayout());

		menuTreePanel = new MenuTreePanel(this, doc, dir, open);

		Panel	pnlStatus  = new Panel();
      	pnlStatus.setBackground(Color.lightGray);
		pnlStatus.setLayout(new BorderLayout());
		status = new Label("Loading...");

		go = new Button("Go!");
		go.setActionCommand("go");
		go.addActionListener(this);

// The dialog is shown without blocking, so init goes on to load the data while it is open.
if ( !checksLicense(getParameter("LICENSE_KEY", "")) ) {
  	dlgAbout = new AboutDialog(this, false);
	dlgAbout.show();
}
		
		// The empty label fills the centre while loadData blocks, and is removed once the tree is
		// ready.
		lLoadData = new Label();
		add("Center", lLoadData);
		validate();

		loadData();

		remove(lLoadData);
		add("Center", pnlTree);

		pnlTree.add("Center", menuTreePanel);

		add("South", pnlStatus);
		pnlStatus.add("Center", status);
		pnlStatus.add("East", go);

		validate();

		// With an empty tree nothing is selected and the status label keeps its Loading... text.
		if (menuTreePanel.tree.size() > 0) {
			menuTreePanel.selected = (MenuTreeElement)menuTreePanel.tree.elementAt(0);
			menuTreePanel.selected.selected = true;
			status.setText(menuTreePanel.selected.comment);
		}

		menuTreePanel.drawTree();

		menuTreePanel.requestFocus();
	}

	/**
	 * For each character found at index 0 to 63 of the table, the output takes the table character
	 * at index XOR (length / 2 + steps); other characters pass through unchanged. For example,
	 * with a length of 10 and 7 steps the mask is 12, so index 3 becomes index 15. The string is
	 * then rotated left by one, and its two halves are swapped.
	 */
	private final String transform(String original, String characters, int steps)
	{
		String new_string = "";
		int ix			  = 0;
		int pi			  = 0;

		String s		  = "";

		for (int i=0; i < original.length(); i++) {
			s = original.substring(i, i + 1);
			int index_in_characters = indexIn(characters, s);
			if (index_in_characters >= 0 && index_in_characters < 64 ) {
				// The mask depends only on the input length and steps, so it is the same for every
				// character.
				pi = ((original.length() / 2));
				ix = index_in_characters ^ (pi + steps);
				new_string = new_string + charAsString(characters, ix);
			} else {
				new_string = new_string + s;
			}
		}
		
		// rotate left by one character
		char [] resultrotate = new_string.toCharArray();
		// For example, "abcd" becomes "bcda".
		char [] rrotate = new_string.toCharArray();
		char tmp = rrotate[0];
		for (int i=0; i < resultrotate.length - 1; i++ ) {
			resultrotate[i] = rrotate[i+1];
		}
		resultrotate[resultrotate.length - 1] = tmp;
		String s_rot2 = new String(resultrotate);

		// swap the two halves
		if ((resultrotate.length - (resultrotate.length / 2)) == resultrotate.length / 2) {
			s_rot2 = s_rot2.substring(resultrotate.length / 2, resultrotate.length) + s_rot2.substring(0, (resultrotate.length / 2));
		} else {
			s_rot2 = s_rot2.substring((resultrotate.length / 2) + 1, resultrotate.length) + s_rot2.substring(0, (resultrotate.length / 2) + 1);
		}

		return s_rot2;
	}
}
