/*
 * Serves canned app data over HTTP from one JSON file. The constructor parses the file once and
 * registers handle for every path. handle sends GET requests to place details, images or HTML
 * pages, and POST bodies (JSON, or multipart for complaint_submit) to answer. answer checks
 * api_key and then dispatches by endpoint name to builders that derive counts, price ranges and
 * search results from the data. Answers are built in new objects, so the parsed data is never
 * modified by a request. The complaints list is the only state that changes; submitComplaint
 * appends to it under the object's lock, and outside code can read it through the public field.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replacement for the app's API server, which cannot be had here. It serves the POST endpoints of
 * ApiService, the multipart complaint submit, the GET info pages that WebActivity loads, place
 * details and the banner images, all computed from the request and a JSON data file (the images
 * come from the images folder beside it).
 *
 * Run: java apiserver.ApiServer [data.json] [port]  (or -Dapiserver.data=... -Dapiserver.port=...);
 * complaint photos are kept in -Dapiserver.photos=folder, else in a new temporary folder.
 */
public class ApiServer {
    /**
     * SimpleDateFormat is not thread-safe, which is why date() locks on it; every sale date in the
     * data file must follow this pattern.
     */
    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Read by every request and never modified, since every builder copies before adding or
     * removing fields.
     */
    private final JsonObject data;
    private final HttpServer server;
    /** Complaints received, each with the names of its stored photos, in order. */
    public final List<JsonObject> complaints = new ArrayList<>();
    /**
     * Created as a new temporary folder per server unless apiserver.photos names one; that folder
     * is not created here, so if it does not exist, every photo write fails and a submit with
     * photos answers 501.
     */
    private final File photoDir;
    /** Banner images: the images folder beside the data file. */
    private final File imageDir;

    /**
     * Parsing happens up front, so a missing or malformed data file fails here rather than on the
     * first request. HttpServer.create binds the socket at once, so a port already in use fails
     * construction, while start() only begins accepting.
     */
    public ApiServer(File dataFile, int port) throws IOException {
        imageDir = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        String photos = System.getProperty("apiserver.photos");
        photoDir = photos != null ? new File(photos) : Files.createTempDirectory("complaint-photos").toFile();
        // The server listens on localhost only; a backlog of 0 lets the system choose its default.
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // A single context at the root receives every path, and handle does its own routing.
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        // With a delay of 0, the server stops at once without waiting for exchanges still in
        // progress.
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // Arguments take precedence over system properties, which take precedence over the
        // defaults; for example, running with the single argument my.json serves my.json on port
        // 8089. A port that is not a number throws NumberFormatException.
        String path = args.length > 0 ? args[0] : System.getProperty("apiserver.data", defaultDataFile());
        int port = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("apiserver.port", "8089"));
        new ApiServer(new File(path), port).start();
        System.out.println("API server on http://localhost:" + port + "/ serving " + path);
    }

    /** The data file beside this source file. */
    public static String defaultDataFile() {
        // The path is resolved against the working directory, so the file is found only when the
        // program starts in the folder that holds stubs/server.
        return new File(System.getProperty("user.dir"), "stubs/server/data.json").getPath();
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Dropping the leading slash makes paths equal the endpoint names; for example,
        // /banners_get becomes banners_get.
        String path = exchange.getRequestURI().getPath().substring(1);
        // The whole body is read before routing, because both the JSON parse and the multipart
        // split need all of it.
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                if (path.equals("maps/api/place/details/json")) {
                    send(exchange, 200, "application/json", placeDetails(query(exchange)).toString());
                } else if (path.startsWith("images/") && new File(imageDir, path.substring(7)).isFile()) {
                    byte[] image = Files.readAllBytes(new File(imageDir, path.substring(7)).toPath());
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                    exchange.sendResponseHeaders(200, image.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(image);
                    }
                } else if (data.getAsJsonObject("pages").has(path)) {
                    send(exchange, 200, "text/html", data.getAsJsonObject("pages").get(path).getAsString());
                } else {
                    send(exchange, 404, "text/plain", "not found");
                }
                // Every method other than GET, not only POST, goes on to the endpoint dispatch
                // below.
                return;
            }
            JsonObject request;
            if (path.equals("complaint_submit")) {
                request = new JsonObject();
                Map<String, byte[]> files = new LinkedHashMap<>();
                // The boundary is taken from the Content-Type header; if the header is missing,
                // parseMultipart throws and the request is answered with a 500.
                parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body, request, files);
                send(exchange, 200, "application/json", answer(path, request, files).toString());
            } else {
                // An empty body counts as an empty request, which answer rejects with 301 because
                // it has no api_key. A body that is not a JSON object throws and becomes a 500.
                request = body.length == 0 ? new JsonObject()
                        : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                send(exchange, 200, "application/json", answer(path, request, null).toString());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The answer to one POST endpoint: response codes 301/302 for the key, 201 for missing fields. */
    JsonObject answer(String endpoint, JsonObject request, Map<String, byte[]> files) {
        // The key is checked before the endpoint, so an unknown endpoint with a bad or missing key
        // answers 301 or 302, not 404. A key sent as JSON null counts as missing, because text
        // maps it to null.
        String key = text(request, "api_key");
        if (key == null) return code("301");
        if (!key.equals(data.get("api_key").getAsString())) return code("302");
        switch (endpoint) {
            case "banners_get":
                // The banners are copied, so adding the answer's response_code never touches the
                // parsed data.
                return ok("banners", data.getAsJsonArray("banners").deepCopy());
            case "sales_upcoming_get":
                return ok("data", upcomingSales());
            case "compare_categories_get":
                return ok("data", compareCategories());
            case "compare_items_get":
                // needs treats a missing, null or empty field as absent, so a request of
                // {"subcat_id":""} answers 201.
                return needs(request, "subcat_id") ? compareItems(text(request, "subcat_id")) : code("201");
            case "compare_item_get":
                return needs(request, "item_id") ? compareItem(text(request, "item_id")) : code("201");
            case "compare_search":
                return needs(request, "search") ? compareSearch(text(request, "search")) : code("201");
            case "sale_categories_get":
                return ok("data", saleCategories());
            case "sales_items_get":
                return needs(request, "subcat_id") ? saleItems(text(request, "subcat_id")) : code("201");
            case "car_categories_get":
                // A null search means no filter: every brand is listed with all its models.
                return ok("data", carBrands(null));
            case "car_item_get":
                return needs(request, "item_id") ? carItem(text(request, "item_id")) : code("201");
            case "car_search":
                return needs(request, "search") ? ok("data", carBrands(text(request, "search"))) : code("201");
            case "control_categories_get":
                return ok("data", controlCategories());
            case "control_items_get":
                return needs(request, "subcat_id") ? controlItems(text(request, "subcat_id")) : code("201");
            case "control_item_get":
                return needs(request, "item_id") ? controlItem(text(request, "item_id")) : code("201");
            case "control_search":
                return needs(request, "search") ? controlSearch(text(request, "search")) : code("201");
            case "complaint_submit":
                // This endpoint has no needs check here; submitComplaint checks its own fields.
                return submitComplaint(request, files);
            default:
                return code("404");
        }
    }

    // ---- sales ----

    /** Sales that have not ended yet, soonest first. */
    private JsonArray upcomingSales() {
        List<JsonObject> sales = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("sales")) {
            // A sale stays listed until its end_date has passed, so both running and future sales
            // appear. A missing or unparseable date throws inside date(), and the request answers
            // 500.
            if (date(text(e.getAsJsonObject(), "end_date")).after(new Date())) sales.add(e.getAsJsonObject());
        }
        // Sales are sorted by start_date, ascending; List.sort is stable, so sales with equal
        // start dates keep their order in the file.
        sales.sort((a, b) -> date(text(a, "start_date")).compareTo(date(text(b, "start_date"))));
        JsonArray out = new JsonArray();
        sales.forEach(out::add);
        return out;
    }

    /** A sales category with its count of vendors, without the vendors. */
    private static JsonObject saleCategory(JsonObject category) {
        JsonObject out = copyWithout(category, "vendors");
        // Counts are sent as strings, like every count here; a category with 3 vendors gets
        // total_sales "3". The vendors array must exist, or this line throws.
        out.addProperty("total_sales", String.valueOf(category.getAsJsonArray("vendors").size()));
        return out;
    }

    private JsonArray saleCategories() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("sales_categories")) out.add(saleCategory(e.getAsJsonObject()));
        return out;
    }

    private JsonObject saleItems(String id) {
        for (JsonElement e : data.getAsJsonArray("sales_categories")) {
            JsonObject category = e.getAsJsonObject();
            if (id.equals(text(category, "id"))) {
                JsonObject out = saleCategory(category);
                out.addProperty("response_code", "101");
                out.add("data", category.getAsJsonArray("vendors").deepCopy());
                return out;
            }
        }
        // An unknown id is not an error: it answers 101 with an empty data array.
        return ok("data", new JsonArray());
    }

    // ---- price comparison ----

    private JsonArray compareCategories() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("compare")) {
            JsonObject category = copyWithout(e.getAsJsonObject(), "subcats");
            JsonArray subcats = new JsonArray();
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("subcats")) {
                // With a null search and withProducts false, each subcategory carries only its
                // total_items count, without its products.
                subcats.add(productCategory(s.getAsJsonObject(), null, false));
            }
            // total_sub counts every subcategory; 4 subcats give "4".
            category.addProperty("total_sub", String.valueOf(subcats.size()));
            category.add("subcats", subcats);
            out.add(category);
        }
        return out;
    }

    /** A product category with its item count; with products, those matching the search (all if null). */
    private JsonObject productCategory(JsonObject subcat, String search, boolean withProducts) {
        JsonObject out = copyWithout(subcat, "items");
        JsonArray products = new JsonArray();
        for (JsonElement item : subcat.getAsJsonArray("items")) {
            // A null search matches every item, so total_items is then the full item count; with a
            // search, it counts only the matching items.
            if (matches(text(item.getAsJsonObject(), "item_name"), search)) {
                products.add(product(item.getAsJsonObject(), false));
            }
        }
        out.addProperty("total_items", String.valueOf(products.size()));
        if (withProducts) out.add("data", products);
        return out;
    }

    /** A product with its vendor count and lowest and highest price, worked out from its vendors. */
    private JsonObject product(JsonObject item, boolean withVendors) {
        JsonObject out = copyWithout(item, "vendors");
        JsonArray vendors = item.getAsJsonArray("vendors");
        // highest starts at 0, so prices are taken to be non-negative. lowest starts at MAX_VALUE
        // and is replaced by 0 when there are no vendors. For example, prices "3.5", "2" and
        // "4.25" give lowest_price 2.00 and highest_price 4.25.
        double lowest = Double.MAX_VALUE, highest = 0;
        for (JsonElement v : vendors) {
            // price is a string field parsed as a double; a missing or non-numeric price throws,
            // and the request answers 500.
            double price = Double.parseDouble(text(v.getAsJsonObject(), "price"));
            lowest = Math.min(lowest, price);
            highest = Math.max(highest, price);
        }
        out.addProperty("total_vendors", String.valueOf(vendors.size()));
        // Locale.US keeps the decimal separator a dot, whatever the JVM's default locale.
        out.addProperty("lowest_price", String.format(Locale.US, "%.2f", vendors.size() == 0 ? 0 : lowest));
        out.addProperty("highest_price", String.format(Locale.US, "%.2f", highest));
        // Only the single-item answer carries the vendor rows themselves.
        if (withVendors) out.add("data", vendors.deepCopy());
        return out;
    }

    private JsonObject compareItems(String subcatId) {
        // children flattens the subcats of every category, so subcat_id is looked up across the
        // whole tree, and the first match in file order wins.
        for (JsonObject subcat : children(data.getAsJsonArray("compare"), "subcats")) {
            if (subcatId.equals(text(subcat, "subcat_id"))) {
                JsonObject out = productCategory(subcat, null, true);
                out.addProperty("response_code", "101");
                return out;
            }
        }
        return ok("data", new JsonArray());
    }

    /**
     * The first item with this item_id in any subcategory wins; an unknown id answers 101 with an
     * empty data array.
     */
    private JsonObject compareItem(String itemId) {
        for (JsonObject subcat : children(data.getAsJsonArray("compare"), "subcats")) {
            for (JsonElement item : subcat.getAsJsonArray("items")) {
                if (itemId.equals(text(item.getAsJsonObject(), "item_id"))) {
                    JsonObject out = product(item.getAsJsonObject(), true);
                    out.addProperty("response_code", "101");
                    return out;
                }
            }
        }
        return ok("data", new JsonArray());
    }

    /** Product categories holding products whose name contains the search, case-insensitively. */
    private JsonObject compareSearch(String search) {
        JsonArray groups = new JsonArray();
        for (JsonObject subcat : children(data.getAsJsonArray("compare"), "subcats")) {
            JsonObject group = productCategory(subcat, search, true);
            // Subcategories with no matching product are dropped. Each kept group lists only its
            // matches, and its total_items equals the number of matches.
            if (group.getAsJsonArray("data").size() > 0) groups.add(group);
        }
        return ok("data", groups);
    }

    /**
     * Builds the answer the app reads from a place details lookup. The first vendor whose place_id
     * equals the placeid parameter yields result.geometry.location with its lat and lng,
     * result.name from vendor_name, and status OK. Any key value is accepted, but without a key
     * the status is REQUEST_DENIED; an unmatched or missing placeid gives NOT_FOUND.
     */
    private JsonObject placeDetails(Map<String, String> query) {
        JsonObject out = new JsonObject();
        for (JsonObject subcat : children(data.getAsJsonArray("compare"), "subcats")) {
            // This visits every vendor of every product in every subcategory; vendors without a
            // place_id are skipped.
            for (JsonObject item : children(subcat.getAsJsonArray("items"), "vendors")) {
                if (query.get("key") != null && item.has("place_id") && item.get("place_id").getAsString().equals(query.get("placeid"))) {
                    JsonObject location = new JsonObject();
                    location.add("lat", item.get("lat"));
                    location.add("lng", item.get("lng"));
                    JsonObject geometry = new JsonObject();
                    geometry.add("location", location);
                    JsonObject result = new JsonObject();
                    result.add("geometry", geometry);
                    result.addProperty("name", text(item, "vendor_name"));
                    out.add("result", result);
                    out.addProperty("status", "OK");
                    return out;
                }
            }
        }
        out.addProperty("status", query.get("key") == null ? "REQUEST_DENIED" : "NOT_FOUND");
        return out;
    }

    // ---- car prices ----

    /** Brands with their models; with a search, brands whose name matches keep all their models,
     *  the others only their matching models. */
    private JsonArray carBrands(String search) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("cars")) {
            JsonObject brand = e.getAsJsonObject();
            // With a null search, brandMatches is true, so every model is kept.
            boolean brandMatches = matches(text(brand, "category"), search);
            JsonArray models = new JsonArray();
            for (JsonElement m : brand.getAsJsonArray("subcats")) {
                if (brandMatches || matches(text(m.getAsJsonObject(), "subcat"), search)) {
                    // Models are cut down to their id and name; their other fields appear only
                    // through car_item_get.
                    JsonObject model = new JsonObject();
                    model.add("subcat_id", m.getAsJsonObject().get("subcat_id"));
                    model.add("subcat", m.getAsJsonObject().get("subcat"));
                    models.add(model);
                }
            }
            // Without a search, a brand with no models is still listed; with a search, such brands
            // are dropped. For example, searching "cor" keeps a brand with a model named Corolla
            // and lists only that model, while a brand whose own name contains "cor" keeps all its
            // models.
            if (search != null && models.size() == 0) continue;
            JsonObject out1 = copyWithout(brand, "subcats");
            out1.addProperty("total_sub", String.valueOf(models.size()));
            out1.add("subcats", models);
            out.add(out1);
        }
        return out;
    }

    /**
     * The id looked up here is a model's subcat_id. An unknown id answers 101 with no other
     * fields, unlike the other lookups, which add an empty data array.
     */
    private JsonObject carItem(String itemId) {
        for (JsonElement e : data.getAsJsonArray("cars")) {
            JsonObject brand = e.getAsJsonObject();
            for (JsonElement m : brand.getAsJsonArray("subcats")) {
                if (itemId.equals(text(m.getAsJsonObject(), "subcat_id"))) {
                    JsonObject out = m.getAsJsonObject().deepCopy();
                    out.addProperty("response_code", "101");
                    // brand and logo are taken from the owning brand's category and icon fields.
                    out.add("brand", brand.get("category"));
                    out.add("logo", brand.get("icon"));
                    return out;
                }
            }
        }
        return code("101");
    }

    // ---- price-controlled items ----

    private JsonArray controlCategories() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("control")) {
            JsonObject category = copyWithout(e.getAsJsonObject(), "subcats");
            JsonArray products = new JsonArray();
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("subcats")) {
                products.add(copyWithout(p.getAsJsonObject(), "brands"));
            }
            category.add("subcats", products);
            out.add(category);
        }
        return out;
    }

    /** An item row as the lists show it: its id, name and brand. */
    private static JsonObject itemRow(JsonObject item, String brand) {
        JsonObject row = new JsonObject();
        // The item's item_id and item_name are sent as subcat_id and subcat, the field names that
        // the rows use in every list.
        row.add("subcat_id", item.get("item_id"));
        row.add("subcat", item.get("item_name"));
        row.addProperty("brand", brand);
        return row;
    }

    /**
     * Products are found by subcat_id across all categories. The answer holds the product's own
     * fields plus one entry per brand, each listing its items as rows. An unknown id answers 101
     * with empty data.
     */
    private JsonObject controlItems(String subcatId) {
        for (JsonObject product : children(data.getAsJsonArray("control"), "subcats")) {
            if (!subcatId.equals(text(product, "subcat_id"))) continue;
            JsonArray brands = new JsonArray();
            for (JsonElement b : product.getAsJsonArray("brands")) {
                JsonObject brand = new JsonObject();
                brand.add("category", b.getAsJsonObject().get("category"));
                // parent_category is the product's name, repeated in every brand entry.
                brand.add("parent_category", product.get("subcat"));
                JsonArray items = new JsonArray();
                for (JsonElement i : b.getAsJsonObject().getAsJsonArray("items")) {
                    items.add(itemRow(i.getAsJsonObject(), text(b.getAsJsonObject(), "category")));
                }
                brand.add("subcats", items);
                brands.add(brand);
            }
            JsonObject out = copyWithout(product, "brands");
            out.addProperty("response_code", "101");
            out.add("data", brands);
            return out;
        }
        return ok("data", new JsonArray());
    }

    /** One item's price rows, under its brand. */
    private JsonObject controlItem(String itemId) {
        for (JsonObject product : children(data.getAsJsonArray("control"), "subcats")) {
            for (JsonElement b : product.getAsJsonArray("brands")) {
                for (JsonElement i : b.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject item = i.getAsJsonObject();
                    if (!itemId.equals(text(item, "item_id"))) continue;
                    JsonArray rows = new JsonArray();
                    for (JsonElement price : item.getAsJsonArray("prices")) {
                        JsonObject row = itemRow(item, text(b.getAsJsonObject(), "category"));
                        // Each price object's fields are added to a fresh item row, one row per
                        // price entry; a price field with the same name as a row field, such as
                        // brand, replaces that field.
                        price.getAsJsonObject().entrySet().forEach(p -> row.add(p.getKey(), p.getValue()));
                        rows.add(row);
                    }
                    // category here is the brand's name, and parent_category is the product's
                    // name.
                    JsonObject out = code("101");
                    out.add("category", b.getAsJsonObject().get("category"));
                    out.add("parent_category", product.get("subcat"));
                    out.add("data", rows);
                    return out;
                }
            }
        }
        return ok("data", new JsonArray());
    }

    /** Products holding items whose name, brand or product name contains the search. */
    private JsonObject controlSearch(String search) {
        JsonArray groups = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("control")) {
            JsonObject category = c.getAsJsonObject();
            for (JsonElement p : category.getAsJsonArray("subcats")) {
                JsonObject product = p.getAsJsonObject();
                JsonArray items = new JsonArray();
                for (JsonElement b : product.getAsJsonArray("brands")) {
                    String brand = text(b.getAsJsonObject(), "category");
                    for (JsonElement i : b.getAsJsonObject().getAsJsonArray("items")) {
                        // An item is kept when the search occurs in its own name, its brand or its
                        // product's name, so a search that matches a product name keeps all of
                        // that product's items.
                        if (matches(text(i.getAsJsonObject(), "item_name"), search) || matches(brand, search)
                                || matches(text(product, "subcat"), search)) {
                            items.add(itemRow(i.getAsJsonObject(), brand));
                        }
                    }
                }
                // Products with no matching item are left out. Each kept group names the product
                // as category and its category as parent_category, with the category's icon.
                if (items.size() == 0) continue;
                JsonObject group = new JsonObject();
                group.add("category", product.get("subcat"));
                group.add("parent_category", category.get("category"));
                group.add("icon", category.get("icon"));
                group.add("subcats", items);
                groups.add(group);
            }
        }
        return ok("data", groups);
    }

    // ---- complaints ----

    private static final String[] COMPLAINT_FIELDS = {"category", "nature", "businesstype", "item", "cust_name",
            "cust_ic", "cust_address", "cust_contact", "cust_email", "comp_name", "comp_address", "comp_contact",
            "complaint"};

    /** Keeps the complaint and its photos; 201 for an empty field, 501 for an empty photo, and 203
     *  when the confirmation cannot be mailed to the address given. */
    private synchronized JsonObject submitComplaint(JsonObject request, Map<String, byte[]> files) {
        for (String field : COMPLAINT_FIELDS) {
            // A value of only whitespace counts as empty here, unlike in needs, which accepts it.
            if (text(request, field) == null || text(request, field).trim().isEmpty()) return code("201");
        }
        JsonObject complaint = request.deepCopy();
        // The key is removed so that stored complaints do not carry it.
        complaint.remove("api_key");
        JsonArray photos = new JsonArray();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            // An empty file stops the whole submit with 501; photos written before it stay on
            // disk, and the complaint is not recorded.
            if (file.getValue().length == 0) return code("501");
            // File names are the complaint's coming position plus the multipart key, so the second
            // complaint's photo sent as field image with file name a.jpg is stored as
            // 2-image-a.jpg. Because the method is synchronized, two submits cannot use the same
            // number.
            File stored = new File(photoDir, (complaints.size() + 1) + "-" + file.getKey());
            try {
                Files.write(stored.toPath(), file.getValue());
            } catch (IOException e) {
                return code("501");
            }
            photos.add(stored.getPath());
        }
        complaint.add("photos", photos);
        complaints.add(complaint);
        JsonObject out = code(text(request, "cust_email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "101" : "203");
        out.addProperty("request_id", String.format(Locale.US, "C%05d", complaints.size()));
        return out;
    }

    /** Splits a multipart/form-data body into text fields and files (keyed by their file names). */
    static void parseMultipart(String contentType, byte[] body, JsonObject fields, Map<String, byte[]> files) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps every byte to one char and back unchanged, so binary file content
        // survives the string split; text fields are decoded as UTF-8 afterwards.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // The split also yields the empty preamble before the first delimiter and the closing "--"
        // piece. Neither has a blank line, so the check below skips both.
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            // Adding 4 skips the blank line after the headers; the 2 chars dropped at the end are
            // the CRLF that precedes the next delimiter.
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            // File parts are keyed by field name plus file name, for example photo-a.jpg; a later
            // part with the same key replaces the earlier one.
            if (fileName != null) files.put(name + "-" + fileName, bytes);
            else fields.addProperty(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String headers, String name) {
        // Requiring a ';' or space before the name keeps name= from matching inside filename=. In
        // form-data; name="photo"; filename="a.jpg", name gives photo and filename gives a.jpg.
        // Only quoted values are found.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---- helpers ----

    private static boolean needs(JsonObject request, String field) {
        return text(request, field) != null && !text(request, field).isEmpty();
    }

    private static boolean matches(String value, String search) {
        // A null search matches everything, while a null value never matches a search. Both sides
        // are lowercased with Locale.ROOT, so "Rice" matches the search "RI".
        return search == null || (value != null && value.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)));
    }

    private static String text(JsonObject object, String field) {
        JsonElement e = object.get(field);
        // Missing fields and JSON null both give null. getAsString turns numbers into text, so an
        // id sent as 12 equals "12"; an object value throws.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject code(String code) {
        JsonObject out = new JsonObject();
        out.addProperty("response_code", code);
        return out;
    }

    private static JsonObject ok(String field, JsonElement value) {
        JsonObject out = code("101");
        out.add(field, value);
        return out;
    }

    private static JsonObject copyWithout(JsonObject object, String field) {
        // The deep copy comes first, so removing the field never touches the parsed data.
        JsonObject out = object.deepCopy();
        out.remove(field);
        return out;
    }

    /**
     * Flattens one level: the given array field of every parent, in file order; a parent lacking
     * the field throws.
     */
    private static List<JsonObject> children(JsonArray parents, String field) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement parent : parents) {
            for (JsonElement child : parent.getAsJsonObject().getAsJsonArray(field)) out.add(child.getAsJsonObject());
        }
        return out;
    }

    private static Date date(String value) {
        try {
            // The lock is needed because SimpleDateFormat keeps parse state and this one instance
            // is shared by all requests. A bad date becomes an IllegalArgumentException, which
            // handle answers as a 500.
            synchronized (DATE) {
                return DATE.parse(value);
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date " + value);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // With no query string the map is empty, so placeDetails then answers REQUEST_DENIED.
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are skipped, and a repeated name keeps its
            // last value. URLDecoder also turns '+' into a space.
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop ends when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        // The length is taken from the UTF-8 bytes, not from the string, so non-ASCII text is sent
        // with the right Content-Length.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        // To the JDK server, a length of 0 means chunked encoding, which still ends correctly once
        // the stream below is closed.
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
