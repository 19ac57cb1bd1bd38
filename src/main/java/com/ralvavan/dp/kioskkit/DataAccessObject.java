/*
 * Wraps an ORMLite Dao for one entity type with helpers for upserts, filtered and paged queries,
 * distinct raw projections, updates and deletes. The upsert entry points check the calling thread:
 * on the Android main thread they hand the work to a shared cached pool and return at once, and
 * elsewhere they run inline. Most read and delete helpers run on the caller's thread and only log
 * a warning when that thread is the main one. Key lists for IN-style queries are split into chunks
 * of about 25 keys, and each chunk becomes an OR chain of equality tests. Most SQL errors are
 * printed and turned into an empty list, -1 or 0 rather than thrown.
 */
package com.ralvavan.dp.kioskkit;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class DataAccessObject<T, V> {

    /**
     * Set once in the constructor; it stays null if DaoManager.createDao fails, and every method
     * below uses it as is.
     */
    private Dao<T, V> dao;
    /**
     * Cached pool that receives createOrUpdate and createOrUpdateBatch work submitted from the
     * main thread; nothing in this class shuts it down.
     */
    ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Deletes many rows with one prepared statement: prepareDeleter builds the statement around
     * selectArg, addValue collects the values, and executeDelete binds and runs them one by one.
     */
    public class BatchDeleter {
        /**
         * Both fields are set by prepareDeleter; selectArg is the placeholder inside
         * preparedDelete, so rebinding it changes which rows the next delete hits.
         */
        PreparedDelete<T> preparedDelete;
        SelectArg selectArg;
        Collection<V> values = new ArrayList<>();

        /**
         * Runs every collected value inside dao.callBatchTasks, one delete per value. The values
         * are kept afterwards, so a second call repeats the same deletes. Exceptions from the
         * batch propagate to the caller.
         */
        public void executeDelete() throws Exception {
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (V uuid : values) {
                        // bind the value to the prepared delete and run it
                        selectArg.setValue(uuid);
                        dao.delete(preparedDelete);
                    }
                    return null;
                }
            });
        }

        public void addValue(V value) {
            values.add(value);
        }

        /**
         * Returns the live collection, so changes made through it affect the next executeDelete.
         */
        public Collection<V> getValues() {
            return values;
        }
    }

    /**
     * A failed DAO creation is only printed; the object is still built, with a null dao.
     */
    public DataAccessObject(ConnectionSource connectionSource, Class<T> clazz) {
        try {
            this.dao = DaoManager.createDao(connectionSource, clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs, and never moves the work: an error naming logPrefix on the main thread, or a
     * verbose line without the prefix elsewhere.
     */
    private void logThreadCheck(String logPrefix) {
        boolean isOnMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (isOnMainThread) {
            Log.e(DatabaseHelper.TAG, "DataBase request on UI Thread !" + logPrefix);
        } else {
            Log.v(DatabaseHelper.TAG, "DataBase request on BG Thread !");
        }
    }

    /**
     * Synchronous single upsert; SQL errors are printed and swallowed, so callers get no failure
     * signal.
     */
    private void createOrUpdateInBg(T t) {
        try {
            logThreadCheck("createOrUpdateOnBg");
            dao.createOrUpdate(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts the whole collection on one thread-bound connection under a savepoint, so either
     * every row lands or, on SQLException, the savepoint is rolled back.
     */
    private void batchCreateOrUpdate(Collection<T> collection, RawStatementPair statements) {
        logThreadCheck("createOrUpdateOnBg");
        try {
            //Make sure the work is transactional and save point is properly set
            DatabaseConnection connection = dao.startThreadConnection();
            Savepoint savepoint = null;
            try {
                savepoint = connection.setSavePoint(null);

                // When a statement pair is given, its restore SQL runs both before the prepare SQL
                // and again after the writes, so the upserts sit between the two restore steps.
                if (statements != null) {
                    dao.executeRawNoArgs(statements.getRestoreSql());
                    dao.executeRawNoArgs(statements.getPrepareSql());
                }

                for (T t : collection) {
                    dao.createOrUpdate(t);
                }

                if (statements != null) {
                    dao.executeRawNoArgs(statements.getRestoreSql());
                }

                // Commits only after every upsert and the closing restore statement have
                // succeeded; any SQLException before this point skips it.
                connection.commit(savepoint);
            } catch (SQLException e) {
                if (savepoint != null) {
                    // A failure inside setSavePoint leaves savepoint null, and then there is
                    // nothing to roll back to.
                    connection.rollback(savepoint);
                }
                // Rethrown so the finally block releases the connection before the outer catch
                // prints the error.
                throw e;
            } finally {
                // Returns the thread connection whether the work committed or rolled back.
                dao.endThreadConnection(connection);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The raw Collection type is passed on unchecked to batchCreateOrUpdate.
     */
    private void createOrUpdateCollection(Collection collection, RawStatementPair statements) {
        logThreadCheck("createOrUpdate");
        batchCreateOrUpdate(collection, statements);
    }

    /**
     * Deletes rows where field LIKE value. The count is written into rowsDeleted[0] so the
     * blocking caller's holder sees it. If anything throws, the holder keeps the caller's initial
     * value, which is -1 from deleteLikeBlocking.
     */
    private Integer deleteLike(final String field, final Object value, final int[] rowsDeleted) throws Exception {
        try {
            logThreadCheck("delete 1012");

            DeleteBuilder<T, V> deleteBuilder = this.dao.deleteBuilder();
            deleteBuilder.where().like(field, value);
            PreparedDelete<T> del = deleteBuilder.prepare();
            rowsDeleted[0] = this.dao.delete(del);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsDeleted[0];
    }

    /**
     * Runs one chunk query built by buildInQuery and drains the iterator into a list; on an error,
     * the rows read so far are returned.
     */
    private List<T> queryIn(String field, List<? extends Object> values, HashMap<String, Boolean> orderBy, Long limit, Long offset) {
        logThreadCheck("orQuery");
        List<T> results = new ArrayList<>();

        try {

            QueryBuilder<T, V> queryBuilder = buildInQuery(field, values, orderBy, limit, offset);

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();

            CloseableIterator<T> result = this.dao.iterator(preparedQuery);

            while (result.hasNext())
                results.add(result.next());

            result.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Builds field = v1 OR field = v2 and so on; for example, values [a, b, c] give three eq terms
     * joined by two or() calls. An empty list adds no WHERE, so the query then matches every row.
     */
    private QueryBuilder<T, V> buildInQuery(String field, List<? extends Object> values, HashMap<String, Boolean> orderBy, Long limit, Long offset) throws SQLException {
        logThreadCheck("orQueryBuilder");

        QueryBuilder<T, V> queryBuilder = this.dao.queryBuilder();

        if (!values.isEmpty()) {
            Where<T, V> where = queryBuilder.where();

            //build the where clause
            for (int i = 0; i < values.size(); i++) {
                where.eq(field, values.get(i));
                if (i < values.size() - 1) where.or();
            }
        }

        // Sort columns are applied in HashMap iteration order, so with several keys the caller
        // does not control their precedence.
        if (orderBy != null) {
            for (String name : orderBy.keySet()) {
                queryBuilder.orderBy(name, orderBy.get(name));
            }
        }

        // Offset is applied only together with a positive limit; a limit of null, 0 or -1 means no
        // paging.
        if (limit != null && limit > 0) {
            queryBuilder.limit(limit);
            if (offset != null && offset > 0) {
                queryBuilder.offset(offset);
            }
        }
        return queryBuilder;
    }

    /**
     * Unchecked cast that lets the main-thread lambda in createOrUpdate hand the item back as T.
     */
    private void createOrUpdateRaw(Object item) {
        this.createOrUpdateInBg((T) item);
    }

    /**
     * Passes -1 as the offset, which buildInQuery treats as no offset.
     */
    private List<T> queryInLimited(String fieldName, List<? extends Object> keysIn, HashMap<String, Boolean> orderByFields, Long limit) {
        return queryIn(fieldName, keysIn, orderByFields, limit, -1L);
    }

    /**
     * The -1 offset means none, and the limit applies to each chunk query separately.
     */
    public List<T> queryInWithLimit(String fieldName, List<? extends Object> keysIn, HashMap<String, Boolean> orderByFields, Long limit) {
        return queryInBatches(fieldName, keysIn, orderByFields, limit, -1L);
    }

    /**
     * Splits keysIn into chunks and concatenates each chunk's results, so limit, offset and
     * ordering apply per chunk, not to the combined list. An empty keysIn runs no query and
     * returns an empty list.
     */
    public List<T> queryInBatches(String fieldName, List<? extends Object> keysIn, HashMap<String, Boolean> orderByFields, Long limit, Long offset) {
        logThreadCheck("query");

        ArrayList<T> listSoFar = new ArrayList<>();
        ArrayList<Object> partialSet = new ArrayList<>();

        for (int i = 0; i < keysIn.size(); i++) {
            partialSet.add(keysIn.get(i));
            // A chunk is flushed at i = 25, 50, 75 and so on, and at the last index; for example,
            // 60 keys give chunks of 26 keys (0..25), 25 keys (26..50) and 9 keys (51..59).
            if ((i != 0 && i % 25 == 0) || i == (keysIn.size() - 1 )) {
                listSoFar.addAll(queryIn(fieldName, partialSet, orderByFields, limit, offset));
                partialSet = new ArrayList<>();
            }
        }

        return listSoFar;
    }

    /**
     * On the main thread the upsert is queued on executor, and this returns before it runs; on any
     * other thread it runs inline. In both cases errors are only printed.
     */
    public void createOrUpdate(final T t) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(() -> createOrUpdateRaw(t));
        } else {
            createOrUpdateInBg(t);
        }
    }

    /**
     * Same thread split as createOrUpdate, for a whole collection under one savepoint.
     */
    public void createOrUpdateBatch(final Collection<T> t, final RawStatementPair preparedStatements) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(() -> createOrUpdateCollection(t, preparedStatements));
        } else {
            batchCreateOrUpdate(t, preparedStatements);
        }
    }

    /**
     * No statement pair is given, so only the upserts run inside the savepoint.
     */
    public void createOrUpdateAll(final Collection<T> t) {
        createOrUpdateBatch(t, null);
    }

    /**
     * Runs deleteLike on a new single-thread executor and blocks until it finishes, so the delete
     * leaves the caller's thread even when called from the main thread. Returns -1 when deleteLike
     * swallowed an error; an interruption or an execution failure is rethrown as RuntimeException.
     */
    public int deleteLikeBlocking(String field, Object regex) {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // A one-element array serves as a mutable holder that the lambda can write into.
        final int[] numOfRowsDeleted = {-1};
        final Callable<?> callable = () -> deleteLike(field, regex, numOfRowsDeleted);
        Future<?> future = null;
        try {
            future = executor.submit(callable);
            // shutdown still lets the task already submitted finish, and lets the executor's
            // thread end after it.
            executor.shutdown();
            return (Integer) future.get();
        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes rows whose field matches any of the positives (LIKE when the value contains '%')
     * and whose negativeField differs from every one of the negatives.
     */
    public int deleteMatching(String field, List<? extends Object> positives, String negativeField, List<? extends Object> negatives) {
        logThreadCheck("delete 1051");
        // Stays -1 if building or running the delete throws.
        int numOfRowsDeleted = -1;
        try {
            DeleteBuilder<T, V> deleteBuilder = this.dao.deleteBuilder();

            // When both field names are empty, no WHERE is added and the delete is prepared
            // without any condition.
            if (!TextUtils.isEmpty(field) || !TextUtils.isEmpty(negativeField)) {
                Where<T, V> where = deleteBuilder.where();

                if (!TextUtils.isEmpty(field)) {

                    if (positives != null && !positives.isEmpty()) {
                        for (Iterator<?> iterator = positives.iterator(); iterator.hasNext(); ) {
                            Object joinPositive = iterator.next();
                            // String.valueOf lets non-string values be checked too; for example,
                            // ab% becomes a LIKE term, while ab becomes an equality term.
                            if (String.valueOf(joinPositive).contains("%")) {
                                where.like(field, joinPositive);
                            } else {
                                where.eq(field, joinPositive);
                            }
                            if (iterator.hasNext()) {
                                where.or();
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(negativeField)) {
                    if (negatives != null && !negatives.isEmpty()) {
                        for (Iterator<?> iterator = negatives.iterator(); iterator.hasNext(); ) {
                            Object joinNegative = iterator.next();
                            where.ne(negativeField, joinNegative);
                            if (iterator.hasNext()) {
                                where.and();
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(field) && positives != null && !positives.isEmpty() && !TextUtils.isEmpty(negativeField) && negatives != null && !negatives.isEmpty()) {
                        // joins the positive and the negative clause groups with AND
                        where.and(where, where);
                    }
                }
            }

            // Runs immediately on the caller's thread, unlike deleteLikeBlocking.
            PreparedDelete<T> del = deleteBuilder.prepare();
            numOfRowsDeleted = this.dao.delete(del);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numOfRowsDeleted;
    }

    /**
     * Appends %, so the prefix abc becomes LIKE abc%; any % or _ already in the prefix keeps its
     * LIKE meaning. The call blocks until the delete finishes.
     */
    public int deleteByPrefix(String field, String regex) {
        logThreadCheck("deleteBeginWith");
        return deleteLikeBlocking(field, regex + "%");
    }

    /**
     * -1 for both values means no limit and no offset, so every row is loaded.
     */
    public List<T> fetchAll() {
        return fetchRange(-1L, -1L);
    }

    /**
     * Returns what executeRawNoArgs reports, or 0 when it throws.
     */
    public int executeRaw(String statement) {
        logThreadCheck("execRaw");
        int result = 0;
        try {
            result = dao.executeRawNoArgs(statement);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Exposes a raw builder; queries built from it skip the thread-check logging and the error
     * swallowing used here.
     */
    public QueryBuilder<T, V> queryBuilder() {
        return dao.queryBuilder();
    }

    /**
     * Only a positive limit and a positive offset are applied, and here the offset is applied even
     * without a limit. Both values are unboxed, so they must be non-null; an error yields the
     * empty list.
     */
    public List<T> fetchRange(Long limit, Long offset) {
        logThreadCheck("fetchAll");

        List<T> result = new ArrayList<>();

        try {
            QueryBuilder<T, V> job = this.dao.queryBuilder();
            if (limit > 0) job.limit(limit);
            if (offset > 0) job.offset(offset);

            PreparedQuery<T> preparedQuery = job.prepare();
            result = dao.query(preparedQuery);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * No except map is passed, so only the equality conditions filter rows.
     */
    public List<T> queryOrdered(HashMap<String, ?> where, String orderBy, boolean ascending, Long limit, Long offset) {
        logThreadCheck("query");
        return queryWhere(where, null, orderBy, ascending, limit, offset);
    }

    /**
     * Builds key = value terms from where and key <> value terms from except, all joined by AND;
     * for example, where {a:1, b:2} and except {c:3} give a = 1 AND b = 2 AND c <> 3. With both
     * maps empty or null there is no WHERE.
     */
    public List<T> queryWhere(HashMap<String, ?> where, HashMap<String, Object> except, String orderBy, boolean ascending, Long limit, Long offset) {
        logThreadCheck("query");

        List<T> result = new ArrayList<>();

        try {
            QueryBuilder<T, V> queryBuilder = this.dao.queryBuilder();

            if ((where != null && !where.isEmpty()) ||(except != null && !except.isEmpty())) {
                Where<T, V> builtWhere = queryBuilder.where();
                if (where != null && !where.isEmpty()) {
                    for (Iterator<String> iterator = where.keySet().iterator(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        Object value = where.get(key);
                        builtWhere.eq(key, value);
                        // The and() after the last equality term is what links it to the first
                        // except term.
                        if (iterator.hasNext() || (except != null && !except.isEmpty())) {
                            builtWhere.and();
                        }
                    }
                }
                if (except != null && !except.isEmpty()) {
                    for (Iterator<String> iterator = except.keySet().iterator(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        Object value = except.get(key);
                        builtWhere.ne(key, value);
                        if (iterator.hasNext()) {
                            builtWhere.and();
                        }
                    }
                }
            }

            if (orderBy != null)
                queryBuilder.orderBy(orderBy, ascending);
            // Offset needs a positive limit, as in buildInQuery.
            if (limit != null && limit > 0) {
                queryBuilder.limit(limit);
                if (offset != null && offset > 0) {
                    queryBuilder.offset(offset);
                }
            }

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            CloseableIterator<T> iterator = this.dao.iterator(preparedQuery);
            while (iterator.hasNext()) {
                result.add(iterator.next());
            }
            iterator.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses one sort column for every chunk, with the same chunking as queryInBatches. The limit
     * bounds each chunk, so 60 keys with limit 10 can return up to 30 rows, each chunk sorted only
     * within itself.
     */
    public List<T> queryInOrdered(String fieldName, List<? extends Object> keysIn, String orderBy, boolean ascending, Long limit) {
        logThreadCheck("query");

        HashMap<String, Boolean> aux = new HashMap<>();
        aux.put(orderBy, ascending);

        ArrayList<T> listSoFar = new ArrayList<>();
        ArrayList<Object> partialSet = new ArrayList<>();

        for (int i = 0; i < keysIn.size(); i++) {
            partialSet.add(keysIn.get(i));
            // Keeps collecting until a chunk boundary or the last key is reached.
            if ((i == 0 || i % 25 != 0) && i != keysIn.size() - 1) continue;
            listSoFar.addAll(queryInLimited(fieldName, partialSet, aux, limit));
            partialSet = new ArrayList<>();
        }

        return listSoFar;
    }

    /**
     * A limit of 0 means no limit.
     */
    public List<T> queryEqual(String field, Object value) {
        logThreadCheck("queryEqual");
        return queryEqualProjected(field, value, 0L);
    }

    public List<T> queryEqualWithLimit(String field, Object value, Long limit) {
        logThreadCheck("queryEqual");
        return queryEqualProjected(field, value, limit);
    }

    /**
     * limit is unboxed, so it must be non-null, and 0 or less means unlimited. An empty columns
     * array selects every column; otherwise only the named columns are loaded into the returned
     * objects.
     */
    public List<T> queryEqualProjected(String field, Object value, Long limit, String... columns) {
        logThreadCheck("queryEqualWithProjection");
        List<T> result = new ArrayList<>();
        try {
            QueryBuilder<T, V> queryBuilder = this.dao.queryBuilder();
            queryBuilder.where().eq(field, value);
            if (limit > 0)
                queryBuilder.limit(limit);
            if (columns.length > 0)
                queryBuilder.selectColumns(columns);

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            CloseableIterator<T> iterator = this.dao.iterator(preparedQuery);

            while (iterator.hasNext()) {
                result.add(iterator.next());
            }

            iterator.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public List<T> queryEqualColumns(String field, Object value, String... columns) {
        logThreadCheck("queryEqualWithProjection");
        return queryEqualProjected(field, value, 0L, columns);
    }

    /**
     * Each raw row has exactly one entry, because the projection has one column, so row[0] is that
     * column's value as a string.
     */
    public List<String> queryDistinctColumn(String column, HashMap<String, ?> where, String orderColumn, boolean ascending) {
        List<String> result = new ArrayList<>();
        List<String[]> rawResult = queryDistinctRaw(new String[]{column}, where, orderColumn, ascending);
        for (String[] row : rawResult) {
            result.add(row[0]);
        }
        return result;
    }

    /**
     * Builds a SELECT DISTINCT over the projection, renders it to SQL text and runs it raw, so
     * rows come back as string arrays in projection order. The where entries are joined with AND.
     */
    public List<String[]> queryDistinctRaw(String[] projection, HashMap<String, ?> where, String orderColumn, boolean ascending) {
        logThreadCheck("querySelectDistinctRawAnd");
        List<String[]> result = new ArrayList<>();
        try {
            // The WHERE is only opened when conditions follow.
            QueryBuilder<T, V> qb = this.dao.queryBuilder().distinct().selectColumns(projection);
            if (where != null && !where.isEmpty()) {
                Where<T, V> queryBuilder = qb.where();
                for (Iterator<String> iterator = where.keySet().iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    Object value = where.get(key);
                    queryBuilder.eq(key, value);
                    if (iterator.hasNext()) {
                        queryBuilder.and();
                    }
                }
            }
            if (orderColumn != null)
                qb.orderBy(orderColumn, ascending);

            // queryRaw on the rendered text returns each row as a String[].
            String statement = qb.prepareStatementString();
            GenericRawResults<String[]> rawResults = dao.queryRaw(statement);
            result = rawResults.getResults();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same as queryDistinctColumn, plus the IN filter on columnIn.
     */
    public List<String> queryDistinctColumnIn(String column, HashMap<String, ?> where, String columnIn, Collection<String> columnInValues, String orderColumn, boolean ascending) {
        List<String> result = new ArrayList<>();
        List<String[]> rawResult = queryDistinctRawIn(new String[]{column}, where, columnIn, columnInValues, orderColumn, ascending);
        for (String[] row : rawResult) {
            result.add(row[0]);
        }
        return result;
    }

    /**
     * Adds columnIn IN (values) to the equality terms. If where is empty, the IN opens the WHERE;
     * otherwise it is joined with and(). For example, where {a:1} with values [x, y] gives a = 1
     * AND columnIn IN (x, y). An empty columnIn or an empty value list skips the IN.
     */
    public List<String[]> queryDistinctRawIn(String[] projection, HashMap<String, ?> where, String columnIn, Collection<String> columnInValues, String orderColumn, boolean ascending) {
        logThreadCheck("querySelectDistinctRawAndAndIn");
        List<String[]> result = new ArrayList<>();
        try {
            QueryBuilder<T, V> qb = this.dao.queryBuilder().distinct().selectColumns(projection);
            Where<T, V> queryBuilder = null;
            if (where != null && !where.isEmpty()) {
                queryBuilder = qb.where();
                for (Iterator<String> iterator = where.keySet().iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    Object value = where.get(key);
                    queryBuilder.eq(key, value);
                    if (iterator.hasNext()) {
                        queryBuilder.and();
                    }
                }
            }
            if (!TextUtils.isEmpty(columnIn) && columnInValues != null && !columnInValues.isEmpty()) {
                (queryBuilder == null ? qb.where() : queryBuilder.and()).in(columnIn, columnInValues);
            }
            if (orderColumn != null)
                qb.orderBy(orderColumn, ascending);

            String statement = qb.prepareStatementString();
            GenericRawResults<String[]> rawResults = dao.queryRaw(statement);
            result = rawResults.getResults();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sets every column in columns, on rows matching any where entry, because the terms are joined
     * with OR; for example, where {a:1, b:2} updates the rows with a = 1 OR b = 2. An empty where
     * map updates without a condition. Both maps must be non-null. Returns the count of updated
     * rows, or -1 on SQLException.
     */
    public int updateColumns(HashMap<String, ?> columns, HashMap<String, ?> where) {
        logThreadCheck("updateAll");
        int numberOfUpdatedRows = -1;

        try {
            UpdateBuilder<T, V> updateBuilder = dao.updateBuilder();

            if (!columns.isEmpty()) {

                for (final String column : columns.keySet()) {
                    final Object value = columns.get(column);
                    updateBuilder.updateColumnValue(column, value);
                }
            }

            if (!where.isEmpty()) {
                Where<T, V> builtWhere = updateBuilder.where();

                for (Iterator<String> iterator = where.keySet().iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    Object value = where.get(key);
                    builtWhere.eq(key, value);
                    if (iterator.hasNext()) {
                        builtWhere.or();
                    }
                }
            }

            numberOfUpdatedRows = updateBuilder.update();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return numberOfUpdatedRows;

    }

    /**
     * Gives the item an empty foreign collection for fieldName; a failure is only printed.
     */
    public void assignEmptyCollection(T item, String fieldName) {
        try {
            dao.assignEmptyForeignCollection(item, fieldName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one delete on sqlField = placeholder when delete is true, or sqlField <> placeholder
     * when it is false, and BatchDeleter rebinds the placeholder for each value. Returns null if
     * preparing fails.
     */
    public BatchDeleter prepareDeleter(String sqlField, boolean delete) {
        logThreadCheck("buildDeleter");
        try {
            BatchDeleter batchDelete = new BatchDeleter();
            DeleteBuilder<T, V> deleteBuilder = dao.deleteBuilder();
            batchDelete.selectArg = new SelectArg();
            if (delete) deleteBuilder.where().eq(sqlField, batchDelete.selectArg);
            else deleteBuilder.where().ne(sqlField, batchDelete.selectArg);
            batchDelete.preparedDelete = deleteBuilder.prepare();
            return batchDelete;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Direct access to the Dao skips the thread check and the error handling of this class.
     */
    public Dao<T, V> getDao() {
        return dao;
    }
}
