/*
 * Adds file helpers on top of java.io.File: forced or parent-creating file creation, a
 * write-to-temporary-then-rename step, a per-path in-process lock, and Java serialization caching.
 * Locks live in the shared companion map keyed by absolute path, so every instance naming the same
 * path contends on one entry. persistResult chains readObject and saveObject to compute a value
 * once and reuse it from disk.
 */
package com.ralvavan.io

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

public open class FileExt(pathname: String) : File(pathname) {
    // one lock per absolute path, shared by all instances
    public companion object ConcurrentMap : ConcurrentHashMap<String, Lock>()

    public fun createNewFileForce() {
        deleteIfExists()
        createNewFileWithParent()
    }

    /**
     * Creates missing parent directories first, because createNewFile fails when the parent is
     * absent; it returns false if the file already existed.
     */
    public fun createNewFileWithParent(): Boolean {
        if (!exists() && !parentFile.exists()) {
            parentFile.mkdirs()
        }
        return super.createNewFile()
    }

    // writes into a temporary sibling file and renames it into place on success
    public fun useTmp(process: (tmp: FileExt) -> Unit) {
        // An existing target counts as done, so process is not run again.
        if (exists()) return
        val tmp = try {
            // The temporary file sits beside the target, e.g. /data/x.bin gives /data/x.bin_tmp.
            FileExt(absolutePath + "_tmp")
        } catch (e: Exception) {
            deleteIfExists()
            throw e
        }
        try {
            tmp.createNewFileForce()
            process(tmp)
            tmp.renameTo(this)
        } catch (e: Exception) {
            // A failed step deletes the target so no partial result is left behind; finally
            // removes the temporary file in every case.
            deleteIfExists()
            throw e
        } finally {
            tmp.deleteIfExists()
        }
    }

    public fun lock(process: (FileExt) -> Unit) {
        try {
            val path: String = absolutePath
            var lock: Lock? = null
            while (lock == null) {
                lock = ConcurrentMap[path]
                if (lock == null) {
                    lock = ReentrantLock()
                    // putIfAbsent returns the lock another thread stored first, so racing callers
                    // converge on one lock.
                    val existingLock = ConcurrentMap.putIfAbsent(path, lock)
                    lock = existingLock ?: lock
                }
                lock!!.lock()
                // The holder removed this lock's entry while this thread waited on it: a later
                // caller may hold the path's current lock, so wait on that one instead.
                if (ConcurrentMap[path] !== lock) {
                    lock.unlock()
                    lock = null
                }
            }
            try {
                process(this)
            } finally {
                // Removed while still held, so a waiter that gets this lock sees its entry gone.
                ConcurrentMap.remove(path)
                lock!!.unlock()
            }
        } catch (e: Exception) {
            // The stack trace is printed and the same exception is rethrown, so callers still see
            // the failure.
            e.printStackTrace()
            throw e
        }
    }

    public fun mkdirsIfNotExists(): Boolean {
        return if (!exists()) mkdirs() else false
    }

    public fun createNewFileIfNotExists(): Boolean {
        return if (!exists()) createNewFile() else false
    }

    public fun deleteIfExists() {
        if (exists()) {
            delete()
        }
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    public fun <T> persistResult(process: () -> T): T {
        // A null here means either no file yet or a stored null, and both lead to recomputing and
        // saving the value.
        var result = readObject<T>()
        if (result == null) {
            result = process()
            saveObject(result)
        }
        if (result == null) throw IOException("Can not deserialize object.")
        return result
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    public fun <T> readObject(): T? {
        if (exists()) {
            ObjectInputStream(BufferedInputStream(inputStream())).use { obj ->
                @Suppress("UNCHECKED_CAST")
                return obj.readObject() as T?
            }
        }
        return null
    }

    @Throws(IOException::class)
    public fun <T> saveObject(obj: T) {
        // Ensures parent directories exist; outputStream then overwrites any previous contents.
        createNewFileWithParent()
        ObjectOutputStream(BufferedOutputStream(outputStream())).use { ObjectOutputStream ->
            ObjectOutputStream.writeObject(obj)
        }
    }
}
