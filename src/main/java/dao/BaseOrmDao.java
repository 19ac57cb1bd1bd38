/*
 * Generic ORMLite data access that wraps one Dao, created for the entity class in the constructor,
 * and logs failures instead of throwing them. Subclasses pass in the connection source and the
 * entity class, and every operation then goes through the shared dao field. Callers see failures
 * only as sentinel results: null from createIfNotExists, an empty or partial list from
 * findByQuery, -1 from deleteByField, and no signal at all from saveAll and createOrUpdate.
 */
package dao;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

import app.data.dao.GenericDao;

public abstract class BaseOrmDao<T, V> implements GenericDao<T, V>{
    /**
     * Left null when createDao fails in the constructor; that failure is only logged.
     */
    Dao<T, V> dao;

    BaseOrmDao(ConnectionSource connectionSource, Class<T> clazz) {
        try {
            dao = DaoManager.createDao(connectionSource, clazz);
        } catch (SQLException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DaoBaseImpl", "Error in the creation of DaoBaseImpl!", e);
        }
    }

    /**
     * Writes the whole list on one thread connection under one savepoint, creating or updating
     * each item and then committing. If the third of five items throws, the savepoint is rolled
     * back, which undoes the first two as well. The exception is then rethrown to the outer catch
     * and logged, and the caller gets no result telling it so.
     */
    @Override
    public void saveAll(List<T> items) {
        try {
            DatabaseConnection connection = dao.startThreadConnection();
            Savepoint savePoint = null;
            try {
                // A null name leaves the savepoint's name to the driver. If this call itself
                // throws, savePoint stays null and no rollback is attempted.
                savePoint = connection.setSavePoint(null);
                for (T item : items) {
                    dao.createOrUpdate(item);
                }
                connection.commit(savePoint);
            } catch (SQLException e) {
                if (savePoint != null) {
                    connection.rollback(savePoint);
                }
                throw e;
            } finally {
                // Runs even when an item fails, so the thread connection is always released.
                dao.endThreadConnection(connection);
            }
        } catch (SQLException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DaoBaseImpl", "Error while creating or updating an item.", e);
        }
    }

    @Override
    public T createIfNotExists(T item){
        T result = null;
        try {
            // Yields null when the ORM call throws, because result keeps its initial value.
            result = dao.createIfNotExists(item);
        } catch (SQLException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DaoBaseImpl", "Error while creating a new item if not exists." , e);
        }
        return result;
    }

    @Override
    public void createOrUpdate(T item) {
        try {
            dao.createOrUpdate(item);
        } catch (SQLException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DaoBaseImpl", "Error while creating or updating an item.", e);
        }
    }

    /**
     * Streams the rows whose column equals the value through a closeable iterator into a new list.
     * If reading fails partway, the rows already read are still returned.
     */
    @Override
    public List<T> findByQuery(String column, Object value) {
        List<T> items = new ArrayList<>();
        try {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();

            queryBuilder.where().eq(column, value);

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            CloseableIterator<T> iterator = dao.iterator(preparedQuery);
            while (iterator.hasNext()) {
                items.add(iterator.next());
            }
            iterator.close();
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DaoBaseImpl", "Error while querying all item.", e);
        }
        return items;
    }

    // Returns the number of deleted rows, or -1 on failure.
    public int deleteByField(String column, Object value) {
        try {
            DeleteBuilder<T, V> deleteBuilder = dao.deleteBuilder();

            // Matches by equality, as findByQuery does; the value is bound as an argument.
            deleteBuilder.where().eq(column, new SelectArg(value));

            return (dao.delete(deleteBuilder.prepare()));
        } catch (Exception e){
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DaoBaseImpl", "Error while deleting an item with specific item.", e);
            return -1;
        }
    }
}
