/*
 * Checks Plan trip through Phone. plan fills From and To through the station lists, and the tests
 * then read the station list, its search and line filters, the route list and the animated trip
 * map. Most tests start from the plan menu and return to it with Back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Plan trip: the station list, search, the route and its map. */
public class TripTest {
	/** Opens Plan trip and picks From and To (where not null) as a user does; returns the plan menu. */
	static List plan(String from, String to) {
		Phone.startGuide();
		Phone.choose(0);
		// Row 0 of the plan menu opens the start list and row 1 the end list; choosing a station
		// by its text returns to the plan menu.
		if (from != null) {
			Phone.choose(0);
			Phone.choose(from);
		}
		if (to != null) {
			Phone.choose(1);
			Phone.choose(to);
		}
		return (List) Phone.current();
	}

	static String[] rows(List list) {
		String[] rows = new String[list.size()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = list.getString(i);
		}
		return rows;
	}

	@Test
	public void stationListChoosesTheStartInAlphabeticalOrder() {
		plan(null, null);
		List stations = (List) Phone.choose(0);
		assertEquals("Trip start", stations.getTitle());
		assertEquals(40, stations.size());
		for (int i = 1; i < stations.size(); i++) {
			// Strictly ascending also rules out duplicate names; the loop starts at 1, so row 0's
			// image is not checked.
			assertTrue(stations.getString(i - 1).compareTo(stations.getString(i)) < 0);
			assertNotNull(stations.getImage(i));
		}
		List plan = (List) Phone.choose("Kalvin Ter");
		assertEquals("From: Kalvin Ter", plan.getString(0));
		assertEquals("To: ", plan.getString(1));
	}

	@Test
	public void lineFilterNarrowsTheListAndAllStationsRestoresIt() {
		plan(null, null);
		// Row 1 opens the end list, titled Trip end; each line command then shows that line's
		// stations, 11 for M1 and 20 for M3, and All stations restores all 40.
		Phone.choose(1);
		List m1 = (List) Phone.press("M1 stations");
		assertEquals("Trip end", m1.getTitle());
		assertArrayEquals(new String[] { "Bajcsy-Zsilinszky Ut", "Bajza Utca", "Deak Ferenc Ter", "Hosok Tere",
				"Kodaly Korond", "Mexikoi Ut", "Oktogon", "Opera", "Szechenyi Furdo", "Vorosmarty Ter",
				"Vorosmarty Utca" }, rows(m1));
		assertEquals(20, ((List) Phone.press("M3 stations")).size());
		assertEquals(40, ((List) Phone.press("All stations")).size());
	}

	@Test
	public void backOnTheStationListChoosesNothing() {
		plan(null, null);
		Phone.choose(0);
		List plan = (List) Phone.press("Back");
		assertEquals("Plan trip", plan.getTitle());
		assertEquals("From: ", plan.getString(0));
	}

	@Test
	public void searchSelectsTheFirstMatchOrSaysNoStation() {
		plan(null, null);
		List stations = (List) Phone.choose(0);
		((TextBox) Phone.press("Search")).setString("kal");
		// Select returns the same list object with the first match selected; lowercase "kal"
		// matches "Kalvin Ter", and the message echoes the query in upper case.
		assertSame(stations, Phone.press("Select"));
		assertEquals("Kalvin Ter", stations.getString(stations.getSelectedIndex()));
		((TextBox) Phone.press("Search")).setString("zz");
		Displayable none = Phone.press("Select");
		assertEquals("No station", none.getTitle());
		assertEquals("No station name starting with \"ZZ\" found", GuideTest.text(none));
	}

	@Test
	public void onMapCentresTheMapOnTheHighlightedStation() {
		plan(null, null);
		List stations = (List) Phone.choose(0);
		stations.setSelectedIndex(Arrays.asList(rows(stations)).indexOf("Kalvin Ter"), true);
		GuideTest.assertMapMarks(Phone.press("On Map"), 226, 446);
		assertSame(stations, Phone.press("Back"));
	}

	@Test
	public void showTripChangesLineAtDeakFerencTer() {
		List plan = plan("Opera", "Keleti Palyaudvar");
		// The route gives the start and direction, each station passed, the change and the new
		// line, then the stop; two empty rows end the list.
		assertArrayEquals(new String[] { "at Opera take M1  direction Vorosmarty Ter", "Bajcsy-Zsilinszky Ut",
				"change at ", "Deak Ferenc Ter", "take M2 direction Ors Vezer Tere", "Astoria", "Blaha Lujza Ter",
				"Get off at", "Keleti Palyaudvar", "", "" }, rows((List) Phone.choose(2)));
		assertSame(plan, Phone.press("Back"));
	}

	@Test
	public void showTripAndTripMapNeedTwoDifferentStations() {
		List plan = plan(null, null);
		// Rows 2 and 3 are Show trip and the trip map; without From, or with From but no To, each
		// shows a message form instead.
		assertEquals("Please select the start station", GuideTest.text(Phone.choose(2)));
		assertSame(plan, Phone.press("Back"));
		Phone.choose(0);
		Phone.choose("Opera");
		assertEquals("Please select the stop station", GuideTest.text(Phone.choose(3)));
		Phone.press("Back");
		Phone.choose(1);
		Phone.choose("Opera");
		Displayable same = Phone.choose(2);
		assertEquals("Same station", same.getTitle());
		assertEquals("End station is the same as start station", GuideTest.text(same));
	}

	@Test
	public void tripMapMarkerWalksTheRouteThenHides() {
		List plan = plan("Arany Janos Utca", "Astoria");
		MapCanvas map = (MapCanvas) Phone.choose(3);
		String visited = "";
		String last = "";
		// Polls up to 120 times at 50 ms, about 6 seconds, while showMarker is 1 or nothing has
		// been seen yet, recording each new position once; the route yields exactly three.
		for (int i = 0; i < 120 && (map.showMarker == 1 || visited.length() == 0); i++) {
			String at = map.markerX + "," + map.markerY + " ";
			if (map.showMarker == 1 && !at.equals(last)) {
				visited += at;
				last = at;
			}
			Phone.sleep(50);
		}
		assertEquals("203,352 198,388 224,412 ", visited);
		// Once the marker hides, no pure red pixel is left on the screen.
		assertNull(Phone.find(0xFF0000));
		assertSame(plan, Phone.press("Back"));
	}

	@Test
	public void backStopsTheRoutesTripMap() {
		plan("Arany Janos Utca", "Astoria");
		List route = (List) Phone.choose(2);
		MapCanvas map = (MapCanvas) Phone.press("On Map");
		assertSame(route, Phone.press("Back"));
		// An unchanged routeStep over 1.7 seconds after Back shows the map stopped stepping once
		// left.
		int step = map.routeStep;
		Phone.sleep(1700);
		assertEquals(step, map.routeStep);
	}
}
