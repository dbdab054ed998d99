// Stand-in for the player that hosts the widgets: the base class that the player gives every
// widget and event object. Only the members that the widgets call, doing the real work.
import java.awt.Component;
import java.awt.Event;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.util.ArrayList;
import javax.imageio.ImageIO;

public class Widget {

  public Megawidget m;
  public Component a; //the player's window
  public double[] tr = new double[4]; //x, y, width, height in the scene
  public double r; //rotation in degrees about the centre of the drawn area
  public boolean alwaysDirty;
  public boolean dc = true; //mouse events make the widget dirty

  boolean dirty = true;
  boolean[] sysEv = new boolean[2]; //system events 0 and 1 enabled
  ArrayList<int[]> connections = new ArrayList<int[]>(); //event, target widget, target type
  ArrayList<BufferedImage> graphics = new ArrayList<BufferedImage>();

  public void init() {}
  public void rd(DataInputStream dis) {}
  public void renderPrep() {}
  public void render() {}
  public void handleEv(Widget from, int type) {}
  public void handleSysEv(Event ev) {}

  public int getMemUsed() {
    return 0;
  }

  public String getMemInfo() {
    return "Memory: " + WFTools.cutDecimals((double)getMemUsed() / (1024 * 1024), 3) + " MB";
  }

  public void mouseEvent(Event ev) {
    if (dc)
      makeDirty();
  }

  public boolean isDirty() {
    return dirty || alwaysDirty;
  }

  public void makeDirty() {
    dirty = true;
  }

  public void addDirtToScene() {
    m.dirt = true;
  }

  public void enableSysEv(int id) {
    sysEv[id] = true;
  }

  public void createEv(Widget ev, int id) {
    for (int[] c : connections)
      if (c[0] == id)
        m.wobs[c[1]].handleEv(ev, c[2]);
  }

  public void createNumberEv(double value, int id) {
    createEv(new NumberEvent(value), id);
  }

  public void createTextEv(String value, int id) {
    createEv(new TextEvent(value), id);
  }

  public Rectangle tr() {
    return new Rectangle((int)tr[0], (int)tr[1], (int)tr[2], (int)tr[3]);
  }

  public void apply(int[] pix, int pixW, Rectangle pixArea, int[] alpha, int alphaW, Rectangle alphaArea, boolean smooth) {
    apply(pix, pixW, pixArea, alpha, alphaW, alphaArea, smooth, tr);
  }

  //draws pixArea of pix scaled into dest and turned by r about dest's centre; nearest-pixel
  //sampling only, so smooth is not used
  public void apply(int[] pix, int pixW, Rectangle pixArea, int[] alpha, int alphaW, Rectangle alphaArea, boolean smooth, double[] dest) {
    double cx = dest[0] + dest[2] / 2, cy = dest[1] + dest[3] / 2;
    double cos = Math.cos(Math.toRadians(r)), sin = Math.sin(Math.toRadians(r));
    double ex = (Math.abs(dest[2] * cos) + Math.abs(dest[3] * sin)) / 2;
    double ey = (Math.abs(dest[2] * sin) + Math.abs(dest[3] * cos)) / 2;
    int x0 = Math.max(0, (int)Math.floor(cx - ex)), x1 = Math.min(m.width, (int)Math.ceil(cx + ex));
    int y0 = Math.max(0, (int)Math.floor(cy - ey)), y1 = Math.min(m.height, (int)Math.ceil(cy + ey));
    for (int y = y0; y < y1; y++) {
      for (int x = x0; x < x1; x++) {
        //turn the screen place back into the unturned area
        double px = x + 0.5 - cx, py = y + 0.5 - cy;
        double u = (px * cos + py * sin + dest[2] / 2) / dest[2];
        double v = (py * cos - px * sin + dest[3] / 2) / dest[3];
        if (u < 0 || u >= 1 || v < 0 || v >= 1)
          continue;
        int sx = pixArea.x + (int)(u * pixArea.width), sy = pixArea.y + (int)(v * pixArea.height);
        if (sx < 0 || sx >= pixW || sy < 0 || sy * pixW + sx >= pix.length)
          continue;
        int alp = 255;
        if (alpha != null) {
          int ax = alphaArea.x + (int)(u * alphaArea.width), ay = alphaArea.y + (int)(v * alphaArea.height);
          if (ax < 0 || ax >= alphaW || ay < 0 || ay * alphaW + ax >= alpha.length)
            continue;
          alp = alpha[ay * alphaW + ax] & 255;
        }
        int i = y * m.width + x;
        int c = pix[sy * pixW + sx], s = m.screen[i], res = 0;
        for (int shift = 0; shift < 24; shift += 8)
          res |= (((c >> shift) & 255) * alp + ((s >> shift) & 255) * (255 - alp)) / 255 << shift;
        m.screen[i] = res;
      }
    }
  }

  //the resource under name, else under "ext:" + name
  public Resource get(String name) {
    Resource res = m.rm.resources.get(name);
    return res != null ? res : m.rm.resources.get("ext:" + name);
  }

  //{{width, height}, rgb pixels, alpha 0..255 or null}
  public int[][] gid(String name, boolean alpha) {
    try {
      BufferedImage img = ImageIO.read(get(name).is());
      int w = img.getWidth(), h = img.getHeight();
      int[] pix = img.getRGB(0, 0, w, h, null, 0, w);
      int[] alp = null;
      if (alpha && img.getColorModel().hasAlpha()) {
        alp = new int[pix.length];
        for (int i = 0; i < pix.length; i++)
          alp[i] = pix[i] >>> 24;
      }
      return new int[][] {{w, h}, pix, alp};
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  //ARGB pixels of graphic n, null where it has none
  public int[] pixels(int n) {
    if (n >= graphics.size())
      return null;
    BufferedImage img = graphics.get(n);
    return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
  }

  public Rectangle getGr(int n) {
    return new Rectangle(0, 0, graphics.get(n).getWidth(), graphics.get(n).getHeight());
  }
}
