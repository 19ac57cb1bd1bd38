/*
 * Serializable record of a data request holding an id, a parent id, a payload, a numeric type, a
 * listener and an error; only the payload and the type are exposed. Requests are equal when type
 * and id match, and when payloads are also compared they are compared by hash code only.
 */
package com.ralvavan.cyneza.data;

import com.ralvavan.utils.service.error.ConnectionError;

import java.io.Serializable;

public class DataRequest<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String 					_id;
	
	private String					_parentId;
	
	private T						_data;
	
	private DataRequestListener<T> _listener;
	
	private int 					_type;
	
	private ConnectionError _error;
	
	public DataRequest( String id, T data, int type )
	{
		this( id, data, type, null, null );
	}
	
	public DataRequest( String id, T data, int type, String parendId, DataRequestListener<T> listener )
	{
		this( id, data, type, parendId, listener, null );
	}
	
	/**
	 * The shorter constructors delegate here with null for the missing parent id, listener and
	 * error.
	 */
	public DataRequest( String id, T data, int type, String parendId, DataRequestListener<T> listener, ConnectionError error )
	{
		_id = id;
		_data = data;
		_type = type;
		_parentId = parendId;
		_listener = listener;
		_error = error;
	}
	
	public T getData()
	{
		return _data;
	}
	
	public int getType(){
		return _type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DataRequest<?> that = (DataRequest<?>) o;

		if (_type != that._type) return false;

		boolean idEquals;

		if (_id != null)
		{
			idEquals = _id.equals(that._id);
		}
		else
		{
			idEquals = that._id == null;
		}

		// Payloads count only when both are non-null, so a request without data equals one with
		// data if type and id match; the zero data slot in hashCode keeps that consistent.
		if (_data != null && that.getData() != null)
		{
			return idEquals && _data.hashCode() == that.getData().hashCode();
		}
		else
		{
			return idEquals;
		}
	}

	@Override
	public int hashCode() {
		// Folds type, a zero slot for data (equals may ignore data) and id hash with 31; for example
		// type 1 with both null gives 31 * (31 * 1) = 961.
		int result = _type;
		result = 31 * result;
		result = 31 * result + (_id != null ? _id.hashCode() : 0);
		return result;
	}

    /**
     * Has no methods, so a listener only travels with the request and receives no callbacks from
     * this class.
     */
    public interface DataRequestListener<T>
    {
    }
}
