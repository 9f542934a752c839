/*
 * Enriches NIF text annotations stored as Turtle: it reads a document's context string and its
 * Word and Phrase annotations, finds further occurrences of each anchor text in the context, and
 * adds annotations for those that are not covered by an existing or longer annotation. main walks
 * a directory tree, opens each bz2 file with createBz2Reader and hands the stream to annotations.
 * annotations pulls anchors, context, paragraphs and the non-annotation triples out with SPARQL
 * queries, compares positions, and calls createNewAnnotations with a per-anchor template from
 * jenaQueryTemplate. It then writes a compressed model, an HTML page marking old and new spans,
 * and a tab-separated report. Every map lives inside one annotations call and is passed to the
 * helpers as arguments.
 */
package test.test;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.util.FileManager;
import org.apache.jena.vocabulary.RDF;
import org.apache.log4j.Logger;

public class AnnotationNif {
	private static Logger logger = Logger.getLogger(AnnotationNif.class);

	/**
	 * args[0] must be an existing directory given without a trailing separator, because each
	 * file's relative path is cut at rootFolder.length() + 1; args[1] is the root of the output
	 * tree.
	 */
	public static void main(String[] args) throws IOException {

		AnnotationNif an = new AnnotationNif();
		
		String rootFolder = args[0];
		String outputFolder = args[1];

		// Expects exactly three levels below rootFolder; plain files at the first two levels,
		// for which listFiles returns null, are skipped.
		File[] firstLevel = new File(rootFolder).listFiles();
		for (File fl : firstLevel) {
			File[] secondLevel = fl.listFiles();
			if (secondLevel == null) {
				continue;
			}
			for (File sl : secondLevel) {
				File[] listFiles = sl.listFiles();
				if (listFiles == null) {
					continue;
				}
				for (File file : listFiles) {
					if (file.getAbsolutePath().endsWith("bz2")) {
						logger.info("Processing file:\t" + file.getCanonicalPath());
						// For root "/data" and file "/data/aa/bbb/doc.ttl.bz2" the relative path
						// is "aa/bbb/doc", the first six characters "aa/bbb" become the output
						// subfolder and the third segment "doc" the file name; paths are split on
						// "/".
						String filePath = file.getPath().substring(rootFolder.length() + 1).replace(".ttl.bz2", "");
						String path = filePath.substring(0, 6);
						String fileName = filePath.split("/")[2];
						// A file that cannot be opened is reported by createBz2Reader and skipped.
						BZip2CompressorInputStream in = an.createBz2Reader(file);
						if (in == null) {
							continue;
						}
						// Output lands in outputFolder/aa/bbb for the example above, as
						// doc.ttl.bz2, doc-Colored.html and doc-Report.csv.
						an.annotations(in, outputFolder + "/" + path, fileName);
						in.close();
					}
				}
			}
		}
	}

	/**
	 * Processes one compressed Turtle document end to end and writes its three outputs under
	 * outputPath with base name fileName; the stream stays open and main closes it afterwards.
	 */
	public void annotations(BZip2CompressorInputStream resourceFile, String outputPath, String fileName)
			throws FileNotFoundException {

		// The enriched model starts with every triple except those of Word and Phrase subjects;
		// those annotations are rebuilt from scratch by createNewAnnotations, including the
		// original ones.
		Model model = ModelFactory.createDefaultModel();
		Model enrichedModel = ModelFactory.createDefaultModel();

		Map<String, String> mapSbjObj = new TreeMap<>();
		// mapAnchorBIndx and mapAnchorBnewIndx start with the same positions per anchor text; only
		// the first later gains the newly found positions, so the second keeps the original
		// annotation positions.
		Map<String, List<Integer>> mapAnchorBIndx = new TreeMap<>();
		Map<String, List<Integer>> mapAnchorBnewIndx = new TreeMap<>();
		// Both maps are keyed by begin position: mapIndexAnchor feeds every span to the HTML page
		// and mapOldIndexAnchor marks which ones were annotated already.
		Map<Integer, String> mapIndexAnchor = new TreeMap<>();
		Map<Integer, String> mapOldIndexAnchor = new TreeMap<>();
		Map<Integer, Integer> mapStartEndParagraph = new TreeMap<>();
		Map<String, NIFTemplate> mapNIFTemplates = new TreeMap<>();
		List<Reports> listReports = new ArrayList<>();
		List<String> anchors = new ArrayList<>();
		Set<String> setParagraphs = new TreeSet<>();
		String context = "";

		// The Turtle is parsed with a null base, so relative IRIs in the input are not resolved
		// against any document location.
		model.read(resourceFile, null, "TURTLE");
		mapSbjObj.putAll(jenaQueryAnchor(model));
		context = jenaQueryContext(model);
		setParagraphs.addAll(jenaQueryParagraphs(model));
		enrichedModel.add(jenaQueryRemainingTTL(model));
		enrichedModel.add(jenaQueryContextContent(model));

		logger.info("Retrieving annotated information");
		// mapSbjObj holds one entry per annotation subject, so the same anchor text annotated at
		// several places adds several positions to its list.
		for (Map.Entry<String, String> entry : mapSbjObj.entrySet()) {
			anchors.add(entry.getValue());
			Integer index = extractBeginIndexFromURI(entry.getKey());
			// The recorded begin offset moves to the next place the anchor text actually starts,
			// at or after it; the result is -1 when the text does not occur again, and negative
			// positions are dropped when coloring and writing.
			Integer newIndex = refactorIndex(index, context, entry.getValue());
			// Two separate lists are created so that positions appended later to mapAnchorBIndx do
			// not show up in mapAnchorBnewIndx.
			if (mapAnchorBIndx.containsKey(entry.getValue())) {
				mapAnchorBIndx.get(entry.getValue()).add(newIndex);
				mapAnchorBnewIndx.get(entry.getValue()).add(newIndex);
			} else {
				List<Integer> listIndex = new ArrayList<>();
				listIndex.add(newIndex);
				mapAnchorBIndx.put(entry.getValue(), listIndex);
				List<Integer> listNewIndex = new ArrayList<>();
				listNewIndex.add(newIndex);
				mapAnchorBnewIndx.put(entry.getValue(), listNewIndex);
			}
		}
		for (String paragraph : setParagraphs) {
			extractBeginEndIndexFromURI(paragraph, mapStartEndParagraph);
		}
		// anchors may contain an anchor text once per annotation; the ordering step removes the
		// duplicates, so each text is looked up and processed only once below.
		descendingAnchorsOrdering(anchors);
		for (String anchor : anchors) {
			NIFTemplate template = jenaQueryTemplate(model, anchor);
			if (template != null) {
				mapNIFTemplates.put(anchor, template);
			}
		}

		logger.info("Looking for words/phrases non annotated in the context");
		// searchIndexes returns only occurrences followed by a punctuation or whitespace
		// character, so an anchor with no such occurrence produces no report at all.
		for (String key : anchors) {
			List<Integer> listIndex = new ArrayList<>();
			listIndex.addAll(searchIndexes(key, context));
			if (listIndex.isEmpty()) {
				continue;
			}
			List<ReportOverlaping> listOverlap = new ArrayList<>();
			List<Integer> indexToRemove = new ArrayList<>();
			Reports report = new Reports();
			report.setAnchor(key);
			report.setNumTimesAppearInCtx(listIndex.size());
			report.setNumOfAnnotations(mapAnchorBnewIndx.get(key).size());
			// When there are at least as many annotations as occurrences, nothing is searched and
			// the report keeps only the three counts set above.
			if (mapAnchorBnewIndx.get(key).size() >= listIndex.size()) {
				// do nothing
			} else {
				// Occurrences already annotated are dropped; val is declared as Integer so that
				// List.remove takes the value rather than a list position.
				for (int indx : mapAnchorBnewIndx.get(key)) {
					if (listIndex.contains(indx) && !indexToRemove.contains(indx)) {
						indexToRemove.add(indx);
					}
				}
				for (Integer val : indexToRemove) {
					listIndex.remove(val);
				}
				// Both conditions hold exactly when the list is empty, so the anchor is skipped,
				// without a report, only when no unannotated occurrence is left.
				if (listIndex.isEmpty() && listIndex.size() <= 1) {
					continue;
				}

				// Checks every annotated anchor that contains key, ignoring case, including key
				// itself; innerIndex is the first place key appears inside it.
				for (Map.Entry<String, List<Integer>> entry : mapAnchorBIndx.entrySet()) {
					String anchor1 = key.toLowerCase();
					String anchor2 = entry.getKey().toLowerCase();
					if (anchor2.contains(anchor1)) {
						indexToRemove.clear();
						int innerIndex = anchor2.indexOf(anchor1);
						// Example: key "York", longer anchor "New York" annotated at 10;
						// innerIndex is 4, so right is 14, and an unannotated "York" at 14 counts
						// as overlapped, reported as 10-18 against 14-18.
						for (int indx : entry.getValue()) {
							int right = indx + innerIndex;
							// An occurrence starting at the same position as the longer anchor is
							// matched first; the shifted position is tried only otherwise.
							if (listIndex.contains(indx) && !indexToRemove.contains(indx)) {
								indexToRemove.add(indx);
							} else if (listIndex.contains(right)) {
								indexToRemove.add(right);
							}
						}

						if (indexToRemove.isEmpty()) {
							continue;
						}
						for (Integer val : indexToRemove) {
							ReportOverlaping overlap = new ReportOverlaping();
							overlap.setOrigAnchor(key);
							overlap.setOverlapAnchor(entry.getKey());
							// val is where key starts; the longer anchor starts innerIndex
							// before it.
							overlap.setBeginIndexOverlap(val - innerIndex);
							overlap.setBeginIndex(val);
							// same but for the end index
							overlap.setEndIndexOverlap(val - innerIndex + entry.getKey().length());
							overlap.setEndIndex(val + key.length());
							listOverlap.add(overlap);
							listIndex.remove(val);
						}
					}
				}

				// What remains in listIndex are occurrences covered neither by this anchor nor by
				// any longer anchor containing it.
				report.setNumOfNonAnnotated(listIndex.size());
				report.setNumTimesOverlaped(listOverlap.size());
				report.setOverlap(listOverlap);

				// The remaining positions become new annotations for key and are marked for the
				// HTML page, red unless a later put marks the same position as original.
				for (Integer i : listIndex) {
					mapIndexAnchor.put(i, key);
					// add the new annotation to the map with annotations
					mapAnchorBIndx.get(key).add(i);
				}
				// put all annotations (even those which are already in the
				// context)
				for (Map.Entry<String, List<Integer>> entry : mapAnchorBnewIndx.entrySet()) {
					for (Integer index : entry.getValue()) {
						mapIndexAnchor.put(index, entry.getKey());
						mapOldIndexAnchor.put(index, entry.getKey());
					}
				}
			}
			listReports.add(report);

			// create the annotations for all collected indexes
			createNewAnnotations(enrichedModel, mapAnchorBIndx, mapNIFTemplates, mapStartEndParagraph);

		}
		
		logger.info("Writing the new annotated model, the colored html and the report");
		// The three outputs are independent of each other; the HTML and report names are derived
		// from outputPath/fileName by writeColoredContext and writeReport.
		writeModel(enrichedModel, outputPath, fileName);
		putColortoContext(context, mapIndexAnchor, mapOldIndexAnchor, outputPath + "/" + fileName, mapNIFTemplates);
		writeReport(outputPath + "/" + fileName, listReports);
	}

	/**
	 * Same pipeline as the stream variant but reads an uncompressed Turtle file by path and writes
	 * only the HTML page and the report, named after canonicalPath; no model file is written.
	 */
	public void annotations(File resourceFile, String canonicalPath) throws FileNotFoundException {

		Model model = ModelFactory.createDefaultModel();
		Model enrichedModel = ModelFactory.createDefaultModel();

		Map<String, String> mapSbjObj = new TreeMap<>();
		Map<String, List<Integer>> mapAnchorBIndx = new TreeMap<>();
		Map<String, List<Integer>> mapAnchorBnewIndx = new TreeMap<>();
		Map<Integer, String> mapIndexAnchor = new TreeMap<>();
		Map<Integer, String> mapOldIndexAnchor = new TreeMap<>();
		Map<Integer, Integer> mapStartEndParagraph = new TreeMap<>();
		Map<String, NIFTemplate> mapNIFTemplates = new TreeMap<>();
		List<Reports> listReports = new ArrayList<>();
		List<String> anchors = new ArrayList<>();
		Set<String> setParagraphs = new TreeSet<>();
		String context = "";

		model.read(resourceFile.getAbsolutePath(), "TURTLE");
		mapSbjObj.putAll(jenaQueryAnchor(model));
		context = jenaQueryContext(model);
		setParagraphs.addAll(jenaQueryParagraphs(model));
		enrichedModel.add(jenaQueryRemainingTTL(model));
		enrichedModel.add(jenaQueryContextContent(model));

		logger.info("Retrieving annotated information");
		for (Map.Entry<String, String> entry : mapSbjObj.entrySet()) {
			anchors.add(entry.getValue());
			Integer index = extractBeginIndexFromURI(entry.getKey());
			Integer newIndex = refactorIndex(index, context, entry.getValue());
			if (mapAnchorBIndx.containsKey(entry.getValue())) {
				mapAnchorBIndx.get(entry.getValue()).add(newIndex);
				mapAnchorBnewIndx.get(entry.getValue()).add(newIndex);
			} else {
				List<Integer> listIndex = new ArrayList<>();
				listIndex.add(newIndex);
				mapAnchorBIndx.put(entry.getValue(), listIndex);
				List<Integer> listNewIndex = new ArrayList<>();
				listNewIndex.add(newIndex);
				mapAnchorBnewIndx.put(entry.getValue(), listNewIndex);
			}
		}
		for (String paragraph : setParagraphs) {
			extractBeginEndIndexFromURI(paragraph, mapStartEndParagraph);
		}
		descendingAnchorsOrdering(anchors);
		for (String anchor : anchors) {
			NIFTemplate template = jenaQueryTemplate(model, anchor);
			if (template != null) {
				mapNIFTemplates.put(anchor, template);
			}
		}

		logger.info("Looking for words/phrases non annotated in the context");
		for (String key : anchors) {
			List<Integer> listIndex = new ArrayList<>();
			listIndex.addAll(searchIndexes(key, context));
			if (listIndex.isEmpty()) {
				continue;
			}
			List<ReportOverlaping> listOverlap = new ArrayList<>();
			List<Integer> indexToRemove = new ArrayList<>();
			Reports report = new Reports();
			report.setAnchor(key);
			report.setNumTimesAppearInCtx(listIndex.size());
			report.setNumOfAnnotations(mapAnchorBnewIndx.get(key).size());
			if (mapAnchorBnewIndx.get(key).size() >= listIndex.size()) {
				// do nothing
			} else {
				for (int indx : mapAnchorBnewIndx.get(key)) {
					if (listIndex.contains(indx) && !indexToRemove.contains(indx)) {
						indexToRemove.add(indx);
					}
				}
				for (Integer val : indexToRemove) {
					listIndex.remove(val);
				}
				if (listIndex.isEmpty() && listIndex.size() <= 1) {
					continue;
				}

				for (Map.Entry<String, List<Integer>> entry : mapAnchorBIndx.entrySet()) {
					String anchor1 = key.toLowerCase();
					String anchor2 = entry.getKey().toLowerCase();
					if (anchor2.contains(anchor1)) {
						indexToRemove.clear();
						int innerIndex = anchor2.indexOf(anchor1);
						for (int indx : entry.getValue()) {
							int right = indx + innerIndex;
							if (listIndex.contains(indx) && !indexToRemove.contains(indx)) {
								indexToRemove.add(indx);
							} else if (listIndex.contains(right)) {
								indexToRemove.add(right);
							}
						}

						if (indexToRemove.isEmpty()) {
							continue;
						}
						for (Integer val : indexToRemove) {
							ReportOverlaping overlap = new ReportOverlaping();
							overlap.setOrigAnchor(key);
							overlap.setOverlapAnchor(entry.getKey());
							// val is where key starts; the longer anchor starts innerIndex
							// before it.
							overlap.setBeginIndexOverlap(val - innerIndex);
							overlap.setBeginIndex(val);
							// same but for the end index
							overlap.setEndIndexOverlap(val - innerIndex + entry.getKey().length());
							overlap.setEndIndex(val + key.length());
							listOverlap.add(overlap);
							listIndex.remove(val);
						}
					}
				}

				report.setNumOfNonAnnotated(listIndex.size());
				report.setNumTimesOverlaped(listOverlap.size());
				report.setOverlap(listOverlap);

				for (Integer i : listIndex) {
					mapIndexAnchor.put(i, key);
					// add the new annotation to the map with annotations
					mapAnchorBIndx.get(key).add(i);
				}
				// put all annotations (even those which are already in the
				// context)
				for (Map.Entry<String, List<Integer>> entry : mapAnchorBnewIndx.entrySet()) {
					for (Integer index : entry.getValue()) {
						mapIndexAnchor.put(index, entry.getKey());
						mapOldIndexAnchor.put(index, entry.getKey());
					}
				}
			}
			listReports.add(report);

			// create the annotations for all collected indexes
			createNewAnnotations(enrichedModel, mapAnchorBIndx, mapNIFTemplates, mapStartEndParagraph);

		}
		
		logger.info("Writing the new annotated model, the colored html and the report");
		putColortoContext(context, mapIndexAnchor, mapOldIndexAnchor, canonicalPath, mapNIFTemplates);
		writeReport(canonicalPath, listReports);
	}

	/**
	 * Returns a decompressing stream over the file, or null when opening fails with an
	 * IOException, which is only printed; the caller owns and closes the stream.
	 */
	public BZip2CompressorInputStream createBz2Reader(File source) {
		BZip2CompressorInputStream bci = null;
		try {

			InputStream fin = FileManager.get().open(source.getAbsolutePath());
			bci = new BZip2CompressorInputStream(fin);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bci;
	}

	/**
	 * Writes one nif annotation per anchor and begin pair in mapAnchorBIndx, shaped by that
	 * anchor's template; anchors without a template and negative begins are skipped. It runs once
	 * per key, so earlier pairs are added again each time; a Jena model holds a set of statements,
	 * so the repeats collapse.
	 */
	public void createNewAnnotations(Model model, Map<String, List<Integer>> mapAnchorBIndx,
			Map<String, NIFTemplate> mapNIFTemplates, Map<Integer, Integer> mapStartEndParagraph)
			throws FileNotFoundException {

		Property anchorOf = model.createProperty("http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#anchorOf");
		Property beginIndex = model.createProperty("http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#beginIndex");
		Property endIndex = model.createProperty("http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#endIndex");
		Property superString = model.createProperty("http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#superString");
		Property referenceContext = model.createProperty("http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#referenceContext");
		Property taIdentRef = model.createProperty("http://www.w3.org/2005/11/its/rdf#taIdentRef");
		model.setNsPrefix("nif", "http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#");
		model.setNsPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
		model.setNsPrefix("itsrdf", "http://www.w3.org/2005/11/its/rdf#");
		model.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");
		model.setNsPrefix("skos", "http://www.w3.org/2004/02/skos/core#");

		for (Map.Entry<String, List<Integer>> resource : mapAnchorBIndx.entrySet()) {
			for (Integer bi : resource.getValue()) {
				if (bi < 0 || !mapNIFTemplates.containsKey(resource.getKey())) {
					continue;
				}
				NIFTemplate template = mapNIFTemplates.get(resource.getKey());
				String sbjTemplate = template.getSubject();
				String anchor = resource.getKey();
				// The end offset is the begin plus the anchor length: "York" at 30 gives 34, and
				// the subject IRI becomes the template prefix followed by "char=30,34".
				int ei = bi + anchor.length();
				Resource s = model.createResource(sbjTemplate + "char=" + bi + "," + ei);
				if (bi == 41946) {
					System.out.println(anchor + "--" + bi + "-" + ei);
				}
				model.add(model.createStatement(s, anchorOf, model.createLiteral(anchor)));
				model.add(model.createStatement(s, RDF.type, template.getType()));
				// Both begin and end literals use the datatype read from the template's beginIndex
				// value.
				model.add(model.createStatement(s, beginIndex, model.createTypedLiteral(bi, template.getbIndexDataType())));
				model.add(model.createStatement(s, endIndex, model.createTypedLiteral(ei, template.getbIndexDataType())));
				model.add(model.createStatement(s, referenceContext, template.getReferenceContext()));
				// The entity link is copied only when its text contains "http"; otherwise the new
				// annotation has no taIdentRef.
				if (template.getTaIdentRef().toString().contains("http")) {
					model.add(model.createStatement(s, taIdentRef, template.getTaIdentRef()));
				}
				// The superString IRI reuses the template prefix with the chosen paragraph's start
				// and its mapped end offset.
				int bip = selectParagraphAnchor(mapStartEndParagraph, bi, ei);
				String paragraph = template.getSuperString() + "char=" + bip + ","
						+ mapStartEndParagraph.get(bip);
				model.add(model.createStatement(s, superString, model.createResource(paragraph)));
			}
		}
	}

	/**
	 * Removes duplicate anchors through a HashSet, which drops the original order, then sorts the
	 * list in place with MyComparator built from the longest anchor.
	 */
	public void descendingAnchorsOrdering(List<String> anchors) {
		Set<String> ordererAnchors = new HashSet<>();
		ordererAnchors.addAll(anchors);
		anchors.clear();
		anchors.addAll(ordererAnchors);
		String longest = longestAnchor(anchors);
		Collections.sort(anchors, new MyComparator(longest));
	}

	/**
	 * Among paragraphs that fully contain the span, returns the start closest below beginIndex; it
	 * returns 0 when none contains it or when the nearest start is 10000 or more characters away,
	 * since diff must be smaller than the initial oldDiff.
	 */
	public Integer selectParagraphAnchor(Map<Integer, Integer> mapStartEndParagraph, Integer beginIndex,
			Integer endIndex) {
		// search to which paragraph the anchor belong
		Integer paragraphKey = 0;
		// we search the closest distance between the beginIndex and the start of
		// the paragraph
		int oldDiff = 10000;
		int diff = 0;
		for (Map.Entry<Integer, Integer> entryParagraph : mapStartEndParagraph.entrySet()) {
			if (beginIndex >= entryParagraph.getKey() && endIndex <= entryParagraph.getValue()) {
				diff = beginIndex - entryParagraph.getKey();
				if (diff < oldDiff) {
					paragraphKey = entryParagraph.getKey();
					oldDiff = diff;
				}
			}
		}
		return paragraphKey;
	}

	/**
	 * Builds an HTML page of the context with annotated spans as links to their taIdentRef: blue
	 * for positions in mapOldIndexAnchor, red for positions only in mapIndexAnchor. Positions are
	 * visited in ascending order; negative positions and anchors without a template are skipped.
	 */
	public void putColortoContext(String context, Map<Integer, String> mapIndexAnchor, Map<Integer, String> mapOldIndexAnchor,
			String resourceFile, Map<String, NIFTemplate> mapNifTemplate) {
		// Positions are visited in ascending order so the page can be assembled left to right from
		// slices of the context.
		SortedSet<Integer> keys = new TreeSet<>(mapIndexAnchor.keySet());
		String anchor = "";
		int lastEndI = 0;
		List<String> listContext = new ArrayList<>();
		listContext.add("<!DOCTYPE html>\n<html>\n<body>\n");
		boolean first = true;
		for (Integer key : keys) {
			if (key < 0) {
				continue;
			}
			if (!mapNifTemplate.containsKey(mapIndexAnchor.get(key))) {
				continue;
			}
			String style = "";
			if (mapOldIndexAnchor.containsKey(key)) {
				style = "<a style=\"color:blue;\" href=\"";
			} else {
				style = "<a style=\"color:red;\" href=\"";
			}
			anchor = mapIndexAnchor.get(key);
			int anchorLength = mapIndexAnchor.get(key).length();
			int beginIndex = key;
			// The first drawn span also emits the context text before it, which is empty for a
			// span at 0.
			if (first) {
				String leftCtx = context.substring(0, beginIndex);
				listContext.add(leftCtx);
				listContext.add(style + mapNifTemplate.get(anchor).getTaIdentRef() + "\">" + "(" + key + ")"
						+ anchor + "</a>");
				lastEndI = beginIndex + anchorLength;
				first = false;
			} else if (lastEndI <= beginIndex - 1) {
				String leftCtx = context.substring(lastEndI, beginIndex);
				listContext.add(leftCtx);
				listContext.add(style + mapNifTemplate.get(anchor).getTaIdentRef() + "\">" + "(" + key + ")"
						+ anchor + "</a>");
				lastEndI = beginIndex + anchorLength;
			}
		}
		// Adds the text after the last drawn span; with no drawn spans lastEndI is 0 and the whole
		// context is written unmarked.
		listContext.add(context.substring(lastEndI));
		listContext.add("</body>\n</html>\n");
		writeColoredContext(listContext, resourceFile);
	}

	/**
	 * Returns the first anchor of maximal length, or an empty string for an empty list.
	 */
	public String longestAnchor(List<String> anchors) {
		int maxLength = 0;
		String longest = "";
		for (String anchor : anchors) {
			if (anchor.length() > maxLength) {
				maxLength = anchor.length();
				longest = anchor;
			}
		}
		return longest;
	}

	/**
	 * Returns ascending start positions of anchor in context whose next character is one of ; ' (
	 * ) whitespace , . \ or "; only the following character is checked, not the preceding one.
	 */
	public List<Integer> searchIndexes(String anchor, String context) {
		List<Integer> listIndex = new ArrayList<>();
		int anchorLength = anchor.length();
		int contextLength = context.length();
		for (int i = 0; i < context.length(); i++) {
			int index = context.indexOf(anchor, i);
			if (index == -1) {
				break;
			} else {
				// beginIndex here is the position just after the match; a match ending at the very
				// end of the context fails the bound check and is not returned.
				int beginIndex = index + anchorLength;
				int endIndex = index + anchorLength + 1;
				if (beginIndex <= contextLength && endIndex <= contextLength)
					if (context.substring(beginIndex, endIndex).matches("[;\'()\\s,\\.\\\\\"]")) {
						listIndex.add(index);
						// After a hit the search resumes one character later; after a rejected hit
						// i just advances, and the same rejected position is found again until i
						// passes it, without adding it.
						i = index;
					}
			}
		}
		return listIndex;
	}

	/**
	 * Reads the number after "char=" up to the comma: "...char=120,126" gives 120; an IRI without
	 * "char=" throws ArrayIndexOutOfBoundsException.
	 */
	public Integer extractBeginIndexFromURI(String uri) {
		int beginIndex = 0;
		String[] splitR = uri.split("char=")[1].split(",");
		String first = splitR[0];
		beginIndex = Integer.parseInt(first);
		return beginIndex;
	}

	/**
	 * Records one paragraph as start to end, e.g. "...char=0,512" maps 0 to 512; a repeated start
	 * overwrites the earlier end.
	 */
	public void extractBeginEndIndexFromURI(String uri, Map<Integer, Integer> mapStartEndParagraph) {
		int beginIndex = 0;
		int endIndex = 0;
		String[] splitR = uri.split("char=")[1].split(",");
		String start = splitR[0];
		String end = splitR[1];
		beginIndex = Integer.parseInt(start);
		endIndex = Integer.parseInt(end);
		mapStartEndParagraph.put(beginIndex, endIndex);
	}

	/**
	 * Maps each Word or Phrase subject IRI to its anchorOf text; a subject with several anchorOf
	 * values keeps the last one returned, and query errors are printed and leave the map partial.
	 */
	public Map<String, String> jenaQueryAnchor(Model model) {
		Map<String, String> mapSbjObj = new TreeMap<>();
		// Query request for anchors
		String queryString = "SELECT ?s ?o " + "WHERE "
				+ "{  ?s <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?type;" + "     "
				+ "<http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#anchorOf> ?o "
				+ " FILTER (?type = <http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#Phrase> || "
				+ "?type = <http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#Word>)  }";

		Query query = QueryFactory.create(queryString);
		// Execute the query and obtain results
		try (QueryExecution qexec = QueryExecutionFactory.create(query, model)) {
			ResultSet rs = qexec.execSelect();
			while (rs.hasNext()) {
				QuerySolution qs = rs.next();
				String object = qs.getLiteral("?o").toString();
				String subject = qs.getResource("?s").toString();
				if (subject.contains(
						"http://dbpedia.org/resource/Berlin?dbpv=2016-10&nif=phrase&char=54589,54600")) {
					System.out.println(object);
				}
				mapSbjObj.put(subject, object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mapSbjObj;
	}

	/**
	 * Collects every IRI object whose string contains "&nif=paragrap", deduplicated and sorted by
	 * the TreeSet.
	 */
	public Set<String> jenaQueryParagraphs(Model model) {
		Set<String> setParagraphs = new TreeSet<>();
		// Query request for paragraphs
		String queryString = " SELECT DISTINCT ?o " + "WHERE "
				+ "{  ?s ?p ?o. FILTER regex(str(?o),\"&nif=paragrap\") }";

		Query query = QueryFactory.create(queryString);

		// Execute the query and obtain results
		try (QueryExecution qexec = QueryExecutionFactory.create(query, model)) {

			ResultSet rs = qexec.execSelect();
			while (rs.hasNext()) {
				QuerySolution qs = rs.next();
				String paragraph = qs.getResource("?o").getURI();
				if (paragraph.length() > 0) {
					setParagraphs.add(paragraph);
				} else {
					System.out.println("The result was not succesfull ");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return setParagraphs;
	}

	/**
	 * Copies all triples of subjects having some rdf:type that is neither Word nor Phrase; unlike
	 * the other queries, exceptions here propagate to the caller.
	 */
	public Model jenaQueryRemainingTTL(Model model) {
		Model remaining = ModelFactory.createDefaultModel();
		String queryString = " SELECT ?s ?p ?o WHERE "
				+ "{  ?s ?p ?o; " + "   " + "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?type."
				+ "  FILTER (?type != <http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#Word> && "
				+ "?type != <http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#Phrase>)  } ";

		Query query = QueryFactory.create(queryString);

		try (QueryExecution qexec = QueryExecutionFactory.create(query, model)) {

			ResultSet rs = qexec.execSelect();
			while (rs.hasNext()) {
				QuerySolution qs = rs.next();
				Resource s = qs.getResource("?s");
				Resource p = qs.getResource("?p");
				RDFNode o = qs.get("?o");
				remaining.add(remaining.createStatement(s, remaining.createProperty(p.getURI()), o));
			}
		}
		return remaining;
	}

	/**
	 * Copies every triple whose subject IRI matches the fixed pattern in the filter,
	 * case-insensitively, into a fresh model.
	 */
	public Model jenaQueryContextContent(Model model) {
		Model remaining = ModelFactory.createDefaultModel();
		String queryString = "SELECT ?s ?p ?o " + "WHERE " + "{  ?s ?p ?o  "
				+ "FILTER regex(str(?s),'dbpv=2016-10&nif=context','i')  }";

		Query query = QueryFactory.create(queryString);

		// Execute the query and obtain results
		try (QueryExecution qexec = QueryExecutionFactory.create(query, model)) {
			ResultSet rs = qexec.execSelect();
			while (rs.hasNext()) {
				QuerySolution qs = rs.next();
				Resource s = qs.getResource("?s");
				Resource p = qs.getResource("?p");
				RDFNode o = qs.get("?o");
				remaining.add(remaining.createStatement(s, remaining.createProperty(p.getURI()), o));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remaining;
	}

	/**
	 * Returns the lexical form of the first isString value found; without any isString triple
	 * rs.next() throws, the exception is printed, and the empty string is returned.
	 */
	public String jenaQueryContext(Model model) {
		// Query request for the context string
		String context = "";
		String queryString = "SELECT ?o " + "WHERE "
				+ "{  ?s <http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#isString> ?o }";

		Query query = QueryFactory.create(queryString);

		// Execute the query and obtain results
		try (QueryExecution qexec = QueryExecutionFactory.create(query, model)) {

			ResultSet rs = qexec.execSelect();
			QuerySolution qs = rs.next();
			context = qs.getLiteral("?o").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return context;
	}

	/**
	 * Builds a template from all triples of the subjects whose anchorOf equals the anchor text; it
	 * always returns an object, so callers get one for every anchor even if no triple matched.
	 */
	public NIFTemplate jenaQueryTemplate(Model model, String anchor) {
		NIFTemplate template = new NIFTemplate();
		// Query request for anchors
		String queryString = "SELECT ?s ?p ?o " + "WHERE "
				+ "{  ?s <http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#anchorOf> \""
				+ StringEscapeUtils.escapeJava(anchor) + "\" . ?s ?p ?o. }";

		Query query = QueryFactory.create(queryString);
		// Execute the query and obtain results
		try (QueryExecution qexec = QueryExecutionFactory.create(query, model)) {
			ResultSet rs = qexec.execSelect();
			String subject = "";

			while (rs.hasNext()) {
				QuerySolution qs = rs.next();
				String p = qs.getResource("?p").getURI();
				subject = qs.getResource("?s").getURI();
				// Rows are matched by substring of the predicate IRI; when several subjects share
				// the anchor text, later rows overwrite earlier values.
				if (p.contains("anchorOf")) {
					template.setAnchor(qs.getLiteral("?o").getString());
				} else if (p.contains("taIdentRef")) {
					template.setTaIdentRef(qs.getResource("?o"));
				} else if (p.contains("type")) {
					template.setType(qs.getResource("?o"));
				} else if (p.contains("beginIndex")) {
					template.setbIndexDataType(qs.getLiteral("?o").getDatatype());
					template.setBeginIndex(qs.getLiteral("?o").getString());
				} else if (p.contains("endIndex")) {
					template.seteIndexDataType(qs.getLiteral("?o").getDatatype());
					template.setEndIndex(qs.getLiteral("?o").getString());
				} else if (p.contains("referenceContext")) {
					template.setReferenceContext(qs.getResource("?o"));
				} else if (p.contains("superString")) {
					template.setSuperString(qs.getResource("?o").getURI().split("char=")[0]);
				}
			}
			// Keeps the subject IRI up to "char=" so new annotations can append their own offsets;
			// subject is the one from the last row.
			template.setSubject(subject.split("char=")[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return template;
	}

	/**
	 * Returns the first occurrence of anchor at or after index: a recorded 12 with the text
	 * starting at 14 gives 14.
	 */
	public int refactorIndex(int index, String context, String anchor) {
		int newIndex = context.indexOf(anchor, index);
		return newIndex;
	}

	/**
	 * The file name is resourceFile, cut at the first dot of its last path segment, plus
	 * "-Colored.html". Written as UTF-8.
	 */
	public void writeColoredContext(List<String> listContext, String resourceFile) {
		try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(resourceFile.replaceFirst("\\.[^/]*$", "") + "-Colored.html"), StandardCharsets.UTF_8))) {
			for (String line : listContext) {
				pw.write(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates outputPath if needed and writes the model as bz2-compressed Turtle using the
	 * platform default character set.
	 */
	public void writeModel(Model model, String outputPath, String fileName) throws FileNotFoundException {

		File path = new File(outputPath);
		if (!path.exists()) {
			path.mkdirs();
		}
		try {
			OutputStreamWriter osw = new OutputStreamWriter(new BZip2CompressorOutputStream(
					new FileOutputStream(outputPath + "/" + fileName + ".ttl.bz2", true)));
			model.write(osw, "TURTLE");
			osw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a header and one block per report to the name cut at the last segment's first dot
	 * plus "-Report.csv"; columns are tab-separated and the platform default character set is
	 * used.
	 */
	public void writeReport(String resourceFile, List<Reports> listReports) {
		try (PrintWriter pw = new PrintWriter(
				new OutputStreamWriter(new FileOutputStream(resourceFile.replaceFirst("\\.[^/]*$", "") + "-Report.csv")))) {
			pw.write(
					"Anchor\t# of times appear in ctx\t# of annotations\t# times overlapped\tleft to annotate\tResource (overlaped)\tBegin-End index annotation\tBegin-End index resource in Context\n");
			for (Reports report : listReports) {
				pw.write(report.printReport());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (Reports report : listReports) {
			report.printReport();
		}
	}
}
