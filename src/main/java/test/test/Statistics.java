/*
 * Walks a root folder two directory levels deep and parses every file ending in bz2 as Turtle into
 * a Jena model. For each file it gathers the number of NIF paragraphs and the anchor-to-entity
 * counts from taIdentRef annotations. Counts are merged across files by anchor text, and the
 * per-file annotation totals in listEntities give a median and a mean. Up to 1000 anchors with the
 * highest counts are printed, and they are written with the totals to the root path plus
 * "_stats.csv". uniqueEntities fills listEntities as a side effect, so it runs once for each file
 * before the median and mean are taken.
 */
package test.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.util.FileManager;

public class Statistics {
	
	/**
	 * Holds one entry per parsed file: the sum of the grouped annotation counts found in it,
	 * appended by uniqueEntities.
	 */
	List<Integer> listEntities = new ArrayList<>();
	
	public static void main(String... args) throws IOException{
		Statistics stat = new Statistics();
		String rootFolder = args[0];
		int numParagraph = 0;
		Map<String,Integer> mapGlobalEntities = new HashMap<>();
		Map<String, String> mapAnchorRef = new HashMap<>();
		// Expects exactly three directory levels; plain files at the first or second level, for
		// which listFiles returns null, are skipped.
		File[] firstLevel = new File(rootFolder).listFiles();
		for(File fl : firstLevel){
			File[] secondLevel = fl.listFiles();
			if(secondLevel == null){
				continue;
			}
			for(File sl : secondLevel){
				File[] listFiles = sl.listFiles();
				if(listFiles == null){
					continue;
				}
				for(File file : listFiles){
					if(!file.getAbsolutePath().endsWith("bz2")){
						continue;
					}
					Map<String,Integer> mapEntities = new HashMap<>();
					// A file that cannot be opened is reported by createBz2Reader and skipped.
					BZip2CompressorInputStream in = stat.createBz2Reader(file);
					if(in == null){
						continue;
					}
					Model model = stat.loadModel(in);
					in.close();
					numParagraph += stat.countParagraphs(model);
					mapEntities.putAll(stat.uniqueEntities(model, mapAnchorRef));
					// Counts for the same anchor are added across files, e.g. 2 in one file and 3
					// in another give 5.
					for(Map.Entry<String, Integer> entry : mapEntities.entrySet()){
						if(mapGlobalEntities.containsKey(entry.getKey())){
							Integer value = mapGlobalEntities.get(entry.getKey()) + entry.getValue();
							mapGlobalEntities.replace(entry.getKey(), value);
						}else{
							mapGlobalEntities.put(entry.getKey(), entry.getValue());
						}
					}
				}
			}
		}
		Collections.sort(stat.listEntities);
		int size = stat.listEntities.size();
		double sum = 0.0;
		double m = size/2.0;
		double mean = 0.0;
		int totalNumberEntities = 0;
		int counter = 0;
		List<String> topEntities = new ArrayList<>();
		int median;
		// For odd size m exceeds the integer half, so the middle element is taken; for even size
		// the two middle values are averaged by integer division, e.g. 3 and 6 give 4. An empty
		// list gives 0.
		if(size == 0){
			median = 0;
		}else if(m > size/2){
			median = stat.listEntities.get(size/2);
		}else{
			int val1 = stat.listEntities.get((size/2)-1);
			int val2 = stat.listEntities.get(size/2);
			val1 += val2;
			median = val1/2;
		}
			for(Integer val : stat.listEntities){
				sum += val;
			}
		mapGlobalEntities = sortByValue(mapGlobalEntities);
		for(Map.Entry<String, Integer> entry : mapGlobalEntities.entrySet()){
			// Only the first 1000 entries of the descending map are kept as top entities, but
			// every entry still adds to the total.
			if(counter < 1000){
				topEntities.add(entry.getKey() + "\t" + mapAnchorRef.get(entry.getKey()) + "\t" + entry.getValue());
				counter++;
			}
			totalNumberEntities += entry.getValue(); 
		}
		System.out.println("median = " + median);
		// With no parsed files size is 0, and because sum is a double the division gives NaN
		// rather than throwing.
		mean = sum / size;
		System.out.println("mean = " + (sum / size));
		System.out.println("Unique entities = " + mapGlobalEntities.size());
		System.out.println("Total Number of Entities = " + totalNumberEntities);
		System.out.println("Total number of paragraph = " + numParagraph);
		for(String top : topEntities){
			System.out.println(top);
		}
		// mapAnchorRef and mapGlobalEntities are filled with the same anchors, so this size equals
		// the printed unique count.
		stat.writeResults(rootFolder + "_stats.csv", median, mean, numParagraph, 
				mapAnchorRef.size(), totalNumberEntities, topEntities);
	}
	
	public void writeResults(String path, int median, double mean, int numParagraph, int numUniqueEntities,
			int numEntities, List<String> topEntities){
		try (PrintWriter pw = new PrintWriter(
				new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8))) {
			pw.write("median\t" + median + "\n");
			pw.write("mean\t" + mean + "\n");
			pw.write("numParagraph\t" + numParagraph + "\n");
			pw.write("num. Unique entities\t" + numUniqueEntities + "\n");
			pw.write("num Entities\t" + numEntities + "\n");
			pw.write("top ten annotated entities" + "\n");
			for(String top : topEntities){
				pw.write(top + "\n");
			}
			pw.close();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	}
	
	//sorts the entries by value, highest first, keeping that order in the returned map
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
	    // Entries are ordered by descending value, e.g. {a=2, b=5} becomes {b=5, a=2}. Ties have
	    // no defined order, and the merge function never runs because the source keys are unique.
	    return map.entrySet()
	              .stream()
	              .sorted(Map.Entry.<K, V>comparingByValue(Collections.reverseOrder()))
	              .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
	                                        (e1, e2) -> e1, LinkedHashMap::new));
    }
	
	public BZip2CompressorInputStream createBz2Reader(File source){
		BZip2CompressorInputStream bci = null;
		try {
			// If the data does not start as bzip2, the constructor throws, the trace is printed
			// and null is returned.
			InputStream fin  = FileManager.get().open(source.getAbsolutePath());
			bci = new BZip2CompressorInputStream(fin);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bci;
	}
	
	public Model loadModel(String modelPath){
		Model model = ModelFactory.createDefaultModel();
		model.read(modelPath);
		return model;
	}
	
	public Model loadModel(BZip2CompressorInputStream modelStream){
		Model model = ModelFactory.createDefaultModel();
		// The whole decompressed file is parsed into one in-memory model before any query runs.
		model.read(modelStream, null, "TURTLE");
		return model;
	}
	
	public int countParagraphs(Model model){
		int numParagraph = 0;
		String queryString = " SELECT (COUNT(DISTINCT ?s) as ?count) WHERE { " 
	            + " ?s <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#Paragraph>. } ";
		Query query = QueryFactory.create(queryString);  
		try(QueryExecution qexec = QueryExecutionFactory.create(query, model)){
			ResultSet rs = qexec.execSelect();
		    // The COUNT query yields a single row, and a model with no paragraph gives 0.
		    while(rs.hasNext()){
				QuerySolution qs = rs.next();
				numParagraph = qs.getLiteral("?count").getInt();
			}
		}
		return numParagraph;
	}
	
	public Map<String, Integer> uniqueEntities(Model model, Map<String, String> mapAnchorRef){
		int countEntities = 0;
		Map<String,Integer> mapEntities = new HashMap<>();
		// Rows are grouped by anchor text and entity together, so ?count is the number of
		// annotation nodes that share that pair.
		String queryString = "SELECT DISTINCT ?anchor ?o (COUNT(?anchor) as ?count) WHERE { "
				+ " ?s <http://www.w3.org/2005/11/its/rdf#taIdentRef> ?o. "
				+ " ?s <http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#anchorOf> ?anchor. "
				+ " } GROUP BY ?anchor ?o "
				+ "ORDER BY ?count";
		Query query = QueryFactory.create(queryString);  
		try(QueryExecution qexec = QueryExecutionFactory.create(query, model)){
			ResultSet rs = qexec.execSelect();
		    while(rs.hasNext()){
				QuerySolution qs = rs.next();
				// An anchor linked to several entities in one file appears in several rows.
				// Because rows come in ascending count order, both maps keep the last of them, the
				// one with the highest count. Every row's count is still added to the file total.
				if(qs.getLiteral("?anchor") != null && qs.getResource("?o") != null){
					String anchor = qs.getLiteral("?anchor").getString();
					String entity = qs.getResource("?o").getURI();
				    int numEntities = qs.getLiteral("?count").getInt();
					countEntities += numEntities;
					mapEntities.put(anchor, numEntities);
					mapAnchorRef.put(anchor, entity);
				}
			}
		}
		listEntities.add(countEntities);
		return mapEntities;
	}	
}
