/*
 * Downloads the media zips of one record from an Azure blob container and unpacks them into the
 * user's media folders on a background executor. downloadMediaZip submits a
 * DownloadMediaZipThread; its run method checks the network, calls downloadMedia to fetch one zip
 * per entry in mediaFolders into appfolder/userId/recordId/<folder>, then calls unzipAndMoveMedia,
 * which extracts each zip with unzipMedia, deletes the download folder and sorts images into
 * marked and unmarked subfolders. markRecordStatus then writes the outcome to the case response
 * table and broadcasts a refresh. filesDir is set by the thread's constructor and read by every
 * later step; lastError is static and so is shared by all instances.
 */
package com.dorridex.generali.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import org.apache.poi.ss.formula.eval.NotImplementedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MediaZipDownloader {

    /**
     * This order drives both the download loop and the unzip loop; the lowercase names are used
     * both as blob path segments and as local download folder names.
     */
    String[] mediaFolders = {"images", "audio", "video", "Signatures"};
    /**
     * Static, so it holds whichever failure was written last across every instance and thread.
     */
    private static String lastError = "";
    /**
     * Set when a thread is constructed and concatenated in front of appfolder-based paths to form
     * the java.io.File paths used for existence checks and extraction.
     */
    File filesDir = null;

    /**
     * Carries one record's download for one user through download, extraction and status update.
     */
    private class DownloadMediaZipThread implements Runnable
    {
        Context context;
        String recordId;
        String userId;

        public DownloadMediaZipThread(Context _context, String _recordId, String _userId)
        {
            this.context = _context;
            this.recordId = _recordId;
            this.userId = _userId;
            filesDir = context.getFilesDir();
        }

        /**
         * Called with 1 after a successful extraction and with 0 otherwise; the status column is
         * set to 6 in both cases. The broadcast carries fromFragment "rejected" so that receivers
         * of the case action can refresh.
         */
        private void markRecordStatus(int status)
        {
            DatabaseQueries databaseQueries = new DatabaseQueries(context);
            ContentValues values = new ContentValues();
            values.put(DbSchema.caseResponseIsMediaDownloadedForRejected, status);
            values.put(DbSchema.caseResponseStatus, 6);
            databaseQueries.updateTable(DbSchema.caseResponseTable, userId, DbSchema.caseResponseTabReference, values);
            Intent intent = new Intent();
            intent.putExtra("fromFragment", "rejected");
            intent.setAction(context.getResources().getString(R.string.broadforcase));
            context.sendBroadcast(intent);
        }

        /**
         * Acts only on paths containing "Images", splitting the extracted files into the marked
         * and unmarked subfolders under appfolder/userId/Images.
         */
        private void moveImagesToFolders(String mediaFolderPath)
        {
            File mediaDir = new File(filesDir + mediaFolderPath);

            if(mediaFolderPath.contains("Images"))
            {
                String imageFolderPath = context.getString(R.string.appfolder) + userId + File.separator + "Images";
                if (mediaDir.exists() && mediaDir.isDirectory())
                {
                    List<String> imageFiles = new ArrayList<>();
                    imageFiles = Arrays.asList
                            (mediaDir.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    // "markedImage_" is also a substring of "unmarkedImage_", so a
                                    // file named unmarkedImage_1.jpg would match without the
                                    // second clause.
                                    return name.contains("markedImage_") &&
                                            !(name.contains("unmarkedImage_"));
                                }
                            }));
                    // moveFiles is skipped when nothing matches.
                    if(imageFiles.size() > 0)
                    {
                        EvidensFramework.folderManager.
                                moveFiles(mediaFolderPath + File.separator,
                                        imageFiles, imageFolderPath +
                                        context.getString(R.string.markedfolder) +
                                        File.separator);
                    }

                    // The directory is listed again after the first move, so only the files that
                    // were left behind are considered.
                    imageFiles = Arrays.asList
                            (mediaDir.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    return name.contains("unmarkedImage_");
                                }
                            }));
                    if(imageFiles.size() > 0)
                    {
                        EvidensFramework.folderManager.
                                moveFiles(mediaFolderPath + File.separator,
                                        imageFiles, imageFolderPath +
                                        context.getString(R.string.unmarkedfolder) + File.separator);
                    }
                }
            }
        }

        /**
         * Extracts each downloaded zip that exists. The folder names map as images to Images,
         * audio to Audio and video to Videos under appfolder/userId, while Signatures goes to
         * appfolder/Signatures/userId. mediaFolderPath is reassigned only for Signatures, which is
         * last in the array, so the earlier folders keep the user path.
         */
        private void unzipAndMoveMedia()
        {
            String rejectedcaseFolderPath = context.getString(R.string.appfolder) + userId +
                   File.separator + recordId;
            String mediaFolderPath = context.getString(R.string.appfolder) + userId;

            for (int dp = 0; dp < mediaFolders.length; dp++)
            {
                String mediaTypeDirPath = rejectedcaseFolderPath + File.separator + mediaFolders[dp];
                // Prefixed with filesDir because the existence check uses java.io.File directly.
                String zipFilePath = filesDir + mediaTypeDirPath + File.separator + recordId + ".zip";
                File zipFile = new File(zipFilePath);
                boolean status = false;
                if (zipFile.exists())
                {
                    String destDirPath = mediaFolders[dp];
                    if (destDirPath.equals("images"))
                    {
                        destDirPath = destDirPath.replace("images", "Images");
                    } else if (destDirPath.equals("audio")) {
                        destDirPath = destDirPath.replace("audio", "Audio");
                    } else if (destDirPath.equals("video")) {
                        destDirPath = destDirPath.replace("video", "Videos");
                    }
                    if(destDirPath.equals("Signatures"))
                    {
                        mediaFolderPath = context.getString(R.string.appfolder) + "Signatures";
                        destDirPath = userId;
                    }
                    // Extraction happens before the download folder is deleted, since the zip
                    // lives inside that folder.
                    status = unzipMedia(zipFilePath, mediaFolderPath, destDirPath);
                    try {
                        // The download folder is deleted whether or not extraction succeeded.
                        EvidensFramework.folderManager.deleteRecursive(rejectedcaseFolderPath +
                                File.separator + mediaFolders[dp]);
                    } catch (Exception ex) {
                        lastError = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(lastError, "DownloadMediaZipThread : unZipAndMoveMedia", null, "Error");
                    }
                    if (status)
                    {
                        String curMediaFolderPath = mediaFolderPath + File.separator + destDirPath;
                        // Only an Images target leads to any moves; for other targets
                        // moveImagesToFolders does nothing.
                        moveImagesToFolders(curMediaFolderPath);
                    }
                }
            }
        }

        /**
         * Returns "success" when the loop finishes for all four folders without an exception
         * escaping the inner try. Returns the exception's tag when setup, folder creation, stream
         * opening or closing throws. Blobs are addressed as recordId/<folder>/recordId.zip.
         */
        public String downloadMedia()
        {
            String status = "failed";
            int count = 0;

            try {
                CloudStorageAccount account = CloudStorageAccount.parse(context.getString(R.string.storageConnectionString));
                CloudBlobClient serviceClient = account.createCloudBlobClient();
                CloudBlobContainer container  = serviceClient.getContainerReference(context.getString(R.string.filecontainerref));

                for (int i = 0; i < mediaFolders.length; i++)
                {
                    CloudBlockBlob blob = container.getBlockBlobReference(recordId + File.separator + mediaFolders[i] + File.separator + recordId + ".zip");

                    // Creates the local download folder if it is missing, so that the output
                    // stream can be opened in it.
                    if(!EvidensFramework.folderManager.isDirectory (context.getString(R.string.appfolder) + userId + File.separator + recordId + File.separator + mediaFolders[i]))
                    {
                            EvidensFramework.folderManager.createFolder(mediaFolders[i], context.getString(R.string.appfolder) + userId + File.separator + recordId);
                        }
                        FileOutputStream fileoutputstream = EvidensFramework.folderManager.openFileOutputStream(recordId + ".zip", context.getString(R.string.appfolder) + userId + File.separator + recordId + File.separator + mediaFolders[i]);
                        try {
                            // A failed blob download is only logged, so the loop moves on to the
                            // next folder.
                            blob.download(fileoutputstream);
                        } catch (StorageException ex) {
                            lastError = ExceptionFormatter.format(ex);
                            EvidensFramework.logger.logEvent(lastError,
                                    "DownloadMediaZipThread : downloadMedia", null, "Error");
                        } catch (Exception ex) {
                            lastError = ExceptionFormatter.format(ex);
                            EvidensFramework.logger.logEvent(lastError,
                                    "DownloadMediaZipThread : downloadMedia", null, "Error");
                        }
                        fileoutputstream.close();
                        // Counted whether or not the download succeeded
                        count++;
                    }
                    // The count reaches the array length whenever the loop completes, so any
                    // result other than "failed" comes from an exception that skipped this check.
                    if(count == mediaFolders.length)
                    {
                        status = "success";
                    }
                } catch (InvalidKeyException e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "DownloadMediaZipThread : downloadMedia", null, "Error");
                    status = "InvalidKeyException";
                } catch (IllegalArgumentException e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "DownloadMediaZipThread : downloadMedia", null, "Error");
                    status = "IllegalArgumentException";
                } catch (URISyntaxException e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "DownloadMediaZipThread : downloadMedia", null, "Error");
                    status = "URISyntaxException";
                } catch (NotImplementedException e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "DownloadMediaZipThread : downloadMedia", null, "Error");
                    status = "NotImplementedException";
                } catch (StorageException e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "DownloadMediaZipThread : downloadMedia", null, "Error");
                    status = "StorageException";
                } catch (UnsupportedEncodingException e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "DownloadMediaZipThread : downloadMedia", null, "Error");
                    status = "UnsupportedEncodingException";
                } catch (IOException e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "DownloadMediaZipThread : downloadMedia", null, "Error");
                    status = "IOException";
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "DownloadMediaZipThread : downloadMedia", null, "Error");
                    status = "Exception";
                }

                return status;
            }

            /**
             * Creates the target folder if needed, extracts every entry that resolves inside it,
             * and returns true only when the zip is non-empty and extraction finished without an
             * IOException.
             */
            public boolean unzipMedia(String zipFilePath, String destTargetFolderPath, String destDirPath)
            {
                // A single 1 KB buffer is reused for every entry.
                byte[] buffer = new byte[1024];
                boolean status = false;
                String destFolderPath = destTargetFolderPath + File.separator + destDirPath;
                File file = new File(destFolderPath);
                if (!file.exists()) {
                    try {
                        EvidensFramework.folderManager.createFolder(destDirPath, destTargetFolderPath);
                    } catch (Exception ex) {
                        lastError = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(lastError, "DownloadMediaZipThread : unZip", null, "Error");
                    }
                }
                try {
                    File zipFile = new File(zipFilePath);
                    long zipLength = zipFile.length();
                    // A zero-length zip, such as one left behind by a failed blob download, is
                    // skipped and returns false, so no image sorting follows.
                    if (zipLength > 0) {
                        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath))) {
                        ZipEntry ze = zis.getNextEntry();
                        // The trailing separator keeps a sibling such as ".../ImagesX/a.jpg" from
                        // passing a prefix check against ".../Images".
                        String destCanonicalPath = new File(filesDir + destFolderPath).getCanonicalPath() + File.separator;

                        while (ze != null) {
                            String fileName = ze.getName();
                            File newFile = new File(filesDir + destFolderPath + File.separator + fileName);

                            // An entry such as "../x.jpg" resolves outside the target folder; it
                            // is logged and skipped instead of being written.
                            if (!newFile.getCanonicalPath().startsWith(destCanonicalPath)) {
                                EvidensFramework.logger.logEvent("Zip entry outside destination folder: " + fileName,
                                        "DownloadMediaZipThread : unZip", null, "Error");
                                ze = zis.getNextEntry();
                                continue;
                            }

                            if (ze.isDirectory()) {
                                newFile.mkdirs();
                                ze = zis.getNextEntry();
                                continue;
                            }
                            // Creates parent folders for nested entries whose directory entries
                            // were absent or came later in the zip.
                            new File(newFile.getParent()).mkdirs();

                            try (FileOutputStream fos = new FileOutputStream(newFile)) {
                                int len;
                                // read returns bytes of the current entry only and stops at that
                                // entry's end, so each file receives just its own data.
                                while ((len = zis.read(buffer)) > 0) {
                                    fos.write(buffer, 0, len);
                                }
                            }
                            ze = zis.getNextEntry();
                        }

                        zis.closeEntry();

                        status = true;
                        }
                    }
                } catch (IOException ex) {
                    lastError = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(lastError, "DownloadMediaZipThread : unZip", null, "Error");
                }
                return status;
            }

        /**
         * On "success" the media is extracted and the record is marked 1; any other status, or
         * being offline, marks it 0. If an exception escapes, it is only logged and no status is
         * written.
         */
        @Override
        public void run() {
            try {
                boolean isNetworkAvailable = new NetworkChecker(context).isOnline();
                String status = "";
                if (isNetworkAvailable) {
                    status = downloadMedia();
                    if (status.equals("success")) {
                        unzipAndMoveMedia();
                        markRecordStatus(1);
                    } else if (status.equals("failed")) {
                        markRecordStatus(0);
                    } else {
                        markRecordStatus(0);
                    }
                } else {
                    ToastHelper.showToast(context, "No Internet Connection. " + "Try again later!");
                    EvidensFramework.logger.logEvent(null, "DownloadMediaZipThread : downloadMedia", "No Internet Connection", "Error");
                    markRecordStatus(0);
                }
            } catch (Exception ex) {
                lastError = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(lastError, "DownloadMediaZipThread : run", null, "Error");
            }
        }
    }

    /**
     * Returns at once; all the work runs on the shared background executor.
     */
    public void downloadMediaZip(final Context context, final String recordId, final String userId)
    {
        DownloadMediaZipThread downloadMediaZipThread = new DownloadMediaZipThread(context, recordId, userId);
        EvidensFramework.backgroundExecutor.execute(downloadMediaZipThread);
    }
}
