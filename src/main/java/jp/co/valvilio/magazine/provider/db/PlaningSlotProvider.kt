/*
 * Holds one PlaningSlotDb record. savePlaningSlot deletes every stored record before copying in
 * the new one, so each read takes the first row found. The two title getters flatten that record's
 * under-category and under-latest lists into lists of titles.
 */
package jp.co.valvilio.magazine.provider.db

import jp.co.valvilio.magazine.model.db.PlaningSlotDb
import jp.co.valvilio.magazine.model.db.PlaningSlotInfoModel
import jp.co.valvilio.magazine.model.db.UnderCategoryItem
import jp.co.valvilio.magazine.model.db.UnderLatestItem

class PlaningSlotProvider : RealmDbProvider(){

    fun getPlaningSlotInfo(): PlaningSlotInfoModel? {
        val item: PlaningSlotDb? = realm.where(PlaningSlotDb::class.java)
                .findFirst()
        return if (item == null) null else PlaningSlotInfoModel(item)
    }

    /**
     * Returns an empty list when no record is stored or its list is null. Null titles are kept, so
     * the result has one entry per item.
     */
    fun getUnderCategoryTitles(): ArrayList<String?> {
        val result: ArrayList<String?> = arrayListOf()
        val item: PlaningSlotDb? = realm.where(PlaningSlotDb::class.java)
                .findFirst()
        item?.underCategoryItemList?.forEach { categoryItem: UnderCategoryItem ->
            result.add(categoryItem.mTitle)
        }
        return result
    }

    /**
     * Works the same way as getUnderCategoryTitles, but on the under-latest list.
     */
    fun getUnderLatestTitles(): ArrayList<String?> {
        val result: ArrayList<String?> = arrayListOf()
        val item: PlaningSlotDb? = realm.where(PlaningSlotDb::class.java)
                .findFirst()
        item?.underLatestItemList?.forEach { latestItem: UnderLatestItem ->
            result.add(latestItem.mTitle)
        }
        return result
    }

    @Synchronized
    fun savePlaningSlot(planingSlotDb: PlaningSlotDb) {
        realm.beginTransaction()
        // Clearing every row first leaves the new record as the only one, so findFirst in the
        // getters cannot return an older record.
        realm.where(PlaningSlotDb::class.java).findAll().deleteAllFromRealm()
        realm.copyToRealm(planingSlotDb)
        realm.commitTransaction()
    }
}
