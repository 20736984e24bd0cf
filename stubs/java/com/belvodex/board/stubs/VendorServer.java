package com.belvodex.board.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;

/**
 * Stand-in for the vendor's web server, which can't be had here: a small HTTP server on this
 * machine's loopback. Its registration page always refuses, in the form InternetFunction reads;
 * its logo page lets the logo show. start() points HttpURLConnection at it through the
 * http.proxyHost and http.proxyPort system properties, so the app's URLs stay as they are.
 */
public class VendorServer {
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/cgi-bin/snkey/snkey", exchange -> answer(exchange,
                    "<FORM><errorMsg TAG=\"false\" TEXT=\"Registration code " + query(exchange, "cdkey")
                            + " is not known for this feature code\"/></FORM>"));
            server.createContext("/logo/servicelocale.html", exchange -> answer(exchange,
                    "<logo><item name=\"Donview\" tag=\"true\"/></logo>"));
            server.start();
        }
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), Charset.forName("UTF-8"));
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("gb2312");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
