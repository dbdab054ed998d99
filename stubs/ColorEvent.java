// Stand-in for the player that hosts the widgets: the event that carries a colour.
public class ColorEvent extends Widget {

  public int color;

  public ColorEvent(int color) {
    this.color = color;
  }
}
