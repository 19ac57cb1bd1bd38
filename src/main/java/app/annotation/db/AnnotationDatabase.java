package app.annotation.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnnotationDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ralvavan_pdf_text_annotation.db";
    private static final int DATABASE_VERSION = 29;

    protected List<TableSchema> tables;
    private static AnnotationDatabase instance;
    private Context context;

    public AnnotationDatabase(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context.getApplicationContext();
        registerTables();
    }

    public static synchronized AnnotationDatabase getInstance(Context context){
        if(instance == null)
            instance = new AnnotationDatabase(context.getApplicationContext());
        return instance;
    }

    private void registerTables()
    {
        tables = new ArrayList<TableSchema>();
        tables.add(new Repository.AnnotationsTable());
        tables.add(new Repository.ReferenceCachesTable());
        tables.add(new Repository.ApplicationCachesTable());
    }

    public static String buildCreateTableSql(TableSchema table)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("create table").append(" ");
        sb.append(table.getTableName()).append(" ");
        sb.append("( ");
        for (Map.Entry<String, String> entry : table.getColumns().entrySet()) {
            sb.append(entry.getKey()).append(" ").append(entry.getValue()).append(",");
        }
        if(sb.length()>0 && sb.deleteCharAt(sb.length()-1).equals(',')){
            sb.deleteCharAt(sb.length()-1);
        }
        sb.append(" );");
        return sb.toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for(TableSchema table : tables)
        {
            db.execSQL(table.getCreateSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for(TableSchema table : tables)
        {
            db.execSQL("drop table if exists " + table.getTableName());
        }
        onCreate(db);
    }


    public void deleteDatabase() {
        context.deleteDatabase(DATABASE_NAME);
    }

    public interface TableSchema
    {
        /**
         * Gets the ddl sql to create the table
         * @return The ddl sql.
         */
        String getCreateSql();

        /**
         * Gets the columns of the table.
         * Each entry in the map represents a column name with the associated schema.
         * @return The columns schemas of the table.
         */
        Map<String, String> getColumns();

        /**
         * Gets the main/primary key column of the table.
         * @return The main/primark key column of the table.
         */
        String getPrimaryKey();

        /**
         * Gets the default id column of the table.
         * @return The default id column of the table.
         */
        String getIdColumn();

        /**
         * Gets the  table name.
         * @return The table name.
         */
        String getTableName();
    }

}
