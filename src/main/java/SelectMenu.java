/*
 * Shows a paged list menu that draws labels in a grid, registers a touch rectangle with the Host
 * for each drawn label, and turns key or pointer input into a selected index. That index is passed
 * to GameMidlet.mainScreen.onMenuAction. The constructor fixes the layout and calls activate,
 * which records this instance in the static current field and marks it shown. paint rebuilds the
 * host's hit rectangles on every call, so the pointer handlers depend on the rectangles from the
 * last paint. selectedIndex and scrollOffset hold the shared state. handleKey moves the selection
 * and keeps it near the middle of the visible rows, while handleScrollKey, handlePointerScroll and
 * animateScroll move only the view.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
	メニュー選択
**/
public final class SelectMenu {

  //
  // 設定
  //
  /** フレームで囲う */
  public boolean showFrame = true;
  /** 選択可能 */
  public boolean enabled = true;
  /** タイトル行 */
  private String[] titleLines = null;
  
  //
  // 描画
  //
  /** 座標 */
  private int originX, originY;
  /** 表示項目数 */
  private int visibleRows;
  /** 列数 */
  private int columns;
  /** メニュー項目間 */
  private int gap = 2;
  /** 項目の幅 */
  private int itemWidth;
  /** 項目の高さ */
  private int itemHeight;
  /** 表示 */
  private boolean shown;
  /** cursorTimer値 */
  private int animTick;
  /** ラベルをクリップする */
  public boolean clipped;
  /** クリップされた描画用オフセット */
  private int pixelOffset;
  /** 動的なY範囲 */
  private int pageSize = 0;

  //
  // 選択状態
  //
  /** 選択インデックス */
  private int selectedIndex = -1;
  /** 項目の数 */
  private int itemCount;
  /** ラベルの配列 */
  public String[] items;
  /** スクロールオフセット */
  private int scrollOffset;
  /** 表示ページ */
  private int pageCount;
  /** ホストクラス */
  private Host host;
  /**
   * When true, paint draws control bar images along the bottom edge and registers six rectangles
   * ahead of the item rectangles. handlePointer and handlePointerScroll rely on that order.
   */
  private boolean hasHeader = false;
  
  /** アクティブなメニュー */
  private static SelectMenu current;

  /** 選択色 */
  int highlightColor = 0x727272;

  /**
  	コンストラクタ
  **/
  public SelectMenu(String title,
  		String[] labels, int x, int y,
  		int w, int h, int margin,
  		Host host, boolean header) {
    items = labels;
    this.host = host;
    hasHeader = header;
    int count = 0;
    if (items != null) {
      count = items.length;
    }
    // columns is taken from page, which is 1 here.
    int page = 1;
    originX = x;
    originY = y;
    // The w argument supplies the number of visible rows.
    visibleRows = w;
    columns = page;
    itemWidth = 35;
    // Screen 101 uses taller rows, 30 pixels against 23.
    if (Host.currentScreen == 101) {
     itemHeight = 30;
    } else {
      itemHeight = 23;
    }
    itemCount = count;
    // pageCount counts rows by rounding up count / columns. For example, 7 items in 2 columns
    // gives 3, and since 3 × 2 < 7 it becomes 4. With one column it equals the item count.
    pageCount = count / columns;
    if (pageCount * columns < count) {
      pageCount++;
    }
    // The item width comes from margin, replacing the 35 set above.
    itemWidth = margin;
    scrollOffset = 0;
    // The selection starts on the first item with the view at the top.
    selectedIndex = 0;
		System.out.println("重点値:" + selectedIndex);    
    activate();
  }
  /**
  	水平中置
  **/
	public final void centerHorizontally() {
		// For example, a 240-pixel screen with itemWidth 80 and one column gives contentWidth 88,
		// so originX is 76.
		originX = (GameCanvas.screenWidth - contentWidth()) / 2;
  }
  /**
  	垂直中置
  **/
	public final void centerVertically() {
		originY = (GameCanvas.screenHeight - contentHeight()) / 2;
  }
  /**
  	メニュー幅
  **/
  private int contentWidth() {
    return itemWidth * columns + 8;
  }
  /**
  	メニュー高さ
  **/
  private int contentHeight() {
    int titleHeight = 0;
    if (titleLines != null) {
      if (Host.currentScreen == 101) {
        titleHeight = 26 * titleLines.length;
      } else {
        titleHeight = 16 * titleLines.length;
      }
    }
    // For example, 5 rows of 23 plus 2 title lines on a screen other than 101 gives 115 + 32 + 16
    // = 163.
    return (itemHeight * visibleRows) + titleHeight + (8 + 8);
  }
  /**
   * 選択時の実行
   */
	private void fireSelect(int id, int index) {
		// Only the index is passed on.
		GameMidlet.mainScreen.onMenuAction(this, index);
	}

  /**
    メニューのアクティブ化
  **/
  public final void activate() {
    current = this;
    show(true);
 	}
  /**
    メニュー表示
  **/
  public final void show(boolean flag) {
    // centerOnShow defaults to true, so showing the menu replaces the x passed to the constructor
    // with a centred one.
    if (centerOnShow) {
      centerHorizontally();
    }
		shown = true;
  }
  private boolean centerOnShow = true;
  /**
    描画
  **/
  public final void paint(Graphics g) {
    if (!shown) {
			return;
    }
    // animTick advances 70 per paint and resets to 0 once it passes 10000.
    animTick += 70;
    if (animTick > 10000) {
      animTick = 0;
    }
    // Title lines take 16 pixels each here, plus 2, independent of the 26-per-line rule in
    // contentHeight.
    int titleHeight = (titleLines == null) ? 0 : (titleLines.length * 16) + 2;
    if (showFrame) {
      int heightMargin = 8;
      if (visibleRows == 0 || columns == 0 || items == null) {
        heightMargin = 6;
      }
      // Screens 104 and 101 stack the menuFrame image four times, centred for a 118-pixel width
      // and starting one image height above originY + 12. Other screens draw a panel sized to the
      // grid.
      if (Host.currentScreen == 104 || Host.currentScreen == 101) {
        for (int x = 0; x < 4; x++) {
          g.drawImage(Host.menuFrame,
              (GameCanvas.screenWidth - 118) / 2,
              originY + 6 + (Host.menuFrame.getHeight() * (x - 1)) + 6,
              Graphics.TOP | Graphics.LEFT);
        }
      } else {
       Host.drawPanel(g, originX - 1, originY - 1,
          itemWidth * columns + 14,
          itemHeight * visibleRows + heightMargin + titleHeight + 8, false);
      }
    }
    if (titleLines != null) {
      for (int i = 0; i < titleLines.length; i++) {
        g.setColor(0);
        // Each title is drawn in black one pixel lower, then in highlightColor on top, giving a
        // shadow. Here i << 4 equals i × 16.
        g.drawString(titleLines[i], originX + 8, originY + (i << 4) + 5,
        Graphics.TOP | Graphics.LEFT);
        g.setColor(highlightColor);
        g.drawString(titleLines[i], originX + 8, originY + (i << 4) + 4,
        Graphics.TOP | Graphics.LEFT);
      }
    }
    if (clipped) {
      // Labels are clipped to the content area inset by 3 pixels on each side.
      g.setClip(originX + 3, originY + 3,
        contentWidth() - 6,
        contentHeight() - 6);
    }
    int x = 0;
    int y = 0;
    // ボタン
    if (hasHeader) {
      // The capacity is four times the number of rectangles this paint may add: the visible rows
      // plus the six header ones.
      host.allocHitRects((visibleRows + 6) << 2);
      int headerHeight = Host.cmBarRight.getHeight();
      int headerX = (GameCanvas.screenWidth - Host.cmBarRight.getWidth()) >> 1;
      int headerY = GameCanvas.screenHeight - Host.cmBarRight.getHeight();
      g.drawImage(Host.cmBarRight, headerX, headerY, Graphics.TOP | Graphics.LEFT);
      // These rectangles get indices 0 to 4: top, bottom, left, right and centre of the bar.
      // handlePointerScroll treats 0 as scroll up and 1 as scroll down.
      host.addHitRect(headerX + 27, (headerX + 27) + 21, headerY, headerY + 24);
      host.addHitRect(headerX + 27, (headerX + 27) + 21, headerY + 52, headerY + 52 + 24);
      host.addHitRect(headerX, headerX + 22, headerY + 26, headerY + 26 + 21);
      host.addHitRect(headerX + 52, headerX + 52 + 22, headerY + 26, headerY + 26 + 21);
      host.addHitRect(headerX + 21, headerX + 21 + 32, headerY + 20, headerY + 20 + 33);
      int footerHeight = Host.cmBarLeft.getHeight();
      // Shift binds looser than addition, so the source x is (width / 5) × 4, the last fifth of
      // the image. A 100-pixel-wide image draws the 20-pixel slice starting at 80. The rectangle
      // below becomes index 5.
      GameCanvas.drawImageClipped(g, GameCanvas.screenWidth - (Host.cmBarLeft.getWidth() / 5),
          GameCanvas.screenHeight - footerHeight, Host.cmBarLeft,
          0 + (Host.cmBarLeft.getWidth() / 5) << 2, 0,
          Host.cmBarLeft.getWidth() / 5, Host.cmBarLeft.getHeight());
      host.addHitRect(GameCanvas.screenWidth - (Host.cmBarLeft.getWidth() / 5),
          GameCanvas.screenWidth, GameCanvas.screenHeight - footerHeight,
          GameCanvas.screenHeight);
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    } else {
      host.allocHitRects(visibleRows << 2);
    }
    boolean exceeded = false;
    // pageSize stays 1000 unless a row would overflow the screen. In that case it drops to the
    // number of rows that fit, which limits downward scrolling in handleScrollKey and
    // handlePointerScroll.
    pageSize = 1000;
    // Rows run from scrollOffset for visibleRows rows and are placed relative to scrollOffset.
    for (int i = scrollOffset; i < scrollOffset + visibleRows; i++) {
      for (int r = 0; r < columns; r++) {
        x = originX + (r * itemWidth);
        y = originY + ((i - scrollOffset) * itemHeight);
        if (hasHeader) {
          // With a header, a row must end above the control bar. For example, on a 320-pixel
          // screen with a 60-pixel bar and 23-pixel rows, any row starting below 237 stops the
          // loop.
          if (y > GameCanvas.screenHeight - Host.cmBarRight.getHeight() - itemHeight) {
            pageSize = i - scrollOffset;
            exceeded = true;
            break;
          }
        } else {
	        if (y > GameCanvas.screenHeight - itemHeight) {
	          pageSize = i - scrollOffset;
	          exceeded = true;
	          break;
	        }
        }
        // The item id is row × columns + column, so row 2, column 1 with 2 columns is item 5.
        int id = (i * columns) + r;
        if (items != null) {
          g.setColor(0xFFFFFF);
          if (id < items.length) {
      			// Screen 104 draws outlined labels 9 pixels above the row position. Other screens
      			// draw plain text 8 pixels in and 12 pixels down, less GameCanvas.marginY. Each
      			// hit rectangle matches its label's position.
      			if (Host.currentScreen == 104) {
      			  Host.drawOutlinedText(g, items[id], x + 3, y + titleHeight - pixelOffset - 9,
      			      0, 0xFFFFFF);
              host.addHitRect(x + 3, x + 3 + itemWidth, y + titleHeight - pixelOffset - 9,
      			      y + titleHeight - pixelOffset - 9 + itemHeight);
      			} else {
        		  // These screens draw labels in black instead of white.
        		  if (Host.currentScreen == 41
        		      || Host.currentScreen == 51
        		      || Host.currentScreen == 48
        		      || Host.currentScreen == 49
        		      || Host.currentScreen == 18
        		      || Host.currentScreen == 14) {
        		    g.setColor(0);
        		  }
        			if (Host.currentScreen == 14) {
                g.drawString(items[id], x + 9 + 1 - 2 + extraIndent, y + titleHeight - pixelOffset + 12 - GameCanvas.marginY,
                    Graphics.TOP | Graphics.LEFT);
                host.addHitRect(x + 9 + 1 - 2 + extraIndent, x + 9 + 1 - 2 + extraIndent + itemWidth,
                      y + titleHeight - pixelOffset + 12 - GameCanvas.marginY,
                      y + titleHeight - pixelOffset + 12 - GameCanvas.marginY + itemHeight);
        			}  else {
                g.drawString(items[id], x + 9 + 1 - 2, y + titleHeight - pixelOffset + 12 - GameCanvas.marginY,
                    Graphics.TOP | Graphics.LEFT);
      				  host.addHitRect(x + 9 + 1 - 2, x + 9 + 1 - 2 + itemWidth,
                    y + titleHeight - pixelOffset + 12 - GameCanvas.marginY,
      				      y + titleHeight - pixelOffset + 12 - GameCanvas.marginY + itemHeight);
      			  }
        			// On screen 14, each drawn item repaints the frame's top edge: tiles across
        			// the width inside a clip, then the two corner tiles.
        			if (Host.currentScreen == 14) {
        			  g.setClip(originX - 1 - 3, originY - 1,
        			      itemWidth * columns + 14 - 4, itemHeight * visibleRows + 8 + titleHeight + 8);
  		          for (int tile = 0; tile < (itemWidth * columns + 14) / Host.frameTiles[1].getWidth() + 1; tile++) {
  		            Host.drawImageIfPresent(g, Host.frameTiles[1],
  		                originX - 1 + (Host.frameTiles[1].getWidth() * tile) + 4, originY - 1);
  		          }
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    		      Host.drawImageIfPresent(g, Host.frameTiles[0], originX - 1, originY - 1);
    		      Host.drawImageIfPresent(g, Host.frameTiles[2],
    		          originX - 1 + (itemWidth * columns + 14) - Host.frameTiles[2].getWidth(), originY - 1);
        			}
      			}
          }
          // The selected label is drawn again in yellow, one pixel higher than the plain label.
          // Screen 14 gets no yellow overlay.
          if (selectedIndex == id && id < items.length) {
        		if (Host.currentScreen == 104) {
        		  Host.drawOutlinedText(g, items[id], x + 3, y + titleHeight - pixelOffset - 9, 0, 0xFFFF00);
        		} else if (Host.currentScreen != 14) {
        		  Host.drawOutlinedText(g, items[id], x + 9 + 1 - 2, y + titleHeight - pixelOffset + 11 - GameCanvas.marginY,
                0, 0xFFFF00);
        		}
          }
        }
      }
      // Once a row overflows, the outer row loop stops as well.
      if (exceeded) {
        break;
      }
    }
		// The full-screen clip is restored so later drawing is not cut to the menu.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  /* デフォルトのインデント */
  private int extraIndent;

  /**
    選択インデックスの返却
  **/
  private int currentIndex() {
    // Returns -1 when the menu is empty or the selection lies past the last item.
    if (itemCount > 0 && selectedIndex < itemCount) {
      return selectedIndex;
    }
		return -1;
  }

  /**
    キー入力処理
  */
  public final void handleKey(int keyCode) {
    if (!enabled) {
      return;
    }
    // After firing, the same key still goes through the direction handling below.
    if (Host.isSelectKey(keyCode)) {
      if (currentIndex() >= 0 && currentIndex() < itemCount) {
        fireSelect(0, currentIndex());
      }
    }
    int action = host.getGameAction(keyCode);
    // The view scrolls up only while the selected row sits in the upper half of the visible rows.
    // From the top row, the selection wraps to index pageCount - 1. For example, 10 items with 4
    // visible rows wraps 0 to 9 with scrollOffset 6, showing rows 6 to 9.
    if (action == Canvas.UP) {
      if (pageCount > 1) {
        if (scrollOffset > 0) {
          int range = (selectedIndex / columns) - scrollOffset;
          if (range <= visibleRows / 2) {
            scrollOffset--;
          }
        }
        if (selectedIndex >= columns) {
          selectedIndex -= columns; 
        } else {
          selectedIndex = pageCount - 1;
          if (visibleRows > pageCount) {
            scrollOffset = pageCount - (items).length;
          } else {
            scrollOffset = pageCount - visibleRows;
          }
        }
      }
    } else if (action == Canvas.DOWN) {
      // last is the first index of the bottom row. The view scrolls down when the selected row is
      // at or below the midpoint and rows remain below it. For example, with 4 visible rows,
      // offset 0 and selection 2, the range is 2 ≥ 2, so the offset becomes 1 and the selection 3.
      // The bottom row wraps back to the top.
      if (pageCount > 1) {
        int last = ((pageCount - 1) * columns);
        if (pageCount - scrollOffset > visibleRows) {
          int range = (selectedIndex / columns) - scrollOffset;
          if (range >= visibleRows / 2) {
            scrollOffset++;
          }
        }
        if (selectedIndex < last) {
          selectedIndex += columns;
        } else {
          selectedIndex = 0;
          scrollOffset = 0;
        }
      }
    } else if (action == Canvas.LEFT) {
      // Left and right move by single items, wrapping at either end, only when there is more than
      // one column.
      if (columns > 1) {
        if (selectedIndex >= 1) {
          selectedIndex -= 1;
        } else {
          selectedIndex = itemCount - 1;
          scrollOffset = pageCount - visibleRows;
        }
      }
    } else if (action == Canvas.RIGHT) {
      if (columns > 1) {
        if (selectedIndex < (pageCount * columns) - 1) {
          selectedIndex += 1;
        } else {
          selectedIndex = 0;
          scrollOffset = 0;
        }
      }
    } else {
      // Keys that getGameAction does not map to a direction: '8' and -2 repeat DOWN, '6' and -4
      // repeat RIGHT, '4' and -3 repeat LEFT, and '2' and -1 repeat UP.
      switch (keyCode) {
      case '8': case -2:
        if (pageCount > 1) {
          int last = ((pageCount - 1) * columns);
          if (pageCount - scrollOffset > visibleRows) {
            int range = (selectedIndex / columns) - scrollOffset;
            if (range >= visibleRows / 2) {
              scrollOffset++;
            }
          }
          if (selectedIndex < last) {
            selectedIndex += columns;
          } else {
            selectedIndex = 0;
            scrollOffset = 0;
          }
        }
        break;
      case '6': case -4:
        if (columns > 1) {
          if (selectedIndex < (pageCount * columns) - 1) {
            selectedIndex += 1;
          } else {
            selectedIndex = 0;
            scrollOffset = 0;
          }
        }
        break;
      case '4': case -3:
        if (columns > 1) {
          if (selectedIndex >= 1) {
            selectedIndex -= 1;
          } else {
            selectedIndex = itemCount - 1;
            scrollOffset = pageCount - visibleRows;
          }
        }
        break;
      case '2': case -1:
        if (pageCount > 1) {
          if (scrollOffset > 0) {
            int range = (selectedIndex / columns) - scrollOffset;
            if (range <= visibleRows / 2) {
              scrollOffset--;
            }
          }
          if (selectedIndex >= columns) {
            selectedIndex -= columns;
          } else {
            selectedIndex = pageCount - 1;
            if (visibleRows > pageCount) {
              scrollOffset = pageCount - (items).length;
            } else {
              scrollOffset = pageCount - visibleRows;
            }
          }
        }
        break;
      }
    }
	}
  /**
    画面スクロールコマンド
  */
  public final void handleScrollKey(int keyCode) {
    // Moves only the view, one row per key, and does not check enabled. Downward scrolling needs
    // more than pageSize rows left past scrollOffset.
    if (Host.isSelectKey(keyCode)) {
      if (currentIndex() >= 0 && currentIndex() < itemCount) {
        fireSelect(0, currentIndex());
      }
    }
    int action = host.getGameAction(keyCode);
    if (action == Canvas.UP) {
      if (pageCount > 1) {
        if (scrollOffset > 0) {
          scrollOffset--;
        }
      }
    } else if (action == Canvas.DOWN) {
        if (pageCount > 1) {
          if (pageCount - scrollOffset > pageSize) {
            scrollOffset++;
          }
        }
      } else {
      switch (keyCode) {
      case '8': case -2:
        if (pageCount > 1) {
          if (pageCount - scrollOffset > pageSize) {
            scrollOffset++;
          }
        }
        break;
      case '2': case -1:
        if (pageCount > 1) {
          if (scrollOffset > 0) {
            scrollOffset--;
          }
        }
        break;
      }
    }
  }
  /**
    ポインタハンドル
  **/
  public final boolean handlePointer(int x, int y) {
    // A disabled menu still reports the touch as handled.
    if (!enabled) {
      return true;
    }
    int index = host.hitRectAt(x, y);
    if (index != -1) {
      // Item rects follow the six header rects, from the row at scrollOffset.
      selectedIndex = index - (hasHeader ? 6 : 0) + scrollOffset;
      if (currentIndex() >= 0 && currentIndex() < itemCount) {
        fireSelect(0, currentIndex());
      }
      return true;
    }
    // Returns false when no rectangle was hit, so the caller can handle the touch itself.
    return false;
  }
  /**
    画面スクロールポインタハンドル
  **/
  public final boolean handlePointerScroll(int x, int y) {
    int index = host.hitRectAt(x, y);
    if (index != -1) {
      // Rectangles 0 and 1 are the top and bottom header buttons. Index 5 returns false, and any
      // other hit or a miss returns true.
      switch (index) {
      case 0:
        if (pageCount > 1) {
          if (scrollOffset > 0) {
            scrollOffset--;
          }
        }
        break;
      case 1:
        if (pageCount > 1) {
          if (pageCount - scrollOffset > pageSize) {
            scrollOffset++;
          }
        }
        break;
      case 5:
        return false;
      }
    }
    return true;
  }
  /**
    スクロールのアニメーション
  **/
  public final void animateScroll() {
    // Each call advances the labels by 2 pixels. Once a full row height has passed, the row offset
    // grows by one and the pixel offset resets. For 23-pixel rows that takes 12 calls. It stops
    // when the last visible rows are in view.
    if (clipped) {
      if (scrollOffset < pageCount - visibleRows) {
        pixelOffset += 2;
        if (pixelOffset >= itemHeight) {
          pixelOffset = 0;
          scrollOffset++;
        }
      }
    }
  }

}
