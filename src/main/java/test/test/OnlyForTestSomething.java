/*
 * Prints true, since both optional groups of the pattern may be empty for the bare word. It then
 * creates a fixed directory tree and writes a short text into a new bzip2-compressed file there.
 */
package test.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

public class OnlyForTestSomething {
	public static void main(String[] args) throws IOException {
		String testString = "Chile";
		System.out.println(testString.matches("(.*\\s)?Chile(\\s.*)?$"));
		File directories = new File("/home/user/temporalTest/temporal/01/");
		directories.mkdirs();
		File file = new File(directories.getAbsolutePath() + "/output.ttl.bz2");
		PrintWriter pw =  new PrintWriter(new BZip2CompressorOutputStream(new FileOutputStream(file)));
		pw.write("this is a test");
		pw.close();
	}
}
