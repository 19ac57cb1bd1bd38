/*
 * Reads a book's roster JSON from a server and turns each entry's URL into a folder, a file name
 * and an absolute URL. Both requests go through one OkHttp client that has a persistent cookie
 * jar. Cookies set when openSession requests the full session URL are therefore sent with the
 * later roster request. fetchOpenBook drops entries that have no bytes and adds up the sizes of
 * the rest into the OpenBook.
 */
package com.ralvavan.utils.web.openbook

import android.content.Context
import android.net.Uri
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import httpclient.ClientBuilderConfigurator

class OpenBookDownloader(
    context: Context,
    private val urlWithSession: String
) {
    val cookieParameter =
            urlWithSession.substringAfter('?')
    val baseUrl: String = urlWithSession.substringBefore('?')

    /**
     * SharedPrefsCookiePersistor keeps cookies in SharedPreferences, so they outlast this
     * instance.
     */
    var cookieJar = PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(context))
    val httpClient: OkHttpClient = ClientBuilderConfigurator.configure(OkHttpClient.Builder())
            .cookieJar(cookieJar)
            .build()

    /**
     * execute blocks the calling thread, so this must run off the main thread.
     */
    fun fetchOpenBook(): OpenBook {
        val request = Request.Builder()
                .url("$baseUrl/_d/roster.json")
                .build()
        val response = httpClient.newCall(request).execute()

        // The TypeToken keeps the generic List<OpenBookData> type, which Gson needs.
        val type = object : TypeToken<List<OpenBookData>>() {}.type
        val gson: Gson = GsonBuilder().create()
        // Gson returns null for an empty body, which is reported as an IOException.
        val openBookDataList = gson.fromJson<List<OpenBookData>>(
                response.body
                        ?.string(), type)
                ?: throw IOException("Empty roster response: ${response.code}")

        var totalBytes = 0L

        // The same OpenBookData objects are changed and returned. Entries with bytes 100, 0 and 50
        // become two entries, and totalBytes becomes 150.
        val dataList = openBookDataList.map { openBookData ->
            openBookData.entries = openBookData.entries.filter { it.bytes > 0 }.map {
                totalBytes += it.bytes
                val urlEntry = parse(it.url)
                it.url = urlEntry.url
                it.folder = urlEntry.folder
                it.name = urlEntry.name
                it
            }
            openBookData
        }

        return OpenBook(totalBytes, dataList)
    }

    /**
     * Requests the full URL only when cookieParameter is not empty; IllegalStateException and
     * IOException are swallowed, so this call always returns normally.
     */
    fun openSession() {
        try {
            if (cookieParameter.isNotEmpty()) {
                val request = Request.Builder()
                        .url(urlWithSession)
                        .build()
                httpClient.newCall(request).execute()
            }
        } catch (e: IllegalStateException) {
        } catch (e: IOException) {
        }
    }

    fun parse(url: String): UrlEntry {
        val baseUrlUri = Uri.parse(baseUrl)
        val urlEntry = UrlEntry()
        val urlRegex = """^(https?:\/\/)?([\w\-\.]*(?:\:\d{2,5})?)?((?:[\w-]*\/)+)?([\w\-\.]+\.\w+)?(\?.*)?$""".toRegex()
        // A roster entry without a scheme is relative to the book, as the roster itself
        // ("$baseUrl/_d/roster.json"): its first segment is a folder, not a host.
        val urlRegexRes = urlRegex.matchEntire(if (url.contains("://")) url else "$baseUrl/$url")?.groups
        // The URL is built by joining the group values in order; if nothing matches, it stays
        // empty.
        var s = ""
        urlRegexRes?.let {
            // Group 0, the whole match, is skipped, and any missing group counts as "".
            it.filterIndexed { index, _ -> index > 0 }.let { groups ->
                groups.map { it?.value ?: "" }
                        .forEachIndexed { counter, g ->
                            s += when (counter) {
                                0 -> {
                                    g.ifEmpty {
                                        baseUrlUri.scheme + "://"
                                    }
                                }
                                1 -> {
                                    g.ifEmpty {
                                        baseUrlUri.host
                                    }
                                }
                                2 -> {
                                    urlEntry.folder = g
                                    g
                                }
                                3 -> {
                                    // The default name "index.html" is stored only in the entry
                                    // and is not added to the URL.
                                    urlEntry.name = g.ifEmpty {
                                        "index.html"
                                    }
                                    g
                                }
                                4 -> g
                                else -> ""
                            }
                        }
            }
        }
        urlEntry.url = s


        return urlEntry
    }
}
