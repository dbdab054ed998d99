// Stand-in for the player that hosts the widgets: the scene's resources by name.
import java.util.HashMap;

public class ResourceManager {

  public HashMap<String, Resource> resources = new HashMap<String, Resource>();
}
