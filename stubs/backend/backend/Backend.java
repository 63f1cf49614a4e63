/*
 * Requests are served from in-memory maps that the constructor seeds with services, packs,
 * helpers, clinics, doctors and generated PNG pictures. handle serves /storage/ paths straight
 * from the storage map and passes every other path, with its JSON body, to call. call first
 * answers the paths that need no login, then resolves the user from the body's token and answers
 * the rest. A path call does not know gets 404, and a thrown exception gets 500. handle, call and
 * the public test hooks lock the same instance, so all of them share one set of state.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own server (the backend behind R.string.url / site_url, which can't be
 * had): a small HTTPS server on this machine that keeps its state in memory. It serves the calls
 * the app makes (POST, JSON in and out, "error" the string "false" on success, else "true" with
 * "messages") and the pictures under GET /storage/. Sending an SMS is printing it ("SMS to ...").
 * Requests change status only through the app's calls or the public methods below, which stand
 * in for the helpers' and the clinics' side. Key: stubs/backend/localhost.p12 (self-signed,
 * localhost and 127.0.0.1); the app trusts its certificate, res/raw/server_cert.crt.
 */
public class Backend {
    public static final String[] SLOTS = {"6-8", "8-10", "10-12", "12-14", "14-16", "16-18", "18-20", "20-22", "22-24"};
    static final String[] DAYS = {"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه"};
    static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    static final int FEMALE_TAREFEH = 20000, TAXI_TAREFEH = 30000;
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String NO_USER = "لطفا ابتدا در برنامه ثبت نام کنید.";

    public static class User {
        public String codeMelli, mobile, userId, smsCode;
        public boolean confirmed;
        public int credit;
    }

    /** A patient profile (also a relative: add/update/delete-bastegan keep the same records). */
    public static class Bimar {
        public int seq;
        public User user;
        public String nesbat, codeMelli, mobile, name, family, gender, blood, birth, pic, city, tel, address, about;
    }

    public static class Pack {
        public int seq, tarefeh;
        public String name, lavazem;
    }

    public static class Service {
        public int seq, parent, type, tarefeh;
        public String name, shoar, tozihat;
        public Pack pack;
    }

    /** A helper (parastar) or a doctor: people the app shows with a picture. */
    public static class Person {
        public String id, name, family, mobile, code, officeTel, prefix, takhasos;
        public boolean female;
        public int clinicSeq;
        public List<Integer> services = new ArrayList<>();
        /** A doctor's weekly program: weekday (0 Saturday .. 6 Friday) to slots. */
        public Map<Integer, List<String>> program = new HashMap<>();
    }

    public static class Clinic {
        public int seq;
        public String name, address, board, tel;
        public double lat, lon;
    }

    /** One request (one detail each); KhedmatType 1 home, 2 counselling, 3 clinic booking. */
    public static class Req {
        public int reqSeq, reqDetailSeq, status, type, khedmatSeq, clinicSeq;
        public int price, khedmatTarefeh, femaleTarefeh, taxiTarefeh, packTarefeh;
        public User user;
        public Bimar bimar;
        public Pack pack;
        public LocalDateTime time;
        public String khedmatName, byFemale, byPack, priceType, saat, address, lat, lon, parastarId, nazar;
        public Integer emtiaz;
        /** Detail fields sent as they are instead of the computed ones (e.g. a tariff held as text). */
        public final Map<String, Object> sent = new HashMap<>();
    }

    final Map<String, User> users = new LinkedHashMap<>(), tokens = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final List<Bimar> bimars = new ArrayList<>();
    final Map<Integer, Service> services = new LinkedHashMap<>();
    final Map<String, Person> people = new LinkedHashMap<>();
    final Map<Integer, Clinic> clinics = new LinkedHashMap<>();
    final List<Req> reqs = new ArrayList<>();
    final Map<String, byte[]> storage = new HashMap<>();
    int nextBimar = 1, nextReq = 1, nextUser = 1001;
    int version = 1, mandatory = 0;
    String link, message = "";
    LocalDate today;
    boolean verbose;
    private HttpsServer server;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    public Backend() {
        seed();
    }

    // ---- start-up data ----

    void seed() {
        Pack p1 = pack(1, "پک تزریقات", "سرنگ، الکل، پنبه، چسب", 20000);
        Pack p2 = pack(2, "پک مراقبت", "دستکش، پد، ملحفه یکبار مصرف", 60000);
        service(1, 0, 1, "پرستاری در منزل", "مراقبت حرفه ای در کنار خانواده", "خدمات پرستاری توسط پرستاران مجرب در منزل شما", 0, null);
        service(2, 0, 1, "فیزیوتراپی در منزل", "حرکت دوباره", "جلسه فیزیوتراپی در منزل", 150000, null);
        service(3, 0, 1, "ویزیت پزشک در منزل", "پزشک بر بالین شما", "معاینه و ویزیت پزشک عمومی در منزل", 200000, null);
        service(5, 1, 1, "تزریقات", "", "تزریق عضلانی و وریدی", 50000, p1);
        service(6, 1, 1, "مراقبت از سالمند", "", "مراقبت از سالمندان در منزل", 0, null);
        service(7, 6, 1, "مراقبت روزانه سالمند", "", "مراقبت ۸ ساعته در روز", 300000, null);
        service(8, 6, 1, "مراقبت شبانه سالمند", "", "مراقبت ۱۲ ساعته در شب", 400000, p2);
        service(4, 0, 2, "مشاوره تغذیه", "تغذیه سالم", "مشاوره تلفنی با کارشناس تغذیه", 80000, null);
        service(9, 0, 2, "مشاوره روانشناسی", "آرامش ذهن", "مشاوره تلفنی با روانشناس", 100000, null);
        service(10, 0, 2, "مشاوره سبک زندگی", "زندگی بهتر", "مشاوره تلفنی سبک زندگی سالم", 70000, null);
        helper("101", "مریم", "احمدی", true, "09151110101", "P-101", 5, 7, 2);
        helper("102", "علی", "رضایی", false, "09151110102", "", 3, 8);
        clinic(1, "شفا", "مشهد، خیابان امام رضا، امام رضا ۱۲", "ساعات پذیرش: شنبه تا پنجشنبه", "05137001001", 36.2796, 59.6151);
        clinic(2, "سلامت", "مشهد، بلوار سجاد، سجاد ۱۴", "پذیرش فقط با نوبت قبلی", "05137002002", 36.3187, 59.5683);
        doctor("201", "رضا", "کریمی", "داخلی", 1, new int[] {0, 2, 4}, "8-10", "10-12", "16-18");
        doctor("202", "سارا", "محمدی", "زنان و زایمان", 1, new int[] {1, 3}, "10-12", "12-14", "18-20");
        doctor("203", "حسن", "نوری", "کودکان", 2, new int[] {0, 1, 2, 3, 4, 5}, "14-16", "16-18");
        doctor("204", "مهدی", "جعفری", "قلب و عروق", 2, new int[] {0, 3, 5}, "8-10", "20-22");
    }

    Pack pack(int seq, String name, String lavazem, int tarefeh) {
        Pack p = new Pack();
        p.seq = seq;
        p.name = name;
        p.lavazem = lavazem;
        p.tarefeh = tarefeh;
        return p;
    }

    void service(int seq, int parent, int type, String name, String shoar, String tozihat, int tarefeh, Pack pack) {
        Service s = new Service();
        s.seq = seq;
        s.parent = parent;
        s.type = type;
        s.name = name;
        s.shoar = shoar;
        s.tozihat = tozihat;
        s.tarefeh = tarefeh;
        s.pack = pack;
        services.put(seq, s);
        storage.put("khadamat/" + seq + ".png", png(0x2E7D32 + seq * 0x0A1B2C));
    }

    Person person(String id, String name, String family) {
        Person p = new Person();
        p.id = id;
        p.name = name;
        p.family = family;
        people.put(id, p);
        storage.put("parastar/" + id + ".png", png(0x1565C0 + Integer.parseInt(id) * 0x0F0A05));
        return p;
    }

    void helper(String id, String name, String family, boolean female, String mobile, String code, Integer... seqs) {
        Person p = person(id, name, family);
        p.female = female;
        p.mobile = mobile;
        p.code = code;
        p.officeTel = "0513800" + id;
        p.services.addAll(Arrays.asList(seqs));
    }

    void clinic(int seq, String name, String address, String board, String tel, double lat, double lon) {
        Clinic c = new Clinic();
        c.seq = seq;
        c.name = name;
        c.address = address;
        c.board = board;
        c.tel = tel;
        c.lat = lat;
        c.lon = lon;
        clinics.put(seq, c);
    }

    void doctor(String id, String name, String family, String takhasos, int clinic, int[] days, String... slots) {
        Person p = person(id, name, family);
        p.prefix = "دکتر";
        p.takhasos = takhasos;
        p.clinicSeq = clinic;
        for (int d : days) p.program.put(d, Arrays.asList(slots));
    }

    // ---- server ----

    public static void main(String[] args) throws Exception {
        Backend b = new Backend();
        b.verbose = true;
        b.start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Backend stand-in listening on https://127.0.0.1:" + b.port());
    }

    public synchronized Backend start(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "backend".toCharArray();
        try (InputStream in = keystore()) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    /** The keystore from stubs/backend/localhost.p12 (looked up from here upwards) or the classpath. */
    static InputStream keystore() throws IOException {
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/backend/localhost.p12");
            if (f.isFile()) return new FileInputStream(f);
        }
        InputStream in = Backend.class.getResourceAsStream("/localhost.p12");
        if (in == null) throw new IOException("stubs/backend/localhost.p12 not found");
        return in;
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/storage/")) {
                synchronized (this) {
                    out = storage.get(path.substring("/storage/".length()));
                }
                type = "image/png";
                if (out == null) {
                    code = 404;
                    out = new byte[0];
                }
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                @SuppressWarnings("unchecked")
                Map<String, Object> in = body.isBlank() ? new HashMap<>() : (Map<String, Object>) Json.parse(body);
                Map<String, Object> answer = call(path, in, "https://" + ex.getRequestHeaders().getFirst("Host"));
                if (answer == null) {
                    code = 404;
                    answer = err("آدرس نامعتبر است: " + path);
                }
                out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = Json.write(err("خطای سرور: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + path + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- the calls ----

    synchronized Map<String, Object> call(String path, Map<String, Object> in, String base) {
        User u = tokens.get(str(in, "token"));
        switch (path) {
            case "/khadamat/api/get-app-ver":
                return ok("AppVersion", obj("Version", version, "Link", link != null ? link : base + "/download/app.apk", "Mandatory", mandatory, "Message", message));
            case "/madadjoo/api/register":
            case "/madadjoo/api/register-by-sms-forgotten":
                return register(path.endsWith("forgotten"), digits(str(in, "CodeMelli")), digits(str(in, "Mobile")));
            case "/madadjoo/api/confirm-register":
            case "/madadjoo/api/confirm-register-by-sms-forgotten":
                return confirm(path.endsWith("forgotten"), digits(str(in, "CodeMelli")), digits(str(in, "Mobile")), digits(str(in, "securityHashClaim")));
            case "/khadamat/api/get-khedmat":
            case "/khadamat/api/get-khadamat":
                return khadamat(num(in, "type"), num(in, "khedmatseq"), str(in, "ParastarId"));
            case "/khadamat/api/get-khedmat-tarefeh":
                return tarefeh(in);
            case "/madadjoo/api/get-parastar-profilepic":
            case "/madadjoo/api/req-khedmat-list-details-getparastarpic":
                Person p = people.get(str(in, "ParastarId"));
                return p == null ? err("تصویری یافت نشد") : ok("madadkar_pic", "storage/parastar/" + p.id + ".png");
            case "/clinic/api/get-clinic-list":
                List<Object> cl = new ArrayList<>();
                for (Clinic c : clinics.values())
                    cl.add(obj("ClinicSeq", "" + c.seq, "ClinicName", "کلینیک " + c.name, "ClinicAddress", c.address, "ClinicLat", "" + c.lat, "ClinicLon", "" + c.lon));
                return ok("messages", "", "clinics", cl);
            case "/clinic/api/get-mj-drlist":
                return drList(in, u);
            case "/clinic/api/get-mj-drprg":
                return drPrg(in, u);
            default:
        }
        if (u == null)
            return path.startsWith("/madadjoo/") || path.startsWith("/request/") || path.startsWith("/clinic/") ? err(NO_USER) : null;
        switch (path) {
            case "/madadjoo/api/get-etebar-madadjoo":
                return ok("result", obj("Etebar", "" + u.credit));
            case "/madadjoo/api/get-invitation-info":
                return ok("UserId", u.userId, "messages", "");
            case "/request/api/get-mj-newreq":
                long n = reqs.stream().filter(r -> r.user == u && r.status <= 7).count();
                return n == 0 ? err("درخواست جدیدی ندارید") : ok("ReqCount", "" + n);
            case "/request/api/get-mj-finished-khadamat4emtiaz":
                for (Req r : reqs)
                    if (r.user == u && r.status == 10 && r.type != 3 && r.emtiaz == null) {
                        Person h = people.get(r.parastarId);
                        return ok("ReqSeq", "" + r.reqSeq, "ReqDetailSeq", "" + r.reqDetailSeq, "TarikhReq", r.time.format(DT),
                                "KhedmatName", r.khedmatName, "ParastarId", String.valueOf(r.parastarId),
                                "ParastarNameFamily", h == null ? "" : h.name + " " + h.family,
                                "ParastarPic", h == null ? "" : base + "/storage/parastar/" + h.id + ".png",
                                "BimarNameFamily", (nz(r.bimar.name) + " " + nz(r.bimar.family)).trim());
                    }
                return err("درخواست پایان یافته ای برای نظرسنجی وجود ندارد");
            case "/request/api/save-nazarsanji-mj": {
                Req r = findReq(u, in);
                int e = num(in, "Emtiaz");
                if (r == null || r.status != 10 || r.emtiaz != null) return err("این درخواست برای نظرسنجی نیست");
                if (e < 1 || e > 10) return err("لطفا ابتدا امتیاز مددکار را مشخص کنید.");
                r.emtiaz = e;
                r.nazar = str(in, "Nazar");
                return ok("messages", "نظر شما با موفقیت ثبت شد. سپاسگزاریم");
            }
            case "/madadjoo/api/req-khedmat":
                return reqKhedmat(u, in);
            case "/madadjoo/api/req-khedmat-list": {
                List<String> wanted = Arrays.asList(String.valueOf(str(in, "status")).split("\\s*,\\s*"));
                List<Object> l = new ArrayList<>();
                for (int i = reqs.size() - 1; i >= 0; i--) {
                    Req r = reqs.get(i);
                    if (r.user == u && wanted.contains("" + r.status))
                        l.add(obj("ReqDetailSeq", "" + r.reqDetailSeq, "ReqSeq", "" + r.reqSeq, "KhedmatName", r.khedmatName,
                                "ParastarName", who(r)[0], "ParastarFamily", who(r)[1], "Status", "" + r.status,
                                "KhedmatType", "" + r.type, "TarikhReq", r.time.format(DT)));
                }
                return ok("messages", "", "requests", l);
            }
            case "/madadjoo/api/req-khedmat-list-details": {
                Req r = findReq(u, in);
                return r == null ? err("درخواست یافت نشد") : ok("messages", "", "request_details", List.of(details(r)));
            }
            case "/madadjoo/api/req-khedmat-list-details-cancel-req":
                return cancel(findReq(u, in));
            case "/madadjoo/api/get-profiles-list": {
                List<Object> l = new ArrayList<>();
                for (Bimar b : profiles(u.mobile))
                    l.add(obj("UserId", u.userId, "BimarSeq", "" + b.seq, "BimarNesbat", b.nesbat, "CodeMelli", b.codeMelli,
                            "Mobile", b.mobile, "Name", b.name, "Family", b.family, "Gender", b.gender, "GoroohKhoon", b.blood,
                            "TarikhTavalod", b.birth, "ProfilePic", b.pic, "CityName", b.city, "HomeTel", b.tel,
                            "HomeAddress", b.address, "AboutBimar", b.about));
                return ok("messages", "", "profiles_list", l);
            }
            case "/madadjoo/api/add-profile":
            case "/madadjoo/api/add-bastegan":
            case "/madadjoo/api/update-profile-details":
            case "/madadjoo/api/update-bastegan": {
                Bimar b = path.contains("add-") ? newBimar(u) : findBimar(u, in);
                if (b == null) return err("پروفایل یافت نشد");
                String[] keys = {"BimarNesbat", "CodeMelli", "Mobile", "Name", "Family", "Gender", "GoroohKhoon", "TarikhTavalod", "CityName", "HomeTel", "HomeAddress", "AboutBimar"};
                String[] v = new String[keys.length];
                for (int i = 0; i < keys.length; i++) v[i] = in.containsKey(keys[i]) ? str(in, keys[i]) : null;
                b.nesbat = or(v[0], b.nesbat); b.codeMelli = or(v[1], b.codeMelli); b.mobile = or(v[2], b.mobile);
                b.name = or(v[3], b.name); b.family = or(v[4], b.family); b.gender = or(v[5], b.gender);
                b.blood = or(v[6], b.blood); b.birth = or(v[7], b.birth); b.city = or(v[8], b.city);
                b.tel = or(v[9], b.tel); b.address = or(v[10], b.address); b.about = or(v[11], b.about);
                String pic = str(in, "ProfilePic");
                if (pic != null && !pic.isBlank()) {
                    b.pic = "profiles/" + b.seq + ".png";
                    storage.put(b.pic, Base64.getMimeDecoder().decode(pic));
                }
                return ok("messages", path.contains("add-") ? "پروفایل با موفقیت ثبت شد" : "تغییرات پروفایل ذخیره شد", "info", info(b));
            }
            case "/madadjoo/api/delete-profile":
            case "/madadjoo/api/delete-bastegan": {
                Bimar b = findBimar(u, in);
                if (b == null) return err("پروفایل یافت نشد");
                if ("خودم".equals(b.nesbat)) return err("هر کاربر باید یک پروفایل خودم داشته باشد و امکان حذف این پروفایل وجود ندارد.");
                bimars.remove(b);
                return ok("messages", "پروفایل حذف شد", "info", info(b));
            }
            case "/clinic/api/set-mj-drprg":
                return setDrPrg(in, u);
            default:
                return null;
        }
    }

    Map<String, Object> register(boolean forgotten, String codeMelli, String mobile) {
        if (codeMelli.isEmpty() || mobile.isEmpty()) return err("لطفا کد ملی و شماره موبایل را وارد کنید");
        User u = users.get(mobile);
        if (forgotten && (u == null || !u.confirmed || !u.codeMelli.equals(codeMelli)))
            return err("کاربری با این کد ملی و شماره موبایل ثبت نشده است");
        if (u != null && !u.codeMelli.equals(codeMelli))
            return err("این شماره موبایل با کد ملی دیگری ثبت شده است");
        if (u == null) {
            u = new User();
            u.codeMelli = codeMelli;
            u.mobile = mobile;
            u.userId = "" + nextUser++;
            users.put(mobile, u);
        }
        u.smsCode = String.valueOf(10000 + random.nextInt(90000));
        sms.put(mobile, u.smsCode);
        System.out.println("SMS to " + mobile + ": " + u.smsCode);
        return ok("messages", "کد تایید برای شما پیامک شد");
    }

    Map<String, Object> confirm(boolean forgotten, String codeMelli, String mobile, String code) {
        User u = users.get(mobile);
        String fail = null;
        if (u == null || !u.codeMelli.equals(codeMelli) || (forgotten && !u.confirmed))
            fail = "کاربری با این مشخصات یافت نشد";
        else if (code.isEmpty()) // B_signup_code's "try again" link confirms without a code: send a new one
            fail = (String) register(forgotten, codeMelli, mobile).get("messages");
        else if (u.smsCode == null || !u.smsCode.equals(code))
            fail = "کد وارد شده صحیح نمی باشد";
        if (fail != null) return obj("error", "true", "messages", fail, "result", obj("messages", fail));
        u.smsCode = null;
        String token = confirmUser(u);
        return ok("messages", "", "result", obj("messages", "خوش آمدید", "token", token));
    }

    String confirmUser(User u) {
        u.confirmed = true;
        if (profiles(u.mobile).stream().noneMatch(b -> "خودم".equals(b.nesbat))) {
            Bimar b = newBimar(u);
            b.nesbat = "خودم";
            b.codeMelli = u.codeMelli;
            b.mobile = u.mobile;
        }
        byte[] t = new byte[16];
        random.nextBytes(t);
        StringBuilder token = new StringBuilder();
        for (byte x : t) token.append(String.format("%02x", x));
        tokens.put(token.toString(), u);
        return token.toString();
    }

    Map<String, Object> item(Service s) {
        boolean hasChild = services.values().stream().anyMatch(c -> c.parent == s.seq);
        return obj("KhedmatName", s.name, "KhedmatShoar", s.shoar, "KhedmatTozihat", s.tozihat,
                "PackName", s.pack == null ? null : s.pack.name, "KhedmatPic", "khadamat/" + s.seq + ".png",
                "HasChild", hasChild ? "1" : "0", "KhedmatSeq", "" + s.seq, "KhedmatSeqParent", "" + s.parent,
                "PackSeq", s.pack == null ? "0" : "" + s.pack.seq);
    }

    Map<String, Object> khadamat(int type, int parent, String parastarId) {
        List<Object> l = new ArrayList<>();
        if (type == 3) {
            Person h = people.get(parastarId);
            if (h == null || h.services.isEmpty()) return err("مددکار مورد نظر یافت نشد");
            for (int seq : h.services) l.add(item(services.get(seq)));
        } else {
            for (Service s : services.values())
                if (s.type == type && s.parent == Math.max(parent, 0)) l.add(item(s));
        }
        return l.isEmpty() ? err("خدمتی یافت نشد") : ok("message", "", "khadamat", l);
    }

    /** Prices of one service: [khedmat, female, taxi, pack]. */
    int[] prices(Service s, String byFemale, String byPack) {
        return new int[] {s.tarefeh, "1".equals(byFemale) ? FEMALE_TAREFEH : 0, s.type == 1 ? TAXI_TAREFEH : 0,
                "1".equals(byPack) && s.pack != null ? s.pack.tarefeh : 0};
    }

    Service leaf(int seq) {
        Service s = services.get(seq);
        return s == null || services.values().stream().anyMatch(c -> c.parent == seq) ? null : s;
    }

    Map<String, Object> tarefeh(Map<String, Object> in) {
        Service s = leaf(num(in, "KhedmatSeq"));
        if (s == null) return err("خدمت مورد نظر یافت نشد");
        int[] p = prices(s, str(in, "ByFemale"), str(in, "ByPack"));
        int khedmat = p[0] + p[1] + p[2];
        return ok("messages", "", "KhedmatTarefeh", khedmat, "PackTarefeh", p[3], "AllTarefeh", khedmat + p[3]);
    }

    Map<String, Object> reqKhedmat(User u, Map<String, Object> in) {
        Bimar b = findBimar(u, in);
        if (b == null) return err("لطفا بیمار را انتخاب کنید");
        Service s = leaf(num(in, "KhedmatSeq"));
        if (s == null) return err("خدمت مورد نظر یافت نشد");
        String parastarId = str(in, "ParastarId");
        if (parastarId != null && !people.containsKey(parastarId)) parastarId = null;
        LocalDateTime time;
        try {
            String[] d = digits(str(in, "Date")).split("[/-]");
            int y = Integer.parseInt(d[0]), m = Integer.parseInt(d[1]), day = Integer.parseInt(d[2]);
            LocalDate date = y < 1700 ? toGregorian(y, m, day) : LocalDate.of(y, m, day);
            String t = digits(str(in, "Time"));
            time = date.atTime(t.contains(":") ? LocalTime.parse(t.length() == 4 ? "0" + t : t) : LocalTime.of(Integer.parseInt(t), 0));
        } catch (RuntimeException e) {
            return err("تاریخ یا ساعت درخواست معتبر نیست");
        }
        String priceType = "0".equals(str(in, "PriceType")) ? "0" : "1";
        int[] p = prices(s, str(in, "ByFemale"), str(in, "ByPack"));
        int all = p[0] + p[1] + p[2] + p[3];
        if (priceType.equals("0") && u.credit < all) return err("اعتبار شما کافی نیست. لطفا اعتبار خود را افزایش دهید یا نقدی پرداخت کنید.");
        if (priceType.equals("0")) u.credit -= all;
        Req r = newReq(u, b, s.type, time);
        r.khedmatSeq = s.seq;
        r.khedmatName = s.name;
        r.byFemale = "1".equals(str(in, "ByFemale")) ? "1" : "0";
        r.byPack = p[3] > 0 ? "1" : "0";
        r.pack = s.pack;
        r.khedmatTarefeh = p[0];
        r.femaleTarefeh = p[1];
        r.taxiTarefeh = p[2];
        r.packTarefeh = p[3];
        r.price = all;
        r.priceType = priceType;
        r.saat = time.toLocalTime().toString();
        r.address = str(in, "Address");
        r.lat = str(in, "Lat");
        r.lon = str(in, "Lon");
        r.parastarId = parastarId;
        return ok("messages", "درخواست شما با موفقیت ثبت شد", "ReqSeq", "" + r.reqSeq);
    }

    Req newReq(User u, Bimar b, int type, LocalDateTime time) {
        Req r = new Req();
        r.reqSeq = nextReq++;
        r.reqDetailSeq = 1000 + r.reqSeq;
        r.user = u;
        r.bimar = b;
        r.type = type;
        r.time = time;
        r.byFemale = r.byPack = "0";
        r.priceType = "1";
        reqs.add(r);
        return r;
    }

    /** The helper's name and family, or for a clinic booking the clinic and the doctor. */
    String[] who(Req r) {
        Person h = people.get(r.parastarId);
        if (h == null) return new String[] {null, null};
        if (r.type == 3) return new String[] {clinics.get(r.clinicSeq).name, "- " + h.prefix + " " + h.name + " " + h.family};
        return new String[] {h.name, h.family};
    }

    Map<String, Object> details(Req r) {
        Person h = people.get(r.parastarId);
        Clinic c = clinics.get(r.clinicSeq);
        String tel = c != null ? c.tel : h != null ? h.mobile : null;
        Map<String, Object> d = obj("ReqSeq", "" + r.reqSeq, "ReqDetailSeq", "" + r.reqDetailSeq, "KhedmatType", "" + r.type,
                "OfficeTel", c != null ? c.tel : h != null ? h.officeTel : null, "ParastarMobile", tel,
                "ByFemale", r.byFemale, "ByPack", r.byPack, "EmtiazByBimar", r.emtiaz == null ? null : "" + r.emtiaz,
                "KhedmatName", r.khedmatName, "KhedmatTarefeh", "" + r.khedmatTarefeh,
                "PackName", r.pack == null ? null : r.pack.name, "PackLavazem", r.pack == null ? null : r.pack.lavazem,
                "PackTarefeh", "" + r.packTarefeh, "ParastarId", r.parastarId, "SaatReq", r.saat, "Status", "" + r.status,
                "TarikhReq", r.time.format(DT), "FemaleTarefeh", "" + r.femaleTarefeh, "TaxiTarefeh", "" + r.taxiTarefeh,
                "ParastarName", who(r)[0], "ParastarFamily", who(r)[1], "ParastarCodePersonnely", h == null || h.code == null ? "" : h.code,
                "BimarNesbat", nz(r.bimar.nesbat), "BimarName", nz(r.bimar.name), "BimarFamily", nz(r.bimar.family),
                "PriceType", r.priceType, "Price", "" + r.price, "BimarAddress", r.address, "BimarLat", r.lat, "BimarLon", r.lon);
        d.putAll(r.sent);
        return d;
    }

    Map<String, Object> cancel(Req r) {
        int[][] next = {{0, 14}, {1, 15}, {5, 15}, {2, 16}, {6, 16}, {3, 17}, {4, 17}, {7, 22}};
        if (r == null) return err("درخواست یافت نشد");
        for (int[] t : next)
            if (t[0] == r.status) {
                r.status = t[1];
                if (r.priceType.equals("0")) r.user.credit += r.price;
                return ok("messages", r.type == 3 ? "نوبت کلینیک شما لغو شد" : "درخواست شما لغو شد");
            }
        return err("امکان لغو این درخواست وجود ندارد");
    }

    Map<String, Object> drList(Map<String, Object> in, User u) {
        int clinic = num(in, "ClinicSeq");
        String search = str(in, "search") == null ? "" : str(in, "search").trim();
        String fav = str(in, "is_favorite");
        double lat = dbl(str(in, "BimarLat")), lon = dbl(str(in, "BimarLon"));
        List<Person> l = new ArrayList<>();
        for (Person d : people.values())
            if (d.takhasos != null && (clinic <= 0 || d.clinicSeq == clinic)
                    && (search.isEmpty() || (d.name + " " + d.family + " " + d.takhasos).contains(search))
                    && (fav == null || fav.isEmpty() || reqs.stream().anyMatch(r -> r.user == u && u != null && r.type == 3 && d.id.equals(r.parastarId))))
                l.add(d);
        if ("1".equals(str(in, "sort"))) l.sort(Comparator.comparing((Person d) -> d.family));
        if ("2".equals(str(in, "sort"))) l.sort(Comparator.comparingDouble(d -> km(lat, lon, clinics.get(d.clinicSeq))));
        List<Object> out = new ArrayList<>();
        for (Person d : l)
            out.add(obj("drId", d.id, "drPrefix", d.prefix, "Name", d.name, "Family", d.family, "Takhasos", d.takhasos,
                    "ClinicSeq", "" + d.clinicSeq, "ClinicName", "کلینیک " + clinics.get(d.clinicSeq).name,
                    "Distance", String.format(java.util.Locale.US, "%.1f", km(lat, lon, clinics.get(d.clinicSeq)))));
        return ok("messages", "", "drs", out);
    }

    static double km(double lat, double lon, Clinic c) {
        double dLat = Math.toRadians(c.lat - lat), dLon = Math.toRadians(c.lon - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(c.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    LocalDate today() {
        return today != null ? today : LocalDate.now();
    }

    /** Saturday of the week whichWeek weeks from the current one (weeks run Saturday to Friday). */
    LocalDate saturday(int whichWeek) {
        LocalDate t = today();
        return t.minusDays((t.getDayOfWeek().getValue() + 1) % 7).plusWeeks(whichWeek);
    }

    static int weekday(LocalDate d) {
        return (d.getDayOfWeek().getValue() + 1) % 7;
    }

    boolean taken(Person dr, LocalDate date, String saat, User except) {
        return reqs.stream().anyMatch(r -> r.type == 3 && dr.id.equals(r.parastarId) && r.user != except
                && (r.status == 7 || r.status == 10) && r.time.toLocalDate().equals(date) && saat.equals(r.saat));
    }

    Map<String, Object> drPrg(Map<String, Object> in, User u) {
        Person dr = people.get(str(in, "drId"));
        if (dr == null || dr.takhasos == null) return err("پزشک مورد نظر یافت نشد");
        Clinic c = clinics.get(dr.clinicSeq);
        LocalDate sat = saturday(num(in, "whichWeek"));
        List<Object> week = new ArrayList<>(), prg = new ArrayList<>(), reserved = new ArrayList<>(), mine = new ArrayList<>();
        for (int w = 0; w < 7; w++) {
            LocalDate d = sat.plusDays(w);
            int[] j = toJalali(d);
            String ymd = String.format("%04d/%02d/%02d", j[0], j[1], j[2]);
            week.add(obj("Tarikh_Miladi", d.toString(), "TarikhShamsiNumeric", ymd.replace("/", ""),
                    "TarikhShamsiShortFull", DAYS[w] + " " + ymd, "MonthName", MONTHS[j[1] - 1], "DayName", DAYS[w]));
            for (String saat : dr.program.getOrDefault(w, List.of()))
                prg.add(obj("prgTarikh", d.toString(), "prgSaat", saat, "prgCount", "1"));
        }
        for (Req r : reqs)
            if (r.type == 3 && dr.id.equals(r.parastarId) && !r.time.toLocalDate().isBefore(sat) && r.time.toLocalDate().isBefore(sat.plusDays(7))) {
                Map<String, Object> slot = obj("TarikhReq", r.time.format(DT), "SaatReq", r.saat);
                if (r.user == u && u != null && r.status == 7) mine.add(slot);
                else if (r.user != u && (r.status == 7 || r.status == 10)) reserved.add(slot);
            }
        LocalDateTime now = today().atTime(LocalTime.now().withNano(0));
        return ok("messages", "", "now", now.format(DT),
                "ClinicBoard", List.of(obj("ClinicBoard", c.board, "ClinicAddress", c.address, "ClinicLat", "" + c.lat, "ClinicLon", "" + c.lon)),
                "weekTarikh", week, "Program", prg, "Reserved", reserved, "myReserved", mine);
    }

    Map<String, Object> setDrPrg(Map<String, Object> in, User u) {
        Person dr = people.get(str(in, "drId"));
        if (dr == null || dr.takhasos == null) return err("پزشک مورد نظر یافت نشد");
        List<?> dates, week;
        try {
            dates = (List<?>) Json.parse(str(in, "weekTarikh"));
            week = (List<?>) Json.parse(str(in, "week"));
        } catch (RuntimeException e) {
            return err("اطلاعات هفته نامعتبر است");
        }
        List<LocalDate> days = new ArrayList<>();
        List<Object[]> wanted = new ArrayList<>();
        for (int w = 0; w < Math.min(dates.size(), week.size()); w++) {
            LocalDate d;
            try {
                d = LocalDate.parse(String.valueOf(((List<?>) dates.get(w)).get(0)));
            } catch (RuntimeException e) {
                continue;
            }
            days.add(d);
            List<?> row = (List<?>) week.get(w);
            for (int k = 1; k < row.size() && k <= SLOTS.length; k++)
                if ("-2".equals(String.valueOf(row.get(k)))) wanted.add(new Object[] {d, SLOTS[k - 1]});
        }
        if (wanted.size() > 2) return err("در یک هفته نمیتوانید بیش از دو نوبت برای خود رزرو کنید.");
        List<Req> mine = new ArrayList<>();
        for (Req r : reqs)
            if (r.user == u && r.type == 3 && r.status == 7 && dr.id.equals(r.parastarId) && days.contains(r.time.toLocalDate())) mine.add(r);
        for (Object[] s : wanted) {
            LocalDate d = (LocalDate) s[0];
            if (!dr.program.getOrDefault(weekday(d), List.of()).contains(s[1]) || taken(dr, d, (String) s[1], u))
                return err("نوبت " + DAYS[weekday(d)] + " ساعت " + s[1] + " قابل رزرو نیست.");
        }
        for (Req r : mine)
            if (wanted.stream().noneMatch(s -> s[0].equals(r.time.toLocalDate()) && s[1].equals(r.saat))) r.status = 22;
        for (Object[] s : wanted)
            if (mine.stream().noneMatch(r -> r.status == 7 && s[0].equals(r.time.toLocalDate()) && s[1].equals(r.saat)))
                book(u, dr, (LocalDate) s[0], (String) s[1]);
        return ok("messages", "نوبت های شما با موفقیت ثبت شد.");
    }

    Req book(User u, Person dr, LocalDate date, String saat) {
        Bimar self = profiles(u.mobile).stream().filter(b -> "خودم".equals(b.nesbat)).findFirst().orElse(null);
        Req r = newReq(u, self != null ? self : newBimar(u), 3, date.atTime(Integer.parseInt(saat.split("-")[0]), 0));
        Clinic c = clinics.get(dr.clinicSeq);
        r.khedmatName = "نوبت کلینیک " + dr.takhasos;
        r.status = 7;
        r.saat = saat;
        r.parastarId = dr.id;
        r.clinicSeq = c.seq;
        r.address = c.address;
        r.lat = "" + c.lat;
        r.lon = "" + c.lon;
        return r;
    }

    // ---- lookups and small helpers ----

    Req findReq(User u, Map<String, Object> in) {
        for (Req r : reqs)
            if (r.user == u && ("" + r.reqSeq).equals(str(in, "ReqSeq")) && ("" + r.reqDetailSeq).equals(str(in, "ReqDetailSeq"))) return r;
        return null;
    }

    Bimar findBimar(User u, Map<String, Object> in) {
        for (Bimar b : bimars)
            if (b.user == u && ("" + b.seq).equals(str(in, "BimarSeq"))) return b;
        return null;
    }

    Bimar newBimar(User u) {
        Bimar b = new Bimar();
        b.seq = nextBimar++;
        b.user = u;
        bimars.add(b);
        return b;
    }

    static Map<String, Object> info(Bimar b) {
        return obj("Name", b.name, "Family", b.family, "CodeMelli", b.codeMelli, "Mobile", b.mobile, "BimarNesbat", b.nesbat, "BimarSeq", "" + b.seq);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("error", "false");
        m.putAll(obj(kv));
        return m;
    }

    static Map<String, Object> err(String message) {
        return obj("error", "true", "messages", message, "message", message);
    }

    static String str(Map<String, Object> in, String key) {
        Object v = in.get(key);
        return v == null ? null : v.toString();
    }

    static int num(Map<String, Object> in, String key) {
        try {
            return Integer.parseInt(digits(str(in, key)).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static String or(String value, String old) {
        return value != null ? value : old;
    }

    /** Persian and Arabic-Indic digits to ASCII; null to "". */
    static String digits(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray())
            b.append(c >= '۰' && c <= '۹' ? (char) ('0' + c - '۰') : c >= '٠' && c <= '٩' ? (char) ('0' + c - '٠') : c);
        return b.toString().trim();
    }

    // ---- Solar Hijri dates: days counted from 1 Farvardin 1403 (2024-03-20), 33-year leap rule ----

    static final LocalDate NOWRUZ_1403 = LocalDate.of(2024, 3, 20);

    static int yearLength(int jy) {
        return Math.floorMod(25 * jy + 11, 33) < 8 ? 366 : 365;
    }

    /** {year, month 1-12, day} of a Gregorian date. */
    public static int[] toJalali(LocalDate date) {
        long days = date.toEpochDay() - NOWRUZ_1403.toEpochDay();
        int y = 1403;
        while (days < 0) days += yearLength(--y);
        while (days >= yearLength(y)) days -= yearLength(y++);
        int d = (int) days;
        return d < 186 ? new int[] {y, d / 31 + 1, d % 31 + 1} : new int[] {y, (d - 186) / 30 + 7, (d - 186) % 30 + 1};
    }

    public static LocalDate toGregorian(int jy, int jm, int jd) {
        if (jm < 1 || jm > 12 || jd < 1 || jd > (jm <= 6 ? 31 : 30)) throw new IllegalArgumentException("bad date");
        long days = (jm <= 6 ? (jm - 1) * 31 : 186 + (jm - 7) * 30) + jd - 1;
        for (int y = 1403; y < jy; y++) days += yearLength(y);
        for (int y = 1403; y > jy; y--) days -= yearLength(y - 1);
        return NOWRUZ_1403.plusDays(days);
    }

    // ---- pictures: a filled circle on a light background, written as PNG ----

    static byte[] png(int rgb) {
        int size = 96;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    int dx = x - size / 2, dy = y - size / 2;
                    int c = dx * dx + dy * dy < (size / 2 - 4) * (size / 2 - 4) ? rgb : 0xF0F0F0;
                    raw.write(c >> 16 & 255);
                    raw.write(c >> 8 & 255);
                    raw.write(c & 255);
                }
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(raw.toByteArray());
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---- test hooks (the helpers', the clinics' and the SMS gateway's side) ----

    /** The last SMS code sent to this mobile, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return sms.get(mobile);
    }

    /** Registers and confirms a user at once (as sign-up plus the right code would) and returns a new token. */
    public synchronized String addUser(String codeMelli, String mobile) {
        User u = users.get(mobile);
        if (u == null) {
            register(false, codeMelli, mobile);
            u = users.get(mobile);
        }
        u.smsCode = null;
        return confirmUser(u);
    }

    public synchronized User user(String mobile) {
        return users.get(mobile);
    }

    public synchronized void setCredit(String mobile, int credit) {
        users.get(mobile).credit = credit;
    }

    public synchronized int credit(String mobile) {
        return users.get(mobile).credit;
    }

    /** What get-app-ver answers (link null: base url + "/download/app.apk"; message "": the app's own text). */
    public synchronized void setVersion(int version, String link, int mandatory, String message) {
        this.version = version;
        this.link = link;
        this.mandatory = mandatory;
        this.message = message;
    }

    /** Makes "today" a fixed date for the clinic weeks (null: the real date). */
    public synchronized void setToday(LocalDate date) {
        today = date;
    }

    /** The user's patient profiles and relatives. */
    public synchronized List<Bimar> profiles(String mobile) {
        List<Bimar> l = new ArrayList<>();
        for (Bimar b : bimars)
            if (b.user.mobile.equals(mobile)) l.add(b);
        return l;
    }

    /** A request of the user (status 0, cash, no pack, for the user's own profile) for tomorrow 10:00; returns its ReqSeq. */
    public synchronized int addRequest(String mobile, int khedmatSeq) {
        User u = users.get(mobile);
        Service s = leaf(khedmatSeq);
        Bimar self = profiles(mobile).stream().filter(b -> "خودم".equals(b.nesbat)).findFirst().orElse(null);
        Req r = newReq(u, self != null ? self : newBimar(u), s.type, today().plusDays(1).atTime(10, 0));
        int[] p = prices(s, "0", "0");
        r.khedmatSeq = s.seq;
        r.khedmatName = s.name;
        r.pack = s.pack;
        r.khedmatTarefeh = p[0];
        r.taxiTarefeh = p[2];
        r.price = p[0] + p[2];
        r.saat = "10:00";
        r.address = "مشهد، خیابان نمونه";
        r.lat = "36.2914";
        r.lon = "59.5842";
        return r.reqSeq;
    }

    /** A clinic booking (status 7) of this user with the doctor at date and slot (e.g. "8-10"); returns its ReqSeq. */
    public synchronized int book(String mobile, String drId, LocalDate date, String saat) {
        return book(users.get(mobile), people.get(drId), date, saat).reqSeq;
    }

    public synchronized Req request(int reqSeq) {
        return reqs.stream().filter(r -> r.reqSeq == reqSeq).findFirst().orElse(null);
    }

    public synchronized List<Req> requests(String mobile) {
        List<Req> l = new ArrayList<>();
        for (Req r : reqs)
            if (r.user.mobile.equals(mobile)) l.add(r);
        return l;
    }

    /** The helper's (or clinic's) side moves a request to another status (see madadkar's status texts). */
    public synchronized void setStatus(int reqSeq, int status) {
        request(reqSeq).status = status;
    }

    /** Assigns a helper (e.g. "101") to the request; the status stays as it is (see setStatus). */
    public synchronized void assignHelper(int reqSeq, String parastarId) {
        request(reqSeq).parastarId = parastarId;
    }

    /** The helper has finished the service: status 10, waiting for the user's rating. */
    public synchronized void finish(int reqSeq) {
        request(reqSeq).status = 10;
    }
}
