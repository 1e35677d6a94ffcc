/*
 * Build step (run by Maven's exec plugin as a single-file Java program): what the Android Gradle
 * plugin would do for this Maven build. It unpacks each AAR's classes into target/classes (main) or
 * target/test-classes (test-only AARs), merges the app manifest with the libraries' manifests,
 * builds the resource table with Debian's aapt, writes one R class per library package with the
 * final ids, checks the app's R.java against aapt's ids and tells Robolectric where it all lies.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every method is static and main calls them in a fixed order. The library list from unpack feeds
 * the manifest merge, the aapt call and the R writer, and aapt's R.txt ids feed both the check and
 * the writer.
 */
public class AarTool {
    /**
     * These namespace URIs are matched with getAttributeNS and getNamespaceURI, which give results
     * only because parse builds a namespace-aware DOM.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    static final String TOOLS = "http://schemas.android.com/tools";
    /**
     * Replaces ${applicationId} in library manifests and is handed to Robolectric as the custom
     * package. writeLibraryR skips this one package, since the app keeps its own R.java.
     */
    static final String APP_PACKAGE = "tv.aldezo.fin";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /** One unpacked library: its package, manifest, symbol list and resource folder. */
    record Library(String name, String pkg, Document manifest, String symbols, Path res) {}

    /**
     * Takes the project base folder as its only argument. The merged manifest must exist before
     * aapt reads it with -M, and R.txt is read only after aapt exits with 0.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        List<Library> libraries = new ArrayList<>();
        // Main AARs come first; with no aars/main folder, unpack returns an empty list and no test
        // AAR is skipped.
        libraries.addAll(unpack(target.resolve("aars/main"), target.resolve("classes"), target, List.of()));
        // The test folder holds every AAR; those already unpacked for main are left out.
        List<String> main = libraries.stream().map(Library::name).toList();
        // Test-only libraries still join the list, so their manifests and resources are merged and
        // packaged like the main ones; only their classes go elsewhere.
        libraries.addAll(unpack(target.resolve("aars/test"), target.resolve("test-classes"), target, main));

        Path manifest = target.resolve("merged/AndroidManifest.xml");
        mergeManifest(base.resolve("src/main/AndroidManifest.xml"), libraries, manifest);

        // aapt writes R.java (-J) and R.txt (--output-text-symbols) into this one folder; only
        // R.txt is read back.
        Path symbolsDir = target.resolve("aapt");
        Files.createDirectories(symbolsDir);
        Path apk = target.resolve("resources.ap_");
        // The app's res folder is the first -S, followed by each library's in list order: main
        // AARs sorted, then test AARs sorted.
        List<String> aapt = new ArrayList<>(List.of(
            "aapt", "package", "-f", "--auto-add-overlay", "--no-crunch",
            "-M", manifest.toString(), "-I", FRAMEWORK, "-F", apk.toString(),
            "-J", symbolsDir.toString(), "--output-text-symbols", symbolsDir.toString(),
            "-S", base.resolve("src/main/res").toString()));
        for (Library library : libraries) {
            // A library whose AAR held no res/ entries has res null and adds no -S.
            if (library.res != null) {
                aapt.add("-S");
                aapt.add(library.res.toString());
            }
        }
        // inheritIO sends aapt's own messages to the build output; a non-zero exit stops the build
        // before R.txt, possibly left by an earlier run, is read.
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Keys look like "id foo", values like "0x7f080001" or, for a styleable, the braced array
        // text.
        Map<String, String> ids = readSymbols(Files.readString(symbolsDir.resolve("R.txt")));
        checkAppIds(base.resolve("src/main/java/tv/aldezo/fin/R.java"), ids);
        writeLibraryR(libraries, ids, target.resolve("generated-sources/library-r"));

        // Written under test-classes so it sits on the test classpath at com/android/tools; the
        // paths in it are absolute because base was made absolute.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
            "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /** Unpacks every AAR in [dir]: classes into [classes], resources and metadata under target. */
    static List<Library> unpack(Path dir, Path classes, Path target, List<String> skip) throws Exception {
        // A missing folder yields no libraries rather than an error.
        List<Library> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) return out;
        List<Path> aars;
        try (Stream<Path> files = Files.list(dir)) {
            // Sorting keeps the library order, and with it the -S order and which jar wins a clash
            // of class files, the same on each run.
            aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        Files.createDirectories(classes);
        for (Path aar : aars) {
            // For example, core-1.0.aar gets the name core-1.0 and unpacks its resources to
            // target/aar-res/core-1.0/res.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            if (skip.contains(name)) continue;
            Path res = target.resolve("aar-res/" + name + "/res");
            Document manifest = null;
            String symbols = "";
            boolean hasRes = false;
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String path = e.getName();
                    if (e.isDirectory()) continue;
                    // classes.jar and each jar under libs/ go into the same classes folder, so a
                    // later jar overwrites a same-named file from an earlier one.
                    if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                        extractJar(zip.readAllBytes(), classes);
                    } else if (path.startsWith("res/")) {
                        // substring(4) drops the res/ prefix, so res/values/values.xml becomes
                        // <res>/values/values.xml.
                        Path file = res.resolve(path.substring(4));
                        Files.createDirectories(file.getParent());
                        // readAllBytes reads only the current entry, so the loop carries on with
                        // the next one.
                        byte[] bytes = zip.readAllBytes();
                        // Only values XML is rewritten; layouts, drawables and other files keep
                        // their bytes.
                        if (path.endsWith(".xml") && path.startsWith("res/values")) {
                            bytes = fixValues(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(file, bytes);
                        hasRes = true;
                    } else if (path.equals("AndroidManifest.xml")) {
                        manifest = parse(zip.readAllBytes());
                    } else if (path.equals("R.txt")) {
                        symbols = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
            }
            // pkg is null only when the AAR had no manifest, which keeps the library out of the
            // merge and the R writer. getAttribute gives an empty string, not null, when the
            // package attribute is absent.
            String pkg = manifest == null ? null : manifest.getDocumentElement().getAttribute("package");
            out.add(new Library(name, pkg, manifest, symbols, hasRes ? res : null));
        }
        return out;
    }

    /** Extracts a jar's entries, Kotlin module files included, leaving out signatures and module-info. */
    static void extractJar(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String path = e.getName();
                // The suffix check matches module-info.class at any depth, such as under
                // META-INF/versions. Directory entries need no handling because each file's parent
                // folder is created.
                if (e.isDirectory() || path.endsWith("module-info.class") || path.equals("META-INF/MANIFEST.MF")) continue;
                Path file = classes.resolve(path);
                Files.createDirectories(file.getParent());
                // Files.copy reads only to the end of the current zip entry; REPLACE_EXISTING lets
                // a later jar or a rerun overwrite the file.
                Files.copy(zip, file, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Debian's aapt (Android 10) reads neither aapt2's `<id name=…/>` shorthand nor framework
     * attributes newer than its framework-res, such as android:lStar.
     */
    static String fixValues(String xml) {
        // Its attr parser also misreads comments between an attr and its enum values.
        xml = xml.replaceAll("(?s)<!--.*?-->", "");
        // (?s) lets . match newlines so multi-line comments go too, and .*? ends each match at the
        // first -->. Then, for example, <id name="foo"/> becomes <item type="id" name="foo"/>;
        // only the self-closing form with name as its sole attribute is rewritten.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // Only a bare self-closing <attr name="android:lStar"/> is removed; a form with other
        // attributes or children stays.
        return xml.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
    }

    /**
     * Without namespace awareness, getAttributeNS and getNamespaceURI in the merge and strip steps
     * would find nothing.
     */
    static Document parse(byte[] bytes) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
    }

    /** Adds each library's permissions and application children to the app manifest. */
    static void mergeManifest(Path appManifest, List<Library> libraries, Path out) throws Exception {
        Document app = parse(Files.readAllBytes(appManifest));
        Element root = app.getDocumentElement();
        // Library elements go under the app's first application element, and permissions under its
        // root.
        Element application = (Element) root.getElementsByTagName("application").item(0);
        for (Library library : libraries) {
            if (library.manifest == null) continue;
            Element libRoot = library.manifest.getDocumentElement();
            // Only direct children of the library's root are read, and of those only
            // uses-permission, so other top-level tags are not merged.
            for (Node child = libRoot.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element e && e.getTagName().equals("uses-permission")) {
                    mergeInto(root, e, library.pkg, app);
                }
            }
            NodeList apps = libRoot.getElementsByTagName("application");
            if (apps.getLength() == 0) continue;
            // Every element child of the library's first application is merged; text and comment
            // nodes are passed over.
            for (Node child = apps.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element e) mergeInto(application, e, library.pkg, app);
            }
        }
        // Stripping comes after merging because mergeInto reads tools:node on library elements. It
        // also clears tools attributes from the app's own manifest.
        strip(root);
        Files.createDirectories(out.getParent());
        // A default Transformer copies the DOM unchanged into the bytes written out.
        var transformer = TransformerFactory.newInstance().newTransformer();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(app), new StreamResult(bytes));
        Files.write(out, bytes.toByteArray());
    }

    /** Adds [element] under [parent], or merges its children into an element of the same name. */
    static void mergeInto(Element parent, Element element, String pkg, Document app) {
        // tools:node="remove" keeps this element, and everything under it, out of the merged
        // manifest.
        if ("remove".equals(element.getAttributeNS(TOOLS, "node"))) return;
        // importNode makes a deep copy owned by the app document and leaves the library DOM as it
        // was.
        Element copy = (Element) app.importNode(element, true);
        qualify(copy, pkg);
        // Matching uses the qualified name: with pkg com.lib, a library's .FooService meets the
        // app's com.lib.FooService as one element.
        String name = copy.getAttributeNS(ANDROID, "name");
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Elements without android:name, such as intent-filter, never match and are always
            // appended, so the same filter merged twice appears twice.
            if (n instanceof Element e && e.getTagName().equals(copy.getTagName())
                && !name.isEmpty() && name.equals(e.getAttributeNS(ANDROID, "name"))) {
                // On a match the existing element keeps its own attributes, and only the library's
                // child elements are merged into it, recursively by the same rule.
                for (Node c = copy.getFirstChild(); c != null; ) {
                    Node next = c.getNextSibling();
                    // Each child is imported and qualified again, which changes nothing: names no
                    // longer start with a dot and ${applicationId} is already replaced.
                    if (c instanceof Element ce) mergeInto(e, ce, pkg, app);
                    c = next;
                }
                return;
            }
        }
        parent.appendChild(copy);
    }

    /** Qualifies relative class names and fills in the application id. */
    static void qualify(Element e, String pkg) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            // ${applicationId} is replaced in every attribute of every namespace; for example,
            // android:authorities="${applicationId}.provider" becomes tv.aldezo.fin.provider.
            String v = a.getValue().replace("${applicationId}", APP_PACKAGE);
            // Only android:name is prefixed: with pkg com.lib, .Worker becomes com.lib.Worker, and
            // a name without a leading dot is kept.
            if (ANDROID.equals(a.getNamespaceURI()) && a.getLocalName().equals("name") && v.startsWith(".")) {
                v = pkg + v;
            }
            a.setValue(v);
        }
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element ce) qualify(ce, pkg);
        }
    }

    /** Removes every tools: attribute. */
    static void strip(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        // The loop walks backwards because removing an attribute shifts the later indexes of the
        // live NamedNodeMap.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            // The xmlns:tools declaration lies in the XMLNS namespace rather than TOOLS, so it is
            // matched by its name.
            if (TOOLS.equals(a.getNamespaceURI()) || (a.getName().equals("xmlns:tools"))) e.removeAttributeNode(a);
        }
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element ce) strip(ce);
        }
    }

    /** Maps "type name" to the value text of each line of an R.txt. */
    static Map<String, String> readSymbols(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String line : text.split("\n")) {
            // A line such as "int id foo 0x7f080001" has four parts, and the limit of 4 keeps a
            // styleable's "{ 0x1, 0x2 }" whole as the value. Blank or shorter lines are skipped,
            // and a repeated key keeps its last value.
            String[] parts = line.trim().split(" ", 4);
            if (parts.length == 4) out.put(parts[1] + " " + parts[2], parts[3]);
        }
        return out;
    }

    /** Fails the build when the hand-written R.java names an id that aapt gave another value. */
    static void checkAppIds(Path rJava, Map<String, String> ids) throws IOException {
        String type = null;
        // R.java is read line by line with regexes rather than parsed, so each class header and
        // each field must sit on one line.
        Pattern clazz = Pattern.compile("class (\\w+) \\{");
        // Only decimal int fields match, so hex literals and int[] arrays are not checked.
        Pattern field = Pattern.compile("int (\\w+) = (\\d+);");
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = clazz.matcher(line);
            // The outer class R is passed over, so type names the nested class, such as string,
            // for the fields that follow.
            if (c.find() && !c.group(1).equals("R")) type = c.group(1);
            Matcher f = field.matcher(line);
            if (f.find()) {
                String actual = ids.get(type + " " + f.group(1));
                // Long.decode reads aapt's hex while the field is decimal, so 0x7f080001 and
                // 2131230721 agree. A symbol aapt did not produce fails too, and the message shows
                // null.
                if (actual == null || Long.decode(actual) != Long.parseLong(f.group(2))) {
                    throw new IllegalStateException("R." + type + "." + f.group(1) + " is " + f.group(2) + ", aapt gave " + actual);
                }
            }
        }
    }

    /** Writes one R class per library package, each symbol with the id aapt gave it. */
    static void writeLibraryR(List<Library> libraries, Map<String, String> ids, Path dir) throws IOException {
        // TreeMaps sort packages, types and names, so the generated source is the same on each
        // run. Libraries sharing a package fill one R class.
        Map<String, Map<String, Map<String, String>>> packages = new TreeMap<>();
        for (Library library : libraries) {
            if (library.pkg == null || library.pkg.equals(APP_PACKAGE)) continue;
            var types = packages.computeIfAbsent(library.pkg, k -> new TreeMap<>());
            // The library's own R.txt decides which symbols its R class has and their Java type;
            // the id values come from aapt, replacing whatever the library file holds.
            for (String line : library.symbols.split("\n")) {
                String[] parts = line.trim().split(" ", 4);
                if (parts.length < 3) continue;
                String value = ids.get(parts[1] + " " + parts[2]);
                // A symbol missing from aapt's output is left out rather than given a wrong id.
                if (value == null) continue;
                // The stored value joins the Java type and the id, such as "int 0x7f080001" or
                // "int[] { 0x1, 0x2 }", and is split apart again when writing.
                types.computeIfAbsent(parts[1], k -> new TreeMap<>()).put(parts[2], parts[0] + " " + value);
            }
        }
        for (var pkg : packages.entrySet()) {
            StringBuilder java = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
            for (var type : pkg.getValue().entrySet()) {
                java.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (var symbol : type.getValue().entrySet()) {
                    // Splitting at the first space only keeps an array initializer's spaces,
                    // giving lines such as public static int[] Foo = { 0x1, 0x2 };.
                    String[] typeAndValue = symbol.getValue().split(" ", 2);
                    java.append("    public static ").append(typeAndValue[0]).append(' ')
                        .append(symbol.getKey()).append(" = ").append(typeAndValue[1]).append(";\n");
                }
                java.append("  }\n");
            }
            java.append("}\n");
            // The path follows the package, so androidx.core goes to androidx/core/R.java under
            // dir.
            Path file = dir.resolve(pkg.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java);
        }
    }
}
