import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

//spinner.gif: 48 x 48, a red disc with a dark pointer to the right (200 ms), then a yellow square
//laid top right (100 ms), then a blue square bottom left (300 ms)
public class bob63Test {

  static final int RED = 0xdc1e1e, YELLOW = 0xf0d214, BLUE = 0x1e3cdc, DARK = 0x282828;

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Before
  public void images() throws Exception {
    Files.copy(new File("examples/spinner.gif").toPath(), new File(dir.getRoot(), "spinner.gif").toPath());
  }

  static String gif(int x, int y, int w, int h, int fit, String property, float rotation, int mode) {
    return "widget bob63 " + x + " " + y + " " + w + " " + h + "\nutf spinner\nbyte " + fit
        + "\nboolean false\nutf " + property + "\nfloat " + rotation + "\nshort " + mode + "\n";
  }

  static final String RECORDER = "widget Recorder 0 0 0 0\nconnect 0 1 1 1\nconnect 0 2 1 2\n";

  //frames every 10 ms from from, up to to
  static void run(Megawidget m, long from, long to) {
    for (long t = from; t < to; t += 10)
      m.frame(t);
  }

  Megawidget play(String scene) throws Exception {
    Megawidget m = Scenes.load(dir.getRoot(), "size 300 200\nresource spinner spinner.gif\n" + scene);
    m.start();
    m.frame(0);
    return m;
  }

  //the frame in its area, turned, its transparent parts showing what lies under
  @Test
  public void showsFrameInItsArea() throws Exception {
    Megawidget m = play(gif(40, 40, 96, 96, 1, "", 0, 0) + gif(0, 0, 96, 96, 0, "", 180, 0));
    assertTrue(Scenes.count(m, 0, 40, 48, 16, DARK) > 500); //the pointer turned to the left
    assertEquals(RED, m.screen[95 * 300 + 92]); //the GIF under the top one's corner
    assertEquals(0xffffff, m.screen[4 * 300 + 4]);
  }

  @Test
  public void fitsByMode() throws Exception {
    Megawidget m = play(gif(0, 0, 100, 50, 0, "", 0, 0) + gif(100, 0, 100, 100, 2, "", 0, 0)
        + gif(200, 0, 20, 20, 2, "", 0, 0) + gif(0, 100, 100, 100, 3, "", 0, 0) + gif(200, 100, 24, 24, 3, "", 0, 0));
    assertEquals(new Rectangle(25 + 4, 4, 46, 42), Scenes.ink(m, 0, 0, 100, 50)); //fit 0, wide area
    assertEquals(new Rectangle(100 + 26 + 4, 26 + 4, 44, 40), Scenes.ink(m, 100, 0, 100, 100)); //own size, centred
    assertEquals(20 * 20, Scenes.count(m, 200, 0, 20, 20, RED) + Scenes.count(m, 200, 0, 20, 20, DARK)); //the middle
    assertEquals(new Rectangle(4, 104, 44, 40), Scenes.ink(m, 0, 100, 100, 100)); //own size, top left
    assertEquals(new Rectangle(204, 104, 20, 20), Scenes.ink(m, 200, 100, 100, 100)); //top left part
  }

  @Test
  public void maskIsTheAlpha() throws Exception {
    Scenes.png(dir.getRoot(), "half.png", 1, 1, 0xff808080);
    Megawidget m = Scenes.load(dir.getRoot(), "size 300 200\nresource spinner spinner.gif\nresource half half.png\n"
        + gif(0, 0, 96, 96, 1, "", 0, 0) + "graphic half\n");
    m.start();
    m.frame(0);
    assertEquals(0xed8e8e, m.screen[48 * 300 + 20]); //red half over white
    assertEquals(0x7f7f7f, m.screen[2 * 300 + 2]); //the transparent corner's black, half over white
  }

  //the stored mode starts with the scene; each frame waits its own delay; frames and the end go out
  @Test
  public void playsStoredModeOnce() throws Exception {
    Megawidget m = play(gif(0, 0, 48, 48, 1, "", 0, 1) + RECORDER);
    for (long t : new long[] {200, 201, 301, 302, 602, 603, 2000})
      m.frame(t);
    assertEquals("[2:0.0, 2:1.0, 2:2.0, 1:null]", ((Recorder)m.wobs[1]).got.toString());
    assertTrue(Scenes.count(m, 0, 0, 48, 48, BLUE) > 0);
  }

  @Test
  public void eventsLoopStopGoToFrameAndReset() throws Exception {
    Megawidget m = play(gif(0, 0, 48, 48, 1, "", 0, 0) + RECORDER);
    List<String> got = ((Recorder)m.wobs[1]).got;
    run(m, 10, 1000);
    assertEquals("[2:0.0]", got.toString());
    m.wobs[0].handleEv(new NumberEvent(0), 3); //forward, looping
    run(m, 1000, 2000);
    m.wobs[0].handleEv(new NumberEvent(0), 7); //stop
    run(m, 2000, 3000);
    assertEquals("[2:0.0, 2:1.0, 2:2.0, 2:0.0, 2:1.0, 2:2.0]", got.toString());
    got.clear();
    m.wobs[0].handleEv(new NumberEvent(-5), 8);
    m.frame(3000);
    m.wobs[0].handleEv(new NumberEvent(99), 8);
    m.frame(3010);
    m.wobs[0].handleEv(new NumberEvent(0), 4); //backward, once
    run(m, 3020, 4000);
    assertEquals("[2:0.0, 2:2.0, 2:1.0, 2:0.0, 1:null]", got.toString());
    got.clear();
    m.wobs[0].handleEv(new NumberEvent(0), 5); //backward, looping, from the first frame the last
    run(m, 4000, 4500);
    assertEquals("[2:2.0, 2:1.0, 2:0.0]", got.toString());
    m.wobs[0].handleEv(new NumberEvent(2), 8);
    m.frame(4500);
    m.wobs[0].handleEv(new NumberEvent(0), 6);
    m.frame(4510);
    assertEquals("[2:2.0, 2:1.0, 2:0.0, 2:2.0, 2:0.0, 1:null]", got.toString());
    assertEquals(0, Scenes.count(m, 0, 0, 48, 48, BLUE) + Scenes.count(m, 0, 0, 48, 48, YELLOW));
  }

  //a property names the image, event 1 turns it, memory in MB
  @Test
  public void propertyImageRotationAndMemory() throws Exception {
    Scenes.png(dir.getRoot(), "green.png", 8, 8, 0xff00ff00);
    javax.imageio.ImageIO.write(javax.imageio.ImageIO.read(new File(dir.getRoot(), "green.png")), "gif", new File(dir.getRoot(), "green.gif"));
    Megawidget m = Scenes.load(dir.getRoot(), "size 300 200\nresource spinner spinner.gif\nresource ext:green green.gif\n"
        + gif(0, 0, 96, 96, 1, "pic", 0, 0));
    m.props.setProperty("pic", "green");
    m.start();
    m.wobs[0].handleEv(new NumberEvent(0), 6); //a reset before the image has loaded
    m.frame(0);
    assertEquals(96 * 96, Scenes.count(m, 0, 0, 96, 96, 0x00ff00));
    m.props.setProperty("pic", "spinner");
    m.wobs[0].handleEv(new NumberEvent(90), 1);
    m.frame(10);
    assertTrue(Scenes.count(m, 40, 48, 16, 48, DARK) > 500); //the pointer turned down
    assertEquals("Pixels: 0.043 MB\r\n", m.wobs[0].getMemInfo());
  }
}
