/*
 * Collects the device's current network connections and records them in the history database.
 * fetchAndFill runs netstat, using the system command with per-socket uids on API 24 and later and
 * a bundled binary before that. It splits each line into fields, pulls out the remote IPv4 address
 * and port, the protocol and the owning package, and looks up the country and the service name. A
 * reverse DNS lookup then runs asynchronously for each connection, and only its callback derives
 * the short domain label and inserts the row, so inserts happen after fetchAndFill returns.
 */
package com.zalsalia.appsnitch.shell;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zalsalia.appsnitch.databases.HistoryConnectionsDBHelper;
import com.zalsalia.appsnitch.databases.Ip2CountryDatabase;
import com.zalsalia.appsnitch.databases.Port2ServiceDatabase;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectionFetcher {

    /**
     * Used for the package manager, the databases and, in the older branch, the netstat binary
     * path.
     */
    private Context context;

    public ConnectionFetcher(Context context)
    {

        this.context = context;

    }



    /**
     * Run a netstat command and fill the database with connections.
     */
    public void  fetchAndFill()
    {
        final Ip2CountryDatabase databaseHelper = new Ip2CountryDatabase(context);
        final HistoryConnectionsDBHelper historyDB = new HistoryConnectionsDBHelper(context);
        // Taken once before the loop, so every row from one fetch shares this timestamp.
        final long timestamp = Calendar.getInstance().getTimeInMillis();
        final String syscallresult;
        final String[] lines;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            syscallresult = ShellCommander.executeSimple("netstat -tauplen ");
            lines = syscallresult.split("\\r?\\n");

            Log.d("ResultsFetcher", syscallresult );
            for (int i = 0; i < lines.length; i++) {
                String[] columns = lines[i].split("\\s+");
                // Lines that do not split into exactly nine whitespace-separated fields are
                // skipped. Field 6 is read as a uid and field 4 as the remote socket.
                if(columns.length != 9)
                    continue;
                // Sockets whose uid maps to no package are skipped.
                if(context.getPackageManager().getNameForUid(Integer.valueOf(columns[6])) == null)
                    continue;

                String dist_socket = columns[4];
                String ip = findIp(dist_socket);
                // Only IPv4 addresses are kept, and a remote socket with no dotted quad is
                // skipped.
                if (ip == null)
                    continue;
                String port = findPort(dist_socket);
                // A "*" port marks a socket without a remote port, so it is skipped.
                if (port.equals("*"))
                    continue;
                final String protocol = cleanProtocol(columns[0]);
                final String package_name = cleanPackage(context.getPackageManager().getNameForUid(Integer.valueOf(columns[6])));
                final String country;
                final String code;
                Ip2CountryDatabase.IP2CountryObject ip2CountryObject = databaseHelper.getCountryByIP(ip);
                country = ip2CountryObject.getCountry();
                code = ip2CountryObject.getCode();
                // Opened anew for each line, while the two databases above are shared by every
                // line and callback of this fetch.
                final Port2ServiceDatabase p2s = new Port2ServiceDatabase(context.getApplicationContext());
                final String serviceName = p2s.getServiceName(port, protocol);


                Log.d("TLD",package_name);
                HostNameService.getHostName(ip, new HostNameService.HostNameRetrieveListener() {
                    @Override
                    public void done(String hostName) {
                        String tld = hostName;
                        // Shortening applies to names that contain a dot and are either not IPv4
                        // text or have more than four dot-separated parts. For example,
                        // "a.b.example.com" becomes "example.com", while "localhost" or an empty
                        // name stays as it is.
                        if ((findIp(hostName) == null || hostName.split("\\.").length > 4) && hostName.lastIndexOf(".") != -1) {
                            //Keep the last two labels of the host name
                            tld = hostName.substring(hostName.lastIndexOf(".") + 1);
                            String rest = hostName.substring(0, hostName.lastIndexOf("."));
                            if(rest.lastIndexOf(".") != -1)
                            {
                                tld = rest.substring(rest.lastIndexOf(".") + 1) + "." + tld;
                            }else
                            {
                                tld = hostName;
                            }
                        }
                        if (ip.equals(tld) && Ip2CountryDatabase.isLocalConnection(ip)) {
                            tld = "Local";
                        }
                        // Any other IP-only result gets "Private server" as its label.
                        if (ip.equals(tld)) {
                            tld = "Private server";
                        }

                        historyDB.insertNonDuplicate(ip, port, timestamp, protocol, package_name, serviceName, hostName, tld, country, code);
                    }
                });
            }
        } else

        {

            syscallresult = ShellCommander.netstat(context);
            lines = syscallresult.split("\\r?\\n");
            Log.d("ResultsFetcher", syscallresult); //Spew all fetched info
            for (int i = 0; i < lines.length; i++) {
                if (i != 0) {
                    String[] columns = lines[i].split("\\s+");
                    Log.d("ResultsFetcher", i + " " + columns.length + " " + lines.length); //How many. length:s

                    // An error on a single line, such as too few fields, is printed and the loop
                    // moves on to the next line.
                    try {
                        Log.d("ResultsFetcher", columns[4]); //Raw destination socket text
                        String dist_socket = columns[4];
                        String ip = findIp(dist_socket);
                        if (ip == null)
                            continue;
                        String port = findPort(dist_socket);
                        if (port.equals("*"))
                            continue;
                        final String protocol = cleanProtocol(columns[0]);
                        final String package_name = cleanPackage(columns[6]);

                        final String country;
                        final String code;
                        Ip2CountryDatabase.IP2CountryObject ip2CountryObject = databaseHelper.getCountryByIP(ip);
                        country = ip2CountryObject.getCountry();
                        code = ip2CountryObject.getCode();


                        final Port2ServiceDatabase p2s = new Port2ServiceDatabase(context.getApplicationContext());
                        final String serviceName = p2s.getServiceName(port, protocol);

                        Log.d("TLD", package_name);

                        HostNameService.getHostName(ip, new HostNameService.HostNameRetrieveListener() {
                            @Override
                            public void done(String hostName) {
                                String tld = hostName;
                                if ((findIp(hostName) == null || hostName.split("\\.").length > 4) && hostName.lastIndexOf(".") != -1) {
                                    //Keep the last two labels of the host name
                                    tld = hostName.substring(hostName.lastIndexOf(".") + 1);
                                    String rest = hostName.substring(0, hostName.lastIndexOf("."));
                                    if(rest.lastIndexOf(".") != -1)
                                    {
                                        tld = rest.substring(rest.lastIndexOf(".") + 1) + "." + tld;
                                    }else
                                    {
                                        tld = hostName;
                                    }
                                }
                                if (ip.equals(tld) && Ip2CountryDatabase.isLocalConnection(ip)) {
                                    tld = "Local";
                                }
                                if (ip.equals(tld)) {
                                    // In this branch an unresolved non-local address is labelled
                                    // "Unknown".
                                    tld = "Unknown";
                                }

                                historyDB.insertNonDuplicate(ip, port, timestamp, protocol, package_name, serviceName, hostName, tld, country, code);
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Find IP address
     * @param socket Line
     * @return ip as String
     */
    public String findIp(String socket)
    {
        Pattern pattern = Pattern.compile("[0-9]{1,3}[.][0-9]{1,3}[.][0-9]{1,3}[.][0-9]{1,3}");
        Matcher matcher = pattern.matcher(socket);
        if (matcher.find())
        {
            return matcher.group();
        }else
        {
            return null;
        }

    }

    /**
     * Clean up protocol.
     * @param protocol Line
     * @return protocol as String
     */
    public String cleanProtocol(String protocol)
    {
        // Returns the first three consecutive lowercase letters, so "tcp6" gives "tcp", or null if
        // there are none.
        Pattern pattern = Pattern.compile("[a-z]{3}");
        Matcher matcher = pattern.matcher(protocol);
        if (matcher.find())
        {
            return matcher.group();
        }else
        {
            return null;
        }
    }

    /**
     * Get port from string
     * @param socket Line
     * @return port as String
     */
    public String findPort(String socket)
    {
        Log.d("portFilter", socket);

        return socket.substring(socket.lastIndexOf(":") + 1);
    }

    /**
     * Clean up some names that netstat outputs.
     * @param packageName package-name
     * @return fixed package-name
     */
    public String cleanPackage(String packageName)
    {
        // Maps shared-uid names to shorter ones, then cuts at the first colon or, only when there
        // is no colon, at the first comma. For example, "android.uid.system:1000" becomes
        // "system:1000" and then "system".
        String cleaned = packageName.replace("android.uid.system", "system").replace("com.google.uid.shared", "com.google.android.gms").replace(".uid.shared","");
        if(cleaned.contains(":"))
        {
            //make the package name cleaner looking by removing uid number.
            cleaned=cleaned.substring(0,cleaned.indexOf(":"));
        }else
        if(cleaned.contains(","))
        {
            cleaned=cleaned.substring(0,cleaned.indexOf(","));
        }

        return cleaned;
    }

}
