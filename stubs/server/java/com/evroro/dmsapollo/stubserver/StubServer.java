/*
 * Runs an in-memory HTTP server that answers the app's sync endpoints from JSON tables. The
 * constructor fills three lookup maps keyed by lowercased path: table downloads, row uploads, and
 * special handlers computed from the tables. handle routes each request through these maps after
 * the down, image and token checks. Use start rather than the private constructor, because start
 * loads the tables through reset before the server listens. Request handling and the public
 * accessors are synchronized on the server, so tables, tokens and currentUser change one request
 * at a time.
 */
package com.evroro.dmsapollo.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in for the company's sync server, which cannot be had: a small HTTP server on 127.0.0.1
 * that answers every endpoint of api/EndPoints. It keeps its tables in memory, seeded from
 * stubs/server/data/&lt;Table&gt;.json (a JSON array of rows whose keys are the JSON keys the app
 * reads; "{today-3}", "{dow+1}", "{year}", "{month}" there stand for dates of the day the data
 * is loaded). Downloads are filtered by the request's query parameters, uploads are stored (upsert
 * by the row's key columns) and served back by later downloads.
 * Start: java ... com.evroro.dmsapollo.stubserver.StubServer &lt;port&gt; [dataDir]; the app is
 * pointed at it with -Ddmsapollo.api=http://127.0.0.1:&lt;port&gt;/.
 */
public class StubServer {

    /**
     * A table download: the rows of table under the wrapper key. params maps a query parameter to
     * the column it filters ("" = not a filter, "From..To" = a date within the two columns,
     * "@UserCode" = the column UserCode against the user of the latest token); by default a
     * parameter filters the column of its name. A row without the column is not filtered out.
     */
    private record Download(String key, String table, String params, boolean token) { }

    /**
     * An upload: the rows under listKey ("" = the body itself) go to table, replacing the row with
     * the same key columns. renames gives "From=To" key renames to the names the download uses.
     */
    private record Upload(String listKey, String table, String keys, String renames, boolean token) { }

    private interface Special {
        Object answer(Map<String, String> query, JsonObject body) throws IOException;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Matches {today}, {dow}, {year} or {month} with an optional signed day offset, as in
     * {today-3}; only today and dow use the offset.
     */
    private static final Pattern DATE_TOKEN = Pattern.compile("\\{(today|dow|year|month)([+-]\\d+)?}");

    private final Map<String, Download> downloads = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, Special> specials = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    private final Path dataDir;
    private HttpServer http;
    private String currentUser = "";
    private boolean down;

    private StubServer(Path dataDir) {
        this.dataDir = dataDir;
        get("api/categorySync/GetTableNotice", "Notifications", "Notice", "VisitDate=FromDate..ToDate");
        get("api/CategorySync/GetTableCustomerWithSalesman", "Customers", "Customer", "");
        get("api/categorysync/GetTableCustomerGroup", "CustomerGroups", "CustomerGroup", "");
        get("api/categorysync/GetTableSalesRoute", "SalesRoute", "SalesRoute", "");
        get("api/categorysync/GetTableRouteDetail", "RouteDetail", "RouteDetail", "VisitDate=");
        get("api/CategorySync/GetTableProvince", "Provinces", "Province", "");
        get("api/CategorySync/GetTableDistrict", "Districts", "District", "");
        get("api/CategorySync/GetTableWard", "Wards", "Ward", "");
        get("api/CategorySync/GetTableChannel", "Channels", "Channel", "");
        get("api/CategorySync/GetTableOutletPicsTracking", "OPTs", "OutletPicsTracking", "");
        get("api/CategorySync/GetTableProduct", "Products", "Product", "");
        get("api/CategorySync/GetTableProductGroup", "ProductGroups", "ProductGroup", "");
        get("api/CategorySync/GetTableUnitConversion", "UnitConversions", "UnitConversion", "");
        get("api/CategorySync/GetTableSalesPriceApplyFor", "SalesPriceApplyFor", "SalesPriceApplyFor", "");
        get("api/CategorySync/GetTableTypeOfShoot", "TypeOfShoots", "TypeOfShoot", "");
        get("api/CategorySync/GetTableDisplayHeader", "DisplayHeaders", "DisplayHeader", "");
        get("api/CategorySync/GetTableDisplayDetail_v1", "results", "DisplayDetail", "");
        get("api/CategorySync/GetTableReason", "Reasons", "Reason", "");
        get("api/CategorySync/GetTableWhseLoc", "WhseLocs", "WhseLoc", "");
        get("api/CategorySync/GetTableTax", "Taxes", "Tax", "");
        get("api/categorysync/GetTableOrder", "Orders", "Order", "");
        get("api/categorysync/GetTableOrderDetail", "OrderDetails", "OrderDetail", "");
        get("api/CategorySync/GetTableOM_NoOrder", "NoOrders", "OM_NoOrder", "");
        get("api/CategorySync/GetTableConfiguration", "Configurations", "Configurations", "@UserCode");
        get("api/CategorySync/GetTableOM_POSM_RegistStore", "OM_POSM_Regists", "OM_POSM_Regist", "");
        get("api/CategorySync/GetTableDiscount", "Discounts", "Discount", "");
        get("api/CategorySync/GetTableDiscSeq", "DiscSeqs", "DiscSeq", "");
        get("api/CategorySync/GetTableDiscBreak", "DiscBreaks", "DiscBreak", "");
        get("api/CategorySync/GetTableDiscFreeItem", "DiscFreeItems", "DiscFreeItem", "");
        get("api/CategorySync/GetTableDiscItem", "DiscItems", "DiscItem", "");
        get("api/CategorySync/GetTableDiscItemClass", "DiscItemClasses", "DiscItemClass", "");
        get("api/CategorySync/GetTableDiscCust", "DiscCusts", "DiscCust", "");
        get("api/CategorySync/GetTableDiscCustClass", "DiscCustClasses", "DiscCustClass", "");
        get("api/CategorySync/GetTableDiscCpny", "DiscCpnys", "DiscCpny", "");
        get("api/CategorySync/GetTableOM_DiscSetup", "OM_DiscSetups", "OM_DiscSetup", "VisitDate=StartDate..EndDate");
        get("api/CategorySync/GetTableSI_Cycle", "SI_Cycles", "SI_Cycle", "");
        get("api/CategorySync/GetTableSI_WeekCycle", "SI_WeekCycle", "SI_WeekCycle", "");
        get("api/CategorySync/GetCustNoOrder", "CustNoOrders", "CustNoOrder", "");
        get("api/CategorySync/getItemSite", "ItemSites", "ItemSite", "");
        get("api/CategorySync/GetCustomerInfoRevenue", "CustomerInfoRevenues", "CustomerInfo", "");
        get("api/CategorySync/GetOrderSaleman", "OrderSalemans", "OrderSalesman", "salemancode=Salesman");
        get("api/CategorySync/GetFrequencyStores", "Frequencies", "Frequency", "");
        get("api/CategorySync/GetKPI_Overviews", "KPI_Overviews", "KPI_Overview", "");
        get("api/CategorySync/GetKPI_Reports", "KPI_Reports", "KPI_Report", "");
        get("api/CategorySync/GetListStepConfig", "StepConfigs", "StepConfig", "@UserCode");
        get("api/CategorySync/GetListSellOut", "ReportSellOuts", "ReportSellOut", "");
        get("api/CategorySync/GetTableOM_DisplaySalesman", "results", "OM_DisplaySalesman", "UserCode=Salesman");
        get("api/CategorySync/GetTableOM_DiscSeq_Opt_v1", "results", "OM_DiscSeq_Opt", "");
        get("api/CategorySync/GetTableAR_CustomerHistory", "results", "AR_CustomerHistory", "");
        get("api/CategorySync/GetListCustomerCheckDistance", "results", "CustomerDistance", "");
        downloads.put(path("api/Category/GetHistoryDisplayTracking"), new Download("Obj", "HistoryDisplayTracking", "", true));
        downloads.put(path("api/Category/GetHistoryAccumulate"), new Download("Obj", "HistoryAccumulate", "", true));

        post("api/categorysync/InsertTableCustomer", "lstCustomer", "Customer", "Code", "Descr=CustName No=Note", true);
        post("api/categorysync/InsertCustomerImage", "lstCustomerImage", "CustomerImage", "CustomerCode Image", "", true);
        post("api/CategorySync/InsertFrequencyNewCustomer_v1", "LstFrequency", "OM_Frequency", "CustomerCode SalesmanCode", "", true);
        post("api/categorysync/InsertTableOrder", "listOrder", "Order", "Code", "", true);
        post("api/categorysync/InsertTableOrderDetail", "listOrderDetail", "OrderDetail", "OrderCode Code",
                "GroupDiscID=groupDiscID GroupDiscSeq=groupDiscSeq GroupDiscPercent=groupDiscPercent GroupDiscManual=groupDiscManual", true);
        post("api/CategorySync/InsertTableLocationTracking", "ListPLTracking", "LocationTracking", "SalesmanCode CustomerCode Type CheckTime", "", true);
        post("api/CategorySync/InsertTableOutletPicsTracking", "ListPOPTracking", "OutletPicsTracking", "Image", "", true);
        post("api/categorysync/InsertOM_DisplayCust", "ListDisplayCust", "DisplayDetail", "CpnyCode CustomerCode DisplayCode", "CustCode=CustomerCode", true);
        post("api/CategorySync/InsertTableDisplayTracking", "ListDisplayTracking", "DisplayTracking", "Image", "", true);
        post("api/CategorySync/InsertTablePOSMTracking", "ListPOSMTracking", "POSMTracking", "Image", "", true);
        post("api/CategorySync/InsertTableOutletCountStock", "ListOCS", "OutletCountStock", "SalesmanCode CustomerCode ProductCode VisitDate", "", true);
        post("api/CategorySync/ImageUpload", "ListImageInfo", "Image", "ImageName", "", false);
        post("api/CategorySync/InsertTableOM_NoOrder", "listOM_NoOrder", "OM_NoOrder", "CpnyCode SalesmanCode CustomerCode VisitDate", "", true);
        post("api/CategorySync/InsertTableOM_NoOrder1", "listOM_NoOrder", "OM_NoOrder", "CpnyCode SalesmanCode CustomerCode VisitDate", "", true);
        post("api/categorysync/InsertOM_CheckSync", "LstCheckSync", "OM_CheckSync", "SalesmanCode StartSync Status Message", "", true);
        post("api/categorySync/SendTokenDevice", "", "DeviceToken", "UserName", "", true);
        post("api/user/InsertGPS", "ListRealTimeGPS", "RealTimeGPS", "UserCode TimeTracking", "", false);

        specials.put("POST " + path("api/user/CheckVersion"), (q, body) -> checkVersion(body));
        specials.put("POST " + path("api/user/RequestResetPassword"), (q, body) -> requestReset(body));
        specials.put("POST " + path("api/user/ResetPassword"), (q, body) -> resetPassword(body));
        specials.put("GET " + path("api/CategorySync/GetTableSalesPrice"), (q, body) -> salesPrices(q));
        specials.put("GET " + path("api/CategorySync/GetRevenueSalesman"), (q, body) -> revenue(q));
        specials.put("GET " + path("api/CategorySync/GetDayOfWork"), (q, body) -> dayOfWork(q));
    }

    // Start and read access, for the start script and the tests

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Stub sync server: " + server.baseUrl());
    }

    /**
     * Loads the tables from dataDir and starts answering on 127.0.0.1:port (0 = a free port).
     */
    public static StubServer start(int port, Path dataDir) throws IOException {
        StubServer server = new StubServer(dataDir);
        server.reset();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    /**
     * The base URL to give the app as the system property dmsapollo.api.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * A copy of the rows the server holds in the table, uploads included.
     */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = new ArrayList<>();
        tables.getOrDefault(name, List.of()).forEach(row -> rows.add(row.deepCopy()));
        return rows;
    }

    /**
     * Replaces the rows the server holds in the table until the next reset, for a test that needs
     * other data.
     */
    public synchronized void put(String name, List<JsonObject> rows) {
        tables.put(name, new ArrayList<>(rows));
    }

    /**
     * Takes the server down (every request is answered 503, as by a gateway whose server is down)
     * or brings it up again; reset() brings it up.
     */
    public synchronized void down(boolean down) {
        this.down = down;
    }

    /**
     * Drops everything uploaded and loads the seed data again, with today's dates.
     */
    public synchronized void reset() throws IOException {
        down = false;
        tables.clear();
        try (Stream<Path> files = Files.list(dataDir)) {
            // Files are read in name order, and each becomes the table named after the file
            // without .json, so Users.json gives Users.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json")).sorted()::iterator) {
                String text = withDates(Files.readString(file, StandardCharsets.UTF_8));
                List<JsonObject> rows = new ArrayList<>();
                JsonParser.parseString(text).getAsJsonArray().forEach(row -> rows.add(row.getAsJsonObject()));
                tables.put(file.getFileName().toString().replace(".json", ""), rows);
            }
        }
    }

    private static String withDates(String text) {
        LocalDate today = LocalDate.now();
        Matcher m = DATE_TOKEN.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            String value = switch (m.group(1)) {
                case "today" -> today.plusDays(n).toString();
                case "dow" -> today.plusDays(n).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US);
                case "year" -> String.valueOf(today.getYear());
                default -> String.valueOf(today.getMonthValue());
            };
            m.appendReplacement(sb, value);
        }
        return m.appendTail(sb).toString();
    }

    private void get(String path, String key, String table, String params) {
        downloads.put(path(path), new Download(key, table, params, false));
    }

    private void post(String path, String listKey, String table, String keys, String renames, boolean token) {
        uploads.put(path(path), new Upload(listKey, table, keys, renames, token));
    }

    private static String path(String path) {
        // handle lowercases request paths too, so endpoint matching ignores case.
        return ("/" + path).toLowerCase(Locale.ROOT);
    }

    // HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            String method = exchange.getRequestMethod();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Download download = method.equals("GET") ? downloads.get(path) : null;
            Upload upload = method.equals("POST") ? uploads.get(path) : null;
            Special special = specials.get(method + " " + path);
            // Order matters: down answers 503 before anything else, images included. The token
            // check comes before dispatch, so a protected upload without a known bearer token
            // stores nothing.
            if (down) {
                status = 503;
                answer = message("The service is unavailable.");
            } else if (method.equals("GET") && path.startsWith("/images/notice/")) {
                sendImage(exchange, path.substring("/images/notice/".length()));
                return;
            } else if ((download != null && download.token || upload != null && upload.token) && !authorized(exchange)) {
                status = 401;
                answer = message("Authorization has been denied for this request.");
            } else if (path.equals(path("token")) && method.equals("POST")) {
                JsonObject user = login(parseForm(text));
                status = user.has("error") ? 400 : 200;
                answer = user;
            } else if (download != null) {
                answer = download(download, query);
            } else if (upload != null) {
                answer = upload(upload, JsonParser.parseString(text).getAsJsonObject());
            } else if (special != null) {
                answer = special.answer(query, text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject());
            } else {
                status = 404;
                answer = message("No HTTP resource was found that matches the request URI.");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = message(e.toString());
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, bytes);
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        // A length of -1 tells HttpExchange there is no body, which the image 404 uses.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A notice's picture, from the images the app or the seed data uploaded.
     */
    private void sendImage(HttpExchange exchange, String name) throws IOException {
        for (JsonObject row : tables.getOrDefault("Image", List.of())) {
            if (str(row, "ImageName").equalsIgnoreCase(name)) {
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
                send(exchange, 200, Base64.getMimeDecoder().decode(str(row, "Base64")));
                return;
            }
        }
        send(exchange, 404, new byte[0]);
    }

    private boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String user = header == null ? null : tokens.get(header.replaceFirst("(?i)^Bearer\\s+", ""));
        if (user != null) {
            currentUser = user;
        }
        return user != null;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // The app does not encode the login form: a lone '%' is kept as it is.
            }
            values.put(name, value);
        }
        return values;
    }

    // Tables

    private JsonObject download(Download download, Map<String, String> query) {
        JsonObject answer = new JsonObject();
        if (download.key.equals("Obj")) {
            answer.addProperty("ErrorCode", 0);
            answer.addProperty("Msg", "");
        }
        answer.add(download.key, rows(download.table, query, download.params));
        return answer;
    }

    private JsonArray rows(String table, Map<String, String> query, String params) {
        Map<String, String> columns = new HashMap<>();
        // Every query parameter first filters the column of its own name. The spec entries then
        // override that mapping; for example, VisitDate= maps to the empty column, which the loop
        // below skips.
        query.keySet().forEach(name -> columns.put(name, name));
        for (String spec : params.split(" ")) {
            if (spec.startsWith("@")) {
                columns.put(spec, spec.substring(1));
                // The query is copied so the current user can be added under the @ name without
                // changing the caller's map. With no one logged in that value is empty, so only
                // rows without UserCode, or with an empty one, remain.
                query = new HashMap<>(query);
                query.put(spec, currentUser);
            } else if (spec.contains("=")) {
                columns.put(spec.substring(0, spec.indexOf('=')), spec.substring(spec.indexOf('=') + 1));
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject row : tables.getOrDefault(table, List.of())) {
            boolean match = true;
            for (Map.Entry<String, String> column : columns.entrySet()) {
                String value = query.get(column.getKey());
                String col = column.getValue();
                if (value == null) {
                    continue;
                } else if (col.contains("..")) {
                    String[] range = col.split("\\.\\.");
                    // A row lacking the From column passes. Otherwise the first ten characters of
                    // the value must fall between the row's two dates, compared as text.
                    match &= !row.has(range[0]) || within(day(value), str(row, range[0]), str(row, range[1]));
                } else if (!col.isEmpty() && row.has(col)) {
                    match &= str(row, col).equalsIgnoreCase(value);
                }
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    private JsonObject upload(Upload upload, JsonObject body) {
        JsonArray list = new JsonArray();
        if (upload.listKey.isEmpty()) {
            list.add(body);
        } else if (body.has(upload.listKey)) {
            // A body without the list key stores nothing yet still reports success.
            list = body.getAsJsonArray(upload.listKey);
        }
        List<JsonObject> rows = tables.computeIfAbsent(upload.table, t -> new ArrayList<>());
        for (JsonElement element : list) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            for (String rename : upload.renames.split(" ")) {
                if (rename.contains("=") && row.has(rename.split("=")[0])) {
                    // Moves the value to the new name; for example, Descr=CustName turns a Descr
                    // key into CustName.
                    row.add(rename.split("=")[1], row.remove(rename.split("=")[0]));
                }
            }
            // The envelope's UserCode marks whose row it is, for the downloads that filter by it.
            if (!row.has("UserCode") && body.has("UserCode")) {
                row.add("UserCode", body.get("UserCode"));
            }
            // Upsert: an older row whose key columns all match is removed, ignoring case and
            // treating a missing column as empty, so the new row ends up last.
            rows.removeIf(old -> sameKeys(old, row, upload.keys));
            rows.add(row);
        }
        return success("true", "");
    }

    private static boolean sameKeys(JsonObject a, JsonObject b, String keys) {
        for (String key : keys.split(" ")) {
            if (!str(a, key).equalsIgnoreCase(str(b, key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the day ("yyyy-MM-dd") lies within the two dates, which may carry a time.
     */
    private static boolean within(String day, String from, String to) {
        return day(from).compareTo(day) <= 0 && day.compareTo(day(to)) <= 0;
    }

    private static String day(String date) {
        return date.length() > 10 ? date.substring(0, 10) : date;
    }

    private static String str(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static JsonObject success(String success, String messageCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Success", success);
        answer.addProperty("MessageCode", messageCode);
        return answer;
    }

    private static JsonObject message(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Message", message);
        return answer;
    }

    // Account

    /**
     * The OAuth password grant: the user row without its password, with a new access token, for a
     * known user name (code, phone or e-mail) and the right password, from the device the user is
     * bound to (Imei, when the row has one).
     */
    private JsonObject login(Map<String, String> form) {
        JsonObject user = findUser(form.getOrDefault("username", ""));
        JsonObject answer = new JsonObject();
        if (user == null || !str(user, "Password").equals(form.get("password"))
                || !"password".equals(form.get("grant_type"))) {
            answer.addProperty("error", "invalid_grant");
            answer.addProperty("error_description", "Tên đăng nhập hoặc mật khẩu không đúng.");
        } else if (!str(user, "Active").equalsIgnoreCase("true")) {
            answer.addProperty("error", "unactivated_user");
            answer.addProperty("error_description", str(user, "UserCode"));
        } else if (user.has("Imei") && !str(user, "Imei").equals(form.get("imei"))) {
            answer.addProperty("error", "invalid_UserImei");
            answer.addProperty("error_description", str(user, "UserCode"));
        } else {
            // Tokens stay in memory until the process ends, since reset does not clear them and
            // expires_in is never checked. A new login adds a token without dropping the user's
            // older ones.
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, str(user, "UserCode"));
            currentUser = str(user, "UserCode");
            answer.addProperty("access_token", token);
            answer.addProperty("token_type", "bearer");
            answer.addProperty("expires_in", 86399);
            user.entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
            answer.remove("Password");
            answer.remove("Active");
        }
        return answer;
    }

    private JsonObject findUser(String name) {
        for (JsonObject user : tables.getOrDefault("Users", List.of())) {
            if (!name.isEmpty() && (name.equalsIgnoreCase(str(user, "UserCode"))
                    || name.equalsIgnoreCase(str(user, "Phone")) || name.equalsIgnoreCase(str(user, "Email")))) {
                return user;
            }
        }
        return null;
    }

    /**
     * Success "false" when the app's version is older than the current one of AppVersion.json.
     */
    private JsonObject checkVersion(JsonObject body) {
        String[] app = str(body, "Version").split("\\.");
        String[] current = str(tables.get("AppVersion").get(0), "Version").split("\\.");
        // Dot parts are compared as numbers, with a missing or non-numeric part counting as 0. App
        // 1.2 against current 1.10 compares 2 with 10 and gives false, while 1.2.0 against 1.2
        // gives true.
        for (int i = 0; i < Math.max(app.length, current.length); i++) {
            int a = i < app.length && app[i].matches("\\d+") ? Integer.parseInt(app[i]) : 0;
            int c = i < current.length && current[i].matches("\\d+") ? Integer.parseInt(current[i]) : 0;
            if (a != c) {
                return success(String.valueOf(a > c), "");
            }
        }
        return success("true", "");
    }

    /**
     * Issues a code for a known phone or e-mail. The server cannot send SMS, so the code goes to
     * its log.
     */
    private JsonObject requestReset(JsonObject body) {
        JsonObject user = findUser(str(body, "PhoneEmail"));
        if (user == null) {
            return success("false", "UserNotExist");
        }
        // A six-digit code, zero-padded, so 42 becomes 000042; a new request replaces the user's
        // earlier code.
        String code = String.format("%06d", new Random().nextInt(1_000_000));
        resetCodes.put(str(user, "UserCode"), code);
        System.out.println("Stub sync server: reset code for " + str(body, "PhoneEmail") + ": " + code
                + " (the server cannot send SMS)");
        return success("true", "");
    }

    private JsonObject resetPassword(JsonObject body) {
        JsonObject user = findUser(str(body, "PhoneEmail"));
        if (user == null) {
            return success("false", "UserNotExist");
        }
        if (!str(body, "ActivationCode").equals(resetCodes.get(str(user, "UserCode")))) {
            return success("false", "WrongCode");
        }
        resetCodes.remove(str(user, "UserCode"));
        user.addProperty("Password", str(body, "Password"));
        return success("true", "");
    }

    // Computed answers

    /**
     * The price lists and their lines, read by hand by the app from one nested object.
     */
    private JsonObject salesPrices(Map<String, String> query) {
        JsonObject prices = new JsonObject();
        prices.add("lstOM_SalesPriceStore", rows("SalesPrice", query, ""));
        prices.add("lstOM_SalesPriceDetailStore", rows("SalesPriceDetail", query, ""));
        JsonObject answer = new JsonObject();
        answer.add("SalesPrices", prices);
        return answer;
    }

    /**
     * The salesman's order total in the SI_Cycle that holds the visit date.
     */
    private JsonObject revenue(Map<String, String> query) {
        String salesman = query.getOrDefault("Salesman", "");
        String day = query.getOrDefault("VisitDate", LocalDate.now().toString());
        JsonObject cycle = new JsonObject();
        for (JsonObject c : tables.getOrDefault("SI_Cycle", List.of())) {
            // The last cycle in table order that holds the day wins. With none, cycle stays empty
            // and every order of the salesman is counted.
            if (within(day(day), str(c, "FromDate"), str(c, "ToDate"))) {
                cycle = c;
            }
        }
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject order : tables.getOrDefault("Order", List.of())) {
            if (str(order, "Salesman").equalsIgnoreCase(salesman)
                    && (!cycle.has("FromDate") || within(day(str(order, "OrderDate")), str(cycle, "FromDate"), str(cycle, "ToDate")))) {
                total = total.add(new BigDecimal(str(order, "Amount").isEmpty() ? "0" : str(order, "Amount")));
            }
        }
        JsonObject revenue = new JsonObject();
        revenue.addProperty("Salesman", salesman);
        revenue.addProperty("Cycle", str(cycle, "Cycle"));
        revenue.addProperty("Total", total.stripTrailingZeros().toPlainString());
        JsonObject answer = new JsonObject();
        answer.add("RevenueSalesman", revenue);
        return answer;
    }

    /**
     * The working days (Monday to Saturday) of the visit date's month, those up to that date, and
     * the share of the month done.
     */
    private JsonObject dayOfWork(Map<String, String> query) {
        LocalDate day = LocalDate.parse(query.getOrDefault("VisitDate", LocalDate.now().toString()).substring(0, 10));
        int all = 0;
        int done = 0;
        for (LocalDate d = day.withDayOfMonth(1); d.getMonth() == day.getMonth(); d = d.plusDays(1)) {
            if (d.getDayOfWeek() != DayOfWeek.SUNDAY) {
                all++;
                done += d.isAfter(day) ? 0 : 1;
            }
        }
        JsonObject work = new JsonObject();
        work.addProperty("DayOfWork", String.valueOf(all));
        work.addProperty("DayOfCurrent", String.valueOf(done));
        // A percentage with one decimal: 10 days done of 26 gives 10000/26 = 384.6, rounded to
        // 385, then 38.5.
        work.addProperty("Process", Math.round(done * 1000f / all) / 10f);
        JsonObject answer = new JsonObject();
        answer.add("DayOfWork", work);
        return answer;
    }
}
