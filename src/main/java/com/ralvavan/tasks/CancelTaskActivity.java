/*
 * Shows a yes/no cancel confirmation as soon as the activity is created. On yes it reads TASK_ID
 * from the intent, asks TasksManagerProxy for that task and cancels its head task in the lookup
 * callback. The activity finishes on every answer and when the dialog is dismissed.
 */
package com.ralvavan.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ralvavan.utils.DialogUtils;

import app.res.StringResources;

/**
 * Activity to be called to receive user confirmation to cancel a task.
 * 
 * 
 */
public class CancelTaskActivity extends Activity{
			
	LinearLayout _root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {				
		// An empty LinearLayout is the content view, so the activity shows nothing but the dialog.
		setContentView(_root = new LinearLayout(this));
		
		//user request a confirm popup
		 DialogUtils.showSimpleQuestionDial(this, android.R.drawable.ic_dialog_alert,
		 				this.getResources().getString(android.R.string.dialog_alert_title),
		 				this.getResources().getString(StringResources.cancel_task_message),
		 				this.getResources().getString(StringResources.cancel_task_yes),
		 				this.getResources().getString(StringResources.cancel_task_no), 
		 				new DialogUtils.SimpleQuestionListener() {
							
							@Override
							public void dialogResponse(boolean completeSelected,
									Object data) {
								if(completeSelected){
									//get taskId to cancel from extras
									Bundle extras = CancelTaskActivity.this.getIntent().getExtras();
									Long taskId = null;
									// Without a TASK_ID extra, taskId stays null and find is still
									// called with null.
									if (extras.containsKey("TASK_ID")){
										taskId = extras.getLong("TASK_ID");
									}
									
									//send cancel order to the task
									TasksManagerProxy.getInstance(CancelTaskActivity.this).find(taskId, new TasksManagerProxy.SearchTaskRequestListener() {
										
										@Override
										public void onTaskRequestReturned(Task<?, ?, ?> task) {
											if (task != null){
												// cancel(false) is called on the head of the found
												// task; nothing happens when the lookup returns
												// null.
												task.head().cancel(false);
											}
										}
									});
									
									// finish runs right after find is issued, without waiting for
									// the lookup callback.
									CancelTaskActivity.this.finish();
								}else{
									//quit activity if cancel popup
									CancelTaskActivity.this.finish();
								}
							}
							
							@Override
							public void dialogCancelled(Object data) {										
								CancelTaskActivity.this.finish();
							}
				}, "CANCEL_TASK");
	
		super.onCreate(savedInstanceState);
	}
		
}
