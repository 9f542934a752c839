/*
 * Splits a bzip2-compressed, line-based triple dump into many small files keyed by the MD5 hash of
 * each line's subject. main picks the mode by argument count: with two arguments every subject
 * gets a file under a base directory, and with three only subjects named in a list file do. Both
 * modes turn a hash into two directory levels of two hex characters each plus a file named by the
 * other 28, and append each line by reopening its file. loadJenaModel separately loads a fixed
 * page-structure file into a Jena model and runs one query per resource.
 */
package test.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.util.FileManager;
import org.apache.log4j.Logger;

public class App 
{
	private static Logger logger = Logger.getLogger(App.class);
	/**
	 * Any argument count other than two or three runs neither mode and only logs the elapsed time.
	 */
	public static void main( String[] args ) throws NoSuchAlgorithmException, IOException
	{
		long startTimeMillis = System.currentTimeMillis();

		App app = new App();
		int numArgs = args.length;
		System.out.println(numArgs);
		switch (numArgs) {
		case 2:
			app.twoOptions(args);
			System.out.println("choose 2");

			break;
		case 3:
			app.threeOptions(args);
			System.out.println("choose 3");

			break;
		}
		// log the execution time of the process.
		long endTimeMillis = System.currentTimeMillis() - startTimeMillis;
		// Whole minutes and leftover seconds, e.g. 125000 ms logs "2 min, 5 sec".
		logger.info(String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes(endTimeMillis), 
				TimeUnit.MILLISECONDS.toSeconds(endTimeMillis) -
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endTimeMillis))));	

	}

	/**
	 * args[0] is the base directory and args[1] the dump; the base directory is joined to the hash
	 * path with no separator, so it needs a trailing "/".
	 */
	public void twoOptions(String[] args) throws NoSuchAlgorithmException, IOException {
		readBz2File(args[1], args[0]);
		logger.info("The process ended");
	}

	/**
	 * args[0] is the list of subjects, args[1] the base directory and args[2] the dump.
	 */
	public void threeOptions(String[] args) throws NoSuchAlgorithmException, IOException{
		File file = new File(args[0]);
		Map <String, String> listMd5 = new HashMap<>();
		MessageDigest md = MessageDigest.getInstance("MD5");


		try (	BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) ){
			String line="";
			while ((line = br.readLine()) != null) {
				if(line.isEmpty()){
					continue;
				}
				// The first character of each list line is dropped before hashing. The remaining
				// text must equal the subject that readBz2File extracts, or that subject never
				// finds a file.
				String newLine = line.substring(1).trim();
				// getBytes uses the platform's default charset, as the two-argument readBz2File
				// does, so hashes from both modes agree only under the same default.
				byte[] fileName = newLine.getBytes();
				// digest resets md after each call, so one instance serves every line and the
				// second call below prints the same hash; a subject listed twice keeps a single
				// map entry.
				listMd5.put(newLine, toHexString(md.digest(fileName)));		
				System.out.println(line +" md5 = "+ toHexString(md.digest(fileName)));
			}

		}

		Map <String, String> mapResourcePath = new HashMap<>();
		mapResourcePath.putAll(createMD5directory(listMd5, args[1]));
		readBz2File(mapResourcePath, args[2]);
	}

	/**
	 * Reads the compressed file, opened by FileManager from its relative name, as N-Triples into
	 * one in-memory model, then runs a CONSTRUCT query over that model for each resource.
	 */
	public void loadJenaModel(Map <String, String> mapResourcesPath) throws IOException{
		Model model = ModelFactory.createDefaultModel();
		InputStream pageStructure = FileManager.get().open("nif-page-structure_it.ttl.bz2");
		BZip2CompressorInputStream pageStruct = new BZip2CompressorInputStream(pageStructure);
		model.read(pageStruct, null, "N-TRIPLES");
		pageStruct.close();
		System.out.println("model loaded ");

		int counter = 0;
		int total = mapResourcesPath.keySet().size();
		for(String resource: mapResourcesPath.keySet()){
			System.out.println((counter++)+" - "+total);
			// The resource text is used as a regex matched anywhere in the subject's string; the
			// appended "?" makes its last character optional, so "Rome" also matches subjects
			// containing "Rom".
			String stringQuery = "CONSTRUCT { ?s ?p ?o } "
					+ "WHERE "
					+ "{ ?s ?p ?o . "
					+ "FILTER (regex(str(?s),\""+resource+"?\")). }";
			System.out.println(stringQuery);
			Query query = QueryFactory.create(stringQuery);
			try (QueryExecution qexec = QueryExecutionFactory.create(query, model)) {
				Model results = qexec.execConstruct();
				results.setNsPrefix("nif", "http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#");
				results.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");
				results.setNsPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
				System.out.println("results written in = "+mapResourcesPath.get(resource));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	

	public void readBz2File(Map <String, String> mapResourceMD5, String bz2Path) throws IOException {
		InputStream fin = FileManager.get().open(bz2Path);
		BZip2CompressorInputStream bci = new BZip2CompressorInputStream(fin);
		BufferedReader br = null;
		br = new BufferedReader(new InputStreamReader(bci, StandardCharsets.UTF_8));
		String line = "";
		int counter = 0;
		int delimiter = 1000;
		while ((line = br.readLine()) != null) {
			// Progress is printed after 1000 input lines and then each time the count doubles:
			// 2000, 4000, 8000 and so on.
			if((++counter) == delimiter){
				System.out.println(counter);
				delimiter+=delimiter;
			}
			if(line.contains(">")){
				// For "<s?q> <p> <o> ." the text before the first ">" is "<s?q", the part before
				// "?" is "<s", and dropping its first character leaves the subject "s".
				String[] splitLine = line.split(">");
				String [] splitResource = splitLine[0].split("\\?");
				if(splitResource.length > 0){
					String output = mapResourceMD5.get(splitResource[0].substring(1));
					// Subjects missing from the map give null and their lines are skipped.
					if(output != null && output.length() > 0){
						writeOutputToFile(output, line);
					}
				}
			}
		}
		br.close();
	}

	public void readBz2File(String bz2Path, String baseDir) throws IOException, NoSuchAlgorithmException {

		InputStream fin = FileManager.get().open(bz2Path);
		BZip2CompressorInputStream bci = new BZip2CompressorInputStream(fin);
		BufferedReader br = null;
		br = new BufferedReader(new InputStreamReader(bci, StandardCharsets.UTF_8));
		String line = "";
		MessageDigest md = MessageDigest.getInstance("MD5");
		int counter = 0;
		int delimiter = 100000;
		while ((line = br.readLine()) != null) {
			if((++counter) == delimiter){
				System.out.println(counter);
				logger.info(counter);
				delimiter+=100000;
			}
			if(line.contains(">")){
				String[] splitLine = line.split(">");
				String [] splitResource = splitLine[0].split("\\?");
				if(splitResource.length > 0){
					// Every subject is hashed here, so all lines sharing a subject are appended to
					// the same file.
					String newLine = splitResource[0].substring(1).trim();
					byte[] fileName = newLine.getBytes();
					String md5 = toHexString(md.digest(fileName));
					String output = createMD5directory(md5, baseDir);
					if(output != null && output.length() > 0){
						writeOutputToFile(output, line);
					}
				}
			}
		}
		br.close();
	}

	/**
	 * Opens the file in append mode on every call, so running a mode twice writes the same lines
	 * twice; an IOException is printed and swallowed, so the caller keeps reading.
	 */
	public void writeOutputToFile(String output, String line){
		try (	PrintWriter	pw = new PrintWriter(
				new OutputStreamWriter(
						new FileOutputStream(output, true	 ), 
						StandardCharsets.UTF_8
						)) ) {	
			pw.write(line+"\n");
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each byte is masked to 0-255 and written as two lowercase hex digits, zero-padded, e.g. 10
	 * gives "0a" and -1 gives "ff", so a 16-byte MD5 yields 32 characters.
	 */
	public String toHexString(byte[] bytes) {
		StringBuilder hexString = new StringBuilder();
		for(int i=0; i<bytes.length; i++){
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if(hex.length()==1){
				hexString.append('0');
			}
			hexString.append(hex);
		}
		return hexString.toString();
	}

	/**
	 * With base "out/", hash "abcd1234..." maps to "out/ab/cd/1234..." and directory "out/ab/cd"
	 * is created if missing; each hash must have at least four characters.
	 */
	public Map <String, String> createMD5directory(Map <String,String> mapResourceMD5, String baseDir){
		Map <String, String> mapResourcePath = new HashMap<>();
		for(String resource : mapResourceMD5.keySet()){
			String md5 = mapResourceMD5.get(resource);
			File level2 = new File(baseDir+ md5.substring(0,2)+"/"+md5.substring(2,4));
			String name = level2.getPath()+"/"+md5.substring(4,md5.length());
			if(!level2.exists()){
				level2.mkdirs();
			}
			mapResourcePath.put(resource, name);
		}
		return mapResourcePath;
	}

	public String createMD5directory(String md5, String baseDir){
		File level2 = new File(baseDir+ md5.substring(0,2)+"/"+md5.substring(2,4));
		String name = level2.getPath()+"/"+md5.substring(4,md5.length());
		if(!level2.exists()){
			level2.mkdirs();
		}
		return name;
	}

}
