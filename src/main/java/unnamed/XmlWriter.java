/*
 * Serializes a SoapEnvelope into indented XML. write first runs serializeDocument, which appends
 * an element named after the SOAP action to the header and fills it from the payload's writeTo
 * output through writeElement. That recursion turns strings into attributes, text or child
 * elements, and turns nested Exportables, arrays, Vectors and Hashtables into child elements.
 * writeNode then prints the whole envelope tree after the XML declaration, tracking indentation in
 * the shared depth field. write is synchronized, so concurrent calls cannot interleave their use
 * of out and depth.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlWriter {
	private static String XML_HEADER = "<?xml version='1.0' encoding='utf-8'?>";	
	private SoapEnvelope document=null;
	private PrintStream out=null;
	private int depth=0;
   
	public XmlWriter(SoapEnvelope doc) {
		this.document=doc;
	} 

	public final synchronized void write(OutputStream out) throws IOException {
		this.out = new PrintStream(out);
		// Depth must start at 0 on each call, because writeNode leaves it one below its starting
		// value.
		this.depth = 0;
		// Each call appends another action element to the header, so the tree grows if write runs
		// twice on the same envelope.
		serializeDocument();
		this.out.println(XML_HEADER);
		this.writeNode(document);
		// PrintStream records IOExceptions instead of throwing them, so the error flag is checked
		// once at the end to report a failed write.
		if (this.out.checkError()) throw new IOException("XML output failed");
	}

	public final void serializeDocument() throws IOException {		
		Exportable doc = document.payload;
		String wsAction = document.soapAction;
		// add action as a first parameter
		XmlElement action = new XmlElement();
		action.setName(wsAction);
		document.header.addChild(action);
		// add payload
		ElementAttributes root = new ElementAttributes();		 
		doc.writeTo(root);
		// write the elements
		writeElement(action, root);
	}

	/**
	 * Fills the element from one attribute table. A table with a single non-ATTR entry holding a
	 * string becomes the element's text. Otherwise, a first pass writes every string-valued entry:
	 * as an attribute when its kind is ATTR, and otherwise as a child element with that text. A
	 * second pass then adds children for nested values, so simple children always come before
	 * nested ones.
	 */
	private void writeElement(XmlElement element, ElementAttributes attr) throws IOException {
		Object[] keys = StringUtils.toArray(attr.keys());
		// nothing to write
		if (keys.length==0) { 
			System.out.println("returning with nothing " + element.getName()); 
			return;
		}
		String firstkey = (String) keys[0];
		Object value = attr.get(firstkey);
		// a single text value becomes the text of the element
		value = formatValue(value);
		// A single string value that is not an attribute becomes the element's text, not a child
		// element.
		if (keys.length==1 && !"ATTR".equals(attr.getKind(firstkey))) {
			if (value instanceof String) {	
				element.setText((String) value);		
				return;
			} 
		}
		// attributes as first-pass based on the kind of argument in the attr collection.
		// write all primitive encodable entries: text, decimal, integers, etc
		for (int c=0;c<keys.length; c++) {
			String key = (String) keys[c]; // name of the element
			value = attr.get(key);
			value = formatValue(value);
			if (value instanceof String) {
				String prim = (String) value; // text values
				String kind = attr.getKind(key);
				if (kind!=null && kind.equals("ATTR")) {
					element.setAttribute(key, prim);
				}
				else {
					XmlElement part = new XmlElement();
					part.setName(key);
					part.setText(prim);
					element.addChild(part);
				}
			}  
		}
		// write complex substructures
		for (int  c=0; c<keys.length; c++) {
			String key = (String) keys[c]; // name of the element
			value = attr.get(key);
			value = formatValue(value);
			// Each array item becomes its own child named after the key, so three items give three
			// sibling elements. When attr.getText(key) is set, it adds an xsi:type attribute.
			if (value instanceof Object[]) {
				Object[] array = (Object[]) value;
				for (int k=0; k<array.length; k++) { 
					// try to cast to exportables and serialize
					Object o = array[k];
					if (o instanceof Exportable) { 
						ElementAttributes nested = new ElementAttributes();
						Exportable export = (Exportable) o;
						export.writeTo(nested);
						// create a new xml element
						XmlElement part = new XmlElement();
						part.setName(key);
                        if (attr.getText(key)!=null) {
                            part.setAttribute("xsi:type", attr.getText(key));
                        }
						element.addChild(part);					
						writeElement(part, nested);
					} // doesn't implement a composite interface
                    else {
                        // Any item that is not Exportable aborts the whole write with an
                        // IOException.
                        throw new IOException("Illegal structure of DOM parent="+element.getName()+" propName="+key);
                    }

                }
			}
			else if (value instanceof Exportable) {
				// write out the nested node recursively
				ElementAttributes nested = new ElementAttributes();
				Exportable export = (Exportable) value;
				export.writeTo(nested);
				// create a new xml element
				XmlElement part = new XmlElement();
				part.setName(key);
                if (attr.getText(key)!=null) {
                    part.setAttribute("xsi:type", attr.getText(key));
                }
				element.addChild(part);					
				writeElement(part, nested);
			}
			else if (value instanceof Vector) {
				// Vectors follow the same rules as arrays.
				Vector nodes = (Vector) value;
				for (int k=0; k<nodes.size(); k++) { 
					// try to cast to exportables and serialize
					Object o = nodes.elementAt(k);
					if (o instanceof Exportable) { 
						ElementAttributes nested = new ElementAttributes();
						Exportable export = (Exportable) o;
						export.writeTo(nested);
						// create a new xml element
						XmlElement part = new XmlElement();
						part.setName(key);
                        if (attr.getText(key)!=null) {
                            part.setAttribute("xsi:type", attr.getText(key));
                        }
						element.addChild(part);							
						writeElement(part, nested);
					} // doesn't implement a composite interface
                    else {
                        throw new IOException("Illegal structure of DOM parent="+element.getName()+" propName="+key);
                    }

                }
			} else if (value instanceof Hashtable) 
			{
				// A map becomes one child named after the key, holding a MapEntry element with
				// name and value attributes for each pair. Values are cast to String, so other
				// value types throw ClassCastException.
				Hashtable map = (Hashtable) value;
				Object[] mapKeys = StringUtils.toArray(map.keys());
                XmlElement part = new XmlElement();
                part.setName(key);
                element.addChild(part);
				for (int k=0; k<mapKeys.length; k++) {
					// write out a nested maps name/value
					String attrName = mapKeys[k].toString();
					String attrValue = (String) map.get(attrName);
					XmlElement mapentry = new XmlElement();
					mapentry.setName("MapEntry");
					mapentry.setAttribute("name", attrName);
					mapentry.setAttribute("value", attrValue);
					part.addChild(mapentry);	
				}
			}
	
		} // for each property in the table
	}

	/**
	 * Converts a value for writing: strings pass through, numbers become their decimal text and
	 * dates a timestamp string. Containers and Exportables are returned unchanged for the second
	 * pass of writeElement. Any other type throws; null fails every instanceof test and reaches
	 * the last branch, where getClass raises NullPointerException.
	 */
	private static Object formatValue(Object o) throws IOException {
		if (o instanceof String) {
			return o;
		} else if (o instanceof Integer || o instanceof Long || o instanceof Double || o instanceof Float) {
			return o.toString();
		}
        else if (o instanceof Date) {
			// write out a date time
			final Calendar c = Calendar.getInstance();
			c.setTime((Date) o);
			final StringBuffer s = new StringBuffer();
			// This fixed format selects the year-month-dayThour:minute:second branch below.
			final String format="0001-01-01T00:00:00";
			if (format.equals("MM_DD_HH_MM_SS")) {
				s.append(StringUtils.padNumber(c.get(Calendar.MONTH),2));				
				s.append("/");
				s.append(StringUtils.padNumber(c.get(Calendar.DAY_OF_MONTH),2));
				s.append(" ");
				s.append(StringUtils.padNumber(c.get(Calendar.HOUR_OF_DAY),2));
				s.append(":");
				s.append(StringUtils.padNumber(c.get(Calendar.MINUTE),2));
				s.append(":");
				s.append(StringUtils.padNumber(c.get(Calendar.SECOND),2));
			} else if (format.equals("MM_DD_YYYY_HH_MM_SS")) {
				s.append(StringUtils.padNumber(c.get(Calendar.MONTH),2));		
				s.append("/");
				s.append(StringUtils.padNumber(c.get(Calendar.DAY_OF_MONTH),2));								
				s.append("/");
				s.append(StringUtils.padNumber(c.get(Calendar.YEAR),4));	
                s.append(" ");
				s.append(StringUtils.padNumber(c.get(Calendar.HOUR_OF_DAY),2));
				s.append(":");
				s.append(StringUtils.padNumber(c.get(Calendar.MINUTE),2));
				s.append(":");
				s.append(StringUtils.padNumber(c.get(Calendar.SECOND),2));
			} else if (format.equals("0001-01-01T00:00:00")) {			
                s.append(StringUtils.padNumber(c.get(Calendar.YEAR),4));	
				s.append("-");
				// Calendar.MONTH counts from 0, so 0 is written as 01.
				s.append(StringUtils.padNumber(c.get(Calendar.MONTH)+1,2));				
				s.append("-");
				s.append(StringUtils.padNumber(c.get(Calendar.DAY_OF_MONTH),2));								
				s.append("T");
				s.append(StringUtils.padNumber(c.get(Calendar.HOUR_OF_DAY),2));
				s.append(":");
				s.append(StringUtils.padNumber(c.get(Calendar.MINUTE),2));
				s.append(":");
				s.append(StringUtils.padNumber(c.get(Calendar.SECOND),2));
			}
			return s.toString();
        } else if (o instanceof Vector || o instanceof Hashtable || o instanceof Exportable || o instanceof Object[])
        {
            return o;
        } 
        else {
            throw new IOException("Error serializing value. Unrecognized type " + o.getClass());
        }
    }

	// helper
	private static String indent(int l){
		// Returns l spaces, or an empty string when l is zero or negative.
		StringBuffer sp= new StringBuffer();
		if(l >0)
	    	for(int a=0;a<l;a++) 
				sp.append(" ");
		return sp.toString();
	}

	// escapes the XML special characters of attribute values and text content
	private static String escape(String s) {
		// Null passes through as null. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		if (s == null) return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Prints one element and, recursively, its children. An element with neither children nor text
	 * closes itself. Text is written right after the opening tag, with no newline, so no
	 * whitespace is added around it. If an element has both children and text, only the children
	 * are written. Each call ends with depth one below its start, which balances the increment
	 * made before each child.
	 */
	private void writeNode(XmlElement el) throws IOException {
		String name = el.getName();
		String content = el.getText();
		String[] attributes = el.getAttributeNames();
		boolean terminator = false;		
		// <self-closing>
		if (el.getChildren().size()>0 || content != null) terminator=false;
		else terminator = true;
		out.print(indent(depth)+"<");
		out.print(name);
		// write attributes
		if(attributes.length > 0 ){
	    	for(int a=0; a < attributes.length; a++){
            	out.print(" ");				 
				String aval = escape(el.getAttribute(attributes[a]));
				// Written as UTF-8 bytes so non-ASCII attribute values match the encoding declared
				// in the header.
				out.write((attributes[a] + "=" + "\""+ aval +"\"").getBytes("UTF-8"));            	
	    	}
	    	if (terminator) {
				out.println("/>");
			}
	    	else if (content!=null) {
				out.print(">");
			}
	    	else {
				out.println(">");
			}
		} // no contained elements, just terminator
		else if (terminator) {
			out.println("/>");
		} else if (content!=null) {
			out.print(">");
		} // no attributes but children elements
		else {
			out.println(">");		
		}
		// contained content
	    if (!terminator) {
			if (el.getChildren().size()>0) {
				for(int b=0;b < el.getChildren().size(); b++){
					final XmlElement child = (XmlElement) el.getChildren().elementAt(b);
					// Trace: a root at depth 0 raises depth to 1 for each child, and that child's
					// closing decrement brings it back to 0. Siblings therefore share one indent,
					// and the root's closing tag uses indent 0.
					depth++;
					writeNode(child);	
		    	}			
			} 
			// otherwise dump the content
			else  {
				out.write(escape(content).getBytes("UTF-8"));
			}
			// indent the closing tag unless it follows text content
			if (content==null) out.print(indent(depth)+"</");
			else out.print("</");
			out.print(name);
			out.println(">");	
		}
	    depth--;
	}
}
