/*
 * Runs search-index jobs that the priority queue hands over, picking the job from a request string
 * in the intent. A centralization request opens a per-document index and builds it through the
 * document parser when it is not yet marked indexed, sending progress codes to the caller's
 * ResultReceiver. A delete request removes one issue from the centralized index. A copy request
 * scans a cache folder and imports each issue folder's search database into that index. Each
 * branch ends by calling processNext, either directly or from the parser callback, and that call
 * is what lets the next queued request run.
 */
package com.ralvavan.dp.reader.services.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.parser.DocumentParser;

import app.callback.ResultSource;
import app.index.CentralizedIndex;
import app.index.ZaveIndex;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class KioskSearchIntentService extends PriorityIntentService
{
	public KioskSearchIntentService()
	{
		super("KioskSearchIntentService");
	}

	// Maps each found search database path to the name of its folder
	public Map<String, String> indexedFolders = new HashMap<String, String>();
	private CentralizedIndex indexDb;
	private String cachePath;
	/**
	 * Kept as a field so the parser callback and the progress source can still read it after
	 * onHandleIntent has returned.
	 */
	private ResultReceiver resultReceiver;
	private boolean debug = false;

	/**
	 * Loads the native library once, when the class is first loaded, before any instance handles a
	 * request.
	 */
	static
	{
		System.loadLibrary("sqliteX");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String request = intent.getStringExtra("AndroidRalvavan.SearchRequestIN");
		if (!TextUtils.isEmpty(request))
		{
			if (debug)
			{
				Log.d("search_debug", "Search Request : " + request);
			}

			if (request.equals("AndroidRalvavan.SearchRequest_Centralization"))
			{

				resultReceiver = (ResultReceiver) intent.getParcelableExtra("AndroidRalvavan.SearchRequest_ResultReceiver");
				// A value of 1 marks the document indexed before the check below, so the request
				// then takes the already-indexed path and skips the rebuild.
				int completeIndex = intent.getIntExtra("AndroidRalvavan.SearchRequest_CompleteIndex", 0);
				String issuePath = intent.getStringExtra("AndroidRalvavan.SearchRequest_AveDocumentPath");
				if (!TextUtils.isEmpty(issuePath))
				{

					ZaveIndex zaveIndex = new ZaveIndex(KioskSearchIntentService.this, issuePath);
					zaveIndex.open();
					if (completeIndex == 1)
					{
						if (debug)
						{
							Log.d("search_debug", "Index completed");
						}
						zaveIndex.markIndexed();
					}
					boolean indexed = zaveIndex.isIndexed();
					zaveIndex.clearIndex();
					if (!indexed)
					{

						if (debug)
						{
							Log.d("search_debug", "Zave must be indexed (Path : " + issuePath + ")");
						}

						if (resultReceiver != null)
						{
							Bundle bundleSend = new Bundle();
							bundleSend.putString("AndroidRalvavan.SearchRequest_AveDocumentPath", issuePath);
							// Code 2 tells the caller that indexing of this path is starting, and
							// code 1 further down reports that it finished.
							resultReceiver.send(2, bundleSend);
						}

						DocumentParser parser = new DocumentParser(KioskSearchIntentService.this, issuePath);
						parser.setListener(new DocumentParser.DocumentListener()
						{

							@Override
							public void onDocumentReady(boolean ready, AVEDocument aveDocument)
							{

								ZaveIndex iIndex = new ZaveIndex(KioskSearchIntentService.this, aveDocument);
								iIndex.open();
								iIndex.setProgressListener(new ResultSource()
								{

									// The progress source gives the index build the shared
									// preempted flag through isReady, and the current receiver.
									@Override
									public boolean isReady()
									{
										return preempted;
									}

									@Override
									public ResultReceiver getReceiver()
									{
										return resultReceiver;
									}

								});
								if (debug)
								{
									Log.d("search_debug", "Launch indexation");
								}
								iIndex.buildIndex();
								iIndex.clearIndex();
								// A preempted build sends no completion code, and the flag is then
								// reset so the next request does not start out preempted.
								if (!preempted && resultReceiver != null)
								{
									Bundle bundleSend = new Bundle();
									bundleSend.putString("AndroidRalvavan.SearchRequest_AveDocumentPath", issuePath);
									resultReceiver.send(1, bundleSend);
								}
								KioskSearchIntentService.this.preempted = false;
								// The call sits in the parser callback rather than after
								// parser.start(), so the next queued request waits until this
								// document's build ends.
								processNext();
							}

						});
						parser.start();
					}
					else
					{
						preempted = false;
						processNext();
					}
				}
				else
				{
					processNext();
				}
			}
			else if (request.equals("AndroidRalvavan.SearchRequest_Delete"))
			{
				String issueId = intent.getStringExtra("AndroidRalvavan.SearchRequest_IssueID");
				String cachePath = intent.getStringExtra("AndroidRalvavan.SearchRequest_CachePath");
				if (!TextUtils.isEmpty(issueId) && !TextUtils.isEmpty(cachePath))
				{
					CentralizedIndex centralizedIndex = CentralizedIndex.getInstance(KioskSearchIntentService.this, cachePath);
					centralizedIndex.open();
					centralizedIndex.removeIssue(issueId);
					centralizedIndex.close();
				}
				preempted = false;
				processNext();
			}

			else if (request.equals("AndroidRalvavan.SearchRequest_CopyIndex"))
			{
				cachePath = intent.getStringExtra("AndroidRalvavan.SearchRequest_CachePath");
				if (!TextUtils.isEmpty(cachePath))
				{
					copyIndex();
				}
				preempted = false;
				processNext();
			}
			else
			{
				processNext();
			}
		}
		else
		{
			processNext();
		}
	}

	/**
	 * Builds both candidate paths but returns only the dot-prefixed one, and only when that file
	 * exists; otherwise it returns null. For example, folder "cache/42" gives
	 * "cache/42/.search.db".
	 */
	public String findSearchDb(String folderPath)
	{
		String searchDbPath = folderPath + File.separator + "search.db";
		String invisibleSearchDbPath = folderPath + File.separator + ".search.db";
		File f = new File(searchDbPath);
		File fI = new File(invisibleSearchDbPath);
		if (fI.exists())
		{
			return invisibleSearchDbPath;
		}
		else
		{
			return null;
		}
	}

	public void addIndexedFolder(String dbFolderPath, String appName)
	{
		String dbPath = findSearchDb(dbFolderPath);
		if (!TextUtils.isEmpty(dbPath))
		{
			indexedFolders.put(dbPath, appName);
		}
	}

	/**
	 * Reads the cachePath field, so that field must be set first, as the copy request does. It
	 * registers each issue folder's database in indexedFolders, then imports the entries in map
	 * order, and a preemption stops the loop and clears the flag before the index is closed.
	 */
	public void copyIndex()
	{
		indexDb = CentralizedIndex.getInstance(KioskSearchIntentService.this, cachePath);
		indexDb.open();

		File f = new File(cachePath);
		if (f.exists() && f.isDirectory())
		{
			if (debug)
			{
				Log.d("search_debug", "Extracted folder exists");
			}
			File[] dirFiles = f.listFiles();
			for (File appFolder : dirFiles)
			{
				String appName = appFolder.getName();
				// Issue id folder
				// Only folders without a dot in their name are taken
				if (appFolder.isDirectory() && isIssueFolder(appName))
				{
					addIndexedFolder(cachePath + File.separator + appName, appName);
				}
			}
			if (indexedFolders != null && indexedFolders.size() > 0)
			{
				// Iterate on all the app search.db
				for (Map.Entry<String, String> currentEntry : indexedFolders.entrySet())
				{
					if (preempted)
					{
						preempted = false;
						break;
					}

					indexDb.importIssueIndex(currentEntry.getKey(), currentEntry.getValue());

				}
			}
		}
		indexDb.close();
	}

	/**
	 * For example, "1234" passes, while "a.zip" and ".hidden" do not.
	 */
	public boolean isIssueFolder(String issueFolderName)
	{
		String hasDot = ".";
		if (issueFolderName.indexOf(hasDot) < 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
