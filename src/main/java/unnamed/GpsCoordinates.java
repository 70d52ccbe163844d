/*
 * Holds a position with vertical and horizontal accuracy and a format text, and writes them as
 * named attributes for export. The setters parse text and store 0 when parsing fails, including
 * for null input.
 */
package unnamed;

public final class GpsCoordinates implements Exportable {

	public double latitude;
	
	public double longitude;
	public double verticalAccuracy;
	public double horizontalAccuracy;
	public String format = "DD.DDDD";

	public GpsCoordinates() {
	}
	
	public final void setLatitude(String latitude) {
		try {
			this.latitude = Double.parseDouble(latitude);
		}
		catch (Exception ex) {
			this.latitude = 0;
		}
	}
	
	public final void setLongitude(String longitude) {
		try {
			this.longitude = Double.parseDouble(longitude);
		}
		catch (Exception ex) {
			this.longitude = 0;
		}
	}
	
	/**
	 * Writes the keys lat, lon, vAccur, hAccur and fmt, in that order.
	 */
	public final void writeTo(ElementAttributes attr) {
		attr.putDouble("lat", this.latitude);
		attr.putDouble("lon", this.longitude);
		attr.putDouble("vAccur", this.verticalAccuracy);
		attr.putDouble("hAccur", this.horizontalAccuracy);
		attr.putString("fmt", this.format);
	}
}
