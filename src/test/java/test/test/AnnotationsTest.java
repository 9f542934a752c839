/*
 * Writes a small page, runs Annotations with a word and a URI that both carry spaces around them,
 * and compares the annotated copy written beside the input.
 */
package test.test;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnnotationsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void linksTheWordAndKeepsOtherLines() throws Exception {
		File page = tmp.newFile("page.txt");
		Files.write(page.toPath(), "No city here\nThe city of Rome is old\n{{Infobox Rome}}\nIn rome. Not xRome. nor xrome.\n"
				.getBytes("UTF-8"));

		Annotations.main(new String[] { page.getPath(), " Rome ", " http://dbpedia.org/resource/Rome " });

		// Rome and rome are linked only as whole words, so xRome and xrome stay plain. The infobox
		// line and the line without the word are kept unchanged, and each rewritten line gains a
		// trailing space.
		assertEquals("No city here\n"
				+ "The city of [http://dbpedia.org/resource/Rome <span style=\"color:red\">Rome</span>] is old \n"
				+ "{{Infobox Rome}}\n"
				+ "In [http://dbpedia.org/resource/Rome <span style=\"color:red\">rome</span>]. Not xRome. nor xrome. \n",
				TestFiles.read(new File(tmp.getRoot(), "page-annotated.txt")));
	}
}
