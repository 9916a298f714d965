import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The city map from the main menu (MapCanvas): its keys, its bounds and Zoom. */
public class CityMapTest {
	@Test
	public void keysMoveTheVisibleAreaWithinTheMap() {
		Phone.startGuide();
		MapCanvas map = (MapCanvas) Phone.choose(1);
		int x = map.offsetX;
		int y = map.offsetY;
		// Each negative game key and its digit key move the same way, so two presses along each
		// axis add 40 to that offset.
		Phone.keys(-4, Canvas.KEY_NUM6, -2, Canvas.KEY_NUM8);
		assertEquals(x + 40, map.offsetX);
		assertEquals(y + 40, map.offsetY);
		Phone.keys(-3, Canvas.KEY_NUM4, -1, Canvas.KEY_NUM2);
		assertEquals(x, map.offsetX);
		assertEquals(y, map.offsetY);
		// Fifteen left and up presses reach the top-left corner from the start; the offsets stop
		// at 0 rather than going negative.
		for (int i = 0; i < 15; i++) {
			Phone.keys(-3, -1);
		}
		assertEquals(0, map.offsetX);
		assertEquals(0, map.offsetY);
		// Thirty right and down presses run past the far edge, where each offset stops at 630 less
		// the screen size.
		for (int i = 0; i < 30; i++) {
			Phone.keys(-4, -2);
		}
		// the tiles make a map of 6 x 105 pixels each way
		assertEquals(630 - map.getWidth(), map.offsetX);
		assertEquals(630 - map.getHeight(), map.offsetY);
	}

	@Test
	public void zoomSwitchesBetweenTheOverviewAndTheTiles() {
		Phone.startGuide();
		MapCanvas map = (MapCanvas) Phone.choose(1);
		// the overview draws the M3 line in blue; the tiles have none
		assertNotNull(Phone.find(0x0000FF));
		// Zoom returns the same canvas and only switches what it draws.
		assertSame(map, Phone.press("Zoom"));
		assertNull(Phone.find(0x0000FF));
		Phone.press("Zoom");
		assertNotNull(Phone.find(0x0000FF));
		assertEquals("Budapest", Phone.press("Back").getTitle());
	}
}
