/*
 * Starts a local HTTP server in a child JVM from stubs/SpotlightStub.java and its lexicon. It
 * points GNDAnnotation at that server through the spotlight.url system property and checks the CSV
 * it writes. The finally block clears the property and stops the process, so later tests in the
 * same JVM do not reach a dead server.
 */
package test.test;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GNDAnnotationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheUrisThatSpotlightFinds() throws Exception {
		int port;
		// Binding port 0 lets the system choose a free port; the port is released when the socket
		// closes, so the child process can take it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// basedir falls back to two levels up when the build does not set it.
		String stubs = System.getProperty("basedir", "../..") + "/stubs/";
		Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", stubs + "SpotlightStub.java",
				String.valueOf(port), stubs + "spotlight-lexicon.tsv").redirectErrorStream(true).start();
		try {
			// the stand-in prints one line once it listens
			new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
			System.setProperty("spotlight.url", "http://127.0.0.1:" + port + "/rest/annotate");
			File input = tmp.newFile("gnd.nt");
			// The names use N-Triples unicode escapes. Subject 3 has a language tag, and the
			// expected CSV has no row for it.
			Files.write(input.toPath(), ("<http://d-nb.info/gnd/1> <http://d-nb.info/gnd#name> \"Berlin und Hamburg\" .\n"
					+ "<http://d-nb.info/gnd/2> <http://d-nb.info/gnd#name> \"M\\u00fcnchen\" .\n"
					+ "<http://d-nb.info/gnd/3> <http://d-nb.info/gnd#name> \"Berlin\"@de .\n"
					+ "<http://d-nb.info/gnd/4> <http://d-nb.info/gnd#name> \"\\u0141\\u00f3d\\u017a\" .\n").getBytes("UTF-8"));
			File output = new File(tmp.getRoot(), "gnd.csv");

			GNDAnnotation.main(new String[] { input.getPath(), output.getPath() });

			// Each expected row splits the line where the object's quote opens, dropping the
			// predicate's closing bracket and decoding the escapes. Each URI the server returns
			// follows, in order, with a comma after each.
			assertEquals("<http://d-nb.info/gnd/1> <http://d-nb.info/gnd#name,Berlin und Hamburg\" .,"
					+ "http://de.dbpedia.org/resource/Berlin,http://de.dbpedia.org/resource/Hamburg,\n"
					+ "<http://d-nb.info/gnd/2> <http://d-nb.info/gnd#name,München\" .,http://de.dbpedia.org/resource/München,\n"
					+ "<http://d-nb.info/gnd/4> <http://d-nb.info/gnd#name,Łódź\" .,http://pl.dbpedia.org/resource/Łódź,\n",
					TestFiles.read(output));
		} finally {
			System.clearProperty("spotlight.url");
			stub.destroy();
		}
	}
}
