// Stand-in for the player that hosts the widgets: its helper for numbers shown to the user.
public class WFTools {

  //d cut, not rounded, to n decimals
  public static double cutDecimals(double d, int n) {
    double f = Math.pow(10, n);
    return (long)(d * f) / f;
  }
}
