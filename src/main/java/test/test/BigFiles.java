package test.test;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.log4j.Logger;

/**
 * Holds no instance state beyond the shared static logger; every method works only on its
 * arguments and the files they name.
 */
public class BigFiles {
    private static Logger logger = Logger.getLogger(BigFiles.class);

    /**
     * Expects four arguments: context dump, paragraph dump, text dump and language code, passed to
     * the reader in that order. The output root is the relative directory <lang>-nif2016-10/, for
     * example de-nif2016-10/ for de. Its trailing slash is needed because createMD5directory
     * appends hash segments directly to it.
     */
    public static void main(String[] args) throws IOException, NoSuchAlgorithmException, InterruptedException {
        long startTime = System.currentTimeMillis();
        BigFiles bf = new BigFiles();
        String lang = args[3];
        // English dumps name resources without a language host.
        if(lang.equals("en")){
            bf.readThreeBigFileEnglish(args[0], args[1], args[2], lang+"-nif2016-10/", lang);
        }else{
            bf.readThreeBigFile(args[0], args[1], args[2], lang+"-nif2016-10/", lang);
        }

        long endTime = System.currentTimeMillis()-startTime;
        logger.info("Language = "+lang);
        // Splits the elapsed milliseconds into whole minutes and leftover seconds: 125000 ms gives
        // 2 min and 125 - 120 = 5 sec.
        logger.info(String.format("TOTAL TIME = %d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes(endTime),
                TimeUnit.MILLISECONDS.toSeconds(endTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endTime))
        ));

    }

    public BigFiles(){

    }

    /**
     * Keeps each text resource that also occurs in both other lists, in text-list order; a
     * resource repeated in the text list is kept once per repeat. List.contains scans linearly, so
     * the cost grows with the product of the list sizes.
     */
    public List<String> joinList(List<String> listResourcesTxt, List<String> listResourcesPrg, List<String> listResourcesCtx){
        List<String> listResource = new ArrayList<>();
        for(String resource:listResourcesTxt){
            if(listResourcesPrg.contains(resource) && listResourcesCtx.contains(resource)){
                listResource.add(resource);
            }
        }
        System.out.println(listResource.size());
        return listResource;
    }

    /**
     * Adds one entry per line, without line terminators. On an IOException the stack trace is
     * printed and the lines read so far are returned, so a file that cannot be opened yields an
     * empty list instead of an exception.
     */
    public List<String> readListResources(String listResourcesFile){
        List<String> listResources = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(listResourcesFile), StandardCharsets.UTF_8))){
            String line = "";
            while((line=br.readLine())!=null){
                listResources.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return listResources;
    }

    /**
     * Throws when the file cannot be opened or its bzip2 header cannot be read. Closing the
     * returned reader closes the whole stream chain beneath it.
     */
    public BufferedReader createBz2Reader(String source) throws IOException{
        BufferedReader br = null;
        InputStream fin = new FileInputStream(source);
        BufferedInputStream bis = new BufferedInputStream(fin);
        BZip2CompressorInputStream bci = new BZip2CompressorInputStream(bis);
        // Decompression happens below the reader, so the text is decoded as UTF-8 only after the
        // bzip2 layer has restored the raw bytes.
        br = new BufferedReader(new InputStreamReader(bci, "UTF-8"));

        return br;
    }

    public void readThreeBigFileEnglish(String context, String paragraph, String text, String baseDir, String lang) throws IOException, NoSuchAlgorithmException, InterruptedException {

        BufferedReader ctxBr = createBz2Reader(context);
        BufferedReader prgBr = createBz2Reader(paragraph);
        BufferedReader txtBr = createBz2Reader(text);

        Map<String, List<String>> mapCtxTriples = new TreeMap<>();
        Map<String, List<String>> mapPrgTriples = new TreeMap<>();
        Map<String, List<String>> mapTxtTriples = new TreeMap<>();

        String txtLine="", prgLine="", ctxLine="";
        int counter=0, limit=1000, totalCounter=0;
        while(txtLine!=null && ctxLine!=null && prgLine!=null){
            System.out.println(counter);

            // Text NIF File
            System.out.println("txt");
            while(txtLine!=null){
                String oldResource = "";
                String newResource = "";
                if(txtLine.length()==0){
                    txtLine=txtBr.readLine();
                    continue;
                }
                // The only difference from readThreeBigFile is the host: this prefix test and the
                // replacement below use dbpedia.org with no language subdomain.
                if(!txtLine.startsWith("<http://dbpedia.org")){
                    txtLine = "";
                    continue;
                }
                List<String> ldResource = new ArrayList<>();
                String[] splitL = txtLine.split("\\?");
                oldResource = splitL[0];
                String newLine=txtLine.replace("http://dbpedia.org/resource/",
                        "http://nif.dbpedia.org/wiki/"+lang+"/");
                ldResource.add(newLine);

                while((txtLine=txtBr.readLine())!=null && txtLine.contains(oldResource+"?")){
                    newLine=txtLine.replace("http://dbpedia.org/resource/",
                            "http://nif.dbpedia.org/wiki/"+lang+"/");
                    ldResource.add(newLine);
                }
                splitL = newLine.split("\\?");
                newResource = splitL[0];
                mapTxtTriples.put(newResource, ldResource);
                break;
            }

            // PARAGRAPH NIF FILE
            System.out.println("prg");
            while(prgLine!=null){
                String oldResource = "";
                String newResource = "";
                if(prgLine.length()==0){
                    prgLine=prgBr.readLine();
                    continue;
                }
                if(!prgLine.startsWith("<http://dbpedia.org")){
                    prgLine = "";
                    continue;
                }
                List<String> ldResource = new ArrayList<>();
                String[] splitL = prgLine.split("\\?");
                oldResource = splitL[0];
                String newLine=prgLine.replace("http://dbpedia.org/resource/",
                        "http://nif.dbpedia.org/wiki/"+lang+"/");
                ldResource.add(newLine);

                while((prgLine=prgBr.readLine())!=null && prgLine.contains(oldResource+"?")){
                    newLine=prgLine.replace("http://dbpedia.org/resource/",
                            "http://nif.dbpedia.org/wiki/"+lang+"/");
                    ldResource.add(newLine);
                }
                splitL = newLine.split("\\?");
                newResource = splitL[0];
                mapPrgTriples.put(newResource, ldResource);
                break;

            }


            // CONTEXT NIF File
            System.out.println("ctx");
            while(ctxLine!=null){
                String oldResource = "";
                String newResource = "";
                if(ctxLine.length()==0){
                    ctxLine=ctxBr.readLine();
                    continue;
                }
                if(!ctxLine.startsWith("<http://dbpedia.org")){
                    ctxLine = "";
                    continue;
                }
                List<String> ldResource = new ArrayList<>();
                String[] splitL = ctxLine.split("\\?");
                oldResource = splitL[0];
                String newLine=ctxLine.replace("http://dbpedia.org/resource/",
                        "http://nif.dbpedia.org/wiki/"+lang+"/");
                ldResource.add(newLine);
                while((ctxLine=ctxBr.readLine())!=null && ctxLine.contains(oldResource+"?")){
                    newLine=ctxLine.replace("http://dbpedia.org/resource/",
                            "http://nif.dbpedia.org/wiki/"+lang+"/");
                    ldResource.add(newLine);
                }
                splitL = newLine.split("\\?");
                newResource = splitL[0];
                mapCtxTriples.put(newResource, ldResource);
                // As in readThreeBigFile, only context groups advance the batch counter.
                counter++;
                break;
            }

            List<String> listResourcestoDelete = new ArrayList<>();
            // Writes the subjects complete in all three maps, then removes exactly those, leaving
            // partial groups buffered for later rounds.
            if(counter == limit){
                totalCounter+=counter;
                logger.info("number of resources processed: "+totalCounter);
                counter=0;
                listResourcestoDelete.addAll(createLinkedDataFilePerResource(baseDir,
                        mapTxtTriples, mapPrgTriples,
                        mapCtxTriples));
                System.out.println("There will be deleted " + listResourcestoDelete.size());
                deleteResources(mapTxtTriples, mapPrgTriples, mapCtxTriples, listResourcestoDelete);
            }
        }

        deleteResources(mapTxtTriples, mapPrgTriples, mapCtxTriples,
                createLinkedDataFilePerResource(baseDir, mapTxtTriples, mapPrgTriples, mapCtxTriples));
        if(!mapTxtTriples.isEmpty() && !mapPrgTriples.isEmpty() && !mapCtxTriples.isEmpty()){
            writeOrphanTriples(mapTxtTriples, mapPrgTriples, mapCtxTriples);
        }

        ctxBr.close();
        prgBr.close();
        txtBr.close();
    }

    /**
     * Each round takes one subject group from each of the three files and buffers the groups until
     * a subject is present in all three maps. Groups are matched only by their rewritten subject
     * key, so the files need not list subjects at the same positions. Unmatched groups wait across
     * batches. Only consecutive lines with the same subject form one group. If a subject appears
     * again later, its new group replaces the buffered one.
     */
    public void readThreeBigFile(String context, String paragraph, String text, String baseDir, String lang) throws IOException, NoSuchAlgorithmException, InterruptedException {

        BufferedReader ctxBr = createBz2Reader(context);
        BufferedReader prgBr = createBz2Reader(paragraph);
        BufferedReader txtBr = createBz2Reader(text);

        // TreeMaps keep keys sorted, so each batch is written in key order, not in file order.
        Map<String, List<String>> mapCtxTriples = new TreeMap<>();
        Map<String, List<String>> mapPrgTriples = new TreeMap<>();
        Map<String, List<String>> mapTxtTriples = new TreeMap<>();

        // Starting each line as the empty string makes the first pass of every inner loop read
        // that file's first real line.
        String txtLine="", prgLine="", ctxLine="";
        // counter counts context groups since the last flush; totalCounter only feeds the progress
        // log.
        int counter=0, limit=1000, totalCounter=0;
        // A round runs only while all three readers still have a current line; the first end of
        // file among them ends the loop.
        while(txtLine!=null && ctxLine!=null && prgLine!=null){
            System.out.println(counter);

            // Text NIF File
            System.out.println("txt");
            // Produces at most one group per round. Blank lines trigger a read, and foreign lines
            // are blanked so that the next pass reads past them. The break after one group hands
            // control to the paragraph file.
            while(txtLine!=null){
                String oldResource = "";
                String newResource = "";
                if(txtLine.length()==0){
                    txtLine=txtBr.readLine();
                    continue;
                }
                // A line that does not start with this language's host, such as a comment line, is
                // discarded by setting it to empty, which the length check above then turns into a
                // read.
                if(!txtLine.startsWith("<http://" + lang + ".dbpedia.org")){
                    txtLine = "";
                    continue;
                }
                List<String> ldResource = new ArrayList<>();
                String[] splitL = txtLine.split("\\?");
                oldResource = splitL[0];
                String newLine=txtLine.replace("http://"+lang+".dbpedia.org/resource/",
                        "http://nif.dbpedia.org/wiki/"+lang+"/");
                ldResource.add(newLine);

                // The group continues while the line contains, not merely starts with, the old
                // subject plus '?'. The first line after it is kept for the next round.
                while((txtLine=txtBr.readLine())!=null && txtLine.contains(oldResource+"?")){
                    newLine=txtLine.replace("http://"+lang+".dbpedia.org/resource/",
                            "http://nif.dbpedia.org/wiki/"+lang+"/");
                    ldResource.add(newLine);
                }
                splitL = newLine.split("\\?");
                newResource = splitL[0];
                // put replaces any group already buffered under the same key.
                mapTxtTriples.put(newResource, ldResource);
                break;
            }

            // PARAGRAPH NIF FILE
            System.out.println("prg");
            // Same skip, group and break steps as the text loop, applied to the paragraph reader.
            while(prgLine!=null){
                String oldResource = "";
                String newResource = "";
                if(prgLine.length()==0){
                    prgLine=prgBr.readLine();
                    continue;
                }
                if(!prgLine.startsWith("<http://"+lang+".dbpedia.org")){
                    prgLine = "";
                    continue;
                }
                List<String> ldResource = new ArrayList<>();
                String[] splitL = prgLine.split("\\?");
                oldResource = splitL[0];
                String newLine=prgLine.replace("http://"+lang+".dbpedia.org/resource/",
                        "http://nif.dbpedia.org/wiki/"+lang+"/");
                ldResource.add(newLine);

                while((prgLine=prgBr.readLine())!=null && prgLine.contains(oldResource+"?")){
                    newLine=prgLine.replace("http://"+lang+".dbpedia.org/resource/",
                            "http://nif.dbpedia.org/wiki/"+lang+"/");
                    ldResource.add(newLine);
                }
                splitL = newLine.split("\\?");
                newResource = splitL[0];
                mapPrgTriples.put(newResource, ldResource);
                break;

            }


            // CONTEXT NIF File
            System.out.println("ctx");
            // This is the only loop that advances counter, so a batch is flushed after every 1000
            // context groups.
            while(ctxLine!=null){
                String oldResource = "";
                String newResource = "";
                if(ctxLine.length()==0){
                    ctxLine=ctxBr.readLine();
                    continue;
                }
                if(!ctxLine.startsWith("<http://" + lang + ".dbpedia.org")){
                    ctxLine = "";
                    continue;
                }
                List<String> ldResource = new ArrayList<>();
                String[] splitL = ctxLine.split("\\?");
                oldResource = splitL[0];
                String newLine=ctxLine.replace("http://"+lang+".dbpedia.org/resource/",
                        "http://nif.dbpedia.org/wiki/"+lang+"/");
                ldResource.add(newLine);
                while((ctxLine=ctxBr.readLine())!=null && ctxLine.contains(oldResource+"?")){
                    newLine=ctxLine.replace("http://"+lang+".dbpedia.org/resource/",
                            "http://nif.dbpedia.org/wiki/"+lang+"/");
                    ldResource.add(newLine);
                }
                splitL = newLine.split("\\?");
                newResource = splitL[0];
                mapCtxTriples.put(newResource, ldResource);
                counter++;
                break;
            }

            List<String> listResourcestoDelete = new ArrayList<>();
            // Writing must come before removal: createLinkedDataFilePerResource iterates the text
            // map, so it returns the keys instead of deleting them while it iterates.
            if(counter == limit){
                totalCounter+=counter;
                logger.info("number of resources processed: "+totalCounter);
                counter=0;
                listResourcestoDelete.addAll(createLinkedDataFilePerResource(baseDir,
                        mapTxtTriples, mapPrgTriples,
                        mapCtxTriples));
                System.out.println("There will be deleted " + listResourcestoDelete.size());
                deleteResources(mapTxtTriples, mapPrgTriples, mapCtxTriples, listResourcestoDelete);
            }
        }

        // The last, partial batch is written as above; leftovers are dumped only when none of the
        // three maps is empty.
        deleteResources(mapTxtTriples, mapPrgTriples, mapCtxTriples,
                createLinkedDataFilePerResource(baseDir, mapTxtTriples, mapPrgTriples, mapCtxTriples));
        if(!mapTxtTriples.isEmpty() && !mapPrgTriples.isEmpty() && !mapCtxTriples.isEmpty()){
            writeOrphanTriples(mapTxtTriples, mapPrgTriples, mapCtxTriples);
        }

        ctxBr.close();
        prgBr.close();
        txtBr.close();
    }

    /**
     * Writes orphanTriples.txt in the working directory, replacing any earlier file. It has three
     * sections, each headed by a label line, and each key is followed by its raw lines. The
     * paragraph map appears under the Page Triples label.
     */
    public void writeOrphanTriples(Map<String, List<String>> mapTxtTriples,
                           Map<String, List<String>> mapPrgTriples,
                           Map<String, List<String>> mapCtxTriples){

        try(PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream("orphanTriples.txt"), StandardCharsets.UTF_8))) {
            pw.write("Text Triples....\n");
            for(Map.Entry<String, List<String>> entry:mapTxtTriples.entrySet()){
                pw.write(entry.getKey()+"\n");
                for(String triple:entry.getValue()){
                    pw.write(triple+"\n");
                }
            }

            pw.write("Page Triples....\n");
            for(Map.Entry<String, List<String>> entry:mapPrgTriples.entrySet()){
                pw.write(entry.getKey()+"\n");
                for(String triple:entry.getValue()){
                    pw.write(triple+"\n");
                }
            }

            pw.write("Context Triples....\n");
            for(Map.Entry<String, List<String>> entry:mapCtxTriples.entrySet()){
                pw.write(entry.getKey()+"\n");
                for(String triple:entry.getValue()){
                    pw.write(triple+"\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes each listed key from all three maps; a key that a map lacks is ignored there. The
     * size line shows how many unmatched groups remain buffered.
     */
    public void deleteResources(Map<String, List<String>> mapTxtTriples, Map<String, List<String>>mapPrgTriples,
                                Map<String, List<String>> mapCtxTriples, List<String> listToDelete){
        for(String key:listToDelete){
            mapTxtTriples.remove(key);
            mapPrgTriples.remove(key);
            mapCtxTriples.remove(key);
        }
        System.out.println("new size of text, paragraph and context: "+mapTxtTriples.size()+","+
                mapPrgTriples.size()+","+mapCtxTriples.size()+", respectively");
    }


    /**
     * Reads a single dump line by line, rewrites English resource URIs, and hands batches of 1000
     * lines to createLinkedDataFilePerLine, stopping after 10000 lines. The map holds one line per
     * subject, so a later line in a batch replaces an earlier one with the same subject. Only full
     * batches are written.
     */
    public void readBigFilePerLine(File file, String baseDir, int numThreads) throws IOException, NoSuchAlgorithmException, InterruptedException {
        InputStream fin = new FileInputStream(file);
        BufferedInputStream bis = new BufferedInputStream(fin);
        BZip2CompressorInputStream bci = new BZip2CompressorInputStream(bis);
        BufferedReader br = new BufferedReader(new InputStreamReader(bci,"UTF-8"));
        
        // tempCounter is the line count at which the next flush happens: 1000, then 2000, and so
        // on.
        int counter=0, incremental = 1000, tempCounter = incremental;
        String line = "";
        Map<String, String> mapResources = new HashMap<>();
        while ((line=br.readLine())!=null)
        {
            // each line is "<resource>?offset_x_y <predicate> object ."
            String newLine=line.replace("http://dbpedia.org/resource/", "http://nif.dbpedia.org/wiki/en/");

            String[] splitNL = newLine.split("\\?");
            // substring(1) drops the leading '<', so this key differs from the keys built in
            // readThreeBigFile, and the same subject hashes to a different path here.
            String resourceName=splitNL[0].substring(1);
            mapResources.put(resourceName, newLine);

            counter++;
            // Checked before the 10000 limit, so the tenth batch is flushed before the loop
            // breaks.
            if(counter == tempCounter){
                logger.info("counter = " + counter);
                createLinkedDataFilePerLine(baseDir, mapResources);
                mapResources.clear();
                tempCounter = counter + incremental;
            }
            if(counter == 10000){
                break;
            }

        }
        br.close();
    }

    public Map<String, Integer> statistics(File file, Map<String, Integer> mapResourcesCounter, List<String> listLetters) throws IOException{
        InputStream fin = new FileInputStream(file);
        BufferedInputStream bis = new BufferedInputStream(fin);
        BZip2CompressorInputStream bci = new BZip2CompressorInputStream(bis);
        BufferedReader br = new BufferedReader(new InputStreamReader(bci,"UTF-8"));

        Map<String, Integer> mapResources = new TreeMap<>();
        String line = "";
        String resource = "";
        while ((line=br.readLine())!=null)
        {
            if(!line.startsWith("<http://dbpedia.org")){
                continue;
            }

            String[] splitLine = line.split("resource/");
            String letter = splitLine[1].substring(0, 1);
            int counter = 0;
            if(!mapResources.containsKey(letter)){
                System.out.println(letter);
                System.out.println(line);
                counter = 1;
                listLetters.add(letter);
                mapResources.put(letter, counter);
            }
            else{
                int letterCounter = 0;
                letterCounter = mapResources.get(letter)+1;
                mapResources.put(letter, letterCounter);
            }

            // The subject key keeps its leading '<' and ends just before the first '?'.
            splitLine = line.split("\\?");
            resource = splitLine[0];
            if(!mapResourcesCounter.containsKey(resource)){
                System.out.println(resource);
                System.out.println(line);
                counter = 1;
                mapResourcesCounter.put(resource, counter);
            }
            else{
                int resourceCounter = 0;
                resourceCounter = mapResourcesCounter.get(resource)+1;
                mapResourcesCounter.put(resource, resourceCounter);
            }
        }

        for(Map.Entry<String, Integer> entry:mapResources.entrySet())
        {
            System.out.println(entry.getKey()+"\t"+entry.getValue());
        }
        br.close();
        return mapResources;
    }

    /**
     * Collects distinct subjects, with their leading '<', in order of first appearance and writes
     * them through writeOrdererResources. Only the keys of the count map decide whether a subject
     * is new; the counts themselves are never written.
     */
    public void extractOrdererResources(File file, String output) throws IOException{
        InputStream fin = new FileInputStream(file);
        BufferedInputStream bis = new BufferedInputStream(fin);
        BZip2CompressorInputStream bci = new BZip2CompressorInputStream(bis);
        BufferedReader br = new BufferedReader(new InputStreamReader(bci,"UTF-8"));

        List<String> listResources = new ArrayList<String>();
        Map<String, Integer> mapResourcesCounter = new HashMap<>();
        String line = "";
        String resource = "";
        while ((line=br.readLine())!=null)
        {
            if(!line.startsWith("<http://dbpedia.org")){
                continue;
            }

            String[] splitLine =line.split("\\?");
            resource = splitLine[0];
            if(!mapResourcesCounter.containsKey(resource)){
                System.out.println(resource);
                System.out.println(line);
                listResources.add(resource);
                int counter = 1;
                mapResourcesCounter.put(resource, counter);
            }
            else{
                int resourceCounter = 0;
                resourceCounter = mapResourcesCounter.get(resource)+1;
                mapResourcesCounter.put(resource, resourceCounter);
            }
        }
        br.close();
        writeOrdererResources(listResources, output);
    }

    /**
     * Writes one subject per line in list order, UTF-8 encoded, to output-ordererResources.txt,
     * replacing any existing file.
     */
    public void writeOrdererResources(List<String> listResources, String output) {
        try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(output+"-ordererResources.txt"), StandardCharsets.UTF_8))){
            for (String resource : listResources) {
                pw.write(resource + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes three files named output plus -letter.csv, -resource.csv and -ordererLetters.csv, the
     * first two tab-separated. Each try block stands alone, so a failure opening one file is
     * printed and the others are still written. Row order follows each map's own iteration order.
     */
    public void writeStatistics(String output, Map<String, Integer> mapLetterCounter,
                                Map<String, Integer> mapResourcesCounter, List<String> listLetters){
        try(PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(output+"-letter.csv"), StandardCharsets.UTF_8))) {
            for(Map.Entry<String, Integer> entry:mapLetterCounter.entrySet()){
                pw.write(entry.getKey()+"\t"+entry.getValue()+"\n");
            }
        }catch (IOException e) {
            e.printStackTrace();
        }

        try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(output+"-resource.csv"), StandardCharsets.UTF_8))){
            for(Map.Entry<String, Integer> entry:mapResourcesCounter.entrySet()){
                pw.write(entry.getKey()+"\t"+entry.getValue()+"\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(output+"-ordererLetters.csv"), StandardCharsets.UTF_8))){
            for(String letter:listLetters){
                pw.write(letter+"\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends each line of the set to the file named by the MD5 of resourceName, one
     * writeOutputToFile call and so one compressed stream per line, and echoes each line to
     * standard output.
     */
    public void createLinkedDataFile(String baseDir, Set<String> resources, String resourceName)
            throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] fileName = resourceName.getBytes();
        String md5 = toHexString(md.digest(fileName));
        String output = createMD5directory(md5, baseDir);

        if(output != null && output.length()>0){
            for(String line: resources){
                writeOutputToFile(output, line);
                System.out.println(line);
            }
        }
    }


    /**
     * Applies the same per-resource write to a whole map and logs each name and the total time.
     * One digest object is reused, because digest() resets it after each call, so each name is
     * hashed on its own.
     */
    public void createLinkedDataFile(String baseDir, Map<String, Set<String>> mapResources)
            throws IOException, NoSuchAlgorithmException {
        long startTime = System.currentTimeMillis();
        MessageDigest md = MessageDigest.getInstance("MD5");
        for(String resourceName: mapResources.keySet()){
            logger.info("fineName = " + resourceName);
            byte[] fileName = resourceName.getBytes();
            String md5 = toHexString(md.digest(fileName));
            String output = createMD5directory(md5, baseDir);
            for(String line: mapResources.get(resourceName)){
                writeOutputToFile(output, line);
            }

        }
        long endTime = System.currentTimeMillis()-startTime;
        System.out.println(String.format("%d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes(endTime),
                TimeUnit.MILLISECONDS.toSeconds(endTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endTime))
        ));
    }

    /**
     * Writes exactly one line per entry to the path hashed from its key, appending to whatever
     * that file already holds.
     */
    public void createLinkedDataFilePerLine(String baseDir, Map<String, String> mapResources)
            throws IOException, NoSuchAlgorithmException {
        long startTime = System.currentTimeMillis();
        MessageDigest md = MessageDigest.getInstance("MD5");

        for(Map.Entry<String, String> entry:mapResources.entrySet())
        {
            byte[] fileName = entry.getKey().getBytes();
            String md5 = toHexString(md.digest(fileName));
            String output = createMD5directory(md5, baseDir);
            writeOutputToFile(output, entry.getValue());
        }
        long endTime = System.currentTimeMillis()-startTime;
        System.out.println(String.format("%d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes(endTime),
                TimeUnit.MILLISECONDS.toSeconds(endTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endTime))
        ));
    }

    /**
     * Puts the whole list into the file for mainResource as a single compressed stream, unlike the
     * per-line writers that open one stream per line.
     */
    public void createLinkedDataFilePerLine(String baseDir, List<String> listResources, String mainResource)
            throws IOException, NoSuchAlgorithmException {
        long startTime = System.currentTimeMillis();
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] fileName = mainResource.getBytes();
        String md5 = toHexString(md.digest(fileName));
        String output = createMD5directory(md5, baseDir);
        System.out.println(mainResource+"- writing resource MD5 = "+md5);
        writeOutputToFile(output, listResources);
        long endTime = System.currentTimeMillis()-startTime;
        System.out.println(String.format("%d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes(endTime),
                TimeUnit.MILLISECONDS.toSeconds(endTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endTime))
        ));
    }


    /**
     * For each text-map key also present in both other maps, gathers its text, paragraph and
     * context lines in that order and writes them as one Turtle file at the hashed path. Returns
     * the written keys for the caller to remove afterwards. Keys found only in some maps are left
     * untouched.
     */
    public List<String> createLinkedDataFilePerResource(String baseDir, Map<String, List<String>>mapTxtTriples,
                                                        Map<String, List<String>>mapPrgTriples,
                                                        Map<String, List<String>> mapCtxTriples)
            throws NoSuchAlgorithmException, IOException {
        List<String> listResourcetoDelete = new ArrayList<>();
        // Reused across subjects and cleared after each write, so no lines carry over to the next
        // subject.
        List<String> triplesToWrite = new ArrayList<>();
        MessageDigest md = MessageDigest.getInstance("MD5");
        for(Map.Entry<String, List<String>> entry: mapTxtTriples.entrySet()){
            if (mapPrgTriples.containsKey(entry.getKey()) && mapCtxTriples.containsKey(entry.getKey())){
                long startTime = System.currentTimeMillis();
                triplesToWrite.addAll(entry.getValue());
                triplesToWrite.addAll(mapPrgTriples.get(entry.getKey()));
                triplesToWrite.addAll(mapCtxTriples.get(entry.getKey()));
                listResourcetoDelete.add(entry.getKey());

                // The hashed key includes the leading '<', and getBytes() uses the platform
                // default charset, so non-ASCII names can hash differently under different default
                // charsets.
                byte[] fileName = entry.getKey().getBytes();
                String md5 = toHexString(md.digest(fileName));
                String output = createMD5directory(md5, baseDir);
                System.out.println(entry.getKey()+"- writing resource");
                // loadJenaModel adds .ttl.bz2 to this hashed path.
                loadJenaModel(output, triplesToWrite);

                long endTime = System.currentTimeMillis()-startTime;
                System.out.println(String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(endTime),
                        TimeUnit.MILLISECONDS.toSeconds(endTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endTime))
                ));

                triplesToWrite.clear();
            }
        }
        return listResourcetoDelete;
    }

    /**
     * Masking with 0xFF turns a signed byte into 0..255, and one-digit results get a leading zero,
     * so each byte becomes exactly two lowercase hex digits: -1 gives ff and 10 gives 0a. A
     * 16-byte MD5 digest becomes 32 characters.
     */
    public String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();

        for (int i=0; i<bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }

        return hexString.toString();
    }

    /**
     * Spreads files over two directory levels named by the first two hex pairs and names the file
     * with the remaining 28 characters. For md5 3fa2b7... and baseDir de-nif2016-10/, the path is
     * de-nif2016-10/3f/a2/b7.... baseDir is joined without a separator, so it must end with one,
     * and md5 needs at least 4 characters. Only the directories are created here.
     */
    public String createMD5directory(String md5, String baseDir) {
        File level2= new File(baseDir+md5.substring(0, 2)+"/"+md5.substring(2, 4));

        String name = level2.getPath()+"/"+md5.substring(4);
        if(!level2.exists()){
            level2.mkdirs();
        }
        return name;
    }

    /**
     * Opens the file in append mode and starts a fresh bzip2 stream on every call, so repeated
     * calls leave one complete compressed stream per line, one after another. This PrintWriter
     * encodes with the platform default charset and does not throw on write errors. Only failures
     * while opening the file or starting the compressor reach the catch.
     */
    public void writeOutputToFile(String output, String line) {
        try(PrintWriter pw = new PrintWriter(new BZip2CompressorOutputStream(new FileOutputStream(output, true)))) {
            pw.write(line+"\n");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes all lines into one compressed stream, appended after anything already in the file.
     */
    public void writeOutputToFile(String output, List<String> listResources) {
        try (PrintWriter pw = new PrintWriter(new BZip2CompressorOutputStream(new FileOutputStream(output, true)))){
            for(String resource: listResources){
                pw.write(resource+"\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the lines into one N-Triples document, parses it into a new in-memory model and writes
     * it as bzip2-compressed Turtle to output.ttl.bz2. Each line must be a complete N-Triples
     * statement. The file is opened in append mode, so writing the same resource twice leaves two
     * compressed Turtle documents in one file.
     */
    public void loadJenaModel (String output, List<String> listResources) throws IOException {
        StringBuilder builder = new StringBuilder();
        for(String resource: listResources){
            builder.append(resource+"\n");
        }

        Model model = ModelFactory.createDefaultModel();
        InputStreamReader triplesStream = new InputStreamReader(new ByteArrayInputStream(builder.toString().getBytes("UTF-8")), StandardCharsets.UTF_8);
        // A null base is enough because N-Triples allows only absolute IRIs.
        model.read(triplesStream,null, "N-TRIPLES");
        triplesStream.close();
        // These prefixes affect only how IRIs are abbreviated in the Turtle output, not the parsed
        // triples.
        model.setNsPrefix("nif", "http://persistence.uni-leipzig.org/nlp2rdf/ontologies/nif-core#");
        model.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");
        model.setNsPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        model.setNsPrefix("itsrdf", "http://www.w3.org/2005/11/its/rdf#");
        OutputStreamWriter osw = new OutputStreamWriter(new BZip2CompressorOutputStream(new FileOutputStream(output+".ttl.bz2", true)), StandardCharsets.UTF_8);

        model.write(osw,"TURTLE");
        // Closing osw finishes the bzip2 stream; without it the compressed file would be left
        // incomplete.
        model.close();
        osw.close();
    }



    /**
     * Runnable that performs the per-set write off the calling thread. The constructor copies the
     * map's entries, so later changes to the caller's map do not reach it, but the sets themselves
     * are shared. Its methods have the same names as the outer ones, so calls inside resolve to
     * these inner versions.
     */
    private class FileCreation implements Runnable{
        private String baseDir= "";
        private Map<String, Set<String>> mapResources = new HashMap<>();
        private String name="";

        public FileCreation(String baseDir, Map<String, Set<String>> mapResources, String name){
            this.baseDir = baseDir;
            this.mapResources.putAll(mapResources);
            this.name = name;
        }

        @Override
        public void run() {
            try {
                createLinkedDataFile(baseDir, mapResources);
            } catch (NoSuchAlgorithmException | IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Works like the outer version but logs the total time with name placed at the front of
         * the format string.
         */
        public void createLinkedDataFile(String baseDir, Map<String, Set<String>> mapResources) throws IOException, NoSuchAlgorithmException {
            long startTime = System.currentTimeMillis();
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (String resourceName : mapResources.keySet()) {
                byte[] fileName = resourceName.getBytes();
                String md5 = toHexString(md.digest(fileName));
                String output = createMD5directory(md5, baseDir);
                System.out.println("creating file: " + output);
                for (String line : mapResources.get(resourceName)) {
                    writeOutputToFile(output, line);
                }

            }
            long endTime = System.currentTimeMillis() - startTime;
            logger.info(String.format(name + " %d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes(endTime),
                    TimeUnit.MILLISECONDS.toSeconds(endTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endTime))
            ));
        }

        /**
         * Same two-digits-per-byte encoding as the outer toHexString.
         */
        public String toHexString(byte[] bytes) {
            StringBuilder hexString = new StringBuilder();

            for (int i = 0; i < bytes.length; i++) {
                String hex = Integer.toHexString(0xFF & bytes[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }

            return hexString.toString();
        }

        /**
         * Unlike the outer helper, this one also creates an empty file at the returned path, so
         * the file exists even if every later write fails.
         */
        public String createMD5directory(String md5, String baseDir) throws IOException {
            File level2 = new File(baseDir + md5.substring(0, 2) + "/" + md5.substring(2, 4));

            String name = level2.getPath() + "/" + md5.substring(4);
            File nameF = new File(name);
            if (!level2.exists()) {
                level2.mkdirs();
                System.out.println("directory created " + level2.getAbsolutePath());
            }
            if (!nameF.exists()) {
                nameF.createNewFile();
                System.out.println("file created " + nameF.getAbsolutePath());
            }
            return name;
        }

        /**
         * Same behaviour as the outer writeOutputToFile: append mode, one new compressed stream
         * per line.
         */
        public void writeOutputToFile(String output, String line) {
            try (PrintWriter pw = new PrintWriter(new BZip2CompressorOutputStream(new FileOutputStream(output, true)))) {
                pw.write(line + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
