// Stand-in for the player that hosts the widgets: its GIF decoder. javax.imageio decodes the
// frames; they are laid over each other on the logical screen by their disposal methods.
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import org.w3c.dom.Node;

public class GifDecoder {

  public static class Frame {
    public int[] pixels; //ARGB of the whole logical screen
    int delay; //ms
  }

  private ArrayList<Frame> frames = new ArrayList<Frame>();
  private Dimension size = new Dimension();

  public void read(InputStream is) {
    try {
      ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
      reader.setInput(ImageIO.createImageInputStream(is));
      IIOMetadataNode screen = node(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
      size.setSize(Integer.parseInt(screen.getAttribute("logicalScreenWidth")), Integer.parseInt(screen.getAttribute("logicalScreenHeight")));
      int[] canvas = new int[size.width * size.height];
      for (int n = 0; n < reader.getNumImages(true); n++) {
        BufferedImage img = reader.read(n);
        Node meta = reader.getImageMetadata(n).getAsTree("javax_imageio_gif_image_1.0");
        IIOMetadataNode desc = node(meta, "ImageDescriptor");
        IIOMetadataNode control = node(meta, "GraphicControlExtension");
        int left = Integer.parseInt(desc.getAttribute("imageLeftPosition"));
        int top = Integer.parseInt(desc.getAttribute("imageTopPosition"));
        String disposal = control == null ? "none" : control.getAttribute("disposalMethod");
        int[] previous = canvas.clone();
        for (int y = 0; y < img.getHeight(); y++)
          for (int x = 0; x < img.getWidth(); x++) {
            int argb = img.getRGB(x, y);
            if (argb >>> 24 != 0 && x + left < size.width && y + top < size.height)
              canvas[(y + top) * size.width + x + left] = argb;
          }
        Frame frame = new Frame();
        frame.pixels = canvas.clone();
        frame.delay = control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime")) * 10;
        frames.add(frame);
        if (disposal.equals("restoreToBackgroundColor")) {
          for (int y = top; y < Math.min(size.height, top + img.getHeight()); y++)
            for (int x = left; x < Math.min(size.width, left + img.getWidth()); x++)
              canvas[y * size.width + x] = 0;
        }
        else if (disposal.equals("restoreToPrevious"))
          canvas = previous;
      }
    } catch (Exception e) { e.printStackTrace(); }
  }

  private static IIOMetadataNode node(Node tree, String name) {
    for (Node n = tree.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeName().equals(name))
        return (IIOMetadataNode)n;
    return null;
  }

  public int getFrameCount() {
    return frames.size();
  }

  public Frame getFrame(int n) {
    return frames.get(n);
  }

  public int getDelay(int n) {
    return frames.get(n).delay;
  }

  public Dimension getFrameSize() {
    return size;
  }

  //bytes of the frames' pixels
  public int getMemUsed() {
    return frames.size() * size.width * size.height * 4;
  }
}
