/*
 * Builds a zip archive from a file or a directory tree. compress opens the output file and calls
 * addEntry on the root. addEntry then walks subdirectories recursively, writing a directory entry
 * for each and streaming each regular file's bytes in 2048-byte blocks.
 */
package cn.quavilix.share;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ShareZipUtil {

    /**
     * basePath holds the entry name relative to the zipped root, and it is empty only on the first
     * call. Example: zipping "Docs" containing "x.txt" and "d/y.txt" produces "x.txt", "d/" and
     * "d/y.txt", with no "Docs" prefix.
     */
    private static void addEntry(ZipOutputStream outStream, File file, String basePath) throws IOException {
        if (!file.isDirectory()) {
        	// When the root itself is a file, its bare name becomes the only entry.
        	ZipEntry zipEntry = new ZipEntry((basePath.length()==0 ? file.getName() : basePath));
        	outStream.putNextEntry(zipEntry); 
            try (FileInputStream in = new FileInputStream(file)) {
                int bytesRead = 0;
                byte[] buffer = new byte[2048];
                while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
                    outStream.write(buffer, 0, bytesRead);
                }
            }
        } else {    
            File[] files = file.listFiles();	          
            // A name ending in the separator is stored as a directory entry.
            ZipEntry zipEntry = new ZipEntry(basePath + File.separator); 
            outStream.putNextEntry(zipEntry);
            String newBasePath=(basePath.length()==0 ? "" : basePath + File.separator);
            for (int i = 0; i < files.length; i++) {	               
            	addEntry(outStream,files[i], newBasePath+files[i].getName());
            }
        }
    }
	
    /**
     * Returns false if outPath cannot be opened or any I/O step fails. The try-with-resources
     * close completes the archive's central directory.
     */
    public static boolean compress(File file,String outPath){
        boolean result=true;
		try (ZipOutputStream outStream = new ZipOutputStream(new FileOutputStream(outPath))) {
			addEntry(outStream,file,"");
	        outStream.flush();
	        result=true;
		} catch (FileNotFoundException e) {
			result=false;
		} catch (IOException e) {
			result=false;
		}
		return result;
    }    
}
