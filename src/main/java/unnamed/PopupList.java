package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Multi-line message text list with up/down scrolling. Accepts a message text which is word wrapped to the column width
 */
public class PopupList extends ItemList {

  private Vector entries;
  private int entryCount;
  private int rowHeight;

  /** Target screen to navigate when "OK" is pressed. If -1, returns to the current form */
  private short targetId = -1;

  public PopupList(final MainCanvas screen, final String title, final String message) {
    super(screen);
    dialogState = Labels.STATE_INFO;
    title3 = title;
    titleFont = UiStyle.fontSmall;
    rowHeight = titleFont.getHeight();
    itemY = ScreenLayout.thirdRowY;
    align = 4;
    visibleCount = (dialogHeight / ((rowHeight << 2) / 3)) - 1;
    if (title3 != null) {
      visibleCount--;
    }
    stripedRows = false;
    entries = ChatUtils.wrapText(message, (int) (dialogWidth * .675), titleFont, false);
    entryCount = entries.size();
    dialogWidth = (int) (.8 * ScreenLayout.screenWidth);
    dialogX = (ScreenLayout.screenWidth / 2) - (dialogWidth / 2);
    itemX = dialogX + (dialogWidth / 10);
    topIndex = 0;
    AppData.loadedSettings = false;
  }

  public PopupList(final MainCanvas screen, final short target, final String title, final String message) {
    this(screen, title, message);
    targetId = target;
  }

  public void onLeftKey() {
    AppData.loadedSettings = true;
    screen.closePopup();
    if (targetId != -1) {
      if (screen.activeForm == null || screen.activeForm.dialogState != targetId) {
        screen.navigate(targetId);
      } else {
        screen.showForm();
      }
    } else {
      screen.showForm();
    }

    synchronized (screen.waitLock) {
      screen.waitLock.notify();
    }
  }

  public void onRightKey() {
    if (dialogState == Labels.STATE_CONFIRM) {
      AppData.loadedSettings = false;
      screen.closePopup();
    }

    synchronized (screen.waitLock) {
      screen.waitLock.notify();
    }
  }

  final boolean onUp() {
    if (entries != null) {
      if (topIndex > 0) {
        topIndex--;
      }
    }

    return false;
  }

  final boolean onDown() {
    if (entries != null) {
      if (topIndex < entryCount - visibleCount) {
        topIndex++;
      }
    }

    return false;
  }

  final void onLeft() {
    if (entries != null) {
      if (topIndex > 5) {
        topIndex = topIndex - 5;
        screen.refreshAll();
      } else {
        topIndex = 0;
        screen.refreshAll();
      }
    }
  }

  final void onRight() {
    if (entries != null) {
      if (topIndex < (entryCount - visibleCount - 5)) {
        topIndex = topIndex + 5;
      } else {
        topIndex = entryCount - visibleCount;
        if (topIndex < 0) {
          topIndex = 0;
        }
      }
      screen.refreshAll();
    }
  }

  final void onActivate() {
    onLeftKey();
  }

  public void paint(final Graphics g) {
    if (entryCount <= visibleCount) {
      if (title3 != null) {
        if (entryCount < 3) {
          dialogHeight = (entryCount + 1) * ((rowHeight * 3) / 2) + (rowHeight / 2);
        } else {
          dialogHeight = (entryCount + 1) * ((rowHeight * 3) / 2);
        }
      } else {
        dialogHeight = entryCount * rowHeight;
      }

      if (dialogHeight > ScreenLayout.listBottom) {
        dialogHeight = ScreenLayout.listBottom;
      }
      dialogY = ((ScreenLayout.listBottom + ScreenLayout.topY) / 2) - (dialogHeight / 2);
    } else {
      if (title3 != null) {
        dialogHeight = entryCount * ((rowHeight * 3) / 2);
      } else {
        dialogHeight = (entryCount << 1) * rowHeight;
      }
      if (dialogHeight > ScreenLayout.listBottom) {
        dialogHeight = ScreenLayout.listBottom;
      }
    }

    if (align == 1) {
      itemX = ScreenLayout.screenWidth / 2;
    }

    g.setColor(16777215);
    g.fillRect(dialogX, dialogY, dialogWidth, dialogHeight);

    drawTitle(g);

    if (entries != null) {
      drawItems(g);

      if (entryCount > visibleCount && visible) {
        DrawUtil.drawScrollBar(g, dialogX + dialogWidth - ScreenLayout.scrollBarInset, dialogY + ((rowHeight * 3) / 2) + 4, dialogHeight - ((rowHeight * 3) / 2) - 4, visibleCount, topIndex, entryCount);
      }
    }
    drawFooter(g);
  }

  final void drawItems(final Graphics g) {
    int qty = visibleCount;
    if (entryCount < visibleCount) {
      qty = entryCount;
    }

    final int end = topIndex + qty;
    Graphics r = g;
    PopupList s = this;

    final int sy = s.dialogY + (s.rowHeight / 6);
    for (int i = s.topIndex; i < end; i++) {
      int idx = i - s.topIndex;
      int y = 0;
      if (this.title3 != null) {
        y = sy + (((rowHeight << 2) / 3) * (idx + 2));
      } else {
        y = sy + (((rowHeight << 2) / 3) * (idx + 1));
      }

      DrawUtil.drawRichText(r, (Vector) s.entries.elementAt(i), s.itemX - 5, y, s.titleFont, 3355443);
    }
  }
}
