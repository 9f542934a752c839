/*
 * Generates three bzip2 dumps (contexts, paragraphs and words) for a few resources of one
 * language, runs BigFiles on them and checks that each resource gets one bzip2 Turtle file under
 * lang-nif2016-10/. Each expected file is that resource's six lines from the three dumps, with the
 * resource host rewritten to the per-language wiki prefix. The comparison is by graph isomorphism,
 * so line order and syntax do not matter.
 */
package test.test;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BigFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String NIF = "<http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#";

	/** Two lines of one resource's group in a dump: its type and one value. */
	static String[] group(String resource, String nif, String type, String property, String value) {
		String subject = "<" + resource + "?dbpv=2016-10&nif=" + nif + "> ";
		return new String[] { subject + "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type> " + NIF + type + "> .",
				subject + NIF + property + "> " + value + " ." };
	}

	/** Writes the three dumps for the resources, runs BigFiles and checks each resource's file. */
	void splitsEveryResource(String lang, String host, String... names) throws Exception {
		// Every dump gets the same header and footer comment lines, and each resource adds one
		// two-line group to each of the three dumps.
		List<String> ctx = new ArrayList<>(), prg = new ArrayList<>(), txt = new ArrayList<>();
		Map<String, String> expected = new HashMap<>();
		for (List<String> dump : List.of(ctx, prg, txt)) {
			dump.add("# started 2016-10-01");
		}
		for (String name : names) {
			String resource = "http://" + host + "/resource/" + name;
			String[] c = group(resource, "context", "Context", "isString", "\"" + name + " is a city.\"");
			String[] p = group(resource, "paragraph&char=0,14", "Paragraph", "endIndex", "\"14\"");
			String[] t = group(resource, "word&char=0," + name.length(), "Word", "anchorOf", "\"" + name + "\"");
			ctx.addAll(List.of(c));
			prg.addAll(List.of(p));
			txt.addAll(List.of(t));
			// The expected file joins the three groups and swaps the resource host prefix for the
			// per-language wiki prefix, so Berlino's subjects move under the it/ wiki path.
			expected.put(name, String.join("\n", String.join("\n", c), String.join("\n", p), String.join("\n", t))
					.replace("http://" + host + "/resource/", "http://nif.dbpedia.org/wiki/" + lang + "/"));
		}
		for (List<String> dump : List.of(ctx, prg, txt)) {
			dump.add("# completed 2016-10-01");
		}
		File c = TestFiles.writeBz2(tmp.newFile(), ctx.toArray(new String[0]));
		File p = TestFiles.writeBz2(tmp.newFile(), prg.toArray(new String[0]));
		File t = TestFiles.writeBz2(tmp.newFile(), txt.toArray(new String[0]));
		// BigFiles writes relative to the working directory, so this tree is removed first;
		// otherwise files left by an earlier run could pass the checks.
		String baseDir = lang + "-nif2016-10/";
		TestFiles.delete(new File(baseDir));

		BigFiles.main(new String[] { c.getPath(), p.getPath(), t.getPath(), lang });

		for (String name : names) {
			// Unlike the key in AppTest, this hashed name keeps the leading angle bracket, and the
			// file name gains .ttl.bz2.
			File file = new File(TestFiles.md5Path(baseDir, "<http://nif.dbpedia.org/wiki/" + lang + "/" + name) + ".ttl.bz2");
			assertTrue(name + " has no file", file.exists());
			assertTrue(name, TestFiles.model(TestFiles.readBz2(file), "TURTLE")
					.isIsomorphicWith(TestFiles.model(expected.get(name), "N-TRIPLES")));
		}
	}

	@Test
	public void languageHostDumps() throws Exception {
		// Resources on a language host and on the English host, which has no language part, both
		// map to the same wiki form.
		splitsEveryResource("it", "it.dbpedia.org", "Berlino", "Parigi", "Roma");
	}

	@Test
	public void englishDumps() throws Exception {
		splitsEveryResource("en", "dbpedia.org", "Berlin", "Paris");
	}
}
