/*
 * A Budapest metro guide that runs as a MIDlet and is the CommandListener of every List it builds,
 * so commandAction picks the next screen from which displayable fired and which command was used.
 * Station, attraction and adjacency data are rebuilt from literals on each call to stations(),
 * attractions() and connectionMatrix(). A station id is both its position in stations() and its
 * row and column in the matrix. Trip planning shares state across screens: loadLineStations and
 * sortStations fill sortedIndices, buildTripList shows names in that order, and a selection stores
 * a name and id as start or end. buildRouteList then turns the Dijkstra path from findRoute into
 * rows of boarding, change and exit instructions.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

//Main class of the midlet
public class Metrou extends MIDlet implements CommandListener
{
    /**
     * Set in initialize and used by most screen switches; showDisplayable fetches the Display
     * again instead of reading this field.
     */
    Display display;
    /**
     * Set in initialize before the main menu is shown; the plan-trip message forms are built with
     * it, and they can only be reached through that menu.
     */
    static Metrou instance = null;
    // commands
    public Command backCommand = new Command("Back", Command.EXIT, 1);
    /**
     * Exit and back share the EXIT type and priority 1, but the shown code never adds both to one
     * list: exit goes only on mainMenu, back on the attraction, plan, trip and route lists.
     */
    public Command exitCommand = new Command("Exit", Command.EXIT, 1);
    /**
     * Added to mainMenu, planMenu and tripList; their handlers act on getSelectedIndex for any
     * command not matched earlier, so this behaves like the implicit List selection.
     */
    public Command selectCommand = new Command("Select", Command.ITEM, 1);
    public Command detailsCommand = new Command("Details", Command.ITEM, 3);
    public Command mapCommand = new Command("On Map", Command.ITEM, 2);
    /**
     * In MIDP a lower priority number means more important, so device menus list On Map (2),
     * Details (3), All stations (5), the line filters (6 to 8) and Search (10) in that order.
     */
    public Command searchCommand = new Command("Search", Command.ITEM, 10);
    public Command allStationsCommand = new Command("All stations",Command.ITEM, 5);
    // terminus names of each line, indexed by direction
    String[][] terminusNames = {{"Mexikoi Ut", "Vorosmarty Ter"},
            {"Ors Vezer Tere","Deli Palyaudvar"},
            {"Kobanya-Kispest","Ujpest-Kozpont"}};
    // M1,M2,M3
    public Command[] lineCommands = {new Command("M1 stations", Command.ITEM, 6),
    new Command("M2 stations", Command.ITEM, 7),new
            Command("M3 stations", Command.ITEM, 8)};
    // list variables
    public byte[] lineMasks = {1, 2, 4};
    /**
     * These arrays share one index: lineNames, lineMasks, lineCommands, lineColors, the rows of
     * terminusNames and the first three icons from loadIcons. It is 0 for M1, 1 for M2 and 2 for
     * M3, which is also the line number stored in bits 9 and up of connectionMatrix.
     */
    public String [] lineNames = {"M1","M2","M3"};
    /**
     * RGB values written as 0xRRGGBB, in the same line order as lineMasks.
     */
    public int[] lineColors = {0xFFCC00,0xFF0000,0x0000FF};
    /**
     * Must equal the length of stations(), because loops index that array up to this count and
     * connectionMatrix and sortedIndices are sized by it.
     */
    public int stationCount = 40;
    /**
     * Matches the 17 entries of attractions(); buildAttractionList appends exactly this many rows.
     */
    public int attractionCount = 17;
    /**
     * Field initializers run top to bottom, so lineMasks is already set and this evaluates to 3.
     */
    public int lineCount = lineMasks.length;
    /**
     * Number of leading entries of sortedIndices that are in use; loadLineStations resets it each
     * time it filters the stations.
     */
    private int visibleCount = stationCount;
    /**
     * Holds station ids in display order, and ids 0 to 39 fit in a byte. Row i of tripList shows
     * station sortedIndices[i], so this array must not change between building tripList and
     * reading a selection from it; every handler that reloads it also rebuilds the list.
     */
    byte[] sortedIndices = new byte[stationCount];
    // lists
    private List mainMenu,planMenu, tripList, tripRoute,attractionList;
    /**
     * An empty string means no start is chosen yet; otherwise it holds the row text picked in
     * tripList and is shown in the From row of planMenu.
     */
    private String startStation="";
    /**
     * Same rule as startStation, for the trip end and the To row.
     */
    private String endStation="";
    /**
     * Station id of the trip start, passed to findRoute; it is overwritten when a start station is
     * picked, before any route is built.
     */
    public int startIndex=1;
    /**
     * Station id of the trip end, set the same way when an end station is picked.
     */
    public int endIndex=1;
    /**
     * Nothing in this class assigns it, so the menu rows that pass it are appended without an
     * image.
     */
    Image listIcon=null;
    // Canvases
    SplashCanvas currentScreen;
    /**
     * Replaced by a new MapCanvas each time a map is opened from any list.
     */
    MapCanvas mapScreen;

    /**
     * Builds no menus itself; it creates an ActivationScreen bound to this MIDlet and asks it to
     * load its state, while the menus come from initialize.
     */
    protected void startApp() {
        ActivationScreen activationScreen = new ActivationScreen(this);
        activationScreen.loadState();
    }

    /**
     * Nothing is paused or released.
     */
    protected void pauseApp() {}

    /**
     * Holds no resources, so there is nothing to free on destroy.
     */
    protected void destroyApp(boolean unconditional)
    throws MIDletStateChangeException {
    }

    //Initialize the display and show main menu
    final protected void initialize() {
        // Fetches the Display, then loads every station (mask -1 has all bits set, so every type
        // passes) and sorts them so sortedIndices is ready before any list uses it. The splash
        // canvas is shown first and receives mainMenu; its timer starts only after it is current.
        display = Display.getDisplay(this);
        //loading m1&m2&m3
        loadLineStations((byte)-1);
        //sort station names
        sortStations();

        instance = this;

        // Row positions are the indices checked in commandAction: 0 Plan trip, 1 Map, 2
        // Attractions, 3 Useful info, 4 Disclaimer.
        mainMenu = new List("Budapest", List.IMPLICIT);
        mainMenu.append("Plan trip", listIcon);
        mainMenu.append("Map", listIcon);
        mainMenu.append("Attractions", null);
        mainMenu.append("Useful info", listIcon);
        mainMenu.append("Disclaimer", listIcon);
        mainMenu.addCommand(exitCommand);
        mainMenu.addCommand(selectCommand);
        mainMenu.setCommandListener(this);

        // The splash screen receives mainMenu; switchScreen later clears this reference when
        // another screen takes over.
        currentScreen = new SplashCanvas(this, this.mainMenu);
        display.setCurrent(currentScreen);
        currentScreen.startTimer();
    }

    /**
     * Dispatches first by comparing d with each list field by reference, then by command. The
     * blocks are separate ifs rather than else-ifs, so one event can run more than one block. In
     * an IMPLICIT list, picking an item sends List.SELECT_COMMAND, which falls through to the
     * final else of each block and acts on the selected row.
     */
    public void commandAction(Command c, Displayable d) {
        // The route map needs viewMode 0 and startRoute before it is shown.
        if (c == mapCommand && d == tripRoute) {
            mapScreen = new MapCanvas(this, tripRoute);
            if (mapScreen != null) {
                mapScreen.viewMode = 0;
                mapScreen.startRoute();
                display.setCurrent(mapScreen);
            }
        }
        // Builds the details form with an extra map command; the centre it gets is two units up
        // and left of the attraction's point.
        if (c == detailsCommand && d == attractionList) {
            Station[] places = attractions();
            // Rows of attractionList follow attractions() one to one, so the selected row index
            // picks the matching entry; label holds the full details text and name is the form
            // title.
            String details = places[attractionList.getSelectedIndex()].label;
            MessageForm messageForm = new MessageForm(this,
                places[attractionList.getSelectedIndex()].name, details, "Back");
            messageForm.addMapCommand();
            messageForm.centerX = places[attractionList.getSelectedIndex()].x - 2;
            messageForm.centerY = places[attractionList.getSelectedIndex()].y - 2;
            messageForm.previous = attractionList;
            display.setCurrent(messageForm);
        }
        // Runs for every command from attractionList, including detailsCommand handled above. Back
        // returns to the menu, On Map opens the map, and any other command (the implicit selection
        // or Details) opens a details form centred on the attraction's own point.
        if (d == attractionList) {
            if (c == backCommand) {
                display.setCurrent(mainMenu);
            } else {
                if (c == mapCommand) {
                    mapScreen = new MapCanvas(this, attractionList);
                    if (mapScreen != null) {
                        Station[] places = attractions();
                        // The marker goes on the attraction's coordinates.
                        mapScreen.markerX = places[attractionList.getSelectedIndex()].x;
                        mapScreen.markerY = places[attractionList.getSelectedIndex()].y;
                        // The view offset is the point minus half the screen, which puts the point
                        // in the middle. For example, x 134 on a 176-wide screen gives offsetX 46.
                        mapScreen.offsetX = places[attractionList.getSelectedIndex()].x - mapScreen.screenWidth / 2;
                        mapScreen.offsetY = places[attractionList.getSelectedIndex()].y - mapScreen.screenHeight / 2;
                        mapScreen.showMarker = 1;
                        mapScreen.markerStyle = 1;
                        mapScreen.viewMode = 0;
                        // Called after the offsets are set, so it works on the centred values.
                        mapScreen.clampView();
                        display.setCurrent(mapScreen);
                    }
                } else {
                    //attraction Details
                    Station[] places = attractions();
                    String details = places[attractionList.getSelectedIndex()].label;
                    MessageForm messageForm = new MessageForm(this,
                        places[attractionList.getSelectedIndex()].name, details, "Back");
                    messageForm.addMapCommand();
                    messageForm.centerX = places[attractionList.getSelectedIndex()].x;
                    messageForm.centerY = places[attractionList.getSelectedIndex()].y;
                    messageForm.previous = attractionList;
                    display.setCurrent(messageForm);
                }
            }
        }
        // Exit ends the MIDlet and returns at once; any other command, including the implicit
        // selection, is handled by the selected row index.
        if (d == mainMenu) {
            if (c == exitCommand) {
                notifyDestroyed();
                return;
            }
            if (mainMenu.getSelectedIndex() == 0) {
                //ronda creata pt refresh plecand de la plan trip
                buildPlanMenu();
                display.setCurrent(planMenu);
            }
            if (mainMenu.getSelectedIndex() == 1) {
                // A new map canvas is built for each visit and receives mainMenu.
                mapScreen = new MapCanvas(this, mainMenu);
                display.setCurrent(mapScreen);
            }
            if (mainMenu.getSelectedIndex() == 2) {
                // The attraction list is rebuilt on each visit, in attractions() order.
                buildAttractionList();
                display.setCurrent(attractionList);
            }
            if (mainMenu.getSelectedIndex() == 3) {
                // A fixed text form whose previous screen is mainMenu.
                MessageForm messageForm = new MessageForm(this, "Useful Info",
"In 1896 the first electric subway on European mainland was open in Budapest. " +
"Starting with the 70's two more lines were added to a total of 42 stations. " +
"Now is operated by BKV Ltd.\n" +
"\tThe same tickets are used for metro, buses, trams, HEV (suburban train) " +
"being valid for any means of transport inside city limits. Tickets must be bought " +
"in advance and punched at the Metro platforms access points or in vehicles. " +
"On some lines it is possible to buy a single trip ticket in the vehicle but at higher price (210HUF). " +
"Single Trip Ticket costs 185HUF and is valid after punched for maximum one hour uninterrupted trip on the same line " +
"of bus, metro, tram, HEV within city limits (except M1 where is maximum 30 minutes). " +
"Discount coupons are available for 10 (1665HUF) or 20 (3145HUF) trips.\n" +
"A Transfer Ticket costs 320HUF giving the right to one trip with one transfer for 90 minutes. " +
"After the change it should be punched again and is valid for one hour (30 minutes on M1).\n" +
"A One Day Pass costs 1150HUF and is valid from 0:00 to 24:00 on the day indicated on all means of transport. " +
"3 days (2500HUF) and 7 days (3400HUF) passes are available, valid from 0:00 of the first day to 24:00 of the last. " +
"On 7 days pass one should write his name on it and if asked should show an identity card with photo. " +
"Also 14 days (4500HUF) and monthly (6900HUF) passes are available. " +
"A fee of 120HUF is charged as pass form price.\n" +
"Metro only tickets: Section Ticket 130HUF one trip without interruption or transfer for up to 3 stops and 30 min, " +
"Section Transfer Ticket 200HUF one trip one transfer for up to 5 stops and 1 hour " +
"and Transfer Ticket 300HUF one trip one transfer for 1 hour. After changing lines one should not interrupt his trip " +
"or travel in the opposite direction.\n" +
"The Metro operates from 4:30 to 23:10.\n" +
"At Deak Ferenc Ter metro station the Millennium Underground Museum is showing the original trains of today's M1 and " +
"exhibit the history of the Budapest Metro. Open daily from 10:00 to 17:00 except Monday. ",
                    "Back");
                messageForm.previous = mainMenu;
                display.setCurrent(messageForm);
            }
            if (mainMenu.getSelectedIndex() == 4) {
                MessageForm messageForm = new MessageForm(this, "Disclaimer",
"This midlet is provided on an \"AS IS\" basis. Not all streets are " +
"figured in the midlet. Metro plan can be topographically not accurate. " +
"While Acme Mobile tries to ensure that the information made available with " +
"this midlet is accurate and complete it makes no warranties of any kind. " +
"The user will use it on its own risk. In no event shall Acme Mobile, its " +
"employees, agents or representatives be liable for any direct, indirect, " +
"consequential, special or incidental damages a user incurs as a result of " +
"using this midlet",
                    "Back");
                messageForm.previous = mainMenu;
                display.setCurrent(messageForm);
            }
        }
        // Back returns to the main menu; any other command acts on the row: 0 From, 1 To, 2 Show
        // trip, 3 Trip map.
        if (d == planMenu) {

            if (c == backCommand) {
                display.setCurrent(mainMenu);
            } else {
                int index = planMenu.getSelectedIndex();

                // Rows 0 and 1 reload all stations first, because a line filter used on an earlier
                // visit may still limit sortedIndices; the argument only chooses the list title.
                if (index == 0) {
                    try {
                        loadLineStations((byte) -1);//show all stations,to enable change lines
                        sortStations();
                        buildTripList(0);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    display.setCurrent(tripList);
                }
                if (index == 1) {
                    try {
                        loadLineStations((byte) -1);//all stations
                        sortStations();
                        buildTripList(1);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    display.setCurrent(tripList);
                }
                // Show trip needs both a start and an end that differ; each check shows a form
                // that leads back to planMenu and returns before any route is built.
                if (index == 2) {
                    if (startStation == "") { //no start station selected
                        MessageForm messageForm = new MessageForm(instance,
                            "No station", "Please select the start station", "Back");
                        messageForm.previous = planMenu;
                        display.setCurrent(messageForm);
                        return;
                    }
                    if (endStation == "") { //no end station selected
                        MessageForm messageForm = new MessageForm(instance,
                            "No station", "Please select the stop station", "Back");
                        messageForm.previous = planMenu;
                        display.setCurrent(messageForm);
                        return;
                    }
                    if (endStation == startStation) { //equal stations
                        MessageForm messageForm = new MessageForm(instance,
                            "Same station", "End station is the same as start station", "Back");
                        messageForm.previous = planMenu;
                        display.setCurrent(messageForm);
                        return;
                    }
                    // buildRouteList reads startIndex and endIndex, which were set together with
                    // the names checked above.
                    buildRouteList();
                    display.setCurrent(tripRoute);
                }
                // Uses the same three checks as Show trip before opening the route on a new map
                // canvas.
                if (index == 3) {//map
                    if (startStation == "") { //no start station selected
                        MessageForm messageForm = new MessageForm(instance,
                            "No station", "Please select the start station", "Back");
                        messageForm.previous = planMenu;
                        display.setCurrent(messageForm);
                        return;
                    }
                    if (endStation == "") { //no end station selected
                        MessageForm messageForm = new MessageForm(instance,
                            "No station", "Please select the stop station", "Back");
                        messageForm.previous = planMenu;
                        display.setCurrent(messageForm);
                        return;
                    }
                    if (endStation == startStation) { //equal stations
                        MessageForm messageForm = new MessageForm(instance,
                            "Same station", "End station is the same as start station", "Back");
                        messageForm.previous = planMenu;
                        display.setCurrent(messageForm);
                        return;
                    }
                    mapScreen = new MapCanvas(this, planMenu);
                    if (mapScreen != null) {
                        mapScreen.viewMode = 0;
                        mapScreen.startRoute();
                        display.setCurrent(mapScreen);
                    }
                }
            }

        }
        // Commands from tripList are checked in this order: back, the line filters, search, all
        // stations, map, and finally the selection itself.
        if (d == tripList) {

            if (c == backCommand) {
                display.setCurrent(planMenu);
                return;
            }
            // Line command i keeps stations whose type has bit lineMasks[i]. Mask 2 keeps types 2
            // and 7, so Deak Ferenc Ter (type 7) appears in every filtered list. The list is
            // rebuilt with planMenu's selected row so the title stays Trip start or Trip end.
            for (int i = 0; i < lineCount; i++) {
                if (c == lineCommands[i]) { //loadLineCommands
                    loadLineStations(lineMasks[i]);
                    sortStations();
                    try {
                        buildTripList(planMenu.getSelectedIndex());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    display.setCurrent(tripList);
                    return;
                }

            }
            if (c == searchCommand) {
                // The search box is built around tripList; this branch does not change the current
                // screen itself.
                new StationSearchBox(tripList);

            } else {
                if (c == this.allStationsCommand) {
                    // Clears any line filter by reloading every station and rebuilding the list in
                    // sorted order.
                    loadLineStations((byte) -1);
                    sortStations();
                    try {
                        buildTripList(planMenu.getSelectedIndex());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    display.setCurrent(tripList);
                } else {
                    if (c == mapCommand) {
                        mapScreen = new MapCanvas(this, tripList);
                        if (mapScreen != null) {
                            // sortedIndices turns the visible row into a station id before
                            // coordinates are read; the view is then centred on the marker as in
                            // the attraction map branch.
                            Station[] stations = stations();
                            mapScreen.markerX = stations[sortedIndices[tripList.getSelectedIndex()]].x;
                            mapScreen.markerY = stations[sortedIndices[tripList.getSelectedIndex()]].y;
                            mapScreen.offsetX = mapScreen.markerX - mapScreen.screenWidth / 2;
                            mapScreen.offsetY = mapScreen.markerY - mapScreen.screenHeight / 2;
                            mapScreen.showMarker = 1;
                            mapScreen.viewMode = 0;
                            mapScreen.clampView();
                            display.setCurrent(mapScreen);
                        }
                    } else {
                        // planMenu keeps its selected row while tripList is shown, so row 0 means
                        // the pick is the start and row 1 the end. The row text becomes the name,
                        // sortedIndices gives the id, and planMenu is rebuilt so it shows the new
                        // name.
                        if (planMenu.getSelectedIndex() == 0) { //start trip
                            startStation = tripList.getString(tripList.getSelectedIndex());
                            startIndex = sortedIndices[tripList.getSelectedIndex()];
                            buildPlanMenu();
                            display.setCurrent(planMenu);
                        }
                        if (planMenu.getSelectedIndex() == 1) { //end trip
                            endStation = tripList.getString(tripList.getSelectedIndex());
                            endIndex = sortedIndices[tripList.getSelectedIndex()];
                            buildPlanMenu();
                            display.setCurrent(planMenu);
                        }
                    }
                }
            }
        }
        // From the route list only back is handled here; the map command is handled at the top of
        // this method.
        if (d == tripRoute) {

            if (c == backCommand) {
                display.setCurrent(planMenu);
            }
        }
    }
    // Drop the splash screen and show the given displayable
    public final void switchScreen(Displayable display) {
        // Drops the splash canvas reference before showing the given screen.
        currentScreen = null;
        this.display.setCurrent(display);
    }

    /**
     * Rows read id, a dot and the name, for example 1.Matthias Church - Fishermen's Bastion. Row i
     * is attractions()[i], which the attraction handlers in commandAction rely on.
     */
    public final void buildAttractionList() {
        Station [] places = attractions();
        attractionList = new List("Attractions", List.IMPLICIT);

        for (int i = 0; i < attractionCount; i++) {
            String entry = places[i].id + "." + places[i].name;
            attractionList.append(entry, null);
        }

        attractionList.addCommand(backCommand);
        attractionList.addCommand(detailsCommand);
        attractionList.addCommand(mapCommand);

        attractionList.setCommandListener(this);
    }

    /**
     * A new List is built on each call, with rows From, To, Show trip and Trip map at indices 0 to
     * 3, which commandAction checks by position.
     */
    private void buildPlanMenu() {
        planMenu = new List("Plan trip", List.IMPLICIT);
        planMenu.setTitle("Plan trip");
        planMenu.append("From: " + startStation, listIcon);
        planMenu.append("To: " + endStation, listIcon);
        planMenu.append("Show trip", listIcon);
        planMenu.append("Trip map", null);
        planMenu.addCommand(backCommand);
        planMenu.addCommand(selectCommand);

        planMenu.setCommandListener(this);
    }
    // load station of selected line
    private void loadLineStations(final byte mask) {
        // Keeps, in id order, the stations whose type shares a bit with mask, writes their ids to
        // the front of sortedIndices and stores how many there are in visibleCount. Entries past
        // that count keep old values and are ignored. Mask -1 keeps all 40, mask 1 keeps ids 0 to
        // 10 (11 stations), and mask 4 keeps Deak Ferenc Ter plus ids 21 to 39 (20 stations).
        Station [] s = stations();
        byte count = 0;
        for (byte i = 0; i < stationCount; i++) {
            if ((s[i].type & mask) != 0) {
                sortedIndices[count++] = (byte) s[i].id;
            }
        }
        visibleCount = count;
    }
    // station list in alpha order
    private void sortStations() {
        // Bubble-sorts the first visibleCount ids by station name and repeats passes until one
        // makes no swap. String.compareTo orders by UTF-16 code units. It must run after
        // loadLineStations, which leaves the ids in id order.
        byte done;

        Station [] s = stations();
        do {
            done = 1;
            for (byte i = 0; i != visibleCount - 1; i++) {
                if (s[sortedIndices[i]].name.compareTo(s[sortedIndices[i + 1]].name) > 0) {
                    byte t = sortedIndices[i];
                    sortedIndices[i] = sortedIndices[i + 1];
                    sortedIndices[i + 1] = t;
                    done = 0;
                }
            }
        } while (done == 0);
    }
    // show the given displayable
    final void showDisplayable(Displayable disp) {
        // Gets the Display for this MIDlet on each call, so it does not depend on the display
        // field being set.
        Display.getDisplay(this).setCurrent(disp);
    }

    // builds the station list
    private void buildTripList(final int index) throws IOException {

        // Builds a new list with one row per visible station, in sortedIndices order; index 0
        // titles it Trip start and any other value Trip end. A station whose type equals one line
        // mask gets that line's icon. Any other station, such as Deak Ferenc Ter with type 7, gets
        // lineIcons[lineCount], the fourth icon.
        Image[] lineIcons = loadIcons();
        tripList = new List("Trip", List.IMPLICIT);

        if (index == 0) {
            tripList.setTitle("Trip start");
        } else {
            tripList.setTitle("Trip end");
        }
        Station [] s = stations();
        for (int i = 0; i < visibleCount; i++) {
            boolean ok = false;
            for (int j = 0; j < lineCount; j++) {
                // This is an exact match rather than a bit test, so a station on several lines
                // matches no mask and gets the shared icon.
                if (s[sortedIndices[i]].type == lineMasks[j]) {
                    ok = true;
                    tripList.append(s[sortedIndices[i]].name, lineIcons[j]);
                }
            }
            if (!ok) {
                tripList.append(s[sortedIndices[i]].name, lineIcons[lineCount]);
            }
        }

        tripList.addCommand(backCommand);
        tripList.addCommand(selectCommand);
        tripList.addCommand(searchCommand);
        tripList.addCommand(mapCommand);

        for (int i = 0; i < lineCount; i++) {
            tripList.addCommand(lineCommands[i]);
        }
        tripList.addCommand(allStationsCommand);
        tripList.setCommandListener(this);
    }

    /**
     * Turns the findRoute path into rows. The first pair adds an "at X take" row; each station is
     * then appended as a stop. When the line changes, the last stop row is replaced by change-at
     * rows, and the final stop row is replaced by Get off at. For example, path 0, 1, 15 gives: at
     * Vorosmarty Ter take M1 direction Mexikoi Ut; change at; Deak Ferenc Ter; take M2 direction
     * Ors Vezer Tere; Get off at; Astoria; then two empty rows.
     */
    private void buildRouteList() {
        int i = 0;
        // Station ids from start to end, followed by -1.
        int[] pathArray = findRoute(startIndex, endIndex); //begin / end
        Image[] lineIcons = loadIcons();

        // Build route list
        tripRoute = new List("Show trip", List.IMPLICIT);

        // load stations to show full name
        Station [] s = stations();
        int previousStation = -1;
        int oldLine = -1;
        int currentLine;
        int[][] connections = connectionMatrix();

        // The path array is scanned pair by pair, previousStation and the current pathArray[i],
        // and the loop stops at the -1 terminator from findRoute.
        while (pathArray[i] != -1) {
            // The first id only seeds previousStation; rows are written from the second id on.
            if (previousStation == -1) {
                previousStation = pathArray[i++];
                continue;
            }
            if (oldLine == -1) {
                oldLine = (connections[previousStation][pathArray[i]]) >> 9;
                int direction = (connections[previousStation][pathArray[i]] >> 8) & 1;

                String firstLineName = "at " + s[previousStation].name + " take ";
                for (int j = 0; j < lineCount; j++) {
                    // ANDing both stations' types with a mask names the lines serving both ends of
                    // the edge; for 0 and 1 that is 1 & 7 & 1, so only M1.
                    if ((s[previousStation].type & s[pathArray[i]].type & lineMasks[j]) != 0) {
                        firstLineName += lineNames[j] + " ";
                    }
                }
                firstLineName += " direction " + terminusNames[oldLine][direction];
                tripRoute.append(firstLineName, null);
            }
            // After the first pair sets oldLine, this gives the same line, so no change is written
            // for the first edge.
            currentLine = (connections[previousStation][pathArray[i]]) >> 9;
            int currentDirection = (connections[previousStation][pathArray[i]] >> 8) & 1;

            if (previousStation == -5 && pathArray[i] == -5 || previousStation == -5 && pathArray[i] == -5)
            {
                tripRoute.append("walk to ", null);
                int j = 0;
                boolean ok = false;

                for (j = 0; j < lineCount; j++) {
                    if (s[pathArray[i]].type == lineMasks[j]) {
                        ok = true;
                        tripRoute.append(s[pathArray[i]].name, lineIcons[j]);
                    }

                }
                if (!ok) {
                    tripRoute.append(s[pathArray[i]].name, lineIcons[lineCount]);
                }

                String takeRow = "take";
                for (j = 0; j < lineCount; j++) {
                    if ((s[previousStation].type & s[pathArray[i]].type & lineMasks[j]) != 0) {
                        takeRow += " " + lineNames[j] + " ";
                    }
                }
                int nextLine;
                int nextDirection;
                if (pathArray[i + 1] != -1) {
                    nextLine = (connections[pathArray[i]][pathArray[i + 1]]) >> 9;
                    nextDirection = (connections[pathArray[i]][pathArray[i + 1]] >> 8) & 1;
                } else {
                    nextLine = currentLine;
                    nextDirection = currentDirection;
                }

                takeRow += "direction " + terminusNames[nextLine][nextDirection];
                tripRoute.append(takeRow, null);
            }

            if (currentLine != oldLine) // if lines are different
            {
                tripRoute.delete(tripRoute.size() - 1);

                tripRoute.append("change at ", null);
                int j = 0;
                boolean ok = false;

                for (j = 0; j < lineCount; j++) {
                    if (s[previousStation].type == lineMasks[j]) {
                        tripRoute.append(s[previousStation].name, lineIcons[j]);
                        ok = true;
                    }
                }
                if (!ok) {
                    tripRoute.append(s[previousStation].name, lineIcons[lineCount]);
                }
                String takeRow = "take";
                for (j = 0; j < lineCount; j++) {
                    if ((s[previousStation].type & s[pathArray[i]].type & lineMasks[j]) != 0) {
                        takeRow += " " + lineNames[j] + " ";
                    }
                }
                takeRow += "direction " + terminusNames[currentLine][currentDirection];
                tripRoute.append(takeRow, null);
            }

            if ((previousStation != -21 || pathArray[i] != -5) && (previousStation != -5 || pathArray[i] != -21)) {
                int j = 0;
                boolean ok = false;

                for (j = 0; j < lineCount; j++) {
                    if (s[pathArray[i]].type == lineMasks[j]) {
                        ok = true;
                        tripRoute.append(s[pathArray[i]].name, lineIcons[j]);
                    }
                }
                if (!ok) {
                    tripRoute.append(s[pathArray[i]].name, lineIcons[lineCount]);
                }
            }
            // The current station becomes the start of the next edge, and its line is what the
            // next pair is compared with.
            previousStation = pathArray[i];
            oldLine = currentLine;
            i++;
        }
        // The last row is the final station, added as a plain stop in the loop; it is replaced by
        // Get off at followed by the station name with its icon.
        tripRoute.delete(tripRoute.size() - 1);

        tripRoute.append("Get off at", null);
        boolean ok = false;

        for (int j = 0; j < lineCount; j++) {
            if (s[previousStation].type == lineMasks[j]) {
                tripRoute.append(s[previousStation].name, lineIcons[j]);
                ok = true;
            }
        }
        if (!ok) {
            tripRoute.append(s[previousStation].name, lineIcons[lineCount]);
        }
        tripRoute.append("", null);
        tripRoute.append("", null);

        // Back returns to planMenu, and On Map opens the route map from the handler at the top of
        // commandAction.
        tripRoute.addCommand(backCommand);
        tripRoute.addCommand(mapCommand);

        tripRoute.setCommandListener(this);
    }
    //
    // Dijkstra's algorithm to find the shortest path
    // between stations of the metro,
    // passing through corresponding stations between different lines
    //

    //
    // Returns the shortest path between fromStation and toStation
    //
    public final int[] findRoute(int fromStation, int toStation) {
        // Runs Dijkstra's algorithm over connectionMatrix, taking the edge weight from the low
        // byte, with 3000 as the unreached distance. It returns station ids from fromStation to
        // toStation, ending with -1.
        int[][] connections = connectionMatrix();
        int i, j;
        int[] previous = new int[stationCount + 40];
        int[] settled = new int[stationCount + 40];
        int[] dist = new int[stationCount + 40];
        int[] route = new int[stationCount + 40];

        for (i = 0; i < stationCount; i++) {
            // Pre-filling with -1 means the slot after the last path station already ends the
            // route.
            route[i] = -1;
        }

        for (i = 0; i < stationCount; i++) {
            // The low byte is 1 for a neighbour and 0 for the start itself; a non-adjacent pair is
            // -1, which masks to 255, is above 5 and so becomes 3000.
            dist[i] = connections[fromStation][i] & (0xFF);
            if (dist[i] > 5) {
                dist[i] = 3000;
            }
            settled[i] = 0;

            // Only direct neighbours start with fromStation as predecessor; the start keeps -1,
            // which is where the backward walk below stops.
            if (dist[i] > 0 && dist[i] < 3000) {
                previous[i] = fromStation;
            } else {
                previous[i] = -1;
            }
        }
        // The start is fixed before the main loop, which then settles the remaining
        // stationCount - 1 stations one at a time.
        settled[fromStation] = 1;

        // Each pass settles the closest unsettled station; because the test is strict, ties go to
        // the lower id.
        for (j = 0; j < stationCount - 1; j++) {
            int min = 3000;
            int u = -1;
            for (i = 0; i < stationCount; i++) {
                if (settled[i] == 0 && dist[i] < min) {
                    min = dist[i];
                    u = i;
                }
            }
            settled[u] = 1;
            for (i = 0; i < stationCount; i++) {
                // Non-adjacent pairs weigh 255 here. With unit edges in this connected table, no
                // shortest path is longer than 39, so a pair weighted 255 never ends up on the
                // returned route.
                if ((settled[i] == 0) && dist[i] > dist[u] + (connections[u][i] & (0xFF))) {
                    dist[i] = dist[u] + (connections[u][i] & (0xFF));
                    previous[i] = u;
                }
            }
        }
        // Walks the predecessors back from toStation to fromStation, using dist as scratch since
        // distances are no longer needed, then reverses into route. For 0 to 15 the scratch holds
        // 15, 1, 0, -1 and route becomes 0, 1, 15, -1.
        i = toStation;
        j = 0;
        while (i != -1) {
            dist[j++] = i;
            i = previous[i];
        }
        dist[j] = -1;
        j--;
        for (i = 0; i <= j; i++) {
            route[i] = dist[j - i];
        }
        // After the loop i is one past the last station, so this sets the slot after the
        // terminator; the terminator itself is already -1 from the first loop.
        route[i + 1] = -1;
        return route;
    }
    //Load all stations from all lines of metro
    public static Station[] stations() {
        // Returns a new array on each call. Each entry has an id equal to its position, a name, a
        // line bitmask (1 M1, 2 M2, 4 M3, and 7 for Deak Ferenc Ter, on all three) and the x and y
        // used as map coordinates for markers.
        return new Station[] {
          new Station(0,"Vorosmarty Ter",(byte)1,181,394),
                new Station(1,"Deak Ferenc Ter",(byte)7,198,388),
                new Station(2,"Bajcsy-Zsilinszky Ut",(byte)1,207,377),
                new Station(3,"Opera",(byte)1,221,364),
                new Station(4,"Oktogon",(byte)1,234,351),
                new Station(5,"Vorosmarty Utca",(byte)1,250,336),
                new Station(6,"Kodaly Korond",(byte)1,265,322),
                new Station(7,"Bajza Utca",(byte)1,281,307),
                new Station(8,"Hosok Tere",(byte)1,296,292),
                new Station(9,"Szechenyi Furdo",(byte)1,318,264),
                new Station(10,"Mexikoi Ut",(byte)1,363,257),
                new Station(11,"Deli Palyaudvar",(byte)2,65,368),
                new Station(12,"Moszkva Ter",(byte)2,71,324),
                new Station(13,"Batthyany Ter",(byte)2,130,333),
                new Station(14,"Kossuth Lajos Ter",(byte)2,167,338),
                new Station(15,"Astoria",(byte)2,224,412),
                new Station(16,"Blaha Lujza Ter",(byte)2,260,399),
                new Station(17,"Keleti Palyaudvar",(byte)2,315,384),
                new Station(18,"Stadionok",(byte)2,426,385),
                new Station(19,"Pillango Utca",(byte)2,477,379),
                new Station(20,"Ors Vezer Tere",(byte)2,550,369),
                new Station(21,"Ujpest-Kozpont",(byte)4,353,1),
                new Station(22,"Ujpest-Varoskapu",(byte)4,314,7),
                new Station(23,"Gyongyosi Utca",(byte)4,292,66),
                new Station(24,"Forgach Utca",(byte)4,274,122),
                new Station(25,"Arpad Hid",(byte)4,261,163),
                new Station(26,"Dozsa Gyorgy Ut",(byte)4,244,217),
                new Station(27,"Lehel Ter",(byte)4,232,254),
                new Station(28,"Nyugati Palyaudvar",(byte)4,211,308),
                new Station(29,"Arany Janos Utca",(byte)4,203,352),
                new Station(30,"Ferenciek Tere",(byte)4,203,420),
                new Station(31,"Kalvin Ter",(byte)4,226,446),
                new Station(32,"Ferenc Korut",(byte)4,263,471),
                new Station(33,"Klinikak",(byte)4,298,490),
                new Station(34,"Nagyvarad Ter",(byte)4,343,514),
                new Station(35,"Nepliget",(byte)4,384,539),
                new Station(36,"Ecseri Ut",(byte)4,434,567),
                new Station(37,"Pottyos Utca",(byte)4,459,582),
                new Station(38,"Hatar Ut",(byte)4,496,603),
                new Station(39,"Kobanya-Kispest",(byte)4,596,620),
        };
    }
    //Build the connection matrix between adjacent stations of each line
    //Returns a matrix of integers where bits 0..7 = weight, bit 8 = direction, bits 9.. = line number
    //(0 on the diagonal, -1 for stations that are not adjacent)
    public final int[][] connectionMatrix() {
        // Triples of from station, to station and line, listed along each line in order, so that
        // list order fixes which way is direction 0.
        byte[] connections =
        {
            0, 1, 0, 1, 2, 0, 2, 3, 0, 3, 4, 0, 4, 5, 0, 5, 6, 0, 6, 7, 0, 7, 8, 0,
            8, 9, 0, 9, 10, 0, 11, 12, 1, 12, 13, 1, 13, 14, 1, 14, 1, 1, 1, 15, 1, 15, 16, 1, 16, 17, 1,
            17, 18, 1, 18, 19, 1, 19, 20, 1, 21, 22, 2, 22, 23, 2, 23, 24, 2, 24, 25, 2, 25, 26, 2, 26,
            27, 2, 27, 28, 2, 28, 29, 2, 29, 1, 2, 1, 30, 2, 30, 31, 2, 31, 32, 2, 32, 33, 2, 33, 34, 2,
            34, 35, 2, 35, 36, 2, 36, 37, 2, 37, 38, 2, 38, 39, 2, 127, 127, 127, 0
        };

        // A new 40 by 40 matrix is built on every call, so findRoute and buildRouteList each work
        // on their own copy.
        int[][] connectionMatrix = new int[stationCount][stationCount];
        byte i, j;
        for (i = 0; i < stationCount; i++) {
            for (j = 0; j < stationCount; j++) {
                if (i == j) {
                    connectionMatrix[i][j] = 0;
                } else {
                    connectionMatrix[i][j] = -1;
                }
            }
        }
        // entries are triples: from station, to station, line; 127 ends the table
        int index = 0;
        // The first pair is read before the loop; each pass reads the line, then the next pair, so
        // the loop stops as soon as a from value of 127 is read.
        byte from = connections[index++];
        byte to = connections[index++];
        while (from != 127) {
            byte line = connections[index++];
            //assume bit 0 is the distance
            connectionMatrix[from][to] = 1 | (line << 9);
            // Reverse entry: the same value with bit 8 set. For 15 back to 1 on line 1 that is 513
            // | 256 = 769. Bit 8 picks the terminus in terminusNames[line][bit], so direction 0
            // points to the end of the line that comes later in the table (Mexikoi Ut for M1).
            connectionMatrix[to][from] = 1 | (line << 9 | (1 << 8));

            // The index moves three bytes per edge: from, to and line.
            from = connections[index++];
            to = connections[index++];
        }
        return connectionMatrix;
    }
    //Load all attractions in Budapest
    public static Station[] attractions() {
        // Returns a new array on each call. Each entry has an id from 1 to 17, a name, the x and y
        // used for the map marker, and a label with the full details text, which starts with the
        // name, the local name and, for most entries, opening hours and fees.
        return  new Station[] {
                new Station(1,"Matthias Church - Fishermen's Bastion",134,384,
                    "Matthias Church - Fishermen's Bastion\n" +
                    "Matyas Templom - Halaszbastya\n" +
                    "Open time:9am-5pm, Sat.9am-1pm, Sun.1pm-5pm\n" +
                    "Fee:600HUF, 1.20EUR\n" +
                    "Matthias Church was used over the centuries as a place of coronation for the Hungarian kings. " +
                    "Nearby is the Fishermen's Bastion named after the guild of fishermen responsible for defending " +
                    "this wall during the Middle Ages. Rebuilt in 1905 it offers a panoramic view of Pest. Access " +
                    "to the Bastion is free."),
                new Station(2,"Castle Hill",139,397,
                        "Castle Hill\n" +
                        "Varhegy\n" +
                        "Open time:10am-6pm, National Gallery closed on Monday, History Museum on Tuesday\n" +
                        "Fee:1000/700HUF\n" +
                        "The Royal Palace situated on the hilltop of the " +
                        "Castle District in Budapest should not be missed when " +
                        "visiting Budapest. Nowadays it houses National Gallery " +
                        "of Hungary, Budapest History Museum and the National " +
                        "Szechenyi Library. The labyrinth of caves and tunnels " +
                        "stretch for over 10 kilometers beneath Castle Hill." +
                        " Only 1.5 kilometers are open to the general public, " +
                        "including a waxwork exhibition. The Siklo was the second " +
                        "funicular in the world when it was inaugurated in 1870 and " +
                        "it will take you up the hill."),
                new Station(3,"The Citadel - Gellert Hill",167,457,
                        "The Citadel - Gellert Hill\n" +
                        "Citadella - Gellerthegy\n" +
                        "Open time:6am-6pm, Weekend.6am-4pm\n" +
                        "Fee:2000HUF\n" +
                        "The hill was named after Bishop Gellert (Gerald) known " +
                        "as one of the prominent figure of early Christian church in " +
                        "Hungary. The Citadel on the hilltop was built by the Austrians " +
                        "after 1848 Revolution to strengthen their hold over the town " +
                        "and prevent a new revolt. Even today this place has the best " +
                        "view of the city. Close to it there is a statue of a woman " +
                        "built during communist times known as Liberation Monument."),
                new Station(4,"Saint Stephen's Church",200,372,
                        "Saint Stephen's Church\n" +
                        "Szent Istvan Bazilika\n" +
                        "Open time:9am-7pm\n" +
                        "Fee:Charge only for the tower\n" +
                        "St. Stephen's Basilica built between 1848 and 1905 contains " +
                        "the right hand, so called Holy Right or Holy Dexter, of St." +
                        " Stephen. The interior of the Basilica is covered with many gold " +
                        "decorations. From the top of the Basilica one can enjoy " +
                        "the view of the Castle Hill."),
                new Station(5,"The Chain Bridge",156,386,
                        "The Chain Bridge\n" +
                        "Szechenyi Lanchid\n" +
                        "The Chain Bridge, Budapest's most famous bridge was " +
                        "finished in 1849 as the first permanent connection " +
                        "between Buda and Pest. Hence, the Capital City is called " +
                        "Budapest. The bridge is the center of many celebrations, " +
                        "including the national celebration in August."),
                new Station(6,"The Elizabeth Bridge",175,439,
                        "The Elizabeth Bridge\n" +
                        "Erzsebet Hid\n" +
                        "The Elizabeth Bridge, called the suspension bridge, " +
                        "crosses the Danube and was the longest suspension bridge " +
                        "in the world when it was constructed in 1903. Its total " +
                        "span is 290 meters."),
                new Station(7,"The Heroes Square",307,291,
                        "The Heroes Square\n" +
                        "Hosok Tere\n" +
                        "The most attractive part is the Millennium monument " +
                        "centered on Prince Arpad, the unifying leader of " +
                        "the Hungarian tribes. It was build in 1896 to " +
                        "celebrate the Magyar conquest of the country. " +
                        "The square is flanked on either side by the " +
                        "Museum of Fine Arts and the Palace of Art. In the " +
                        "vicinity you find the City Park including the " +
                        "Vajdahunyad Castle and a small artificial lake used " +
                        "for boating or skating."),
                new Station(8,"House of Parliament",164,329,
                        "House of Parliament\n"+
                        "Orszaghaz\n"+
                        "Open time:Mon.8am-11am, Tue-Sat.8am-4pm, Sun.8am-2pm\n" +
                        "Fee:2300HUF, 10EUR\n" +
                        "Built between 1885 and 1902, being at that time " +
                        "the largest parliamentary building in the world. " +
                        "Partial inspired by the Palace of Westminster, " +
                        "its white neo-Gothic turrets and arches stretch " +
                        "for over 250 meters along the Danube. St. " +
                        "Stephen's Crown is exposed inside. Guided big " +
                        "tours are available when Parliament is not in " +
                        "session, usually in the morning."),
                new Station(9,"Saint Gellert Baths",187,477,
                        "Saint Gellert Baths\n"+
                        "Szent Gellert Gyogyfurdo\n"+
                        "Open time:6am-7pm, Weekend.6am-4pm\n" +
                        "Fee:2400-2900HUF, 9.60-11.60EUR\n"+
                        "Saint Gellert Baths are the most famous in Budapest " +
                        "(there are about 50 spas, baths or public pools in " +
                        "Budapest that use the thermal water). Built in 1918, " +
                        "the thermal pools here maintain a constant temperature " +
                        "of 44\u00b0C and a large outdoor pool is open in summer. " +
                        "The gallery surrounding the pool is supported by elegant " +
                        "Roman style columns."),
                new Station(10,"The Central Synagogue",227,402,"The Central Synagogue\n"+
                        "Nagy Zsinagoga\n"+
                        "Open time:Mon-Fri.10am-3pm, Sun.10am-1pm\n"+
                        "Budapest's Central Synagogue is the second largest in the world " +
                        "after New York's Temple Emmanuel. Capable of holding 3000 worshipers " +
                        "is a spectacular example of Byzantine-Moorish style. The site of " +
                        "the Jewish Museum nearby was the birthplace of Theodor Herzl founder " +
                        "of the Zionist movement."),
                new Station(11,"The Museum of Fine Arts",299,278,"The Museum of Fine Arts\n"+
                        "Szepmuveszeti Muzeum\n"+
                        "Open time:10am-5:30pm, Mon.closed\n"+
                        "Fee:6EUR\n"+
                        "Designed by Albert Schickedanz the Museum opened it's doors in 1906. " +
                        "It is hosting Egyptian, antique and also 20th century expositions."),
                new Station(12,"Vaci Street",181,416,"Vaci Street\n"+
                        "Vaci Utca\n"+
                        "Vaci street is the famous pedestrian street in the center " +
                        "between Elizabeth Bridge and Vorosmarty Square, a pleasant " +
                        "place to be during the summer. These places has been filled " +
                        "with fancy boutiques and elegant cafes."),
                new Station(13,"Hungarian National Museum",233,432,"Hungarian National Museum\n"+
                        "Magyar Nemzeti Muzeum\n"+
                        "Open time:10am-5pm, Mon.closed\n"+
                        "Fee:250-1000HUF, 1-4EUR\n"+
                        "Here are presented many exhibits and works " +
                        "of art which cover the history of Hungary."),
                new Station(14,"Hungarian State Opera House",223,358,"Hungarian State Opera House\n"+
                        "Magyar Allami Operahaz\n"+
                        "Open time:Guided tours daily between 3 and 4pm\n"+
                        "Fee:around 25EUR\n"+
                        "The Hungarian State Opera House was completed in 1884 with a look " +
                        "inspired by Vienna Opera House. It houses both the State Opera and " +
                        "the State Ballet Institute."),
                new Station(15,"Margaret Island",173,210,"Margaret Island\n"+
                        "Margitsziget\n"+
                        "Established in 1869 the park is one of the most beautiful " +
                        "and quiet in Budapest. The island was named after a princess " +
                        "who lived in a convent here in the 13th century. There are two " +
                        "public baths on the island."),
                new Station(16,"Central Market Hall",215,460,"Central Market Hall\n"+
                        "Vasarcsarnok\n"+
                        "Open time:Mon.6am-5pm, Tue-Fri.6am-6pm, Sat.6am-2pm\n"+
                        "The largest of five market halls opened towards " +
                        "the end of the 19th-century where visitors can still " +
                        "marvel at the amazing variety of fresh produce, meat " +
                        "and flowers for sale."),
                new Station(17,"The West Station",209,322,"The West Station\n"+
                        "Nyugati Palyaudvar\n"+
                        "The most renowned railroad station in Budapest. It " +
                        "was designed by the Eiffel firm and built between " +
                        "1874 and 1877. The hall of the train station measures " +
                        "146 meters wide and 25 meters high. Close to it " +
                        "is a shopping center.")
            };
    }
    // Load the line icons (M1, M2, M3) and the icon for stations served by several lines;
    // returns null when an icon can't be loaded.

    static Image[] loadIcons() {
        // Icons 0 to 2 follow the line order of lineMasks; index 3, which equals lineCount, is
        // used for stations served by more than one line. Image.createImage reads each file as a
        // resource from the application's JAR.
        try {
            return new Image[] {
                Image.createImage("/m1.png"),
                Image.createImage("/m2.png"),
                Image.createImage("/m3.png"),
                Image.createImage("/m0.png"),
            };
        } catch (IOException ex) {
            return null;
        }
    }
}
