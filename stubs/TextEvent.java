// Stand-in for the player that hosts the widgets: the event that carries a text.
public class TextEvent extends Widget {

  public String value;

  public TextEvent(String value) {
    this.value = value;
  }
}
