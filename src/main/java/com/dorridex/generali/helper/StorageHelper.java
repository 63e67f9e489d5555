package com.dorridex.generali.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.Logger;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Singleton for file operations under the app's files directory. Many methods accept a folder path
 * that is either relative or already absolute under that root. The root is stripped and then
 * re-added, so with root "/data/files", both "/data/files/media/" and "/media/" resolve to
 * "/data/files/media/".
 */
public class StorageHelper {

    public static StorageHelper instance;
    private static Context context;
    private static String rootPath;

    /*
         * Creates an instance of StorageHelper class
         */
    private StorageHelper() {
    }

    /*
     * Creates/Returns an instance of StorageHelper class
	 */
    public static StorageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StorageHelper();
        }
        // Only the first call creates the instance, but every call replaces the shared context and
        // recomputes the root path. All later operations therefore use the most recent caller's
        // context.
        StorageHelper.context = context;
        rootPath = StorageHelper.context.getFilesDir().toString();
        return instance;
    }

    /**
     * Checks for external storage presence.
     *
     * @return The Boolean flag value, which is true for External Storage present else false.
     */
    public boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks whether external storage is mounted read-only.
     *
     * @return The Boolean flag value, which is true for read-only External Storage else false.
     */
    public boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * Get root Directory path of the Application.
     *
     * @return The root directory path.
     */
    public static String getRootPath() {
        // Null until getInstance has been called at least once.
        return rootPath;
    }

    /**
     * Creates the folder on passed absolute path with passed folder name.
     *
     * @param folderName The name folder to be created
     * @param folderPath The absolute path at which folder to be created.
     * @throws Exception Any exception that might occur during folder creation.
     * @return The java.io.File object related to the passed path.
     */
    public File createFolder(String folderName, String folderPath) throws Exception {
        File folder = null;
        // Names containing the backup folder string, or paths containing "external", are created
        // directly under the external storage root, and folderPath is ignored for them.
        if (folderName.contains(context.getString(R.string.dbbackuppath)) || folderPath.contains("external")) {
            folder = new File(Environment.getExternalStorageDirectory() + File.separator + folderName);
        } else {
            folder = new File(rootPath + folderPath.replace(rootPath, "") + File.separator + folderName);
        }

        if (!folder.isDirectory()) {
            if (folder.mkdirs()) {
                EvidensFramework.logger.logEvent(null, this.getClass().getSimpleName() + ": createFolder", context.getString(R.string.folder_created_successful), "Debug");
            } else {
                EvidensFramework.logger.logEvent(null, this.getClass()
                        .getSimpleName() + ": createFolder", context.getString(R.string.folder_created_unsuccessful), "Debug");
            }
        } else {
            EvidensFramework.logger.logEvent(null, this.getClass()
                    .getSimpleName() + ": createFolder", context.getString(R.string.folder_already_exists), "Debug");
        }
        // The folder is returned even when mkdirs failed; the outcome is only logged, so callers
        // that need the folder must check it themselves.
        return folder;
    }

    /**
     * Deletes the files of the passed path and file names list.
     *
     * @param filePath  The absolute path of the file to be deleted.
     * @param fileNames The list of file names to be deleted
     * @return The Boolean flag value, which is true if all names were handled without an error else false.
     */
    public boolean deleteFiles(String filePath, List<String> fileNames) {
        boolean success = false;
        try {
            // Each name is appended to filePath with no separator, so filePath must end with one.
            // A null list throws here, is caught, and yields false.
            for (int i = 0; i < fileNames.size(); i++) {
                File file = null;
                // Paths starting with the external storage directory are used as given; all others
                // are resolved under the root path.
                if (filePath.startsWith(Environment.getExternalStorageDirectory().toString())) {
                    file = new File(filePath + fileNames.get(i));
                } else {
                    file = new File(rootPath + filePath.replace(rootPath, "") + fileNames.get(i));
                }
                if (file.exists()) {
                    file.delete();
                } else {
                    EvidensFramework.logger.logEvent(null, this.getClass()
                            .getSimpleName() + " : deleteFile", context.getString(R.string.file_not_exist), "Error");
                }
            }
            // Reached after every name is handled, even when a file was missing or delete()
            // returned false. Only an exception gives false, and an empty list gives true.
            success = true;
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), this.getClass()
                    .getSimpleName() + ": deleteFile", null, "Error");
        }
        return success;
    }

    /**
     * Opens an Inputstream with the content of the passed file.
     *
     * @param fileName  The name of the file.
     * @param filePath  The absolute path of the file.
     * @param scheme    Not used.
     * @return The java.io.InputStream for the passed file.
     */
    public InputStream openInputStream(String fileName, String filePath, String scheme) throws Exception {
        // The whole file is read into memory and the file stream is closed before returning, so
        // the caller gets an in-memory stream. The scheme argument is not read, and the length is
        // cast to int.
        File file = new File(rootPath + filePath.replace(rootPath, "") + "/" + fileName);
        FileInputStream inputStream = new FileInputStream(file);
        byte[] bitmapdata = new byte[(int) file.length()];
        inputStream.read(bitmapdata);
        ByteArrayInputStream bos = new ByteArrayInputStream(bitmapdata);
        inputStream.close();

        return bos;
    }

    /**
     * Saves the passed File data to File system.
     *
     * @param fileName  The name of the file.
     * @param filePath  The absolute path of the file.
     * @param fileBytes The byte[] to be stored.
     * @throws Exception Any exception that might occur during file creation.
     * @return The java.io.File object of the saved file.
     */
    public File saveFile(String fileName, String filePath, byte[] fileBytes) throws Exception {
        File file = new File(rootPath + filePath.replace(rootPath, "") + "/" + fileName);
        if (file.exists() == false) {
            file.createNewFile();
        }
        // writeBytes opens the file without append, so any existing content is replaced rather
        // than extended.
        writeBytes(fileBytes, file);
        return file;
    }


    /**
     * Opens the Outputstream of the passed file.
     *
     * @param fileName  The name of the file.
     * @param filePath  The absolute path of the file.
     * @param scheme    The scheme value i.e, where the file is to be searched i.e, Internal or External
     * @return The java.io.OutputStream for the passed file.
     */
    public FileOutputStream openOutputStream(String fileName, String filePath, String scheme) throws IOException {
        File file = null;
        // The scheme is matched by substring, and "internal" is tested first. A scheme matching
        // neither gives a null stream. Unlike most methods here, filePath is not stripped of the
        // root, so it must be relative.
        if (scheme.contains("internal")) {
            file = new File(rootPath + File.separator + filePath + File.separator + fileName);
        } else if (scheme.contains("external")) {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + filePath + File.separator + fileName);
        }

        FileOutputStream fos = null;
        if (file != null) {
            fos = new FileOutputStream(file);
        }
        return fos;
    }

    /**
     * Write the passed byte[] to the passed file.
     *
     * @param fileBytes  The bytes to be stored in file.
     * @param file  The java.io.File object to be used for writing data..
     * @throws IOException The IO exception if any occurs during process.
     */
    public void writeBytes(byte[] fileBytes, File file) throws IOException {
        BufferedOutputStream outputStream = null;
        // Opening without append truncates the file before writing.
        outputStream = new BufferedOutputStream(new FileOutputStream(file));
        try {
            outputStream.write(fileBytes);
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    /**
     * Checks if the file is exist or not in the given file path
     *
     * @param filePath  The Path of the file.
     * @return the boolean flag value
     */
    public boolean fileExists(String filePath) {
        boolean exists = false;
        File file;
        // Any path containing the external storage directory is used as is; everything else is
        // resolved under the root path.
        if (filePath.contains(Environment.getExternalStorageDirectory().toString())) {
            file = new File(filePath);
        } else {
            file = new File(rootPath + filePath.replace(rootPath, ""));
        }
        if (file.exists()) {
            exists = true;
        }
        return exists;
    }

    /**
     * Copies one file to another folder.
     *
     * @param fromPath The source folder, relative to the root path.
     * @param filename The name of the file.
     * @param toPath   The target folder, relative to the root path.
     */
    public void copyFile(String fromPath, String filename, String toPath) {

        String message = "";
        try {
            // Paths and file name are joined directly, so fromPath and toPath must be relative to
            // the root and end with a separator. The root prefix is not stripped here.
            File outputFolder = new File(rootPath + toPath);    //Local folder to save in
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();

            }
            try (InputStream in = new FileInputStream(rootPath + fromPath + filename);
                 OutputStream out = new FileOutputStream(rootPath + toPath + filename)) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            }
            return;
        } catch (FileNotFoundException ex) {
            message = ex.getMessage();
        } catch (Exception ex) {
            message = ex.getMessage();
        }
        // Only reached on failure; the error goes to the log and the caller gets no signal.
        Logger.logInfo("tag", message);
    }

    /**
     * Moves the listed files from one folder to another.
     *
     * @return true if at least one file was moved and no error occurred, else false.
     */
    public boolean moveFiles(String fromPath, List<String> filename, String toPath) {
        boolean success = false;
        try {
            File outputFolder = new File(rootPath + toPath);    //Local folder to save in
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            boolean moved = false;
            // Each file is copied and then its source is deleted. If an exception occurs midway,
            // files already handled stay moved while the method returns false.
            for (int i = 0; i < filename.size(); i++) {

                try (InputStream in = new FileInputStream(rootPath + fromPath + filename.get(i));
                     OutputStream out = new FileOutputStream(rootPath + toPath + filename.get(i))) {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                }
                File file = null;
                file = new File(rootPath + fromPath + filename.get(i));
                file.delete();
                moved = true;
            }
            // An empty list leaves moved false, so nothing to move is reported as failure.
            success = moved;
        } catch (FileNotFoundException ex) {
            EvidensFramework.logger.logEvent(ExceptionFormatter.format(ex), this.getClass()
                    .getSimpleName() + ": checkbox", null, "Error");
        } catch (Exception ex) {
            Logger.logInfo("tag", ex.getMessage());
        }
        return success;
    }


    /**
     * Checks if the file is directory or not in the given file path
     *
     * @param filePath  The Path of the file.
     * @return the boolean flag value
     */
    public boolean isDirectory(String filePath) {
        boolean dir = false;
        File file;
        file = new File(rootPath + filePath.replace(rootPath, ""));
        if (file.exists() && file.isDirectory()) {
            dir = true;
        }
        return dir;
    }

    /**
     * Lists files of the passed directory path using the File filter.
     *
     * @param dirPath  The directory path
     * @param filter The file filter
     * @return The array of java.io.File objects, or null if the directory does not exist.
     */
    public File[] listFiles(String dirPath, FilenameFilter filter) {
        // Returns null when the directory does not exist; a null filter lists every entry.
        File dir = new File(rootPath + dirPath.replace(rootPath, ""));
        File[] lst = null;
        if (filter != null) {
            if (dir.exists()) {
                lst = dir.listFiles(filter);
            } else {
                EvidensFramework.logger.logEvent(null, this.getClass().getSimpleName() + ": listFiles", context.getString(R.string.file_not_exist), "Error");
            }
        } else {
            if (dir.exists()) {
                lst = dir.listFiles();
            } else {
                EvidensFramework.logger.logEvent(null, this.getClass().getSimpleName() + ": listFiles", context.getString(R.string.file_not_exist), "Error");
            }
        }
        return lst;
    }


    public byte[] toJpegBytes(Bitmap bitmap) throws Exception {
        if (bitmap != null) {
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(compressFormat, 100, outstr);
            return outstr.toByteArray();
        } else {
            return null;
        }
    }

    public byte[] toPngBytes(Bitmap bitmap) throws Exception {
        if (bitmap != null) {
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
            // PNG is lossless and the compressor ignores the quality value, so 0 does not reduce
            // image quality.
            bitmap.compress(compressFormat, 0, outstr);
            return outstr.toByteArray();
        } else {
            return null;
        }
    }

    public File createFile(String fileName, String filePath) throws IOException {

        File file = new File(rootPath + filePath.replace(rootPath, "") + File.separator + fileName);

        // A path containing the external storage directory is rebuilt under that directory instead
        // of under the root path.
        if (filePath.contains(Environment.getExternalStorageDirectory().toString())) {
            file = new File(Environment.getExternalStorageDirectory().toString() + filePath.replace(Environment.getExternalStorageDirectory().toString(), "") + File.separator + fileName);
        }

        // Log files always go to external storage
        if ((fileName.startsWith("log_") || fileName.startsWith("UploadLog_")) && fileName.endsWith(".txt")) {
            // For log files, filePath is appended straight to the external root and the name
            // straight to filePath, so filePath must start and end with a separator. Only this
            // branch creates missing parent folders.
            File rootDir = new File(Environment.getExternalStorageDirectory() + filePath);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            file = new File(Environment.getExternalStorageDirectory() + filePath + fileName);
            if (file.exists()) {
                // An existing log file is returned as is, so later writes can add to it.
                return file;
            }
        }
        // createNewFile does nothing if the file already exists; for non-log files, the parent
        // folder must already exist.
        file.createNewFile();
        return file;

    }

    public InputStream openFileInputStream(String fileName, String filePath) throws FileNotFoundException {
        // filePath is not stripped of the root here, so it must be relative.
        File file = new File(rootPath + filePath + "/" + fileName);
        InputStream inputStream = new FileInputStream(file);
        return inputStream;
    }

    public FileOutputStream openFileOutputStream(String fileName, String filePath) throws IOException {
        // filePath is not stripped of the root here, so it must be relative.
        File file = new File(rootPath + File.separator + filePath + File.separator + fileName);
        FileOutputStream fos = new FileOutputStream(file);
        return fos;
    }

    public void deleteRecursive(String newPath) throws Exception {
        File fileOrDirectory = new File(rootPath + newPath.replace(rootPath, ""));
        Logger.logError("DeleteRecursive", "DELETEPREVIOUS TOP" + fileOrDirectory.getPath());
        if (fileOrDirectory.isDirectory()) {
            String[] files = fileOrDirectory.list();
            for (int i = 0; i < files.length; i++) {
                File file = new File(fileOrDirectory, files[i]);
                if (file.isDirectory()) {
                    Logger.logError("DeleteRecursive", "Recursive Call" + file.getPath());
                    // The child's absolute path contains the root path, and that prefix is
                    // stripped again at the start of the recursive call, so the recursion stays
                    // under the root.
                    deleteRecursive(file.getAbsolutePath());
                } else {
                    Logger.logError("DeleteRecursive", "Delete File" + file.getPath());
                    if (!file.delete()) {
                        Logger.logError("DeleteRecursive", "DELETE FAIL");
                    }
                }
            }
        }
        // The directory is deleted last because File.delete fails on a directory that still has
        // entries.
        fileOrDirectory.delete();
    }

    /**
     * Takes a full path with nothing prefixed; a missing file gives false.
     */
    public boolean deleteFile(String pathName) {
        File file = new File(pathName);
        boolean success = false;
        if (file.exists()) {
            success = file.delete();
        }
        return success;
    }

    /**
     * Both arguments are full paths; nothing is prefixed.
     */
    public void renameFile(String oldName, String newName) {
        File oldFile = new File(oldName);
        File newFile = new File(newName);
        oldFile.renameTo(newFile);
    }

    /**
     * Moves copyPath, a copy kept beside keptPath, onto keptPath; equal paths move nothing. Both
     * are full paths.
     */
    public boolean deleteFileCopy(String copyPath, String keptPath) {
        if (copyPath == null || copyPath.equals(keptPath)) {
            return false;
        }
        return new File(copyPath).renameTo(new File(keptPath));
    }

    /**
     * Uploads the listed files of the folder to the app's blob container, each under its folder
     * path and name. The folder is resolved like the others here.
     *
     * @return true if every file was uploaded, else false.
     */
    public Boolean uploadFiles(String folderPath, List<String> fileNames) {
        boolean success = true;
        try {
            CloudBlobContainer container = CloudStorageAccount.parse(context.getString(R.string.storageConnectionStringCloud))
                    .createCloudBlobClient().getContainerReference(context.getString(R.string.containerReference));
            String folder = folderPath.replace(rootPath, "");
            for (String fileName : fileNames) {
                File file = new File(rootPath + folder + fileName);
                String blobName = (folder + fileName).replaceFirst("^/+", "");
                container.getBlockBlobReference(blobName).uploadFromFile(file.getAbsolutePath());
            }
        } catch (Exception ex) {
            success = false;
            EvidensFramework.logger.logEvent(ExceptionFormatter.format(ex), this.getClass()
                    .getSimpleName() + ": uploadFiles", null, "Error");
        }
        return success;
    }
}
