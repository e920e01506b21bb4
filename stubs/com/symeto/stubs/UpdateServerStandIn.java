package com.symeto.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * STAND-IN for the app's update server, which can't be reached here. It serves APP/ver.json on
 * 127.0.0.1 in the form DeviceConnectActivity reads, [{"verName": ..., "verCode": ...}], with the
 * version it was given; the "update.server" setting points the app at it.
 */
public class UpdateServerStandIn implements HttpHandler {

	private final HttpServer server;
	private volatile String verName;
	private volatile int verCode;

	public UpdateServerStandIn(String verName, int verCode) throws IOException {
		serve(verName, verCode);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/APP/ver.json", this);
		server.start();
		System.setProperty("update.server", "127.0.0.1:" + server.getAddress().getPort());
	}

	public void serve(String verName, int verCode) {
		this.verName = verName;
		this.verCode = verCode;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = ("[{\"verName\": \"" + verName + "\", \"verCode\": " + verCode + "}]").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public void stop() {
		server.stop(0);
	}
}
