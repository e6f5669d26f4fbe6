/*
 * Holds six integer statistics, the user's value and the top value for altitude, distance and
 * speed. toString turns them into text that ComparisonChartDialog parses with JSONObject.
 */
package hu.quavitec.dh4djii.View.model;

import java.io.Serializable;

public class FlightStats implements Serializable {
    private Integer userAlt;
    private Integer userDist;
    private Integer userSpeed;
    private Integer topAlt;
    private Integer topDist;
    private Integer topSpeed;
    public FlightStats(Integer userAlt, Integer userDist, Integer userSpeed, Integer topAlt, Integer topDist, Integer topSpeed) {
        this.userAlt = userAlt;
        this.userDist = userDist;
        this.userSpeed = userSpeed;
        this.topAlt = topAlt;
        this.topDist = topDist;
        this.topSpeed = topSpeed;
    }

    @Override
    public String toString(){
        // Keys are written without quotes and null fields print as null. For example,
        // FlightStats(120, 500, 15, 300, 2000, 20) gives
        // "{userAlt:120,userDist:500,userSpeed:15,topAlt:300,topDist:2000,topSpeed:20}".
        return "{userAlt:"+userAlt+
                ",userDist:"+userDist+
                ",userSpeed:"+userSpeed+
                ",topAlt:"+topAlt+
                ",topDist:"+topDist+
                ",topSpeed:"+topSpeed+
                "}";
    }
}
