/*
 * Shows a scrollable tree of menu entries in an AWT panel, drawn through an off-screen image, with
 * mouse and keyboard selection. Selecting an entry shows its comment in the applet's status field,
 * and opening it asks the applet to load its URL. addLine links the elements from a depth-ordered
 * list of lines that starts at depth 0. The buffer is built on the first paint with a non-zero
 * size, so its width comes from the tree as built by then. The fields selected, iSelected and iTop
 * are shared by the mouse, key and scrollbar handlers, which change them together and then call
 * drawTree.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Vector;

public class MenuTreePanel extends Panel implements MouseListener,
        AdjustmentListener, KeyListener {
    Scrollbar sbHoriz, sbVert;
    /**
     * Icons measured in getDimensions for the row height and the width of the handle area.
     */
    Image doc, dir, open;
    /**
     * Off-screen buffer and its graphics, created once in paint and redrawn by drawTree.
     */
    Image iImage = null;
    Graphics gImage = null;
    
    MenuTreeElement root, selected;
    MenuTreeElement top; // topmost element (index = 0)
    /**
     * Every added element in insertion order, so the first entry is root; addLine searches back
     * through it.
     */
    Vector tree = new Vector();
    /**
     * Depth of the most recently added line.
     */
    int treeDepth = 0;
    int docW, docH, dirW, dirH, openW, openH, textH, textA, maxVisibleElements,
            maxElements;

    /**
     * iHeight is the drawing height above the horizontal bar, iTop the row shown first, and
     * iSelected the row index of the selection.
     */
    int iHeight, iVisibleWidth, iWidth, iTop, iSelected;
    
    public Color colorSelected;
    
    /**
     * Supplies the status field and loadUrl used on selection and opening.
     */
    MenuTreeApplet parent = null;
    
    /**
     * Hit-tests the click against the tree as drawn from row iTop, toggles a node whose handle was
     * hit, and moves the selection. A double click on the already selected entry, away from its
     * handle, loads that entry's URL.
     */
    public void mouseClicked(MouseEvent e) {
        if (root == null)
            return;

        int x = e.getX(), y = e.getY();
        boolean redraw = false;
        MenuTreeElement mte = null;
        Point p = new Point(25, 0);
        // The x position is shifted by the horizontal scroll value to match buffer coordinates.
        // locate gets the same starting point and iTop that drawTree passes to paint, and p is
        // read afterwards to find where the handle ends.
        PreviousElement pe = root.locate(x + sbHoriz.getValue(), y, p, iTop,
                new PreviousElement());
        mte = pe.mte;
        
        // Only a node with children can be toggled, and only when the adjusted x lies left of p.x
        // plus the open icon's width.
        if (mte != null && mte.offspring != null && x + sbHoriz.getValue() < p.x + openW) {
            // Toggle the node, if the mouse pointer is on the handle
            mte.open = !mte.open;
            redraw = true;
        }
        if (selected != mte) {
            if (selected != null)
                selected.selected = false;
            selected = mte;
            // The walk's count less one becomes the selection's row, which the arrow and page keys
            // later move along with iTop.
            iSelected = pe.count - 1;

            if (selected != null)
                selected.selected = true;
            redraw = true;
            
            if (selected != null)
                parent.status.setText(selected.comment);
        } else if (selected != null && e.getClickCount() == 2)
            if (selected.offspring == null || x + sbHoriz.getValue() >= p.x + openW) {
                // Load the page, if double-clicked on the icon
                parent.loadUrl(selected.url);
            }
        if (redraw) {
            if (selected != null)
                selected.next = null;
            drawTree();
        }
    }

    /**
     * Taking focus on press lets later key events reach keyPressed.
     */
    public void mousePressed(MouseEvent e) {
        requestFocus();
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * A vertical move changes the first visible row, so the buffer is redrawn. A horizontal move
     * only repaints, because paint shifts the existing image by sbHoriz's value.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        switch (e.getAdjustmentType()) {
        case AdjustmentEvent.BLOCK_DECREMENT:
        case AdjustmentEvent.BLOCK_INCREMENT:
        case AdjustmentEvent.TRACK:
        case AdjustmentEvent.UNIT_DECREMENT:
        case AdjustmentEvent.UNIT_INCREMENT:
            if (e.getSource() == sbVert) {
                iTop = sbVert.getValue();
                drawTree();
                return;
            }
            repaint();
        }
    }
    
    public MenuTreePanel(MenuTreeApplet p, Image d, Image di, Image o) {
        super();
        parent = p;
        // With no layout manager, setBounds places both scrollbars by hand.
        setLayout(null);
        doc = d;
        dir = di;
        open = o;
        sbHoriz = new Scrollbar(Scrollbar.HORIZONTAL);
        add(sbHoriz);
        sbVert = new Scrollbar(Scrollbar.VERTICAL);
        add(sbVert);
        addMouseListener(this);
        sbHoriz.addAdjustmentListener(this);
        sbVert.addAdjustmentListener(this);
        colorSelected = new Color(0, 64, 128);
        addKeyListener(this);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_LEFT:// collapse current node
            // Collapsing needs only an open node; expanding also requires children.
            if (selected != null && selected.open) {
                selected.open = false;
                selected.next = null;
                drawTree();
            }
            break;
        case KeyEvent.VK_RIGHT: // open current node
            if (selected != null && !selected.open && selected.offspring != null) {
                selected.open = true;
                drawTree();
            }
            break;
        case KeyEvent.VK_UP: // Go up and select the previous element
            if (selected != null) {
                if (selected.previous != null) {
                    selected.selected = false;
                    selected = selected.previous;
                    iSelected--;
                    // Scrolls up one row when the selection moves above the first visible row.
                    if (iSelected < iTop)
                        iTop--;
                }
            } else
                selected = (MenuTreeElement) tree.firstElement();
            // With nothing selected, a vertical key selects the first added element, which is
            // root.
            selected.selected = true;
            parent.status.setText(selected.comment);
            drawTree();
            break;
        case KeyEvent.VK_DOWN: // Go down and select the next element
            if (selected != null) {
                if (selected.next != null) {
                    selected.selected = false;
                    selected = selected.next;
                    iSelected++;
                    // Example: with 20 visible rows and iTop 0, moving from row 19 to row 20 gives
                    // 20 > 19, so iTop becomes 1 and row 20 is the last one shown.
                    if (iSelected > iTop + maxVisibleElements - 1)
                        iTop++;
                }
            } else
                selected = (MenuTreeElement) tree.firstElement();
            selected.selected = true;
            parent.status.setText(selected.comment);
            drawTree();
            break;
        case KeyEvent.VK_PAGE_UP: // Page up
            if (selected != null) {
                if (selected.previous != null) {
                    int j = 0;
                    selected.selected = false;
                    // Steps back at most one page, stopping early at row 0 or at an element with
                    // no previous link. iTop is then lowered until the selection is in view.
                    while (selected.previous != null && iSelected > 0
                            && j < maxVisibleElements) {
                        iSelected--;
                        j++;
                        selected = selected.previous;
                    }
                    while (iSelected < iTop)
                        iTop--;
                }
            } else
                selected = (MenuTreeElement) tree.firstElement();
            selected.selected = true;
            parent.status.setText(selected.comment);
            drawTree();
            break;
        case KeyEvent.VK_PAGE_DOWN: // Page down
            if (selected != null) {
                if (selected.next != null) {
                    int j = 0;
                    selected.selected = false;
                    // Example: from row 5 with 20 visible rows and enough elements, this lands on
                    // row 25. The next loop then raises iTop from 0 to 6, so row 25 is the last
                    // one shown.
                    while (selected.next != null && j < maxVisibleElements) {
                        iSelected++;
                        j++;
                        selected = selected.next;
                    }
                    while (iSelected > iTop + maxVisibleElements - 1)
                        iTop++;
                }
            } else
                selected = (MenuTreeElement) tree.firstElement();
            selected.selected = true;
            parent.status.setText(selected.comment);
            drawTree();
            break;
        case KeyEvent.VK_ENTER: // Load the page
            if (selected != null) {
                parent.loadUrl(selected.url);
            }
        break;
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void paint(Graphics g) {
        // The buffer is built only once, after root exists and the panel has a real size; later
        // paints just copy it.
        if (iImage == null && root != null && getSize().height != 0
                && getSize().width != 0) {
            getDimensions();
            int h = getSize().height, w = getSize().width;
            // The image is 20 pixels wider than root.getMaxWidth(0).
            iWidth = root.getMaxWidth(0) + 20;
            // When the tree fits across, the horizontal bar is removed and its height goes to the
            // drawing area. getDimensions runs again because maxVisibleElements depends on
            // iHeight.
            if (iWidth < w) {
                remove(sbHoriz);
                iHeight = h;
                getDimensions();
            } else {
                // Otherwise the bar's values run from 0 to iWidth, with a visible window equal to
                // the panel width.
                sbHoriz.setValues(0, w, 0, iWidth);
                iHeight = h - sbHoriz.getPreferredSize().height;
            }
            iVisibleWidth = w - sbVert.getPreferredSize().width;
            iImage = createImage(iWidth, iHeight);
            gImage = iImage.getGraphics();
            drawTree();
        }
        g.setColor(Color.lightGray);
        // Fills the strip below the drawing area, then draws the buffer shifted left by the scroll
        // value, then draws a separator line at iHeight.
        g.fillRect(0, iHeight, getSize().width, sbHoriz.getPreferredSize().height);
        g.drawImage(iImage, -sbHoriz.getValue(), 0, this);
        g.setColor(Color.black);
        g.drawLine(0, iHeight, getSize().width, iHeight);
    }

    public URL currentURL() {
        if (selected == null)
            return null;
        return selected.url;
    }

    /**
     * Links each line by its depth compared with the previous line. Equal depth makes it the
     * sibling of the last element, and one level deeper makes it that element's offspring. A
     * shallower line becomes the sibling of the nearest earlier element at that depth other than
     * root, and a jump of more than one level throws.
     */
    public void addLine(int depth, URL url, String name, String comment) {
        MenuTreeElement mte = new MenuTreeElement(depth, url, name, comment,
                this);
        if (root == null) { // if it's the first node to be added
            // The first line must have depth 0; it becomes both root and top.
            if (depth != 0)
                throw new RuntimeException("Initial depth non-zero.");
            root = mte;
            top = root;
            tree.addElement(mte);
            return;
        }
        if (depth == treeDepth) { // if it's on the same level as the previous
                                    // one
            ((MenuTreeElement) tree.lastElement()).sibling = mte;
            mte.parent = (MenuTreeElement) tree.lastElement();
            tree.addElement(mte);
        } else if (depth > treeDepth) { // if it's more nested level than the
                                        // previous one
            if (depth > treeDepth + 1)
                throw new RuntimeException("Depth change error: " + name);
            ((MenuTreeElement) tree.lastElement()).offspring = mte;
            mte.parent = (MenuTreeElement) tree.lastElement();
            tree.addElement(mte);
        } else if (depth < treeDepth) { // if it's less nested than the previous
                                        // one (i.e. there're last elements of
                                        // several different lists)
            int i = tree.size() - 1;
            // Example: for depths 0, 1, 2, 1, the last line scans back from index 2 (depth 2) to
            // index 1 (depth 1), and that element gets the new one as its sibling.
            while (((MenuTreeElement) tree.elementAt(i)).depth != depth
                    || tree.elementAt(i) == root)
                i--;
            ((MenuTreeElement) tree.elementAt(i)).sibling = mte;
            mte.parent = (MenuTreeElement) tree.lastElement();
            tree.addElement(mte);
        }
        // Saved so the next line's depth is compared against this one.
        treeDepth = depth;
    }

    /**
     * Clears the buffer and sets the vertical bar to start at iTop, with a page of
     * maxVisibleElements rows over a range of root.getCount() plus 10. It then paints from root
     * starting at row iTop; repaint runs even before the buffer exists.
     */
    public void drawTree() {
        if (root != null && gImage != null) {
            gImage.setColor(Color.white);
            gImage.fillRect(0, 0, iWidth, iHeight);
            gImage.setColor(Color.black);
            sbVert.setValues(iTop, maxVisibleElements, 0, root.getCount() + 10);
            root.paint(gImage, 10, 0, new Point(25, 0), iTop, new PreviousElement());
        }
        repaint();
    }

    /**
     * Calling paint directly skips the default background clear, so the panel is not blanked
     * before the buffer is copied.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Measures the icons and the font, then derives maxVisibleElements from the current iHeight,
     * so iHeight must already be set.
     */
    void getDimensions() {
        docW = doc.getWidth(this);
        docH = doc.getHeight(this);
        dirW = dir.getWidth(this);
        dirH = dir.getHeight(this);
        openW = open.getWidth(this);
        openH = open.getHeight(this);
        textH = getFontMetrics(getFont()).getHeight();
        textA = getFontMetrics(getFont()).getAscent();
        int h = docH;
        if (h < dirH)
            h = dirH;
        if (h < openH)
            h = openH;
        if (h < textH)
            h = textH;
        // Row height is the tallest icon or text line plus 1; with 17-pixel rows, 340 pixels
        // above the horizontal scrollbar show 20 rows.
        maxVisibleElements = iHeight / (h + 1);
        // maxElements is set from root.getCount().
        maxElements = root.getCount();
    }

    /**
     * Places the horizontal bar along the bottom up to the vertical bar, and the vertical bar down
     * the right edge above it. This sets iHeight and iVisibleWidth before the first paint.
     */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        iHeight = h - sbHoriz.getPreferredSize().height;
        iVisibleWidth = w - sbVert.getPreferredSize().width;
        sbHoriz.setBounds(0, iHeight, iVisibleWidth, sbHoriz
                .getPreferredSize().height);
        sbVert.setBounds(iVisibleWidth, 0, sbVert.getPreferredSize().width,
                iHeight);
    }
}
