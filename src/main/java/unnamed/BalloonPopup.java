/*
 * A popup frame hosts a scroll pane for a PopupMenu owner and places itself beside an anchor point
 * inside a bounding rectangle. It can also show an arrow image in a separate overlay frame that
 * points at the anchor. showAt records the anchor, alignment, bounds and arrow size, then open
 * starts the show through relayout, which computes the final bounds and, when animated, grows the
 * frame from the anchored edge. Show, hide and close each record a pendingAction, and
 * onAnimationEnd runs the matching hook once the current transition ends; with no delay the method
 * calls the hook at once. Style values supply the arrow images, scroll options and screen insets.
 */
package unnamed;

public class BalloonPopup extends Frame
  implements ItemListener {
  private boolean open;
  protected ScrollPane inner = new ScrollPane();
  private AppFrame overlay2;
  private int anchorX;
  private int anchorY;
  private int align;
  /**
   * Copy of the area the popup must stay inside, set by showAt and read by relayout.
   */
  private Rect2 bounds;
  /**
   * Arrow images in four slots: 0 sits above the anchor (vAlign 32), 1 below it (vAlign 16), 2 for
   * hAlign 1 and 3 for hAlign 2.
   */
  private IconSource[] edgeImages;
  /**
   * Nonzero only when showAt also created overlay2, so relayout can use arrowWidth > 0 as its test
   * for drawing the arrow.
   */
  private int arrowWidth;
  private int arrowHeight;
  /**
   * Margins taken off the primary screen rectangle when showAt gets no scrollRange; set by
   * setFrame.
   */
  private short insetLeft2;
  private short insetBottom2;
  private short insetRight2;
  private short insetTop2;
  private int flags15;
  // 0 = show, 1 = hide, 2 = close; run when the current transition ends
  private byte pendingAction;
  /**
   * Set by onPress and cleared by onTouchOutside, so a touch outside calls goBack only after a
   * press has reached this popup.
   */
  private boolean pending;
  private boolean animated;
  protected PopupMenu owner;

  public BalloonPopup(boolean draggable) {
    this(draggable, 0);
  }

  protected BalloonPopup(boolean draggable, int flags) {
    super((draggable ? 1 : 0) | 0x100 | flags, 5000);
    setState(0);
    inner.setVerticalBarVisible(true);
    inner.setHorizontalBarVisible(true);
    inner.setSticky(true);
    inner.setPressed(true);
    inner.setScrollY(3);
    inner.setScrollX(0);
    addChild(inner);
  }


  public boolean isOpaque() {
    return true;
  }

  protected void onShow() {
    super.onShow();
    if (overlay2 != null) overlay2.setHiddenState(false);
  }

  protected void onHide() {
    super.onHide();
    if (overlay2 != null) overlay2.setHiddenState(true);
  }

  public void onAnimationEnd(Animation2 anim2, boolean ended) {
    // Captured before the super call so the check compares against the transition that was
    // running; ends of any other animation leave pendingAction untouched.
    Animation2 previous = getTransition();
    super.onAnimationEnd(anim2, ended);
    if (anim2 != previous) return;
    // Each case resets pendingAction to -1, so a queued step runs at most once.
    byte action = pendingAction;
    switch (action) {
      case -1:
        pendingAction = (byte) -1;
        return;
      case 0:
        pendingAction = (byte) -1;
        onShown();
        return;
      case 1:
        pendingAction = (byte) -1;
        startCycle();
        return;
      // Calls super.setHiddenState directly: this class's setHiddenState with animation on would
      // call stopCycle again and restart the close.
      case 2:
        pendingAction = (byte) -1;
        startIdleTimer();
        super.setHiddenState(true);
        return;
    }

  }

  public void setEdgeImage(IconSource img, int idx) {
    // Slots are allocated on first use; idx must be 0 to 3.
    if (edgeImages == null) edgeImages = new IconSource[4];
    edgeImages[idx] = img;
  }

  public void showAt(Point p, int align2, int i1, Rect2 scrollRange) {
    // owner must already be set through setOwner, or this call throws a NullPointerException.
    int baseStyle = owner.getStyleId();
    setStyleId(ClassIds.replaceSlot(baseStyle, 0));
    Rect2 bounds2;
    if (scrollRange != null) {
      bounds2 = scrollRange;
    } else {
      bounds2 = ScreenLayout.getInstance().getPrimaryRect();
      bounds2.inset(insetLeft2, insetTop2, insetRight2, insetBottom2);
    }
    bounds = new Rect2(bounds2);
    anchorX = p.x;
    anchorY = p.y;
    align = align2;
    flags15 = i1;
    // Bits 2 and 4 of i1 switch scroll modes; bits 1 and 32 are read by onAttached when it shows.
    if ((i1 & 2) != 0) inner.setScrollY(1);
    if ((i1 & 4) != 0) inner.setScrollX(2);

    int barStyle = ClassIds.replaceSlot(baseStyle, 66);
    inner.getVerticalBar().setStyleId(barStyle);
    inner.getHorizontalBar().setStyleId(barStyle);

    // showNext returns the open flag, which applyStyle sets from style flag 91.
    boolean hasEdges = showNext();
    int maxEdgeW = 0;
    int maxEdgeH = 0;
    if (hasEdges && edgeImages != null) {
      for (int i = 0; i < edgeImages.length; i++) {
        if (edgeImages[i] == null) continue;
        int ew = edgeImages[i].getWidth();
        int eh = edgeImages[i].getHeight();
        maxEdgeW = Math.max(maxEdgeW, ew);
        maxEdgeH = Math.max(maxEdgeH, eh);
      }
    }
    // Alignment 51, or an arrow image set with a zero width or height, turns arrows off for this
    // show.
    if (align == 51 || maxEdgeW == 0 || maxEdgeH == 0) {
      hasEdges = false;
      maxEdgeW = 0;
      maxEdgeH = 0;
    }
    if (hasEdges) {
      overlay2 = new AppFrame(257, 5001);
      overlay2.setState(0);
      arrowWidth = maxEdgeW;
      arrowHeight = maxEdgeH;
    } else {
      // A show without arrows drops those of an earlier show.
      overlay2 = null;
      arrowWidth = 0;
      arrowHeight = 0;
    }
    // open runs isItemsEmpty, which records the show and lays out the frame.
    open(); tryClose();
  }

  public void setOpen(boolean b) {
    open = b;
  }

  protected boolean relayout(long delay) {
    int prevW = getWidth();
    int prevH = getHeight();
    boolean hasEdgeImg = arrowWidth > 0;
    // Shrinks the room left for the body by the arrow size, so the body plus its arrow fit in
    // bounds; negative results are clamped to 0.
    setBounds(0, Math.max(bounds.width - arrowWidth, 0), 0,
        Math.max(bounds.height - arrowHeight, 0));
    int w = getLayoutLeft();
    int h = getLayoutTop();
    // The anchor is clamped into bounds first, so a point off-screen still gets a popup at the
    // nearest edge.
    int px = Math.max(Math.min(anchorX, bounds.getRight()), bounds.left);
    int py = Math.max(Math.min(anchorY, bounds.getBottom()), bounds.top);
    int align2 = align;
    int hAlign = GravityUtil.lowNibble(align2);
    int vAlign = GravityUtil.highNibble(align2);
    int x;
    int y;
    // Example: px 100 and w 40 give x 100 for hAlign 1, x 60 for hAlign 2 and x 80 when centred.
    switch (hAlign) {
      case 1:
        x = px;
        break;
      case 2:
        x = px - w;
        break;
      default:
        x = px - w / 2;
    }
    switch (vAlign) {
      case 16:
        y = py;
        break;
      case 32:
        y = py - h;
        break;
      default:
        y = py - h / 2;
    }
    // The left and top checks come first, so a popup wider or taller than bounds is pinned to the
    // left or top edge.
    if (x < bounds.left) {
      x = bounds.left;
    } else if (x + w > bounds.getRight()) {
      x = bounds.getRight() - w;
    }
    if (y < bounds.top) {
      y = bounds.top;
    } else if (y + h > bounds.getBottom()) {
      y = bounds.getBottom() - h;
    }
    int arrowX = 0;
    int arrowY = 0;
    int imgW = 0;
    int imgH = 0;
    IconSource img = null;
    if (hasEdgeImg) {
      Drawable2 edge = getPaddingLayout();
      int padLeft = 0;
      int padTop = 0;
      int padRight = 0;
      int padBottom = 0;
      if (edge != null) {
        padTop = edge.getMetric(1);
        padLeft = edge.getMetric(8);
        padRight = edge.getMetric(2);
        padBottom = edge.getMetric(4);
      }
      // the arrow points at the anchor; the popup body is shifted away from it
      boolean horizontal;
      // Example: imgH 12 and padTop 4 move the body down by 8, so the arrow sits at the anchor and
      // overlaps the body's top padding by 4.
      if (vAlign == 16 && edgeImages[1] != null) {
        img = edgeImages[1];
        imgW = img.getWidth();
        imgH = img.getHeight();
        horizontal = true;
        arrowX = px - imgW / 2;
        y += imgH - padTop;
        arrowY = py;
      } else if (vAlign == 32 && edgeImages[0] != null) {
        img = edgeImages[0];
        imgW = img.getWidth();
        imgH = img.getHeight();
        horizontal = true;
        arrowX = px - imgW / 2;
        y -= imgH - padBottom;
        arrowY = py - imgH;
      } else if (hAlign == 1 && edgeImages[2] != null) {
        img = edgeImages[2];
        imgW = img.getWidth();
        imgH = img.getHeight();
        horizontal = false;
        arrowY = py - imgH / 2;
        x += imgW - padLeft;
        arrowX = px;
      } else if (hAlign == 2 && edgeImages[3] != null) {
        img = edgeImages[3];
        imgW = img.getWidth();
        imgH = img.getHeight();
        horizontal = false;
        arrowY = py - imgH / 2;
        x -= imgW - padRight;
        arrowX = px - imgW;
      } else {
        horizontal = false;
      }
      // Keeps the arrow within the padded span of the body edge it is attached to.
      if (horizontal) {
        int minX = x + padLeft;
        int maxRight = x + w - padRight;
        if (arrowX < minX) {
          arrowX = minX;
        } else if (arrowX + imgW > maxRight) {
          arrowX = maxRight - imgW;
        }
      } else {
        int minY = y + padTop;
        int maxBottom = y + h - padBottom;
        if (arrowY < minY) {
          arrowY = minY;
        } else if (arrowY + imgH > maxBottom) {
          arrowY = maxBottom - imgH;
        }
      }
    }
    // When a hidden popup shows with animation, it starts at the anchored edge with zero size;
    // hAlign 3 keeps the full width and vAlign 48 keeps the full height, so the frame grows along
    // one axis.
    if (isHidden() && delay > 0) {
      int startX;
      switch (hAlign) {
        case 1:
          startX = x;
          break;
        case 2:
          startX = x + w;
          break;
        case 3:
          startX = x;
          break;
        default:
          startX = x;
      }
      int startY;
      switch (vAlign) {
        case 16:
          startY = y;
          break;
        case 32:
          startY = y + h;
          break;
        case 48:
          startY = y;
          break;
        default:
          startY = y;
      }
      int startW = 0;
      int startH = 0;
      if (hAlign == 3) {
        startW = w;
      } else if (vAlign == 48) {
        startH = h;
      }
      applyBounds(startX, startY, startW, startH);
    }
    setBoundsDelayed(x, y, w, h, delay);
    // overlay2 is non-null here because arrowWidth > 0 is only set alongside it.
    if (hasEdgeImg) {
      overlay2.setEnabled(true);
      overlay2.setBackground(ColorFillPaint.create(img, 51));
      overlay2.applyBounds(arrowX, arrowY, imgW, imgH);
    }
    // Returns true when the frame's size, not just its position, changed.
    boolean resized = prevW != w
        || prevH != h;
    return resized;
  }

  public final void setFrame(Insets inset) {
    int l = 8;
    int b = 8;
    int r = 4;
    int t = 8;
    if (inset != null) {
      // Each value is clamped to the short range before the cast, so 40000 is stored as 32767
      // instead of wrapping.
      l = Math.max(Math.min(inset.left, 32767), -32768);
      t = Math.max(Math.min(inset.bottom, 32767), -32768);
      r = Math.max(Math.min(inset.right, 32767), -32768);
      b = Math.max(Math.min(inset.top, 32767), -32768);
    }
    // t holds inset.bottom and b holds inset.top; nothing is marked dirty when all four values are
    // unchanged.
    if (t == insetBottom2 && b == insetTop2
        && l == insetLeft2 && r == insetRight2)
      return;
    insetBottom2 = (short) t;
    insetTop2 = (short) b;
    insetLeft2 = (short) l;
    insetRight2 = (short) r;
    markDirty();
  }

  protected long computeDelay(int i) {
    return animated ? 250L : 0L;
  }

  protected void onLayout(Rect2 b) {
    inner.setLayoutRect(b);
  }

  public void setOwner(PopupMenu popup) {
    // Setting the same owner does nothing; the old owner is detached before the new one is wired
    // in.
    if (owner == popup) return;
    if (owner != null) {
      inner.setParent(null);
      inner.addScrollListener(null);
      setOverlay(null);
    }
    owner = popup;
    if (owner != null) {
      inner.setParent(owner);
      inner.addScrollListener(owner);
      setOverlay(owner);
    }
  }

  protected void clampAndStore(int x, int y, int w, int h) {
    inner.setBounds(x, y, w, h);
    setLayoutOrigin(inner.getLayoutLeft(), inner.getLayoutTop());
  }

  public void onPress(InputEvent ev) {
    pending = true;
  }

  public void onResize(Rect2 b) {
  }

  public final void setAnimated(boolean b) {
    animated = b;
  }

  public void onTouchOutside(InputEvent ev) {
    Point p = ev.getPoint();
    Rect2 bounds2 = getBounds();
    if (pending && !bounds2.containsPoint(p)) {
      pending = false;
      owner.goBack();
    }
  }

  public boolean setHiddenState(boolean b) {
    boolean v;
    // Hiding while the owner is open hands the work to owner.hide.
    if (b && owner != null && owner.isOpen()) {
      owner.hide();
      v = true;
    } else if (b && animated) {
      stopCycle();
      v = true;
    } else {
      v = super.setHiddenState(b);
    }
    return v;
  }

  protected void onAttached() {
    // Bit 1 of the showAt flags picks the input mask and bit 32 turns on grabbing.
    int mask2 = (flags15 & 1) == 0
        ? 510 : 504;
    boolean grab = (flags15 & 32) != 0;
    dispatchInput(new ModalFilter(mask2, grab));
  }

  protected void applyStyle() {
    super.applyStyle();
    // Flag 91 turns arrows on and loads images 92 to 95 into edge slots 0 to 3.
    boolean open2 = style.getFlag(91, false);
    setOpen(open2);
    if (open2) {
      setEdgeImage(style.getImage(92), 0);
      setEdgeImage(style.getImage(93), 1);
      setEdgeImage(style.getImage(94), 2);
      setEdgeImage(style.getImage(95), 3);
    }
    inner.setSticky(style.getFlag(75, true));
    inner.setPinned(style.getFlag(78, false));
    inner.setThickness(style.getIntFor(79, true, 8));
    setFrame(style.getBoxOrNull());
  }

  protected void onDetached() {
    clearFocus();
  }

  public boolean showNext() {
    return open;
  }

  public void isItemsEmpty() {
    // Without a delay no animation end will arrive, so onShown runs at once.
    long delay = computeDelay(0);
    pendingAction = (byte) 0;
    relayout(delay);
    if (delay <= 0) {
      onShown();
    }
  }

  protected void onShown() {
  }

  public boolean hide() {
    // Same pattern as showing: startCycle runs now, or from onAnimationEnd once the move ends.
    long delay = computeDelay(1);
    pendingAction = (byte) 1;
    boolean ret2 = relayout(delay);
    if (delay <= 0) {
      startCycle();
    }
    return ret2;
  }

  protected void startCycle() {
  }

  public void stopCycle() {
    long delay = computeDelay(2);
    pendingAction = (byte) 2;
    if (delay > 0) {
      // Collapses the height to 0 at the current position over the delay.
      setBoundsDelayed(getLeft(), getTop(), getWidth(), 0, delay);
    }
    if (delay <= 0) {
      startIdleTimer();
    }
  }

  public final PopupMenu getOwner() {
    return owner;
  }

  protected void startIdleTimer() {
  }

  protected final Rect2 getBounds2() {
    return bounds;
  }

  public final void open() {
    isItemsEmpty();
  }
}
