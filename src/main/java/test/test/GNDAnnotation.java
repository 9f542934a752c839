package test.test;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GNDAnnotation 
{
	public static void main(String[] args) throws Exception 
	{
		GNDAnnotation gnd = new GNDAnnotation();
		String filepath = args[0];
		String output = args[1];
		gnd.writeResults(output, gnd.annotate(filepath,output));
	}

	public List<String> annotate(String filepath, String output) throws Exception {
		List<String> listAnnotation = new ArrayList<String>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filepath), StandardCharsets.UTF_8))) {
			String line = "";
			while ((line = br.readLine()) != null) {
				if(line.contains("> \"")){
					// Only the text before the first '> "' and the piece right after it are used,
					// so a line with a second such marker loses everything past it. The label
					// keeps its closing quote and whatever follows it on the line.
					String[] arrayTriple = line.split("> \"");
					String subPred = arrayTriple[0];
					String rawLabel = arrayTriple[1];
					String label = disappearUnicode(rawLabel);
					System.out.println(arrayTriple[1] + "\t" + label);
					
					// Confidence is passed as the text "0.5". A failed HTTP request raises an
					// IOException, which the catch below prints as a stack trace; this ends the
					// scan, and annotate returns the lines collected so far.
					if((!label.contains("@"))&&(!label.contains(">"))){
						String annotations = extractEntitiesSpotlight(label, "0.5");
						String result = subPred + "," +label + "," + annotations;
						listAnnotation.add(result);	    			
					}	
				}
			}
			br.close();
		} catch (IOException e2) {
		    e2.printStackTrace();
		}
		return listAnnotation;
	}
	
	public String disappearUnicode(String label){
		//disappear all unicode sequences
		Pattern p = Pattern.compile("\\\\u(\\p{XDigit}{4})");
		Matcher m = p.matcher(label);   // get a matcher object
		StringBuffer buf = new StringBuffer(label.length());
		while (m.find()) {  
		    String ch = String.valueOf((char) Integer.parseInt(m.group(1), 16));
		    m.appendReplacement(buf, Matcher.quoteReplacement(ch));
		}
		m.appendTail(buf);
		return buf.toString();
	}
	
	public void writeResults(String output, List<String> listAnnotation){
		try (PrintWriter pw =  new PrintWriter(new OutputStreamWriter(new FileOutputStream(output), StandardCharsets.UTF_8))) {
			for(String annotation : listAnnotation){
				pw.write(annotation + "\n");   
			}
			pw.close();
		} catch (IOException e2) {
		    e2.printStackTrace();
		}
	}
	
	public String extractEntitiesSpotlight(String paragraph, String confidence) throws Exception
	{
		String annotations="";
		System.out.println(paragraph);
		// The system property spotlight.url points the request at another Spotlight server.
		HttpPost post = new HttpPost(System.getProperty("spotlight.url", "http://model.dbpedia-spotlight.org/de/annotate"));
		DefaultHttpClient cliente = new DefaultHttpClient();			
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("text", paragraph));
		formparams.add(new BasicNameValuePair("confidence", confidence));
		
		//request the annotations as a json object
		post.setHeader("Accept", "application/json");
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, StandardCharsets.UTF_8);
		post.setEntity(entity);
		HttpResponse response = cliente.execute(post);
		InputStreamReader input = new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8);
		JsonReader jrdr = Json.createReader(input);
		JsonObject obj = jrdr.readObject();	
		jrdr.close();
		cliente.close();
		// A response without a Resources array yields an empty string. Otherwise every @URI is
		// followed by a comma, so a non-empty result always ends in one.
		JsonArray resources = obj.getJsonArray("Resources");
	    if(resources!=null)
	    {	
			for (JsonObject resource : resources.getValuesAs(JsonObject.class)) 
			{
				String URI = resource.getString("@URI");
				annotations +=URI+",";
			}
	    }
		System.out.println("\t\t" + annotations);
		return annotations;
	}
}
