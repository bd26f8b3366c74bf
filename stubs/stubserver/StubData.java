// Stand-in operator data for StubServer: reads the plain files of stubs/data and builds the EPG SQLite file from them.
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StubData {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Days of programmes built around today. */
    static final int DAYS_BACK = 7, DAYS_AHEAD = 7;

    static final class Identify {
        String applicationId, defaultLanguage, currency, deliveryMethod, subscriberId, hideLoginSubscriberId, help, legal;
        int errorReportingLevel;
        List<String> languages = new ArrayList<>();
        List<Bitrate> bitrates = new ArrayList<>();
    }

    static final class Bitrate {
        int value;
        String name;
    }

    static final class Account {
        String username, password, subscriberId, firstName, lastName, email, pin, purchasePin, rating, adultEnable;
        String activeFilters, applicationLanguage, pictureFormat, pushNotifications, useMobileNetworks, bitrate;
        String subscriptionExpirationDate;
        long profileId;
        int maxAllowedDevices;
        List<Pkg> packages = new ArrayList<>();
        Map<String, String> services = new LinkedHashMap<>();
        List<Long> favorites = new ArrayList<>();
        List<Integer> purchased = new ArrayList<>();
        // Kept while the server runs
        transient String updatedAt = LocalDateTime.now().format(TIME);
        final transient Map<Long, Reminder> reminders = new LinkedHashMap<>();
        final transient Map<Integer, Integer> grades = new LinkedHashMap<>();
        final List<String[]> transactions = new ArrayList<>(); // {title, date, price}; earlier ones from the data file
    }

    static final class Pkg {
        String code, name;
    }

    static final class Reminder {
        long id, channelId;
        Programme programme;
    }

    static final class Epg {
        List<Category> categories = new ArrayList<>();
        List<Named> genres = new ArrayList<>();
        List<Channel> channels = new ArrayList<>();
    }

    static final class Category {
        int id, filter;
        String name, icon;
    }

    static final class Named {
        int id;
        String name;
    }

    static final class Channel {
        long id, epgChannelId;
        int number, catchupDays, available = 1;
        String name, description, rating, url;
        boolean home, forcePin, audioOnly;
        List<Slot> schedule = new ArrayList<>();
    }

    static final class Slot {
        String time, title, description, rating;
        int category;
        List<Integer> genres;
        List<String> credits = new ArrayList<>();
    }

    static final class Programme {
        long id;
        Channel channel;
        Slot slot;
        LocalDateTime start, stop;
    }

    static final class Vod {
        List<VodCategory> categories = new ArrayList<>();
        List<Named> genres = new ArrayList<>();
        List<Video> videos = new ArrayList<>();
        List<Package> packages = new ArrayList<>();
    }

    static final class VodCategory {
        int id, parentId, template = 3;
        String uriid, name;
    }

    static final class Video {
        int id, category, votes, gradeSum;
        String title, summary, year, runTime, rating, country, movie, preview;
        List<Integer> genres = new ArrayList<>();
        List<String> actors = new ArrayList<>(), directors = new ArrayList<>(), writers = new ArrayList<>(),
                artists = new ArrayList<>();
    }

    static final class Package {
        String name;
        List<Offer> offers = new ArrayList<>();
    }

    static final class Offer {
        String offerCode, label, price;
        List<Integer> videos = new ArrayList<>();
    }

    final Identify identify;
    final Account account;
    final Epg epg;
    final Vod vod;
    final List<Programme> programmes = new ArrayList<>();
    final Map<Long, Programme> programmeById = new HashMap<>();
    /** block/resname -> {English, Croatian} */
    final Map<String, String[]> translations = new LinkedHashMap<>();
    final String translationsId;
    final List<String[]> weather = new ArrayList<>();
    /** VOD credit name -> id, numbered in order of appearance. */
    final Map<String, Integer> people = new LinkedHashMap<>();
    final File epgFile;
    final byte[] epgBytes;
    final long epgModified;

    /** {server} in the data files becomes the server's base URL. */
    StubData(File dir, String base) throws IOException, SQLException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        identify = gson.fromJson(read(dir, "identify.json", base), Identify.class);
        account = gson.fromJson(read(dir, "account.json", base), Account.class);
        epg = gson.fromJson(read(dir, "channels.json", base), Epg.class);
        vod = gson.fromJson(read(dir, "vod.json", base), Vod.class);

        String tsv = read(dir, "translations.tsv", base);
        for (String line : tsv.split("\n")) {
            String[] f = line.replace("\r", "").split("\t");
            if (!line.startsWith("#") && f.length == 3) {
                translations.put(f[0], new String[] {f[1], f[2]});
            }
        }
        translationsId = "tr" + sha1(tsv).substring(0, 10);

        for (String line : read(dir, "weather.csv", base).split("\n")) {
            String[] f = line.trim().split(";");
            if (!line.startsWith("#") && f.length == 4) {
                weather.add(f);
            }
        }

        for (Video v : vod.videos) {
            for (List<String> names : List.of(v.actors, v.directors, v.writers, v.artists)) {
                for (String n : names) {
                    people.putIfAbsent(n, people.size() + 1);
                }
            }
        }

        buildProgrammes(LocalDate.now());
        epgFile = File.createTempFile("stub-epg", ".db");
        epgFile.deleteOnExit();
        writeEpgDatabase();
        epgBytes = Files.readAllBytes(epgFile.toPath());
        epgModified = epgFile.lastModified() / 1000 * 1000;
    }

    private static String read(File dir, String name, String base) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8).replace("{server}", base);
    }

    static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each slot runs until the next one starts; the last one until the first slot of the next day. */
    private void buildProgrammes(LocalDate today) {
        long id = 1;
        for (Channel ch : epg.channels) {
            List<Slot> s = ch.schedule;
            for (int d = -DAYS_BACK; d <= DAYS_AHEAD; d++) {
                LocalDate day = today.plusDays(d);
                for (int i = 0; i < s.size(); i++) {
                    Programme p = new Programme();
                    p.id = id++;
                    p.channel = ch;
                    p.slot = s.get(i);
                    p.start = day.atTime(LocalTime.parse(p.slot.time));
                    p.stop = i + 1 < s.size() ? day.atTime(LocalTime.parse(s.get(i + 1).time))
                            : day.plusDays(1).atTime(LocalTime.parse(s.get(0).time));
                    programmes.add(p);
                    programmeById.put(p.id, p);
                }
            }
        }
    }

    Category category(int id) {
        for (Category c : epg.categories) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Video video(int id) {
        for (Video v : vod.videos) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }

    Offer offer(String code) {
        for (Package p : vod.packages) {
            for (Offer o : p.offers) {
                if (o.offerCode.equals(code)) {
                    return o;
                }
            }
        }
        return null;
    }

    Channel channel(long id) {
        for (Channel c : epg.channels) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private void writeEpgDatabase() throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + epgFile.getPath())) {
            try (Statement st = c.createStatement()) {
                st.executeUpdate("CREATE TABLE epg_program (id INTEGER PRIMARY KEY, program_id TEXT, epg_channel_id INTEGER,"
                        + " start TEXT, stop TEXT, title TEXT, rating TEXT, epg_program_category_id INTEGER, description TEXT)");
                st.executeUpdate("CREATE INDEX epg_program_channel_start ON epg_program (epg_channel_id, start)");
                st.executeUpdate("CREATE TABLE epg_program_category_set (id INTEGER PRIMARY KEY, name TEXT, icon TEXT, use_as_filter INTEGER)");
                st.executeUpdate("CREATE TABLE genre (id INTEGER PRIMARY KEY, name TEXT)");
                st.executeUpdate("CREATE TABLE credit (id INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT, type TEXT)");
                st.executeUpdate("CREATE TABLE epg_program_has_credit (epg_program_id INTEGER, credit_id INTEGER)");
                st.executeUpdate("CREATE TABLE epg_program_has_genre (epg_program_id INTEGER, genre_id INTEGER)");
                st.executeUpdate("PRAGMA user_version = 1");
            }
            c.setAutoCommit(false);
            try (PreparedStatement cat = c.prepareStatement("INSERT INTO epg_program_category_set VALUES (?, ?, ?, ?)");
                 PreparedStatement gen = c.prepareStatement("INSERT INTO genre VALUES (?, ?)");
                 PreparedStatement prog = c.prepareStatement("INSERT INTO epg_program VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                 PreparedStatement cred = c.prepareStatement("INSERT INTO credit VALUES (?, ?, ?, ?)");
                 PreparedStatement hasCred = c.prepareStatement("INSERT INTO epg_program_has_credit VALUES (?, ?)");
                 PreparedStatement hasGen = c.prepareStatement("INSERT INTO epg_program_has_genre VALUES (?, ?)")) {
                for (Category k : epg.categories) {
                    cat.setInt(1, k.id);
                    cat.setString(2, k.name);
                    cat.setString(3, k.icon);
                    cat.setInt(4, k.filter);
                    cat.executeUpdate();
                }
                for (Named g : epg.genres) {
                    gen.setInt(1, g.id);
                    gen.setString(2, g.name);
                    gen.executeUpdate();
                }
                Map<String, Integer> credits = new HashMap<>();
                for (Programme p : programmes) {
                    Slot s = p.slot;
                    prog.setLong(1, p.id);
                    prog.setString(2, p.channel.epgChannelId + "-" + p.start.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));
                    prog.setLong(3, p.channel.epgChannelId);
                    prog.setString(4, p.start.format(TIME));
                    prog.setString(5, p.stop.format(TIME));
                    prog.setString(6, s.title);
                    prog.setString(7, s.rating != null ? s.rating : p.channel.rating);
                    prog.setInt(8, s.category);
                    prog.setString(9, s.description);
                    prog.executeUpdate();
                    for (int g : s.genres != null ? s.genres : List.of(s.category)) {
                        hasGen.setLong(1, p.id);
                        hasGen.setInt(2, g);
                        hasGen.executeUpdate();
                    }
                    // "type:First Last"
                    for (String credit : s.credits) {
                        Integer id = credits.get(credit);
                        if (id == null) {
                            id = credits.size() + 1;
                            credits.put(credit, id);
                            String[] typeName = credit.split(":", 2);
                            String[] name = typeName[1].trim().split(" ", 2);
                            cred.setInt(1, id);
                            cred.setString(2, name[0]);
                            cred.setString(3, name.length > 1 ? name[1] : "");
                            cred.setString(4, typeName[0]);
                            cred.executeUpdate();
                        }
                        hasCred.setLong(1, p.id);
                        hasCred.setInt(2, id);
                        hasCred.executeUpdate();
                    }
                }
            }
            c.commit();
        }
    }
}
