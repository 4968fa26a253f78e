package unnamed;

import javax.microedition.lcdui.Font;

public final class FontLayout {

    public static int faceDefault = 1;
    public static int styleDefault = 1;
    public static int spacingSmall = 2;
    public static int indent = 5;
    public static int maxWidth = 100;
    public static int tileWidth = 60;
    public static int tileHeight = 60;
    /**
     * Face, style and size start proportional, plain and medium and are passed to Font.getFont to build the
     * initial font; setFont replaces all of them together.
     */
    private int fontFace = Font.FACE_PROPORTIONAL;
    private int fontStyle = Font.STYLE_PLAIN;
    private int fontSize = Font.SIZE_MEDIUM;
    public Font font = Font.getFont(fontFace, fontStyle, fontSize);
    public int color = 0;
    public int panelWidth;
    public int panelHeight;
    public int marginLeft;
    public int marginTop;
    public int spaceWidth;
    public int charGap;
    public int lineHeight;
    public int cellPadding;
    public int rowsPerPanel;

    /**
     * Measurements are refreshed from the new font. Set panelHeight first, because rowsPerPanel is
     * computed from it, and a panelHeight below 10 yields zero or a negative row count.
     */
    public void setFont(int face, int style, int size) {
        fontFace = face;
        fontStyle = style;
        fontSize = size;
        font = Font.getFont(face, style, size);
        spaceWidth = textWidth(" ");
		switch (size) {
		case Font.SIZE_SMALL:
			// There is no spacing between chars
			charGap = 0;
			break;

		case Font.SIZE_LARGE:
			charGap = 0;
			break;

		default:
			charGap = 0;
		}

        // The width of "A" is measured here, but the result is discarded.
        FontUtil.stringWidth(font, "A");
        lineHeight = FontUtil.fontHeight(font);
		// Example: panelHeight 130, lineHeight 15 and charGap 0 give (130 - 10) / 15 = 8 rows.
		rowsPerPanel = (panelHeight - 10) / (lineHeight + charGap);
    }

    public int textWidth(String line) {
        return FontUtil.stringWidth(font, line);
    }
}
