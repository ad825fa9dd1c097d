// A stand-in for a Bamboo server, which can't be had here: it serves the REST resources that this
// library reads (info, projects, plans, results with stages and artifacts, artifact contents),
// computed from a JSON data file, on 127.0.0.1. It runs no builds and commands no agents.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BambooStandIn {

    private static final String API = "/rest/api/latest";

    private final JsonObject data;
    private final String base;
    private final List<JsonObject> projects = new ArrayList<>();
    private final List<JsonObject> plans = new ArrayList<>();
    private final Map<String, List<JsonObject>> resultsByPlan = new HashMap<>();
    private final Map<String, String> artifactBodies = new HashMap<>();

    /**
     * Serves the data (in the form of stubs/bamboo-data.json) on 127.0.0.1 at the port, any free one for 0.
     */
    public static HttpServer start(String dataJson, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BambooStandIn standIn = new BambooStandIn(JsonParser.parseString(dataJson).getAsJsonObject(),
                "http://127.0.0.1:" + server.getAddress().getPort());
        server.createContext("/", standIn::handle);
        server.start();
        return server;
    }

    /**
     * Arguments: the data file and the port. Serves until stopped.
     */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Files.readString(Path.of(args[0])), Integer.parseInt(args[1]));
        System.out.println("Bamboo stand-in serving " + args[0] + " on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private BambooStandIn(JsonObject data, String base) {
        this.data = data;
        this.base = base;
        for (JsonElement projectElement : array(data, "projects")) {
            JsonObject project = projectElement.getAsJsonObject();
            String projectKey = project.get("key").getAsString();
            String projectName = project.get("name").getAsString();
            JsonArray projectPlans = array(project, "plans");
            projects.add(object("key", projectKey, "name", projectName, "link", link(API + "/project/" + projectKey),
                    "plans", object("size", projectPlans.size())));
            for (JsonElement planElement : projectPlans) {
                JsonObject plan = planElement.getAsJsonObject();
                String planKey = projectKey + "-" + plan.get("key").getAsString();
                String shortName = plan.get("name").getAsString();
                String planName = projectName + " - " + shortName;
                plans.add(object("key", planKey, "name", planName, "shortName", shortName, "projectKey", projectKey,
                        "projectName", projectName, "enabled", true, "link", link(API + "/plan/" + planKey)));
                List<JsonObject> results = new ArrayList<>();
                array(plan, "results").forEach(result -> results.add(result(planKey, planName, projectName, result.getAsJsonObject())));
                results.sort(Comparator.comparing((JsonObject result) -> result.get("buildNumber").getAsInt()).reversed());
                resultsByPlan.put(planKey, results);
            }
        }
    }

    /**
     * A result as the server gives it with its stages expanded: the given fields, the derived ones,
     * and the artifacts of every job, each also under its job's result in its stage.
     */
    private JsonObject result(String planKey, String planName, String projectName, JsonObject given) {
        int buildNumber = given.get("buildNumber").getAsInt();
        String resultKey = planKey + "-" + buildNumber;
        JsonObject result = given.deepCopy();
        result.remove("stages");
        object(result, "key", resultKey, "buildResultKey", resultKey, "planName", planName, "projectName", projectName,
                "lifeCycleState", "Finished", "link", link(API + "/result/" + resultKey));
        JsonArray artifacts = new JsonArray();
        JsonArray stages = new JsonArray();
        for (JsonElement stageElement : array(given, "stages")) {
            JsonObject stage = stageElement.getAsJsonObject();
            JsonArray jobResults = new JsonArray();
            for (JsonElement jobElement : array(stage, "jobs")) {
                JsonObject job = jobElement.getAsJsonObject();
                String jobKey = planKey + "-" + job.get("key").getAsString();
                JsonArray jobArtifacts = new JsonArray();
                for (Map.Entry<String, JsonElement> artifact : job.getAsJsonObject("artifacts").entrySet()) {
                    String path = "/browse/" + jobKey + "-" + buildNumber + "/artifact/" + job.get("key").getAsString() + "/" + artifact.getKey();
                    jobArtifacts.add(object("name", artifact.getKey(), "producerJobKey", jobKey, "link", object("href", base + path)));
                    serveArtifact(path, artifact.getValue());
                }
                jobResults.add(object("key", jobKey + "-" + buildNumber, "buildNumber", buildNumber,
                        "buildState", given.get("buildState"), "artifacts", artifactList(jobArtifacts)));
                artifacts.addAll(jobArtifacts);
            }
            stages.add(object("name", stage.get("name"), "results", object("size", jobResults.size(), "result", jobResults)));
        }
        return object(result, "artifacts", artifactList(artifacts), "stages", object("size", stages.size(), "stage", stages));
    }

    /**
     * Text is a file with that content; an object is a directory, listed as an HTML table of links.
     */
    private void serveArtifact(String path, JsonElement value) {
        if (value.isJsonPrimitive()) {
            artifactBodies.put(path, value.getAsString());
            return;
        }
        StringBuilder listing = new StringBuilder("<html><body><table><tbody>");
        for (Map.Entry<String, JsonElement> file : value.getAsJsonObject().entrySet()) {
            String filePath = path + "/" + file.getKey();
            listing.append("<tr><td><a href=\"").append(filePath).append("\">").append(file.getKey()).append("</a></td></tr>");
            serveArtifact(filePath, file.getValue());
        }
        artifactBodies.put(path, listing.append("</tbody></table></body></html>").toString());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String resultKey = path.startsWith(API + "/result/") ? path.substring((API + "/result/").length()) : "";
        if (data.has("user") && !authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"stand-in\"");
            send(exchange, 401, "text/plain", "Unauthorized");
        } else if (path.equals(API + "/info")) {
            send(exchange, 200, "application/json", object("version", data.get("version"), "state", data.get("state")).toString());
        } else if (path.equals(API + "/project")) {
            send(exchange, 200, "application/json", page("projects", "project", projects, query));
        } else if (path.equals(API + "/plan")) {
            send(exchange, 200, "application/json", page("plans", "plan", plans, query));
        } else if (resultsByPlan.containsKey(resultKey)) {
            List<JsonObject> results = new ArrayList<>();
            for (JsonObject result : resultsByPlan.get(resultKey)) {
                // Bamboo lists the stages themselves only when asked to expand them.
                JsonObject shown = result.deepCopy();
                // Only an expand value containing "stages" changes the reply here, and every other
                // expand value is ignored. Artifacts are always included, whatever was asked.
                if (!query.getOrDefault("expand", "").contains("stages")) {
                    shown.add("stages", object("size", result.getAsJsonObject("stages").get("size")));
                }
                results.add(shown);
            }
            send(exchange, 200, "application/json", page("results", "result", results, query));
        } else if (artifactBodies.containsKey(path)) {
            String body = artifactBodies.get(path);
            send(exchange, 200, body.startsWith("<html>") ? "text/html" : "text/plain", body);
        } else {
            send(exchange, 404, "text/plain", "Not found: " + path);
        }
    }

    private boolean authorized(String authorization) {
        String credentials = data.get("user").getAsString() + ":" + (data.has("password") ? data.get("password").getAsString() : "");
        return ("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))).equals(authorization);
    }

    /**
     * Bamboo's paged list: the total, the start index, how many this page holds, and the page.
     */
    private static String page(String listName, String itemName, List<JsonObject> items, Map<String, String> query) {
        int start = Math.min(Integer.parseInt(query.getOrDefault("start-index", "0")), items.size());
        int end = Math.min(start + Integer.parseInt(query.getOrDefault("max-result", "25")), items.size());
        JsonArray page = new JsonArray();
        items.subList(start, end).forEach(page::add);
        return object(listName, object("size", items.size(), "start-index", start, "max-result", end - start, itemName, page)).toString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String parameter : rawQuery.split("&")) {
                String[] nameAndValue = parameter.split("=", 2);
                query.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                        nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject link(String path) {
        return object("href", base + path, "rel", "self");
    }

    private static JsonObject artifactList(JsonArray artifacts) {
        return object("size", artifacts.size(), "artifact", artifacts);
    }

    private static JsonArray array(JsonObject owner, String name) {
        return owner.has(name) ? owner.getAsJsonArray(name) : new JsonArray();
    }

    private static JsonObject object(Object... namesAndValues) {
        return object(new JsonObject(), namesAndValues);
    }

    /**
     * Adds name and value pairs to the object: JSON elements as they are, other values as primitives.
     */
    private static JsonObject object(JsonObject object, Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            if (value instanceof JsonElement) {
                object.add((String) namesAndValues[i], (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty((String) namesAndValues[i], (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty((String) namesAndValues[i], (Boolean) value);
            } else {
                object.addProperty((String) namesAndValues[i], (String) value);
            }
        }
        return object;
    }
}
