/*
 * A value object for one flight. All thirteen fields are set only in the constructor and read
 * through getters, with no setters. It implements Serializable so a flight can be passed whole,
 * for example in a Bundle, and every field type (Integer, Date, String, BigDecimal) is
 * serializable too. getStart returns the stored Date itself, so a caller that changes it changes
 * this object.
 */
package hu.quavitec.dh4djii.View.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One flight with its place, track and figures, as the flight detail services send it.
 */
public class FlightData implements Serializable {

    private Integer flightId;
    private Date start;
    private String place;
    private Date end;
    private Integer duration;
    /**
     * The coordinates stay as the strings received and are not parsed or range-checked.
     */
    private String lon;
    private String lat;
    private String kmlPath;
    private Integer maxDist;
    /**
     * BigDecimal keeps the exact decimal value received. Any of these boxed fields may be null.
     */
    private BigDecimal maxDive;
    private BigDecimal maxHeight;
    private BigDecimal maxSpeed;
    private Integer totalDist;

    /**
     * The argument order matters: lon comes before lat, and several neighbours share a type, so
     * swapping two of them still compiles and silently stores wrong values.
     */
    public FlightData(Integer flightId, Date start, String place, Date end, Integer duration, String lon, String lat,
                      String kmlPath, Integer maxDist, BigDecimal maxDive, BigDecimal maxHeight, BigDecimal maxSpeed,
                      Integer totalDist) {
        this.flightId = flightId;
        this.start = start;
        this.place = place;
        this.end = end;
        this.duration = duration;
        this.lon = lon;
        this.lat = lat;
        this.kmlPath = kmlPath;
        this.maxDist = maxDist;
        this.maxDive = maxDive;
        this.maxHeight = maxHeight;
        this.maxSpeed = maxSpeed;
        this.totalDist = totalDist;
    }

    public Integer getFlightId() { return flightId; }

    public Date getStart() { return start; }

    public String getPlace() { return place; }

    public String getLon() { return lon; }

    public String getLat() { return lat; }

    public String getKmlPath() { return kmlPath; }

    public Integer getMaxDist() { return maxDist; }

    public BigDecimal getMaxDive() { return maxDive; }

    public BigDecimal getMaxHeight() { return maxHeight; }

    public BigDecimal getMaxSpeed() { return maxSpeed; }

    public Integer getTotalDist() { return totalDist; }
}
