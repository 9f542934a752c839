/*
 * Writes two bzip2 Turtle files in the same two-level tree layout that AnnotationNif writes, plus
 * a non-model report file beside one of them. It runs Statistics on the root and checks the
 * tab-separated summary written next to that root. PREFIXES is shared with AnnotationNifTest.
 */
package test.test;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatisticsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String PREFIXES = "@prefix nif: <http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#> .\n"
			+ "@prefix itsrdf: <http://www.w3.org/2005/11/its/rdf#> .\n";

	/**
	 * Each word is named by its char range and linked to the resource of the same name as its
	 * anchor.
	 */
	static String word(String doc, int begin, String anchor) {
		return "<http://nif.dbpedia.org/wiki/en/" + doc + "?dbpv=2016-10&nif=word&char=" + begin + ","
				+ (begin + anchor.length()) + "> nif:anchorOf \"" + anchor + "\" ; itsrdf:taIdentRef <http://dbpedia.org/resource/"
				+ anchor + "> .\n";
	}

	static String paragraph(String doc, int begin, int end) {
		return "<http://nif.dbpedia.org/wiki/en/" + doc + "?dbpv=2016-10&nif=paragraph&char=" + begin + "," + end
				+ "> a nif:Paragraph .\n";
	}

	@Test
	public void summarisesTheAnnotationsOfTheTree() throws Exception {
		String root = tmp.getRoot() + "/out";
		TestFiles.writeBz2(new File(root + "/ab/cd/berlin.ttl.bz2"), PREFIXES + paragraph("Berlin", 0, 30)
				+ paragraph("Berlin", 31, 60) + word("Berlin", 0, "Berlin") + word("Berlin", 31, "Berlin")
				+ word("Berlin", 10, "Germany"));
		TestFiles.writeBz2(new File(root + "/ef/01/paris.ttl.bz2"), PREFIXES + paragraph("Paris", 0, 20)
				+ word("Paris", 0, "Paris"));
		// This file is not Turtle, so the run completing shows that report files beside the models
		// do not stop it.
		Files.write(new File(root + "/ef/01/paris-Report.csv").toPath(), "not a model".getBytes());

		Statistics.main(root);

		// The summary is written to root plus _stats.csv, beside the tree rather than inside it.
		String stats = TestFiles.read(new File(root + "_stats.csv"));
		// one file holds 3 annotations and the other 1: median (1+3)/2, mean 2.0
		assertTrue(stats, stats.startsWith("median\t2\nmean\t2.0\nnumParagraph\t3\nnum. Unique entities\t3\n"
				+ "num Entities\t4\ntop ten annotated entities\nBerlin\thttp://dbpedia.org/resource/Berlin\t2\n"));
		assertTrue(stats.contains("\nGermany\thttp://dbpedia.org/resource/Germany\t1\n"));
		assertTrue(stats.contains("\nParis\thttp://dbpedia.org/resource/Paris\t1\n"));
	}
}
