// Stand-in for the event platform's questions server, which can't be had here. It keeps the questions
// of stubs/questions.tsv in memory and listens on the loopback port of the app's setting
// questions_server_url. Start it from the project folder: java stubs/QuestionsServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionsServer {

    private static final Map<String, Map<String, String>> questions = new HashMap<>();

    public static void main(String[] args) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("stubs/questions.tsv"));
        String[] columns = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split("\t", -1);
            Map<String, String> question = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++)
                question.put(columns[i], cells[i].isEmpty() ? null : cells[i]);
            questions.put(question.get("id"), question);
        }
        Matcher setting = Pattern.compile("questions_server_url\">http://[^:]+:(\\d+)/")
                .matcher(Files.readString(Paths.get("src/main/res/values/strings.xml")));
        setting.find();
        int port = Integer.parseInt(setting.group(1));

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // GET question?qId=…: the question
        server.createContext("/question", exchange -> {
            Map<String, String> question = questions.get(parameters(exchange.getRequestURI().getRawQuery()).get("qId"));
            reply(exchange, question == null ? 404 : 200, question == null ? error("Unknown question") : json(question));
        });
        // POST answer (questionid, answer URL-encoded by the app, login, hash, currenttimestamp): the answered question
        server.createContext("/answer", exchange -> {
            Map<String, String> request = parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Map<String, String> question = questions.get(request.get("questionid"));
            if (request.get("login") == null || request.get("hash") == null || request.get("currenttimestamp") == null) {
                reply(exchange, 403, error("Please log in to answer this question."));
            } else if (question == null) {
                reply(exchange, 404, error("Unknown question"));
            } else if ("1".equals(question.get("question_isanswered"))) {
                reply(exchange, 409, error("This question has already been answered."));
            } else {
                question.put("question_answer", URLDecoder.decode(request.get("answer"), StandardCharsets.UTF_8));
                question.put("question_isanswered", "1");
                reply(exchange, 200, json(question));
            }
        });
        server.start();
        System.out.println("Questions server listening on 127.0.0.1:" + port);
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2)
                parameters.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        return parameters;
    }

    private static String json(Map<String, String> question) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> field : question.entrySet())
            json.append(json.length() == 1 ? "" : ",").append(quote(field.getKey())).append(':').append(field.getValue() == null ? "null" : quote(field.getValue()));
        return json.append('}').toString();
    }

    private static String error(String message) {
        return "{\"error\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + '"';
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
