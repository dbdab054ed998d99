/*
 * Checks MathOperator through scenes that end in a Recorder wired to its output event 1, reading
 * what the Recorder got during start(): system event 1 first, then the send lines in order.
 * results() draws no frame, so only start() can produce results.
 */
import static org.junit.Assert.*;

import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MathOperatorTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /**
   * The values follow the widget line in the order operation, input mode, first operand, second
   * operand, system flag.
   */
  static String math(int operation, int inputMode, double first, double second, boolean system) {
    return "widget MathOperator 0 0 0 0\nint " + operation + "\nint " + inputMode + "\ndouble " + first
        + "\ndouble " + second + "\nboolean " + system + "\n";
  }

  List<String> results(String scene) throws Exception {
    Megawidget m = Scenes.load(dir.getRoot(), "size 10 10\n" + scene + "widget Recorder 0 0 0 0\n");
    m.start();
    return ((Recorder)m.wobs[m.wobs.length - 1]).got;
  }

  //operands as number events 1 and 2, the result as number event 1; the system flag at the start
  @Test
  public void computesFromEventsAndAtStart() throws Exception {
    // With operands 0.5 and 2 the operations table gives 15 as the sum and 16 as the difference,
    // so 10 − 4 = 6 here, and 2 + 3 = 5 comes out at start only when the flag is set.
    assertEquals("[1:6.0]", results(math(16, 0, 0, 0, false) + "connect 0 1 1 1\nsend 0 1 number 10\nsend 0 2 number 4\n").toString());
    assertEquals("[1:5.0]", results(math(15, 0, 2, 3, true) + "connect 0 1 1 1\n").toString());
    assertEquals("[]", results(math(15, 0, 2, 3, false) + "connect 0 1 1 1\n").toString());
  }

  @Test
  public void inputModesDecideWhenToEvaluate() throws Exception {
    String scene = "";
    for (int mode : new int[] {0, 1, 2, 3, 7})
      scene += math(15, mode, 100, 10, false);
    // Each widget i sends to the Recorder at i + 5 and gets second 2, then first 1, then first 3;
    // 3.0 is 1 + 2, 5.0 is 3 + 2 and 102.0 is the stored 100 + 2, so each expected list shows
    // which events led to a result.
    for (int i = 0; i < 5; i++)
      scene += "widget Recorder 0 0 0 0\nconnect " + i + " 1 " + (i + 5) + " 1\nsend " + i + " 2 number 2\nsend " + i
          + " 1 number 1\nsend " + i + " 1 number 3\n";
    Megawidget m = Scenes.load(dir.getRoot(), "size 10 10\n" + scene);
    m.start();
    String[] expected = {"[1:3.0]", "[1:3.0, 1:5.0]", "[1:102.0]", "[1:102.0, 1:3.0, 1:5.0]", "[]"};
    for (int i = 0; i < 5; i++)
      assertEquals(expected[i], ((Recorder)m.wobs[i + 5]).got.toString());
  }

  @Test
  public void operations() throws Exception {
    double[] expected = {-0.5, 2, Math.sqrt(0.5), 0.5, 1, 0, 1, 0.0087265, 0.9999619, 0.0087269, 30, 60, 26.5650512,
        Math.exp(0.5), Math.log(0.5), 2.5, -1.5, 1, 0.25, 2, 0.5, 0.25, 0.5};
    for (int op = 0; op < 24; op++) {
      List<String> got = results(math(op, 0, 0.5, 2, true) + "connect 0 1 1 1\n");
      // The Recorder's entry is "1:" followed by the number, so the first two characters are cut.
      double value = Double.parseDouble(got.get(0).substring(2));
      // Operations 0 to 22 are held to the table within 1e-7; operation 23 only has to lie from
      // 0.5 up to, but not including, 2.
      if (op < 23)
        assertEquals("operation " + op, expected[op], value, 1e-7);
      else
        assertTrue(value >= 0.5 && value < 2);
    }
  }
}
