/*
 * Scans a bzip2-compressed text file line by line for the first run of consecutive lines
 * containing "/" + name + "?", where the name comes from the command line. It keeps that run as a
 * sorted set with duplicate lines removed and appends it to name + ".ttl". readBigFile stops
 * reading once the run ends, so matching lines later in the file are never seen.
 */
package test.test;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

public class ExtractResourcesNIF
{
	public static void main(String[] args) throws IOException {
		ExtractResourcesNIF er = new ExtractResourcesNIF();
		Set<String> setResources = er.readBigFile(args[0], args[1]);
		System.out.println("Number of triples = " + setResources.size());
		er.writeResults(setResources, args[1]);
	}
	
	public Set<String> readBigFile(String file, String resourceName) throws IOException{
		InputStream fin = new FileInputStream(file);
		BufferedInputStream bis = new BufferedInputStream(fin);
		BZip2CompressorInputStream bci = new BZip2CompressorInputStream(bis);
		BufferedReader br = new BufferedReader(new InputStreamReader(bci,"UTF-8"));
		String line = "";
		Set<String> setResources = new TreeSet<String>();
		while (( line = br.readLine()) != null) {
			if(line.contains("/"+resourceName+"?")){
				setResources.add(line);
				// The line that ends the run is read here but not kept, and the break below then
				// ends the outer scan.
				while (( line = br.readLine()) != null && line.contains("/"+resourceName+"?")){
					setResources.add(line);
				}
				for(String word : setResources){
					System.out.println(word);
				}
				break;
			}
		}
		br.close();
		return setResources;
	}
	
	public void writeResults(Set<String> setResources, String nameResource) throws IOException{
		// The true flag appends, so repeated runs with the same name add to the existing file
		// instead of replacing it.
		try (PrintWriter pw =  new PrintWriter(new OutputStreamWriter(new FileOutputStream(nameResource + ".ttl",true), StandardCharsets.UTF_8))) {
			for(String resource : setResources){
				pw.write(resource + "\n");
			}
			pw.close();
		}
	}
}
