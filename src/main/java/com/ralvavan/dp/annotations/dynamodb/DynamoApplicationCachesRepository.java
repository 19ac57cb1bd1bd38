/*
 * Stores and reads application cache records in the DynamoDB table ApplicationCaches through a
 * DynamoDBMapper built from the given client. Each item is keyed by one string of the form
 * appId#userId. The nested ApplicationCaches entity builds that key in getId and splits it back in
 * setId, so a record round-trips only when neither part contains '#'. Save and delete accept any
 * IApplicationCaches and first convert it into the annotated entity.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.utils.dao.IMapper;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Implémentation de DynamoDb concernant le
 * {@link IApplicationCaches}. <br/>
 * Utilise un {@link ApplicationCaches} afin de pouvoir le convertir en
 * {@link IApplicationCaches}.
 *
 */
public class DynamoApplicationCachesRepository implements IRepository<IApplicationCaches> {

    /**
     * Serves both as the table's hash key attribute and as the criteria name that find treats as a
     * key lookup rather than a filter.
     */
    private static final String HASH_KEY = "app_cache_id";

    DynamoDBMapper _mapper;
    ApplicationCachesMapper _applicationCachesMapper = new ApplicationCachesMapper();

    public DynamoApplicationCachesRepository(AmazonDynamoDBClient amazonDynamoDBClient){
        _mapper = new DynamoDBMapper(amazonDynamoDBClient);
    }

    @Override
    public List<IApplicationCaches> find(ObjectCriteria criteria) {
        List<IQueryCondition> conditions = criteria.getConditions();

        DynamoDBQueryExpression<ApplicationCaches> queryExpression = new DynamoDBQueryExpression<>();
        ApplicationCaches applicationCaches;

        // Each condition becomes either the query's hash key or a filter. A key condition only
        // fills a fresh entity through setId, so its value must have the form appId#userId. A
        // later key condition replaces an earlier one.
        for (IQueryCondition condition : conditions) {
            applicationCaches = new ApplicationCaches();
            Condition scanCondition = new Condition();

            if(condition.getAttributeName().equals(HASH_KEY)){
                applicationCaches.setId(condition.getValue().toString());
                queryExpression.withHashKeyValues(applicationCaches);
            }else {

                // Non-key conditions are sent as numeric values, with the comparator passed as the
                // DynamoDB operator name, e.g. synchronization_date GT 1000, so the value's text
                // must be a number.
                scanCondition.withComparisonOperator(condition.getComparator())
                        .withAttributeValueList(new AttributeValue().withN(condition.getValue().toString()));

                queryExpression.withQueryFilterEntry(condition.getAttributeName(), scanCondition);
            }
        }

        // The mapper returns a lazily paginated list, and copying it into an ArrayList reads every
        // page before returning.
        PaginatedQueryList<ApplicationCaches> result = _mapper.query(ApplicationCaches.class, queryExpression);

        return new ArrayList<IApplicationCaches>(result);
    }

    @Override
    public IApplicationCaches create() {
        return new ApplicationCaches();
    }

    @Override
    public boolean delete(IApplicationCaches object) {
        _mapper.delete(_applicationCachesMapper.convert(object));
        return true;
    }

    @Override
    public IApplicationCaches findOneById(final String s) {
        // Builds a single EQ criterion on the hash key. For example, findOneById("a1#u1") returns
        // the first item keyed a1#u1, or null when there is none.
        List<IApplicationCaches> applicationCaches = find(new ObjectCriteria(){{
            add(new QueryCondition(HASH_KEY, "EQ", s));
        }});

        if(applicationCaches.size() > 0){
            return applicationCaches.get(0);
        }
        return null;
    }

    @Override
    public ArrayList<IApplicationCaches> getAll() {
        // A full table scan with no filter. On a service error the stack trace is printed and null
        // is returned, so callers get null rather than an empty list.
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
        try {
            PaginatedScanList<ApplicationCaches> result = _mapper.scan(ApplicationCaches.class, scanExpression);
            return new ArrayList<IApplicationCaches>(result);
        }catch (AmazonServiceException e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean save(IApplicationCaches object) {
        _mapper.save(_applicationCachesMapper.convert(object));
        return true;
    }

    static class ApplicationCachesMapper implements IMapper<IApplicationCaches, ApplicationCaches> {
        /**
         * An existing entity passes through as the same instance, so later changes to it reach the
         * caller's object. Other implementations are copied field by field into a new entity.
         */
        @Override
        public ApplicationCaches convert(IApplicationCaches obj) {
            ApplicationCaches r;
            if (obj instanceof ApplicationCaches) {
                r = (ApplicationCaches) obj;
            } else {
                r = new ApplicationCaches();
                r.setAppId(obj.getAppId());
                r.setUserId(obj.getUserId());
                r.setSynchronizationDate(obj.getSynchronizationDate());
            }
            return r;
        }
    }

    @DynamoDBTable(tableName = "ApplicationCaches")
    public static class ApplicationCaches implements IApplicationCaches {

        /**
         * Starts at zero so an entity that was never synchronized still has a non-null date.
         */
        private Long _synchronizationDate = 0l;
        private String _appId;
        private String _userId;

        /**
         * Called with a stored hash key or a criteria value. It accepts exactly two '#' parts:
         * "a1#u1" sets app a1 and user u1, while an empty id, "a1" or "a1#u1#x" leaves both fields
         * unchanged.
         */
        public void setId(String id){
            if(!TextUtils.isEmpty(id)){
                String[] split = id.split("#");
                if(split.length == 2){
                    _appId = split[0];
                    _userId = split[1];
                }
            }
        }

        /**
         * Unset parts appear as the text null through string concatenation, so app a1 with no user
         * gives a1#null.
         */
        @DynamoDBHashKey(attributeName=HASH_KEY)
        public String getId(){
            return _appId+"#"+_userId;
        }

        @Override
        public String getAppId() {
            return _appId;
        }

        @Override
        public String getUserId() {
            return _userId;
        }

        @Override
        @DynamoDBAttribute(attributeName = "synchronization_date")
        public Long getSynchronizationDate() {
            return _synchronizationDate;
        }

        @Override
        public void setAppId(String appId) {
            _appId = appId;
        }

        @Override
        public void setUserId(String userId) {
            _userId = userId;
        }

        @Override
        public void setSynchronizationDate(Long synchronizationDate) {
            _synchronizationDate = synchronizationDate;
        }

        /**
         * Equality compares only user ids and ignores app id and date. Non-matching users fall
         * back to Object.equals identity.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof ApplicationCaches)) {
                return false;
            }
            if (((ApplicationCaches)o).getUserId().equals(this.getUserId())){
                return true;
            }
            return super.equals(o);
        }
    }

}
