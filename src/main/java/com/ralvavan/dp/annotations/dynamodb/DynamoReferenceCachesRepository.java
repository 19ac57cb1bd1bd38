/*
 * Stores and reads reference cache records in the DynamoDB table ReferenceCaches through a
 * DynamoDBMapper. Items have a composite key. The hash key ref_cache_id holds appId#userId, and
 * the range key ref_id holds the reference id. App and user ids are stored only inside the hash
 * key. find maps criteria onto that key, and save and delete first convert any IReferenceCaches
 * into the annotated entity.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.utils.dao.IMapper;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Implémentation de DynamoDb concernant le
 * {@link IReferenceCaches}. <br/>
 * Utilise un {@link ReferenceCaches} afin de pouvoir le convertir en
 * {@link IReferenceCaches}.
 *
 */
public class DynamoReferenceCachesRepository implements IRepository<IReferenceCaches> {

    /**
     * Criteria refer to these keys as id and issueId, and find translates those names.
     */
    private static final String HASH_KEY = "ref_cache_id";
    private static final String RANGE_KEY = "ref_id";

    DynamoDBMapper _mapper;
    ReferenceCachesMapper _referenceCachesMapper = new ReferenceCachesMapper();

    public DynamoReferenceCachesRepository(AmazonDynamoDBClient amazonDynamoDBClient){
        _mapper = new DynamoDBMapper(amazonDynamoDBClient);
    }

    @Override
    public List<IReferenceCaches> find(ObjectCriteria criteria) {
        List<IQueryCondition> conditions = criteria.getConditions();

        DynamoDBQueryExpression<ReferenceCaches> queryExpression = new DynamoDBQueryExpression<>();
        ReferenceCaches referenceCaches;

        // A condition named id becomes the hash key via setId, so its value must be appId#userId.
        // A condition named issueId becomes a string condition on ref_id, and any other name
        // becomes a numeric filter. For example, id EQ a1#u1 plus issueId EQ r9 selects the item
        // a1#u1 with reference r9.
        for (IQueryCondition condition : conditions) {
            referenceCaches = new ReferenceCaches();
            Condition scanCondition = new Condition();

            if(condition.getAttributeName().equals("id")){
                referenceCaches.setId(condition.getValue().toString());
                queryExpression.withHashKeyValues(referenceCaches);
            }else if (condition.getAttributeName().equals("issueId")){
                // The range key is compared as a string, with the comparator passed as the
                // operator name, such as EQ.
                scanCondition.withComparisonOperator(condition.getComparator())
                        .withAttributeValueList(new AttributeValue().withS(condition.getValue().toString()));

                queryExpression.withRangeKeyCondition(RANGE_KEY, scanCondition);
            }else {
                // Filters are sent as numbers, e.g. modification_date GT 1000, so the value's text
                // must be numeric.
                scanCondition.withComparisonOperator(condition.getComparator())
                        .withAttributeValueList(new AttributeValue().withN(condition.getValue().toString()));

                queryExpression.withQueryFilterEntry(condition.getAttributeName(), scanCondition);
            }
        }

        // Copying the lazily paginated result into an ArrayList reads all pages.
        PaginatedQueryList<ReferenceCaches> result = _mapper.query(ReferenceCaches.class, queryExpression);

        return new ArrayList<IReferenceCaches>(result);
    }

    @Override
    public IReferenceCaches create() {
        return new ReferenceCaches();
    }

    @Override
    public boolean delete(IReferenceCaches object) {
        // Deleting addresses both keys, so the converted entity must carry app id, user id and
        // reference id. The result is true whenever the mapper call returns without throwing.
        _mapper.delete(_referenceCachesMapper.convert(object));
        return true;
    }

    /**
     * The id is split on '#'. Parts 0 and 1 form the hash key value and part 2 is the reference id.
     * Fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public IReferenceCaches findOneById(String id) {
        final String[] split = id.split("#");
        List<IReferenceCaches> referenceCaches = find(new ObjectCriteria() {{
            add(new QueryCondition("id", "EQ", split[0] + "#" + split[1]));
            add(new QueryCondition("issueId", "EQ", split[2]));
        }});

        if(referenceCaches.size() > 0){
            return referenceCaches.get(0);
        }
        return null;
    }

    @Override
    public ArrayList<IReferenceCaches> getAll() {
        // Scans the whole table. A service error is printed and yields null instead of a list.
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
        try {
            PaginatedScanList<ReferenceCaches> result = _mapper.scan(ReferenceCaches.class, scanExpression);
            return new ArrayList<IReferenceCaches>(result);
        }catch (AmazonServiceException e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean save(IReferenceCaches object) {
        _mapper.save(_referenceCachesMapper.convert(object));
        return true;
    }

    static class ReferenceCachesMapper implements IMapper<IReferenceCaches, ReferenceCaches> {
        @Override
        public ReferenceCaches convert(IReferenceCaches obj) {
            ReferenceCaches r;
            if (obj instanceof ReferenceCaches) {
                r = (ReferenceCaches) obj;
            } else {
                r = new ReferenceCaches();
                r.setRefId(obj.getRefId());
                r.setAppId(obj.getAppId());
                r.setUserId(obj.getUserId());
                r.setModificationDate(obj.getModificationDate());
            }
            return r;
        }
    }

    @DynamoDBTable(tableName = "ReferenceCaches")
    public static class ReferenceCaches implements IReferenceCaches {

        /**
         * Zero by default so a new entry has a non-null modification date.
         */
        private Long _modificationDate = 0l;
        private String _appId;
        private String _userId;
        private String _refId;

        /**
         * Rebuilds app and user id from a hash key with exactly two '#' parts. The reference id is
         * left untouched because it comes from the range key.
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
         * App a1 and user u1 give hash key a1#u1, and the reference id is not part of it.
         */
        @DynamoDBHashKey(attributeName = HASH_KEY)
        public String getId() {
            return _appId+"#"+_userId;
        }

        /**
         * Ignored by the mapper because the value already travels inside the hash key.
         */
        @Override
        @DynamoDBIgnore
        public String getAppId() {
            return _appId;
        }

        @Override
        @DynamoDBIgnore
        public String getUserId() {
            return _userId;
        }

        @Override
        @DynamoDBRangeKey(attributeName = RANGE_KEY)
        public String getRefId() {
            return _refId;
        }

        @Override
        @DynamoDBAttribute(attributeName = "modification_date")
        public Long getModificationDate() {
            return _modificationDate;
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
        public void setRefId(String refId) {
            _refId = refId;
        }

        @Override
        public void setModificationDate(Long modificationDate) {
            _modificationDate = modificationDate;
        }

        /**
         * Equal when both user id and reference id match, regardless of app id and date. Otherwise
         * identity decides.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof ReferenceCaches)) {
                return false;
            }
            if (((ReferenceCaches)o).getUserId().equals(this.getUserId()) && ((ReferenceCaches)o).getRefId().equals(this.getRefId())){
                return true;
            }
            return super.equals(o);
        }
    }

}
