/*
 * Writes a dump whose resource names start with three letters, gives DivideNIF line counts for two
 * of the letters, and checks that each letter's lines land in their own bzip2 file in the working
 * directory.
 */
package test.test;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DivideNIFTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The resource name decides the line's letter; i only keeps the subjects distinct.
	 */
	static String line(String name, int i) {
		return "<http://dbpedia.org/resource/" + name + "?dbpv=2016-10&nif=word&char=" + i + ",9> "
				+ "<http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#anchorOf> \"" + name + "\" .";
	}

	@Test
	public void writesEachLetterToItsOwnFile() throws Exception {
		String b = line("Berlin", 1) + "\n" + line("Berlin", 2) + "\n" + line("Bonn", 3) + "\n";
		String p = line("Paris", 1) + "\n" + line("Prag", 2) + "\n";
		String r = line("Rom", 1) + "\n";
		File dump = TestFiles.writeBz2(tmp.newFile(), "# started", b + p + r + "# completed");
		File counts = tmp.newFile();
		// Each line is a letter, a tab and a count: B has 3 lines and P has 2, matching what the
		// dump holds.
		Files.write(counts.toPath(), "B\t3\nP\t2\n".getBytes());
		// The outputs go to the working directory, so files from an earlier run are removed first.
		new File("B.ttl.bz2").delete();
		new File("P.ttl.bz2").delete();
		new File("R.ttl.bz2").delete();

		DivideNIF.main(new String[] { dump.getPath(), counts.getPath() });

		assertEquals(b, TestFiles.readBz2(new File("B.ttl.bz2")));
		assertEquals(p, TestFiles.readBz2(new File("P.ttl.bz2")));
		// R has no count, so it is written when the dump ends
		assertEquals(r, TestFiles.readBz2(new File("R.ttl.bz2")));
	}
}
