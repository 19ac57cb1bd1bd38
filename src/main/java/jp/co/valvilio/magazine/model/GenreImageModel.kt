package jp.co.valvilio.magazine.model

import java.io.File

/**
 * ジャンルの画像キャッシュ用クラス
 * @param file Image file
 * @param tag  タグ
 * @param imageId Image ID
 * @param categoryName Category name
 */
class GenreImageModel(
    val file: File,
    val tag: String,
    val imageId: String,
    val categoryName: String
)
