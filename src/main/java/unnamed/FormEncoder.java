/*
 * Flattens a SoapEnvelope tree into one form parameter of the shape name=groups. write walks the
 * element tree through collectElement, which fills named groups of key/value pairs in the shared
 * groups table, and then prints every group. A MobileDeviceEvent element yields an EventHeader
 * group, and each gpsloc element yields a numbered Location group. Other elements only pass their
 * children on. Groups and locationIndex persist across calls to write.
 */
package unnamed;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/** Encodes the document as a single form parameter made of delimited groups */
public final class FormEncoder {
	private SoapEnvelope document=null;
	private PrintStream out=null;
	private String paramName;
	/**
	 * Maps a group name to a Hashtable of field name to string value. Hashtable rejects null
	 * values, so storing a null attribute into a group throws NullPointerException.
	 */
	private Hashtable groups=new Hashtable();
	/**
	 * Number of the next Location group. It stays -1 until the first gpsloc is seen.
	 */
	private int locationIndex=-1;

	public FormEncoder(SoapEnvelope doc,String paramName) {
		this.document=doc;
		this.paramName=paramName;
	} 


	/**
	 * Returns the group with this name, creating and registering an empty one on first use, so
	 * repeated elements add to the same group.
	 */
	private Hashtable getGroup(String name) {
		Hashtable group=null;
		if (groups.containsKey(name)){ 
			group=(Hashtable) groups.get(name);
		}
		else {
			group=new Hashtable();
			groups.put(name, group);
		}
		return group;
	}

	public final synchronized void write(OutputStream out) {
		this.out = new PrintStream(out);
		collectElement(document);
		
		this.out.print(this.paramName);
		this.out.print("=");
		// now serialize each of the data groups or entities
		int j=0;
		// Hashtable enumeration order is unspecified, so groups, and the pairs within a group,
		// print in no fixed order.
		Enumeration keys=groups.keys();
		while(keys.hasMoreElements()) {
			final String group=(String)keys.nextElement();
			final Hashtable ht=(Hashtable)groups.get(group);
			// Groups are separated by "*", and each pair prints as name|value with pairs joined by
			// commas; a group G holding a=1 prints as G[a|1.
			if (j>0) this.out.print("*");
			this.out.print(group);
			this.out.print("[");
			int i=0;
			Enumeration nameKeys=ht.keys();
			while(nameKeys.hasMoreElements()) {
				if (i>0) this.out.print(",");
				String name=(String)nameKeys.nextElement();
				String value=(String)ht.get(name);
				this.out.print(name);
				this.out.print("|");
				this.out.print(value);
				i++;
			}
			j++;
		}
	}

	private void collectElement(XmlElement element) {
		if (element.getName().equals("MobileDeviceEvent")) {
			final Hashtable group = this.getGroup("EventHeader");
            group.put("id",element.getAttribute("id"));
            group.put("time",element.getAttribute("time"));
			group.put("ppformat","delimited");
		} // besides the header only GPS fixes are supported
		else if (element.getName().equals("gpsloc")) {
			// enter each value in its pair
			if (this.locationIndex==-1) {
				// The first gpsloc moves the index from -1 to 0, so fixes are numbered Location-0,
				// Location-1 and so on.
				this.locationIndex++;
			}
			final XmlElement coord = element.getChild("coord");		
			final Hashtable group = this.getGroup("Location-"+this.locationIndex);
			group.put("respStatus",element.getAttribute("respStatus").replace(' ','_'));
			group.put("time",element.getAttribute("time"));
			group.put("errCode",element.getAttribute("errCode"));
			group.put("course",element.getAttribute("course"));
			group.put("speed",element.getAttribute("speed"));
			group.put("lat",coord.getAttribute("lat"));
			group.put("lon",coord.getAttribute("lon"));
			group.put("vAccur",coord.getAttribute("vAccur"));
			group.put("hAccur",coord.getAttribute("hAccur"));
		}
		if (element.getChildren().size()>0) {
			for(int b=0;b<element.getChildren().size();b++) {
				final XmlElement child = (XmlElement)element.getChildren().elementAt(b);
				this.collectElement(child);						
			}
		}
		// advance the location index after a location element
		if (element.getName().equals("gpsloc")) {
			// This runs after the children are visited: the first fix goes from -1 to 0, uses
			// Location-0 and leaves 1, and the next fix uses Location-1.
			this.locationIndex++;
		}
	}
}
