package app.bookmarks;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * @param <T>
 *            The class that the code will be dealing with.
 * @param <V>
 *            The class of the ID column associated with the class. The T class does not have to have an ID field.
 *            Sometimes you may want to have a DAO that does not deal with ID classes.
 */
public class DaoWrapper<T, V> {

	/**
	 * This stays null if createDao failed in the constructor.
	 */
	private Dao<T, V> dao;

	/**
	 * A DAO creation failure is only printed and never rethrown, so the wrapper can exist with no
	 * DAO.
	 */
	public DaoWrapper(ConnectionSource connectionSource, Class<T> clazz) {
		try {
			dao = DaoManager.createDao(connectionSource, clazz);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For the entire table in the database.
	 * @return {@link List}
	 */
	public List<T> queryAll(){
		// Starts as an empty list so that any error, including a missing DAO, returns an empty
		// result rather than null.
		List<T> bookmarkIssues = new ArrayList<T>();
		try {
			bookmarkIssues = dao.queryForAll();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bookmarkIssues;
	}
	
}
