// Stand-in for the player that hosts the widgets: a resource of the scene, such as an image.
import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Resource {

  private byte[] data;

  public Resource(byte[] data) {
    this.data = data;
  }

  public InputStream is() {
    return new ByteArrayInputStream(data);
  }
}
