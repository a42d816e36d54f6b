// Stand-in for the taxi platform's back end, the part only the older client generation uses: favourite
// ("my") drivers, ride-share reservations and share requests, comments of the oldest screens, feedback,
// uploaded voices and pictures, last positions, login counts, the city list (data/cities.txt) and the
// platform's service numbers (data/platform.properties). Callers hold the Store.class lock.
package stubserver;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class OlderStore {

    /** A ride-share reservation published on the board (send_reservation_order). */
    public static class Reservation {
        public int id, tips;
        public String workNo, fromAddr, destination, filter;
        public long useTime, createTime;
        public boolean share, cancelled, driverKnown, evaluated;
        public double lat, lng;
        public Store.Driver driver;
        public Set<String> pushedTo = new LinkedHashSet<>();   // driver ids the owner pushed it to
    }

    /** A request to share a reservation: A sent, B accepted, C refused, D/E cancelled, F ignored. */
    public static class Relation {
        public int id, reservationId;
        public String applicant, oneSentence, status = "A";
        public double lat, lng;
        public boolean seen, cancelKnown;
    }

    static final Properties platform = new Properties();
    static final List<String[]> cities = new ArrayList<>();
    static final Map<String, Set<String>> favourites = new LinkedHashMap<>();   // WorkNo -> driver ids
    static final Map<Integer, Reservation> reservations = new LinkedHashMap<>();
    static final Map<Integer, Relation> relations = new LinkedHashMap<>();
    static final Map<String, Long> othersSeen = new LinkedHashMap<>();          // WorkNo -> last board read
    static final Map<String, String> comments = new LinkedHashMap<>();          // "order:<id>" / "reservation:<id>" -> good/bad/miss
    static final Map<String, Integer> logins = new LinkedHashMap<>();           // phone -> "*HQ23" logins
    static final Map<String, double[]> positions = new LinkedHashMap<>();       // WorkNo or phone -> {lat, lng}
    static final Map<String, byte[]> voices = new LinkedHashMap<>();            // name -> AMR bytes
    static final Map<String, byte[]> images = new LinkedHashMap<>();            // file name -> picture bytes
    static final List<String[]> feedback = new ArrayList<>();                   // phone, name, text, time
    static final Set<Integer> olderOrders = new HashSet<>();                    // orders the older generation placed
    static final Set<String> issuedDes = new HashSet<>();                       // texts Public/DesEncrypt made
    static final Map<String, Boolean> olderAccount = new LinkedHashMap<>();     // WorkNo -> its last API call came from the older client
    static int nextReservation = 1, nextRelation = 1, nextVoice = 1;

    static void load() throws Exception {
        try (Reader r = Files.newBufferedReader(new java.io.File(Store.dataDir, "platform.properties").toPath(), StandardCharsets.UTF_8)) {
            platform.load(r);
        }
        cities.addAll(Store.rows("cities.txt"));
    }

    /**
     * Remembers which client generation last called the API for an account: the newer one POSTs to
     * "BKingAPI.ashx?__from=android", the older one GETs "BKingAPI.ashx&module=.." or POSTs without that query.
     */
    static void noteCaller(Map<String, String> p, boolean newer) {
        for (String k : new String[] {"WorkNo", "userId", "userID", "PhoneNo", "phoneNo"}) {
            String v = p.get(k);
            Store.User u = v == null ? null : k.toLowerCase().startsWith("phone") ? Store.userByPhone(v) : Store.users.get(v);
            if (u != null) olderAccount.put(u.workNo, !newer);
        }
    }

    /**
     * The account of an oldest-screen request by its phone (phone_num or tel), as their "*HQ23" sign-in takes it: their
     * MD5 password is of one the app never sets; null when unknown.
     */
    static Store.User account(Map<String, String> p) {
        String phone = NewerApi.s(p.containsKey("phone_num") ? p.get("phone_num") : p.get("tel")).trim();
        return Store.userByPhone(phone);
    }

    /** The passenger type code of the oldest screens: sex digit (1 male, 2 female) and age group digit. */
    static String typeCode(Store.User u) {
        int age = u.age.matches("\\d+") ? Integer.parseInt(u.age) : 30;
        return ("0".equals(u.sex) || "2".equals(u.sex) ? "2" : "1") + (age < 18 ? 1 : age < 30 ? 2 : age < 45 ? 3 : 4);
    }

    static String name(Store.User u) {
        return u.name.isEmpty() ? u.phone.substring(0, 3) + "****" + u.phone.substring(u.phone.length() - 4) : u.name;
    }

    /** Counts of a passenger: finished orders, accepted share requests, cancelled ones, reservations that found no driver. */
    static int[] passengerCounts(Store.User u) {
        int success = 0, good = 0, bad = 0, miss = 0;
        for (Store.Order o : Store.orders.values()) if (o.workNo.equals(u.workNo) && o.status == DriverSim.FINISHED) success++;
        for (Relation r : relations.values()) {
            if (!r.applicant.equals(u.workNo)) continue;
            if (r.status.equals("B")) good++;
            if (r.status.equals("D")) bad++;
        }
        for (Reservation r : reservations.values()) {
            if (r.workNo.equals(u.workNo) && !r.cancelled && r.driver == null && r.useTime < System.currentTimeMillis()) miss++;
        }
        return new int[] {success, good, bad, miss};
    }

    /** Counts of a driver: orders taken, good and bad marks (evaluations and comments), missed appointments. */
    static int[] driverCounts(Store.Driver d) {
        int good = 0, bad = 0, miss = 0;
        for (Store.Evaluation e : Store.evaluations) {
            if (!e.driverId.equals(d.id)) continue;
            if (e.stars >= 4) good++;
            if (e.stars <= 2) bad++;
        }
        for (Map.Entry<String, String> c : comments.entrySet()) {
            Store.Driver of = null;
            int id = Integer.parseInt(c.getKey().substring(c.getKey().indexOf(':') + 1));
            if (c.getKey().startsWith("order:")) {
                Store.Order o = Store.orders.get(id);
                if (o != null) of = o.driver;
            } else if (reservations.containsKey(id)) of = reservations.get(id).driver;
            if (of != d) continue;
            if (c.getValue().equals("miss")) miss++;
            else if (c.getValue().equals("bad")) bad++;
            else good++;
        }
        return new int[] {d.success, good, bad, miss};
    }

    static Set<String> favouritesOf(String workNo) {
        Set<String> s = favourites.get(workNo);
        if (s == null) favourites.put(workNo, s = new LinkedHashSet<>());
        return s;
    }

    static Store.Driver driverByPlate(String plate) {
        for (Store.Driver d : Store.drivers) if (d.plate.equals(plate)) return d;
        return null;
    }

    static Store.Driver driverByPhone(String phone) {
        for (Store.Driver d : Store.drivers) if (d.phone.equals(phone)) return d;
        return null;
    }
}
