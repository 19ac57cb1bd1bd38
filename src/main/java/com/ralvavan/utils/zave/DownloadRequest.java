/*
 * Holds the settings of one zave download behind getters only. A Builder takes the id, url and
 * type in its constructor and the optional parts, start part, DRM string, tags, task info, end
 * task and streamable flag through chained setters, and build copies them into a request. On its
 * first call, getTaskTags turns the id, tags and task info into a TaskTags object and keeps it.
 */
package com.ralvavan.utils.zave;

import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.zave.ZaveDownloadManager.TaskTags;
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveType;

import java.util.HashMap;
import java.util.List;

/**
 * This class holds all information about a new zave download request.
 *
 */
public class DownloadRequest
{
	/**
	 * Returns the {@link TaskTags} that will be associated to the zave
	 * @return
	 */
	public TaskTags getTaskTags()
	{
		// Built lazily once and cached, so later calls return the same instance. The zave id
		// serves as both key id and issue id, and the task info goes into the tag map under
		// TAG_KEY_TASK_INFO.
		if (_taskTags == null)
		{
			_taskTags = new TaskTags();
			_taskTags.setKeyId(_zaveId);
			_taskTags.setKeyMatadatas(_tags);
			_taskTags.setKeyIssueID(_zaveId);
			_taskTags.getMap().put(ZaveDownloadManager.TAG_KEY_TASK_INFO, _taskInfo);
		}

		return _taskTags;
	}



	private String _drm;


	private Task<?, ?, ?> _endTask;
	private List<ZavePart> _parts;
	private String _startPart;
	private HashMap<String, Object> _tags;
	private TaskInfo _taskInfo;
	private String _url;
	private String _zaveId;
	private ZaveType _zaveType;
	private boolean _streamable;
	/**
	 * Stays null until getTaskTags first runs.
	 */
	private TaskTags _taskTags = null;

	private DownloadRequest(Builder builder)
	{
		_zaveId = builder._zaveId;
		_url = builder._url;
		_drm = builder._drm;
		_zaveType = builder._zaveType;
		_taskInfo = builder._taskInfo;
		_startPart = builder._startPart;
		_endTask = builder._endTask;
		// The parts list and the tag map are taken by reference, so every request built from one
		// Builder shares them with that Builder.
		_parts = builder._parts;
		_tags = builder._tags;
		_streamable = builder._streamable;
	}

	public String getDrm()
	{
		return _drm;
	}

	public Task<?, ?, ?> getEndTask()
	{
		return _endTask;
	}

	public List<ZavePart> getParts()
	{
		return _parts;
	}

	public String getStartPart()
	{
		return _startPart;
	}

	public boolean getStreamable()
	{
		return _streamable;
	}

	public HashMap<String, Object> getTags()
	{
		return _tags;
	}

	public TaskInfo getTaskInfo()
	{
		return _taskInfo;
	}

	public String getUrl()
	{
		return _url;
	}

	public String getZaveId()
	{
		return _zaveId;
	}

	public ZaveType getZaveType()
	{
		return _zaveType;
	}





	public static class Builder
	{
		private String _zaveId;
		private String _url;
		private ZaveType _zaveType;
		private String _startPart;
		private List<ZavePart> _parts;
		private String _drm;
		public boolean _streamable;
		private TaskInfo _taskInfo;
		private Task<?, ?, ?> _endTask;
		/**
		 * Starts as an empty map, so a request built without setTags still has non-null tags;
		 * setTags(null) replaces it with null.
		 */
		public HashMap<String, Object> _tags = new HashMap<String, Object>();

		public Builder(String zaveId, String url, ZaveType zaveType)
		{
			_zaveId = zaveId;
			_url = url;
			_zaveType = zaveType;
		}

		public DownloadRequest build()
		{
			// May be called more than once; each call makes a new request from the builder's
			// current values.
			return new DownloadRequest(this);
		}

		public Builder setDrm(String drm)
		{
			_drm = drm;
			return this;
		}

		public Builder setEndTask(Task<?, ?, ?> endTask)
		{
			_endTask = endTask;
			return this;
		}

		public Builder setParts(List<ZavePart> parts)
		{
			_parts = parts;
			return this;
		}

		public Builder setStartPart(String startPart)
		{
			_startPart = startPart;
			return this;
		}

		public Builder setStreamable(boolean streamable)
		{
			_streamable = streamable;
			return this;
		}

		public Builder setTags(HashMap<String, Object> tags)
		{
			_tags = tags;
			return this;
		}

		public Builder setTaskInfo(TaskInfo taskInfo)
		{
			_taskInfo = taskInfo;
			return this;
		}
	}

}
