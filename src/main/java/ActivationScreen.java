/*
 * Gates the application behind a counted trial and an activation code. loadState uses up one trial
 * in the "cnt" store and makes sure the "primal_one4" store holds a serial number as record 1. It
 * shows that serial with a three-digit check suffix, then either launches at once (the store
 * already holds an activation record) or shows the form. commandAction handles the form's commands
 * and closes the store that loadState left open, so loadState must run first.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

final class ActivationScreen implements CommandListener {
	/**
	 * Shown in front of the serial number; it is never part of the stored value.
	 */
	String serialPrefix = "100";
	TextField serialField = new TextField("SN:", "", 20, 0);
	MIDlet midlet = null;
	Form trialForm = new Form("Trial");
	int serialNumber = 0;
	/**
	 * Set to 1 only when fewer than maxTrials launches are recorded; it decides whether the Try
	 * command is offered.
	 */
	int canRetry = 0;
	int maxTrials = 5;
	int trialsLeft = 0;
	RecordStore store;
	RecordStore counterStore;

	public ActivationScreen(MIDlet midletRef) {
		store = null;
		counterStore = null;
		midlet = midletRef;
		trialForm.append(serialField);
		trialForm.addCommand(new Command("Exit", Command.EXIT, 1));
		trialForm.addCommand(new Command("Activate!", Command.SCREEN, 1));
		trialForm.append("www.mobile-guides.example");
		trialForm.setCommandListener(this);
	}

	public final void loadState() {
		try {
			// Every call appends one record, so the record count equals the number of times
			// loadState has run. Example: on the third call there are 3 records, trialsLeft is 2
			// and canRetry becomes 1; from the fifth call on no Try command is added.
			counterStore = RecordStore.openRecordStore("cnt", true);
			byte[] marker = new byte[] { 1, 2 };
			counterStore.addRecord(marker, 0, 2);
			trialsLeft = maxTrials - counterStore.getNumRecords();
			// From the sixth call the count exceeds maxTrials, and the negative difference is
			// shown as 0.
			if (trialsLeft < 0) {
				trialsLeft = 0;
			}
			if (counterStore.getNumRecords() < maxTrials) {
				canRetry = 1;
			}
			counterStore.closeRecordStore();
			if (canRetry == 1) {
				trialForm.addCommand(new Command("Try", Command.OK, 1));
			}
		} catch (RecordStoreFullException err) {
			err.printStackTrace();
		} catch (RecordStoreNotFoundException err) {
			err.printStackTrace();
		} catch (RecordStoreException err) {
			err.printStackTrace();
		}
		try {
			// Opening without create singles out the first launch, which lands in the not-found
			// branch and generates the serial.
			store = RecordStore.openRecordStore("primal_one4", false);
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			try {
				store = RecordStore.openRecordStore("primal_one4", true);
			} catch (RecordStoreFullException err) {
				err.printStackTrace();
			} catch (RecordStoreNotFoundException err) {
				err.printStackTrace();
			} catch (RecordStoreException err) {
				err.printStackTrace();
			}
			Random random = new Random();
			// A random non-negative serial is stored big-endian as four bytes and becomes record
			// 1, which getRecord(1) below reads back.
			serialNumber = Math.abs(random.nextInt());
			byte[] record = new byte[4];
			record[0] = (byte) ((serialNumber & -16777216) >> 24);
			record[1] = (byte) ((serialNumber & 16711680) >> 16);
			record[2] = (byte) ((serialNumber & 65280) >> 8);
			record[3] = (byte) (serialNumber & 255);
			try {
				store.addRecord(record, 0, record.length);
			} catch (RecordStoreNotOpenException err) {
				err.printStackTrace();
			} catch (RecordStoreFullException err) {
				err.printStackTrace();
			} catch (RecordStoreException err) {
				err.printStackTrace();
			}
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		try {
			byte[] data = store.getRecord(1);
			// Rebuilds the serial from record 1 by shifting the absolute value of each byte into
			// place.
			serialNumber = (Math.abs(data[0]) << 24)
					+ (Math.abs(data[1]) << 16)
					+ (Math.abs(data[2]) << 8)
					+ Math.abs(data[3]);
			// The check suffix is serialNumber mod 293, zero-padded to three digits; a remainder
			// of 0 appends nothing. Example: serial 1000 gives quotient 3, remainder 121, text
			// "1001000121"; serial 300 gives remainder 7 and "100300007".
			int quotient = serialNumber / 293;
			int remainder = serialNumber - quotient * 293;
			String serialText = serialPrefix + serialNumber;
			if (remainder > 99) {
				serialText = new StringBuffer().append(serialText).append(remainder).toString();
			} else if (remainder > 9) {
				serialText = new StringBuffer().append(serialText).append("0").append(remainder).toString();
			} else if (remainder > 0) {
				serialText = new StringBuffer().append(serialText).append("00").append(remainder).toString();
			}
			serialField.setLabel(
					"Trials left: "
							+ trialsLeft
							+ "\nSerial number: \n"
							+ serialText
							+ "\nActivation code:");
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		try {
			// A second record is written only after a correct code, so more than one record means
			// activated and the form is skipped.
			if (store.getNumRecords() > 1) {
				launchApp();
			} else {
				Display.getDisplay(midlet).setCurrent(trialForm);
			}
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.SCREEN) {
			String activationText = serialField.getString();
			boolean validCode = false;
			// Input shorter than five characters ends the application instead of showing an error.
			if (activationText.length() < 5) {
				midlet.notifyDestroyed();
			} else {
				int activationNumber = Integer.parseInt(activationText);
				// the activation code is the serial number with its bytes in reverse order
				int decoded = ((byte) (activationNumber & 255) << 24)
						+ ((byte) ((activationNumber & 65280) >> 8) << 16)
						+ ((byte) ((activationNumber & 16711680) >> 16) << 8)
						+ (byte) ((activationNumber & -16777216) >> 24);
				// A match appends a second record, so later loadState calls launch directly.
				if (decoded == serialNumber) {
					byte[] activatedMarker = new byte[] { 2, 4, 0, 9 };
					try {
						store.addRecord(activatedMarker, 0, 4);
						launchApp();
					} catch (RecordStoreNotOpenException err) {
						err.printStackTrace();
					} catch (RecordStoreFullException err) {
						err.printStackTrace();
					} catch (RecordStoreException err) {
						err.printStackTrace();
					}
					try {
						store.closeRecordStore();
					} catch (RecordStoreNotOpenException err) {
						err.printStackTrace();
					} catch (RecordStoreException err) {
						err.printStackTrace();
					}
				} else {
					midlet.notifyDestroyed();
				}
			}
		} else if (command.getCommandType() == Command.OK) {
			// Try continues in trial mode without writing anything to the store.
			try {
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException err) {
				err.printStackTrace();
			} catch (RecordStoreException err) {
				err.printStackTrace();
			}
			launchApp();
		} else {
			// Any other command, such as Exit, closes the store and ends the application.
			try {
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException err) {
				err.printStackTrace();
			} catch (RecordStoreException err) {
				err.printStackTrace();
			}
			midlet.notifyDestroyed();
		}
	}

	private void launchApp() {
		Metrou metrou = null;
		// The MIDlet given to the constructor must be a Metrou, or this cast fails.
		metrou = (Metrou) midlet;
		metrou.initialize();
	}
}
