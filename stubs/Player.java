// Stand-in for the player that hosts the widgets: the start. It loads a scene into a window of the
// scene's size, plays it and hands the mouse to the widget under the press.
//   java -cp target/classes Player SCENE [NAME=VALUE ...]
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.swing.Timer;

public class Player extends Canvas {

  private Megawidget m;
  private BufferedImage image;
  private Widget pressed;

  public static void main(String[] args) {
    EventQueue.invokeLater(() -> {
      try {
        new Player(args);
      } catch (Exception e) {
        e.printStackTrace();
        System.exit(1);
      }
    });
  }

  Player(String[] args) throws Exception {
    m = new Megawidget(new File(args[0]), this);
    for (int i = 1; i < args.length; i++) {
      String[] p = args[i].split("=", 2);
      m.props.setProperty(p[0], p[1]);
    }
    image = new BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB);
    setPreferredSize(new Dimension(m.width, m.height));
    Frame frame = new Frame(args[0]);
    frame.add(this);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        for (Widget w : m.wobs)
          System.out.println(w.getClass().getName() + " " + w.getMemInfo().trim());
        System.exit(0);
      }
    });
    MouseAdapter mouse = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        pressed = null;
        for (Widget w : m.wobs)
          if (w.tr().contains(e.getX(), e.getY()))
            pressed = w;
        mouse(e, Event.MOUSE_DOWN);
      }
      public void mouseDragged(MouseEvent e) {
        mouse(e, Event.MOUSE_DRAG);
      }
      public void mouseReleased(MouseEvent e) {
        mouse(e, Event.MOUSE_UP);
        pressed = null;
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
    frame.pack();
    frame.setResizable(false);
    frame.setVisible(true);
    m.ft = System.currentTimeMillis();
    m.start();
    new Timer(40, e -> {
      m.frame(System.currentTimeMillis());
      repaint();
    }).start();
  }

  private void mouse(MouseEvent e, int id) {
    if (pressed != null)
      pressed.mouseEvent(new Event(pressed, e.getWhen(), id, e.getX(), e.getY(), 0, 0));
  }

  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    image.setRGB(0, 0, m.width, m.height, m.screen, 0, m.width);
    g.drawImage(image, 0, 0, null);
  }
}
