package app.reader.stats;

import com.ralvavan.dp.reader.engine.l_2;

/**
 * Engine logging flag, read once when the class is initialized.
 */
public class DebugFlags {

    public final static boolean ENGINE_LOG = l_2.c;
}
