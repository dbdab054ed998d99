// Stand-in for the player that hosts the widgets: the event that carries a number.
public class NumberEvent extends Widget {

  public double value;

  public NumberEvent(double value) {
    this.value = value;
  }
}
