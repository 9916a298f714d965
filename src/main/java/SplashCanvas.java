import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends Canvas {
	private final Metrou owner;
	private final Displayable next;
	private Image logo = null;
	private Timer timer = new Timer();

	SplashCanvas(Metrou owner, Displayable next) {
		this.owner = owner;
		this.next = next;
		try {
			logo = Image.createImage("/mmg.png");
		} catch (IOException err) {
			logo = null;
		}
	}

	final void startTimer() {
		// Cancelling an earlier timer keeps repeated calls from scheduling two timeouts.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask splashTimeout = new TimerTask() {
			public final void run() {
				if (timer != null) {
					dismiss();
				}
			}
		};
		timer.schedule(splashTimeout, 3000L);
	}

	private void dismiss() {
		// Cancelling here keeps the timeout from switching screens a second time after a key press
		// already did.
		timer.cancel();
		owner.switchScreen(next);
	}

	public final void paint(Graphics g) {
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0, 0, 0);
		// The spare space is split evenly to centre the logo; the heading sits 20 pixels above it
		// and the city name 2 pixels below.
		int spareY = screenHeight - logoHeight;
		int spareX = screenWidth - logoWidth;
		if (logo != null) {
			g.drawImage(logo, spareX / 2, spareY / 2, 0);
		}
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
		g.drawString("Budapest", screenWidth / 2, spareY / 2 + logoHeight + 2, Graphics.TOP | Graphics.HCENTER);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("www.mobile-guides.example(c)2006", screenWidth / 2, screenHeight - smallFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		g.drawString("Mobile Metro Guide", screenWidth / 2, spareY / 2 - 20, Graphics.TOP | Graphics.HCENTER);
	}

	public final void keyPressed(int keyCode) {
		dismiss();
	}
}
