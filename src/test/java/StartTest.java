import static org.junit.Assert.*;

import java.awt.Event;
import java.io.File;
import org.junit.Test;

public class StartTest {

  //the demo scene, its title from a property, every widget drawn, the slider turning the GIF
  @Test
  public void demoSceneShowsEveryWidget() throws Exception {
    Megawidget m = new Megawidget(new File("examples/demo.scene"), Scenes.window);
    m.props.setProperty("title", "Hello");
    m.start();
    m.frame(1000);
    assertTrue(Scenes.count(m, 10, 8, 300, 32, 0x202080) > 20); //the title
    assertTrue(Scenes.count(m, 20, 50, 120, 110, 0xdc1e1e) > 2000); //the GIF's red disc
    assertTrue(Scenes.count(m, 20, 180, 200, 24, 0xb0b0b0) > 1000); //the track
    assertTrue(Scenes.count(m, 20, 180, 30, 24, 0x2050c0) > 100); //the thumb at 0
    assertTrue(Scenes.count(m, 160, 50, 150, 110, 0) > 20); //the second text
    assertTrue(Scenes.count(m, 80, 50, 60, 110, 0x282828) > 200); //its pointer to the right

    m.wobs[2].mouseEvent(new Event(m.wobs[2], 0, Event.MOUSE_DOWN, 120, 190, 0, 0));
    m.frame(1040);
    assertTrue(Scenes.count(m, 110, 180, 20, 24, 0x2050c0) > 100); //the thumb moved
    assertTrue(Scenes.count(m, 20, 50, 60, 110, 0x282828) > 200); //the GIF turned half round
  }
}
