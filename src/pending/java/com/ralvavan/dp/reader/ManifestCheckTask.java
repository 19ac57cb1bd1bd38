package com.ralvavan.dp.reader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;

import fileutils.ByteSizeFormat;

/**
 * Tâche de calcul du Manifest.
 */
final class ManifestCheckTask extends AsyncTask<Void, Integer, Boolean> {

	// -- Constants. -----------------------------------------------------------------------------
	private static final List<String> MANIFEST_EXTENSIONS = new ArrayList<String>(Arrays.asList(".proj", ".xml"));

	// -- Attributes. ----------------------------------------------------------------------------
	private Context context;
	private ManifestCheckListener listener;

	private String rootPath;
	private String salt;
	private String fileList;

	// -- Constructors. --------------------------------------------------------------------------
	public ManifestCheckTask(Context context, ManifestCheckListener mCheckListener,
			String rootPath, String salt, String manifest) {
		this.context = context;
		this.listener = mCheckListener;
		this.rootPath = rootPath;
		this.salt = salt;
		this.fileList = manifest;
	}

	// -- Methods. -------------------------------------------------------------------------------
	/**
	 * Calcule les hash de la liste de fichiers contenus dans le dossier filesList.
	 * 
	 * @param filesListPath l'emplacement du dossier dont il faut créer le hash des fichiers
	 * @param excludeList la liste des fichiers à ne pas prendre en compte dans le calcul du hash
	 * @return la liste des hash
	 */
	private List<String> computeFileHashes(String filesListPath, List<String> excludeList) {

		List<String> hashList = new ArrayList<>();
		List<String> listPaths = new ArrayList<>();

		File filesList = new File(filesListPath);

		byte[] buffer = new byte[1024 * 40];

		InputStream inputStream = null;

		try {
			if (filesList.isDirectory()) {
				FileFilter fileFilter = new FileFilter() {
					@Override
					public boolean accept(File candidate) {

						return candidate.isDirectory() &&
								!candidate.getName().startsWith(".");
					}
				};
				List<File> list = ByteSizeFormat.listFiles(filesList, null, fileFilter, true);
				Collections.sort(list);
				int bytesRead = 0;

				StringBuilder fileHashPath = new StringBuilder();
				StringBuilder hashPathDeriver = new StringBuilder();
				for (File file : list) {
					if (excludeList == null || !excludeList.contains(file.getName())) {
						fileHashPath.setLength(0);
						// On vide le path avant le calcul.
						try {

							inputStream = InputStreamFactory.getInstance().createInputStream(file.getAbsolutePath());
							byte[] fileArray = null;

							if (MANIFEST_EXTENSIONS.contains(ByteSizeFormat.getExtension(file))) {
								fileArray = new byte[(int) file.length()];
								bytesRead = inputStream.read(fileArray);

							} else {
								bytesRead = Math.min((int) file.length(), 1024 * 40);
								if (bytesRead < (1024 * 40)) {
									fileArray = new byte[bytesRead];
								} else {
									fileArray = buffer;
								}

								bytesRead = inputStream.read(fileArray);
							}

							fileHashPath.append(CryptoUtils.md5(fileArray));

							hashPathDeriver.append(fileHashPath.toString());

							listPaths.add(fileHashPath.toString());

						} finally {

							IOUtils.closeQuietly(inputStream);
						}

					}
				}

				Collections.sort(listPaths);
				StringBuilder sb = new StringBuilder();
				for (String path : listPaths) {
					sb.append(path);
				}

				hashList.add(MD5.getHashString(hashPathDeriver.toString()));

				hashList.add(MD5.getHashString(sb.toString()));
			}


		} catch (IOException e) {
			Log.e("Manifest", "Error when create Package hash : " + e.getMessage());
		}

		return hashList;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		List<String> excludeList = new ArrayList<>();
		excludeList.add(".nomedia");
		excludeList.add(".readerpersistence");

		List<String> hashList = computeFileHashes(rootPath, excludeList);
		String computeHash;
		boolean validationResult = false;

		for (String hash : hashList) {
			computeHash = computeHash(context, salt, hash);

			validationResult = computeHash.equals(fileList) && fileList.length() > 0;

			if (validationResult) {
				break;
			}
		}

		return validationResult;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		notifyResult(result);
	}

	/**
	 * Notifie le listener de la fin de la validation du MANIFEST.
	 * 
	 * @param result <code>true</code> si le fichier est validé, <code>false</code> sinon.
	 */
	public void notifyResult(boolean result) {
		if (null != listener) {
			listener.onVerificationResult(result);
		}
	}

	/**
	 * Calcule le hash à partir des paramètres
	 * 
	 * @param context le context
	 * @param salt le salt
	 * @param path le hash calculé du dossier
	 * @return le hash calculé
	 */
	private String computeHash(Context context, String salt, String path) {
		return MD5.getHashString(context.getPackageName() + salt + path);
	}

	// -- Interface. -----------------------------------------------------------------------------
	/** Définie les méthodes pour les actions liées à la progression de calcul du Manifest. */
	public interface ManifestCheckListener {

		/**
		 * Invoked on verification result.
		 * 
		 * @param isValidatedPackage the result of the content package locking.
		 */
		void onVerificationResult(boolean isValidatedPackage);
	}
}
