/*
 * Shows a word-wrapped message in a horizontally centred panel that scrolls by moving topIndex
 * only, with no selection. Paint recomputes the panel height, and panelY when all lines fit, from
 * the line count on every call. The left key records a yes in AppData.popupAnswer; a confirm
 * popup's right key records a no. Both notify host.waitLock so a thread waiting on it can resume
 * and read the answer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Multi-line message text list with up/down scrolling. Accepts a message text which is word wrapped to the column width
 */
public class PopupList extends ItemList {

  /**
   * One element per wrapped line, each a Vector drawn by drawRichText; entryCount caches its size.
   */
  private Vector entries;
  private int entryCount;
  private int rowHeight;

  /** Target screen to navigate when "OK" is pressed. If -1, returns to the current form */
  private short targetId = -1;

  public PopupList(final MainCanvas screen, final String title, final String message) {
    super(screen);
    labels = Labels.STATE_INFO;
    panelTitle = title;
    titleFont = UiStyle.fontSmall;
    rowHeight = titleFont.getHeight();
    itemY = ScreenLayout.thirdRowY;
    anchor = Graphics.LEFT;
    // Counts the rows that fit at a pitch of 4/3 row height, less one, and less one more when
    // there is a title. Example: height 240 and rowHeight 12 give a pitch of 16, so 240/16-1 = 14
    // rows, or 13 with a title.
    visibleCount = (height / ((rowHeight << 2) / 3)) - 1;
    if (panelTitle != null) {
      visibleCount--;
    }
    stripedRows = false;
    // The wrap width comes from the inherited width, because width is only reset to 80% of the
    // screen on the following lines. Reordering these lines changes the wrapping.
    entries = ChatUtils.wrapText(message, (int) (width * .675), titleFont, false);
    entryCount = entries.size();
    width = (int) (.8 * ScreenLayout.screenWidth);
    panelX = (ScreenLayout.screenWidth / 2) - (width / 2);
    itemX = panelX + (width / 10);
    topIndex = 0;
    // Cleared here so a waiting caller reads false unless the left key is pressed.
    AppData.popupAnswer = false;
  }

  public PopupList(final MainCanvas screen, final short target, final String title, final String message) {
    this(screen, title, message);
    targetId = target;
  }

  public void onLeftKey() {
    AppData.popupAnswer = true;
    host.closePopup();
    if (targetId != -1) {
      // Navigates only when the target form is not already active; otherwise it re-shows the
      // current form.
      if (host.activeForm == null || host.activeForm.formType != targetId) {
        host.navigate(targetId);
      } else {
        host.showForm();
      }
    } else {
      host.showForm();
    }

    synchronized (host.waitLock) {
      host.waitLock.notify();
    }
  }

  public void onRightKey() {
    // Only a confirm popup records a no and closes. In an info popup the right key just wakes the
    // waiter.
    if (labels == Labels.STATE_CONFIRM) {
      AppData.popupAnswer = false;
      host.closePopup();
    }

    synchronized (host.waitLock) {
      host.waitLock.notify();
    }
  }

  final boolean onUp() {
    if (entries != null) {
      // topIndex stays within 0 to entryCount-visibleCount, so the last page stays full.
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
      // Jumps five lines back, clamped at 0: topIndex 7 becomes 2, and topIndex 3 becomes 0.
      if (topIndex > 5) {
        topIndex = topIndex - 5;
        host.refreshAll();
      } else {
        topIndex = 0;
        host.refreshAll();
      }
    }
  }

  final void onRight() {
    if (entries != null) {
      // Jumps five lines forward, capped at the last page start and floored at 0 when all lines
      // fit. Example: with 20 entries and 14 visible, topIndex 0 goes to 5, then to the cap of 6.
      if (topIndex < (entryCount - visibleCount - 5)) {
        topIndex = topIndex + 5;
      } else {
        topIndex = entryCount - visibleCount;
        if (topIndex < 0) {
          topIndex = 0;
        }
      }
      host.refreshAll();
    }
  }

  final void onActivate() {
    onLeftKey();
  }

  public void paint(final Graphics g) {
    // When all lines fit, the panel shrinks to them and is centred vertically. A title adds a row
    // at 1.5 row height, plus half a row under three entries. Example: 2 entries and rowHeight 12
    // give 3*18+6 = 60.
    if (entryCount <= visibleCount) {
      if (panelTitle != null) {
        if (entryCount < 3) {
          height = (entryCount + 1) * ((rowHeight * 3) / 2) + (rowHeight / 2);
        } else {
          height = (entryCount + 1) * ((rowHeight * 3) / 2);
        }
      } else {
        height = entryCount * rowHeight;
      }

      if (height > ScreenLayout.listBottom) {
        height = ScreenLayout.listBottom;
      }
      panelY = ((ScreenLayout.listBottom + ScreenLayout.rowInset) / 2) - (height / 2);
    } else {
      // When scrolling is needed, panelY keeps its current value and only the height is recomputed
      // and capped.
      if (panelTitle != null) {
        height = entryCount * ((rowHeight * 3) / 2);
      } else {
        height = (entryCount << 1) * rowHeight;
      }
      if (height > ScreenLayout.listBottom) {
        height = ScreenLayout.listBottom;
      }
    }

    if (anchor == Graphics.HCENTER) {
      itemX = ScreenLayout.screenWidth / 2;
    }

    g.setColor(16777215);
    g.fillRect(panelX, panelY, width, height);

    drawTitle(g);

    if (entries != null) {
      drawItems(g);

      if (entryCount > visibleCount && hasFocus) {
        DrawUtil.drawScrollBar(g, panelX + width - ScreenLayout.popupMargin, panelY + ((rowHeight * 3) / 2) + 4, height - ((rowHeight * 3) / 2) - 4, visibleCount, topIndex, entryCount);
      }
    }
    drawLabels(g);
  }

  final void drawItems(final Graphics g) {
    int qty = visibleCount;
    if (entryCount < visibleCount) {
      qty = entryCount;
    }

    final int end = topIndex + qty;

    // Lines start a sixth of a row below the panel top and step by 4/3 row height. They are
    // shifted two steps with a title and one without. Example: rowHeight 12 puts the first titled
    // line at panelY+2+32.
    final int firstY = panelY + (rowHeight / 6);
    for (int i = topIndex; i < end; i++) {
      int idx = i - topIndex;
      int y = 0;
      if (this.panelTitle != null) {
        y = firstY + (((rowHeight << 2) / 3) * (idx + 2));
      } else {
        y = firstY + (((rowHeight << 2) / 3) * (idx + 1));
      }

      DrawUtil.drawRichText(g, (Vector) entries.elementAt(i), itemX - 5, y, titleFont, 3355443);
    }
  }
}
