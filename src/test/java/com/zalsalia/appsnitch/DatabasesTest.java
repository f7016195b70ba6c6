/*
 * Robolectric tests of the two lookup databases that the app reads from its assets, and of
 * HistoryConnectionsDBHelper's ranking, export and delete queries. Each test builds its own helper
 * on the test application.
 */
package com.zalsalia.appsnitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalsalia.appsnitch.databases.HistoryConnectionsDBHelper;
import com.zalsalia.appsnitch.databases.Ip2CountryDatabase;
import com.zalsalia.appsnitch.databases.Port2ServiceDatabase;
import com.zalsalia.appsnitch.model.AppObject;
import com.zalsalia.appsnitch.model.CountryObject;
import com.zalsalia.appsnitch.model.ServerObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The asset databases (country by address, service by port) and the history's public queries.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {

    Context context = RuntimeEnvironment.getApplication();

    /**
     * A lookup that matches nothing still returns an object, as the Unknown cases below expect, so
     * the code and the name can be joined without a null check.
     */
    String country(Ip2CountryDatabase database, String ip) {
        Ip2CountryDatabase.IP2CountryObject found = database.getCountryByIP(ip);
        return found.getCode() + " " + found.getCountry();
    }

    @Test
    public void countryByAddress() {
        Ip2CountryDatabase database = new Ip2CountryDatabase(context);
        assertEquals("US United States", country(database, "8.8.8.8"));
        assertEquals("JP Japan", country(database, "133.1.1.1"));
        assertEquals("DE Germany", country(database, "81.169.145.1"));
        assertEquals("BR Brazil", country(database, "200.160.2.3"));
        // An address in no country range gives Unknown for both parts. Private and loopback
        // addresses give the country Local with the code Unknown.
        assertEquals("Unknown Unknown", country(database, "240.0.0.1"));
        assertEquals("Unknown Local", country(database, "192.168.1.10"));
        assertEquals("Unknown Local", country(database, "127.0.0.1"));
    }

    @Test
    public void serviceByPortAndProtocol() {
        Port2ServiceDatabase database = new Port2ServiceDatabase(context);
        assertEquals("https", database.getServiceName("443", "tcp"));
        // A port that is known for tcp but asked for with another protocol gives a single space,
        // not null or an empty string.
        assertEquals(" ", database.getServiceName("443", "sctp"));
        List<Port2ServiceDatabase.ServicePortObject> services = database.getAllPossibleServiceNames("80", "tcp");
        assertEquals(3, services.size());
        StringBuilder names = new StringBuilder();
        for (Port2ServiceDatabase.ServicePortObject service : services) {
            names.append(service.getServiceName()).append(" ");
            assertEquals("World Wide Web HTTP", service.getDescription());
        }
        assertEquals("http www www-http ", names.toString());
        // A port above 65535 gives an empty list rather than null.
        assertEquals(0, database.getAllPossibleServiceNames("99999", "tcp").size());
    }

    @Test
    public void historyTopListsCsvAndDeletion() {
        HistoryConnectionsDBHelper history = new HistoryConnectionsDBHelper(context);
        // App i gets i+1 connections, so app11 has 12, app0 has 1, and there are 1+2+…+12 = 78
        // rows in all.
        for (int i = 0; i < 12; i++) {
            String app = "com.example.app" + i;
            for (int j = 0; j <= i; j++) {
                history.insertNonDuplicate("10.0." + i + "." + j, "443", 1000 + j, "tcp", app, "https", "h" + j + ".example" + i + ".com", "example" + i + ".com", "Country" + i, "C" + i);
            }
        }
        List<AppObject> apps = history.getTopApps();
        // Each top list is capped at ten and sorted by count, highest first. app11 leads with 12
        // and app2 is tenth with 3, so app1 and app0 drop out.
        assertEquals(10, apps.size());
        assertEquals("com.example.app11", apps.get(0).getPackageName());
        assertEquals(12, apps.get(0).getCount());
        assertEquals("com.example.app2", apps.get(9).getPackageName());
        List<ServerObject> servers = history.getTopServers();
        assertEquals(10, servers.size());
        assertEquals("example11.com", servers.get(0).getTld());
        List<CountryObject> countries = history.getTopCountries();
        assertEquals(10, countries.size());
        assertEquals("Country11", countries.get(0).getCountryName());
        // This only checks that getAlarms runs without throwing on this data.
        history.getAlarms();

        final boolean[] done = new boolean[2];
        String csv = history.getCsvData(new HistoryConnectionsDBHelper.OnDoneListener() {
            @Override
            public void done() {
                done[0] = true;
            }
        });
        // The flag is checked right after the call returns, so the listener must be called before
        // getCsvData returns.
        assertTrue(done[0]);
        // There are 78 lines, one per stored row, with no header line. split drops the empty piece
        // after the last newline.
        assertEquals(78, csv.split("\n").length);
        // Columns are timestamp (1000+11), package, address, port, protocol, service, host, domain
        // and country. The country code is not written.
        assertTrue(csv.contains("1011,com.example.app11,10.0.11.11,443,tcp,https,h11.example11.com,example11.com,Country11\n"));

        history.deleteAllValues(new HistoryConnectionsDBHelper.OnDoneListener() {
            @Override
            public void done() {
                done[1] = true;
            }
        });
        assertTrue(done[1]);
        assertEquals(0, history.getApps().size());
    }
}
