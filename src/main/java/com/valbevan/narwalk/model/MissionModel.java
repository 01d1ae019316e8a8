/*
 * Holds one mission's name and its start and end dates exactly as they were given, with no parsing
 * or checks. The values are set once in the constructor and exposed through getters only.
 */
package com.valbevan.narwalk.model;

/**
 * A mission row: its name, start date and end date, each as text.
 */
public class MissionModel {
    String missionName, startDate, endDate;

    public MissionModel(String missionName, String startDate, String endDate) {
        this.missionName = missionName;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getMissionName() {
        return missionName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
