/*
 * Copies every entry of the input zip to the output zip, sending the bytes of class entries
 * through rewriteClass on the way. rewriteClass walks the class file's constant pool entry by
 * entry and hands only the text entries to rewrite, which applies the REPLACE pairs in array
 * order. Everything after the constant pool is copied unchanged.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build tool: makes the served kotlin-android-extensions compiler plug-in (built for the embeddable
 * compiler, whose IntelliJ classes live under org/jetbrains/kotlin/com/intellij) load into the plain
 * compiler that kotlin-maven-plugin runs, by rewriting every class file's constant pool strings from
 * org/jetbrains/kotlin/com/intellij/ to com/intellij/ (and the dotted form).
 * Usage: java tools/RewriteJar.java IN.jar OUT.jar
 */
public class RewriteJar {
    private static final String[][] REPLACE = {
        {"org/jetbrains/kotlin/com/intellij/", "com/intellij/"},
        {"org.jetbrains.kotlin.com.intellij.", "com.intellij."},
    };

    public static void main(String[] args) throws IOException {
        try (ZipFile in = new ZipFile(args[0]);
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(Paths.get(args[1])))) {
            Enumeration<? extends ZipEntry> entries = in.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                byte[] data;
                try (InputStream is = in.getInputStream(e)) {
                    data = is.readAllBytes();
                }
                // Entries that are not class files, such as resources and manifests, are copied
                // byte for byte.
                if (e.getName().endsWith(".class")) {
                    data = rewriteClass(data);
                }
                // A fresh entry carrying only the name is used because the rewritten bytes can
                // have a different length. ZipOutputStream then works out the size and CRC from
                // the data actually written, instead of reusing the original entry's values.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    private static String rewrite(String s) {
        for (String[] r : REPLACE) {
            s = s.replace(r[0], r[1]);
        }
        return s;
    }

    private static byte[] rewriteClass(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(data.length);
        DataOutputStream out = new DataOutputStream(bytes);
        // Copies the magic number, then the minor and major version.
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Constant pool indices start at 1, so the pool holds count minus one slots.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    byte[] utf = new byte[in.readUnsignedShort()];
                    in.readFully(utf);
                    // modified UTF-8 and UTF-8 agree on the ASCII parts that are replaced
                    String s = new String(utf, StandardCharsets.ISO_8859_1);
                    // ISO_8859_1 maps each byte to one char and back, so bytes that are not ASCII
                    // survive unchanged. For example,
                    // Lorg/jetbrains/kotlin/com/intellij/psi/PsiElement; becomes
                    // Lcom/intellij/psi/PsiElement;, which is 21 bytes shorter.
                    byte[] rewritten = rewrite(s).getBytes(StandardCharsets.ISO_8859_1);
                    out.writeShort(rewritten.length);
                    out.write(rewritten);
                    break;
                }
                // Each of these tags has a four-byte payload, either a u4 value or two u2 indices.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    // Long and double constants take two pool slots, so one extra index is
                    // skipped.
                    i++;
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                // A method handle holds one kind byte followed by a u2 index.
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                default:
                    throw new IOException("unknown constant pool tag " + tag);
            }
        }
        // The rest of the class refers to the pool only by index. Those indices stay valid because
        // the count and order of entries are kept.
        out.write(in.readAllBytes());
        out.flush();
        return bytes.toByteArray();
    }
}
