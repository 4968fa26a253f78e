/*
 * Vector of drawable items that also carries a rectangle, a scroll offset and a left padding
 * strip. paint draws the frame and, when focused, a fill, and then lets each item draw itself with
 * the same focus flag. addHitRects supplies touch regions for the container to a caller-provided
 * list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemContainer extends Vector {
  public int scrollX = 0;
  public int scrollY = 0;
  public int left = 0;
  public int top = 0;
  public int width = 0;
  public int height = 0;
  public int padding = 0;

  public ListCanvas owner = null;

  public ItemContainer() {}

  public final void addItem(Drawable item) {
    super.addElement(item);
  }

  /**
   * Adds nothing for an empty container; otherwise it adds two regions. The first covers the area
   * right of the padding and carries offset. The second covers the padding strip and carries
   * offset plus 10000, which keeps the two ids apart. For example, left 0, padding 8 and width 100
   * give a content region at x 8, 92 wide, and a strip at x 0, 8 wide.
   */
  public final Vector addHitRects(Vector v, int offset) {

    if (size() > 0) {
      v.addElement(new HitRegion(left+padding
                                    ,top
                                    ,width-padding
                                    ,height
                                    ,offset));
      v.addElement(new HitRegion(left
                                    ,top
                                    ,padding
                                    ,height
                                    ,offset+10000));
    }

    return v;
  }

  public final void clearItems() {

    if (size() > 0) {
      for (int i=0; (i<size()); i++) {
        elementAt(i);
      }

      // Empties the container, so addHitRects afterwards adds no regions and paint draws only the
      // frame.
      removeAllElements();
    }
  }

  public final void paint(Graphics g, boolean hasFocus) {

    Drawable item = null;

    g.setColor(190, 190, 190);

    g.drawRect(left
                 , top
                 , width
                 , height);

    // The focus fill is drawn before the items so that it does not cover them.
    if (hasFocus == true) {
      g.setColor(255, 228, 196);
      g.fillRect(left
                  , top
                  , width
                  , height);
    }
    int _cnt = size();
    
    if (_cnt > 0) {
      for (int i=0; (i<_cnt); i++) {
        item = (Drawable)elementAt(i);
        
        item.drawItem(g, hasFocus);
      }
      
    }
  }
}
