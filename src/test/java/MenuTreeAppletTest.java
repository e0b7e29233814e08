/*
 * Runs the menu tree applet end to end: each test writes or reuses an HTML page and tree data
 * file, starts the applet through AppletViewer, and drives it by dispatching mouse, key, action,
 * adjustment and window events on the AWT event thread. Results are read from the panel's fields,
 * the status label and the lines printed on standard output, which capture() collects. start()
 * must run before any helper that reads applet or panel. disposeFrames() runs after every test, so
 * an About window from one start is never returned by aboutDialog() in a later one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the applet through the stand-in browser, as the program does, and drives it with real
 * events. Links opened are read from the "showDocument <url> <target>" lines the stand-in prints.
 */
public class MenuTreeAppletTest
{
	/**
	 * Relative path, so the tests must run from the project root; tree.txt and the icons are read
	 * from the same folder.
	 */
	static final String	SHIPPED_PAGE	= "src/main/webapp/index.html";

	/**
	 * Each page() call gets a fresh subfolder here, and the whole folder is deleted after the
	 * test.
	 */
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	/**
	 * Replaced by every start(), together with panel.
	 */
	Applet			applet;
	MenuTreePanel	panel;

	@After
	public void disposeFrames() {
		// Disposes every frame in the JVM, both the applet's host Frame and any About window;
		// tests that start twice call this themselves between starts.
		for (Frame f : Frame.getFrames()) {
			f.dispose();
		}
	}

	// ---- one test a job ----

	@Test
	public void startShowsTreeWithFirstItemSelectedAndAboutWindow() throws Exception {
		// Startup is wrapped in capture() so the lines printed during init and start can be
		// checked.
		String out = capture(() -> start(SHIPPED_PAGE));
		assertTrue(out.startsWith("Menu Tree Applet v1.00\nExample Software\nhttp://www.vendor.example\n"));
		// The tree holds one element per data file line, so its size equals the file's line count.
		assertEquals(Files.readAllLines(new File("src/main/webapp/tree.txt").toPath()).size(), panel.tree.size());
		assertSame(panel.tree.elementAt(0), panel.selected);
		assertTrue(panel.selected.selected);
		assertEquals("Welcome to the example site", status());
		assertEquals(16, panel.docW);
		assertEquals(16, panel.openH);
		String about = aboutDialog().txtArea.getText();
		assertTrue(about.startsWith("UNLICENSED VERSION"));
		assertTrue(about.contains("Codebase: " + applet.getCodeBase()));
		assertTrue(about.contains("Documentbase: " + applet.getDocumentBase()));
	}

	@Test
	public void dataFileDefaultsAndLinks() throws Exception {
		// Elements traced: 1 has no comment, so its comment is its name; 2 has only a link, so
		// name and comment become "new item"; 3 has an empty link, so its url is null and a
		// message is printed, yet it is still added at depth 1; 4 resolves against the document
		// base.
		String page = page("", "index.html|Top|The top\n-a.html|Alpha\n-b.html\n-|Dashes|Only dashes\n-sub/c.html|Gamma|In sub\n");
		String out = capture(() -> start(page));
		assertEquals("Alpha", element(1).comment);
		assertEquals("new item", element(2).name);
		assertEquals("new item", element(2).comment);
		assertNull(element(3).url);
		assertEquals(1, element(3).depth);
		assertTrue(out.contains("Misformatted line: -|Dashes|Only dashes\n"));
		assertEquals(link("sub/c.html"), element(4).url.toString());
		assertEquals(link("b.html"), element(2).url.toString());
	}

	@Test
	public void mouseSelectsTogglesAndOpensLinks() throws Exception {
		start(SHIPPED_PAGE);
		click(30, 0, 1);	// the root's icon
		assertTrue(panel.root.open);
		click(70, 1, 1);	// "News"
		assertEquals("News", panel.selected.name);
		assertEquals("What is new this month", status());
		// The double click on the name gives exactly one showDocument line.
		assertEquals("showDocument " + link("news.html") + " main\n", capture(() -> click(70, 1, 2)));
		click(30, 0, 1);
		assertFalse(panel.root.open);
		click(200, 5, 1);	// empty space
		assertNull(panel.selected);
	}

	@Test
	public void keyboardMovesOpensClosesAndOpensLinks() throws Exception {
		start(SHIPPED_PAGE);
		// Right opens the closed root; the two Downs then move from Top to the third visible row.
		key(KeyEvent.VK_RIGHT);
		assertTrue(panel.root.open);
		key(KeyEvent.VK_DOWN);
		key(KeyEvent.VK_DOWN);
		MenuTreeElement products = panel.selected;
		assertEquals("Products", products.name);
		assertEquals("Everything we make", status());
		// Right opens Products, so Down enters its first child and Up comes back to Products.
		key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_DOWN);
		assertEquals("Widgets", panel.selected.name);
		key(KeyEvent.VK_UP);
		assertSame(products, panel.selected);
		assertEquals("Everything we make", status());
		key(KeyEvent.VK_LEFT);
		assertFalse(products.open);
		assertEquals("showDocument " + link("products.html") + " main\n", capture(() -> key(KeyEvent.VK_ENTER)));
	}

	@Test
	public void goOpensTheSelectedLinkWithDefaultTarget() throws Exception {
		start(page("", "index.html|Top\n-a.html|Alpha\n"));
		Button go = (Button) find(applet, Button.class);
		// The data line has no target, so Go uses "_new".
		assertEquals("showDocument " + link("index.html") + " _new\n", capture(() -> press(go)));
		// With the root closed only row 0 exists, so row 3 is empty space and clears the
		// selection; Go then prints nothing.
		click(200, 3, 1);
		assertNull(panel.selected);
		assertEquals("", capture(() -> press(go)));
	}

	@Test
	public void verticalScrollbarMovesTheTopRow() throws Exception {
		// 31 rows: Top, then Item 1 to Item 30 at depth 1.
		start(page("", items(30)));
		key(KeyEvent.VK_RIGHT);
		scroll(panel.sbVert, 5);
		assertEquals(5, panel.iTop);
		click(70, 0, 1);
		// Row 0 plus iTop 5 is element 5, which is "Item 5".
		assertEquals("Item 5", panel.selected.name);
	}

	@Test
	public void aboutWindowButtonsAndFrameClose() throws Exception {
		start(SHIPPED_PAGE);
		AboutDialog about = aboutDialog();
		assertEquals("showDocument http://www.vendor.example/menutree/ Menu Tree Applet\n", capture(() -> press(about.btnInfo)));
		press(about.btnClose);
		assertFalse(about.isShowing());
		assertFalse(about.isDisplayable());

		disposeFrames();
		start(SHIPPED_PAGE);
		AboutDialog second = aboutDialog();
		// Sends the close request as the window manager would, not through a button.
		dispatch(second, new WindowEvent(second, WindowEvent.WINDOW_CLOSING));
		assertFalse(second.isShowing());
		assertFalse(second.isDisplayable());	// disposed by closeAboutDialog()
	}

	@Test
	public void emptyOrWrongKeyLeavesAboutWindowUpAndTreeWorking() throws Exception {
		// the space in the last key is outside the key table
		for (String key : new String[] {"", "wrong-key", "my key 2024"}) {
			start(page("<param name=\"LICENSE_KEY\" value=\"" + key + "\">", "index.html|Top|The top\n"));
			assertTrue(aboutDialog().isShowing());
			assertEquals("The top", status());
			disposeFrames();
		}
	}

	// ---- rules and error paths the jobs rest on ----

	@Test
	public void badDepthsFailWithTheirMessages() throws Exception {
		// "--" jumps from depth 0 to depth 2, and the message names the item; a first line with a
		// dash starts at depth 1.
		assertStartFails("index.html|Top\n--a.html|Too deep\n", "Depth change error: Too deep");
		assertStartFails("-index.html|Top\n", "Initial depth non-zero.");
	}

	@Test
	public void addLineLinksSiblingsAndOffspring() {
		// A panel built with all-null arguments is enough for addLine, so no applet is needed.
		MenuTreePanel p = new MenuTreePanel(null, null, null, null);
		p.addLine(0, null, "root", "");
		p.addLine(1, null, "a", "");
		p.addLine(2, null, "a1", "");
		p.addLine(3, null, "a11", "");
		// "b" at depth 1 after "a11" at depth 3 is linked as the sibling of "a", not of "a1" or
		// "a11".
		p.addLine(1, null, "b", "");
		MenuTreeElement a = p.root.offspring;
		assertEquals("a", a.name);
		assertEquals("a1", a.offspring.name);
		assertEquals("a11", a.offspring.offspring.name);
		assertEquals("b", a.sibling.name);
		assertNull(a.offspring.sibling);
		assertNull(p.root.sibling);
	}

	@Test
	public void pageDownKeepsTheSelectionInView() throws Exception {
		// the second tree has a row wider than the panel, so the horizontal scrollbar stays
		for (String wide : new String[] {"", "-w.html|" + "Wide ".repeat(20) + "\n"}) {
			start(page("", items(40) + wide));
			key(KeyEvent.VK_RIGHT);
			key(KeyEvent.VK_PAGE_DOWN);
			// Page Down from Top selects row maxVisibleElements; the next assertion checks that
			// the rows from iTop through the selection fit within iHeight.
			assertEquals(panel.maxVisibleElements, panel.iSelected);
			assertTrue((panel.iSelected - panel.iTop + 1) * panel.selected.getMyHeight() <= panel.iHeight);
		}
	}

	@Test
	public void scrolledRightClickOnFolderNameSelectsWithoutToggling() throws Exception {
		start(SHIPPED_PAGE);
		key(KeyEvent.VK_RIGHT);
		scroll(panel.sbHoriz, 30);
		assertEquals(30, panel.sbHoriz.getValue());
		click(40, 2, 1);	// "Products" name, at 70 in the image
		assertEquals("Products", panel.selected.name);
		// Clicking a folder's name selects it without toggling, unlike a click on its icon.
		assertFalse(panel.selected.open);
		assertEquals("showDocument " + link("products.html") + " main\n", capture(() -> click(40, 2, 2)));
		assertFalse(panel.selected.open);
	}

	@Test
	public void pressOnTreeTakesFocusBackFromGo() throws Exception {
		start(SHIPPED_PAGE);
		EventQueue.invokeAndWait(() -> ((MenuTreeApplet) applet).closeAboutDialog());
		Button go = (Button) find(applet, Button.class);
		go.requestFocus();
		waitFor(go::isFocusOwner);
		// A press, not a click, is what must bring focus back to the panel.
		dispatch(panel, new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 70, 5, 1, false, MouseEvent.BUTTON1));
		waitFor(panel::isFocusOwner);
	}

	// ---- helpers ----

	interface Action {
		/**
		 * Unlike Runnable, this lets lambdas throw checked exceptions, so capture() can wrap
		 * start() and the event helpers.
		 */
		void run() throws Exception;
	}

	void start(String page) throws Exception {
		applet = AppletViewer.start(page);
		// find() searches depth first and returns the first MenuTreePanel inside the applet.
		panel = (MenuTreePanel) find(applet, MenuTreePanel.class);
		waitFor(() -> panel.iImage != null);	// the first paint builds the image and links the rows
	}

	/** Writes index.html, with the given params, tree.txt and the icons to a new temporary folder. */
	String page(String params, String data) throws Exception {
		File dir = folder.newFolder();
		File html = new File(dir, "index.html");
		// The tag has no codebase attribute, so the code base is the temporary folder; params are
		// inserted as raw HTML inside the tag.
		Files.writeString(html.toPath(), "<html><body>\n<applet code=\"MenuTreeApplet.class\" width=\"250\" height=\"300\">\n"
				+ params + "\n</applet>\n</body></html>\n");
		Files.writeString(new File(dir, "tree.txt").toPath(), data);
		for (String icon : new String[] {"doc.gif", "dir.gif", "opendir.gif"}) {
			// The shipped icons are copied so the temporary page has them beside it, as the
			// shipped page does.
			Files.copy(new File("src/main/webapp", icon).toPath(), new File(dir, icon).toPath());
		}
		// A plain file path; AppletViewer.start falls back to a file when the string is not a URL.
		return html.getPath();
	}

	/**
	 * Builds a root "Top" at depth 0 and n depth-1 children, so element i is "Item i"; items(2)
	 * gives "index.html|Top", "-p1.html|Item 1", "-p2.html|Item 2".
	 */
	static String items(int n) {
		StringBuilder data = new StringBuilder("index.html|Top\n");
		for (int i = 1; i <= n; i++) {
			data.append("-p" + i + ".html|Item " + i + "\n");
		}
		return data.toString();
	}

	String link(String name) throws Exception {
		// Resolves the name against the page's document base, the same base the data file links
		// are checked against.
		return new URL(applet.getDocumentBase(), name).toString();
	}

	MenuTreeElement element(int i) {
		return (MenuTreeElement) panel.tree.elementAt(i);
	}

	String status() {
		return ((MenuTreeApplet) applet).status.getText();
	}

	static AboutDialog aboutDialog() {
		for (Frame f : Frame.getFrames()) {
			// The isDisplayable check skips About windows already disposed by their Close button
			// or close request.
			if (f instanceof AboutDialog && f.isDisplayable()) {
				return (AboutDialog) f;
			}
		}
		throw new AssertionError("no About window");
	}

	/**
	 * Depth first: a matching child is returned before its own children are searched; null when
	 * nothing matches.
	 */
	static Component find(Container c, Class<?> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void dispatch(Component target, AWTEvent e) throws Exception {
		// invokeAndWait runs the dispatch on the event thread and returns only after the handlers
		// finish, so the following assertions see their effects.
		EventQueue.invokeAndWait(() -> target.dispatchEvent(e));
	}

	static void press(Button b) throws Exception {
		dispatch(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
	}

	void click(int x, int row, int clicks) throws Exception {
		// y is the middle of the row: with a row height of 16, row 2 gives y = 2 * 16 + 8 = 40.
		int h = panel.root.getMyHeight();
		dispatch(panel, new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, row * h + h / 2, clicks, false, MouseEvent.BUTTON1));
	}

	void key(int code) throws Exception {
		// Only KEY_PRESSED is sent, with no typed or released events.
		dispatch(panel, new KeyEvent(panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	static void scroll(Scrollbar sb, int value) throws Exception {
		// The bar's value is set before the event so that both agree on the same value.
		sb.setValue(value);
		dispatch(sb, new AdjustmentEvent(sb, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
	}

	void assertStartFails(String data, String message) throws Exception {
		try {
			start(page("", data));
			// fail() throws an AssertionError, which is not a RuntimeException, so it passes the
			// catch below.
			fail("started with " + data);
		}
		catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
		// The host Frame is shown before init(), so a failed start still leaves a frame to
		// dispose.
		disposeFrames();
	}

	static String capture(Action action) throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes each println land in the buffer at once.
		System.setOut(new PrintStream(buf, true));
		try {
			action.run();
		}
		finally {
			// Restored in finally so a failing action does not leave System.out redirected for
			// later tests.
			System.setOut(saved);
		}
		// println uses the platform line separator; normalizing lets the expected strings use "\n"
		// only.
		return buf.toString().replace("\r\n", "\n");
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		// Polls up to 100 times, 100 ms apart, about 10 seconds, then asserts the condition once
		// more.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}
}
