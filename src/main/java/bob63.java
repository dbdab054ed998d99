/*
 * Plays an animated GIF inside a widget area. loadImage decodes the named resource, and
 * updateFrame copies one frame's pixels plus a separate alpha array. render advances the frame by
 * the decoder's delays according to playMode, fits the frame into the area and hands it to apply.
 * handleEv starts, stops, resets or seeks playback. handleSysEv later turns the frame changes and
 * playback ends recorded in render and reset into outgoing events. rd has to set propName before
 * init runs, because init calls propName.equals on it.
 */
import java.awt.Event;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.InputStream;

public class bob63 extends Widget {

  public String imageName;
  private String propName;

  private GifDecoder decoder;

  private int[] pixels = null;
  private int[] alphaPixels = null;
  private int frame = 0;
  private boolean smooth = true;

  private int fitImage;
  private Rectangle shownArea = new Rectangle();
  private double[] dest = new double[4];

  private long lastTime;
  /**
   * Values as render treats them: 0 stopped, 1 forward once, 2 forward looping, 3 backward once, 4
   * backward looping.
   */
  private int playMode;
  private int lastFrame;
  /**
   * -1 means no seek is pending.
   */
  private int newFrame = -1;
  private boolean finished = false;
  private int lastEventFrame = -1;

  public void init() {
    super.alwaysDirty = false;
    // The resource is looked up under "ext:" plus the name when propName is set and its property
    // has a value, and under the plain name otherwise. If nothing is found, loading waits for the
    // first render.
    String prefix = propName.equals("") || super.m.getProp(propName) == null ? "" : "ext:";
    if (super.m.rm.resources.get(prefix + imageName) != null)
      loadImage();
    // Both system event ids that handleSysEv handles are enabled: 1 restarts the timing of the
    // current mode, and 0 delivers pending events.
    enableSysEv(1);
    enableSysEv(0);
  } //init

  public int getMemUsed() {
    int mem = 0;
    // Each int counts as four bytes, so a 100x100 frame gives 40000 bytes for pixels and 40000 for
    // alpha, plus whatever the decoder reports.
    if (pixels != null)
      mem += pixels.length * 4;
    if (alphaPixels != null)
      mem += alphaPixels.length * 4;
    if (decoder != null)
      mem += decoder.getMemUsed();
    return mem;
  } //getMemUsed

  public String getMemInfo() {
    return "Pixels: " + WFTools.cutDecimals((double)getMemUsed() / (1024 * 1024), 3) + " MB\r\n";
  }

  public boolean isDirty() {
    // Staying dirty while any play mode is active keeps render running, so the timed frame steps
    // happen.
    if (super.isDirty() || playMode != 0)
      return true;
    return false;
  } //isDirty

  public void handleSysEv(Event ev) {
    if (ev.id == 1) {
      // Calling the play method for the current mode again loads the image if needed and restarts
      // the delay timing; mode 0 does nothing here.
      if (playMode == 1)
        playForward(false);
      else if (playMode == 2)
        playForward(true);
      else if (playMode == 3)
        playBackward(false);
      else if (playMode == 4)
        playBackward(true);
      lastTime = super.m.ft;
    }
    else if (ev.id == 0) {
      //report a changed frame and the end of playback
      if (lastEventFrame != -1) {
        // lastEventFrame is set in render and sent here once; -1 means no frame change is pending.
        createNumberEv(lastEventFrame, 2);
        lastEventFrame = -1;
      }
      if (finished) {
        createEv(null, 1);
        finished = false;
      }
    }
  } //handleSysEv

  public void renderPrep() {
    super.renderPrep();
    if (!propName.equals("")) {
      String name = super.m.getProp(propName);
      // A changed property value swaps the image, and loadImage restarts at frame 0.
      if (name != null && !name.equals(imageName)) {
        imageName = name;
        loadImage();
        makeDirty();
      }
    }
  } //renderPrep

  private void loadImage() {
    super.m.p(true);
    InputStream is = get(imageName).is();
    decoder = new GifDecoder();
    decoder.read(is);
    frame = 0;
    // -1 never equals a frame index, so render reports frame 0 as a change on its next pass.
    lastFrame = -1;
    updateFrame();
    super.m.p(false);
  } //loadImage

  private void updateFrame() {
    pixels = decoder.getFrame(frame).pixels;
    alphaPixels = new int[pixels.length];
    // Alpha is the top byte of each pixel, taken with an arithmetic shift.
    for (int i = 0; i < alphaPixels.length; i++)
      alphaPixels[i] = pixels[i] >> 24;
  } //updateFrame

  private void playForward(boolean rewind) {
    if (pixels == null)
      loadImage();
    if (rewind)
      playMode = 2;
    else
      playMode = 1;
    lastTime = super.m.ft;
  } //playForward

  private void playBackward(boolean rewind) {
    if (pixels == null)
      loadImage();
    if (rewind)
      playMode = 4;
    else
      playMode = 3;
    lastTime = super.m.ft;
    // Starting backward from frame 0 moves to the last index, so the first timed step decrements
    // from there instead of ending at once.
    if (frame == 0)
      frame = decoder.getFrameCount() - 1;
  } //playBackward

  private void reset() {
    playMode = 0;
    frame = 0;
    // finished makes the next system event 0 send the end event, so a reset from handleEv sends it
    // too.
    finished = true;
    if (pixels != null)
      updateFrame();
  } //reset

  private void stop() {
    playMode = 0;
  } //stop

  public void render() {
    if (pixels == null)
      loadImage();
    if (pixels == null)
      return;
    if (newFrame != -1) {
      // With 10 frames, a seek to 15 becomes 9 and a seek to -3 becomes 0.
      frame = Math.min(Math.max(0, newFrame), decoder.getFrameCount() - 1);
      newFrame = -1;
      updateFrame();
    }
    if (playMode != 0) {
      int delay = decoder.getDelay(frame);
      // At most one frame step happens per render. Since ft already exceeds lastTime plus delay,
      // lastTime always ends at ft. With lastTime 1000, delay 100 and ft 1250, the next step waits
      // until ft passes 1350, so lost time is not caught up.
      if (super.m.ft > lastTime + delay) {
        lastTime += delay;
        if (lastTime < super.m.ft)
          lastTime = super.m.ft;
        if (playMode == 1 || playMode == 2) {
          frame++;
          if (frame >= decoder.getFrameCount()) {
            // Forward once stops on the last frame and sets finished; looping wraps to 0.
            if (playMode == 1) {
              playMode = 0;
              finished = true;
              frame = decoder.getFrameCount() - 1;
            }
            else
              frame = 0;
          }
        }
        else {
          frame--;
          if (frame < 0) {
            // Backward once ends through reset, back on frame 0 with finished set; looping wraps
            // to the last frame.
            if (playMode == 3)
              reset();
            else
              frame = decoder.getFrameCount() - 1;
          }
        }
        updateFrame();
      }
    }
    // Frame changes from a seek, playback or a reset all pass through here and wait in
    // lastEventFrame for handleSysEv.
    if (frame != lastFrame) {
      lastFrame = frame;
      lastEventFrame = frame;
    }
    int w = decoder.getFrameSize().width;
    int h = decoder.getFrameSize().height;
    // dest starts as a copy of the four tr values and is changed per fitImage; shownArea starts as
    // the whole frame.
    System.arraycopy(super.tr, 0, dest, 0, 4);
    shownArea.setBounds(0, 0, w, h);
    if (fitImage == 0) {
      // Mode 0 keeps the aspect ratio by comparing cross products. With a 200x100 frame, tr() 400
      // wide and 300 high, and tr[2], tr[3] at 400 and 300: 60000 >= 40000, so dest[3] becomes
      // 100*(400/200)=200 and dest[1] grows by (300-200)/2 = 50.
      if (w * tr().height >= h * tr().width) { //fit to width
        double newHeight = Math.max(1, h * (super.tr[2] / w));
        dest[1] = super.tr[1] + (super.tr[3] - newHeight) / 2;
        dest[3] = newHeight;
      }
      else { //fit to height
        double newWidth = Math.max(1, w * (super.tr[3] / h));
        dest[0] = super.tr[0] + (super.tr[2] - newWidth) / 2;
        dest[2] = newWidth;
      }
    }
    else if (fitImage == 1) {
      //the whole frame fills the whole area
    }
    else if (fitImage == 2) { //center
      // Mode 2 shows the frame unscaled. A larger frame is cropped around its middle, so a
      // 300-wide frame in a 200-wide area starts at x 50, and a smaller one is offset by half the
      // spare room.
      shownArea = new Rectangle(0, 0, Math.min(tr().width, w), Math.min(tr().height, h));
      dest[2] = shownArea.width;
      dest[3] = shownArea.height;
      if (tr().width < w) {
        shownArea.x = (w - tr().width) / 2;
      }
      else
        dest[0] += (tr().width - w) / 2;
      if (tr().height < h) {
        shownArea.y = (h - tr().height) / 2;
      }
      else
        dest[1] += (tr().height - h) / 2;
    }
    else if (fitImage == 3) {
      // Mode 3 shows the top-left part of the frame, sized like tr().
      shownArea.setBounds(0, 0, tr().width, tr().height);
    }
    // Without pixels(0), the frame's own alpha array goes with it. Otherwise pixels(0) and
    // getGr(0) are passed, with shownArea as their region only in mode 0.
    if (pixels(0) == null)
      apply(pixels, w, shownArea, alphaPixels, w, shownArea, smooth, dest);
    else
      apply(pixels, w, shownArea, pixels(0), getGr(0).width, fitImage == 0 ? shownArea : getGr(0), smooth, dest);
  } //render

  public void handleEv(Widget from, int type) {
    super.handleEv(from, type);
    if (type == 1) {
      // The event's number is stored in r, and the scene is marked dirty only when it differs.
      double nv = ((NumberEvent)from).value;
      if (nv != super.r) {
        addDirtToScene();
        makeDirty();
        super.r = nv;
      }
    }
    else if (type == 2) {
      playForward(false);
    }
    else if (type == 3) {
      playForward(true);
    }
    else if (type == 4) {
      playBackward(false);
    }
    else if (type == 5) {
      playBackward(true);
    }
    else if (type == 6 || type == 30003) {
      reset();
      makeDirty();
    }
    else if (type == 7) {
      stop();
    }
    else if (type == 8) {
      makeDirty();
      // The frame is applied, clamped, on the next render call.
      newFrame = (int)((NumberEvent)from).value;
    }
  } //handleEv

  public void rd(DataInputStream dis) {
    try {
      // Fields are read in this fixed order, and an exception leaves the rest at their defaults.
      // fitImage is one byte and playMode a short, so a saved non-zero mode starts playback on the
      // first render.
      imageName = dis.readUTF();
      fitImage = dis.read();
      smooth = dis.readBoolean();
      propName = dis.readUTF();
      r = dis.readFloat();
      playMode = dis.readShort();
    } catch (Exception e) { e.printStackTrace(); }
  } //rd


} //class bob63
