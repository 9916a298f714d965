/*
 * Checks the guide's screens through Phone. The splash gives way to the main menu by itself, text
 * forms return to the very same menu object with Back, and an attraction leads to the zoomed map
 * with its place marked. The two helpers are also used by TripTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** The splash, the main menu, its text forms and the attractions. */
public class GuideTest {
	/**
	 * Assumes the form's first item is a StringItem; any other item throws ClassCastException.
	 */
	static String text(Displayable form) {
		return ((StringItem) ((Form) form).get(0)).getText();
	}

	/** The screen is the zoomed map with its marker, pure red, on the place at (x, y) at its centre. */
	static void assertMapMarks(Displayable screen, int x, int y) {
		// The fields hold the place's coordinates, while find returns screen pixels, so the red
		// box's centre is checked apart: within 4 pixels of (88, 88).
		assertEquals(x, ((MapCanvas) screen).markerX);
		assertEquals(y, ((MapCanvas) screen).markerY);
		Rectangle marker = Phone.find(0xFF0000);
		assertEquals(88, marker.getCenterX(), 4);
		assertEquals(88, marker.getCenterY(), 4);
	}

	@Test
	public void splashOpensTheMainMenuAfterThreeSeconds() {
		Phone.start();
		Displayable splash = Phone.press("Try");
		// Still the splash after 2 seconds; waitForChange allows up to 5 more, so the switch must
		// come between about 2 and 7 seconds.
		Phone.sleep(2000);
		assertSame(splash, Phone.current());
		List menu = (List) Phone.waitForChange(splash);
		assertEquals("Budapest", menu.getTitle());
		String[] rows = { "Plan trip", "Map", "Attractions", "Useful info", "Disclaimer" };
		assertEquals(rows.length, menu.size());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], menu.getString(i));
		}
		assertEquals("Launcher", Phone.press("Exit").getTitle());
	}

	@Test
	public void usefulInfoAndDisclaimerAreTextFormsWithBack() {
		List menu = Phone.startGuide();
		Displayable info = Phone.choose(3);
		assertEquals("Useful Info", info.getTitle());
		assertTrue(text(info).startsWith("In 1896 the first electric subway"));
		assertSame(menu, Phone.press("Back"));
		Displayable disclaimer = Phone.choose(4);
		assertEquals("Disclaimer", disclaimer.getTitle());
		assertTrue(text(disclaimer).startsWith("This midlet is provided"));
		assertSame(menu, Phone.press("Back"));
	}

	@Test
	public void attractionDetailsAndOnMapShowTheAttraction() {
		List menu = Phone.startGuide();
		List attractions = (List) Phone.choose(2);
		assertEquals(17, attractions.size());
		// Rows are numbered from 1 in their text while the list index is 0-based, so index 1 shows
		// entry 2.
		assertEquals("2.Castle Hill", attractions.getString(1));
		Displayable details = Phone.choose(1);
		assertEquals("Castle Hill", details.getTitle());
		assertTrue(text(details).startsWith("Castle Hill\nVarhegy\n"));
		assertMapMarks(Phone.press("On Map"), 139, 397);
		// Back from the map skips the details form and lands on the list, whose own On Map uses
		// the still selected row 1 and marks the same place.
		assertSame(attractions, Phone.press("Back"));
		assertMapMarks(Phone.press("On Map"), 139, 397);
		assertSame(attractions, Phone.press("Back"));
		assertSame(menu, Phone.press("Back"));
	}
}
