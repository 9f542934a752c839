/*
 * Places one N-Triples file in a relative tree, runs CreateModel on that root and checks that the
 * mirrored file is Turtle with a nif prefix and holds the same graph.
 */
package test.test;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CreateModelTest {

	@Test
	public void convertsTheTreeToTurtleInAMirroredRoot() throws Exception {
		// CreateModel names its output root by turning every "/" of the input root into "RDF/".
		TestFiles.delete(new File("cm"));
		File input = new File("cm/23/0b/0eb9d12d3b6c7fd85f4eb67d0625");
		input.getParentFile().mkdirs();
		String triples = AppTest.BERLINO_TYPE + "\n" + AppTest.BERLINO + "\n";
		Files.write(input.toPath(), triples.getBytes("UTF-8"));

		// With the root cm/, the output root is cmRDF/ and the path below it is unchanged.
		CreateModel.main(new String[] { "cm/" });

		String turtle = TestFiles.read(new File("cmRDF/23/0b/0eb9d12d3b6c7fd85f4eb67d0625"));
		assertTrue(turtle.contains("@prefix nif:"));
		assertTrue(TestFiles.model(turtle, "TURTLE").isIsomorphicWith(TestFiles.model(triples, "N-TRIPLES")));
	}
}
