package unnamed;

import java.util.Date;
import java.util.Hashtable;

/**
 * One position report, exported through writeTo. A new report starts with a new GpsCoordinates and
 * an empty extra table.
 */
public final class LocationReport implements Exportable {

    private int errCode;
    private String connStatus = null;
    private String respStatus = null;
    private java.util.Date time = null;
    private int method = 0;
    private double course = 0;
    private double speed = 0;
    private double speedUncert = 0;
    private double altitude = 0;
    private double altUncert = 0;
    private GpsCoordinates coord = new GpsCoordinates();
    private Hashtable extra = new Hashtable();
    private int fixType = 0;
    private double accuracy = 0;
    private int satellites = 0;

    public LocationReport() {
    }



    /**
     * Attribute names are fixed. connStatus goes out as "conStatus" and altitude as "alt".
     */
    public final void writeTo(ElementAttributes attributes) {
        attributes.putInt("errCode", this.errCode);
        attributes.putString("conStatus", this.connStatus);
        attributes.putString("respStatus", this.respStatus);
        attributes.putDate("time", this.time);

        attributes.putInt("method", this.method);

        attributes.putDouble("course", this.course);
        attributes.putDouble("speed", this.speed);
        attributes.putDouble("speedUncert", this.speedUncert);
        attributes.putDouble("alt", this.altitude);
        attributes.putDouble("altUncert", this.altUncert);

        // complex values are stored as they are
        attributes.put("coord", this.coord);
        // The live extra table is exported, so entries added before writeTo are included.
        attributes.put("extra", this.getExtra());
    }


    public final void setConnStatus(String connStatus) {
        this.connStatus = connStatus;
    }

    public final void setRespStatus(String respStatus) {
        this.respStatus = respStatus;
    }

    public final void setTime(java.util.Date time) {
        this.time = time;
    }

    public final void setMethod(int method) {
        // the given method is ignored
        this.method = 0;
    }

    public final void setCourse(double course) {
        this.course = course;
    }

    public final void setSpeed(double speed) {
        this.speed = speed;
    }

    public final void setSpeedUncert(double speedUncert) {
        this.speedUncert = speedUncert;
    }

    public final void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public final void setAltUncert(double altUncert) {
        this.altUncert = altUncert;
    }

    public final GpsCoordinates getCoord() {
        return this.coord;
    }

    /**
     * Replaces the coordinates object, so earlier references from getCoord no longer belong to
     * this report.
     */
    public final void setCoord(GpsCoordinates coord) {
        this.coord = coord;
    }

    public final Hashtable getExtra() {
        // extra starts non-null and has no setter, so callers get the live table.
        if (this.extra != null) {
            return extra;
        } else {
            return new Hashtable();
        }
    }

    public final void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public final void setFixType(int fixType) {
        this.fixType = fixType;
    }

    public final void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public final void setSatellites(int satellites) {
        this.satellites = satellites;
    }

}
