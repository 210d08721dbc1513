/*
 * Splash frame that draws a splash image with a LOADING label and runs a 15-frame progress
 * animation. The constructor loads the images from the app's root path, subscribes to UI events
 * and turns event delivery on. onBoundsChanged recomputes where the animation sits whenever the
 * size changes, and onAttached and onDetached start and stop its timer. Certain counts on a type-1
 * input event hide the frame and exit the app.
 */
package unnamed;

import java.io.IOException;

final public class SplashScreen extends AppFrame {

  private static String splashImageName = "splash_n.png";
  private static String splashPlayerImageName = "splash_player_n.png";
  private static String loadingText = "LOADING";
  private static String[] progressImageNames = new String[]{
        "progress1_n.png",
        "progress2_n.png",
        "progress3_n.png",
        "progress4_n.png",
        "progress5_n.png",
        "progress6_n.png",
        "progress7_n.png",
        "progress8_n.png",
        "progress9_n.png",
        "progress10_n.png",
        "progress11_n.png",
        "progress12_n.png",
        "progress13_n.png",
        "progress14_n.png",
        "progress15_n.png"
  };

  private ImageRequest splashImage;
  private ImageRequest splashPlayerImage;
  private ImageRequest[] progressImages;
  private int progressCenterX;
  private int progressCenterY;
  private SpriteAnimation animation = new SpriteAnimation();
  private Insets progressInsets = new Insets();

  
  /**
   * Subscribes to UI events and enables event delivery before the images load. onDetached
   * unsubscribes and turns event delivery off again.
   */
  public SplashScreen(){
    super(0, 32766);
    animation.setMode(1);
    addChild(this.animation);
    setState(1);
    ((AppStoreManager) MemoryCache.getCached(10)).setEnabled(1, false);
    ListenerRegistry l = ListenerRegistry.getInstance();
    l.register(this, "mobile.ui.didReceiveEvent");
    BaseApp.getInstance().setEventsEnabled(true);
    // Images load last, so a load failure still leaves the frame subscribed and event delivery
    // enabled.
    this.showPrevious();
  }
  
  private void layoutProgress(int width, int height) {
    // The size of frame 0 sets the layout. A frame that showPrevious failed to load counts as 0.
    int spc = this.progressImages[0] == null ? 0 : this.progressImages[0].getWidth() / 2;
    int hpc = this.progressImages[0] == null ? 0 : this.progressImages[0].getHeight() / 2;
    // The progress centre sits at 50% of the width and 78% of the height; for example, 480x800
    // gives (240, 624).
    this.progressCenterX = width * 50 / 100;
    this.progressCenterY = height * 78 / 100;
    this.progressInsets = new Insets();
    // Example: 480x800 with a 40x40 frame 0 gives spc 20 and hpc 20, so left 604, top 220, right
    // 156 and bottom 220.
    this.progressInsets.left = this.progressCenterY - hpc;
    this.progressInsets.top = this.progressCenterX - spc;
    this.progressInsets.right = height - (hpc + this.progressCenterY);
    this.progressInsets.bottom = width - (this.progressCenterX + spc);
    // After the insets are built, x moves left by half the frame plus 50, and the LOADING label
    // ends at that x. Example: 240 becomes 170.
    this.progressCenterX -= spc + 50;
  }
  
  private void showPrevious() {
    String root = BaseApp.getInstance().getRootPath();
    this.progressImages = new ImageRequest[15];
    // One IOException ends the whole load, skipping the later frames, setFrames, the frame delay
    // and the player image.
    try {
      this.splashImage = ImageRequest.fromPath(root + splashImageName);
      for (int e = 0; e < this.progressImages.length; ++e) {
        String s1 = root + progressImageNames[e];
        this.progressImages[e] = ImageRequest.fromPath(s1);
      }
      this.animation.setFrames(this.progressImages);
      this.animation.setFrameDelay(100L);
      splashPlayerImage = ImageRequest.fromPath(root + splashPlayerImageName);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
  
  @Override
  public void onEvent(String event, Object data, Object extra) {
    // Identity comparison: it matches when the event name is the same interned string as the
    // literal registered in the constructor.
    if (event == "mobile.ui.didReceiveEvent") {
      InputEvent ev = (InputEvent) data;
      // Only type-1 events with count -10004, 8 or 27 act; everything else is ignored.
      if (ev.getType() == 1) {
        switch (ev.getCount()) {
      case -10004:
      case 8:
      case 27:
        this.setHiddenState(true);
        BaseApp.getInstance().exit();
        break;
      default:
        break;
    }
      }
    }

  }
  
  @Override
  protected void onDrawContent(Canvas2 g, Rect2 bnds) {
    if (this.splashImage != null) {
      Rect2 rect = getContentRect();
      // The player image is drawn only when the content area is wider than the splash image and
      // the player image loaded; otherwise the splash image is drawn.
      if (rect.getWidth() > splashImage.getWidth() && this.splashPlayerImage != null)
        this.splashPlayerImage.drawInBounds(g, rect, 17);
      else {
        this.splashImage.drawInBounds(g, rect, 51);
      }
    }
    // The label is drawn on every pass, even without a splash image. Colour -1 is opaque white.
    Font font = Font.getFont("proportional", 1, 34, 14.0F);
    int w = font.measureWidth(loadingText);
    int h = font.getHeight();
    g.setFont(font);
    g.setColor(-1);
    // x is progressCenterX minus the text width, so the text ends at that x; y centres the text
    // height on the progress row.
    g.drawText(loadingText, this.progressCenterX - w, this.progressCenterY - h / 2, 0);
  }
  
  @Override
  protected void onBoundsChanged(Rect2 bnds) {
    // Layout runs first because it rebuilds the insets used below.
    this.layoutProgress(bnds.getWidth(), bnds.getHeight());
    Rect2 rect = this.getScrollRect();
    if (this.progressInsets != null) {
      rect.applyInsets(this.progressInsets);
      // The scroll rect, shrunk by the insets, becomes the animation's minimum area.
      this.animation.setMinimumRect(rect);
    }

  }
  
  public void showMessage(int color) {
    this.setEnabled(true);
    this.setBackground(SolidPaint.create(color));
  }
  
  /**
   * Starts the timer only while the animation is visible. onDetached stops it.
   */
  @Override
  protected void onAttached() {
    if (!this.animation.isHidden()) {
      this.animation.startTimer();
    }

  }
  
  @Override
  protected void onDetached() {
    ((AppStoreManager) MemoryCache.getCached(10)).setEnabled(0, false);
    // Undoes the constructor's setup in turn: the store-manager call, event delivery and the
    // subscription. The animation timer stops last.
    BaseApp.getInstance().setEventsEnabled(false);
    ListenerRegistry l = ListenerRegistry.getInstance();
    l.unregister(this, "mobile.ui.didReceiveEvent");
    this.animation.stopTimer();
  }
}
