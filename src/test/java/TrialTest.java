/*
 * Checks the trial form, whose first item is the code field with the tries left and the serial
 * number in its label. Try opens the splash, each start uses one try and keeps the serial, and a
 * failed activation closes the midlet back to the launcher.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The trial screen in front of the guide (ActivationScreen). */
public class TrialTest {
	static TextField codeField() {
		return (TextField) ((Form) Phone.current()).get(0);
	}

	@Test
	public void tryOpensTheGuide() {
		Phone.start();
		assertTrue(codeField().getLabel().startsWith("Trials left: 4\nSerial number: \n100"));
		assertNotNull(Phone.command("Exit"));
		assertNotNull(Phone.command("Activate!"));
		assertTrue(Phone.press("Try") instanceof SplashCanvas);
	}

	@Test
	public void eachStartUsesOneTryAndKeepsTheSerialNumber() {
		Phone.start();
		String serial = codeField().getLabel().split("\n")[2];
		// The first start shows 4 left; each restart shows one fewer, 3 down to 0, and Try is
		// offered only while some remain.
		for (int left = 3; left >= 0; left--) {
			assertEquals("Launcher", Phone.press("Exit").getTitle());
			Phone.restart();
			String[] lines = codeField().getLabel().split("\n");
			assertEquals("Trials left: " + left, lines[0]);
			assertEquals(serial, lines[2]);
			assertEquals(left > 0, Phone.command("Try") != null);
		}
	}

	@Test
	public void activateWithAShortOrAWrongCodeClosesTheMidlet() {
		String[] codes = { "1234", "12345" };
		for (int i = 0; i < codes.length; i++) {
			Phone.start();
			codeField().setString(codes[i]);
			assertEquals("Launcher", Phone.press("Activate!").getTitle());
		}
	}
}
