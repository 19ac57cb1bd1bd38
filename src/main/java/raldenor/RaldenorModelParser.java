package raldenor;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Parser able to translate a raldenor document stored in a JSON format, into a RaldenorModel.
 */
public abstract class RaldenorModelParser
{
	/**
	 * Parses the file saved at the provided path to a RaldenorModel.
	 * @param filePath the path to which the JSON document is saved.
	 * @return the parsed RaldenorModel or null if the file could not be read.
	 */
	public static RaldenorModel parseFile(String filePath)
	{
		BufferedReader bufferedReader;
		RaldenorModel model = null;

		try
		{
			bufferedReader = new BufferedReader(new FileReader(filePath));
			Gson gson = new Gson();
			// Gson fills fields by name, so JSON keys must match RaldenorModel's field names.
			model = gson.fromJson(bufferedReader, RaldenorModel.class);
			bufferedReader.close();
		}
		catch (FileNotFoundException e)
		{
			// A missing file is logged and null is returned; other read errors are printed and
			// also give null.
			Log.w("JSONRaldenorParser", "parseFile::File not found : " + filePath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return model;
	}
}
