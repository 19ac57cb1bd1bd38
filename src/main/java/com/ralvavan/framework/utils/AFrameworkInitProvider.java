/*
 * A ContentProvider used only for its onCreate hook, which passes the Application to
 * AppInitializer.init. Every query, insert, update, delete and type request returns null or 0 and
 * touches no data.
 */
package com.ralvavan.framework.utils;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import appsupport.AppInitializer;

/**
 * Runs AFramework initialization with the application when the provider is created.
 */
public class AFrameworkInitProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		final Context context = getContext();
		// When the context is not an Application, or is null, initialisation is skipped without
		// error.
		if (context instanceof Application) {
			AppInitializer.init((Application) context);
		}
		// Returns false whether or not initialisation ran.
		return false;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
