/*
 * Converts a three-level directory tree of N-Triples files into Turtle files in a mirror tree.
 * main walks the tree named by the first argument, builds the matching path under a derived root,
 * and calls loadJenaModel for each third-level entry, which reads the file into a fresh model,
 * adds four namespace prefixes and writes it out. Progress is logged every 100000 files, then the
 * total and the elapsed time.
 */
package test.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.log4j.Logger;

public class CreateModel {	
	private static Logger logger = Logger.getLogger(CreateModel.class);
	public static void main(String[] args) throws IOException {
		long startTimeMillis = System.currentTimeMillis();
		
		File[] firstLevel = new File(args[0]).listFiles();
		// Every "/" becomes "RDF/", so "data/nif/" gives "dataRDF/nifRDF/"; a path with no "/"
		// maps to itself, and each output file then lands on its input file.
		File newDir = new File (args[0].replace("/", "RDF/"));
		CreateModel cm = new CreateModel();
		int counter = 0;
		int delimiter = 100000;
		for(File fl : firstLevel){
			// Plain files at the first two levels, for which listFiles returns null, are skipped.
			File [] secondLevel = fl.listFiles();
			if(secondLevel == null){
				continue;
			}
			for(File sl : secondLevel){
				File [] lastLevel = sl.listFiles();
				if(lastLevel == null){
					continue;
				}
				for(File ll : lastLevel){
					File newDirs = new File( newDir+ "/"+fl.getName()+"/"+sl.getName()+"/");
					if(!newDirs.exists()){
						newDirs.mkdirs();
					}
					File newFile = new File(newDirs+ "/"+ll.getName());
					cm.loadJenaModel(ll, newFile);
					if((++counter) == delimiter){
						System.out.println(counter);
						logger.info(counter);

						delimiter+=100000;
					}
					
				}
			}
		}
		
		logger.info(counter);
		
		// log the execution time of the process.
		long endTimeMillis = System.currentTimeMillis() - startTimeMillis;
		logger.info(String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes(endTimeMillis), 
				TimeUnit.MILLISECONDS.toSeconds(endTimeMillis) -
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endTimeMillis))));	
		
	}
	
	/**
	 * Each file gets its own model, closed after writing, so nothing carries over between files;
	 * the prefixes only change how IRIs are abbreviated in the Turtle output.
	 */
	public void loadJenaModel(File file, File newFile) throws IOException{
		Model model = ModelFactory.createDefaultModel();
		try (InputStreamReader triplesStream = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			model.read(triplesStream, null, "N-TRIPLES");
		}

			model.setNsPrefix("nif", "http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#");
			model.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");
			model.setNsPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
			model.setNsPrefix("itsrdf", "http://www.w3.org/2005/11/its/rdf#");
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(newFile), StandardCharsets.UTF_8);
			model.write(osw, "TURTLE");
			osw.close();
			model.close();
	
	}

}
