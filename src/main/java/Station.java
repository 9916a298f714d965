/**
 * Holds one map point in tile-space coordinates: a metro station with a line-membership bitmask,
 * or an attraction with a label.
 */
public final class Station {
	public String name;
	public byte type;
	public int x;
	public int y;
	public int id;
	public String label;

	public Station(int id_, String name_, byte type_, int x_, int y_) {
		name = name_;
		type = type_;
		x = x_;
		y = y_;
		id = id_;
	}

	public Station(int id_, String name_, int x_, int y_, String label_) {
		name = name_;
		label = label_;
		x = x_;
		y = y_;
		id = id_;
	}
}
