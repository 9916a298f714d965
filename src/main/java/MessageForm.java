/*
 * Shows a message with one BACK command that returns to previous; addMapCommand adds an On Map
 * command that opens the tile map with a centred marker at centerX/centerY.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class MessageForm extends Form implements CommandListener {
	private final Metrou owner;
	/**
	 * Must be set before a command fires, since both commands navigate to it.
	 */
	public Displayable previous;
	public int centerX;
	public int centerY;

	MessageForm(Metrou owner, String title, String body, String buttonLabel) {
		super(title);
		this.owner = owner;
		append(body);
		addCommand(new Command(buttonLabel, Command.BACK, 1));
		setCommandListener(this);
	}

	public final void addMapCommand() {
		addCommand(new Command("On Map", Command.SCREEN, 1));
	}

	public final void commandAction(Command command, Displayable displayable) {
		System.out.println(command);
		if (command.getCommandType() == Command.BACK) {
			owner.showDisplayable(previous);
		} else {
			// The map receives previous rather than this form, so Back on the map skips the
			// message.
			MapCanvas map = new MapCanvas(owner, previous);
			map.markerX = centerX;
			map.markerY = centerY;
			map.offsetX = centerX - map.screenWidth / 2;
			map.offsetY = centerY - map.screenHeight / 2;
			map.showMarker = 1;
			map.markerStyle = 1;
			map.viewMode = 0;
			map.clampView();
			owner.display.setCurrent(map);
		}
	}
}
