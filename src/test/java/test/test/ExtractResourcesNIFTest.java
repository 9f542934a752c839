package test.test;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractResourcesNIFTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheSortedLinesOfTheResource() throws Exception {
		File dump = TestFiles.writeBz2(tmp.newFile("dump.nt.bz2"), "# started", AppTest.PARIGI, AppTest.BERLINO_TYPE,
				AppTest.BERLINO, "# completed");
		// the output, named after the resource, is appended to, so a rerun starts without it
		new File("Berlino.ttl").delete();

		ExtractResourcesNIF.main(new String[] { dump.getPath(), "Berlino" });

		assertEquals(AppTest.BERLINO + "\n" + AppTest.BERLINO_TYPE + "\n", TestFiles.read(new File("Berlino.ttl")));
	}
}
