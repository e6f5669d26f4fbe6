/*
 * An immutable, serializable row model for the flight list: record id, start and end time, place
 * and duration, set in the constructor and read by FlightListAdapter through getters.
 */
package hu.quavitec.dh4djii.View.model;

import java.io.Serializable;
import java.util.Date;

public class FlightRecord implements Serializable {

    private Integer recordId;
    private Date startTime;
    private String place;
    private Date endTime;

    /**
     * Passed to PreferenceStore.formatDuration by the list adapter; it is not derived from
     * startTime and endTime here.
     */
    private Integer duration;

    public FlightRecord(Integer recordId, Date startTime, String place, Date endTime, Integer duration) {
        this.recordId = recordId;
        this.startTime = startTime;
        this.place = place;
        this.endTime = endTime;
        this.duration = duration;
    }

    public Integer getDuration() { return duration; }

    public Date getEndTime() {
        return endTime;
    }

    public Integer getRecordId() {
        return recordId;
    }

    public String getPlace() {
        return place;
    }

    public Date getStartTime() {
        return startTime;
    }
}
