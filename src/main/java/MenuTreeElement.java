/*
 * One row of the outline tree. Rows are linked as a first-child and next-sibling hierarchy
 * (offspring, sibling, parent), and as a previous and next sequence that paint rebuilds on each
 * pass. Row size comes from the icon and text metrics of the owning MenuTreePanel. paint and
 * locate walk the same order: this row, then its children if open, then its following siblings.
 * Both share a PreviousElement counter and a Point cursor, so that the first topRow rows are
 * skipped without moving the cursor. getMaxWidth and getCount give the panel the horizontal extent
 * and the number of visible rows from an element onward.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.net.URL;

public class MenuTreeElement
{
	URL		 								url;
	String								name;
	String								comment;

	/**
	 * Only an open element's offspring take part in paint, locate and getCount.
	 */
	boolean								open;
	boolean								selected;

	MenuTreeElement				parent;			// hierarchy
	MenuTreeElement				sibling;		// hierarchy
	MenuTreeElement				offspring; 	// hierarchy

	/**
	 * Rebuilt by paint in walk order, and the chain includes rows scrolled off the top.
	 */
	MenuTreeElement				previous;		// sequence
	MenuTreeElement				next;			// sequence

	MenuTreePanel					menuTreePanel;

	/**
	 * The number of leading dashes read from the data file.
	 */
	int										depth;
	int										visibleCount;

	// Widest extent of this subtree and the following siblings
	int getMaxWidth(int dx) {
		int offspringLength	= 0;
		int siblingLength		= 0;
		int mw				= 0;

		// For example, dx 0 and an icon 16 wide put children at 24; a name 40 pixels wide makes
		// this row 64, and the larger sibling or offspring extent wins. Offspring are measured
		// even when closed.
		int dDirStart		= dx + getMyWidth() + 8;

		if (offspring != null) {
			offspringLength = offspring.getMaxWidth(dDirStart);
		}

		if (sibling != null) {
			siblingLength	= sibling.getMaxWidth(dx);
		}

		// The width is the child start plus the name's text width.
		mw = dDirStart + menuTreePanel.getFontMetrics(menuTreePanel.getFont()).stringWidth(name);

		if (siblingLength > mw) {
			mw = siblingLength;
		}

		if (offspringLength > mw) {
			mw = offspringLength;
		}

		return mw;
	}

	public MenuTreeElement(int pdepth, URL purl, String pname, String pcomment, MenuTreePanel panel) {
		url		= purl;
		name		= pname;
		comment	= pcomment;

		menuTreePanel = panel;

		depth			= pdepth;

		parent		= null;
		sibling		= null;
		offspring	= null;

		previous = null;
		next		= null;

		selected = false;
	}



	// Paints this subtree and links the visible sequence; the first topRow rows are scrolled off
	PreviousElement paint(Graphics g, int lastx, int lasty, Point pointer, int topRow, PreviousElement prev) {
		int 					x  		= pointer.x;
		int 					y  		= pointer.y;
		int 					h		= getMyHeight();
		int						w		= getMyWidth();

		// The count and the sequence link are updated before the topRow test, so scrolled-off rows
		// are still counted and chained.
		prev.count++;
		previous			= prev.mte;
		if (prev.mte != null) {
			previous.next		= this;
		}
		prev.mte			= this;

		// The first topRow rows neither advance the pointer nor draw anything.
		if (prev.count > topRow) {
			pointer.translate(0, h);

			// The vertical connector runs from the parent's or previous sibling's midpoint down to
			// this row's middle. It is skipped when it starts below the panel or ends above the
			// top.
			if (lasty < menuTreePanel.iHeight) {
				if (y + (h/2) > 0) {
					g.drawLine(lastx, lasty, lastx, y + (h / 2));
				}
			}
	
			if (y < menuTreePanel.iHeight) {
				if (y + h > 0) {
					g.drawLine(lastx, y + (h / 2), x + (w / 2), y + (h / 2));
					
					Color c =  g.getColor() ; 
					
					if (selected) {
						g.setColor(menuTreePanel.colorSelected); 
						// The highlight is filled behind the name and the text is drawn in white
						// on it; the saved colour is restored afterwards.
						g.fillRect(x + w + 3, -1 + y + (h-menuTreePanel.textH) / 2, 2 +  menuTreePanel.getFontMetrics(menuTreePanel.getFont()).stringWidth(name), 2 +  menuTreePanel.textH);
						g.setColor(Color.white); 
					}
			
					g.drawString(name, x + w + 4, y + (h-menuTreePanel.textH) / 2 +  menuTreePanel.textA);
						
					if (selected) {
						g.setColor(c);
					}
				}
			}
			 
			if (open && offspring != null) {
				pointer.translate(w + 4, 0);
				// Children are shifted right by the icon width plus 4, and their connectors start
				// at this icon's centre. The shift is undone so that siblings line up with this
				// row.
				prev				= offspring.paint(g, x + (w / 2), y + (h / 2), pointer, topRow, prev);
				pointer.translate(-(w + 4), 0);
			}

			// icon is drawn after the child lines so it lies on top of them
			if (y < menuTreePanel.iHeight) {
				if (y + h > 0) {
					if (offspring == null) {
						g.drawImage(menuTreePanel.doc, x, y + (h-menuTreePanel.docH) / 2, menuTreePanel);
					} else {
						if (open) {
							g.drawImage(menuTreePanel.open, x, y + (h-menuTreePanel.openH) / 2, menuTreePanel);
						} else {
							g.drawImage(menuTreePanel.dir, x, y + (h-menuTreePanel.dirH) / 2, menuTreePanel);
						}
					}
				}
			}
		
			if (sibling != null) {
				prev = sibling.paint(g, lastx, y + (h / 2), pointer, topRow, prev);
			}
		} else {  // row scrolled off: only walk the tree
			if (open && offspring != null) {
				pointer.translate(w + 4, 0);
				// Passing 0 as lasty makes the first visible child's connector start at the top
				// edge.
				prev				= offspring.paint(g, x + (w / 2), 0, pointer, topRow, prev);
				pointer.translate(-(w + 4), 0);
			}
		
			if (sibling != null) {
				prev = sibling.paint(g, lastx, 0, pointer, topRow, prev);
			}
		}

		return prev;
	}

	// Finds the element at (a, b); the first topRow rows are scrolled off
	PreviousElement locate(int a, int b, Point pointer, int topRow, PreviousElement prev) {
		int 					x		= pointer.x;
		int 					y		= pointer.y;
		int						h		= getMyHeight();
		int						w		= getMyWidth();

		prev.count++;

		// As in paint, scrolled-off rows do not move the cursor.
		if (prev.count <= topRow) {
			if (open && offspring != null) {
				pointer.translate(w + 4, 0);
				prev				= offspring.locate(a, b, pointer, topRow, prev);
				if (prev.mte != null) {
					return prev;
				}
				pointer.translate(-(w + 4), 0);
			}

			if (sibling != null) {
				prev = sibling.locate(a, b, pointer, topRow, prev);
			}
		} else {
			if (a >= x && b >= y) {
				if (b < y + h) {
					if (a < x + w + 4 + menuTreePanel.getFontMetrics(menuTreePanel.getFont()).stringWidth(name)) {
						prev.mte = this;
						return prev;
					}
				}
			}

			pointer.translate(0, h);	
	
			if (open && offspring != null) {
				pointer.translate(w + 4, 0);
				prev				= offspring.locate(a, b, pointer, topRow, prev);
				if (prev.mte != null) {
					return prev;
				}
				pointer.translate(-(w + 4), 0);
			}
	
			if (sibling != null) {
				prev = sibling.locate(a, b, pointer, topRow, prev);
			}
		}
		
		return prev;
	}

	/**
	 * A leaf uses the document icon width; a parent uses the open or closed folder width.
	 */
	int getMyWidth() {
		return (offspring == null ? menuTreePanel.docW :
							(open ? menuTreePanel.openW : menuTreePanel.dirW)
					);
	}

	/**
	 * The taller of the text and the icon plus one, e.g. textH 14 with a 16-pixel icon gives 17,
	 * while textH 18 gives 18; a tie at 16 gives 17.
	 */
	int getMyHeight() {
		int iconHeight = (offspring == null ? menuTreePanel.docH : 
							(open ?  menuTreePanel.openH : menuTreePanel.dirH)
							);

		if (menuTreePanel.textH > iconHeight) {
			return menuTreePanel.textH;
		} else {
			return iconHeight + 1;
		}
	}

	/**
	 * Counts this row, its open descendants and all following siblings, so a closed element with
	 * two siblings after it gives 3.
	 */
	public int getCount() {
		int i = 1;
		if (open && offspring != null) {
			i = i + offspring.getCount();
		}
		if (sibling != null) {
			i = i + sibling.getCount();
		}
		return i;
	}
}
