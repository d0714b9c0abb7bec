package net.melvivio.droidx3.engine.bengine;

/*
 * STAND-IN for the native scan engine library (the JNI binding BEngineHelper loads with LoadLibrary), which
 * cannot be had. Only the static members BEngineHelper and ScanThread2 call, doing the work in Java:
 * - the pattern file PATTERN_FILE in the engine directory (the app's data folder + the folder given):
 *   4 bytes "BPTN", the version as a little-endian int (yyyymmddNN), then text lines "sha256hex;code;name"
 *   (code below 10 a virus, 10 or more a PUA, 0 safe);
 * - a file matches when the SHA-256 of its content is listed there; ScanPackage answers "name;code", "" when
 *   nothing matched, "E:code;message" on an error (code 2: no valid pattern file);
 * - ScanObjectsThread scans in the background what CountObjects counts (0, 8: the packages handed to
 *   PackageBuild; 4, 7: every file on external storage; else the folders handed to SetFolderList);
 *   GetEngineStatus answers ",done,current path" while it runs, ",E2;message" without a pattern file, and
 *   when done the records "index;path;name;code" one a line, then a last line with the number scanned;
 * - UpdateEngine fetches http://address:port/package/PATTERN_FILE (the address may name its scheme), installs it
 *   and answers the new version, or '*' and the reason;
 * - RootingCheck answers the records "type;path;checker;details;" one a line for each sign of rooting found under
 *   the root folder (system property ROOT_PROPERTY, "/" when unset); RootingCheckEx hands each one to the
 *   listener as (checker, path, key) where the key's low 10 bits hold the type.
 */

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.melvivio.d3o.engine.LogWriter;

public class BEngineJNI {
    public static final String PATTERN_FILE = "bpattern.dat";
    public static final String ROOT_PROPERTY = "droidx.engine.root";
    private static final String MAGIC = "BPTN";

    // type, path under the root folder, checker
    private static final String[][] ROOT_SIGNS = {
            {"1", "system/bin/su", "binary"}, {"1", "system/xbin/su", "binary"}, {"1", "sbin/su", "binary"},
            {"1", "su/bin/su", "binary"}, {"1", "data/local/xbin/su", "binary"}, {"1", "data/local/bin/su", "binary"},
            {"2", "system/app/Superuser.apk", "file"}, {"2", "system/xbin/daemonsu", "file"},
            {"2", "system/xbin/busybox", "file"}, {"3", "data/adb/magisk", "directory"}, {"3", "sbin/.magisk", "directory"}};

    private static File dataDir;
    private static String dataDirPrefix;
    private static File engineDir;
    private static LogWriter listener;
    private static final List<String> packages = new ArrayList<>();
    private static boolean packageListOpen;
    private static final List<String> folders = new ArrayList<>();
    private static Scan scan;

    public static boolean LoadLibrary(Context context) {
        dataDir = new File(context.getApplicationInfo().dataDir);
        engineDir = dataDir;
        return dataDir.isDirectory() || dataDir.mkdirs();
    }

    /** The folder that holds the apps' data folders; kept only, as LoadLibrary's context names the app's own. */
    public static void SetDataDirPreFix(String prefix) {
        dataDirPrefix = prefix;
    }

    public static String GetVersion(String dir, int slot) {
        engineDir = new File(dataDir, dir);
        int version = readVersion(new File(engineDir, PATTERN_FILE));
        return version > 0 ? String.valueOf(version) : "";
    }

    public static int MeasurePatternSize(int slot) {
        return (int) new File(engineDir, PATTERN_FILE).length();
    }

    public static String UpdateEngine(BEngineHelper helper, String packageName, String address, int port, String dir,
                                      int timeoutSeconds, String customerLog) {
        engineDir = new File(dataDir, dir);
        try {
            int scheme = address.indexOf("://");
            HttpURLConnection conn = (HttpURLConnection) new URL(scheme < 0 ? "http" : address.substring(0, scheme),
                    address.substring(scheme < 0 ? 0 : scheme + 3), port, "/" + packageName + "/" + PATTERN_FILE).openConnection();
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            conn.setRequestProperty("User-Agent", customerLog);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "*" + conn.getResponseCode();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                copy(in, body);
            }
            File tmp = new File(engineDir, PATTERN_FILE + ".new");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(body.toByteArray());
            }
            int version = readVersion(tmp);
            if (version <= 0 || !tmp.renameTo(new File(engineDir, PATTERN_FILE))) {
                tmp.delete();
                return "*invalid pattern file";
            }
            return String.valueOf(version);
        } catch (IOException e) {
            return "*" + e;
        }
    }

    public static String ScanPackage(String path, int actionType) {
        HashMap<String, String[]> patterns = loadPatterns();
        if (patterns == null) return "E:2;no valid pattern file";
        try {
            String[] hit = patterns.get(sha256(new File(path)));
            return hit == null ? "" : hit[1] + ";" + hit[0];
        } catch (IOException e) {
            return "E:1;" + e.getMessage();
        }
    }

    /** Collects the installed packages' records "...name,sourceDir,..."; a record without a comma opens or closes the list. */
    public static void PackageBuild(int withReceivers, String record) {
        if (record.indexOf(',') >= 0) {
            packages.add(record.split(",")[1]);
        } else if (!packageListOpen) {
            packages.clear();
            packageListOpen = true;
        } else {
            packageListOpen = false;
        }
    }

    public static void SetFolderList(String list) {
        folders.clear();
        for (String folder : list.split("\n")) {
            if (folder.length() > 0) folders.add(folder);
        }
    }

    public static String CountObjects(int level) {
        return String.valueOf(targets(level).size());
    }

    public static int ScanObjectsThread(int level, int threads) {
        if (scan != null) scan.stopped = true;
        scan = new Scan(targets(level), loadPatterns());
        scan.start();
        return 0;
    }

    public static String GetEngineStatus(int stop) {
        Scan s = scan;
        if (s == null) return "";
        if (stop == 1) s.stopped = true;
        if (s.patterns == null) return ",E2;no valid pattern file";
        if (s.isAlive()) return "," + s.done + "," + s.current;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.found.size(); i++) {
            sb.append(i).append(';').append(s.found.get(i)).append('\n');
        }
        return sb.append(s.done).toString();
    }

    public static void setListener(LogWriter writer) {
        listener = writer;
    }

    public static String RootingCheck(Context context, int slot) {
        StringBuilder sb = new StringBuilder();
        for (String[] sign : rootingSigns()) {
            sb.append(sign[0]).append(';').append(sign[1]).append(';').append(sign[2]).append(';').append(sign[3]).append(";\n");
        }
        return sb.toString();
    }

    public static int RootingCheckEx(int slot) {
        List<String[]> signs = rootingSigns();
        for (int i = 0; i < signs.size(); i++) {
            String[] sign = signs.get(i);
            listener.write(sign[2], sign[1].getBytes(StandardCharsets.UTF_8), ((long) (i + 1) << 10) | Integer.parseInt(sign[0]));
        }
        return signs.size();
    }

    // type, path, checker, details of each sign found
    private static List<String[]> rootingSigns() {
        File root = new File(System.getProperty(ROOT_PROPERTY, "/"));
        List<String[]> found = new ArrayList<>();
        for (String[] sign : ROOT_SIGNS) {
            File f = new File(root, sign[1]);
            if (sign[0].equals("3") ? f.isDirectory() : f.isFile()) {
                String[] entries = f.list();
                String details = sign[0].equals("1") ? (f.canExecute() ? "executable" : "not executable")
                        : sign[0].equals("2") ? f.length() + " bytes" : (entries == null ? 0 : entries.length) + " entries";
                found.add(new String[]{sign[0], f.getPath(), sign[2], details});
            }
        }
        return found;
    }

    private static List<File> targets(int level) {
        List<File> files = new ArrayList<>();
        if (level == 0 || level == 8) {
            for (String p : packages) files.add(new File(p));
        } else if (level == 4 || level == 7) {
            walk(Environment.getExternalStorageDirectory(), files);
        } else {
            for (String folder : folders) walk(new File(folder), files);
        }
        return files;
    }

    private static void walk(File f, List<File> out) {
        File[] children = f.listFiles();
        if (children == null) {
            if (f.isFile()) out.add(f);
            return;
        }
        for (File child : children) walk(child, out);
    }

    private static int readVersion(File pattern) {
        byte[] head = new byte[8];
        try (InputStream in = new FileInputStream(pattern)) {
            if (in.read(head) != 8 || !new String(head, 0, 4, StandardCharsets.US_ASCII).equals(MAGIC)) return 0;
        } catch (IOException e) {
            return 0;
        }
        return ByteBuffer.wrap(head, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    // sha256 -> {code, name}; null without a valid pattern file
    private static HashMap<String, String[]> loadPatterns() {
        File file = new File(engineDir, PATTERN_FILE);
        if (readVersion(file) <= 0) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, bytes);
        } catch (IOException e) {
            return null;
        }
        HashMap<String, String[]> patterns = new HashMap<>();
        for (String line : new String(bytes.toByteArray(), 8, bytes.size() - 8, StandardCharsets.UTF_8).split("\n")) {
            String[] f = line.split(";", 3);
            if (f.length == 3) patterns.put(f[0].trim().toLowerCase(), new String[]{f[1].trim(), f[2].trim()});
        }
        return patterns;
    }

    private static String sha256(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    /** The engine's own scanning thread for ScanObjectsThread. */
    private static class Scan extends Thread {
        final List<File> targets;
        final HashMap<String, String[]> patterns;
        final List<String> found = new ArrayList<>();
        volatile boolean stopped;
        volatile int done;
        volatile String current = "";

        Scan(List<File> targets, HashMap<String, String[]> patterns) {
            this.targets = targets;
            this.patterns = patterns;
            setDaemon(true);
        }

        @Override
        public void run() {
            if (patterns == null) return;
            for (File f : targets) {
                if (stopped) return;
                current = f.getPath();
                try {
                    String[] hit = patterns.get(sha256(f));
                    if (hit != null) found.add(f.getPath() + ";" + hit[1] + ";" + hit[0]);
                } catch (IOException e) {
                    // unreadable: counted, not matched
                }
                done++;
            }
        }
    }
}
