/*
 * Stand-in: the one loopback HTTP host (127.0.0.1:80) on which the stand-in servers of stubs/
 * answer. The code's host names point here through the hosts file stubs/hosts.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StubHost {
	private static HttpServer server;

	private StubHost() {
	}

	/** The running host, started on first use; each stand-in adds its own contexts to it. */
	public static synchronized HttpServer get() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		return server;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}
}
