/*
 * Prepares Android resources for a Maven build. Each AAR line in aars.txt is unpacked once into
 * its own folder under target/aar; its jars are spread into the class or test-class output, and
 * its res is compiled with aapt2. The app's src/main/res is then compiled fresh and everything is
 * linked twice. The first link only reports the names aapt2 gave each resource, and main matches
 * them against the int fields of the kept R sources to write a stable-ids file. The second link
 * uses that file, writes R sources for the other library packages, and is checked id by id before
 * the Robolectric config is written.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin at generate-sources): Maven puts no AAR on a class path, so this
 * unpacks each AAR listed in target/aars.txt (the AARs' classes into target/classes, test-scope ones into
 * target/test-classes), compiles their resources and src/main/res with Debian's aapt2, links them against
 * framework-res.apk into target/resources.ap_ with the ids that the first commit's R.java files state, writes
 * the R classes of the libraries, and tells Robolectric where the linked resources are.
 */
public class AndroidResources {
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Manifest package of the app. Its R is among KEPT_R, so it is removed from the extra
     * packages, and it is also handed to Robolectric as the custom package.
     */
    static final String APP_PACKAGE = "com.brinorix.games2";
    /** The first commit's R files: they stay the R of their packages, and their ids are pinned. */
    static final String[] KEPT_R = {"com/brinorix/games2/R.java", "androidx/cardview/R.java", "io/upi/payment/R.java"};

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target"), work = target.resolve("aar"), gen = target.resolve("generated-sources/r");
        Files.createDirectories(work);
        // Matches dependency lines shaped group:artifact:aar:version:scope:/absolute/path.aar;
        // groups 1, 2, 4 and 5 are used, and lines that do not match, such as jar dependencies or
        // headers, are skipped.
        Pattern aarLine = Pattern.compile("(\\S+?):(\\S+?):aar:(\\S+?):(\\w+):(/\\S+?\\.aar)");
        List<String> resZips = new ArrayList<>();
        TreeSet<String> packages = new TreeSet<>();
        for (String line : Files.readAllLines(target.resolve("aars.txt"))) {
            Matcher m = aarLine.matcher(line);
            if (!m.find()) continue;
            Path aar = Paths.get(m.group(5));
            // One folder per group and artifact, e.g. target/aar/androidx.cardview_cardview; test
            // scope sends the jars to test-classes, any other scope to classes.
            Path dir = work.resolve(m.group(1) + "_" + m.group(2));
            Path classes = target.resolve(m.group(4).equals("test") ? "test-classes" : "classes");
            // Once the marker exists, unpacking and compiling are skipped on later builds, but
            // res.zip and R.txt below are still read from the folder every run.
            Path done = dir.resolve(".done");
            if (!Files.exists(done)) {
                unzip(Files.newInputStream(aar), dir);
                for (Path jar : jars(dir)) unzip(Files.newInputStream(jar), classes);
                Path res = dir.resolve("res");
                // A res folder with no regular files gets no res.zip, so that AAR adds no -R to
                // either link.
                if (Files.isDirectory(res) && hasFiles(res)) {
                    run("aapt2", "compile", "--dir", res.toString(), "-o", dir.resolve("res.zip").toString());
                }
                // Marker written last: if unzip or aapt2 throws, no marker exists and the next run
                // redoes this AAR from scratch.
                Files.createFile(done);
            }
            if (Files.exists(dir.resolve("res.zip"))) resZips.add(dir.resolve("res.zip").toString());
            Path rTxt = dir.resolve("R.txt");
            // Only AARs with a non-empty R.txt get an R class generated; their manifest package,
            // read with a regex, goes into a sorted set, so duplicates collapse before
            // --extra-packages.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher p = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (p.find()) packages.add(p.group(1));
            }
        }
        Path appZip = work.resolve("app-res.zip");
        // app-res.zip is rebuilt on every run, unlike the library zips, so edits in src/main/res
        // are picked up without clearing markers.
        Files.deleteIfExists(appZip);
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appZip.toString());

        // First link: learn the real names (styles hold dots where R fields hold underscores).
        Path apk = target.resolve("resources.ap_"), ids1 = work.resolve("ids-found.txt"), ids2 = work.resolve("ids-linked.txt");
        link(base, resZips, appZip, apk, "--emit-ids", ids1.toString());
        Map<String, String> realNames = new LinkedHashMap<>();
        // Maps each field key back to aapt2's full name, e.g. pkg:style/A.B is stored under
        // style/A_B; if two packages give the same key, the later line of the file wins.
        for (Map.Entry<String, Integer> e : readIds(ids1).entrySet()) realNames.put(fieldKey(e.getKey()), e.getKey());
        Map<String, Integer> pinned = new LinkedHashMap<>();
        StringBuilder stable = new StringBuilder();
        for (String r : KEPT_R) {
            for (Map.Entry<String, Integer> e : readRFields(base.resolve("src/main/java").resolve(r)).entrySet()) {
                String name = realNames.get(e.getKey());
                // KEPT_R order settles clashes: a name already pinned by an earlier R file keeps
                // that file's id, and fields whose key matched no linked resource are left out.
                if (name == null || pinned.containsKey(name)) continue;
                pinned.put(name, e.getValue());
                // Each line has the form name = 0xhex, which aapt2 reads through --stable-ids.
                stable.append(name).append(" = 0x").append(Integer.toHexString(e.getValue())).append('\n');
            }
        }
        Path stableIds = work.resolve("stable-ids.txt");
        Files.writeString(stableIds, stable);

        // Second link: the same resources with the first commit's ids, and the libraries' R classes.
        deleteTree(gen);
        Files.createDirectories(gen);
        // Packages whose R source is kept are taken out so the second link does not generate
        // another R for them.
        packages.removeIf(p -> p.equals("androidx.cardview") || p.equals("io.upi.payment") || p.equals(APP_PACKAGE));
        link(base, resZips, appZip, apk, "--stable-ids", stableIds.toString(), "--emit-ids", ids2.toString(),
                "--java", gen.toString(), "--extra-packages", String.join(":", packages));
        // --java still writes the R of the manifest package, so any generated copy at a kept path
        // is deleted, leaving one R class per kept package.
        for (String r : KEPT_R) Files.deleteIfExists(gen.resolve(r));
        Map<String, Integer> linked = readIds(ids2);
        int wrong = 0;
        for (Map.Entry<String, Integer> e : pinned.entrySet()) {
            // A pinned name missing from the second link gives null, which fails equals and is
            // counted as differing.
            if (!e.getValue().equals(linked.get(e.getKey()))) {
                System.err.println("id differs: " + e.getKey() + " should be 0x" + Integer.toHexString(e.getValue())
                        + ", linked as " + linked.get(e.getKey()));
                wrong++;
            }
        }
        // Failing here stops the build before resources.ap_ is used with ids that differ from the
        // kept R sources.
        if (wrong > 0) throw new IllegalStateException(wrong + " resource ids differ from the first commit's R");
        System.out.println("resources linked: " + pinned.size() + " ids kept from the first commit's R, "
                + packages.size() + " library R classes");

        // Robolectric reads this file from the test class path to find the manifest, the linked
        // resource APK and the package of R.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n" + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Runs one aapt2 link with the inputs both calls share: the library zips in aars.txt order,
     * then the app zip last. Because -R uses overlay semantics where the last conflicting resource
     * wins, app resources override library ones of the same name; more adds each call's own flags.
     */
    static void link(Path base, List<String> resZips, Path appZip, Path apk, String... more) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("aapt2", "link", "-I", FRAMEWORK_RES,
                "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "--auto-add-overlay", "--no-version-vectors", "--warn-manifest-validation", "-o", apk.toString()));
        for (String zip : resZips) cmd.addAll(List.of("-R", zip));
        cmd.addAll(List.of("-R", appZip.toString()));
        cmd.addAll(List.of(more));
        // Both calls write to the same -o path, so the second link's output replaces the first
        // one's.
        run(cmd.toArray(new String[0]));
    }

    /** "com.brinorix.games2:style/Theme.BrinoRixGames = 0x7f140183" lines, keyed "style/Theme_BrinoRixGames". */
    static Map<String, Integer> readIds(Path file) throws IOException {
        Map<String, Integer> ids = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file)) {
            // Lines without exactly one " = " are skipped. Keys stay the full pkg:type/name text;
            // the value loses its 0x and is read as unsigned hex, so ids at or above 0x80000000 do
            // not throw.
            String[] parts = line.split(" = ");
            if (parts.length == 2) ids.put(parts[0].trim(), Integer.parseUnsignedInt(parts[1].trim().substring(2), 16));
        }
        return ids;
    }

    /**
     * Drops everything up to the first colon (the whole name is kept when there is none) and turns
     * dots into underscores: pkg:style/A.B becomes style/A_B.
     */
    static String fieldKey(String resourceName) {
        return resourceName.substring(resourceName.indexOf(':') + 1).replace('.', '_');
    }

    /** The int fields of an R.java, keyed "type/field"; styleable is left out. */
    static Map<String, Integer> readRFields(Path file) throws IOException {
        Map<String, Integer> fields = new LinkedHashMap<>();
        // One regex walks the file in order: a class header sets the current type, and each
        // following name = number; is stored as type/name. For example "class id {" then "X =
        // 0x7f0a0001;" gives id/X. Fields before the first class line have no type and are
        // ignored, and int[] initialisers never match because their value starts with a brace.
        Matcher m = Pattern.compile("class (\\w+) \\{|(\\w+)\\s*=\\s*(0x[0-9A-Fa-f]+|\\d+)\\s*;").matcher(Files.readString(file));
        String type = null;
        while (m.find()) {
            if (m.group(1) != null) type = m.group(1);
            else if (type != null && !type.equals("styleable")) {
                String v = m.group(3);
                fields.put(type + "/" + m.group(2), v.startsWith("0x") ? Integer.parseUnsignedInt(v.substring(2), 16) : Integer.parseInt(v));
            }
        }
        return fields;
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    /**
     * True if any regular file lies anywhere under dir; a tree of empty folders gives false.
     */
    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /**
     * Copies each file entry under to, skipping folder entries and anything in META-INF/.
     * Files.copy reads the ZipInputStream only up to the end of the current entry, and closing the
     * ZipInputStream also closes in.
     */
    static void unzip(InputStream in, Path to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                // An entry whose normalized path falls outside to, such as ../x, is dropped.
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Reverse-sorted paths put each child before its parent, because a child path extends its
     * parent and sorts after it, so each folder is already empty when it is deleted. A missing dir
     * is a no-op.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted((a, b) -> b.compareTo(a)).toArray(Path[]::new)) Files.delete(p);
        }
    }

    /**
     * Tool output goes straight to the build console; a non-zero exit throws with the full command
     * line, which aborts main.
     */
    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
