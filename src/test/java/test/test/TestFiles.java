/*
 * Gives the tests one place to write and read bzip2 text and to read plain files. It also computes
 * the MD5-based paths under which the programs store each resource, parses text into Jena models
 * for graph comparison, and removes output trees left by earlier runs. All text is handled as
 * UTF-8.
 */
package test.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;

/**
 * Input and output helpers of the tests: bzip2 files, the MD5 file tree and Jena models.
 */
class TestFiles {

	/**
	 * Creates any missing parent directories, then writes each line followed by a newline; closing
	 * the writer also closes the compressor, which ends the bzip2 stream.
	 */
	static File writeBz2(File file, String... lines) throws IOException {
		file.getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new BZip2CompressorOutputStream(new FileOutputStream(file)),
				StandardCharsets.UTF_8)) {
			for (String line : lines) {
				w.write(line + "\n");
			}
		}
		return file;
	}

	/** Reads every concatenated bzip2 stream of the file. */
	static String readBz2(File file) throws IOException {
		// The true flag makes the stream go on past the end of one bzip2 stream, so a file written
		// by several appends is read in full.
		try (InputStream in = new BZip2CompressorInputStream(new FileInputStream(file), true)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** baseDir + the first two hex digits of the MD5 of name, the next two, then the rest. */
	static File md5Path(String baseDir, String name) throws NoSuchAlgorithmException {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8))) {
			// Two lower-case hex digits per byte give 32 characters, which are split into 2, 2 and
			// 28 characters for the two directories and the file name.
			hex.append(String.format("%02x", b));
		}
		return new File(baseDir + hex.substring(0, 2) + "/" + hex.substring(2, 4) + "/" + hex.substring(4));
	}

	static Model model(String text, String lang) {
		Model model = ModelFactory.createDefaultModel();
		// No base URI is given; the tests' text needs none, since its IRIs are absolute or
		// prefixed.
		model.read(new StringReader(text), null, lang);
		return model;
	}

	static void delete(File dir) throws IOException {
		if (dir.exists()) {
			try (Stream<Path> paths = Files.walk(dir.toPath())) {
				// Reverse order puts each entry's contents before the entry itself, so every
				// directory is already empty when it is deleted; a failed delete is ignored.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}
}
