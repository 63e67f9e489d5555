/*
 * Packages matching files from a folder and uploads the result as an Azure block blob.
 * zipAndUpload writes a zip archive, checks it with isValidZip and uploads it, while zipVideo
 * instead joins the files byte for byte into one file. Both write under the app folder for
 * folderName and build the blob name from folderName and filename. Both upload through uploadFile
 * in 384 KiB blocks and return the strings "true" or "false". uploadToService separately logs in
 * and reports folderName and recordId with the returned token.
 */
package com.dorridex.generali.helper;

import android.content.Context;
import android.util.Log;

import com.FensaLio.WebServices.Service1.EvidensServiceImpl;
import com.FensaLio.WebServices.Service1.services.InboxService;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.model.LoginRequest;
import com.dorridex.generali.model.UserDetails;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.BlockEntry;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.core.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Handles media zipping and uploading.
 */
public class FileUploader {


    private InboxService webService;

    /**
     * The buffer size used for zipping
     */
    int bufferSize = 2048;

    /**
     * The context.
     */
    Context context;

    /**
     * The folder name used for the archive and upload paths
     */

    String folderName;

    /**
     * The id of the record
     */
    String recordId;


    /**
     * Set to the formatted exception text when uploadToService fails; it starts empty and is not
     * cleared by a later success.
     */
    private String errorMessage = "";

    private String lastStatus = "false";


    /**
     * Reassigned at the start of each uploadFile call. If building it fails, the previous value
     * (null at first) stays, and the block upload then fails into the catch blocks.
     */
    CloudBlobContainer cloudContainer;

    /**
     * Instantiates a new file uploader.
     *
     * @param context    The context instance
     * @param folderName The folder name used for the archive and upload paths.
     * @param recordId   The id of the record.
     */
    public FileUploader(Context context, String folderName, String recordId) {
        this.context = context;
        this.folderName = folderName;
        this.recordId = recordId;
        this.webService = new EvidensServiceImpl(context);

    }

    /**
     * Checks if is valid zip file or not.
     *
     * @param zipFile The zip file.
     * @return true for valid zip file else false.
     */
    private Boolean isValidZip(File zipFile) {
        // Reads the archive twice: through ZipFile, which parses the central directory, and
        // through ZipInputStream, which walks the local entry headers, so damage in either makes
        // the check fail.
        ZipFile zip = null;
        ZipInputStream stream = null;
        try {
            zip = new ZipFile(zipFile);
            stream = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry = stream.getNextEntry();
            // An archive with no entries, such as one left empty after a failed write, counts as
            // invalid.
            if (entry == null) {
                return false;
            }
            while (entry != null) {
                InputStream in = zip.getInputStream(entry);
                long crc = entry.getCrc();
                long size = entry.getCompressedSize();
                String name = entry.getName();
                entry = stream.getNextEntry();
            }
        } catch (ZipException io) {
            return false;
        } catch (IOException io) {
            return false;
        } finally {
            // A return inside finally replaces the pending result, so a failure to close either
            // reader turns even a readable archive into false.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    return false;
                }
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Zips the files with the given extension and uploads the archive.
     *
     * @param filename  The name used for the archive and the upload path.
     * @param path      The folder of the input files.
     * @param extension The file type extension.
     * @return "true" or "false" as the upload status.
     */
    public String zipAndUpload(String filename, String path, String extension) {
        String returnStatus = "false";
        ExtensionFilter mp4filter = new ExtensionFilter(extension);

        // Folder path relative to the app root: the appfolder resource plus folderName plus a
        // separator. The archive goes here as evidens_<filename>.zip.
        String Dstpath = context.getString(R.string.appfolder) + this.folderName + File.separator;
        List<String> downloadedFiles = new ArrayList<String>();
        downloadedFiles.add("evidens_" + filename + ".zip");

        // The archive is opened in append mode below, so a previous archive of the same name must
        // be deleted first or the new entries would follow its bytes.
        if (EvidensFramework.folderManager.fileExists(Dstpath + downloadedFiles.get(0))) {
            EvidensFramework.folderManager.deleteFiles(Dstpath, downloadedFiles);
        }


        // A missing source folder returns "true": nothing to upload is treated as success, as is a
        // folder with no matching files.
        if (EvidensFramework.folderManager.fileExists(path) == true) {
            try {
                File[] dirList = EvidensFramework.folderManager.listFiles(path, mp4filter);
                if (dirList != null && dirList.length > 0) {
                    FileOutputStream fos = null;
                    File zipfile = null;
                    try {
                        // The File is built from the root path plus the relative folder, because
                        // java.io.File does not resolve paths against the app root.
                        zipfile = new File(StorageHelper.getRootPath() + Dstpath + downloadedFiles.get(0));
                        fos = new FileOutputStream(zipfile, true);
                        final byte[] b = new byte[bufferSize];
                        ZipOutputStream zo = new ZipOutputStream(new BufferedOutputStream(fos));
                        for (File file : dirList) {
                            FileInputStream fi = new FileInputStream(file.getAbsoluteFile());
                            BufferedInputStream inStream = new BufferedInputStream(fi, bufferSize);
                            // Entries are named by the bare file name, so the archive is flat; the
                            // buffer b is reused for every file.
                            ZipEntry entry = new ZipEntry(file.getName());
                            zo.putNextEntry(entry);
                            int counter;
                            while ((counter = inStream.read(b, 0, bufferSize)) != -1) {
                                zo.write(b, 0, counter);
                            }
                            zo.closeEntry();
                            inStream.close();

                        }
                        // Finishing writes the central directory, which the ZipFile check in
                        // isValidZip needs. An exception before this point leaves a truncated
                        // archive that the check rejects.
                        zo.finish();
                        zo.close();

                    } catch (Exception e) {
                        EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), this.getClass()
                                .getSimpleName() + ": zipMedia", null, "Error");
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }

                    }


                    if (EvidensFramework.folderManager.fileExists(zipfile.getAbsolutePath()) == true) {
                        // Only an archive that passes both readers is uploaded; a failed check
                        // returns "false" without deleting the local file.
                        if (isValidZip(zipfile)) {
                            // With an empty or null folderName nothing is uploaded and the status
                            // stays at its initial "false".
                            if (folderName != null && folderName.length() > 0) {
                                try {
                                    // Example: folderName F1 and filename A give blob F1/A/F1.zip
                                    // where the separator is a slash.
                                    String blobName = this.folderName + File.separator + filename + File.separator + this.folderName + ".zip";
                                    returnStatus = uploadFile(zipfile.getAbsolutePath(), blobName);

                                } catch (Exception e) {
                                }
                            }
                        } else {
                            returnStatus = "false";
                        }

                    }


                } else {
                    returnStatus = "true";

                }

            } catch (Exception e) {
                returnStatus = "false";

            }
        } else {
            returnStatus = "true";
        }
        return returnStatus;
    }


    /**
     * Joins the files with the given extension into one file and uploads it as the video.
     */
    public String zipVideo(String filename, String path, String extension) {
        String returnStatus = "false";
        ExtensionFilter mp4filter = new ExtensionFilter(extension);

        String Dstpath = context.getString(R.string.appfolder) + this.folderName + File.separator;
        List<String> downloadedFiles = new ArrayList<String>();
        // No .zip suffix here: the target is a plain file, evidens_<filename>, made by joining the
        // matching files in the same folder.
        downloadedFiles.add("evidens_" + filename);

        // Deleted first for the same reason as in zipAndUpload: the file is opened for appending,
        // so old bytes would precede the new ones.
        if (EvidensFramework.folderManager.fileExists(Dstpath + downloadedFiles.get(0)) == true) {
            EvidensFramework.folderManager.deleteFiles(Dstpath, downloadedFiles);
        }


        if (EvidensFramework.folderManager.fileExists(path) == true) {
            try {
                File[] dirList = EvidensFramework.folderManager.listFiles(path, mp4filter);
                if (dirList != null && dirList.length > 0) {
                    FileOutputStream fos = null;
                    File zipfile = null;
                    try {
                        zipfile = new File(StorageHelper.getRootPath() + Dstpath + downloadedFiles.get(0));
                        fos = new FileOutputStream(zipfile, true);
                        final byte[] b = new byte[bufferSize];


                        // Each matching file's bytes are appended unchanged in the order of the
                        // returned array, with no headers or separators between them.
                        for (File file : dirList) {
                            FileInputStream fi = new FileInputStream(file.getAbsoluteFile());
                            BufferedInputStream inStream = new BufferedInputStream(fi, bufferSize);
                            int counter;
                            while ((counter = inStream.read(b, 0, bufferSize)) != -1) {
                                fos.write(b, 0, counter);
                            }

                            inStream.close();

                        }

                    } catch (Exception e) {
                        EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), this.getClass()
                                .getSimpleName() + ": zipMedia", null, "Error");
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }

                    }


                    // There is no validity check on this path: any existing output file, even one
                    // cut short by an error logged above, is uploaded.
                    if (EvidensFramework.folderManager.fileExists(zipfile.getAbsolutePath()) == true) {
                        if (folderName != null && folderName.length() > 0) {
                            try {
                                // Example: folderName F1 and filename A give blob F1/A/F1/Capture
                                // Vehicle Video.mp4, whatever the source extension.
                                String blobName = this.folderName + File.separator + filename + File.separator + this.folderName + File.separator + "Capture Vehicle Video.mp4";
                                returnStatus = uploadFile(zipfile.getAbsolutePath(), blobName);

                            } catch (Exception e) {
                            }
                        } else {
                            returnStatus = "false";
                        }

                    }


                } else {
                    returnStatus = "true";

                }

            } catch (Exception e) {
                returnStatus = "false";

            }
        } else {
            returnStatus = "true";
        }
        return returnStatus;
    }

    /**
     * Logs in with stored credentials, device id and app version, then reports folderName and
     * recordId as video media under the returned token. Returns false when no token comes back or
     * anything throws, and keeps the error text in errorMessage.
     */
    public boolean uploadToService() {
        boolean status = false;
        new EvidensServiceImpl(context);
        try {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setUserName(EvidensFramework.preferences.getValue(context.getString(R.string.username), 3).toString());
            loginRequest.setPassword(EvidensFramework.preferences.getValue(context.getString(R.string.passWord), 3).toString());
            loginRequest.setDeviceImei(DeviceInformation.deviceId);
            loginRequest.setAppVersion(DeviceInformation.appVersion);
            UserDetails userDetails = webService.validateLogin(loginRequest);
            String tokenId = "";
            // A null token becomes an empty string so the check below has one case; only a
            // non-empty token leads to the media call.
            if (userDetails.getTokenId() != null) {
                tokenId = userDetails.getTokenId();
            } else {
                tokenId = "";
            }
            if (tokenId != null && !tokenId.isEmpty()) {
                status = webService.uploadMedia(folderName, recordId, loginRequest.getUserName(), DeviceInformation.deviceId, "video", tokenId);
            }
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "File Uploader : FileUploader", null, "Error");
            status = false;
        }
        return status;
    }


    /**
     * Stages the file as blocks of at most 384 KiB read in order from one stream, then commits the
     * list as blob blobName; returns "true" only after a commit.
     */
    private String uploadFile(String path, String blobName) {
         String returnStatus = "false";
        Log.d("Percentage Done", "FileUploadCalled");
        try {
            cloudContainer = CloudStorageAccount.parse(context.getString(R.string.storageConnectionStringCloud)).createCloudBlobClient().getContainerReference(context.getString(R.string.containerReference));
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), this.getClass()
                    .getSimpleName() + ": fileUpload", null, "Error");

        }

        File ff = new File(path);
        FileInputStream fileStream = null;
        try {
            CloudBlockBlob blob = cloudContainer.getBlockBlobReference(blobName);
            fileStream = new FileInputStream(ff);
            int chunksDone = 0;
            long numberOfBlocks = 0;
            int avgBlockSize = 1024 * 384;
            // A directory or other non-file leaves the status at "false" without uploading; a
            // missing path already fails when the stream is opened.
            if (ff.isFile()) {
                long totalFileSize = ff.length();
                int averageSize = 1024 * 384;
                // Used only for the logged percentage. Example: 1,000,000 bytes over 393,216-byte
                // blocks gives 2.54, which truncates to 2, plus 1, so 3 blocks.
                numberOfBlocks = (long) (totalFileSize / (float) averageSize) + 1;
                List<BlockEntry> listOfBlocks = new ArrayList<BlockEntry>();
                // Upload the file block by block, then commit the block list
                while (totalFileSize > 0) {
                    chunksDone++;
                    // Each block takes 393,216 bytes until the remainder is smaller; for 1,000,000
                    // bytes the blocks are 393,216, 393,216 and 213,568.
                    int sourceBuffer = (int) (totalFileSize >= (avgBlockSize) ? (avgBlockSize) : totalFileSize);
                    // Integer division: with 3 blocks this logs 33, 66 and 100.
                    int percent = Math.round((chunksDone * 100 / (int) numberOfBlocks));
                    // Zero-padding to eight digits keeps every block id the same length, which the
                    // blob service requires for ids within one blob; for example, BlockId00000001
                    // before Base64 encoding.
                    byte[] bytes = String.format(Locale.getDefault(), "BlockId%08d", chunksDone).getBytes();
                   String blockId= Base64.encode(bytes);

                    Log.e("Percentage Done", "-----"+percent+"----"+chunksDone+"-----"+(int)numberOfBlocks);
                    listOfBlocks.add(new BlockEntry(blockId));
                    // uploadBlock reads sourceBuffer bytes from the shared stream, so the blocks
                    // follow file order and each call continues where the previous one stopped.
                    blob.uploadBlock(blockId, fileStream, sourceBuffer);
                    totalFileSize -= sourceBuffer;
                }
                // Committing makes the staged blocks, in list order, the blob's content; a
                // zero-length file skips the loop and commits an empty list.
                blob.commitBlockList(listOfBlocks);
                returnStatus = "true";
            }
        } catch (IllegalArgumentException x) {
            returnStatus = "false";
            x.printStackTrace();
        } catch (StorageException e) {
            returnStatus = "false";
            e.printStackTrace();
        } catch (Exception e) {
            returnStatus = "false";
            e.printStackTrace();
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                }
            }
        }
        return returnStatus;
    }


}
