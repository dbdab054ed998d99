// Stand-in for the player that hosts the widgets: the scene. It loads a scene file, starts its
// widgets and draws each frame into screen.
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Event;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import javax.imageio.ImageIO;

public class Megawidget {

  public Widget[] wobs; //in scene order
  public long ft; //time of the current frame in ms
  public double v = 1.5; //the scene's version
  public ResourceManager rm = new ResourceManager();
  public Properties props = new Properties();
  public int width, height;
  public int[] screen; //RGB, width x height

  boolean dirt = true;
  private Component a;
  private int[] buffer = new int[0];
  private ArrayList<Object[]> sends = new ArrayList<Object[]>(); //widget, type, event

  public Megawidget(File scene, Component a) throws Exception {
    this.a = a;
    ArrayList<Widget> list = new ArrayList<Widget>();
    ArrayList<ByteArrayOutputStream> data = new ArrayList<ByteArrayOutputStream>();
    DataOutputStream out = null;
    for (String line : Files.readAllLines(scene.toPath())) {
      if (line.trim().isEmpty() || line.startsWith("#"))
        continue;
      String key = line.split(" ")[0];
      String rest = line.length() > key.length() ? line.substring(key.length() + 1) : "";
      String[] f = rest.split(" ", 4);
      switch (key) {
        case "size": width = Integer.parseInt(f[0]); height = Integer.parseInt(f[1]); break;
        case "version": v = Double.parseDouble(f[0]); break;
        case "prop": props.setProperty(f[0], rest.substring(Math.min(rest.length(), f[0].length() + 1))); break;
        case "resource":
          rm.resources.put(f[0], new Resource(Files.readAllBytes(new File(scene.getParentFile(), f[1]).toPath())));
          break;
        case "widget":
          Widget w = (Widget)Class.forName(f[0]).getDeclaredConstructor().newInstance();
          w.m = this;
          w.a = a;
          f = rest.split(" ");
          for (int i = 0; i < 4; i++)
            w.tr[i] = Double.parseDouble(f[i + 1]);
          list.add(w);
          data.add(new ByteArrayOutputStream());
          out = new DataOutputStream(data.get(data.size() - 1));
          break;
        case "graphic": list.get(list.size() - 1).graphics.add(ImageIO.read(rm.resources.get(f[0]).is())); break;
        case "connect":
          list.get(Integer.parseInt(f[0])).connections.add(new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3])});
          break;
        case "send":
          String value = f.length > 3 ? f[3] : "";
          Widget ev = f[2].equals("number") ? new NumberEvent(Double.parseDouble(value))
              : f[2].equals("color") ? new ColorEvent(Integer.decode(value)) : new TextEvent(unescape(value));
          sends.add(new Object[] {Integer.valueOf(f[0]), Integer.valueOf(f[1]), ev});
          break;
        case "boolean": out.writeBoolean(Boolean.parseBoolean(rest)); break;
        case "byte": out.writeByte(Integer.decode(rest)); break;
        case "short": out.writeShort(Integer.decode(rest)); break;
        case "int": out.writeInt(Integer.decode(rest)); break;
        case "float": out.writeFloat(Float.parseFloat(rest)); break;
        case "double": out.writeDouble(Double.parseDouble(rest)); break;
        case "utf": out.writeUTF(unescape(rest)); break;
        default: throw new IOException("unknown scene line: " + line);
      }
    }
    wobs = list.toArray(new Widget[0]);
    for (int i = 0; i < wobs.length; i++)
      wobs[i].rd(new DataInputStream(new ByteArrayInputStream(data.get(i).toByteArray())));
    screen = new int[width * height];
  }

  private static String unescape(String s) {
    return s.replace("\\n", "\n").replace("\\b", "\b");
  }

  public String getProp(String name) {
    return props.getProperty(name);
  }

  //one shared buffer of at least n entries
  public int[] gb(int n) {
    if (buffer.length < n)
      buffer = new int[n];
    return buffer;
  }

  //the wait cursor while a widget loads
  public void p(boolean busy) {
    a.setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
  }

  public void start() {
    for (Widget w : wobs)
      w.init();
    sysEv(1);
    for (Object[] s : sends)
      wobs[(Integer)s[0]].handleEv((Widget)s[2], (Integer)s[1]);
  }

  public void frame(long now) {
    ft = now;
    boolean draw = dirt;
    for (Widget w : wobs) {
      w.renderPrep();
      draw |= w.isDirty();
    }
    if (draw) {
      Arrays.fill(screen, 0xffffff);
      for (Widget w : wobs) {
        w.render();
        w.dirty = false;
      }
      dirt = false;
    }
    sysEv(0);
  }

  private void sysEv(int id) {
    for (Widget w : wobs)
      if (w.sysEv[id])
        w.handleSysEv(new Event(w, id, null));
  }
}
