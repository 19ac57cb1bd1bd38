package unzip;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import app.res.StringResources;

import com.ralvavan.exceptions.NoSpaceAvailableException;
import com.ralvavan.exceptions.UnzipIOException;
import com.ralvavan.tasks.Debug;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface.Priority;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import ioutils.ByteSizeFormat;

/**
 * This task unzip teh specified file.
 * The files created in the <code>destPath</code> folder. By default the destPath is the name of the .zip file without the extensionn in the same folder of the .zip
 * file.
 *
 */
public class UnzipTask extends Task<String[], SimpleProgress, String> {

    private int entryCount = 0;
    private String zipPath;
    private String destPath;
    private boolean deleteSource;
    private boolean extractDirect;

    private long totalBytes = 0;

    private Context context;
    

    /**
     * Constructor
     *
     * @param zipPath : The path to the zip file.
     * @param destPath : The folder to extract into.
     * @param deleteSource : if you want to delete the zip file after the unzip.
     */
    public UnzipTask(Context context, String zipPath, String destPath, boolean deleteSource, boolean directExtract) {
        this.context = context;
        this.zipPath = zipPath;
        this.destPath = destPath;
        this.deleteSource = deleteSource;
        this.extractDirect = directExtract;
    }
    
    /**
     * True only when free space on external storage is strictly greater than the size asked for.
     */
    private boolean hasEnoughSpace(long sizeNeeded)
    {
    	File path = Environment.getExternalStorageDirectory();
    	StatFs stat = new StatFs(path.getPath());
    	long blockSize = stat.getBlockSize();
    	long availableBlocks = stat.getAvailableBlocks();
    	// For example, 1,000 free blocks of 4,096 bytes gives 4,096,000 bytes.
    	long available = availableBlocks * blockSize;
    	return available > sizeNeeded;
    }

    @Override
    protected String process(String[] params) throws Exception {
        // With a null zip path or destination nothing is done and null is returned.
        if (zipPath != null && destPath != null) {
        	
        	// Only the compressed size of the archive is checked, not the size after extraction.
        	if (!hasEnoughSpace(new File(zipPath).length())) {
        		throw new NoSpaceAvailableException(context);
        	} else {
	        	boolean res;
				try {
					res = unzip(zipPath, destPath, deleteSource, extractDirect);
				} catch (final IOException e) {
					Logger.getInstance().log(Priority.ERROR, "UnzipTask", "Error : ", e);
					throw e;
				}
	        	// A false result with under 50 MB free counts as lack of space; otherwise it is
	        	// reported as an extraction error.
	        	if (!res)
	        	{
	        		// With less than 50 MB free, the failure is reported as a lack of space
	        		if (!hasEnoughSpace(50 * 1024 * 1024))
	        			throw new NoSpaceAvailableException(context);
	        		else
	        			throw new UnzipIOException(context);
	        	}
        	}
        }

        return null;
    }


    /**
     * Returns false on a zip format error or a write failure; a cancel with no write error still
     * returns true.
     */
    public boolean unzip(String zipFilePath, String destPath, boolean deleteOrigin, boolean noTmp) throws FileNotFoundException, IOException {
    	long start = SystemClock.uptimeMillis();
        boolean err = false;
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);

            entryCount = zipFile.size();
            totalBytes = 0;
            // calculate total amount of bytes to be extracted
            Enumeration< ? extends ZipEntry> zipEnum = zipFile.entries();

            while (zipEnum.hasMoreElements()) {
                ZipEntry entry = zipEnum.nextElement();
                // Used as the divisor for progress; an entry with unknown size adds -1 to this
                // total.
                totalBytes += entry.getSize();
            }

            String outPath = outputPath(zipFilePath, destPath);

            File finalDir = new File(outPath);
            File outputDir = finalDir;
            
            
            String tmpOutPath = outPath+"_tmp";
            File tmpDir = new File(tmpOutPath);
            // Unless noTmp is set, entries go to outPath_tmp and only take the final name once
            // everything is written.
            if (!noTmp)
            	outputDir = tmpDir;
            
            
            // Remove what an earlier extraction left behind
            if (!noTmp) {
	            if (tmpDir.exists()) {
	                publishProgress(new SimpleProgress(context.getString(StringResources.unzip_cleaning), "", 0));
	    			ByteSizeFormat.deletePath(tmpOutPath);
	            }

	            if (!tmpDir.mkdir()) {
	                throw new RuntimeException("Can't create directory: " + tmpDir);
	            }

	            // The old final folder is removed first, because renaming the temp folder onto an
	            // existing folder can fail.
	            if (finalDir.exists()) 
	            {
	                publishProgress(new SimpleProgress(context.getString(StringResources.unzip_cleaning), "", 0));
	            	ByteSizeFormat.deletePath(outPath);
	            }
            }
            
            // Now we create the noMedia file
			File noMediaFile = new File(outputDir.getAbsolutePath(),".nomedia");
			// The .nomedia marker keeps extracted media out of the device media scan; if it cannot
			// be created, extraction still goes on.
			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				Logger.getInstance().log(Priority.WARN, "UnzipTask", "Failed creating .nomedia file", e);
			}

            float accumulatedPercent = 0;
            int written = 0;
            publishProgress(new SimpleProgress(context.getString(StringResources.unzip_extracting), "", 0));
            boolean diskError = false;
            String outputRoot = outputDir.getCanonicalPath() + File.separator;
            // Stops at the first entry after a cancel or a write failure.
            for (zipEnum = zipFile.entries(); zipEnum.hasMoreElements() && !isCancelled() && !diskError;) {

                ZipEntry entry = zipEnum.nextElement();
                File destFile = new File(outputDir.getAbsolutePath(), entry.getName());
                // Every entry must resolve inside the output folder; a name such as ../x stops the
                // whole extraction with an exception.
                if (!destFile.getCanonicalPath().startsWith(outputRoot))
                {
                	throw new SecurityException("Path Traversal Vulnerability detected");
                }
                // unzip folder
                if (entry.isDirectory()) {
                    // A folder that already exists is kept with its contents; a missing one is made
                    // together with any missing parents.
                    if (!destFile.isDirectory() && !destFile.mkdirs()) {
                        throw new RuntimeException("Can't create directory: " + destFile);
                    }
                } else if (entry.getSize() >= 0) {
                    // create the destination path if it doesn't exist

                    if (!destFile.getParentFile().exists() && !destFile.getParentFile().mkdirs()) {
                        throw new RuntimeException("Can't create directories: " + destFile);
                    }

                    // find the appropriate buffer size
                    int bufSize;
                    // Entries over 512 KB get a 16 KB buffer, entries under 4 KB get 4 KB, and the
                    // rest 8 KB.
                    if (entry.getSize() != -1L) 
                    {
                        if (entry.getSize() > 512 * 1024)
                            bufSize = 16 * 1024;
                        else if (entry.getSize() < 1024 * 4)
                            bufSize = 1024 * 4;
                        else
                            bufSize = 1024 * 8;
                    } else {
                        bufSize = 1024 * 8;
                    }
                    // input and output streams with appropriated buffer size

                    InputStream in = zipFile.getInputStream(entry);
                    InputStream bin = new BufferedInputStream(in, bufSize);
                    OutputStream out = new FileOutputStream(destFile);
                    OutputStream bout = new BufferedOutputStream(out, bufSize);
                    
                    try {
                        byte[] buffer = new byte[1024 * 4];
                        int len;
                        float percent = 0f;
                        while (!isCancelled() && (-1 != (len=bin.read(buffer)))) {
                            bout.write(buffer, 0, len);
                            written += len;
                            percent = ((float) written / (float) totalBytes) * 100;
                            // Progress is sent only after it grows by at least 2 points; for
                            // example, 20 MB written of 100 MB is 20 percent.
                            if (percent >= 2 + accumulatedPercent)
                            {
                                accumulatedPercent = percent;
                                publishProgress(new SimpleProgress(null, "", (int)percent));
                            }
                            
                        }

                    } catch (Exception e) {
                        Logger.getInstance().log(Priority.ERROR, "UnzipTask", "Error : ", e);
                        // Any error while copying stops the whole extraction
                        diskError = true;
                    } finally {
                    	bout.flush();
                        bout.close();
                        bin.close();
                    }
                }
            }

            // move the "tmp" folder to its final name
            if (!noTmp)
            {
            	// If the rename fails, the extraction counts as a disk error.
            	if (!tmpDir.renameTo(finalDir))
            		diskError = true;
            }
        	publishProgress(new SimpleProgress(context.getString(StringResources.unzip_done), entryCount+" / "+entryCount, 100));
            zipFile.close();
            
            if (isCancelled() || diskError)
            {
                if (Debug.LOGENABLED) Log.e("UnzipTask", "Error Occured while unzipping : " + zipFilePath);
            	
            	// On a cancel or a failure, both the temp and final folders are removed, but only
            	// in temp mode; with noTmp partial files stay.
            	entryCount = 0;
                if (!noTmp) {
                    // free up the space used by the partial extraction
                    ByteSizeFormat.deletePath(tmpOutPath);
                    ByteSizeFormat.deletePath(outPath);
                }
                err = diskError;
            } 

            // We have used the file and want to delete it after extraction
            if (deleteOrigin && !isCancelled() && !diskError) {
                File f = new File(zipFilePath);
                f.delete();
            }
            long end = SystemClock.uptimeMillis();
            if (Debug.LOGENABLED) Log.e("UnzipTask", "Time : " + (float)(end - start)/1000);
        } catch (ZipException e) {
            Logger.getInstance().log(Priority.ERROR, "UnzipTask", "Error : ", e);
            err  = true;
        }
        return !err;
    }

	/**
	 * Where unzip extracts the archive: the destination, else, without one, the archive path less
	 * its extension, so a.zip goes to a, and a path with no dot gets _extr added.
	 */
	public static String outputPath(String zipFilePath, String destPath) {
		if (destPath != null) {
			return destPath;
		}
		return (zipFilePath.lastIndexOf('.') != -1) ? zipFilePath.substring(0, zipFilePath.lastIndexOf('.')) : zipFilePath + "_extr";
	}

	public String getDestPath() {
		return destPath;
	}

}
