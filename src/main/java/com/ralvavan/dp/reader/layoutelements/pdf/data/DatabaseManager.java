/*
 * Keeps one shared AnnotationDatabase behind a lazily created static instance and hands out
 * repositories that work on it. Each repository getter builds a new repository and a new mapper on
 * every call, so callers share only the database. release drops the static reference, so the next
 * getInstance call builds a new manager.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import android.content.Context;

import app.annotation.db.AnnotationDatabase;
import app.annotation.db.ApplicationCachesMapper;
import app.annotation.db.ReferenceCachesMapper;
import app.annotation.db.Repository;

public class DatabaseManager {
	
	public static DatabaseManager _instance = null;
	
	AnnotationDatabase _database;

	
	private DatabaseManager(Context context){	
		_database = AnnotationDatabase.getInstance(context);
	}
	
	public static DatabaseManager getInstance(Context context){
		// The context is used only when the instance is first created; later calls ignore the
		// argument.
		if(_instance == null)
			_instance = new DatabaseManager(context);
		
		return _instance;	
	}
	
	/**
	 * Clears only the static reference; the database held by the old instance is left untouched.
	 */
	public static void release(){
		_instance = null;
	}

	public void deleteDatabase(){
		_database.deleteDatabase();	
	}
	
	public Repository getAnnotationRepository(){
		return new Repository<>(_database, new AnnotationSqlMapper(), new Repository.AnnotationsTable());
	}
	
	public Repository.ApplicationCachesRepository getApplicationCachesRepository(){
		return new Repository.ApplicationCachesRepository(_database, new ApplicationCachesMapper());
	}
	
	public Repository.ReferenceCachesRepository getReferenceCachesRepository(){
		return new Repository.ReferenceCachesRepository(_database, new ReferenceCachesMapper());
	}
	
	public AnnotationDatabase getDatabase(){
		return _database;
	}
}
