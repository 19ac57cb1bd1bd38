/*
 * Saves a single registration model to a fixed file in the app's private files directory with Java
 * serialization, and reads it back. Both methods take the same lock, so within the process a read
 * never overlaps a write.
 */
package com.valvilio.tech.mobile.push

import android.content.Context
import app.logging.Logger
import app.notification.RegistrationModel
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

object RegistrationCache {
    private val logger = Logger(
        RegistrationCache.javaClass.simpleName
    )

    private val lock: Lock = ReentrantLock()
    fun readRegistration(context: Context): RegistrationModel? {
        lock.lock()
        try {
            var data: RegistrationModel? = null
            val file = File(context.filesDir, "register_req_params")
            if (file.exists()) {
                val fis = FileInputStream(file)
                val ois = ObjectInputStream(fis)
                // The cast throws if the file holds another type; any read exception goes to the
                // caller, and the finally block still releases the lock.
                data = ois.readObject() as RegistrationModel
                ois.close()
                fis.close()
                logger.debug("${Thread.currentThread()} : Data has been read from cache.")
            }
            // Returns null when no file has been written yet.
            return data.also {
                logger.debug("data = $it")
            }
        } finally {
            lock.unlock()
        }
    }

    @Throws(IOException::class) fun writeRegistration(context: Context, registrationModel: RegistrationModel) {
        lock.lock()
        try {
            // Opening the stream truncates the file, so only the latest model is kept.
            val fos = FileOutputStream(File(context.filesDir, "register_req_params"))
            val oos = ObjectOutputStream(fos)
            oos.writeObject(registrationModel)
            oos.close()
            fos.close()
            logger.debug("${Thread.currentThread()} : Data has been written into the cache. $registrationModel")
        } finally {
            lock.unlock()
        }
    }
}
