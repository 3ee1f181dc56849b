package com.pelbeno.siiopa.velocity;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * The Velocity engine for the app's templates. Templates are loaded by name from the class path,
 * where the .vm files under src/main/resources are packaged.
 */
public class VelocityUtil {

    private static VelocityEngine velocityEngine;

    /**
     * Created and initialised on first use, then shared. Velocity's own logging is off, since its
     * default log file cannot be written on the device.
     */
    public static synchronized VelocityEngine getVelocityEngine() {
        if (velocityEngine == null) {
            VelocityEngine engine = new VelocityEngine();
            engine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
            engine.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
            engine.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
            engine.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
            engine.init();
            velocityEngine = engine;
        }
        return velocityEngine;
    }
}
