package test.test;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.jena.util.FileManager;

public class DivideNIF 
{

	/**
	 * args[0] is the dump and args[1] the counts file.
	 */
	public static void main( String[] args ) throws IOException
	{
		DivideNIF nif = new DivideNIF();
		Map<String, Integer> mapLetterCounter = new TreeMap<>();
		mapLetterCounter.putAll(nif.readLetters(args[1]));
		nif.divideNIF(args[0], mapLetterCounter);
	}

	public void divideNIF(String nifFile, Map<String, Integer> mapLetterCounter) throws IOException {
		System.out.println(nifFile);
		InputStream fin = FileManager.get().open(nifFile);
		BZip2CompressorInputStream bci = new BZip2CompressorInputStream(fin);
		BufferedReader br = new BufferedReader(new InputStreamReader(bci, StandardCharsets.UTF_8));
		Map<String, List<String>> mapLetterResource = new TreeMap<>();
		Map<String, Integer> mapLC = new TreeMap<>();
		String line = "";
		int counter = 0;
		while ((line = br.readLine()) != null) {
			if(!line.startsWith("<http://dbpedia.org")){
				continue;
			}
			// The key is the first character after the first "resource/", so a subject ending in
			// "resource/Rome" falls in group "R"; case is kept, so "r" forms a separate group.
			String[] splitLine = line.split("resource/");
			String letter = splitLine[1].substring(0, 1);
			if(!mapLetterResource.containsKey(letter)){
				System.out.println(letter);
				System.out.println(line);
				System.out.println(mapLetterResource.size());
				List<String> listResources = new ArrayList<>();
				// The first line counts 1, so the count is the number of lines stored.
				counter = 1;
				mapLC.put(letter, counter);
				listResources.add(line);
				mapLetterResource.put(letter, listResources);
			} else if(mapLetterResource.containsKey(letter)){
				mapLetterResource.get(letter).add(line);
				counter = mapLC.get(letter) +1;
				mapLC.put(letter, counter);
			}
			// Integer values are compared by equals; a character missing from the counts file
			// yields null and never matches. A match writes every group collected so far, drops
			// the finished one and reading goes on.
			if(mapLC.get(letter).equals(mapLetterCounter.get(letter))){
				System.out.println("lets go to print "+letter+ " size  "+mapLC.get(letter));
				writeLetters(mapLetterResource);
				// If the same character turns up after its group was removed, a new group starts
				// at 1 and its later write replaces that character's file.
				mapLetterResource.remove(letter);
			}
		}
		// Groups whose count was never reached are written once the dump ends.
		writeLetters(mapLetterResource);
		br.close();

	}

	/**
	 * Each call recreates the file of every group in the map with that group's full current
	 * contents, so an open group is rewritten each time another one finishes.
	 */
	public void writeLetters(Map<String, List<String>> mapLetterResource) throws FileNotFoundException, IOException{
		for(Map.Entry<String, List<String>> entry : mapLetterResource.entrySet()){
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(new BZip2CompressorOutputStream(new FileOutputStream(entry.getKey()+".ttl.bz2")), StandardCharsets.UTF_8));
			for(String line : entry.getValue()){
				pw.write(line+"\n");				
			}
			pw.close();
		}

	}

	/**
	 * Each line must be a key, a tab and a count; a line without a tab or with a non-numeric count
	 * throws, and a repeated key keeps its last count.
	 */
	public Map<String, Integer> readLetters(String pathLetters) throws IOException{
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(pathLetters), StandardCharsets.UTF_8));
		String line="";
		Map <String, Integer> mapLetterCounter = new TreeMap<>();
		while((line = br.readLine()) != null){
			String [] splitLine = line.split("\t");
			mapLetterCounter.put(splitLine[0], Integer.parseInt(splitLine[1]));
		}
		br.close();
		for(Map.Entry<String, Integer> entry: mapLetterCounter.entrySet()){
			System.out.println(entry.getKey()+"-"+entry.getValue());
		}
		
		return mapLetterCounter;
	}

}
