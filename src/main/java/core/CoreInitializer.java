package core;

import android.content.Context;

import com.alvaza.AlvaZa;
import com.alvaza.exception.InitializeException;

/**
 * Readies the engine core for views made before the SDK was initialised.
 */
public class CoreInitializer {
    public static void initialize(Context context) throws InitializeException {
        if (context == null) {
            throw new InitializeException("No context");
        }
        AlvaZa.initCore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
