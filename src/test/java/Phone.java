import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.ui.CommandUI;

/** Drives Metrou in MicroEmulator's headless device as a user does: commands, list rows and keys. */
final class Phone {
	/** Starts Metrou on a fresh device, with in-memory record stores, and returns its trial screen. */
	static Displayable start() {
		// The system class loader loads Metrou with these tests, so they can read its
		// package-private fields such as offsetX.
		Headless.main(new String[] { "--appclassloader", "system", "Metrou" });
		return waitFor("Trial");
	}

	/** Starts Metrou again on the same device, as the launcher's Start does. */
	static Displayable restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return waitFor("Trial");
	}

	/** Passes the trial with Try, dismisses the splash with a key and returns the main menu. */
	static List startGuide() {
		start();
		press("Try");
		// Key -5 dismisses the splash before its timer does.
		keys(-5);
		return (List) waitFor("Budapest");
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		DisplayAccess display = display();
		// No display access or no screen set yet both give null.
		return display == null ? null : display.getCurrent();
	}

	/** The command of that label on the current screen, or null. */
	static Command command(String label) {
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				return command;
			}
		}
		return null;
	}

	/** Gives the current screen's command of that label and returns the screen then shown. */
	static Displayable press(String label) {
		Command command = command(label);
		if (command == null) {
			throw new AssertionError("no command " + label + " on " + current().getTitle());
		}
		display().commandAction(command, current());
		return settle();
	}

	/** Selects a row of the current list and returns the screen then shown. */
	static Displayable choose(int row) {
		List list = (List) current();
		// The row is selected first because the midlet reads the choice from the list's selection
		// when SELECT_COMMAND arrives.
		list.setSelectedIndex(row, true);
		display().commandAction(List.SELECT_COMMAND, list);
		return settle();
	}

	/** Selects the row of the current list that shows that text. */
	static Displayable choose(String text) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(text)) {
				return choose(i);
			}
		}
		throw new AssertionError("no row " + text + " on " + list.getTitle());
	}

	/**
	 * Keys are only pressed, never released, and all of them are handled before the single settle.
	 */
	static Displayable keys(int... keyCodes) {
		for (int i = 0; i < keyCodes.length; i++) {
			display().keyPressed(keyCodes[i]);
		}
		return settle();
	}

	/** Waits until the device has handled the events given so far, and returns the current screen. */
	static Displayable settle() {
		// twice: what the first round handles may queue more, such as a repaint after a new screen
		for (int round = 0; round < 2; round++) {
			final CountDownLatch done = new CountDownLatch(1);
			// callSerially runs after the events queued before it, so the latch opens once those
			// are handled.
			display().getDisplay().callSerially(new Runnable() {
				public void run() {
					done.countDown();
				}
			});
			try {
				// A device still busy after five seconds ends the round anyway, and the caller
				// sees whatever screen is current.
				done.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException err) {
				throw new RuntimeException(err);
			}
		}
		return current();
	}

	/** Waits, five seconds at the most, for a screen of that title. */
	static Displayable waitFor(String title) {
		// 100 tries of 50 ms make the five seconds; on timeout the current screen is returned, so
		// the caller's title check or cast fails.
		for (int i = 0; i < 100 && (current() == null || !title.equals(current().getTitle())); i++) {
			sleep(50);
		}
		return current();
	}

	/** Waits, five seconds at the most, for the screen to change from the given one. */
	static Displayable waitForChange(Displayable before) {
		// A null screen counts as no change yet.
		for (int i = 0; i < 100 && (current() == before || current() == null); i++) {
			sleep(50);
		}
		return current();
	}

	/** Where the phone's screen shows that colour (0xRRGGBB): the smallest box around it, or null. */
	static Rectangle find(int rgb) {
		// Settles first so the last repaint is in the image.
		settle();
		Image image = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		org.microemu.device.impl.Rectangle area =
				((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayPaintable();
		int[] pixels = new int[area.width * area.height];
		// Only the paintable area is copied, so box coordinates are relative to its top-left
		// corner.
		image.getRGB(pixels, 0, area.width, area.x, area.y, area.width, area.height);
		Rectangle box = null;
		for (int i = 0; i < pixels.length; i++) {
			// Alpha is masked off, and only an exact colour match counts.
			if ((pixels[i] & 0xFFFFFF) == rgb) {
				Point point = new Point(i % area.width, i / area.width);
				if (box == null) {
					// A box built from one point has zero size and grows as points are added; a
					// single pixel gives width and height 0.
					box = new Rectangle(point);
				} else {
					box.add(point);
				}
			}
		}
		return box;
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException err) {
			throw new RuntimeException(err);
		}
	}
}
