/*
 * A loopback HTTP server, started on the first call to port, answers get_metadata, download and
 * upload for files kept in the folder named by the dropbox.stub.dir property, building
 * Dropbox-style metadata JSON from each file.
 */
package com.dalvelor.stubs;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for Dropbox's API server, which can't be reached here: a small HTTP server on
 * 127.0.0.1 that keeps the files of the Dropbox root in the folder named by the system property
 * "dropbox.stub.dir" and answers the three calls the app makes (get_metadata, download, upload).
 * The https Handler beside it sends Dropbox's hosts here. Started at the first call.
 */
public final class DropboxServer {

    private static final JsonFactory JSON = new JsonFactory();
    private static HttpServer server;

    private DropboxServer() {
    }

    /**
     * No call checks the Authorization header, which Dropbox's API requires on each of these
     * calls.
     */
    public static synchronized int port() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/2/files/get_metadata", exchange -> {
                File file = find(argument(exchange.getRequestBody()));
                if (file == null) notFound(exchange);
                else send(exchange, 200, metadata(file));
            });
            server.createContext("/2/files/download", exchange -> {
                File file = find(argument(header(exchange)));
                if (file == null) {
                    notFound(exchange);
                    return;
                }
                exchange.getResponseHeaders().set("Dropbox-API-Result", new String(metadata(file), StandardCharsets.US_ASCII));
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            });
            server.createContext("/2/files/upload", exchange -> {
                String path = argument(header(exchange));
                File file = find(path);
                // An existing file is overwritten whatever the upload's mode argument says, where
                // Dropbox's default add mode never overwrites an existing file.
                if (file == null) file = new File(folder(), path.substring(1));
                Files.write(file.toPath(), exchange.getRequestBody().readAllBytes());
                send(exchange, 200, metadata(file));
            });
            server.start();
        }
        return server.getAddress().getPort();
    }

    private static File folder() {
        File folder = new File(System.getProperty("dropbox.stub.dir"));
        folder.mkdirs();
        return folder;
    }

    /** The file at a root path such as "/DB_SMS.csv"; Dropbox matches paths without regard to case. */
    private static File find(String path) {
        File[] files = folder().listFiles();
        for (File file : files == null ? new File[0] : files) {
            // Only files directly in the folder match, so a folder path or a nested path gives
            // not_found, where Dropbox resolves nested paths and returns folder metadata.
            if (file.isFile() && ("/" + file.getName()).equalsIgnoreCase(path)) return file;
        }
        return null;
    }

    private static InputStream header(HttpExchange exchange) {
        String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        return new ByteArrayInputStream(arg.getBytes(StandardCharsets.UTF_8));
    }

    /** The "path" field of a call's JSON argument. */
    private static String argument(InputStream in) throws IOException {
        try (JsonParser parser = JSON.createParser(in)) {
            while (parser.nextToken() != null) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME && "path".equals(parser.getCurrentName())
                        && parser.getParsingContext().getParent().inRoot()) {
                    parser.nextToken();
                    return parser.getText();
                }
            }
        }
        return null;
    }

    private static byte[] metadata(File file) throws IOException {
        byte[] content = Files.readAllBytes(file.toPath());
        String rev;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) hex.append(String.format("%02x", b));
            rev = hex.substring(0, 16);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        String modified = time.format(new Date(file.lastModified()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (JsonGenerator json = JSON.createGenerator(out)) {
            json.enable(JsonGenerator.Feature.ESCAPE_NON_ASCII);
            json.writeStartObject();
            json.writeStringField(".tag", "file");
            json.writeStringField("name", file.getName());
            json.writeStringField("path_lower", "/" + file.getName().toLowerCase(Locale.ROOT));
            json.writeStringField("path_display", "/" + file.getName());
            json.writeStringField("id", "id:" + Integer.toHexString(file.getName().toLowerCase(Locale.ROOT).hashCode()));
            json.writeStringField("client_modified", modified);
            json.writeStringField("server_modified", modified);
            json.writeStringField("rev", rev);
            json.writeNumberField("size", content.length);
            json.writeEndObject();
        }
        return out.toByteArray();
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 409, ("{\"error_summary\": \"path/not_found/\", \"error\": "
                + "{\".tag\": \"path\", \"path\": {\".tag\": \"not_found\"}}}").getBytes(StandardCharsets.US_ASCII));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        if (!exchange.getResponseHeaders().containsKey("Content-Type"))
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
