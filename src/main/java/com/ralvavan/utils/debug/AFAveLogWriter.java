package com.ralvavan.utils.debug;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Calendar;

/**
 * Appends timestamped lines to a log file and can also serve as the default uncaught-exception
 * handler.
 */
public class AFAveLogWriter  implements  Thread.UncaughtExceptionHandler  {

	private static final String LOG_TAG = "AFAveLogWriter";

	// Creation variables
	private String _path = Environment.getExternalStorageDirectory() + "/BookViewer/BookViewer.log";
	private File _logFile = null;
	private FileOutputStream _fos = null; 
	
	//Context
	private Context _mcontext;
	
	//Uncaught handler
	private Thread.UncaughtExceptionHandler _previousHandler;
	

	/**
	 * This constructor create the log file at the given _path if
	 * the file does not exist
	 * public constructor
	 * @param path String, the path where the log should be put. ex: "/EACF/test.log"
	 * @param context Context, some application context to create the file
	 */
	public AFAveLogWriter(String path, Context context, boolean handlException){


		_mcontext = context;
		// check the log file
		_path = path;
		_logFile = new File(_path);
		boolean fileExisted = false;

		if (!_logFile.exists()){
			String parentPath = _path;
			// Throws StringIndexOutOfBoundsException if the path has no '/'.
			parentPath = parentPath.substring(0,parentPath.lastIndexOf('/'));
			File rootDir = new File(parentPath);
			if(!rootDir.exists()){
				createDirAtPath(_path.substring(0,_path.lastIndexOf('/')), "");
			}
			try {
				_logFile.createNewFile();
			} catch (IOException e) {
				Toast.makeText(context, "IOException creating file :" + _path, Toast.LENGTH_LONG).show();
			}
		}
		else{
			fileExisted = true;
		}

		try {
			// Opened in append mode; if this fails _fos stays null and every log call silently
			// does nothing.
			_fos = new FileOutputStream(_logFile, true);

		} catch (FileNotFoundException e) {
		}

		// The session marker is only written when appending to an existing file
		if (fileExisted)
		{
			// Called only after _fos is opened, otherwise log() would drop the marker.
			log(LOG_TAG,"NEW SESSION, main activity onCreate has been called !");	
		}

		if(handlException){
			//Custom handler to save exeptions in file
			_previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}
	
	/**
	 * Another constructor no need to have a _path
	 * the log goes to the default path on the external storage, recreated on each call
	 * @param context Context, some application context to create the file
	 */
	public AFAveLogWriter(Context context, boolean handlException){

	
		_mcontext = context;
		// check the log file
		
		_logFile = new File(_path);

		if (!_logFile.exists()){
			String parentPath = _path;
			parentPath = parentPath.substring(0,parentPath.lastIndexOf('/'));
			File rootDir = new File(parentPath);
			if(!rootDir.exists()){
				createDirAtPath(_path.substring(0,_path.lastIndexOf('/')), "");
			}
			try {
				_logFile.createNewFile();
			} catch (IOException e) {
				
				Log.e("", "can't create log file ");
				Log.e("", e.toString());
			}
		}
		else{
			// This constructor always truncates: an existing log is deleted and created empty, so
			// only the current session is kept.
			_logFile.delete();
			try {
				_logFile.createNewFile();
			} catch (IOException e) {
				((Activity)context).runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						Toast.makeText(_mcontext, "IOException creating file :" + _path, Toast.LENGTH_LONG).show();
					}
				} );
			}
		}

		try {
			_fos = new FileOutputStream(_logFile, true);

		} catch (FileNotFoundException e) {
			Log.e("", "FileNotFoundException");
			Log.e("", e.toString());
		}

		if(handlException){
			//Custom handler to save exeptions in file
			_previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		
	}

	/**
	 * Recursively check every folder if not exists then creates all
	 * @param path String the folder to create
	 * @param rootPath String the root path given by first call void to this method
	 */
	private void createDirAtPath(String path, String rootPath) {
		// rootPath is only passed along through the recursion and is never otherwise used.
		if (rootPath.equals("")){
			rootPath = path;
		}
		File _temp = new File(path);
		if (!_temp.exists()){
			// getParent() is null for a root path, and new File(null) throws.
			File _parentDir = new File(_temp.getParent());
			if(_parentDir.exists()){		
				_temp.mkdir();
			}
			else{
				//Create all folder of the parent one
				createDirAtPath(_temp.getParent(), rootPath);
				_temp.mkdir();

			}
		}
	}

	private String _month[] ={"Jan" , "Fev" ,"Mar" , "Apr" , "May" , "Jun" , "Jul" , "Aug" , "Sep" , "Oct" , "Nov" , "Dec"};
	private String dateToPreciseString(long millisecondDate){
		
		String date = null;
		try{
			Calendar currentCalendar = Calendar.getInstance();

			currentCalendar.getTimeInMillis();
			currentCalendar = Calendar.getInstance();
			currentCalendar.setTimeInMillis(millisecondDate);
			
			String minutes = ""+ currentCalendar.get(Calendar.MINUTE);
			if(minutes.length() < 2){minutes = "0" + minutes;}
			// Month comes from the table by Calendar.MONTH (0 to 11). Only minutes are
			// zero-padded, so 9:05:07 on 3 March 2021 gives "3 Mar 2021 / 9:05:7".
			date = currentCalendar.get(Calendar.DAY_OF_MONTH)  + " " +_month[currentCalendar.get(Calendar.MONTH)]+ " " +  currentCalendar.get(Calendar.YEAR) + " / " + currentCalendar.get(Calendar.HOUR_OF_DAY) + ":" + minutes + ":" + currentCalendar.get(Calendar.SECOND);
		}catch(StackOverflowError e){
			date = " millisecondDate : " + millisecondDate + " ";
		}
		
		return date;
	}

	/**
	 * Close the log file
	 */
	public void close(){
		if (_fos == null)
		{
			return;
		}
		try {
			_fos.close();
		} catch (IOException e) {
			Logger.getInstance().log(
				LoggerInterface.Priority.ERROR,
				"AFAveLogWriter",
				"Error ;)",
				e);
		}
	}

	/**
	 * The stringBuilder who is used to put a log in the file
	 */
	private StringBuilder _stringBuilder = new StringBuilder();

	/**
	 * Write a log the log file
	 * @param LogTag String
	 * @param LogString String
	 */
	public void log(String LogTag, String LogString){
		if (_fos == null)
		{
			return;
		}

		// The shared builder is reset on each call and is not synchronized, so calls from
		// different threads can mix up their text.
		_stringBuilder.setLength(0);
		_stringBuilder.append("\n - ").append(dateToPreciseString(System.currentTimeMillis())).append(" - ").append(LogTag).append(" :=>   ").append(LogString);
		try {
			_fos.write(_stringBuilder.toString().getBytes());
		} catch (IOException e) {
			Logger.getInstance().log(
				LoggerInterface.Priority.ERROR,
				"AFAveLogWriter",
				"Error ;)",
				e);
		}
	}

	/**
	 * Override the default uncaughtExceptionHandler and write
	 * the exception in the log file and then call the previousHandler
	 * @param t Thread that generate the exception
	 * @param e Throwable the exception
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {

		//Write Stack in the log file
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		log("StoreLog.uncaughtExeption", result.toString());
		//Then call the originalHandler
		_previousHandler.uncaughtException(t, e);
	}

	
	public void log(InputStream in){
		if (_fos == null)
		{
			return;
		}
		try {
			String errorText = "\n - " + dateToPreciseString(System.currentTimeMillis()) + " - ErrorInputStream :=> ";


			_fos.write(errorText.getBytes()); 
			int c;
			// Copies the stream one byte at a time until EOF; the stream is not closed here.
			while ((c = in.read()) != -1) {
				_fos.write((byte) c); 
			}

			_fos.write('\n'); 
		}
		catch (Exception e)
		{
			log("logWriter", "log from input stream error : " + e.toString());
		}

	}

	public void log(String LogTag, Exception exception){
		this.log(LogTag, exception.toString());
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		exception.printStackTrace(printWriter);
		log(LogTag, result.toString());
	}
	
}
