/*
 * Tests bob79 in one-widget scenes on 100 × 10 or 10 × 100 screens, with a Recorder at index 1
 * taking its output event 1, mostly by counting the thumb's blue pixels. The thumb image has 5
 * blue columns of 10 rows, so a count of 50 in a 5-pixel window means the blue half starts there
 * and the thumb's edge lies 5 pixels before. Input reaches the widget through send lines, direct
 * handleEv calls and mouse events handed straight to widget 0.
 */
import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

//track.png: 20 x 10, grey with a dark first and last column; thumb.png: 10 x 10, its left half
//transparent, its right half blue
public class bob79Test {

  static final int GREY = 0x808080, DARK = 0x202020, BLUE = 0x0000ff;

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Before
  public void images() throws Exception {
    BufferedImage track = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
    BufferedImage thumb = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < 10; y++)
      for (int x = 0; x < 20; x++) {
        track.setRGB(x, y, x == 0 || x == 19 ? 0xff202020 : 0xff808080);
        // x runs over 20 columns but x / 2 writes each thumb column twice: x 0–9 make columns 0–4
        // transparent, x 10–19 make columns 5–9 blue.
        thumb.setRGB(x / 2, y, x < 10 ? 0 : 0xff0000ff);
      }
    ImageIO.write(track, "png", new File(dir.getRoot(), "track.png"));
    ImageIO.write(thumb, "png", new File(dir.getRoot(), "thumb.png"));
    Scenes.png(dir.getRoot(), "vtrack.png", 10, 20, 0xff808080);
  }

  /**
   * The values follow the widget line as horizontal, track resource, thumb resource, min, max,
   * value; most tests add a further double line, which goes into the same widget's data.
   */
  static String slider(int w, int h, boolean horizontal, String track, double min, double max, double value) {
    return "widget bob79 0 0 " + w + " " + h + "\nboolean " + horizontal + "\nutf " + track + "\nutf thumb\ndouble "
        + min + "\ndouble " + max + "\ndouble " + value + "\n";
  }

  Megawidget play(String scene) throws Exception {
    // The slider must be the only widget before the Recorder, since got() and mouse() use indexes
    // 0 and 1.
    Megawidget m = Scenes.load(dir.getRoot(), "resource track track.png\nresource vtrack vtrack.png\nresource thumb thumb.png\n"
        + scene + "widget Recorder 0 0 0 0\nconnect 0 1 1 1\n");
    m.start();
    m.frame(0);
    return m;
  }

  static List<String> got(Megawidget m) {
    return ((Recorder)m.wobs[1]).got;
  }

  static void mouse(Megawidget m, int id, int x, int y) {
    // The point is in screen coordinates; frame(0) redraws so the screen shows the outcome.
    m.wobs[0].mouseEvent(new Event(m.wobs[0], 0, id, x, y, 0, 0));
    m.frame(0);
  }

  //the value out at the start; the thumb follows the mouse, clamped at both ends
  @Test
  public void slidesWithTheMouse() throws Exception {
    Megawidget m = play("size 100 10\n" + slider(100, 10, true, "track", 0, 90, 0) + "double 0\n");
    assertEquals(50, Scenes.count(m, 5, 0, 5, 10, BLUE));
    // The thumb centres on the press: 50 − 5 puts its left edge at 45, which over 90 pixels of
    // travel for a range of 0 to 90 is the value 45, with its blue at 50 to 54.
    mouse(m, Event.MOUSE_DOWN, 50, 5);
    assertEquals(50, Scenes.count(m, 50, 0, 5, 10, BLUE));
    mouse(m, Event.MOUSE_DRAG, 500, 5);
    mouse(m, Event.MOUSE_DRAG, -50, 5);
    assertEquals("[1:0.0, 1:45.0, 1:90.0, 1:0.0]", got(m).toString());
  }

  @Test
  public void trackStretchesKeepingItsEndsAndShowsUnderTheThumb() throws Exception {
    Megawidget m = play("size 100 10\n" + slider(100, 10, true, "track", 0, 90, 45) + "double 0\n");
    assertEquals(DARK, m.screen[0]);
    assertEquals(DARK, m.screen[99]);
    // Columns 1 to 98 hold 980 pixels; only the 100 under the 10 × 10 thumb are not exact grey, so
    // the stretched middle keeps the track's grey.
    assertEquals(98 * 10 - 100, Scenes.count(m, 1, 0, 98, 10, GREY));
    // Under the thumb's transparent half the track shows through, its low byte within 1 of 0x80.
    assertEquals(0x80, m.screen[47] & 255, 1); //the track under the thumb's clear half
    assertEquals(50, Scenes.count(m, 50, 0, 5, 10, BLUE));
  }

  @Test
  public void snapsToStepsFromMinAndClamps() throws Exception {
    Megawidget m = play("size 100 10\n" + slider(100, 10, true, "track", 5, 95, 5) + "double 10\n");
    // With the extra 10 as a step counted from min 5, 28 snaps to 25 and 200 clamps to 95; the
    // press at 33 puts the thumb's edge at 28, value 5 + 28 = 33, which snaps to 35 and draws the
    // thumb from 30.
    m.wobs[0].handleEv(new NumberEvent(28), 1);
    m.wobs[0].handleEv(new NumberEvent(200), 1);
    mouse(m, Event.MOUSE_DOWN, 33, 5);
    assertEquals("[1:5.0, 1:25.0, 1:95.0, 1:35.0]", got(m).toString());
    assertEquals(50, Scenes.count(m, 35, 0, 5, 10, BLUE));

    // With min 100 above max 0, −5 clamps to 0 and 26 snaps to 30, the nearer of 20 and 30 counted
    // from 100; 30 lies 0.7 of the way from min to max, so the thumb starts at 63 and its blue at
    // 68.
    m = play("size 100 10\n" + slider(100, 10, true, "track", 100, 0, 0) + "double 10\n");
    m.wobs[0].handleEv(new NumberEvent(-5), 1);
    m.wobs[0].handleEv(new NumberEvent(26), 1);
    m.frame(10);
    assertEquals("[1:0.0, 1:0.0, 1:30.0]", got(m).toString());
    assertEquals(50, Scenes.count(m, 68, 0, 5, 10, BLUE));

    // At version 1.2 no extra double is written, and neither 33.3 nor 26 is snapped.
    m = play("size 100 10\nversion 1.2\n" + slider(100, 10, true, "track", 0, 90, 33.3));
    m.wobs[0].handleEv(new NumberEvent(26), 1);
    assertEquals("[1:33.3, 1:26.0]", got(m).toString());
  }

  @Test
  public void verticalHasMaxAtTheTop() throws Exception {
    // On the vertical slider the maximum 90 puts the thumb at the top; a press at row 95 moves it
    // to rows 90 to 99 and sends 0.
    Megawidget m = play("size 10 100\n" + slider(10, 100, false, "vtrack", 0, 90, 90) + "double 0\n");
    assertEquals(50, Scenes.count(m, 5, 0, 5, 10, BLUE));
    mouse(m, Event.MOUSE_DOWN, 5, 95);
    assertEquals(50, Scenes.count(m, 5, 90, 5, 10, BLUE));
    assertEquals("[1:90.0, 1:0.0]", got(m).toString());
  }

  @Test
  public void eventsSetMinMaxAndValue() throws Exception {
    // Events 2 and 3 set min 10 and max 20 without any output; 15 is then half way, putting the
    // thumb's blue at 50.
    Megawidget m = play("size 100 10\n" + slider(100, 10, true, "track", 0, 90, 0) + "double 0\n"
        + "send 0 2 number 10\nsend 0 3 number 20\nsend 0 1 number 15\n");
    m.frame(10);
    assertEquals(50, Scenes.count(m, 50, 0, 5, 10, BLUE));
    assertEquals("[1:0.0, 1:15.0]", got(m).toString());
  }
}
