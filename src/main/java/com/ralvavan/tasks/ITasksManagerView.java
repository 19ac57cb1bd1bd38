package com.ralvavan.tasks;

import android.app.Notification;

import com.ralvavan.mvc.IView;

/**
 * Interface for an Android view of a {@link TasksManager}.
 * 
 * 
 */
public interface ITasksManagerView extends IView {

	/**
	 * Update UI regarding task progress
	 */
	public void setProgress(Task<?, ?, ?> task, int percent, int taskPercent, int task_progress, GlobalProgress globalProgress);

	/**
	 * Update UI with error message
	 */
	public void setErrorMessage(String errorMsg);

	/**
	 * Get notification Id
	 */
	public int getId();
	
	/**
	 * Get foreground notification if requested
	 */
	public Notification getNotification();
	
	/**
	 * Set the presenter
	 */
	public void setPresenter(Object presenter);
}
