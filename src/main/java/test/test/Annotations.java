/*
 * Rewrites a wiki-markup text file so that occurrences of a target word, as given or in lower
 * case, become bracketed links to a given URL with the word in a red span, and writes the result
 * next to the input. main passes the arguments to lookForAnnotations, which fills one shared list
 * of output lines in reading order, and then hands that list to writeResult. Lines without either
 * form are copied unchanged, and so are lines that start and end with markup characters. Other
 * lines are split on spaces, markup spans are passed over, tokens holding the word are rewritten
 * by their shape, and the line is kept only if it then contains the URL.
 */
package test.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class Annotations {
	private static Logger logger = Logger.getLogger(Annotations.class);
	
	/**
	 * Takes three arguments: the input file, the word to link and the URL for each link; the word
	 * and URL are trimmed, and the lower-case form is derived once here.
	 */
	public static void main(String[] args) throws IOException {
		File file = new File(args[0]);
		String targetWord = args[1].trim();
		String dbpediaURL = args[2].trim();
		Annotations ann = new Annotations();
		String targetWordLC = targetWord.toLowerCase();
		List<String> documentLines = new ArrayList<>();
		ann.lookForAnnotations(file, targetWord, targetWordLC, dbpediaURL, documentLines);
		ann.writeResult(args[0], documentLines);
	}
	
	/**
	 * counterlines counts this call's additions, so each add appends only when documentLines
	 * starts empty; entries already in the list would end up after the new ones.
	 */
	public void lookForAnnotations (File file, String targetWord, String targetWordLC, String dbpediaURL, 
			List <String> documentLines) throws IOException {
		int counterlines = 0;
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))){
			String line="";
			l1: while ((line = br.readLine()) != null) {
				// Either form is enough, even inside a longer token, so for "Rome" a line holding
				// only "Romeo" is processed too.
				if(!line.contains(targetWord)  && !line.contains(targetWordLC)){
					
					documentLines.add(counterlines++, line);
					continue;
				} else {
					List<Integer> listIndex = new ArrayList<>();
					listIndex.addAll(countAppearsofWord(line, targetWord));
					listIndex.addAll(countAppearsofWord(line, targetWordLC));
					String [] split = line.split(" ");
					// A line that both starts and ends with one of these characters, such as "==
					// Rome ==" or "|Rome|", is copied whole with no link.
					if( ( (line.startsWith("{") || line.startsWith("|") || line.startsWith("=") || line.startsWith("[")
							|| line.length()==0)) 
							&& ( (line.endsWith("}") || line.endsWith("|") || line.endsWith("=") || line.endsWith("]")))
							){
						documentLines.add(counterlines++, line);
						continue;
					} else {
					// tokens inside templates, links and references are skipped; a line whose markup is not closed is dropped
					for (int i = 0; i < split.length; i++) {
						if(split[i].contains(targetWord+".<ref")){
							String [] ss = split[i].split("\\.<");
							split[i]= ss[0]+" "+"["+dbpediaURL+" <span style=\"color:red\">"+targetWord+"</span>"+"]"+"."+"<"+ss[1];
							while(!split[i].contains("</ref>") && !split[i].contains("/>")) {
								i++;
								if(i>=split.length){
									continue l1;
								}
							}

						}
						else if(split[i].contains(targetWordLC+".<ref")){
							String [] ss = split[i].split("\\.<");
							split[i]= ss[0]+" "+"["+dbpediaURL+" <span style=\"color:red\">"+targetWordLC+"</span>"+"]"+"."+"<"+ss[1];
							while(!split[i].contains("</ref>") && !split[i].contains("/>")) {
								i++;
								if(i>=split.length){
									continue l1;
								}
							}

						}
						// Each skip loop leaves i on the token holding the closing mark, so the
						// checks below, linking included, still run on that token.
						if(split[i].contains("{")){
							while(!split[i].contains("}")){
								i++;
								if(i>=split.length){
									continue l1;
								}
							}
						}
						if(split[i].contains("[")){
							while(!split[i].contains("]")){
								i++;
								if(i>=split.length){
									continue l1;
								}
							}
						}
						if(split[i].contains("({")){
							while(!split[i].contains("})")){
								i++;
								if(i>=split.length){
									continue l1;
								}
							}
						}
						if(split[i].contains("<ref")){
							
							while(!split[i].contains("</ref>") && !split[i].contains("/>")){
								i++;
								if(i>=split.length){
									continue l1;
								}
							}
						}
						if(split[i].contains(targetWord)){
							// The word is matched literally. Trailing empty parts
							// are dropped, so "Rome" gives no parts, "Rome," gives ["", ","],
							// "'Rome'" gives ["'", "'"] and "xRome" gives ["x"], which is left
							// unchanged.
							String [] ss = split[i].split(Pattern.quote(targetWord));
							
							if(ss.length > 0 && ss.length == 2){
								// With URL u, "'Rome'" becomes "'[u <span
								// style="color:red">Rome</span>]'", the quotes staying outside the
								// link.
								if(ss[0].contains("'") && ss[1].contains("'")){
									//quotes
									split[i] = ss[0]+"["+dbpediaURL+" <span style=\"color:red\">"+targetWord+"</span>"+"]"+ss[1];
								}
							}
							
							// A trailing "," or "." is linked only when the word begins the token.
							if(ss.length > 0 && ss.length == 2){
								// For example "Rome," becomes "[u <span
								// style="color:red">Rome</span>],", while "Rome.<br/>" falls to
								// the next branch and keeps ".<br/>" after the link.
								if((ss[1].length() == 1 && ss[0].length() == 0 && ss[1].contentEquals(",")) || (ss[0].length() == 0 && ss[1].contentEquals("."))){
									split[i] = "["+dbpediaURL+" <span style=\"color:red\">"+targetWord+"</span>"+"]"+ss[1];
								} 
								else if(ss[0].length() == 0 && ss[1].contains(".<")) {
									split[i] = "["+dbpediaURL+" <span style=\"color:red\">"+targetWord+"</span>"+"]"+ss[1];
								}
							}

							// No parts means the token is only the word, or repeats of it such as
							// "RomeRome", and the whole token becomes one link.
							if(ss.length == 0){
								split[i] = "["+dbpediaURL+" <span style=\"color:red\">"+targetWord+"</span>"+"]";
							}
							
						} else if(split[i].contains(targetWordLC)){
							// Same rules for the lower-case form, e.g. "rome." becomes "[u <span
							// style="color:red">rome</span>].".
							String [] ss = split[i].split(Pattern.quote(targetWordLC));
							
							if(ss.length > 0 && ss.length == 2){
								if(ss[0].contains("'") && ss[1].contains("'")){
									//quotes
									split[i] = ss[0]+"["+dbpediaURL+" <span style=\"color:red\">"+targetWordLC+"</span>"+"]"+ss[1];
								}
							}
							if(ss.length > 0 && ss.length == 2){
								if((ss[1].length() == 1 && ss[0].length() == 0 && ss[1].contentEquals(",")) || (ss[0].length() == 0 && ss[1].contentEquals("."))){
									split[i] = "["+dbpediaURL+" <span style=\"color:red\">"+targetWordLC+"</span>"+"]"+ss[1];
								} 
								else if(ss[0].length() == 0 && ss[1].contains(".<")) {
									split[i] = "["+dbpediaURL+" <span style=\"color:red\">"+targetWordLC+"</span>"+"]"+ss[1];
								}
							}
							if(ss.length == 0){
								split[i] = "["+dbpediaURL+" <span style=\"color:red\">"+targetWordLC+"</span>"+"]";
							}
								
						}
					}
					// Each token is followed by one space, so the new line ends in a space; double
					// spaces inside the line survive as empty tokens.
					String newLine = "";
					for(String word : split){
						newLine = newLine + word + " ";
					}
					// A line with the word in which no token was linked, and which held no copy of
					// the URL already, is dropped from the output.
					if(newLine.contains(dbpediaURL)){
						documentLines.add(counterlines++, newLine);
					}
				}}
			}
			br.close();
		}
	}
	
	/**
	 * Gives the zero-based positions among space-separated tokens of each token containing word,
	 * e.g. "a Rome b Rome" yields [1, 3] for "Rome".
	 */
	public List<Integer> countAppearsofWord(String line, String word){
		List<Integer> listIndex = new ArrayList<>();
		String [] split = line.split(" ");
		for(int i = 0; i<split.length; i++){
			if(split[i].contains(word)){
				listIndex.add(i);
			}
		}
		return listIndex;
	}
	
	/**
	 * The output name is the input path, cut at the first dot of its file name, plus
	 * "-annotated.txt", so "page.txt" becomes "page-annotated.txt".
	 */
	public void writeResult(String output, List<String> documentLines) throws IOException{
		// A last path part with no dot is kept whole, so "notes" becomes "notes-annotated.txt"; an
		// existing output file is overwritten.
		File file = new File(output.replaceFirst("\\.[^/]*$", "")+"-annotated.txt");
		
		try(	PrintWriter	pw = new PrintWriter(
				new OutputStreamWriter(
						new FileOutputStream( file ), 
						StandardCharsets.UTF_8)) ){			
			for(String line: documentLines){
				pw.write(line+"\n");
			}
			pw.close();
		}

	}

}
