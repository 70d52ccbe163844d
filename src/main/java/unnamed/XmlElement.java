package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Named node with optional text, unordered attributes and ordered children.
 */
public class XmlElement {
    private String name = null;
    private String text = null;

    private Hashtable attributes = null;
    private Vector children = null;

    public XmlElement() {

        attributes = new Hashtable();
        children = new Vector();
    }

    /**
     * Names come from a Hashtable, so their order is not insertion order. The array is a snapshot.
     */
    public final String[] getAttributeNames() {
        Vector buf = new Vector();
        Enumeration keys = attributes.keys();
        while (keys.hasMoreElements()) {
            buf.addElement(keys.nextElement());
        }
        String[] a = new String[buf.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = (String) buf.elementAt(i);
        }
        return a;
    }

    /**
     * Returns the child so calls can be chained. The same child can be added more than once.
     */
    public final XmlElement addChild(XmlElement child) {
        this.children.addElement(child);
        return child;
    }

    /** Sets attribute value. Throws an exception if the name or the value is null */
    public final void setAttribute(String name, String value) {
        if (name == null) {
            throw new RuntimeException("Attribute Can't be null");
        }
        if (value == null) {
            throw new RuntimeException("Attribute '" + name +
                                       "' has null value");
        }
        // Setting an existing name replaces its value.
        attributes.put(name, value);
    }

    /** Return an attribute value
     * @return String - attribute value or null if not found
     * @param name String
     */
    public final String getAttribute(String name) {
        // setAttribute refuses null values, so a null result always means the name is absent. That
        // case also prints a message.
        if (attributes.containsKey(name)) {
            return (String) attributes.get(name);
        }
        System.out.println("Error attribute " + name + " not found in element " +
                           this.name);
        return null;
    }

    /** Return a child element with the given name. If there are multiple children with the same name,
     * the first one is returned
     * @return XmlElement
     * @param name String
     */
    public final XmlElement getChild(String name) {
        for (int i = 0; i < this.children.size(); i++) {
            XmlElement elem = (XmlElement) children.elementAt(i);
            // Matches on the exact, case-sensitive name.
            if (elem.name.equals(name)) {
                return elem;
            }
       }
        return null;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String txt) {
        text = txt;
    }

    /**
     * Returns the live Vector, so changes to it change this element.
     */
    public final Vector getChildren() {
        return children;
    }

}
