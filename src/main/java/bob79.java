/*
 * Draws a slider as one composed image: a track image stretched along the slider's axis, with a
 * thumb image alpha-blended over it at a position taken from value. composeImage builds the track
 * buffers once, while pixelCount is 0, and later calls only copy them and blend the thumb again.
 * Mouse drags and type 1 events go through setValue, which snaps the value, moves the thumb, sends
 * the value on and recomposes. rd calls snapValue directly. handleSysEv resends the current value
 * on each enabled system event.
 */
import java.awt.Event;
import java.awt.Rectangle;
import java.io.DataInputStream;

public class bob79 extends Widget {

  private int[] pixels; //screen image
  private int[] alphaPixels; //screen alpha
  private int[] gradPixels;
  private int[] gradAlpha;
  private int[] thumbPixels;
  private int[] thumbAlpha;
  boolean alphaEffect = true;

  private boolean horizontal;
  private String imageName; //the image
  private String thumbImage;
  private int pixelCount; //0 until the images are composed
  private double minValue;
  private double maxValue;
  /**
   * 0 means values are not rounded to steps.
   */
  private double step = 0;
  private double value;
  private int thumbWidth;
  private int thumbHeight;
  private int thumbX;
  private int thumbY;
  private int gradWidth;
  private int gradHeight;
  private int composedWidth;
  private int composedHeight;
  private boolean enabled = false;

  public bob79() {
    // With minValue left at 0, the default range is 0 to 100.
    maxValue = 100;
  }

  public void init() {
    enableSysEv(1);

    dc = false;
    alwaysDirty = false;
    // The image is built here only when the track resource exists; otherwise render builds it on
    // first use.
    if (super.m.rm.resources.get(imageName) != null)
      composeImage();
  } //init

  public void handleSysEv(Event ev) {
    createNumberEv(value, 1);
  } //handleSysEv

  public void mouseEvent(Event ev) {
    if (ev.id == Event.MOUSE_DRAG || ev.id == Event.MOUSE_DOWN) {
      if (horizontal) {
        // The thumb is centered on the pointer and clamped to the track. With a track 200 wide, a
        // thumb 20 wide, range 0 to 100 and the pointer 110 from tr().x: thumbX is 100 and the
        // value is 100*100/180 ≈ 55.6 before snapping.
        thumbX = ev.x - tr().x - thumbWidth / 2;
        if (thumbX <= 0)
          thumbX = 0;
        else if (thumbX >= gradWidth - thumbWidth)
          thumbX = gradWidth - thumbWidth;
        setValue(minValue + thumbX * (maxValue - minValue) / (gradWidth - thumbWidth));
      }
      else {
        // Vertically the top end is maxValue, so a thumb at 0 gives maxValue.
        thumbY = ev.y - tr().y - thumbHeight / 2;
        if (thumbY <= 0)
          thumbY = 0;
        else if (thumbY >= gradHeight - thumbHeight)
          thumbY = gradHeight - thumbHeight;
        setValue(maxValue - thumbY * (maxValue - minValue) / (gradHeight - thumbHeight));
      }
    }
    super.mouseEvent(ev);
  } //mouseEvent

  private void snapValue(double nv) {
    double res;
    // Clamping works for either order of minValue and maxValue; a descending range simply has its
    // bounds swapped.
    if (minValue < maxValue) {
      if (nv <= maxValue)
        if (nv >= minValue)
          res = nv;
        else
          res = minValue;
      else
        res = maxValue;
    }
    else {
      if (nv <= minValue)
        if (nv >= maxValue)
          res = nv;
        else
          res = maxValue;
      else
        res = minValue;
    }

    // Rounds to the nearest step counted from minValue by adding half a step toward maxValue and
    // cutting the remainder. For range 0 to 100 with step 10, 37 becomes 42, minus 2, giving 40.
    // For range 100 to 0, 37 becomes 32; Java's % keeps the sign, so -68 % 10 is -8, also giving
    // 40.
    if (step != 0) {
      if (minValue < maxValue)
        res += step / 2;
      else
        res -= step / 2;
      res = res - ((res - minValue) % step);
    }
    value = res;
  } //snapValue

  private void setValue(double nv) {
    snapValue(nv);
    makeDirty();
    // The thumb is placed from the snapped value, not from the pointer, so it jumps between step
    // positions.
    if (horizontal)
      thumbX = (int)((value - minValue) * (gradWidth - thumbWidth) / (maxValue - minValue));
    else
      thumbY = (int)((maxValue - value) * (gradHeight - thumbHeight) / (maxValue - minValue));
    // Once the buffers exist, composeImage only redraws the thumb at its new place.
    createNumberEv(value, 1);
    composeImage();
  } //setValue

  private int[] createFilled(int dimX, int dimY, int c) {
    int[] res = new int[dimX * dimY];
    for (int i = 0; i < res.length; i++)
      res[i] = c;
    return res;
  } //createFilled

  /**
   * Moves c2 toward c1 by about a/256, working on red and blue in one multiply and green in
   * another; the top byte of the result is always zero.
   */
  public static final int blend2(int a, int c1, int c2) {
    return (a * ((c1 & 0x00ff00ff) - (c2 & 0x00ff00ff)) >>> 8) + (c2 & 0x00ffffff) & 0x00ff00ff
        | (a * ((c1 & 0x0000ff00) - (c2 & 0x0000ff00)) >>> 8) + (c2 & 0x00ffffff) & 0x0000ff00;
  } //blend2

  //stretches the image along the slider: both ends are kept, the middle is filled with the center line
  private int[] stretchImage(int[] source, int srcWidth, int srcHeight, int destLength) {
    // For a horizontal source 40 wide stretched to 100: head is 20, tail 80 and shift 60. Columns
    // 0..20 copy the source, 80..99 copy source columns 20..39, and 21..79 repeat source column
    // 20. With a length below the source size, shift is negative and the middle of the source is
    // dropped.
    int width = horizontal ? destLength : srcWidth;
    int height = !horizontal ? destLength : srcHeight;
    int[] result = new int[width * height];
    if (horizontal) {
      int head = Math.min(destLength / 2, srcWidth / 2);
      int tail = destLength - head;
      int shift = destLength - srcWidth;
      for (int y = 0; y < height; y++) {
        int mid = source[srcWidth * y + srcWidth / 2];
        for (int x = 0; x < width; x++) {
          if (x <= head)
            result[y * width + x] = source[y * srcWidth + x];
          else if (x >= tail)
            result[y * width + x] = source[y * srcWidth + (x - shift)];
          else
            result[y * width + x] = mid;
        }
      }
      return result;
    }
    int head = Math.min(destLength / 2, srcHeight / 2);
    int tail = destLength - head;
    int shift = destLength - srcHeight;
    for (int x = 0; x < width; x++) {
      int mid = source[srcWidth * (srcHeight / 2) + x];
      for (int y = 0; y < height; y++) {
        if (y <= head)
          result[y * width + x] = source[y * srcWidth + x];
        else if (y >= tail)
          result[y * width + x] = source[(y - shift) * srcWidth + x];
        else
          result[y * width + x] = mid;
      }
    }
    return result;
  } //stretchImage

  public void composeImage() {
    if (pixelCount == 0) {
      super.m.p(true);
      // Index 0 of the result is read as width and height, 1 as pixels and 2 as alpha. A missing
      // alpha array becomes fully opaque 255.
      int[][] trackData = gid(imageName, true);
      int[] img = trackData[1];
      int[] imgAlpha = trackData[2];
      gradWidth = trackData[0][0];
      gradHeight = trackData[0][1];
      if (imgAlpha == null)
        imgAlpha = createFilled(gradWidth, gradHeight, 255);
      // Only the length along the axis is matched to tr[2] or tr[3]; the cross size stays the
      // image's own.
      int width = (int)super.tr[2];
      int height = (int)super.tr[3];
      if (horizontal && width != gradWidth || !horizontal && height != gradHeight) {
        int length = horizontal ? width : height;
        img = stretchImage(img, gradWidth, gradHeight, length);
        imgAlpha = stretchImage(imgAlpha, gradWidth, gradHeight, length);
        if (horizontal)
          gradWidth = length;
        else
          gradHeight = length;
      }

      int[][] thumbData = gid(thumbImage, true);
      thumbPixels = thumbData[1];
      thumbAlpha = thumbData[2];
      thumbWidth = thumbData[0][0];
      thumbHeight = thumbData[0][1];
      if (thumbAlpha == null)
        thumbAlpha = createFilled(thumbWidth, thumbHeight, 255);
      super.m.p(false);

      // The buffer takes the larger of track and thumb in each direction.
      composedWidth = Math.max(gradWidth, thumbWidth);
      composedHeight = Math.max(gradHeight, thumbHeight);
      pixelCount = composedWidth * composedHeight;
      gradPixels = new int[pixelCount];
      gradAlpha = new int[pixelCount];
      pixels = new int[pixelCount];
      alphaPixels = new int[pixelCount];

      //center the track in the composed image
      int offsetX = (composedWidth - gradWidth) / 2;
      int offsetY = (composedHeight - gradHeight) / 2;
      for (int y = 0; y < gradHeight; y++) {
        System.arraycopy(img, y * gradWidth, gradPixels, offsetX + (offsetY + y) * composedWidth, gradWidth);
        System.arraycopy(imgAlpha, y * gradWidth, gradAlpha, offsetX + (offsetY + y) * composedWidth, gradWidth);
      }
      // The thumb sits at the value's position along the axis and is centered across it. With
      // range 0 to 100, value 25, track 200 and thumb 20, thumbX is 25*180/100 = 45.
      if (horizontal) {
        thumbX = (int)((value - minValue) * (gradWidth - thumbWidth) / (maxValue - minValue));
        thumbY = (composedHeight - thumbHeight) / 2;
      }
      else {
        thumbX = (composedWidth - thumbWidth) / 2;
        thumbY = (int)((maxValue - value) * (gradHeight - thumbHeight) / (maxValue - minValue));
      }
    }
    // Each call restarts from the clean track copy, so the thumb's old position disappears.
    System.arraycopy(gradPixels, 0, pixels, 0, pixelCount);
    System.arraycopy(gradAlpha, 0, alphaPixels, 0, pixelCount);

    //blend the thumb over the track
    for (int y = 0; y < thumbHeight; y++) {
      for (int x = 0; x < thumbWidth; x++) {
        int i = thumbX + (thumbY + y) * composedWidth + x;
        int col1 = pixels[i] & 0x00ffffff;
        int alp1 = alphaPixels[i] & 255;
        int col2 = thumbPixels[y * thumbWidth + x] & 0x00ffffff;
        int alp2 = thumbAlpha[y * thumbWidth + x] & 255;
        // The combined alpha is a1 + a2 - a1*a2/255: an opaque layer yields 255, and two 128s give
        // 128+128-64 = 192.
        int alp = (alp1 + alp2 - (alp1 * alp2 / 255));
        // A fully transparent result is cleared, and an opaque thumb pixel replaces the track.
        // Otherwise the track color is weighted by alp1*(255-alp2)/alp and the thumb by
        // alp2*255/alp before the saturating add.
        if (alp == 0)
          pixels[i] = 0;
        else if (alp2 == 255)
          pixels[i] = col2;
        else
          pixels[i] = colorAdd(colorAdjust(col1, alp1 * (255 - alp2) / alp), colorAdjust(col2, alp2 * 255 / alp));
        alphaPixels[i] = alp;
      }
    }
  } //composeImage

  public static final int colorAdd(int c1, int c2) {
    // Clearing the low bit of red and green lets a carry out of the channel below land in a free
    // bit. mask - (mask >> 8) turns each carry into 0xff over that channel for the OR: blue 0x80
    // plus 0x90 carries into 0x100, which becomes 0xff.
    int sum = (c1 & 0x00fefeff) + (c2 & 0x00fefeff);
    int mask = sum & 0x01010100;
    return mask - (mask >> 8) | sum;
  }

  public static final int colorAdjust(int c, int a) {
    // Scales each channel by a/256, with red and blue sharing one multiply and green using
    // another; the shift drops the fraction, so a=128 halves each channel.
    return (((c & 0xff00ff) * a & 0xff00ff00) | ((c & 0xff00) * a & 0xff0000)) >>> 8;
  }

  public void render() {
    if (pixelCount == 0) {
      composeImage();
    }
    // composedWidth stays 0 until composing has read both images, so nothing is drawn before that.
    if (composedWidth != 0) {
      Rectangle rect = new Rectangle(0, 0, composedWidth, composedHeight);
      // With alphaEffect off, no alpha array is passed.
      apply(pixels, composedWidth, rect, alphaEffect ? alphaPixels : null, composedWidth, rect, false);
    }
  } //render

  public void handleEv(Widget from, int type) {
    if (type == 1) {
      setValue(((NumberEvent)from).value);
    }
    else if (type == 2) {
      // Changing the range does not move the thumb or rebuild the image until the next setValue.
      minValue = ((NumberEvent)from).value;
    }
    else if (type == 3) {
      maxValue = ((NumberEvent)from).value;
    }
    super.handleEv(from, type);
  } //handleEv

  public void rd(DataInputStream dis) {
    try {
      horizontal = dis.readBoolean();
      imageName = dis.readUTF();
      thumbImage = dis.readUTF();
      minValue = dis.readDouble();
      maxValue = dis.readDouble();
      // The first value is snapped against the range just read, before step is known, so it is
      // clamped but not rounded. step is read only when m.v is at least 1.5 and stays 0 otherwise.
      // An exception leaves the remaining fields unchanged.
      snapValue(dis.readDouble());
      if (super.m.v >= 1.5)
        step = dis.readDouble();
    } catch (Exception e) { e.printStackTrace(); }
  } //rd

}
