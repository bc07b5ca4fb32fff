// Build step run by maven-antrun-plugin in generate-sources (see pom.xml):
// unpacks the AAR libraries (classes into the class path, res and assets for aapt), rewrites the
// pre-AndroidX ones with jetifier, builds the asset dmsapollo.db from src/main/db/schema.sql, runs
// Debian's aapt to make R and the resource table, and writes Robolectric's test_config.properties.
// Arguments: project dir, framework-res.apk, build dir, the AARs (path-separator list).

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Keeps the output paths in static fields that main sets first, because unpack and copyTree read
 * classes and assets directly.
 */
public class PrepareAndroid {
    static Path base, out, classes, aarDir, assets;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        Path frameworkRes = Paths.get(args[1]);
        out = Paths.get(args[2]);
        List<String> aars = new ArrayList<>();
        // Blank entries are dropped, so an empty argument or a trailing separator gives no AARs.
        // Sorting makes the stamp text independent of argument order: both "b.aar:a.aar" and
        // "a.aar:b.aar" reuse the same earlier unpack.
        for (String a : args[3].split(File.pathSeparator)) if (!a.isBlank()) aars.add(a);
        Collections.sort(aars);
        classes = out.resolve("classes");
        aarDir = out.resolve("aar");
        assets = out.resolve("merged-assets");

        Path stamp = aarDir.resolve("stamp");
        String list = String.join("\n", aars);
        List<String> packages = new ArrayList<>();
        List<String> resDirs = new ArrayList<>();
        // The earlier unpack is reused only when the stamp holds exactly this sorted list and the
        // classes directory still exists. Otherwise the aar directory is deleted and rebuilt.
        if (Files.exists(stamp) && Files.readString(stamp).equals(list) && Files.isDirectory(classes)) {
            for (String line : Files.readAllLines(aarDir.resolve("packages"))) {
                // Each packages line is "pkg resDir", split at the first space only, so a res path
                // that contains spaces comes back whole in p[1].
                String[] p = line.split(" ", 2);
                packages.add(p[0]);
                resDirs.add(p[1]);
            }
        } else {
            deleteTree(aarDir);
            Files.createDirectories(aarDir);
            Files.createDirectories(classes);
            StringBuilder pk = new StringBuilder();
            for (String a : aars) {
                File aar = new File(a);
                String name = aar.getName().replaceAll("\\.aar$", "");
                // name is taken before the swap, so the res folder keeps the original AAR name
                // even though unpack then reads the "jetified-" copy.
                if (isPreAndroidX(aar)) aar = jetify(aar, aarDir.resolve("jetified-" + aar.getName()).toFile());
                Path res = aarDir.resolve(name).resolve("res");
                String pkg = unpack(aar, res);
                // An AAR with no manifest package or no res directory still adds its classes and
                // assets, but it never becomes an aapt -S directory or an extra package.
                if (pkg != null && Files.isDirectory(res)) {
                    packages.add(pkg);
                    resDirs.add(res.toString());
                    pk.append(pkg).append(' ').append(res).append('\n');
                }
            }
            Files.writeString(aarDir.resolve("packages"), pk.toString());
            // The stamp is written last, after packages, so an interrupted run leaves no matching
            // stamp and the next run rebuilds.
            Files.writeString(stamp, list);
        }

        // Runs after the AAR assets were unpacked into the same directory, so a project asset
        // replaces a library asset with the same path.
        copyTree(base.resolve("src/main/assets"), assets);
        Path schema = base.resolve("src/main/db/schema.sql");
        // The database lands in merged-assets, so aapt packs it through -A like any other asset.
        if (Files.exists(schema)) buildDatabase(schema, assets.resolve("dmsapollo.db"));

        Path rOut = out.resolve("generated-sources/r");
        // Cleared each run so that R sources for packages no longer in the AAR list are not left
        // behind.
        deleteTree(rOut);
        Files.createDirectories(rOut);
        Path apk = out.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes.toString()));
        for (String dir : List.of("src/main/res", "stubs/res")) {
            if (Files.isDirectory(base.resolve(dir))) Collections.addAll(cmd, "-S", base.resolve(dir).toString());
        }
        for (String r : resDirs) Collections.addAll(cmd, "-S", r);
        Collections.addAll(cmd, "-A", assets.toString(), "-J", rOut.toString(), "-F", apk.toString());
        // LinkedHashSet drops duplicate packages and keeps first-seen order. The app package is
        // removed here because it is also set below as android_custom_package. The rest are joined
        // with ':', e.g. "a.b:c.d".
        List<String> extra = new ArrayList<>(new LinkedHashSet<>(packages));
        extra.remove("com.evroro.dmsapollo");
        if (!extra.isEmpty()) Collections.addAll(cmd, "--extra-packages", String.join(":", extra));
        // inheritIO sends aapt's output to the build log, and any nonzero exit stops the step
        // before the properties file is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // The file is placed under test-classes so it sits on the test class path at
        // com/android/tools/test_config.properties.
        Path config = out.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        props.setProperty("android_resource_apk", apk.toString());
        props.setProperty("android_merged_assets", assets.toString());
        props.setProperty("android_merged_manifest", base.resolve("src/main/AndroidManifest.xml").toString());
        props.setProperty("android_custom_package", "com.evroro.dmsapollo");
        try (Writer w = Files.newBufferedWriter(config)) {
            props.store(w, null);
        }
    }

    /** An AAR whose classes still name the support library and not AndroidX. */
    static boolean isPreAndroidX(File aar) throws IOException {
        // The first pass looks at entry names only. If some android/support/ class is defined, the
        // AAR counts as pre-AndroidX only when it defines no androidx/ class. An AAR without
        // classes.jar is never jetified.
        try (ZipFile zip = new ZipFile(aar)) {
            ZipEntry e = zip.getEntry("classes.jar");
            if (e == null) return false;
            boolean support = false, androidx = false;
            try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) {
                for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                    if (c.getName().startsWith("android/support/")) support = true;
                    if (c.getName().startsWith("androidx/")) androidx = true;
                }
            }
            if (support) return !androidx;
            // classes that refer to support names without defining them
            try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) {
                // Class names in the constant pool are stored with slashes, and for these ASCII
                // characters the stored bytes equal the ISO-8859-1 bytes.
                byte[] needle = "android/support/".getBytes(StandardCharsets.ISO_8859_1);
                for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                    if (c.getName().endsWith(".class") && contains(in.readAllBytes(), needle)) return true;
                }
            }
            return false;
        }
    }

    /**
     * Plain byte-by-byte search that tries every start offset. For example, a 16-byte needle in
     * 100 bytes of data tries i from 0 to 84. An empty needle matches at once.
     */
    static boolean contains(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= data.length; i++) {
            for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }

    /**
     * Uses jetifier's bundled default config and writes the rewritten archive to the target file.
     * The target is returned so the caller unpacks it in place of the original.
     */
    static File jetify(File from, File to) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(Set.of(new FileMapping(from, to)), true, false);
        return to;
    }

    /** Unpacks classes and libs into the class path, res into resDir, assets; returns the manifest package. */
    static String unpack(File aar, Path resDir) throws IOException {
        // pkg stays null when the AAR has no AndroidManifest.xml or its manifest has no package
        // attribute.
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                            if (c.isDirectory() || c.getName().startsWith("META-INF/")) continue;
                            Path t = classes.resolve(c.getName());
                            Files.createDirectories(t.getParent());
                            Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (n.startsWith("res/")) {
                    // substring(4) strips "res/", so res/layout/a.xml becomes resDir/layout/a.xml.
                    Path t = resDir.resolve(n.substring(4));
                    Files.createDirectories(t.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    if (n.startsWith("res/values") && n.endsWith(".xml")) {
                        String s = new String(data, StandardCharsets.UTF_8);
                        // In values files, <id name="x"/> becomes <item type="id" name="x"/>,
                        // keeping the original whitespace through $1, and any closing </id>
                        // becomes </item>.
                        s = s.replaceAll("<id(\\s+)name=", "<item type=\"id\"$1name=").replace("</id>", "</item>");
                        data = s.getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(t, data);
                } else if (n.startsWith("assets/")) {
                    // substring(7) strips "assets/", so assets/fonts/a.ttf becomes
                    // merged-assets/fonts/a.ttf.
                    Path t = assets.resolve(n.substring(7));
                    Files.createDirectories(t.getParent());
                    Files.copy(zip.getInputStream(e), t, StandardCopyOption.REPLACE_EXISTING);
                } else if (n.equals("AndroidManifest.xml")) {
                    // Only the first package="..." attribute found in the manifest text is used.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                }
            }
        }
        return pkg;
    }

    /** Runs the schema's statements (each ends with ';' at the end of a line) into a new database file. */
    static void buildDatabase(Path schema, Path db) throws Exception {
        Files.createDirectories(db.getParent());
        // The old file is deleted so each run starts from an empty database instead of adding to
        // tables left by an earlier run.
        Files.deleteIfExists(db);
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement s = c.createStatement()) {
            StringBuilder sql = new StringBuilder();
            for (String line : Files.readAllLines(schema)) {
                // Only lines whose trimmed text starts with -- are skipped. A comment after SQL on
                // the same line stays in the statement.
                if (line.trim().startsWith("--")) continue;
                sql.append(line).append('\n');
                // For example, a CREATE TABLE written over five lines is sent once, at the line
                // ending with ");".
                if (line.trim().endsWith(";")) {
                    s.execute(sql.toString());
                    sql.setLength(0);
                }
            }
            // Text after the last line ending in ';' still runs, as one final statement.
            if (!sql.toString().isBlank()) s.execute(sql.toString());
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        Files.createDirectories(to);
        if (!Files.isDirectory(from)) return;
        try (var walk = Files.walk(from)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                // relativize then toString lets the target resolve against another file system.
                // The walk visits a directory before its contents, so parents exist before files
                // are copied.
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            // Reverse order puts a child path before its parent, so directories are emptied before
            // they are deleted. Failed deletes are ignored.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
