import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Collections;

/**
 * Build tool: runs the served jetifier (com.android.tools.build.jetifier:jetifier-processor) with its
 * default mapping over one AAR that still uses the old support library, so that its classes, layouts
 * and manifest name androidx (android.support.v4.view.ViewCompat becomes androidx.core.view.ViewCompat).
 * Usage: java -cp "target/jetifier/*" tools/Jetify.java IN.aar OUT.aar
 */
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
