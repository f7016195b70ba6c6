/*
 * Describes one observed network connection: address, port, protocol, owning package, resolved
 * host, country and service. It builds related objects on demand. The country, app and server
 * objects are made from its own fields with a count of 0 and then cached, as is the list of
 * candidate services from Port2ServiceDatabase.
 */
package com.zalsalia.appsnitch.model;

import android.content.Context;

import com.zalsalia.appsnitch.databases.Ip2CountryDatabase;
import com.zalsalia.appsnitch.databases.Port2ServiceDatabase;

import java.io.Serializable;
import java.util.List;

public class SocketObject implements Serializable {

    private String ip;
    private String port;
    private String hostname;
    private String tld;
    private long timestamp;
    private String protocol;
    private String packageName;
    private String service;
    private String country;
    private String countryCode;



    /**
     * This and the two fields below stay null until their getter is first called.
     */
    CountryObject countryObject;

    AppObject appObject;

    ServerObject serverObject;


    private List<Port2ServiceDatabase.ServicePortObject> allService;

    public boolean expanded = false;


    /**
     * The parameter order differs from the field order: service comes before hostname and tld.
     */
    public SocketObject(String ip, String port, long timestamp, String protocol, String packageName, String service, String hostname, String tld, String country, String countryCode) {
        this.ip = ip;
        this.port = port;
        this.timestamp = timestamp;
        this.protocol = protocol;
        this.packageName = packageName;
        this.hostname = hostname;
        this.tld = tld;
        this.service = service;
        this.country = country;
        this.countryCode = countryCode;


    }


    /**
     * Built once, with this connection's timestamp. Only the context from the first call is kept.
     */
    public CountryObject getCountryObject(Context context) {
        if (countryObject == null) {
            countryObject = new CountryObject(context, country, countryCode, timestamp, 0);
        }
        return countryObject;
    }

    public AppObject getAppObject(Context context) {
        if (appObject == null) {
            appObject = new AppObject(context, packageName, timestamp, 0);
        }
        return appObject;
    }


    /**
     * Needs no context; the icon is derived later from tld and ip.
     */
    public ServerObject getServerObject() {
        if (serverObject == null) {
            serverObject = new ServerObject(tld, timestamp, 0, ip);
        }
        return serverObject;
    }


    public String getTld() {
        return tld;
    }

    /**
     * Equality compares only ip, port, timestamp and protocol; package, host, service and country
     * are ignored. The other object's ip, port and protocol must be non-null, or this throws.
     */
    @Override
    public boolean equals(Object obj) {

        return obj instanceof SocketObject
                && (((SocketObject) obj).getIp().equals(ip))
                && ((SocketObject) obj).getPort().equals(port) &&
                ((SocketObject) obj).getTimestamp() == timestamp
                && ((SocketObject) obj).getProtocol().equals(protocol);
    }


    /**
     * Queried once; later calls return the same list even if a different context is passed.
     */
    public List<Port2ServiceDatabase.ServicePortObject> getAllService(Context context) {
        if (allService == null) {
            Port2ServiceDatabase port2ServiceDatabase = new Port2ServiceDatabase(context);
            allService = port2ServiceDatabase.getAllPossibleServiceNames(port, protocol);
        }
        return allService;
    }


    /**
     * Builds HTML list items without an enclosing list tag. For example, a row named "http" with
     * description "d" becomes "<li> <strong> HTTP</strong> <i>d</i></li>". No rows gives an empty
     * string.
     */
    public String servicesAsText(Context context) {

        String text = "";
        for (Port2ServiceDatabase.ServicePortObject servicePortObject : getAllService(context)) {
            text += "<li> <strong> " + servicePortObject.getServiceName().toUpperCase() + "</strong> <i>" + servicePortObject.getDescription() + "</i></li>";

        }
        return text;
    }


    /**
     * Private and loopback addresses, by the same rule as the country lookup.
     */
    public boolean isLocalConnection() {
        return Ip2CountryDatabase.isLocalConnection(ip);
    }


    /**
     * Compares the port as text, so only exactly "80" counts; "080" does not.
     */
    public boolean isUnencrypted() {

        return port.equals("80");
    }

    /**
     * Any port other than 80 and 443 counts, including common ones such as 53.
     */
    public boolean isIrregular() {
        return !port.equals("80") && !port.equals("443");
    }


    public String getCountry() {
        return country;
    }


    public String getCountryCode() {
        return countryCode;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHostname() {
        return hostname;
    }

    public String getService() {
        return service;
    }

    public String getPackageName() {
        return packageName;
    }


}
