/*
 * A persisted, serializable category made of an id, a display name, an image reference and two
 * integer sort keys. Identity is the categoryId alone: isEqual compares ids, and the static list
 * helpers build on it. The constructors that take no order values, or only a name resource, set
 * both sort keys to -1, which places them before non-negative keys when Categories.regulate sorts.
 */
package jp.co.valvilio.magazine.model.db;

import io.realm.RealmObject;
import io.realm.jp_co_valvilio_magazine_model_db_CategoryRealmProxyInterface;

import java.io.Serializable;
import java.util.List;

import jp.co.valvilio.magazine.MagazineApplication;

public class Category extends RealmObject implements jp_co_valvilio_magazine_model_db_CategoryRealmProxyInterface, Serializable
{
    private String categoryId;

    private String categoryName;

    private String categoryImage;

    /**
     * Sort key used by Categories.regulate for Order.MAGAZINE_LIST; orderFavorite below is used
     * for every other order.
     */
    private int orderMagazineList;

    private int orderFavorite;

    /**
     * Two lists are equal only if they have the same size and matching ids at each position, so
     * the same ids in a different order give false. Neither list may be null.
     */
    public static boolean isEqual(List<Category> a, List<Category> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).isEqual(b.get(i))) return false;
        }
        return true;
    }

    /**
     * Linear scan by id that returns the first match. Example: ids [a, b, b] with target b gives
     * 1, and a missing id gives -1.
     */
    public static int indexOf(List<Category> categories, Category target) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).isEqual(target))
                return i;
        }
        return -1;
    }

    /**
     * Membership is decided by id only, through indexOf.
     */
    public static boolean contains(List<Category> categories, Category target) {
        return indexOf(categories, target) != -1;
    }

    public Category() {
    }

    /**
     * Looks up the name from a string resource at construction time through the application
     * context, which must already be available. The image stays null and both sort keys are -1.
     */
    public Category(String categoryId, int categoryNameResId) {
        this(categoryId, MagazineApplication.getAppContext().getString(categoryNameResId), -1, -1);
    }

    /**
     * categoryImage is left null by this overload.
     */
    public Category(String categoryId, String categoryName, int orderMagazineList, int orderFavorite) {
        realmSet$categoryId(categoryId);
        realmSet$categoryName(categoryName);
        realmSet$orderMagazineList(orderMagazineList);
        realmSet$orderFavorite(orderFavorite);
    }

    /**
     * Copies all five fields, including the image. Categories uses this for its deep copy.
     */
    public Category(Category category) {
        realmSet$categoryId(category.getCategoryId());
        realmSet$categoryName(category.getCategoryName());
        realmSet$categoryImage(category.getCategoryImage());
        realmSet$orderMagazineList(category.getOrderMagazineList());
        realmSet$orderFavorite(category.getOrderFavorite());
    }

    public Category(String categoryId, String categoryName, String categoryImage, int orderMagazineList, int orderFavorite) {
        realmSet$categoryId(categoryId);
        realmSet$categoryName(categoryName);
        realmSet$categoryImage(categoryImage);
        realmSet$orderMagazineList(orderMagazineList);
        realmSet$orderFavorite(orderFavorite);
    }

    public String getCategoryId() {
        return realmGet$categoryId();
    }

    public String getCategoryName() {
        return realmGet$categoryName();
    }

    public String getCategoryImage() {
        return realmGet$categoryImage();
    }

    public int getOrderMagazineList() {
        return realmGet$orderMagazineList();
    }

    public int getOrderFavorite() {
        return realmGet$orderFavorite();
    }

    /**
     * Compares ids only; name, image and sort keys are ignored. A null id on this object throws
     * NullPointerException, while a null id on the argument just gives false.
     */
    public boolean isEqual(Category characteristic) {
        return realmGet$categoryId().equals(characteristic.realmGet$categoryId());
    }

    @Override
    public String realmGet$categoryId() {
        return categoryId;
    }

    @Override
    public void realmSet$categoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public String realmGet$categoryName() {
        return categoryName;
    }

    @Override
    public void realmSet$categoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public String realmGet$categoryImage() {
        return categoryImage;
    }

    @Override
    public void realmSet$categoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    @Override
    public int realmGet$orderMagazineList() {
        return orderMagazineList;
    }

    @Override
    public void realmSet$orderMagazineList(int orderMagazineList) {
        this.orderMagazineList = orderMagazineList;
    }

    @Override
    public int realmGet$orderFavorite() {
        return orderFavorite;
    }

    @Override
    public void realmSet$orderFavorite(int orderFavorite) {
        this.orderFavorite = orderFavorite;
    }
}
