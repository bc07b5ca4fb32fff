package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

/**
 * RouteID and RouteName come from Gson, but dayofWeek is set afterwards, so it is null on routes
 * read straight from the server.
 */
public class SalesRoute {

    @SerializedName("RouteID")
    private String routeID;

    @SerializedName("RouteName")
    private String routeName;

    /**
     * Only filled from the local join with RouteDetail.
     */
    private String dayofWeek;

    public String getRouteID() {
        return routeID;
    }

    public void setRouteID(String routeID) {
        this.routeID = routeID;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getDayofWeek() {
        return dayofWeek;
    }

    public void setDayofWeek(String dayofWeek) {
        this.dayofWeek = dayofWeek;
    }

    /**
     * Returns the routeName, the text an ArrayAdapter shows for this item.
     */
    @Override
    public String toString() {
        return routeName;
    }
}
