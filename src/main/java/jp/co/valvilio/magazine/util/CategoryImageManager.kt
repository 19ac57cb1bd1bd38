/*
 * Keeps category images in the app-private "image" directory, each named by the last segment of
 * its URL. saveCategoryImages downloads them through Picasso in concurrent coroutines and stores
 * them as JPEG. genreImageModels builds UI models that point at those same files, because both
 * sides derive the file name through getLastPathSegment. The models do not check that the files
 * exist, so a model can refer to an image that has not been saved yet.
 */
package jp.co.valvilio.magazine.util

import android.content.Context
import android.graphics.Bitmap
import com.squareup.picasso.Picasso
import app.home.CategoriesProvider
import java.io.File
import java.io.FileOutputStream
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.model.GenreImageModel
import jp.co.valvilio.magazine.model.db.Categories
import jp.co.valvilio.magazine.model.db.Category
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CategoryImageManager {

    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Prints any exception escaping a save coroutine, such as a failed download or file write.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
    }

    private val appContext: Context
        get() = MagazineApplication.getAppContext()

    private fun getImageFile(fileName: String): File {
        // getDir creates the directory if it is missing, so writes need no separate mkdir.
        val imageDir = appContext.getDir("image", Context.MODE_PRIVATE)
        return File(imageDir, fileName)
    }

    private fun getLastPathSegment(url: String): String {
        // parse category image name
        val nameArray = url.split("/").toTypedArray()
        return nameArray[nameArray.size - 1]
    }

    /**
     * Recomputed on every read; it is an empty list when the provider returns no categories.
     */
    val genreImageModels: List<GenreImageModel>
        get() {
            val categories = CategoriesProvider.getInstance().getCategories()
            val genreImageModels = ArrayList<GenreImageModel>()
            if (categories != null) {
                val categoryList = categories.categories.sortedWith(GenreOrderComparator())

                val categoriesCount = categoryList.size
                for (i in 0 until categoriesCount) {
                    val category = categoryList[i]
                    val imageName = getLastPathSegment(category.categoryImage)
                    // Names come from the sorted position, so the category with the lowest
                    // orderMagazineList gets "tag_0".
                    val transitionName = "tag_$i"
                    val categoryId = category.categoryId
                    val categoryName = category.categoryName
                    val genreImageModel = GenreImageModel(getImageFile(imageName), transitionName, categoryId, categoryName)
                    genreImageModels.add(genreImageModel)
                }
            }
            return genreImageModels
        }

    fun saveCategoryImages(categories: Categories) {
        // Sorting only sets launch order here, since file names come from the URLs.
        val shortedCategoryList = categories.categories.sortedWith(CategoryImageManager.CategoryOrderComparator())
        val categoriesCount = shortedCategoryList.size
        for (i in 0 until categoriesCount) {
            // One coroutine per category, all running concurrently, so this returns before any
            // image is written; two URLs with the same last segment write the same file.
            scope.launch(Dispatchers.IO + exceptionHandler) {
                val imagePath = shortedCategoryList[i].categoryImage
                val imageName = getLastPathSegment(shortedCategoryList[i].categoryImage)
                saveImage(imagePath, imageName)
            }
        }

    }

    private suspend fun saveImage(imageUrl: String, imageName: String) = withContext(Dispatchers.IO) {
        // Picasso's get() loads synchronously, so it must stay off the main thread.
        val bitmap = Picasso.get().load(imageUrl).get()
        val fos = FileOutputStream(getImageFile(imageName))
        // Encodes at JPEG quality 75 and replaces any earlier file with that name.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos)
        fos.flush()
        fos.close()
    }

    private class GenreOrderComparator : Comparator<Category> {
        override fun compare(o1: Category, o2: Category): Int {
            // compareValues sorts ascending and treats null as smaller than any value.
            return compareValues(o1.orderMagazineList, o2.orderMagazineList)
        }
    }

    private class CategoryOrderComparator : Comparator<Category> {
        override fun compare(o1: Category, o2: Category): Int {
            return compareValues(o1.orderMagazineList, o2.orderMagazineList)
        }
    }
}
