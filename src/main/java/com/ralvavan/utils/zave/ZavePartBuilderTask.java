/*
 * Queues downloads for the parts of a zave that are not yet in its parts folder. The part list
 * comes from ZavePartPersistor, or from setParts. process compares each part id with the file
 * names already in the folder. For each part still missing, it builds a tagged DownloadUrlTask and
 * links it into a chain that starts at this task. Parts already on disk only add their weight to
 * global progress. getCompletionPercent and hasPendingTask use the same folder listing to report
 * state without downloading anything.
 */
package com.ralvavan.utils.zave;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import unzip.UnzipTask;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.web.DownloadUrlTask;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZavePartBuilderTask extends Task<String, SimpleProgress, String> {

	private List<ZavePart> _parts;
	private Context _context;
	private String _zavePath;
	private String _downloadUrl;
	private DownloadUrlTask _lastDownloadTask;
	private int _totalProgress;
	private String _firstPart;
	private String _drm;

	/**
	 * Same as the full constructor, without pre-tasks.
	 */
	public ZavePartBuilderTask(Context context, String zavePath,
			String downloadUrl, String drm) {
		this(context, zavePath, downloadUrl, drm, null);
	}

	public ZavePartBuilderTask(Context context, String zavePath,
			String downloadUrl, String drm,
			Task<String[], ?, ?> preTasks) {
		this._context = context;
		this._zavePath = zavePath;
		this._drm = drm;
		// Keeps the URL up to its last path segment as a base for relative part names. For
		// example, a URL ending in /content/doc.xml keeps everything up to and including
		// /content/.
		if (!TextUtils.isEmpty(downloadUrl)){
			Uri uri = Uri.parse(downloadUrl);
			this._downloadUrl = downloadUrl.substring(0, downloadUrl.lastIndexOf(uri.getLastPathSegment()));
		}
	}

	@Override
	protected String process(String strings) throws Exception {
		parseParts();

		List<String> partsDownloaded = null;
		if (_parts != null) {
			int partsNumber = _parts.size();
			// Default weight is an even split: a total of 100 over 4 parts gives 25 per part.
			double progressWeight = _totalProgress / (partsNumber * 1d);

			String zaveFolderPath = getZavePartsFolderPath(_zavePath);
			File zaveFolder = new File(zaveFolderPath);

			if (zaveFolder.exists()){
				partsDownloaded = new ArrayList<String>(Arrays.asList(zaveFolder.list()));
			}

			int countPartsPresent = 0;
			DownloadUrlTask playbackHead = null;
			for (final ZavePart zavePart : _parts) {
				// When sizes are known, the weight is the part's share of the whole zave: 250 of
				// 1000 bytes gives 25.0. Otherwise the previous part's weight, or the even split,
				// is kept.
				if (zavePart.getZaveSize() > 0) {
					progressWeight = (zavePart.getZavePartSize() * 100L / (zavePart.getZaveSize() * 1.0f));
				}

				String zaveId = zavePart.getId();
				// A part counts as present when a file named exactly by its id is in the folder
				// listing taken before the loop.
				if (partsDownloaded.contains(zaveId)) {
					countPartsPresent ++;
					getGlobalProgress().addGlobalProgress(progressWeight);
					continue;
				}
				String zavePartPath = zavePart.getPartName();
				String zaveItemSrc = "";
				// An explicit source on the part wins over the base URL plus the part's name.
				if (!TextUtils.isEmpty(zavePart.getZavePartSrc())){
					zaveItemSrc = zavePart.getZavePartSrc();
				}
				else{
					zaveItemSrc = _downloadUrl + zavePartPath;
				}
				String destPath = zaveFolderPath + File.separator + zaveId;
				// The destination must not exist yet and must resolve inside the parts folder. Ids
				// that escape it, such as one containing "../", get no download.
				if (!new File(destPath).exists() && isInsideFolder(zaveFolder, new File(destPath))) {
					final DownloadUrlTask downloadTask = new DownloadUrlTask(_context, zaveItemSrc, destPath);
					downloadTask.setFileSize(zavePart.getZavePartSize());
					downloadTask.setProgressWeight(progressWeight);

					HashMap<String, String> downloadTaskTag = (HashMap<String, String>) downloadTask.getTag();
					if (downloadTaskTag == null) {
						downloadTaskTag = new HashMap<String, String>();
						downloadTask.setTag(downloadTaskTag);
					}

					// Each download carries this task's tag entries, plus the part id and the
					// source URL it fetches.
					downloadTaskTag.putAll((Map<String, String>) ZavePartBuilderTask.this.getTag());
					downloadTaskTag.put("partId", zaveId);
					downloadTaskTag.put("urlPath", zaveItemSrc);

					if (!TextUtils.isEmpty(_firstPart) && _firstPart.equals(zaveId)) {
						playbackHead = downloadTask;
					}
					// Linking runs on the handler thread and the loop waits for it, so
					// _lastDownloadTask changes in loop order. The first download is linked to
					// this task, and each later one to the download before it.
					SafeHandler.getInstance().postAndWait(new Runnable() {
						@Override
						public void run() {
							if (_lastDownloadTask == null) {
								linkedTo(downloadTask);
							} else {
								_lastDownloadTask.linkedTo(downloadTask);
							}

							_lastDownloadTask = downloadTask;
						}
					});
				}
				// Applied once the part matching _firstPart has a queued download.
				if (playbackHead != null) {
					setPlayBackHead(playbackHead);
				}
			}

			//End of task process
			//Add flag file to indicate end of downloading
			if (countPartsPresent > 0 && _parts != null && countPartsPresent == _parts.size()){
				// The marker is written only when every part was already present at the start. If
				// any download was queued, no marker is written here.
				File endDownloadingFile = new File(_zavePath + File.separator + ".downloaded");
				if (!endDownloadingFile.exists()){
					endDownloadingFile.createNewFile();
				}
			}
		}
		return null;
	}

	/**
	 * Overridable hook that decides, and creates through ZaveDownloadManager, where part files
	 * live.
	 */
	protected String getZavePartsFolderPath(String zavePath) {
		return ZaveDownloadManager.createZavePartFolder(zavePath);
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String basePath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator stops a sibling such as /parts2 from matching the folder /parts.
		return filePath.startsWith(basePath + File.separator);
	}

	/**
	 * Sums the weights of the parts found on disk, using the same formulas as process. A part of
	 * 250 out of 1000 bytes adds 25.0. Errors are logged and the sum reached so far is returned.
	 */
	public float getCompletionPercent() {
		parseParts();
		float completionPercent = 0.0f;
		try {
			if (!TextUtils.isEmpty(_zavePath)) {
				String zaveFolderPath = getZavePartsFolderPath(_zavePath);
				List<String> partsDownloaded = new ArrayList<String>();
				File zaveFolder = new File(zaveFolderPath);

				if (zaveFolder.exists() && zaveFolder.list() != null){
					partsDownloaded = new ArrayList<String>(Arrays.asList(zaveFolder.list()));

					if (_parts != null && _parts.size() > 0){
						for (ZavePart part : _parts) {
							if (partsDownloaded.contains(part.getId())){
								if (part.getZavePartSize() > 0){
									completionPercent += (part.getZavePartSize() * 100L / (part.getZaveSize() * 1.0f));
								}
								else{
									completionPercent += _totalProgress / (_parts.size() * 1f);
								}
							}
						}
					}
				}

			}

		} catch (Exception e) {
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, "ZavePartBuilderTask", "Error : ", e);
		}
		return completionPercent;
	}

	/**
	 * Work is pending when the folder is missing, or when its entry count differs from the number
	 * of parts. Every entry in the folder is counted, not only part files.
	 */
	public boolean hasPendingTask() {
		parseParts();
		String zaveFolderPath = getZavePartsFolderPath(_zavePath);
		File zaveFolder = new File(zaveFolderPath);
		if (!zaveFolder.exists()){
			return true;
		}

		return (_parts == null || new ArrayList<String>(Arrays.asList(zaveFolder.list())).size() != _parts.size());
	}

	/**
	 * The first call loads the list. Later calls persist the current list, which saveParts skips
	 * once the list file exists.
	 */
	private void parseParts() {
		if (_parts == null){
			_parts = ZavePartPersistor.getParts(_zavePath, _drm);
		}
		else {
			ZavePartPersistor.saveParts(_zavePath, _parts);
		}
	}

	public void setFirstDownloadedPart(String firstPartDownloadedId) {
		_firstPart = firstPartDownloadedId;
	}

	/**
	 * Must be called before process or the other queries, since parseParts only loads when _parts
	 * is null.
	 */
	public void setParts(List<ZavePart> parts){
		_parts = parts;
	}

	/**
	 * Total that the even-split weights are divided from. Zero makes those weights zero.
	 */
	public void setTotalProgress(int progress){
		this._totalProgress = progress;
	}

	/**
	 * On failure, deletes the file at the unzip task's destination path, or the file named by the
	 * download task's URL string.
	 */
	GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>() {

		@Override
		public void performed(Object sender,
							  EventArgs<Exception> eventArgs) {
			try{
				if (sender instanceof UnzipTask) {
					String zipPath = ((UnzipTask)sender).getDestPath();
					File zipFile = new File(zipPath);
					zipFile.delete();
				}
				if (sender instanceof DownloadUrlTask){
					String zipPath = ((DownloadUrlTask)sender).getUrl();
					File zipFile = new File(zipPath);
					zipFile.delete();
				}
			}
			catch (Exception e){
				Logger.getInstance().log(LoggerInterface.Priority.ERROR, "ZavePartBuilderTask", "Error : ", e);
			}
		}

	};

	class Part{
		String _partName;
		String _id;
	}

	FileFilter _dirFilter = new FileFilter() {
		public boolean accept(File file) {
			return file.isDirectory();
		}
	};
}
