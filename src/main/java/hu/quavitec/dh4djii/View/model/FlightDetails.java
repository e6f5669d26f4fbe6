/*
 * An immutable, serializable holder for one flight's record id, duration, start and end time,
 * place, and start and end place names, set once in the constructor and read through getters.
 */
package hu.quavitec.dh4djii.View.model;

import java.io.Serializable;
import java.util.Date;

public class FlightDetails implements Serializable {

    private Integer recordId;
    private Date startTime;
    private String place;
    private Date endTime;
    private String startPlace;
    private String endPlace;


    private Integer duration;

    /**
     * The argument order differs from the field order: duration comes second, before startTime.
     * takeoffAlt is accepted but not stored in any field.
     */
    public FlightDetails(Integer recordId, Integer duration, Date startTime, String place, Date endTime, Integer takeoffAlt, String startPlace, String endPlace) {
        this.recordId = recordId;
        this.duration = duration;
        this.startTime = startTime;
        this.place = place;
        this.endTime = endTime;
        this.startPlace = startPlace;
        this.endPlace = endPlace;
    }

    public Integer getDuration() { return duration; }

    public Date getEndTime() {
        return endTime;
    }

    public Integer getRecordId() {
        return recordId;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public String getPlace() {
        return place;
    }

    public Date getStartTime() {
        return startTime;
    }

}
