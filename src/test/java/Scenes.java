// Test helper: loads a scene through Megawidget as the player does, and reads its screen.
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

class Scenes {

  static final Frame window = new Frame();
  static {
    window.addNotify();
  }

  static Megawidget load(File dir, String scene) throws Exception {
    File file = new File(dir, "test.scene");
    Files.writeString(file.toPath(), scene);
    return new Megawidget(file, window);
  }

  //a w x h PNG filled with argb
  static void png(File dir, String name, int w, int h, int argb) throws Exception {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        img.setRGB(x, y, argb);
    ImageIO.write(img, "png", new File(dir, name));
  }

  //how many pixels of the rectangle have the colour
  static int count(Megawidget m, int x, int y, int w, int h, int rgb) {
    int n = 0;
    for (int j = y; j < y + h; j++)
      for (int i = x; i < x + w; i++)
        if (m.screen[j * m.width + i] == rgb)
          n++;
    return n;
  }

  //the bounds of what is not white in the rectangle, null where all is white
  static Rectangle ink(Megawidget m, int x, int y, int w, int h) {
    Rectangle r = null;
    for (int j = y; j < y + h; j++)
      for (int i = x; i < x + w; i++)
        if (m.screen[j * m.width + i] != 0xffffff) {
          if (r == null)
            r = new Rectangle(i, j, 1, 1);
          else
            r.add(new Rectangle(i, j, 1, 1));
        }
    return r;
  }
}
