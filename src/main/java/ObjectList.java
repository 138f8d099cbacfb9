import java.util.Enumeration;
import java.util.Vector;

/**
 * A growable list of objects, kept to the calls that CLDC's Vector offers.
 */
public class ObjectList {

	private Vector items;

	public ObjectList() {
		items = new Vector();
	}

	public ObjectList(int capacity) {
		items = new Vector(capacity);
	}

	public void add(Object item) {
		items.addElement(item);
	}

	public Object get(int index) {
		return items.elementAt(index);
	}

	public void removeAt(int index) {
		items.removeElementAt(index);
	}

	public int count() {
		return items.size();
	}

	public void clear() {
		items.removeAllElements();
	}

	public Enumeration elements() {
		return items.elements();
	}

	/**
	 * null when the list is empty.
	 */
	public Object last() {
		if (items.isEmpty()) {
			return null;
		}
		return items.lastElement();
	}
}
