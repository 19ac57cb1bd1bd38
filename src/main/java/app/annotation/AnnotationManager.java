/*
 * Reads and soft-deletes annotations through a repository factory, each query built as a condition
 * string inside an anonymous ObjectCriteria. Queries always require deleted=0 and optionally
 * narrow by user id, reference id and an OR-group of selection modes, with ids escaped through
 * DatabaseUtils.sqlEscapeString. getAnnotations returns only bookmarks. setAnnotations finds the
 * non-deleted stored rows matching the given annotations' internal ids. It flags each one deleted
 * with a fresh modification date, saves it, and then saves a ReferenceCache entry for the same
 * user, issue and date.
 */
package app.annotation;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import app.annotation.db.AnnotationDatabase;
import app.annotation.db.AnnotationMapper;
import app.annotation2.AnnotationStore;

import com.ralvavan.dp.reader.model.annotations.AnnotationRepositoryFactory;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.ReferenceCache;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.List;

public class AnnotationManager implements AnnotationStore {

    private AnnotationDatabase cache;
    private AnnotationRepositoryFactory repository;
    private final Context context;

    public AnnotationManager(Context context){
        this(context, null);

        // This runs after this(...) returns, because only then is cache set; building the factory
        // earlier would hand it a null cache.
        repository = new AnnotationRepositoryFactory(cache);
    }

    /**
     * The cache always comes from the AnnotationDatabase singleton accessor, while the factory
     * argument is stored exactly as passed.
     */
    public AnnotationManager(Context context, AnnotationRepositoryFactory repository) {
        cache = AnnotationDatabase.getInstance(context);
        this.repository = repository;
        this.context = context;
    }

    /**
     * Null or empty input gives an empty string. Otherwise, with two types whose values are 1 and
     * 3, the result is " AND ( selection_mode=1 OR selection_mode=3 )", ready to append after an
     * existing condition.
     */
    static String buildTypeFilter(AnnotationTypeEnum[] type) {
        String cond = "";

        if (type != null && type.length > 0) {
            cond += " AND ( ";
            for (AnnotationTypeEnum t : type) {
                cond += "selection_mode=" + t.getValue();
                if (t != type[type.length - 1]) {
                    cond += " OR ";
                }
            }
            cond += " )";
        }

        return cond;
    }

    /**
     *  Finds the non-deleted annotations of the given user, reference and types.
     */
    public List<IAnnotation> queryAnnotations(final String userId, final String refId, final AnnotationTypeEnum[] type) {
        return repository.getAnnotationRepository().find(new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                // The fixed deleted=0 prefix is needed because both the ref filter and
                // buildTypeFilter start with AND. For user "u1", no ref and no types, the result
                // is "deleted=0 AND user_id= 'u1' ".
                String criteria = "deleted=0 ";
                if (!TextUtils.isEmpty(userId)) {
                    criteria = "deleted=0 AND user_id= " + DatabaseUtils.sqlEscapeString(userId) + " ";
                }

                if (!TextUtils.isEmpty(refId)) {
                    criteria += " AND ref_id = " + DatabaseUtils.sqlEscapeString(refId) + " ";
                }

                criteria += buildTypeFilter(type);

                return criteria;
            }
        });
    }

    @Override
    public List<IAnnotation> getAnnotations(String userId) {
        // A null refId skips the reference filter, so every bookmark of the user across all
        // references is returned.
        return getBookmarks(userId, null);
    }

    public List<IAnnotation> getBookmarks(String userId, String refId) {
        return queryAnnotations(userId, refId, new AnnotationTypeEnum[]{AnnotationTypeEnum.BOOKMARK});
    }

    /**
     *  Marks the stored copies of the given annotations as deleted and records the change in the reference cache.
     */
    @Override
    public void setAnnotations(final List<IAnnotation> annotations) {
        // Without this return the condition would end in "AND ();", an empty group.
        if (annotations.isEmpty()) {
            return;
        }
        List<IAnnotation> databaseAnnotations = repository.getAnnotationRepository().find(new ObjectCriteria() {
            @Override
            public String getStringConditions() {

                String stringCondition = "";

                AnnotationMapper mapper = new AnnotationMapper();

                // Conditions are OR-joined by internal id; the list is never empty here.
                for (IAnnotation annotation : annotations) {
                    String internalId = mapper.getInternalId(annotation);
                    if (!TextUtils.isEmpty(stringCondition)) {
                        stringCondition += " OR ";
                    }
                    // String.valueOf turns a null id into the text "null", which is then matched
                    // as the literal 'null'.
                    stringCondition += "internalId=" + DatabaseUtils.sqlEscapeString(String.valueOf(internalId));
                }

                // Two annotations with internal ids a and b give "deleted=0  AND (internalId='a'
                // OR internalId='b');".
                stringCondition = "deleted=0 " + " AND (" + stringCondition + ");";

                return stringCondition;
            }
        });

        if (databaseAnnotations != null) {
            for (IAnnotation annotation : databaseAnnotations) {
                // The date is set before saving, so the stored row and the cache entry below carry
                // the same timestamp.
                annotation.setModificationDate(System.currentTimeMillis());
                annotation.isDeleted(true);
                repository.getAnnotationRepository().save(annotation);

                // A new cache entry is saved for every matched row, keyed by the package name, the
                // row's user and its issue id.
                ReferenceCache referenceCache = new ReferenceCache();
                referenceCache.setAppId(context.getApplicationContext().getPackageName());
                referenceCache.setUserId(annotation.getUserId());
                referenceCache.setRefId(annotation.getIssueId());
                referenceCache.setModificationDate(annotation.getModificationDate());
                repository.getReferenceCachesRepository().save(referenceCache);
            }
        }
    }

}
