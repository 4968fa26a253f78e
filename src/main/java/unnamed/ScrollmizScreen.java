/*
 * Abstract screen over ImageGridScreen that turns phone keys into grid selection. The back key is
 * tried first; digit keys put an item index into cursor and call confirmSelection, and other keys
 * go through their game action to move the grid or confirm. Subclasses supply the displayable,
 * init, pause and confirmation behaviour.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Displayable;

public abstract class ScrollmizScreen extends ImageGridScreen
{
  public ScrollmizPlayerMidlet midlet = null;
  private int pendingPrefix = 0;
  public int menuId = 200;
  public int previousMenuId = 200;
  public String label = null;

  public ScrollmizScreen(ScrollmizPlayerMidlet midlet) {
    super(midlet);
  }

  public ScrollmizScreen() {
  }

  public abstract void onBackPressed();

  public abstract Displayable getDisplayable();

  public abstract void init(ScrollmizPlayerMidlet midlet, int screenId);

  public abstract void onPause();

  public abstract void confirmSelection();

  public final void setMenuId(int value)
  {
    // Keeps the old menu id so it can be restored later.
    this.previousMenuId = this.menuId;
    this.menuId = value;
  }
  public void pointerReleased(int x, int y) {
  }
  // '*' makes the next digit select items 10 to 18, '0' clears the selection
  public final void onButtonPressed(int keyCode) {
    int index;
    // A positive result from handleBackKey means the key was consumed, so the screen only
    // repaints.
    if (handleBackKey(keyCode) > 0) {
      repaint();
      return;
    }
    if (keyCode == KEY_STAR) {
      this.pendingPrefix = 10;
    }
    else if (keyCode == KEY_NUM0) {
      this.cursor = -1;
      confirmSelection();
    }
    else if ((keyCode >= KEY_NUM1) && (keyCode <= KEY_NUM9))
    {
      // Indexes start at 0: key 3 gives 3 - 1 = 2, and after '*' it gives 3 + 9 = 12. The prefix
      // stays set after a digit, so later digits keep using it until a key other than '*' or a
      // digit clears it.
      if (this.pendingPrefix > 0)
      {
        index = keyCode - KEY_NUM0 + 9;
      } else {
        index = keyCode - KEY_NUM0 - 1;
      }

      this.cursor = index;
      confirmSelection();
    } else {
      this.pendingPrefix = 0;
      onGameAction(getGameAction(keyCode));
    }
  }
  public final void onGameAction(int gameAction) {
    switch (gameAction)
    {
    case UP:
      super.moveUp(); break;
    case LEFT:
      super.moveBack(); break;
    case RIGHT:
      super.moveForward(); break;
    case DOWN:
      super.moveDown(); break;
    // FIRE confirms with cursor left as it is.
    case FIRE:
      confirmSelection();
    }
  }

  public final String getLabel() {
    return this.label;
  }

  public final int getSelection() {
    return this.cursor;
  }
}
