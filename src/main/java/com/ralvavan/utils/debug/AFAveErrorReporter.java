/*
 * Collects crash reports for an Android app and offers them by email on a later run. The singleton
 * installs itself as the default uncaught-exception handler. When a thread dies, uncaughtException
 * builds a text report from package and device info, custom key/value pairs and the stack traces.
 * It saves the report as a .stacktrace file in the app's private files directory, logs it and
 * passes the exception to the handler that was installed before. Later, haveError and
 * checkErrorAndSendMail point FilePath at that same directory, read and delete the saved files and
 * open an email chooser with their text. caughtException builds the same report for a handled
 * exception but writes it to the local log writer instead of a file.
 */
package com.ralvavan.utils.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AFAveErrorReporter implements Thread.UncaughtExceptionHandler {

	private static final String LOG_TAG = "AFAveErrorReporter";

	/**
	 * Placeholder in the localized templates that sendErrorMail replaces with appName.
	 */
	private static final String APP_NAME = "-appName-";

	// ///////////////////////////////////////////////////////////////////////////
	// Variables
	// ///////////////////////////////////////////////////////////////////////////

	
	private static AFAveErrorReporter S_mInstance;
	
	/**
	 * Handler that was the default before this one was installed; uncaughtException forwards the
	 * exception to it after saving the report.
	 */
	private Thread.UncaughtExceptionHandler PreviousHandler;
	private Context CurContext;
	// Informations
	String VersionName;
	/**
	 * Package and device fields, refilled by recoltInformations each time createInformationString
	 * runs.
	 */
	String PackageName;
	/**
	 * Directory scanned for .stacktrace files; it is set only by haveError, checkErrorAndSendMail
	 * and deleteErrorLog, so one of them must run before getErrorFileList or isThereAnyErrorFile.
	 */
	String FilePath;
	String PhoneModel;
	String AndroidVersion;
	String Board;
	String Brand;
	String Device;
	String Display;
	String FingerPrint;
	String Host;
	String Id;
	String Model;
	String Product;
	String Tags;
	String Type;
	String User;
	long Time;

	/**
	 * Extra key/value pairs added through addCustomData and printed in every report; a repeated
	 * key keeps only its last value.
	 */
	Map<String, String> CustomParameters = new HashMap<String, String>();

	// Mail
	String[] _recipients;
	/**
	 * Mail settings from the setters; sendErrorMail fills an empty subject, body or recipient list
	 * with defaults and stores the result back into these fields, so later calls start from it.
	 */
	String[] _bccRecipients;
	String _subject;
	String _body;
	boolean _isHTMLBody;
	String _titleDialog;

	// Log Writer
	private AFAveLogWriter lw;

	// KillApp
	private boolean killAppAfterOOM;
	String appName;

	// //////////////////////////////////////////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////////////////////////////////////////
	
	public static AFAveErrorReporter getInstance(Context c, final String _appName){
		// The first call creates the instance and installs the handler; later calls return that
		// instance and ignore their arguments.
		if(S_mInstance==null){
			S_mInstance = new AFAveErrorReporter(c, _appName);
		}
		return S_mInstance;
	}
	
	/**
	 * Private constructor ( singleton)
	 * 
	 * @param context
	 *            context
	 */
	private AFAveErrorReporter(Context context, final String _appName) {
		appName = _appName;
		
		//Custom handler to save exeptions in file
		PreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

		//local logwriter
		lw = new AFAveLogWriter( context, false);

		// Kept for createInformationString, which runs inside the crash handler where no context
		// is passed in.
		CurContext = context;
		killAppAfterOOM = false;
	}

	/**
	 * Finishes each parent in the chain above the given activity and leaves the activity itself
	 * running; returns at once if it has no parent.
	 */
	public static void closeAllBelowActivities(Activity currentActivity) {
		Activity a = currentActivity.getParent();
		if (a == null) {
			return;
		}
		AQLog.d(LOG_TAG, "Below Parent: " + String.valueOf(a.getClass()));
		boolean bReady = true;
		// The loop has no other exit: at the top of the chain a becomes null, the next
		// a.getParent() throws, and the catch ends the loop.
		while (bReady) {
			try {
				Activity tmpACurrentActivity = a.getParent();
				a.finish();
				a = tmpACurrentActivity;
			} catch (Exception e) {
				bReady = false;
			}
		}
	}

	private String createCustomInfoString() {
		String CustomInfo = "";
		// Each entry becomes one "key = value" line, in HashMap iteration order rather than
		// insertion order; an empty map yields an empty string.
		Iterator<String> iterator = CustomParameters.keySet().iterator();
		while (iterator.hasNext()) {
			String CurrentKey = iterator.next();
			String CurrentVal = CustomParameters.get(CurrentKey);
			CustomInfo += CurrentKey + " = " + CurrentVal + "\n";
		}
		return CustomInfo;
	}

	private String[] getErrorFileList() {
		// Only names ending in .stacktrace are listed, so other files in the same directory are
		// left out of mailing and deletion.
		File dir = new File(FilePath + "/");
		// Try to create the files folder if it doesn't exist
		dir.mkdir();

		// Filter for ".stacktrace" files
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".stacktrace");
			}
		};

		return dir.list(filter);
	}

	/**
	 * Writes the report to a ".stacktrace" file in the application files dir
	 * 
	 * @param report
	 *            String
	 */
	private void saveAsFile(String report) {
		try {
			// Names look like stack-4711.stacktrace, with a number from 0 to 99998. openFileOutput
			// puts the file in the directory getFilesDir returns, which is where getErrorFileList
			// later looks. Write errors are ignored, so a failed save does not stop the crash
			// handler.
			Random generator = new Random();
			int random = generator.nextInt(99999);
			String FileName = "stack-" + random + ".stacktrace";

			FileOutputStream trace = CurContext.openFileOutput(FileName,
					Context.MODE_PRIVATE);
			trace.write(report.getBytes());
			trace.close();
		} catch (Exception e) {
		}
	}

	private void sendErrorMail(Context _context, String ErrorContent) {

		// Checking subject
		if (_subject == null || _subject.length() == 0) {
			// Without a subject, the localized template is used with -appName- replaced; for
			// example, an app name of MyApp gives "Error Report, MyApp Android" in English.
			_subject = AFLocalizedStrings.getInstance().getString(
					AFLocalizedStrings.debugtools_mail_subject)
					.replace(APP_NAME, appName);

		}

		// Checking body
		if (_body == null || _body.length() == 0) {
			// Without a body, the error text is placed between two copies of the localized header,
			// one before it and one after.
			_body = AFLocalizedStrings.getInstance()
					.getString(AFLocalizedStrings.debugtools_mail_header)
					.replace(APP_NAME, appName)
					+ "\n\n"
					+ ErrorContent
					+ "\n\n"
					+ AFLocalizedStrings.getInstance()
							.getString(
									AFLocalizedStrings.debugtools_mail_header)
							.replace(APP_NAME, appName) + "\n";
		} else {
			// A plain caller-supplied body gets the error text and the header appended. An HTML
			// body gets the text escaped with TextUtils.htmlEncode and its newlines turned into
			// <br/>, so the line breaks survive Html.fromHtml.
			if (!_isHTMLBody) {
				_body += "\n\n" + ErrorContent + "\n\n"
						+ AFLocalizedStrings.getInstance()
								.getString(
										AFLocalizedStrings.debugtools_mail_header)
								.replace(APP_NAME, appName) + "\n";
			} else {
				_body += "<br/><br/>"
						+ TextUtils.htmlEncode(ErrorContent).replace("\n", "<br/>")
						+ "<br/>";
			}
		}

		// With no recipients set, a built-in address is used.
		if (_recipients == null || _recipients.length == 0) {
			_recipients = new String[] { "support@crashreports.example" };
		}

		// The type message/rfc822 limits the chooser to apps that handle email; BCC is added only
		// when the array is non-empty.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, _recipients);
		if (_bccRecipients != null && _bccRecipients.length > 0) {
			sendIntent.putExtra(Intent.EXTRA_BCC, _bccRecipients);
		}
		if (_isHTMLBody) {
			sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(_body));
		} else {
			sendIntent.putExtra(Intent.EXTRA_TEXT, _body);
		}
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, _subject);
		sendIntent.setType("message/rfc822");

		// The chooser is started only when some activity accepts the intent, which avoids
		// ActivityNotFoundException; otherwise nothing is shown.
		if (isIntentAvailable(_context, sendIntent)) {
			if (_titleDialog == null || _titleDialog.length() == 0) {
				_context.startActivity(Intent.createChooser(sendIntent,
						"Crash Report:"));
			} else {
				_context.startActivity(Intent.createChooser(sendIntent,
						_titleDialog));
			}
		}
	}

	/**
	 * Builds the same report as uncaughtException for an exception the app caught itself. It
	 * writes the report through the log writer under logTag rather than to a .stacktrace file, so
	 * checkErrorAndSendMail never picks it up.
	 */
	public void caughtException(String logTag, Thread t, Throwable e) {
		String ErrorContent = "Error Report collected on : "
				+ new Date().toString();
		ErrorContent += "\n";
		ErrorContent += "\n";

		ErrorContent += "Informations :";
		ErrorContent += "\n";
		ErrorContent += "==============";
		ErrorContent += "\n";
		ErrorContent += "\n";

		ErrorContent += createInformationString();

		ErrorContent += "Custom Informations :\n";
		ErrorContent += "=====================\n";
		ErrorContent += createCustomInfoString();

		ErrorContent += "\n\n";
		ErrorContent += "Stack : \n";
		ErrorContent += "======= \n";
		// The stack trace is printed into a StringWriter to turn it into text.
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		ErrorContent += result.toString();
		ErrorContent += "\n";

		// If the exception was thrown in a background thread inside
		// AsyncTask, then the actual exception can be found with getCause
		ErrorContent += "Cause : \n";
		ErrorContent += "======= \n";
		// Walks the cause chain, printing each cause into the same writer and appending the
		// writer's contents after each step.
		Throwable cause = e.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			ErrorContent += result.toString();
			cause = cause.getCause();
		}
		printWriter.close();
		ErrorContent += "****  End of current Report ***";

		lw.log(logTag, ErrorContent);
	}

	/**
	 * Reads the saved reports into one text, deletes them and hands the text to sendErrorMail;
	 * does nothing when no .stacktrace file exists. Exceptions are logged, not thrown.
	 */
	public void checkErrorAndSendMail(Context _context) {
		try {
			FilePath = _context.getFilesDir().getAbsolutePath();
			String WholeErrorText = "";

			if (isThereAnyErrorFile()) {
				String[] ErrorList = getErrorFileList();
				int curIndex = 0;
				// Only the first few traces are added to the mail, all files are deleted
				final int MaxSendMail = 5;

				for (String curString : ErrorList) {
					// curIndex++ <= MaxSendMail accepts indices 0 to 5, so at most six files are
					// read. With eight files, for example, six go into the mail and all eight are
					// deleted.
					if (curIndex++ <= MaxSendMail) {

						WholeErrorText += "New Trace collected :\n";
						WholeErrorText += "=====================\n ";
						String FilePathName = FilePath + "/" + curString;
						BufferedReader input = new BufferedReader(
								new FileReader(FilePathName));
						String line;
						while ((line = input.readLine()) != null) {
							WholeErrorText += line + "\n";
						}
						input.close();
					}

					// DELETE FILES !!!!
					File curFile = new File(FilePath + "/" + curString);
					curFile.delete();
				}
				sendErrorMail(_context, WholeErrorText);
			}
		} catch (FileNotFoundException e) {
			Logger.getInstance().log(
					LoggerInterface.Priority.ERROR,
					"AFAveErrorReporter",
					"FileNotFoundException",
					e);
		} catch (IOException e) {
			Logger.getInstance().log(
					LoggerInterface.Priority.ERROR,
					"AFAveErrorReporter",
					"IOException",
					e);
		} catch (Exception e) {
			Logger.getInstance().log(
					LoggerInterface.Priority.ERROR,
					"AFAveErrorReporter",
					"An error occurred",
					e);
		}
	}

	/**
	 * Refreshes the device fields from CurContext and formats one "Label : value" line for each,
	 * ending with internal storage sizes. FilePath shows whatever the last haveError,
	 * checkErrorAndSendMail or deleteErrorLog call stored.
	 */
	public String createInformationString() {
		recoltInformations(CurContext);

		String ReturnVal = "";
		ReturnVal += "Version : " + VersionName;
		ReturnVal += "\n";
		ReturnVal += "Package : " + PackageName;
		ReturnVal += "\n";
		ReturnVal += "FilePath : " + FilePath;
		ReturnVal += "\n";
		ReturnVal += "Phone Model" + PhoneModel;
		ReturnVal += "\n";
		ReturnVal += "Android Version : " + AndroidVersion;
		ReturnVal += "\n";
		ReturnVal += "Board : " + Board;
		ReturnVal += "\n";
		ReturnVal += "Brand : " + Brand;
		ReturnVal += "\n";
		ReturnVal += "Device : " + Device;
		ReturnVal += "\n";
		ReturnVal += "Display : " + Display;
		ReturnVal += "\n";
		ReturnVal += "Finger Print : " + FingerPrint;
		ReturnVal += "\n";
		ReturnVal += "Host : " + Host;
		ReturnVal += "\n";
		ReturnVal += "Id : " + Id;
		ReturnVal += "\n";
		ReturnVal += "Model : " + Model;
		ReturnVal += "\n";
		ReturnVal += "Product : " + Product;
		ReturnVal += "\n";
		ReturnVal += "Tags : " + Tags;
		ReturnVal += "\n";
		ReturnVal += "Time : " + Time;
		ReturnVal += "\n";
		ReturnVal += "Type : " + Type;
		ReturnVal += "\n";
		ReturnVal += "User : " + User;
		ReturnVal += "\n";
		ReturnVal += "Total Internal memory : " + getTotalInternalMemorySize();
		ReturnVal += "\n";
		ReturnVal += "Available Internal memory : "
				+ getAvailableInternalMemorySize();
		ReturnVal += "\n";

		return ReturnVal;
	}

	/**
	 * Removes all saved reports without mailing them; errors are logged, not thrown.
	 */
	public void deleteErrorLog(Context _context) {
		try {
			FilePath = _context.getFilesDir().getAbsolutePath();

			if (isThereAnyErrorFile()) {
				String[] ErrorList = getErrorFileList();

				for (String curString : ErrorList) {
					File curFile = new File(FilePath + "/" + curString);
					curFile.delete();
				}
			}
		} catch (Exception e) {
			Logger.getInstance().log(
					LoggerInterface.Priority.ERROR,
					"AFAveErrorReporter",
					"An error occurred",
					e);
		}
	}

	@SuppressWarnings("deprecation")
	public long getAvailableInternalMemorySize() {
		// The size in bytes is block count times block size, computed in long; for example, 1000
		// available blocks of 4096 bytes give 4,096,000.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	@SuppressWarnings("deprecation")
	public long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * Points FilePath at the app's files directory and reports whether at least one .stacktrace
	 * file is waiting there.
	 */
	public boolean haveError(Context _context) {
		FilePath = _context.getFilesDir().getAbsolutePath();
		return isThereAnyErrorFile();
	}

	public boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is
		// what startActivity can launch.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return !list.isEmpty();
	}

	/**
	 * add a log in a local log file
	 * 
	 * @param LogTag
	 *            String
	 * @param LogString
	 *            String
	 */
	public void localLog(String LogTag, String LogString) {
		// Writes to the local log file and also to AQLog at warning level.
		lw.log(LogTag, LogString);
		AQLog.w(LogTag, LogString);
	}

	/**
	 * Copies the package version and name and the android.os.Build values into the fields. If the
	 * package lookup fails, it throws before any assignment, so every field keeps its earlier
	 * value (null or 0 on the first call).
	 */
	void recoltInformations(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi;

			// Version
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			VersionName = pi.versionName;
			// Package name
			PackageName = pi.packageName;
			// Device model
			PhoneModel = android.os.Build.MODEL;
			// Android version
			AndroidVersion = android.os.Build.VERSION.RELEASE;

			Board = android.os.Build.BOARD;
			Brand = android.os.Build.BRAND;
			Device = android.os.Build.DEVICE;
			Display = android.os.Build.DISPLAY;
			FingerPrint = android.os.Build.FINGERPRINT;
			Host = android.os.Build.HOST;
			Id = android.os.Build.ID;
			Model = android.os.Build.MODEL;
			Product = android.os.Build.PRODUCT;
			Tags = android.os.Build.TAGS;
			Time = android.os.Build.TIME;
			Type = android.os.Build.TYPE;
			User = android.os.Build.USER;

		} catch (PackageManager.NameNotFoundException e) {
			Logger.getInstance().log(
					LoggerInterface.Priority.ERROR,
					"AFAveErrorReporter",
					"NameNotFoundException",
					e);
		} catch (Exception e) {
			Logger.getInstance().log(
					LoggerInterface.Priority.ERROR,
					"AFAveErrorReporter",
					"An error occurred",
					e);
		}
	}

	/*
	 * Saves the report to a stacktrace file, logs it, then hands the
	 * exception over to the previous handler
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// The report is saved to a file before it is logged and before the previous handler runs.
		String ErrorContent = "Error Report collected on : "
				+ new Date().toString();
		ErrorContent += "\n";
		ErrorContent += "\n";

		ErrorContent += "Informations :";
		ErrorContent += "\n";
		ErrorContent += "==============";
		ErrorContent += "\n";
		ErrorContent += "\n";

		ErrorContent += createInformationString();

		// CustomInformation
		ErrorContent += "Custom Informations :\n";
		ErrorContent += "=====================\n";
		ErrorContent += createCustomInfoString();

		ErrorContent += "\n\n";
		ErrorContent += "Stack : \n";
		ErrorContent += "======= \n";
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		ErrorContent += result.toString();
		ErrorContent += "\n";

		// If the exception was thrown in a background thread inside
		// AsyncTask, then the actual exception can be found with getCause
		ErrorContent += "Cause : \n";
		ErrorContent += "======= \n";
		Throwable cause = e.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			ErrorContent += result.toString();
			cause = cause.getCause();
		}
		printWriter.close();
		ErrorContent += "****  End of current Report ***";
		saveAsFile(ErrorContent);

		Log.e("Exception", ErrorContent);
		AQLog.e("Exception", ErrorContent);

		// AQLog is stopped before delegating, because the previous handler may end the process.
		AQLog.stop();

		PreviousHandler.uncaughtException(t, e);

	}

	/**
	 * True when getErrorFileList finds at least one .stacktrace file; depends on FilePath having
	 * been set.
	 */
	private boolean isThereAnyErrorFile() {
		return getErrorFileList().length > 0;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Setters
	// ///////////////////////////////////////////////////////////////////////////


	public void addCustomData(String Key, String Data) {
		// A repeated key overwrites the earlier value.
		CustomParameters.put(Key, Data);
	}

	public void localLogFromIS(InputStream in) {
		// Copies the stream's bytes into the local log file through the log writer.
		lw.log(in);
	}

	public void setBCCRecipients(final String... bccRecipients) {
		// The array is stored as given, not copied.
		this._bccRecipients = bccRecipients;
	}

	public void setBody(final String body) {
		this._body = body;
	}

	/**
	 * When true, sendErrorMail escapes the error text into HTML and passes the body through
	 * Html.fromHtml.
	 */
	public void setIsHTMLBody(final boolean isHTMLBody) {
		this._isHTMLBody = isHTMLBody;
	}

	public void setKillAppAfterOOM(boolean killAppAfterOOM) {
		this.killAppAfterOOM = killAppAfterOOM;
	}

	public void setRecipients(final String... recipients) {
		this._recipients = recipients;
	}

	public void setSubject(final String subject) {
		this._subject = subject;
	}

	public void setTitleDialog(String _titleDialog) {
		// Chooser title; null or empty falls back to "Crash Report:".
		this._titleDialog = _titleDialog;
	}
}
