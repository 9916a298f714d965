/*
 * Displays the city map in two modes. Tile mode (viewMode 0) draws the 6×6 grid of 105-pixel tiles
 * around offsetX/offsetY, labels attractions and can draw a red marker. Overview mode (viewMode 1)
 * draws the small map image, the station network scaled onto it, a legend and a rectangle for the
 * area tile mode shows. Both modes share a 630 by 630 world space, scaled to image pixels by
 * imageWidth/630. Keys pan the offsets, clampView bounds them and syncs the rectangle, and
 * startRoute moves the marker along a route on a timer.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapCanvas extends Canvas implements CommandListener, Runnable {
	private Metrou owner;
	public Image mapImage;
	private Command backCommand;
	private Command zoomCommand;
	/**
	 * 0 draws tiles, 1 draws the overview image; the Zoom command flips it.
	 */
	public int viewMode = 1;
	public int markerX;
	public int markerY;
	/**
	 * 1 draws the marker at markerX/markerY in tile mode; markerStyle 1 centres it on that point,
	 * other values put its top-left corner there.
	 */
	public int showMarker;
	Displayable previous;
	public int screenWidth = getWidth();
	public int screenHeight = getHeight();
	public int imageWidth;
	public int imageHeight;
	/**
	 * Top-left corner of the screen in tile-space pixels, kept inside the tile area by clampView.
	 */
	public int offsetX = screenWidth / 2;
	public int offsetY = screenHeight / 2;
	public int tileColumns = 6;
	public int tileRows = 6;
	/**
	 * Viewport rectangle drawn on the overview image, in image pixels.
	 */
	int viewX = offsetX;
	int viewY = offsetY;
	int viewW;
	int viewH;
	public int tileWidth = 105;
	public int tileHeight = 105;
	private int routeRunning = 0;
	public Timer routeTimer = new Timer();
	public int[] routeIndices;
	public int routeStep;
	public int markerStyle;
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public MapCanvas(Metrou owner, Displayable previous) {
		this.previous = previous;
		markerX = 0;
		markerY = 0;
		showMarker = 0;
		markerStyle = 0;
		try {
			mapImage = Image.createImage("/harta2.png");
			imageWidth = mapImage.getWidth();
			imageHeight = mapImage.getHeight();
			// Scales the screen size into image pixels. Example: a 176-pixel-wide screen and a
			// 126-pixel-wide image give viewW 176*126/630 = 35; the view is then centred and
			// converted back to tile offsets. If the image fails to load, these fields keep their
			// defaults.
			viewW = screenWidth * imageWidth / (tileWidth * tileColumns);
			viewH = screenHeight * imageHeight / (tileHeight * tileRows);
			viewX = imageWidth / 2 - viewW / 2;
			viewY = imageHeight / 2 - viewH / 2;
			offsetX = viewX * (tileColumns * tileWidth) / imageWidth;
			offsetY = viewY * (tileRows * tileHeight) / imageHeight;
		} catch (IOException err) {
		}
		this.owner = owner;
		backCommand = new Command("Back", Command.EXIT, 1);
		zoomCommand = new Command("Zoom", Command.SCREEN, 1);
		addCommand(backCommand);
		addCommand(zoomCommand);
		setCommandListener(this);
	}

	protected final synchronized void paint(Graphics g) {
		int tileX = 0;
		int tileY = 0;
		Station[] attractions = Metrou.attractions();
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0, 0, 0);
		g.setFont(font);
		int halfLabel = font.getHeight() / 2;
		if (viewMode == 0) {
			// Two extra tiles per axis cover a partly visible tile at each edge. Rows and columns
			// count from 1, so offsetX 200 gives firstColumn 2, whose left edge at 105 is drawn at
			// screen x -95.
			int columnsShown = screenWidth / tileWidth + 2;
			int rowsShown = screenHeight / tileHeight + 2;
			int firstRow = offsetY / tileHeight + 1;
			int lastRow = firstRow + rowsShown - 1;
			int firstColumn = offsetX / tileWidth + 1;
			int lastColumn = firstColumn + columnsShown - 1;
			tileY = (firstRow - 1) * tileHeight;
			for (int y = firstRow; y <= lastRow; y++) {
				tileX = (firstColumn - 1) * tileWidth;
				for (int x = firstColumn; x <= lastColumn; x++) {
					try {
						// Tiles are resources named by row then column, such as "/23.png" for row
						// 2, column 3; a tile that fails to load is not drawn.
						Image tileImg = Image.createImage("/" + y + x + ".png");
						if (tileImg != null) {
							g.drawImage(tileImg, -offsetX + tileX, -offsetY + tileY, Graphics.TOP | Graphics.LEFT);
						}
						tileX += tileWidth;
					} catch (IOException err) {
					}
				}
				tileY += tileHeight;
			}
			for (int poi = 0; poi < owner.attractionCount; poi++) {
				// Each attraction's id is drawn centred on its tile-space point, raised by half
				// the font height.
				g.drawString("" + attractions[poi].id,
						-offsetX + attractions[poi].x,
						-offsetY + attractions[poi].y - halfLabel,
						Graphics.TOP | Graphics.HCENTER);
			}
			if (showMarker == 1) {
				int drawX;
				int drawY;
				// Style 1 shifts the whole shape 4 pixels left and up so the 10-pixel ring sits
				// around the point instead of starting at it.
				if (markerStyle == 1) {
					g.setColor(255, 0, 0);
					g.fillRoundRect(-offsetX + markerX - 1 - 4,
							-offsetY + markerY - 1 - 4, 10, 10, 9, 9);
					g.setColor(255, 255, 255);
					g.fillRoundRect(-offsetX + markerX + 2 - 1 - 4,
							-offsetY + markerY + 2 - 1 - 4, 6, 6, 5, 5);
					g.setColor(255, 0, 0);
					g.fillRect(-offsetX + markerX + 4 - 1 - 4,
							-offsetY + markerY - 1 - 4, 2, 10);
					g.fillRect(-offsetX + markerX - 1 - 4,
							-offsetY + markerY + 4 - 1 - 4, 10, 2);
					g.setColor(255, 255, 255);
					g.fillRect(-offsetX + markerX + 3 - 4,
							-offsetY + markerY + 3 - 4, 2, 2);
				} else {
					g.setColor(255, 0, 0);
					g.fillRoundRect(-offsetX + markerX - 1, -offsetY + markerY
									- 1, 10, 10, 9, 9);
					g.setColor(255, 255, 255);
					g.fillRoundRect(-offsetX + markerX + 2 - 1, -offsetY
									+ markerY + 2 - 1, 6, 6, 5, 5);
					g.setColor(255, 0, 0);
					g.fillRect(-offsetX + markerX + 4 - 1, -offsetY + markerY
									- 1, 2, 10);
					g.fillRect(-offsetX + markerX - 1, -offsetY + markerY + 4
									- 1, 10, 2);
					g.setColor(255, 255, 255);
					g.fillRect(-offsetX + markerX + 3, -offsetY + markerY + 3,
							2, 2);
				}
				g.setColor(0, 0, 0);
			}
		} else {
			int[][] matrix = owner.connectionMatrix();
			g.drawImage(mapImage, 0, 0, 0);
			Station[] stations = Metrou.stations();
			for (int i = 0; i < owner.stationCount; i++) {
				for (int li = 0; li < owner.lineCount; li++) {
					// The colour defaults to the last line this station belongs to; a link keeps
					// it when no line is shared by both ends.
					if ((stations[i].type & owner.lineMasks[li]) != 0) {
						g.setColor(owner.lineColors[li]);
					}
				}
				for (int j = 0; j < owner.stationCount; j++) {
					// A positive matrix entry means a link. It takes the colour of the last line
					// both ends share, and both ends are scaled from tile space to image pixels.
					if (matrix[i][j] > 0) {
						for (int lj = 0; lj < owner.lineCount; lj++) {
							if ((stations[i].type & owner.lineMasks[lj]
									& stations[j].type) != 0) {
								g.setColor(owner.lineColors[lj]);
							}
						}
						g.drawLine(stations[i].x * imageWidth
								/ (tileColumns * tileWidth), stations[i].y
								* imageHeight / (tileRows * tileHeight),
								stations[j].x * imageWidth
										/ (tileColumns * tileWidth),
								stations[j].y * imageHeight
										/ (tileRows * tileHeight));
					}
				}
			}
			for (int k = 0; k < owner.stationCount; k++) {
				g.setColor(0, 0, 0);
				g.fillRoundRect(stations[k].x * imageWidth / (tileColumns * tileWidth) - 1,
						stations[k].y * imageHeight / (tileRows * tileHeight) - 1, 3, 3, 2, 2);
				g.setColor(255, 255, 255);
				g.fillRect(stations[k].x * imageWidth / (tileColumns * tileWidth),
						stations[k].y * imageHeight / (tileRows * tileHeight), 1, 1);
				g.setColor(0, 0, 0);
			}
			try {
				// The legend goes beside the map when more than 16 pixels of width are spare,
				// otherwise below it when the height allows; if neither fits, it is left out.
				if (getWidth() - imageWidth > 16) {
					g.drawImage(Image.createImage("/m1.png"), imageWidth + 3, 10, 0);
					g.drawImage(Image.createImage("/m2.png"), imageWidth + 3, 30, 0);
					g.drawImage(Image.createImage("/m3.png"), imageWidth + 3, 50, 0);
					g.drawImage(Image.createImage("/m4.png"), imageWidth + 3, 70, 0);
				} else if (getHeight() - imageHeight > 16) {
					g.drawImage(Image.createImage("/m1.png"), 10, imageHeight + 3, 0);
					g.drawImage(Image.createImage("/m2.png"), 30, imageHeight + 3, 0);
					g.drawImage(Image.createImage("/m3.png"), 50, imageHeight + 3, 0);
					g.drawImage(Image.createImage("/m4.png"), 70, imageHeight + 3, 0);
				}
			} catch (IOException err) {
				err.printStackTrace();
			}
			g.drawRect(viewX, viewY, viewW, viewH);
			g.drawRect(0, 0, imageWidth - 1, imageHeight - 1);
		}
		g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
	}

	public final void run() {
	}

	/**
	 * Held keys pan 40 pixels per repeat, twice the single-press step; both the negative key codes
	 * and the number keys 2/8/4/6 pan.
	 */
	protected final synchronized void keyRepeated(int keyCode) {
		if (keyCode == -1) {
			offsetY -= 40;
		}
		if (keyCode == -2) {
			offsetY += 40;
		}
		if (keyCode == -3) {
			offsetX -= 40;
		}
		if (keyCode == -4) {
			offsetX += 40;
		}
		if (keyCode == Canvas.KEY_NUM2) {
			offsetY -= 40;
		}
		if (keyCode == Canvas.KEY_NUM8) {
			offsetY += 40;
		}
		if (keyCode == Canvas.KEY_NUM4) {
			offsetX -= 40;
		}
		if (keyCode == Canvas.KEY_NUM6) {
			offsetX += 40;
		}
		clampView();
		repaint();
	}

	public final void clampView() {
		if (offsetX < 0) {
			offsetX = 0;
		}
		if (offsetY < 0) {
			offsetY = 0;
		}
		// Keeps offsets between 0 and 630 minus the screen size; on a 240-wide screen, for
		// example, offsetX is capped at 390. The overview rectangle is then recomputed from the
		// clamped offsets.
		if (tileColumns * tileWidth - offsetX < screenWidth) {
			offsetX = tileColumns * tileWidth - screenWidth;
		}
		if (tileRows * tileHeight - offsetY < screenHeight) {
			offsetY = tileRows * tileHeight - screenHeight;
		}
		viewX = offsetX * imageWidth / (tileColumns * tileWidth);
		viewY = offsetY * imageHeight / (tileRows * tileHeight);
	}

	public final synchronized void keyPressed(int keyCode) {
		if (keyCode == -1) {
			offsetY -= 20;
		}
		if (keyCode == -2) {
			offsetY += 20;
		}
		if (keyCode == -3) {
			offsetX -= 20;
		}
		if (keyCode == -4) {
			offsetX += 20;
		}
		if (keyCode == Canvas.KEY_NUM2) {
			offsetY -= 20;
		}
		if (keyCode == Canvas.KEY_NUM8) {
			offsetY += 20;
		}
		if (keyCode == Canvas.KEY_NUM4) {
			offsetX -= 20;
		}
		if (keyCode == Canvas.KEY_NUM6) {
			offsetX += 20;
		}

		clampView();
		repaint();
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			// Cancelling stops the route animation from repainting a screen that is no longer
			// shown.
			if (routeRunning == 1) {
				System.out.println("cancel timer");
				routeTimer.cancel();
			}
			owner.display.setCurrent(previous);
		}
		if (command == zoomCommand) {
			if (viewMode == 0) {
				viewMode = 1;
			} else {
				viewMode = 0;
			}
			repaint();
		}
	}

	public final void startRoute() {
		routeRunning = 1;
		// With markerStyle 1 the existing routeIndices are reused instead of asking the owner for
		// a route.
		if (markerStyle != 1) {
			routeIndices = owner.findRoute(owner.startIndex, owner.endIndex);
		}
		routeStep = 0;
		showMarker = 1;
		// A cancelled Timer cannot schedule again, so a fresh one replaces it each time.
		routeTimer.cancel();
		routeTimer = new Timer();
		TimerTask routeTask = new TimerTask() {
			public final void run() {
				if (routeTimer != null) {
					showNextStop();
				}
			}
		};
		// Later steps come every 1.5 seconds; the first is shown at once by the direct call below.
		routeTimer.scheduleAtFixedRate(routeTask, 1500L, 1500L);
		showNextStop();
	}

	private synchronized void showNextStop() {
		Station[] allStations = Metrou.stations();
		// routeIndices must end with -1; reaching it stops the timer and hides the marker.
		if (routeIndices[routeStep] == -1) {
			routeTimer.cancel();
			showMarker = 0;
			repaint();
		} else {
			showMarker = 1;
			markerX = allStations[routeIndices[routeStep]].x;
			markerY = allStations[routeIndices[routeStep]].y;
			// Centres the view on the current stop, then clamps it to the map edges.
			offsetX = markerX - screenWidth / 2;
			offsetY = markerY - screenHeight / 2;
			routeStep++;
			clampView();
			repaint();
		}
	}
}
