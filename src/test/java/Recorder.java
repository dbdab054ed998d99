// Test helper: a widget that keeps the events that reach it, as "type:value".
import java.util.ArrayList;

public class Recorder extends Widget {

  public ArrayList<String> got = new ArrayList<String>();

  public void handleEv(Widget from, int type) {
    Object value = from instanceof NumberEvent ? (Object)((NumberEvent)from).value
        : from instanceof TextEvent ? ((TextEvent)from).value : null;
    got.add(type + ":" + value);
  }
}
