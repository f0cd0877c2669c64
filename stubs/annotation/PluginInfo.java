// Stand-in for the bridge library's plugin annotation (Capacitor's Android library cannot be had
// here): the name under which the bridge registers a plugin.
package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PluginInfo {
    /**
     * Only a name, while Capacitor's plugin annotation also takes permissions.
     */
    String name();
}
