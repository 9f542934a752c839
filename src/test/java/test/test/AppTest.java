/*
 * Writes a bzip2 N-Triples dump framed by comment lines, runs App and reads the per-subject files
 * from the MD5 tree that TestFiles.md5Path computes. With two arguments, each subject gets a file
 * holding its lines in dump order. When a list file comes first, only the listed subjects get one.
 */
package test.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * BERLINO and BERLINO_TYPE share a subject, so both must land in one file, while PARIGI has
	 * its own; CreateModelTest and ExtractResourcesNIFTest reuse these lines.
	 */
	static final String BERLINO = "<http://it.dbpedia.org/resource/Berlino?dbpv=2016-10&nif=context> "
			+ "<http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#isString> \"Berlino e grande.\" .";
	static final String BERLINO_TYPE = "<http://it.dbpedia.org/resource/Berlino?dbpv=2016-10&nif=context> "
			+ "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#Context> .";
	static final String PARIGI = "<http://it.dbpedia.org/resource/Parigi?dbpv=2016-10&nif=context> "
			+ "<http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#isString> \"Parigi.\" .";

	@Test
	public void twoArgumentsWriteOneFilePerSubject() throws Exception {
		File dump = TestFiles.writeBz2(tmp.newFile("dump.nt.bz2"), "# started", BERLINO_TYPE, BERLINO, PARIGI, "# completed");
		String base = tmp.getRoot() + "/md5/";

		App.main(new String[] { base, dump.getPath() });

		// The hashed key is the subject without its angle bracket and query part, so all lines of
		// a resource share a file whatever their nif query.
		assertEquals(BERLINO_TYPE + "\n" + BERLINO + "\n",
				TestFiles.read(TestFiles.md5Path(base, "http://it.dbpedia.org/resource/Berlino")));
		assertEquals(PARIGI + "\n", TestFiles.read(TestFiles.md5Path(base, "http://it.dbpedia.org/resource/Parigi")));
	}

	@Test
	public void threeArgumentsWriteOnlyTheListedSubjects() throws Exception {
		File dump = TestFiles.writeBz2(tmp.newFile("dump.nt.bz2"), "# started", BERLINO_TYPE, BERLINO, PARIGI, "# completed");
		File list = tmp.newFile("list.txt");
		// a trailing blank line names no subject
		Files.write(list.toPath(), "<http://it.dbpedia.org/resource/Parigi\n\n".getBytes());
		String base = tmp.getRoot() + "/md5/";

		// Here the list path comes first, before the output base and the dump.
		App.main(new String[] { list.getPath(), base, dump.getPath() });

		assertEquals(PARIGI + "\n", TestFiles.read(TestFiles.md5Path(base, "http://it.dbpedia.org/resource/Parigi")));
		// Berlino is not on the list, so nothing may exist at its hashed path.
		assertFalse(TestFiles.md5Path(base, "http://it.dbpedia.org/resource/Berlino").exists());
	}
}
