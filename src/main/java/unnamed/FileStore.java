package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Photo files on the device file system (JSR-75 FileConnection), used in photo storage mode 1.
 * Directories are given in the device's own form ("c:///nokia/images" or "c:/nokia/images") or as
 * file:// URLs; "c:///nokia/images" is the URL "file:///c:/nokia/images/" (drive c's root as the
 * device names it).
 */
public final class FileStore {

    private FileStore() {
    }

    /**
     * Device path or URL to a file:// URL, without a trailing slash.
     */
    private static String toUrl(String path) {
        String url;
        if (path.startsWith("file://")) {
            url = path;
        } else {
            // Only a colon after at least one character marks a drive: "c:/nokia/images" gives
            // drive "c" and rest "/nokia/images".
            int colon = path.indexOf(':');
            String drive = "";
            String rest = path;
            if (colon > 0) {
                drive = rootOf(path.substring(0, colon));
                rest = path.substring(colon + 1);
            }
            while (rest.startsWith("/")) {
                rest = rest.substring(1);
            }
            url = "file:///" + drive + rest;
        }
        while (url.endsWith("/") && url.length() > "file:///".length()) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * The file system root for a drive letter: "c:/" on a phone, "c/" where the roots have no
     * colon (as on MicroEmulator).
     */
    private static String rootOf(String drive) {
        Enumeration roots = FileSystemRegistry.listRoots();
        while (roots != null && roots.hasMoreElements()) {
            String root = (String)roots.nextElement();
            // Either root form matches, in any case.
            if (root.equalsIgnoreCase(drive + ":/") || root.equalsIgnoreCase(drive + "/")) {
                return root;
            }
        }
        // With no matching root, the phone form "c:/" is assumed.
        return drive + ":/";
    }

    private static String dirUrl(String dir) {
        // Exactly one slash is added, so a file name can be appended directly.
        return toUrl(dir) + "/";
    }

    /**
     * Bare names of the files in dir whose names start with prefix (any case); an absent directory
     * gives an empty list.
     */
    public static Vector listFiles(String dir, String prefix) throws IOException {
        Vector names = new Vector();
        FileConnection fc = (FileConnection)Connector.open(dirUrl(dir), Connector.READ);
        try {
            if (!fc.exists()) {
                return names;
            }
            // A null prefix matches every file.
            String lowerPrefix = prefix == null ? "" : prefix.toLowerCase();
            for (Enumeration e = fc.list(); e.hasMoreElements();) {
                String name = (String)e.nextElement();
                // FileConnection.list marks subdirectories with a trailing slash; they are
                // skipped.
                if (name.endsWith("/")) {
                    continue;
                }
                if (name.toLowerCase().startsWith(lowerPrefix)) {
                    names.addElement(name);
                }
            }
            return names;
        } finally {
            // Closed on every path, including exceptions passed to the caller.
            fc.close();
        }
    }

    /**
     * True when the file was there and is now deleted.
     */
    public static boolean deleteFile(String dir, String name) {
        FileConnection fc = null;
        try {
            fc = (FileConnection)Connector.open(dirUrl(dir) + name, Connector.READ_WRITE);
            if (!fc.exists()) {
                return false;
            }
            fc.delete();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(fc);
        }
    }

    public static byte[] readFile(String dir, String name) {
        return readFile(dirUrl(dir) + name);
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readFile(String path) {
        FileConnection fc = null;
        DataInputStream in = null;
        try {
            fc = (FileConnection)Connector.open(toUrl(path), Connector.READ);
            // A directory gives null, as a missing file does.
            if (!fc.exists() || fc.isDirectory()) {
                return null;
            }
            // The buffer is sized from fileSize, so readFully fills it exactly or throws.
            byte[] data = new byte[(int)fc.fileSize()];
            in = fc.openDataInputStream();
            in.readFully(data);
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            close(fc);
        }
    }

    /**
     * URL of the first file system root, with a trailing slash (e.g. "file:///c:/").
     */
    public static String getRootPath() {
        Enumeration roots = FileSystemRegistry.listRoots();
        if (roots != null && roots.hasMoreElements()) {
            String root = (String)roots.nextElement();
            while (root.startsWith("/")) {
                root = root.substring(1);
            }
            return "file:///" + root;
        }
        // With no roots listed, drive c is assumed.
        return "file:///c:/";
    }

    /**
     * Writes data as dir/name, making the directories and replacing an older file of that name.
     * Returns null when saved, else the error text.
     */
    public static String saveFile(String dir, String name, byte[] data) {
        FileConnection fc = null;
        OutputStream out = null;
        try {
            // Parents are made first, since create fails when the directory is missing.
            makeDirs(dirUrl(dir));
            fc = (FileConnection)Connector.open(dirUrl(dir) + name, Connector.READ_WRITE);
            if (fc.exists()) {
                // An existing file is emptied first, so a shorter write leaves no old bytes
                // behind.
                fc.truncate(0);
            } else {
                fc.create();
            }
            out = fc.openOutputStream();
            out.write(data);
            out.flush();
            return null;
        } catch (Exception e) {
            // Errors come back as text rather than being thrown.
            return e.toString();
        } finally {
            // The stream is closed before its connection.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            close(fc);
        }
    }

    /**
     * Creates each missing directory of a directory URL below its root ("file:///c:/a/b/").
     */
    private static void makeDirs(String url) throws IOException {
        int start = url.indexOf('/', "file:///".length());
        if (start < 0) {
            return;
        }
        for (int end = url.indexOf('/', start + 1); end > 0; end = url.indexOf('/', end + 1)) {
            FileConnection fc = (FileConnection)Connector.open(url.substring(0, end + 1), Connector.READ_WRITE);
            try {
                if (!fc.exists()) {
                    fc.mkdir();
                }
            } finally {
                fc.close();
            }
        }
    }

    private static void close(FileConnection fc) {
        if (fc != null) {
            try {
                fc.close();
            } catch (IOException e) {
            }
        }
    }
}
