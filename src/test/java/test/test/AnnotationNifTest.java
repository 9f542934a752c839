/*
 * Builds one bzip2 Turtle document in a two-level directory tree and runs AnnotationNif on it. It
 * then checks the rewritten model, the tab-separated report and the colored HTML that the run
 * writes. Two more tests call the ordering and paragraph-selection methods directly. The helpers
 * word and document assemble all Turtle text from DOC, CONTEXT and PARAGRAPH, so a word's resource
 * name always agrees with its begin index, its end index and its anchor's length.
 */
package test.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnnotationNifTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String DOC = "http://nif.dbpedia.org/wiki/en/Berlin?dbpv=2016-10&nif=";
	static final String CONTEXT = "Berlin is the capital of Germany. Germany is in Europe. Berlin is big.";
	/**
	 * The char range is computed from CONTEXT, which is 70 characters long, so the paragraph is
	 * char=0,70; the second test keeps this paragraph though it writes a shorter context.
	 */
	static final String PARAGRAPH = DOC + "paragraph&char=0," + CONTEXT.length();

	/**
	 * Returns one nif:Word statement whose end index is begin plus the anchor's length and whose
	 * linked resource is the anchor with spaces turned into underscores; for example, word(0,
	 * "East Berlin") gives char=0,11 and East_Berlin.
	 */
	static String word(int begin, String anchor) {
		return "<" + DOC + "word&char=" + begin + "," + (begin + anchor.length()) + "> a nif:Word ; nif:anchorOf \""
				+ anchor + "\" ; nif:beginIndex \"" + begin + "\"^^xsd:nonNegativeInteger ; nif:endIndex \""
				+ (begin + anchor.length()) + "\"^^xsd:nonNegativeInteger ; nif:referenceContext <" + DOC
				+ "context> ; nif:superString <" + PARAGRAPH + "> ; itsrdf:taIdentRef <http://dbpedia.org/resource/"
				+ anchor.replace(' ', '_') + "> .\n";
	}

	/**
	 * Writes root/ab/cd/0123.ttl.bz2 with StatisticsTest's prefixes plus xsd, the context holding
	 * the given text, the paragraph and the given words; the tests read the outputs at the same
	 * relative path under the output root.
	 */
	static void document(String root, String context, String words) throws Exception {
		TestFiles.writeBz2(new File(root + "/ab/cd/0123.ttl.bz2"), StatisticsTest.PREFIXES
				+ "@prefix xsd: <http://www.w3.org/2001/XMLSchema#> .\n"
				+ "<" + DOC + "context> a nif:Context ; nif:isString \"" + context + "\" .\n"
				+ "<" + PARAGRAPH + "> a nif:Paragraph ; nif:referenceContext <" + DOC + "context> .\n" + words);
	}

	@Test
	public void annotatesTheOccurrencesThatLackAnAnnotation() throws Exception {
		String root = tmp.getRoot() + "/in";
		// a dot in the output path does not cut the file names
		String out = tmp.getRoot() + "/out.d";
		// Only the Berlin at 0 and the Germany at 25 (from indexOf) are annotated, which leaves
		// the Berlin at 56 and the Germany at 34 without an annotation.
		document(root, CONTEXT, word(0, "Berlin") + word(CONTEXT.indexOf("Germany"), "Germany"));

		AnnotationNif.main(new String[] { root, out });

		Model model = TestFiles.model(TestFiles.readBz2(new File(out + "/ab/cd/0123.ttl.bz2")), "TURTLE");
		// lastIndexOf finds the Berlin at 56, so the added word must be named char=56,62 and carry
		// the same link and paragraph as the existing Berlin.
		int second = CONTEXT.lastIndexOf("Berlin");
		Resource added = model.getResource(DOC + "word&char=" + second + "," + (second + 6));
		String nif = "http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#";
		assertEquals("Berlin", added.getProperty(model.getProperty(nif + "anchorOf")).getString());
		assertEquals(second, added.getProperty(model.getProperty(nif + "beginIndex")).getInt());
		assertEquals(second + 6, added.getProperty(model.getProperty(nif + "endIndex")).getInt());
		assertEquals("http://dbpedia.org/resource/Berlin", added
				.getProperty(model.getProperty("http://www.w3.org/2005/11/its/rdf#taIdentRef")).getResource().getURI());
		assertEquals(PARAGRAPH, added.getProperty(model.getProperty(nif + "superString")).getResource().getURI());
		// The second Germany runs from 34 to 41, so this checks that it was annotated too.
		assertTrue(model.containsResource(model.getResource(DOC + "word&char=34,41")));

		String report = TestFiles.read(new File(out + "/ab/cd/0123-Report.csv"));
		// Both anchors occur twice in CONTEXT and were annotated once, and the expected rows give
		// the anchor followed by the counts 2, 1, 0 and 1.
		assertTrue(report, report.contains("\nBerlin\t2\t1\t0\t1\t\n"));
		assertTrue(report, report.contains("\nGermany\t2\t1\t0\t1\t\n"));
		String html = TestFiles.read(new File(out + "/ab/cd/0123-Colored.html"));
		// The annotation that already existed is expected in blue and the added one in red, each
		// with its begin index in parentheses before the anchor.
		assertTrue(html, html.contains("<a style=\"color:blue;\" href=\"http://dbpedia.org/resource/Berlin\">(0)Berlin</a>"));
		assertTrue(html, html.contains("<a style=\"color:red;\" href=\"http://dbpedia.org/resource/Berlin\">("
				+ second + ")Berlin</a>"));
	}

	@Test
	public void anOccurrenceInsideALongerAnchorIsReportedAtItsOwnPlace() throws Exception {
		String root = tmp.getRoot() + "/in";
		String out = tmp.getRoot() + "/out";
		// In this context East Berlin spans 0-11, its inner Berlin spans 5-11, the annotated
		// Berlin starts at 18 and the unannotated one starts at 26.
		document(root, "East Berlin is in Berlin. Berlin is big.", word(0, "East Berlin") + word(18, "Berlin"));

		AnnotationNif.main(new String[] { root, out });

		String report = TestFiles.read(new File(out + "/ab/cd/0123-Report.csv"));
		// The row names the enclosing anchor with its span (0-11), then the span (5-11) of the
		// Berlin inside it, so the inner occurrence is reported at its own offsets.
		assertTrue(report, report.contains("\nBerlin\t3\t1\t1\t1\tEast Berlin\t(0-11)\t(5-11)\n"));
	}

	@Test
	public void longerAnchorsComeFirstAndEachOnce() {
		// The duplicate Berlin must be dropped, and the rest are sorted longest first; Bonn and
		// Ulm tie at length 4 and keep their natural order.
		List<String> anchors = new ArrayList<>(Arrays.asList("Ulm", "Berlin", "East Berlin", "Berlin", "Bonn"));
		new AnnotationNif().descendingAnchorsOrdering(anchors);
		assertEquals(Arrays.asList("East Berlin", "Berlin", "Bonn", "Ulm"), anchors);
	}

	@Test
	public void anchorsBelongToTheNearestParagraphThatHoldsThem() {
		// Each entry maps a paragraph's begin to its end. The expectations pick the enclosing
		// paragraph with the greatest begin: 450-460 lies in both 0-500 and 400-900 and gets 400,
		// 250-260 gets 200, and 950-960, which no paragraph holds, gets 0.
		Map<Integer, Integer> paragraphs = new TreeMap<>();
		paragraphs.put(0, 500);
		paragraphs.put(200, 300);
		paragraphs.put(400, 900);
		AnnotationNif an = new AnnotationNif();
		assertEquals(Integer.valueOf(400), an.selectParagraphAnchor(paragraphs, 450, 460));
		assertEquals(Integer.valueOf(200), an.selectParagraphAnchor(paragraphs, 250, 260));
		assertEquals(Integer.valueOf(0), an.selectParagraphAnchor(paragraphs, 950, 960));
	}
}
