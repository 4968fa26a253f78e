/*
 * Keeps a static back stack of screen entries, each an id and a kind, and shows screens through
 * the midlet given to init. init must run first and puts a root entry at the bottom; goBack,
 * clearToRoot and the trim methods stop before removing it. push records newly shown screens and
 * skips repeats, goBack pops one and shows the new top, and currentScreen tracks the id last
 * pushed or returned to.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Stack;

public final class ScreenStack
{
  private static ScrollmizPlayerMidlet midlet = null;
  public static Stack screens = null;
  private static int currentScreen = 0;

  public static synchronized void init(ScrollmizPlayerMidlet owner)
  {
    midlet = owner;
    screens = new Stack();
    // The root entry stays at the bottom; going back to it shows the menu.
    screens.push(new ScreenEntry(-1, 2));
  }

  public static void clearToRoot()
  {
    for (int i = getScreens().size(); i > 1; i--)
      getScreens().removeElementAt(i - 1);
    currentScreen = 0;
  }

  public static synchronized void redisplayTop()
  {
    // With only the root present nothing is shown; kind 3 is redisplayed only for ids 4 and 7, and
    // kind 4 not at all.
    if ((screens != null) && (screens.size() > 1)) {
      ScreenEntry entry = (ScreenEntry)screens.peek();
      int id = entry.id;
      int kind = entry.kind;
      if (kind == 1)
        midlet.showScreen(id);
      else if (kind == 2)
        midlet.showListScreen(id);
      else if (kind == 3) {
        if (id == 4) {
          midlet.showMailScreen();
        }
        else if (id == 7)
          midlet.showAttachmentList();
      }
    }
  }

  /**
   * The new top's kind picks the midlet call, but some cases go by the id just closed instead.
   * Example: closing 17 while the new top is kind 1 shows screen 3 whatever that top's id is.
   */
  public static synchronized void goBack()
  {
    if (screens.size() == 1)
      return;
    ScreenEntry entry = (ScreenEntry)screens.pop();
    int closedId = entry.id;
    entry = (ScreenEntry)screens.peek();
    int topId = entry.id;
    int kind = entry.kind;
    currentScreen = topId;
    if (kind == 1) {
      if (closedId == 17)
        midlet.showScreen(3);
      else if (closedId == 3)
        midlet.showScreen(2);
      else if (topId == 23)
        midlet.showPhotoScreen();
      else
        midlet.showScreen(topId);
    }
    else if (kind == 2) {
      // A top id of zero or less, such as the root's -1, shows list 200.
      if (topId <= 0)
        midlet.showListScreen(200);
      else
        midlet.showListScreen(topId);
    }
    else if (kind == 4) {
      if (topId == 20) {
        midlet.showRequestScreen(24230);
      }
      else if (topId == 6)
        midlet.showListScreen(topId);
      else if (topId == 10) {
        midlet.showRequestScreen(24350);
      }
      else if (topId == 16) {
        midlet.showContentScreen(24700);
      }
      else if (topId == 13)
        midlet.showListScreen(topId);
      else if (topId == 14)
        midlet.showListScreen(topId);
      else if (closedId == 22)
        midlet.showRequestScreen(24230);
    } else if (kind == 3) {
      if (topId == 4) {
        midlet.showMailScreen();
      }
      else if (topId == 7) {
        midlet.showAttachmentList();
      }
      else if (topId == 22) {
        midlet.releaseQuickMenu();
      }
    }System.out.println(new StringBuffer().append("Screens size: ").append(screens.size()).toString());
  }

  /**
   * Pops down to three entries, root included, and makes the remaining top current without showing
   * anything.
   */
  public static synchronized void trimToDepth3() {
    while (screens.size() > 3)
      screens.pop();
    currentScreen = ((ScreenEntry)screens.peek()).id;
  }

  public static synchronized void trimToDepth2() {
    while (screens.size() > 2)
      screens.pop();
    currentScreen = ((ScreenEntry)screens.peek()).id;
  }

  public static synchronized void push(int id, int kind) {
    // Because currentScreen starts at 0, a push of id 0 is ignored until another id has become
    // current. The loop then refuses any id and kind pair already on the stack, the root's
    // included.
    if (currentScreen == id) {
      return;
    }

    for (int i = 0; i < screens.size(); i++) {
      ScreenEntry entry = (ScreenEntry)screens.elementAt(i);
      int entryId = entry.id;
      int entryKind = entry.kind;
      if ((entryId == id) && (entryKind == kind)) {
        return;
      }
    }
    ScreenEntry entry = new ScreenEntry(id, kind);

    screens.push(entry);
    // currentScreen is set on push and on goBack, and reset by the trim and clear methods.
    currentScreen = id;
    System.out.println(new StringBuffer().append("Screens size: ").append(screens.size()).toString());
  }

  public static Stack getScreens()
  {
    return screens;
  }

  private static class ScreenEntry
  {
    public int id = 1;
    public int kind = 1;

    ScreenEntry(int id, int kind)
    {
      this.id = id;
      this.kind = kind;
    }
  }
}
