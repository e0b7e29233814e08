/*
 * Stand-in for a web browser that hosts the applet; it is not part of the applet. It reads an HTML
 * page, takes its <applet> tag and <param> tags, starts the applet in a Frame, and prints each
 * showDocument call on standard output in place of opening the page.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext
{
	private static final Pattern	APPLET		= Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern	PARAM		= Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern	ATTRIBUTE	= Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	private final URL					documentBase;
	private final URL					codeBase;
	private final Map<String, String>	params	= new HashMap<String, String>();

	private AppletViewer(URL documentBase, URL codeBase) {
		this.documentBase	= documentBase;
		this.codeBase		= codeBase;
	}

	public static void main(String[] args) throws Exception {
		start(args[0]);
	}

	/**
	 * Opens the page (a path or a URL), shows its applet in a Frame, then calls init() and start().
	 */
	public static Applet start(String page) throws Exception {
		URL url;
		try {
			url = new URL(page);
		}
		catch (MalformedURLException e) {
			url = new File(page).getAbsoluteFile().toURI().toURL();
		}
		String html;
		try (InputStream in = url.openStream()) {
			html = new String(in.readAllBytes(), "ISO-8859-1");
		}
		Matcher m = APPLET.matcher(html);
		if (!m.find()) {
			throw new IllegalArgumentException("No <applet> tag in " + page);
		}
		Map<String, String> tag = attributes(m.group(1));
		String codebase = tag.get("codebase");
		AppletViewer viewer = new AppletViewer(url, new URL(url, codebase == null ? "./" : codebase));
		Matcher p = PARAM.matcher(m.group(2));
		while (p.find()) {
			Map<String, String> param = attributes(p.group(1));
			viewer.params.put(param.get("name").toLowerCase(), param.get("value"));
		}

		String code = tag.get("code");
		Applet applet = (Applet) Class.forName(code.replaceAll("\\.class$", "")).getDeclaredConstructor().newInstance();
		applet.setStub(viewer);
		applet.setPreferredSize(new Dimension(Integer.parseInt(tag.get("width")), Integer.parseInt(tag.get("height"))));
		Frame frame = new Frame(code);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
		applet.init();
		applet.start();
		return applet;
	}

	private static Map<String, String> attributes(String text) {
		Map<String, String> res = new HashMap<String, String>();
		Matcher m = ATTRIBUTE.matcher(text);
		while (m.find()) {
			String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			res.put(m.group(1).toLowerCase(), value);
		}
		return res;
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	/**
	 * Prints the status text as a line on standard output, where a browser would show it in its
	 * status bar.
	 */
	public void showStatus(String status) {
		System.out.println(status);
	}

	// The applet calls none of the rest.
	public boolean isActive() {
		// Always true here, even before start() and after stop(), whereas AppletStub defines an
		// applet as active only from just before start() until just before stop().
		return true;
	}

	/**
	 * Ignores the requested size, so the Frame keeps the size packed from the tag's width and
	 * height.
	 */
	public void appletResize(int width, int height) {
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.emptyEnumeration();
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
