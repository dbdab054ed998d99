/*
 * Checks FontTextWidget by loading small scenes into a 500 × 100 screen and reading its pixels
 * back: where ink falls, how many rows of text appear, and whether two areas show the same shape.
 * Each scene is text written by text(), which Megawidget turns into a widget placed at x, 0 with
 * size w × h, plus a data stream the widget reads. play() then starts the scene and draws frame 0.
 * A test that changes a widget afterwards, by a property or an event, calls frame again before
 * reading the screen, since only frame draws.
 */
import static org.junit.Assert.*;

import java.awt.Rectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FontTextWidgetTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /**
   * The value lines follow the widget line in the order aa, alignment, colour, text, font,
   * property, the order in which the widget's rd reads them back from the stream; an empty prop
   * writes an empty string, and an escaped \n in the text becomes a newline when the scene is
   * read.
   */
  static String text(int x, int w, int h, boolean aa, int alignment, int color, String text, String font, String prop) {
    return "widget FontTextWidget " + x + " 0 " + w + " " + h + "\nboolean " + aa + "\nint " + alignment
        + "\nint " + color + "\nutf " + text + "\nutf " + font + "\nutf " + prop + "\n";
  }

  /**
   * Antialiased black text in SansSerif-Plain-14.ttf, with no property.
   */
  static String text(int x, int w, int h, int alignment, String text) {
    return text(x, w, h, true, alignment, 0, text, "SansSerif-Plain-14.ttf", "");
  }

  Megawidget play(String scene) throws Exception {
    Megawidget m = Scenes.load(dir.getRoot(), "size 500 100\n" + scene);
    m.start();
    m.frame(0);
    return m;
  }

  //how many bands of ink rows the text makes
  static int lines(Megawidget m, int x, int w) {
    // Counts each ink row whose row above has none, scanning columns x to x + w over the whole
    // screen height; ink in rows 3–12 and 20–29 gives 2, and a blank line of text adds no band.
    int n = 0;
    boolean before = false;
    for (int y = 0; y < m.height; y++) {
      boolean ink = Scenes.ink(m, x, y, w, 1) != null;
      if (ink && !before)
        n++;
      before = ink;
    }
    return n;
  }

  //the text in its colour over what lies under it, antialiased and not
  @Test
  public void showsTextInItsColour() throws Exception {
    // The red widget is antialiased and the blue one is not; exact-colour counts only find pixels
    // drawn fully in that colour, so the thresholds are low.
    Megawidget m = play(text(0, 100, 40, true, 1, 0xff0000, "Hello", "SansSerif-Bold-20.ttf", "")
        + text(200, 100, 40, false, 1, 0x0000ff, "Hello", "Serif-Italic-20.ttf", ""));
    assertTrue(Scenes.count(m, 0, 0, 100, 40, 0xff0000) > 50);
    // More than 2000 of the area's 4000 pixels stay white, so away from the glyphs the widget
    // leaves the white that the screen is filled with.
    assertTrue(Scenes.count(m, 0, 0, 100, 40, 0xffffff) > 2000);
    assertTrue(Scenes.count(m, 200, 0, 100, 40, 0x0000ff) > 50);
    assertNotNull(Scenes.ink(m, 0, 0, 100, 40));
    // The band between the two widgets, over the full screen height, gets no ink from either.
    assertNull(Scenes.ink(m, 100, 0, 100, 100));
  }

  @Test
  public void alignsEachRun() throws Exception {
    // Alignment 1 is expected at the top left, 2 at the right with the same ink width, and 4 | 16
    // centred across, its ink starting below row 15 and reaching past row 50 of its 60 rows.
    Megawidget m = play(text(0, 120, 60, 1, "ab cd ef") + text(140, 120, 60, 2, "ab cd ef")
        + text(280, 120, 60, 4 | 16, "ab\\nabcdef"));
    Rectangle left = Scenes.ink(m, 0, 0, 120, 60);
    Rectangle right = Scenes.ink(m, 140, 0, 120, 60);
    Rectangle centre = Scenes.ink(m, 280, 0, 120, 60);
    assertTrue(left.x <= 2 && left.y < 5);
    // The right area ends at 260, so its ink must reach to within 3 pixels of that edge.
    assertTrue(right.x + right.width >= 257 && right.width == left.width);
    assertEquals(280 + 60, centre.x + centre.width / 2, 3);
    assertTrue(centre.y + centre.height > 50 && centre.y > 15);
    //the short first line is centred on its own
    Rectangle first = Scenes.ink(m, 280, 0, 120, centre.y + 15);
    assertEquals(280 + 60, first.x + first.width / 2, 3);
  }

  @Test
  public void wrapsAtSpacesCutsLongWordsAndBreaksAtNewlines() throws Exception {
    Megawidget m = play(text(0, 40, 100, 1, "one two three") + text(100, 60, 100, 1, "Abcdefghijklmnop")
        + text(200, 150, 100, 1, "one\\n\\ntwo") + text(400, 36, 100, 1, "Hello \\nWorld"));
    // The 40-pixel width fits one word a row, giving three bands.
    assertEquals(3, lines(m, 0, 40));
    // The 16-letter word has no space to break at, so it is cut into rows that stay within the
    // 60-pixel width.
    assertTrue(lines(m, 100, 60) > 1);
    assertTrue(Scenes.ink(m, 100, 0, 60, 100).width <= 60);
    // The empty line between "one" and "two" draws nothing, so it adds no band but makes the ink
    // taller than 40 rows.
    assertEquals(2, lines(m, 200, 150));
    assertTrue(Scenes.ink(m, 200, 0, 150, 100).height > 40); //a blank line between
    assertEquals(3, lines(m, 400, 36)); //Hello, Worl, d
  }

  //a property's value replaces the text; an empty name reads none
  @Test
  public void propertyReplacesText() throws Exception {
    // The prop line sets greeting to "Hi there"; widget 0 stores "stored" but names greeting,
    // widget 1 has "Hi there" as its own text, and widget 2 has "stored".
    Megawidget m = Scenes.load(dir.getRoot(), "size 400 100\nprop greeting Hi there\n"
        + text(0, 100, 40, true, 1, 0, "stored", "SansSerif-Plain-14.ttf", "greeting")
        + text(100, 100, 40, 1, "Hi there") + text(200, 100, 40, 1, "stored"));
    // A value under the empty name: widget 1, whose property name is empty, would no longer match
    // widget 0 if it read it.
    m.props.setProperty("", "never");
    m.start();
    m.frame(0);
    // The three widgets share font, colour, alignment and size, so equal text gives equal
    // patterns.
    assertEquals(pixels(m, 100), pixels(m, 0));
    // A property changed after start has to show on the next frame.
    m.props.setProperty("greeting", "stored");
    m.frame(40);
    assertEquals(pixels(m, 200), pixels(m, 0));
    assertNotEquals(pixels(m, 100), pixels(m, 0));
  }

  /**
   * Turns the 100 × 40 block from x into '.' for white and '#' for anything else, so comparisons
   * see shape and not colour.
   */
  static String pixels(Megawidget m, int x) {
    StringBuilder s = new StringBuilder();
    for (int y = 0; y < 40; y++)
      for (int i = 0; i < 100; i++)
        s.append(m.screen[y * m.width + x + i] == 0xffffff ? '.' : '#');
    return s.toString();
  }

  //events 1 to 6, and event 2 sending the text on
  @Test
  public void eventsChangeTextColourSizeAndFont() throws Exception {
    // Widgets 0 and 1 send their event 1 to the Recorder at index 2. The expected "abcde" is "abc"
    // with "def" added by event 3 and one letter removed by the backspace, then sent on by event
    // 2; widget 1 is empty, so its backspace leaves it empty and it sends "". Setting "abcde" by
    // event 1 sends nothing.
    Megawidget m = play(text(0, 100, 40, 1, "abc") + text(100, 100, 40, 1, "") + "widget Recorder 0 0 0 0\n"
        + text(200, 100, 60, 1, "Size") + text(300, 100, 40, false, 1, 0, "Green", "SansSerif-Plain-14.ttf", "")
        + "connect 0 1 2 1\nconnect 1 1 2 1\n"
        + "send 0 3 text def\nsend 0 3 text \\b\nsend 0 2 text\nsend 1 3 text \\b\nsend 1 2 text\n"
        + "send 0 1 text abcde\nsend 4 4 color 0x00ff00\n");
    assertEquals("[1:abcde, 1:]", ((Recorder)m.wobs[2]).got.toString());
    // Widget 4 draws without antialiasing, so event 4's green shows in exact pixels.
    assertTrue(Scenes.count(m, 300, 0, 100, 40, 0x00ff00) > 5);
    int small = Scenes.ink(m, 200, 0, 100, 60).height;
    String serif = pixels(m, 200);
    // Events given directly only show after the next frame.
    m.wobs[3].handleEv(new NumberEvent(30), 5);
    m.frame(40);
    assertTrue(Scenes.ink(m, 200, 0, 100, 60).height > small * 3 / 2);
    // Size 14 is set back before the font change, so any difference from serif comes from the font
    // alone.
    m.wobs[3].handleEv(new NumberEvent(14), 5);
    m.wobs[3].handleEv(new TextEvent("Monospaced"), 6);
    m.frame(80);
    assertNotEquals(serif, pixels(m, 200));
  }

  //the same font and aa share glyphs; memory counts the pixel buffer
  @Test
  public void sameFontSharesGlyphs() throws Exception {
    Megawidget m = play(text(0, 100, 40, 1, "bab") + text(100, 100, 40, 1, "ba")
        + text(200, 50, 40, false, 1, 0, "ba", "SansSerif-Plain-14.ttf", ""));
    FontTextWidget one = (FontTextWidget)m.wobs[0], two = (FontTextWidget)m.wobs[1], other = (FontTextWidget)m.wobs[2];
    // The two antialiased widgets in the same font hold the very same fontPixels[0] array; the one
    // that is not antialiased has another.
    assertSame(one.fontPixels[0], two.fontPixels[0]);
    assertNotSame(one.fontPixels[0], other.fontPixels[0]);
    // 50 × 40 × 4 = 8000 bytes: the widget's own area as 4-byte pixels, with nothing added for
    // glyphs.
    assertEquals(50 * 40 * 4, other.getMemUsed());
  }
}
