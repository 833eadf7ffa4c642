// Build step (run by exec-maven-plugin): Maven puts no .aar on a classpath, so this copies each
// AAR's classes.jar into the classes folder and, since AARs ship no R classes, writes each
// library's R from its R.txt and manifest package, with unique ids at 0x7f800000 and above.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

public class UnpackAars {
    public static void main(String[] args) throws IOException {
        // args[0] is the folder that holds the .aar files, and the generated R sources go into its
        // R subfolder; args[1] is the classes folder, which receives both the unpacked classes and
        // the compiled R classes.
        Path out = Paths.get(args[1]), sources = Paths.get(args[0], "R");
        // Keyed by "type/name" across every AAR, so a resource listed by two libraries gets the
        // same id in both R classes. A new key takes 0x7f800000 plus the map's size before it is
        // inserted, so the first key gets 0x7f800000 and the third gets 0x7f800002.
        Map<String, Integer> ids = new HashMap<>();
        List<String> rFiles = new ArrayList<>();
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(Paths.get(args[0]), "*.aar")) {
            for (Path aar : aars) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    ZipEntry classes = zip.getEntry("classes.jar");
                    // classes.jar is a zip nested inside the AAR, so it is read as a stream from
                    // the outer entry rather than being written out first.
                    if (classes != null) unzip(new ZipInputStream(zip.getInputStream(classes)), out);
                    ZipEntry rTxt = zip.getEntry("R.txt");
                    // An AAR without R.txt contributes only its classes and gets no R.
                    if (rTxt == null) continue;
                    String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes());
                    Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    // Without a package attribute there is no package to place R in, so that
                    // library gets no R.
                    if (!pkg.find()) continue;
                    // Sorted by type name, so the nested classes always come out in the same
                    // order.
                    Map<String, StringBuilder> types = new TreeMap<>();
                    for (String line : new String(zip.getInputStream(rTxt).readAllBytes()).split("\n")) {
                        String[] f = line.trim().split(" ");
                        // Only lines of the form "int type name value" are kept. Lines starting
                        // with "int[]", styleable entries and short lines are dropped, and the
                        // listed value is never used because the shared id replaces it.
                        if (f.length < 4 || !f[0].equals("int") || f[1].equals("styleable")) continue;
                        int id = ids.computeIfAbsent(f[1] + "/" + f[2], k -> 0x7f800000 + ids.size());
                        types.computeIfAbsent(f[1], k -> new StringBuilder())
                                .append("public static int ").append(f[2]).append(" = ").append(id).append(";\n");
                    }
                    StringBuilder r = new StringBuilder("package " + pkg.group(1) + ";\npublic final class R {\n");
                    types.forEach((type, fields) -> r.append("public static final class ").append(type).append(" {\n").append(fields).append("}\n"));
                    // The package's dots become folders, so package a.b is written to
                    // R/a/b/R.java.
                    Path file = sources.resolve(pkg.group(1).replace('.', '/')).resolve("R.java");
                    Files.createDirectories(file.getParent());
                    Files.writeString(file, r.append("}\n"));
                    rFiles.add(file.toString());
                }
            }
        }
        List<String> javac = new ArrayList<>(List.of("-d", out.toString()));
        javac.addAll(rFiles);
        // The compiler is only called when at least one R was written. A non-zero result from it
        // exits the process with status 1.
        if (!rFiles.isEmpty() && ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0)
            System.exit(1);
    }

    static void unzip(ZipInputStream in, Path out) throws IOException {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // Directory entries are skipped because each file's parent folders are created as
            // needed. The jar's manifest is not copied into the classes folder.
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            Path target = out.resolve(e.getName());
            Files.createDirectories(target.getParent());
            // Copies the rest of the current entry and overwrites any file an earlier AAR put at
            // the same path.
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
