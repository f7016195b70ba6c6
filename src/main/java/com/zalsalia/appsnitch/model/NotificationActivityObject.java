/*
 * Holds one notification record: id, message, package name, an int seen value and a timestamp. All
 * are set in the constructor and read through getters, with no other logic.
 */
package com.zalsalia.appsnitch.model;

public class NotificationActivityObject {

    int id;
    String message;
    String package_name;
    int seen;
    long time_stamp;

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getPackage_name() {
        return package_name;
    }

    public int getSeen() {
        return seen;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    /**
     * Assigns each argument directly, without validation or defaults.
     */
    public NotificationActivityObject(int id, String message, String package_name, int seen, long time_stamp) {
        this.id = id;
        this.message = message;
        this.package_name = package_name;
        this.seen = seen;
        this.time_stamp = time_stamp;
    }

}
