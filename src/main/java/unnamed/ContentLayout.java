/*
 * Turns a text into a vertical list of positioned rows. splitWords cuts the text into word tokens
 * and <NL> markers, and layoutAll passes each token to layoutSegment. That method either places an
 * image view at the vertical cursor or fills TextLine rows word by word, opening a new row on a
 * break or when a word does not fit. Positions come from the FontLayout owner's margins, line
 * height and gaps, and scrollRows later shifts every entry by the owner's cellPadding. The first
 * build must pass content, and each build resets the static delete lists that photo tokens fill.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class ContentLayout {

	/**
	 * Static and shared by every instance; refilled on each build with one "Delete ..." label per
	 * photo path, kept index-aligned with deletePaths.
	 */
	public static Vector deleteLabels = null;
	public static Vector deletePaths = null;
	private Vector rawLines;		// pre-tokenized words/markers
	/**
	 * Holds TextLine rows and ImageItemView entries in the order layout adds them; getRowType
	 * reads each as a Placement to tell them apart.
	 */
	private Vector rows;
	private TextLine currentRow = null;
	private FontLayout owner = null;
	private String sourceText = null;
	private int lineLeft;
	private int yTop;
	private int lineX;
	private int yBottom;
	/**
	 * Counts closeRow calls only, so image entries are not included.
	 */
	private int rowCount = 0;
	private Placement currentEntry;

	public ContentLayout(FontLayout o) {
		owner = o;
	}

	/**
	 * Scrolls the row list by up to rowCount steps. forward=true moves forward.
	 * Returns false if the end row is already in view.
	 */
	public final boolean scrollRows(boolean forward, int rowCount) {
		boolean ok = true;
		TextLine edge = null;
		if (forward) {
			edge = (TextLine) rows.lastElement();
		} else {
			edge = (TextLine) rows.firstElement();
		}
		// If the last row (forward) or the first row (backward) already reports it is in view,
		// nothing moves and false is returned.
		if (edge.isInView()) {
			return !ok;
		}
		// Only rows whose type entry is 1 are shifted as text; the first other entry is shifted
		// as an image and ends the scroll at once.
		for (int i = 0; i < rowCount; i++) {
			// Within one step ok starts true and turns false once a text row moves, so a non-text
			// entry ends the scroll only when no text row came before it in that step; e.g. with
			// rows text, image, text, the whole list moves on every step.
			ok = true;
			for (int j = 0; j < rows.size(); j++) {
				int idx = getRowType(j);
				if (idx == 1) {
					shiftRow(j, forward);
					ok = false;
				} else {
					shiftItem(j, forward);
					if (ok) {
						return true;
					}
				}
			}
		}
		// Reaching here means all rowCount steps were taken.
		return true;
	}

	private void shiftRow(int idx, boolean forward) {
		TextLine row = (TextLine) rows.elementAt(idx);
		int[] p = row.getPosition();
		int padding = owner.cellPadding;
		// Forward lowers y by one cellPadding and backward raises it, e.g. y 40 with padding 4
		// becomes 36 going forward.
		if (forward) {
			p[1] -= padding;
		} else {
			p[1] += padding;
		}
		row.setPosition(p[0], p[1]);
	}

	private void shiftItem(int idx, boolean forward) {
		// Same shift as shiftRow, applied to an image entry.
		ImageItemView item = (ImageItemView) rows.elementAt(idx);
		int[] p = item.getPosition();
		int padding = owner.cellPadding;
		if (forward) {
			p[1] -= padding;
		} else {
			p[1] += padding;
		}
		item.setPosition(p[0], p[1]);
	}

	public final void resetCursor() {
		// Puts both horizontal cursors at the left margin and both vertical ones at the top
		// margin, the same start that startRow(true) uses.
		lineLeft = lineX = owner.marginLeft;
		yTop = yBottom = owner.marginTop;
	}

	public final void build(String content, boolean hasContent) {
		deleteLabels = new Vector();
		deletePaths = new Vector();
		// With hasContent false the tokens from the previous build are reused, so the first build
		// must pass true or rawLines is still null.
		if (hasContent) {
			sourceText = content;
			rawLines = new Vector();
			splitWords(rawLines, sourceText);
		}
		rows = new Vector();
		layoutAll();
	}

	public final int getRowType(int index) {
		// Only the upper bound is checked: an index past the end gives -1, while a negative one
		// makes elementAt throw.
		if (index >= rows.size()) {
			return -1;
		}
		currentEntry = (Placement) rows.elementAt(index);
		return currentEntry.type;
	}

	public final TextLine getRow(int index) {
		if (index >= rows.size()) {
			return null;
		}
		// The cast assumes the caller checked getRowType first; an image entry here throws
		// ClassCastException.
		return (TextLine) rows.elementAt(index);
	}

	public final ImageItemView getItem(int index) {
		if (index >= rows.size()) {
			return null;
		}
		return (ImageItemView) rows.elementAt(index);
	}

	/**
	 * Walks the raw lines and builds the final row list, inserting line breaks on each <NL> token.
	 */
	private void layoutAll()  {
		// The first row starts at the top margin, and closeRow after the loop adds the row still
		// open, so even empty content yields one row.
		startRow(true);
		for (int i = 0; i < rawLines.size(); i++) {
			layoutSegment((String) rawLines.elementAt(i));
		}
		closeRow();
		// Save the row count.
		ScrollmizPlayerMidlet.itemCount = rows.size();
	}

	/**
	 * Dispatches one raw token: image protocols, <NL> breaks, or a styled
	 * word that may force a new row.
	 */
	private void layoutSegment(String segment) {
		String value;
		// Prefixes are matched on an upper-cased copy but cut from the original, so their letters
		// may be in any case while the value keeps its own.
		if (segment.toUpperCase().startsWith("^IMGMEM^")) {
			value = new String(segment.substring("^IMGMEM^"
					.length()));
			addItem(value, 4);
			return;
		}
		if (segment.toUpperCase().startsWith("^PHOTOSFILE^")) {
			value = new String(segment
					.substring("^PHOTOSFILE^".length()));
			// Photo tokens drop their last character, such as the line-break character splitWords
			// appends to a word at a line end, then record the path for deletion before placing
			// it.
			String path = value.substring(0, value.length() - 1);
			addDeletePath(path);
			addItem(path, 6);
			return;
		}
		if (segment.toUpperCase().startsWith("^PHOTODB^")) {
			value = new String(segment
					.substring("^PHOTODB^".length()));
			String path = value.substring(0, value.length() - 1);
			addDeletePath(path);
			addItem(path, 5);
			return;
		}
		if (segment.toUpperCase().startsWith("^IMGDB^")) {
			value = new String(segment
					.substring("^IMGDB^".length()));
			addItem(value, 3);
			return;
		}
		if (segment.toUpperCase().startsWith("^IMG^")) {
			value = new String(segment
					.substring("^IMG^".length()));
			addItem(value, 2);
			return;
		}
		// Style markers are stripped first, so the word that follows them is measured and appended
		// in the new font.
		String word = applyStyle(segment);
		if (word.equals("<NL>")) {
			closeRow();
			startRow(false);
		} else {
			// A word that does not fit closes the current row and starts the next one a line lower
			// before it is appended.
			if (!currentRow.canFit(word)) {
				closeRow();
				startRow(false);
			}
			currentRow.appendWord(word);
		}
	}

	private static void addDeletePath(String v) {
		deletePaths.addElement(v);
		// Each path and its label are appended together, so index i of both lists refers to the
		// same photo.
		String label = StringUtil.dateFromFileName(v);
		deleteLabels.addElement(new StringBuffer().append("Delete ")
				.append(label).toString());
	}

	private void startRow(boolean base)  {
		currentRow = new TextLine(owner, 1);
		currentRow.font = owner.font;
		currentRow.color = owner.color;
		lineX = lineLeft = owner.marginLeft;
		if (base) {
			yBottom = yTop = owner.marginTop;
		} else {
			// Later rows go down by lineHeight plus charGap, e.g. 12 + 2 moves a row at y 4 to y
			// 18.
			yBottom += owner.lineHeight + owner.charGap;
			yTop += owner.lineHeight + owner.charGap;
		}
		currentRow.setPosition(lineX, yBottom);
	}

	private void closeRow() {
		rowCount++;
		// The row is pinned back to the left margin at the current bottom before it is stored.
		currentRow.setPosition(owner.marginLeft, yBottom);
		rows.addElement(currentRow);
	}

	private String applyStyle(String segment)  {
		String value = segment;
		int face = owner.font.getFace();
		int style = owner.font.getStyle();
		int size = owner.font.getSize();
		int toggle = 0;
		// ^I^ is tested before ^B^, so a token starting ^I^^B^ loses both markers and ends bold.
		if (value.toUpperCase().startsWith("^I^")) {
			toggle = 1;
			value = new String(value.substring("^I^".length()));
		}
		if (value.toUpperCase().startsWith("^B^")) {
			toggle = 2;
			value = new String(value.substring("^B^".length()));
		}
		// The chosen style is set on the owner and stays for later words until another marker
		// changes it; the current row takes the font of the latest word.
		switch (toggle) {
		case 0:
			break;
		case 1:
			owner.setFont(owner.font.getFace(),
					Font.STYLE_ITALIC,
					owner.font.getSize());
			break;
		case 2:
			owner.setFont(owner.font.getFace(),
					Font.STYLE_BOLD,
					owner.font.getSize());
			break;
		}
		currentRow.font = owner.font;
		return value;
	}

	/**
	 * Places an image item on its own row.
	 */
	private void addItem(String URL, int index)  {
		ImageItemView view = new ImageItemView(owner, index);
		boolean placed = view.loadImage(URL);
		// Only a loaded image moves the cursor down by its height plus charGap; a failed one is
		// still stored but adds no height. Images do not close the open text row, so they enter
		// rows before it.
		if (placed) {
			lineX = lineLeft = owner.marginLeft;
			view.setPosition(lineX, yBottom);
			yBottom += view.getImageHeight() + owner.charGap;
			yTop += view.getImageHeight() + owner.charGap;
		}
		rows.addElement(view);
	}

	/**
	 * Splits the content text into words, emitting a <NL> marker after each
	 * line break character.
	 */
	private static void splitWords(Vector output, String text) {
		char c = 0;
		int rule = 0;
		int state = 0;
		StringBuffer buf = null;
		for (int i = 0; i < text.length(); i++) {
			c = text.charAt(i);
			rule = charClass(c);
			// State 0 is between words and skips blanks; state 1 is inside a word.
			switch (state) {
			case 0:
				switch (rule) {
				case 0:
					buf = new StringBuffer();
					buf.append(c);
					state = 1;
					break;
				// A break between words still emits the break character itself as a token, then
				// <NL>; e.g. "ab\r\n" yields "ab\r", "<NL>", "\n", "<NL>".
				case 2:
					buf = new StringBuffer();
					buf.append(c);
					output.addElement(buf.toString());
					output.addElement("<NL>");
					break;
				default:
					break;
				}
				break;
			case 1:
				switch (rule) {
				case 0:
					buf.append(c);
					break;
				case 1:
					output.addElement(buf.toString());
					state = 0;
					break;
				case 2:
					buf.append(c);
					output.addElement(buf.toString());
					output.addElement("<NL>");
					state = 0;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		// Only a word still being collected is left to flush.
		if (state == 1 && buf.length() > 0) {
			output.addElement(buf.toString());
		}
	}

	/**
	 * Classifies a character: 1=whitespace, 2=line break, 0=normal.
	 */
	private static int charClass(int c)  {
		// Carriage return (13) and line feed (10) are checked before the blank test because both
		// are also at most 32; tab and other control characters count as blanks.
		if (c == 13 || c == 10) {
			return 2;
		}
		if (c <= 32) {
			return 1;
		}
		return 0;
	}

}
