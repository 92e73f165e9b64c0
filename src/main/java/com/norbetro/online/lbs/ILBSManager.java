/*
 * Contract for a location source that can be started, stopped and asked for a LocationDO.
 */
package com.norbetro.online.lbs;

public interface ILBSManager {
    public void start();

    public void stop();

    public LocationDO getLocation();
}
