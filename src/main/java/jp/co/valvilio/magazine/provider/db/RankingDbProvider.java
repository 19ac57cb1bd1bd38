/*
 * Keeps one Ranking per category in Realm: saving first deletes the rows whose category matches
 * the new ranking's, then copies it in, in one transaction, so other categories stay untouched.
 */
package jp.co.valvilio.magazine.provider.db;

import io.realm.RealmResults;

import jp.co.valvilio.magazine.model.db.Ranking;

public class RankingDbProvider extends RealmDbProvider {

    public Ranking getRankingByCategory(String category) {
        Ranking ranking = realm.where(Ranking.class).equalTo("category", category).findFirst();

        // A missing category gives null; otherwise the caller gets a new Ranking built from the
        // stored one.
        return (ranking == null) ? null : new Ranking(ranking);
    }

    public synchronized void saveRanking(Ranking ranking) {
        realm.beginTransaction();

        // clear old data for the category
        RealmResults<Ranking> result = realm.where(Ranking.class)
                .equalTo("category", ranking.getCategory()).findAll();
        result.deleteAllFromRealm();

        // copy new ones
        realm.copyToRealm(ranking);

        realm.commitTransaction();
    }

}
