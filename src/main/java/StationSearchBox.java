/*
 * Lets the user type up to eight characters and jumps to the first station list entry that starts
 * with them, ignoring case. A match selects that entry and shows the list; no match shows a
 * message whose Back returns here. Constructing it displays it at once.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class StationSearchBox extends TextBox implements CommandListener {
	List stationList;

	StationSearchBox(List list) {
		super("search", "", 8, TextField.ANY);
		stationList = list;
		setCommandListener(this);
		addCommand(Metrou.instance.backCommand);
		addCommand(Metrou.instance.selectCommand);
		Display.getDisplay(Metrou.instance).setCurrent(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == Metrou.instance.selectCommand) {
			String query = getString().toUpperCase();
			int count = stationList.size();
			int index = 0;
			while (index < count) {
				if (stationList.getString(index).toUpperCase().startsWith(query)) {
					stationList.setSelectedIndex(index, true);
					Display.getDisplay(Metrou.instance).setCurrent(stationList);
					return;
				}
				index++;
			}
			String message = "No station name starting with \"" + query + "\" found";
			MessageForm noHits = new MessageForm(Metrou.instance, "No station", message, "Back");
			noHits.previous = this;
			Display.getDisplay(Metrou.instance).setCurrent(noHits);
		} else {
			Display.getDisplay(Metrou.instance).setCurrent(stationList);
		}
	}
}
