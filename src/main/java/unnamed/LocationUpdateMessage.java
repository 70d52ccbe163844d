/*
 * Message object that collects GPS fixes and exports its id, type, time and fixes through writeTo,
 * which serializers call to fill an ElementAttributes table.
 */
package unnamed;

import java.util.Date;

/**
 * Location update message carrying a list of GPS fixes
 */
public final class LocationUpdateMessage implements Exportable {
	public String messageId;
	public Date time=null;
	public LocationReport[] fixes=null;
	public String type = null;

	public LocationUpdateMessage() {	
		this.type = "LocationUpdate";
	}

	/**
	 * Grows the array by one on each call and copies the existing entries, so fixes keep insertion
	 * order.
	 */
	public final void addGpsFix(LocationReport gps) {
		if (this.fixes==null) {
			this.fixes = new LocationReport[1];
			this.fixes[0] = gps;
		} else {
			final LocationReport[] temp = new LocationReport[this.fixes.length+1];
			System.arraycopy(this.fixes, 0, temp, 0, this.fixes.length);
			temp[temp.length-1] = gps;
			this.fixes = temp;
		}
	} 

	public final void writeTo(ElementAttributes attr) {
		attr.putString("id",this.messageId);		
		attr.putString("type",this.type);
		attr.putDate("time",this.time);
		// Without fixes, no gpsloc entry is written.
		if (this.fixes!=null) {
			attr.put("gpsloc",fixes);
		}		
	}
}
