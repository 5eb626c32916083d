// Build step run by Maven (exec-maven-plugin, generate-sources): turns the resolved AARs into class
// folders, links the app's and the libraries' resources with Debian's aapt (API 29), writes the R
// classes, the merged manifest and Robolectric's test_config.properties.
// Usage: java tools/Prepare.java <classpath file> <basedir>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * main sets the static fields base, target and frameworkAttrs before anything else runs, and
 * fixXml and mergeManifests read frameworkAttrs. The steps must run in order: unpack every AAR,
 * fix attributes across libraries, rename clashing layouts, merge manifests, link with aapt, then
 * write R classes from aapt's symbols.
 */
public class Prepare {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.misazo.dtv";
    /**
     * Passed to aapt's --extra-packages, so aapt writes an R class with the same ids in each of
     * these packages. main also tests it with a substring contains to skip those packages when
     * writing library R classes.
     */
    static final String R_PACKAGES = "com.misazo.activity:com.misazo.ui:com.misazo.player:com.misazo.sport:com.misazo.setting:com.misazo.livetv";
    static Path base, target;
    static Set<String> frameworkAttrs;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[1]).toAbsolutePath();
        target = base.resolve("target");
        List<Path> aars = new ArrayList<>();
        // The classpath file holds one line of entries separated by the platform path separator.
        // Only .aar entries are used here, and plain jars are left out.
        for (String p : Files.readString(Paths.get(args[0])).trim().split(File.pathSeparator))
            if (p.endsWith(".aar")) aars.add(Paths.get(p));
        Path work = target.resolve("aar");
        Files.createDirectories(work);
        frameworkAttrs = frameworkAttrs();
        List<Path> libRes = new ArrayList<>();
        Map<String, List<Path>> rTxtByPackage = new TreeMap<>();
        List<Path> libManifests = new ArrayList<>();
        for (Path aar : aars) {
            boolean test = aar.toString().contains("/androidx/test/");
            String name = aar.getFileName().toString().replace(".aar", "");
            Path dir = work.resolve(name);
            // The .done marker is written only after unpackAar returns. A finished unpack is
            // skipped on later builds, and an interrupted one runs again.
            if (!Files.exists(dir.resolve(".done"))) {
                unpackAar(aar, dir, target.resolve(test ? "test-classes" : "classes"));
                Files.writeString(dir.resolve(".done"), "");
            }
            if (test) continue;
            if (Files.isDirectory(dir.resolve("res"))) libRes.add(dir.resolve("res"));
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                libManifests.add(manifest);
                Path rTxt = dir.resolve("R.txt");
                // An empty R.txt is skipped. R.txt files are grouped by manifest package because
                // several AARs can share one; writeLibraryR merges them. The TreeMap writes
                // packages in alphabetical order.
                if (Files.exists(rTxt) && Files.size(rTxt) > 0)
                    rTxtByPackage.computeIfAbsent(packageOf(manifest), k -> new ArrayList<>()).add(rTxt);
            }
        }
        // This has to wait until every AAR is unpacked, because a later library's attributes are
        // judged against those of earlier libraries in classpath order.
        dropRedefinedAttrs(libRes);
        Map<String, Map<String, String>> renamed = separateExoPlayerLayouts(work);
        Path merged = mergeManifests(base.resolve("src/main/AndroidManifest.xml"), libManifests);
        Path gen = target.resolve("generated-sources/r");
        Path symbols = target.resolve("aapt");
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        Path apk = target.resolve("resources.ap_");
        // aapt takes the first -S directory as highest priority, so the app's src/main/res comes
        // first and overrides the libraries. --auto-add-overlay lets the later directories add
        // resources the app lacks. -m puts the R sources in package folders under -J.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", merged.toString(), "-I", FRAMEWORK, "-J", gen.toString(),
                "--output-text-symbols", symbols.toString(), "-F", apk.toString(),
                "--extra-packages", R_PACKAGES, "-S", base.resolve("src/main/res").toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        // inheritIO sends aapt's messages to the build output. A nonzero exit stops the build
        // before any R class or config is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // aapt's R.txt holds the ids of the final link, keyed here as "type name".
        Map<String, String> finalIds = readSymbols(symbols.resolve("R.txt"));
        // Any package that aapt already wrote, whether the app's or an extra package, is left out.
        // Every other library package gets its own R class carrying the final ids.
        for (Map.Entry<String, List<Path>> e : rTxtByPackage.entrySet())
            if (!R_PACKAGES.contains(e.getKey()) && !e.getKey().equals(APP_PACKAGE))
                writeLibraryR(gen, e.getKey(), e.getValue(), finalIds, renamed.getOrDefault(e.getKey(), Map.of()));
        // Points the test run at the merged manifest and the linked resources.ap_, and sets
        // com.misazo.activity as the R package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + merged + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=com.misazo.activity\n");
    }

    /**
     * Collects every name that follows "android:attr/" in aapt's dump of the framework APK. Output
     * is read in full before waitFor so the pipe cannot block. The exit code is not checked, and
     * an empty set would make fixXml drop every android: attribute.
     */
    static Set<String> frameworkAttrs() throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        Matcher m = Pattern.compile("android:attr/(\\w+)").matcher(new String(p.getInputStream().readAllBytes()));
        while (m.find()) attrs.add(m.group(1));
        p.waitFor();
        return attrs;
    }

    /**
     * Jars go into the classes folder, and the manifest and R.txt are copied as they are. Files
     * under res/ are copied unless their folder has a -vNN qualifier of 30 or more: values-v31 is
     * skipped, while values-v21 and values-night-v29 are kept. Other entries are ignored.
     */
    static void unpackAar(Path aar, Path dir, Path classes) throws IOException {
        Files.createDirectories(dir);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unpackJar(in, classes); }
                } else if (n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, dir.resolve(n), StandardCopyOption.REPLACE_EXISTING); }
                } else if (n.startsWith("res/")) {
                    // For "res/values-v31/values.xml" this gives "values-v31".
                    String folder = n.split("/")[1];
                    if (Pattern.compile("-v(\\d+)").matcher(folder).results().anyMatch(r -> Integer.parseInt(r.group(1)) >= 30)) continue;
                    Path out = dir.resolve(n);
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    // Only XML is rewritten, so images and other binary files are written byte for
                    // byte.
                    if (n.endsWith(".xml")) data = fixXml(new String(data, StandardCharsets.UTF_8), folder).getBytes(StandardCharsets.UTF_8);
                    Files.write(out, data);
                }
            }
        }
        // Macros are inlined only after the loop, because layouts that use @macro/ must already be
        // on disk.
        Path values = dir.resolve("res/values/values.xml");
        if (Files.exists(values)) inlineMacros(values, dir.resolve("res"));
    }

    /**
     * Module descriptors, multi-release versions and signature files are skipped. A class found in
     * several jars is overwritten by the last one unpacked.
     */
    static void unpackJar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.endsWith("module-info.class") || n.startsWith("META-INF/versions/")
                    || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The rewrites that let aapt v1 (API 29) read a newer library's resources. */
    static String fixXml(String xml, String folder) {
        // Turns <id/> and percentage <dimen> into generic <item> forms.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<dimen name=\"([^\"]+)\">(\\d+%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
        // lStar is declared under the local name android_lStar.
        xml = xml.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
        // Format is stripped from android: attr declarations in either attribute order, so they
        // become plain references to the framework attribute.
        xml = xml.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
        xml = xml.replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1");
        // drop framework attributes that API 29 does not know, as XML attributes and as style items
        Matcher m = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        m.appendTail(sb);
        xml = sb.toString();
        // Style items are handled the same way, but only those whose value is plain text.
        xml = Pattern.compile("<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>").matcher(xml).replaceAll(r ->
                frameworkAttrs.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
        xml = Pattern.compile("<attr name=\"android:(\\w+)\"\\s*/>").matcher(xml).replaceAll(r ->
                frameworkAttrs.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
        if (folder.startsWith("layout")) {
            // an @id/x used before its @+id/x in one layout
            Set<String> declared = new HashSet<>();
            Matcher ids = Pattern.compile("@(\\+?)id/(\\w+)").matcher(xml);
            StringBuilder out = new StringBuilder();
            while (ids.find()) {
                // The first plain @id/x before any @+id/x becomes @+id/x, and every later mention
                // stays as written. For example, layout_below="@id/title" placed above
                // android:id="@+id/title" gets the plus.
                boolean known = !ids.group(1).isEmpty() || declared.contains(ids.group(2));
                declared.add(ids.group(2));
                ids.appendReplacement(out, known ? Matcher.quoteReplacement(ids.group()) : "@+id/" + ids.group(2));
            }
            ids.appendTail(out);
            xml = out.toString();
        }
        return xml;
    }

    static void inlineMacros(Path values, Path res) throws IOException {
        String xml = Files.readString(values);
        Map<String, String> macros = new HashMap<>();
        Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(xml);
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
        if (macros.isEmpty()) return;
        // replaceAll resets the matcher, so every macro definition is removed, not just the ones
        // after the last find.
        xml = m.replaceAll("");
        // Three passes resolve macros that refer to other macros up to three deep.
        for (int i = 0; i < 3; i++)
            for (Map.Entry<String, String> e : macros.entrySet()) xml = xml.replace("@macro/" + e.getKey(), e.getValue());
        // a styleable may name one attribute twice once its macros are gone
        xml = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL).matcher(xml).replaceAll(r -> {
            Set<String> seen = new HashSet<>();
            return Matcher.quoteReplacement(Pattern.compile("<attr name=\"([^\"]+)\"[^>]*/>").matcher(r.group())
                    .replaceAll(a -> seen.add(a.group(1)) ? Matcher.quoteReplacement(a.group()) : ""));
        });
        Files.writeString(values, xml);
        try (Stream<Path> all = Files.walk(res)) {
            for (Path f : all.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(f);
                // Files without @macro/ are not rewritten, and that includes values.xml, which was
                // already written.
                if (!text.contains("@macro/")) continue;
                for (int i = 0; i < 3; i++)
                    for (Map.Entry<String, String> e : macros.entrySet()) text = text.replace("@macro/" + e.getKey(), e.getValue());
                Files.writeString(f, text);
            }
        }
    }

    /** An attribute that an earlier resource folder defines with a format is only referred to by later ones. */
    static void dropRedefinedAttrs(List<Path> resDirs) throws IOException {
        Set<String> defined = new HashSet<>();
        // name must be \w+, so android:foo never matches and framework attributes are left alone.
        Pattern attr = Pattern.compile("<attr\\b([^>]*?)name=\"(\\w+)\"([^>]*?)(/>|>(.*?)</attr>)", Pattern.DOTALL);
        Pattern styleable = Pattern.compile("<declare-styleable.*?</declare-styleable>", Pattern.DOTALL);
        for (Path res : resDirs) {
            Path values = res.resolve("values/values.xml");
            if (!Files.exists(values)) continue;
            String xml = Files.readString(values);
            // The styleable spans and the positions replaceAll reports both come from the
            // unchanged xml, so comparing them is valid.
            List<int[]> inside = styleable.matcher(xml).results().map(r -> new int[]{r.start(), r.end()}).collect(Collectors.toList());
            // Names are added to defined only after the library is finished, so one library that
            // defines a name twice keeps both.
            Set<String> here = new HashSet<>();
            String fixed = attr.matcher(xml).replaceAll(r -> {
                boolean defines = (r.group(1) + r.group(3)).contains("format=") || (r.group(5) != null && r.group(5).contains("<"));
                if (!defines) return Matcher.quoteReplacement(r.group());
                if (!defined.contains(r.group(2))) { here.add(r.group(2)); return Matcher.quoteReplacement(r.group()); }
                boolean inStyleable = inside.stream().anyMatch(i -> i[0] < r.start() && r.start() < i[1]);
                return inStyleable ? "<attr name=\"" + r.group(2) + "\"/>" : "";
            });
            defined.addAll(here);
            if (!fixed.equals(xml)) Files.writeString(values, fixed);
        }
    }

    /**
     * ExoPlayer 2 and Media3 ship layouts of the same names whose views are their own classes. In
     * one resource table the later would inflate the other's classes, so ExoPlayer 2's copies go
     * under an "exo2_" name and ExoPlayer 2's R classes point at them.
     */
    static Map<String, Map<String, String>> separateExoPlayerLayouts(Path work) throws IOException {
        Map<String, Map<String, String>> renamed = new HashMap<>();
        Set<String> media3 = new HashSet<>();
        // Gathers the layout file names of every media3-ui folder.
        try (Stream<Path> dirs = Files.list(work)) {
            for (Path dir : dirs.filter(d -> d.getFileName().toString().startsWith("media3-ui")).collect(Collectors.toList()))
                try (Stream<Path> files = Files.list(dir.resolve("res/layout"))) {
                    files.forEach(f -> media3.add(f.getFileName().toString()));
                }
        }
        Path exo = null;
        try (Stream<Path> dirs = Files.list(work)) {
            // Uses the first exoplayer-ui folder found. Nothing is renamed unless both libraries
            // are present.
            exo = dirs.filter(d -> d.getFileName().toString().startsWith("exoplayer-ui")).findFirst().orElse(null);
        }
        if (exo == null || media3.isEmpty()) return renamed;
        Map<String, String> names = new HashMap<>();
        Path layouts = exo.resolve("res/layout");
        try (Stream<Path> files = Files.list(layouts)) {
            for (Path f : files.collect(Collectors.toList())) {
                String file = f.getFileName().toString();
                // Layouts already moved on an earlier build stay unpacked because of the .done
                // marker. Recording them here gives the same mapping on every run.
                if (file.startsWith("exo2_")) names.put(file.substring(5).replace(".xml", ""), file.replace(".xml", ""));
                if (file.startsWith("exo2_") || !media3.contains(file)) continue;
                names.put(file.replace(".xml", ""), "exo2_" + file.replace(".xml", ""));
                // Only layouts that Media3 also ships are moved. For example, exo_player_view.xml
                // becomes exo2_exo_player_view.xml.
                Files.move(f, layouts.resolve("exo2_" + file), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        try (Stream<Path> all = Files.walk(exo.resolve("res"))) {
            for (Path f : all.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(f);
                // References inside ExoPlayer 2's own resources follow the move.
                String fixed = Pattern.compile("@layout/(\\w+)").matcher(text).replaceAll(r -> "@layout/" + names.getOrDefault(r.group(1), r.group(1)));
                if (!fixed.equals(text)) Files.writeString(f, fixed);
            }
        }
        // The mapping is keyed by ExoPlayer 2's UI package, and writeLibraryR uses it when it
        // looks up that package's layout ids.
        for (String pkg : List.of("com.google.android.exoplayer2.ui")) renamed.put(pkg, names);
        return renamed;
    }

    static String packageOf(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        // The first package attribute found is used, or "" if there is none.
        return m.find() ? m.group(1) : "";
    }

    /**
     * The app's manifest with each library's application children (providers, services, receivers,
     * meta-data). A component that several libraries declare is kept once, with all their meta-data.
     */
    static Path mergeManifests(Path app, List<Path> libs) throws IOException {
        String xml = Files.readString(app);
        Map<String, String> components = new LinkedHashMap<>();
        List<String> others = new ArrayList<>();
        Pattern appBody = Pattern.compile("<application[^>]*?(/>|>(.*?)</application>)", Pattern.DOTALL);
        Pattern child = Pattern.compile("<(activity|activity-alias|provider|service|receiver|meta-data)\\b[^>]*?(/>|>.*?</\\1>)", Pattern.DOTALL);
        Pattern metaData = Pattern.compile("<meta-data\\b[^>]*?/>", Pattern.DOTALL);
        for (Path lib : libs) {
            Matcher a = appBody.matcher(Files.readString(lib));
            // Libraries with no <application> body are skipped, and a self-closing <application/>
            // leaves group 2 null.
            if (!a.find() || a.group(2) == null) continue;
            Matcher c = child.matcher(a.group(2));
            while (c.find()) {
                // Elements marked tools:node="remove" are dropped whole. Other tools: attributes
                // and framework attributes that API 29 lacks are stripped from what is kept.
                String part = c.group().replace("${applicationId}", APP_PACKAGE);
                if (part.contains("tools:node=\"remove\"")) continue;
                part = part.replaceAll("\\s+tools:\\w+=\"[^\"]*\"", "");
                part = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"").matcher(part).replaceAll(r ->
                        frameworkAttrs.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
                Matcher name = Pattern.compile("android:name=\"([^\"]+)\"").matcher(part);
                // Every meta-data element, and any element without android:name, is added once per
                // library to others with no merging.
                if (c.group(1).equals("meta-data") || !name.find()) {
                    others.add(part);
                } else if (!components.containsKey(name.group(1))) {
                    components.put(name.group(1), part);
                } else {
                    String first = components.get(name.group(1));
                    StringBuilder extra = new StringBuilder();
                    Matcher m = metaData.matcher(part);
                    while (m.find()) if (!first.contains(m.group())) extra.append("\n            ").append(m.group());
                    if (extra.length() == 0) continue;
                    String tag = "</" + c.group(1) + ">";
                    // A self-closing <provider .../> is opened to <provider ...>, gets the extra
                    // meta-data, and is closed with </provider>. An element that already has a
                    // closing tag gets the extra before its last closing tag.
                    first = first.endsWith("/>") ? first.substring(0, first.length() - 2) + ">" + extra + "\n        " + tag
                            : first.substring(0, first.lastIndexOf(tag)) + extra + "\n        " + tag;
                    components.put(name.group(1), first);
                }
            }
        }
        StringBuilder children = new StringBuilder();
        for (String part : others) children.append("\n        ").append(part);
        for (String part : components.values()) children.append("\n        ").append(part);
        // The app's manifest needs a literal </application>, or none of the library children are
        // added.
        xml = xml.replace("</application>", children + "\n    </application>");
        Path out = target.resolve("AndroidManifest.xml");
        Files.writeString(out, xml);
        return out;
    }

    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // A limit of 4 keeps a styleable value such as "{ 0x7f010001, 0x7f010002 }" whole in
            // the fourth field.
            String[] f = line.split(" ", 4);
            if (f.length == 4) ids.put(f[1] + " " + f[2], f[3]);
        }
        return ids;
    }

    /** A library's R class: its own names from its R.txt, with the ids of the final link. */
    static void writeLibraryR(Path gen, String pkg, List<Path> rTxts, Map<String, String> finalIds, Map<String, String> renamed) throws IOException {
        Map<String, Map<String, String>> types = new TreeMap<>();
        for (Path rTxt : rTxts)
            for (String line : Files.readAllLines(rTxt)) {
                String[] f = line.split(" ", 4);
                if (f.length < 3) continue;
                boolean array = f[0].equals("int[]");
                // For example, ExoPlayer 2's layout exo_player_view takes the id of "layout
                // exo2_exo_player_view".
                String name = f[1].equals("layout") ? renamed.getOrDefault(f[2], f[2]) : f[2];
                String value = finalIds.getOrDefault(f[1] + " " + name, array ? "{ }" : "0");
                types.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2],
                        (array ? "int[] " : "int ") + f[2] + " = " + (array ? "new int[] " : "") + value);
            }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String>> t : types.entrySet()) {
            src.append("  public static final class ").append(t.getKey()).append(" {\n");
            for (String field : t.getValue().values()) src.append("    public static ").append(field).append(";\n");
            src.append("  }\n");
        }
        // The file goes in the same generated-sources folder as aapt's R classes, in package
        // folders.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src.append("}\n").toString());
    }
}
