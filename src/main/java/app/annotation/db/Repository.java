/*
 * Stores objects of one type in one table of an AnnotationDatabase. An ISqlMapper turns objects
 * into column values and cursor rows back into objects, and a TableSchema names the table, its
 * columns, its primary-key column and its id column. save inserts with replace-on-conflict, keyed
 * by the mapper's internal id, and delete removes rows by that same internal id. find, findOneById
 * and getAll query every column of the schema and convert each row. The nested subclasses pair
 * each entity type with its table, and the nested table classes are the schemas that
 * AnnotationDatabase creates at setup.
 */
package app.annotation.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ISqlMapper;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Repository<A> implements IRepository<A>
{
    public ISqlMapper<A> mapper;
    private AnnotationDatabase database;

    private AnnotationDatabase.TableSchema table;

    public Repository(AnnotationDatabase database, ISqlMapper<A> mapper, AnnotationDatabase.TableSchema table)
    {
        this.database = database;
        this.table = table;
        this.mapper = mapper;
    }

    @Override
    public boolean delete(A a) {

        if(a == null){
            return false;
        }

        // Rows are matched on the primary-key column against the mapper's internal id, the same
        // value save writes there, so an object deletes the row it was saved as.
        String id = mapper.getInternalId(a);
        int deletedItemNumberFlag = database.getWritableDatabase().delete(table.getTableName(),
                table.getPrimaryKey() + "= ?", new String[]{id});

        // The delete call returns the number of rows removed; zero means no row had that key.
        return deletedItemNumberFlag > 0;
    }

    @Override
    public List<A> find(ObjectCriteria criteria) {
        // Every column declared in the schema is requested; mappers look columns up by name, so
        // the arbitrary order of the HashMap keys is harmless.
        String[] columns =  new String[table.getColumns().keySet().size()];
        table.getColumns().keySet().toArray(columns);

        Cursor cursor = database.getReadableDatabase().query(table.getTableName(),
                columns, criteria.getStringConditions(), criteria.getParams(), null, null, null);

        // A null cursor yields null rather than an empty list, so callers must handle both cases.
        if(cursor == null)
            return null;

        List<A> result = new ArrayList();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        for(cursor.moveToFirst();! cursor.isAfterLast();cursor.moveToNext())
        {
            result.add(mapper.convert(cursor));
        }
        cursor.close();
        return result;
    }

    @Override
    public A findOneById(final String id) {
        List<A> result = find(new ObjectCriteria() {
            @Override
            public String[] getParams() {
                return new String[]{id};
            }

            @Override
            public String getStringConditions() {
                // Matches on the schema's id column, which is not the primary key in the
                // annotations and referencecaches tables, so more than one row can match.
                return table.getIdColumn() + "= ?";
            }
        });
        // Both zero matches and more than one match yield null; a row is returned only for a
        // single match.
        if(result != null && result.size() == 1)
            return result.get(0);
        return null;
    }

    @Override
    public List<A> getAll() {
        // Same column handling as find, but with no selection, so every row of the table is
        // loaded.
        String[] columns =  new String[table.getColumns().keySet().size()];
        table.getColumns().keySet().toArray(columns);
        Cursor cursor = database.getReadableDatabase().query(table.getTableName(),
                columns, null, null, null, null, null);

        if(cursor == null)
            return null;

        List<A> result = new ArrayList();
        for(cursor.moveToFirst();! cursor.isAfterLast();cursor.moveToNext())
        {
            result.add(mapper.convert(cursor));
        }
        cursor.close();
        return result;
    }

    @Override
    public boolean save(A a) {
        if(a == null){
            return false;
        }

        long val;

        try{
            ContentValues vals = mapper.createSaveValues(a);
            // CONFLICT_REPLACE removes any row with the same primary key before inserting, so save
            // acts as an upsert keyed by the internal id.
            val = database.getWritableDatabase().insertWithOnConflict(
                    table.getTableName(),
                    null,
                    vals,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        catch(Exception e)
        {
            // Any failure, whether in building the values or in the insert, is printed and turned
            // into false.
            e.printStackTrace();
            return false;
        }

        // The insert returns the new row id, or -1 on failure, so a non-negative value means the
        // row was written.
        return val >= 0;
    }

    @Override
    public A create() {
        return mapper.create();
    }

    /**
     * Binds annotations to the annotations table; the mapper is supplied by the caller and must
     * produce that table's columns.
     */
    public static class AnnotationRepository extends Repository<IAnnotation>
    {
        public AnnotationRepository(AnnotationDatabase database, ISqlMapper<IAnnotation> mapper) {
            super(database, mapper, new AnnotationsTable());
        }
    }

    public static class ReferenceCachesRepository extends Repository<IReferenceCaches>
    {
        public  ReferenceCachesRepository(AnnotationDatabase database, ISqlMapper<IReferenceCaches> mapper) {
            super(database, mapper, new ReferenceCachesTable());
        }
    }

    public static class ApplicationCachesRepository extends Repository<IApplicationCaches>
    {
        public  ApplicationCachesRepository(AnnotationDatabase database, ISqlMapper<IApplicationCaches> mapper) {
            super(database, mapper, new ApplicationCachesTable());
        }
    }

    public static class ApplicationCachesTable implements AnnotationDatabase.TableSchema
    {
        /**
         * Maps each column name to its SQL type; AnnotationDatabase.buildCreateTableSql turns
         * these entries into the create statement, and find queries exactly these names.
         */
        private Map<String, String> columns  = new HashMap<String, String>();

        public ApplicationCachesTable(){
            // The primary key here is "id", the same column that getIdColumn names, so lookups by
            // id and deletes by internal id use the same key.
            this.columns.put(getPrimaryKey(), "text primary key");
            this.columns.put("synchronization_date", "number");
        }

        private static final String TABLE_NAME = "applicationcaches";


        @Override
        public String getCreateSql() {
            return AnnotationDatabase.buildCreateTableSql(this);
        }

        @Override
        public Map<String, String> getColumns() {
            return columns;
        }

        @Override
        public String getPrimaryKey() {
            return "id";
        }

        @Override
        public String getIdColumn() {
            return getPrimaryKey();
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    public static class ReferenceCachesTable implements AnnotationDatabase.TableSchema
    {
        private Map<String, String> columns  = new HashMap<String, String>();
        public ReferenceCachesTable(){
            // The primary key is internalId, one value per reference, while id is a plain text
            // column shared by all references of one app and user.
            this.columns.put(getPrimaryKey(), "text primary key");
            this.columns.put("id", "text");
            this.columns.put("app_id", "text");
            this.columns.put("user_id", "text");
            this.columns.put("ref_id", "text");
            this.columns.put("modification_date", "number");
        }

        private static final String TABLE_NAME = "referencecaches";


        @Override
        public String getCreateSql() {
            return AnnotationDatabase.buildCreateTableSql(this);
        }

        @Override
        public Map<String, String> getColumns() {
            return columns;
        }

        @Override
        public String getPrimaryKey() {
            return "internalId";
        }

        @Override
        public String getIdColumn() {
            return "id";
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    public static class AnnotationsTable implements AnnotationDatabase.TableSchema
    {
        private static final String TABLE_NAME = "annotations";

        private Map<String, String> columns  = new HashMap<String, String>();
        public AnnotationsTable(){
            // internalId is the primary key, which AnnotationMapper fills with id#issue#user.
            this.columns.put(getPrimaryKey(), "text primary key");
            this.columns.put("id", "text");
            this.columns.put("start_x", "real not null");
            this.columns.put("start_y", "real not null");
            this.columns.put("end_x", "real not null");
            this.columns.put("end_y", "real not null");
            this.columns.put("excerpt", "text");
            this.columns.put("pdf_path", "text");
            this.columns.put("color", "integer");
            this.columns.put("creation_date", "integer");
            this.columns.put("modification_date", "integer");
            this.columns.put("selection_mode", "integer");
            this.columns.put("user_id", "text");
            this.columns.put("ref_id", "text");
            this.columns.put("deleted", "integer");
            this.columns.put("path", "text");
            this.columns.put("location_id", "text");
            this.columns.put("location_type", "text");
            this.columns.put("readerId", "text");
            this.columns.put("text", "text");
            this.columns.put("title", "text");
            this.columns.put("note", "text");
            this.columns.put("metadata", "text");
        }

        private String getIndexSql()
        {
            // Builds the statement that creates annotations_idx over user_id, ref_id and path.
            return new StringBuilder().append("CREATE INDEX ").append(getTableName()).append("_idx ON ")
                    .append(getTableName()).append(" (user_id,ref_id,path);").toString();
        }

        @Override
        public String getCreateSql() {
            // The table and index statements are joined with a newline into one string, which
            // AnnotationDatabase.onCreate passes to execSQL in a single call.
            return new StringBuilder().append(AnnotationDatabase.buildCreateTableSql(this)).append("\n")
                    .append(getIndexSql()).toString();
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public Map<String, String> getColumns() {
            return columns;
        }

        @Override
        public String getPrimaryKey() {
            return "internalId";
        }

        @Override
        public String getIdColumn() {
            return "id";
        }
    }
}
