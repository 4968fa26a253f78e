/*
 * Gathers the words of one rendered line and moves x right by each word's width plus the owner's
 * space width, taking all metrics from the owning FontLayout. Callers check canFit before
 * appendWord, since appendWord itself always accepts the word.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextLine extends Placement {
    private StringBuffer text = new StringBuffer();

    public Font font = null;

    public int color = 0;

    public int paragraphNumber = 0;

    public TextLine(FontLayout layout, int type) {
        super(layout, type);
    }

    /**
     * The line counts as in view only while the whole line height fits between marginTop and
     * marginTop + panelHeight.
     */
    public final boolean isInView() {
        if (y < owner.marginTop)
            return false;
        if (y > owner.marginTop + owner.panelHeight - owner.lineHeight)
            return false;
        return true;
    }

    /**
     * The width is measured without the trailing space and must leave 10 pixels clear at the right
     * edge of the panel.
     */
    public final boolean canFit(String word) {
        int i = owner.textWidth(word);
        if (x + i > owner.marginLeft + owner.panelWidth - 10)
            return false;
        return true;
    }

    public final boolean appendWord(String word) {
        int i = owner.textWidth(word);
        text.append(word);
        text.append(' ');
        x += i + owner.spaceWidth;
        extent = x;
        return true;
    }

    public final int getExtent() {
        return extent;
    }

    public final String getText() {
        return text.toString();
    }
}
