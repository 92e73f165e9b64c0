import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

/**
 * Build tool: writes the running JDK's classes of the given modules into one jar, for a JDK 8
 * style home (jre/lib/rt.jar) that the Kotlin compile of src/main/java uses (-jdk-home). That
 * compile reads class files the old way (nested classes of the AARs unpacked into target/classes),
 * and with the JDK's modules it then refuses Java members of mapped types such as
 * Throwable.printStackTrace ("module java.base does not export package kotlin"); classes from a
 * plain jar have no module.
 * Usage: java tools/JdkClasses.java OUT.jar MODULE...
 */
public class JdkClasses {
    public static void main(String[] args) throws Exception {
        FileSystem jrt = FileSystems.getFileSystem(URI.create("jrt:/"));
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(args[0]))) {
            for (int i = 1; i < args.length; i++) {
                Path root = jrt.getPath("/modules", args[i]);
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) files::iterator) {
                        String name = root.relativize(p).toString();
                        if (!name.endsWith(".class") || name.equals("module-info.class")) {
                            continue;
                        }
                        out.putNextEntry(new JarEntry(name));
                        out.write(Files.readAllBytes(p));
                        out.closeEntry();
                    }
                }
            }
        }
    }
}
