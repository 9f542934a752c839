/*
 * Runs OnlyForTestSomething with no arguments and checks that its fixed output file holds one
 * known sentence.
 */
package test.test;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class OnlyForTestSomethingTest {

	@Test
	public void writesTheTestBz2File() throws Exception {
		File output = new File("/home/user/temporalTest/temporal/01/output.ttl.bz2");
		output.delete();

		OnlyForTestSomething.main(new String[0]);

		assertEquals("this is a test", TestFiles.readBz2(output));
	}
}
