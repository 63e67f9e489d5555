/*
 * Uploads one locally stored case to the web service in resumable stages, driven by a status code
 * saved in the case table. publishSurvey reads the case's current status and enters a fall-through
 * switch at the matching stage: case data upload through submitCaseData, JPEG compression through
 * compressCaseImages and compressImage, zipped image upload, video upload, server-side video
 * processing and final case processing. Before and after each stage it writes a status through
 * updateCaseStatus and broadcasts the change through notifyCaseCompleted, so a failed stage leaves
 * an error status from which the next call resumes. publishSurvey sets the imageFolder field that
 * compressImage writes into and that the image upload reads, so compression relies on it having
 * run first.
 */
package com.dorridex.generali.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.FensaLio.WebServices.Service1.EvidensServiceImpl;
import com.FensaLio.WebServices.Service1.model.ServiceResponse;
import com.FensaLio.WebServices.Service1.services.InboxService;
import com.example.model.CaseRecord;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.DeviceInformation;
import com.dorridex.generali.helper.ExtensionFilter;
import com.dorridex.generali.helper.FileUploader;
import com.dorridex.generali.helper.StorageHelper;
import com.dorridex.generali.model.LoginRequest;
import com.dorridex.generali.model.UserDetails;
import com.dorridex.generali.utils.AppInfoHelper;
import com.dorridex.generali.utils.Logger;
import com.dorridex.generali.utils.MemoryValidator;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.List;

public class SurveySubmitter {
    /**
     * Set to the formatted exception text when publishSurvey catches an error while reading the
     * case record or in its outer handler; otherwise it keeps its previous value.
     */
    String lastError = "";
    private final int version = 1;
    Context context;
    /**
     * Login, case data upload, customer-link resend and final case processing all go through this
     * instance built in the constructor.
     */
    private InboxService service;
    /**
     * Relative path of the case's CompressedImages folder, assigned at the start of publishSurvey;
     * compressImage prefixes it with the storage root, so before the first publishSurvey call its
     * outputs land directly under the root.
     */
    private String imageFolder = "";

    public SurveySubmitter(Context context) {
        this.context = context;
        service = new EvidensServiceImpl(context);
    }

    /**
     * Maps a quality index to a JPEG quality: 0 gives 80, 1 gives 65, 2 gives 50, and any other
     * value, including negatives, gives 60. Every call in this class passes 1, so compressed
     * images are written at quality 65.
     */
    private int getCompressQuality(int quality_index) {
        int quality;
        switch (quality_index) {
            case 0:
                quality = 80;
                break;
            case 1:
                quality = 65;
                break;
            case 2:
                quality = 50;
                break;
            default:
                quality = 60;
                break;
        }
        return quality;
    }

    /**
     * Logs in with the stored credentials, uploads the serialized case with the image batch under
     * the returned token, and reads the JSON reply. Returns the reply's Result text only when it
     * is neither false nor empty and an IRNumber of exactly 20 characters came back, which is then
     * stored as the case's web reference; a false or empty Result returns the ErrorMessage text,
     * and every other outcome returns "false".
     */
    private String submitCaseData(String serializedCase, EvidensServiceImpl service, String webCaseNumber, String tabReferenceNo, String isRecommed, long startTime, org.json.JSONArray imageBatches) {
        String transactionReference = "";
        String result = "false";
        JsonObject jEntity = null;
        try {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setUserName(EvidensFramework.preferences.getValue(context.getString(R.string.username), 3).toString());
            loginRequest.setPassword(EvidensFramework.preferences.getValue(context.getString(R.string.passWord), 3).toString());
            loginRequest.setDeviceImei(DeviceInformation.deviceId);
            loginRequest.setAppVersion(DeviceInformation.appVersion);
            EvidensFramework.logger.logEventDetailed("uploadDataStart", "SubmitResponse : uploadDataStart", null, "uploadDataStart", tabReferenceNo);
            UserDetails user = this.service.validateLogin(loginRequest);
            if (user != null && user.getTokenId() != null) {
                transactionReference = user.getTokenId();
            }
            // Without a non-empty token no upload is attempted, jEntity stays null and the method
            // returns "false".
            if (transactionReference != null && !transactionReference.isEmpty()) {
                jEntity = this.service.uploadResponse(serializedCase, DeviceInformation.deviceId, webCaseNumber, tabReferenceNo, isRecommed, startTime, imageBatches, transactionReference);
            }
        } catch (Exception e) {
            // Login and upload exceptions are only logged; they also leave jEntity null.
            Logger.logException(e);
        }
        if (jEntity != null) {
            try {
                result = jEntity.get("Result").getAsString();
                // Example: a Result of "false" with an ErrorMessage of "Timeout" returns
                // "Timeout"; publishSurvey compares against "true", so any message counts as
                // failure and is passed back to its caller.
                if (jEntity.isJsonNull() || jEntity.get("Result").getAsString().equalsIgnoreCase("false") || jEntity.get("Result").getAsString().isEmpty()) {
                    result = jEntity.get("ErrorMessage").getAsString();
                } else {
                    // Only a non-blank IRNumber of length 20 is accepted: Result "true" with a
                    // 20-character IRNumber returns "true", while the same reply with a
                    // 19-character IRNumber returns "false" and stores nothing. A missing IRNumber
                    // key throws here, and the catch below also yields "false".
                    if (!jEntity.get("IRNumber").isJsonNull() && !jEntity.get("IRNumber").getAsString().isEmpty() && !jEntity.get("IRNumber").getAsString().trim().isEmpty() && jEntity.get("IRNumber").getAsString().length() == 20) {
                        String ir_no = jEntity.get("IRNumber").getAsString();
                        ContentValues cv = new ContentValues();
                        cv.put(DbSchema.caseResponseWebReference, ir_no);
                        // Writes the IR number into the web reference column of the case row whose
                        // tab reference matches; the update's return value is only logged.
                        Logger.logError("IRNo updatted", "" + new DatabaseQueries(context).updateTable(DbSchema.caseResponseTable, tabReferenceNo, DbSchema.caseResponseTabReference, cv));
                    } else {
                        result = "false";
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
                result = "false";
            }
        } else {
            result = "false";
        }
        return result;
    }

    /**
     * Records a stage status with the current time and an error flag for the case through
     * updateTabStatusWithReset. Exceptions are logged and swallowed, so a failed write never
     * interrupts the upload sequence.
     */
    private void updateCaseStatus(int status, String tabReference, boolean isError) {
        try {
            long time = AppInfoHelper.getInstance().getCurrentTimeMillis();
            new DatabaseQueries(this.context)
                    .updateTabStatusWithReset(status, tabReference, time, null, null, isError);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), getClass().getSimpleName() + ": updateCaseStatus", null, "Error");
        }
    }

    /**
     * Downscales by a power of two and rewrites the image as JPEG into imageFolder under the same
     * file name, replacing any earlier output of that name. Returns false when the image cannot be
     * decoded or an exception is thrown.
     */
    public Boolean compressImage(File imageFile, int quality) {
        Boolean success = false;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            // Calculate inSampleSize
            int inSampleSize = 1;

            // Example: a 4000 by 3000 photo has halves 2000 and 1500; the loop tests 1500 and
            // 2000, then 750 and 1000, all above 612 and 816, so inSampleSize reaches 4. At 4 the
            // height half is 375, so the loop stops and the bitmap decodes at about 1000 by 750.
            // The loop ends as soon as either half is within its limit.
            if (options.outHeight > 612 || options.outWidth > 816) {

                final int halfHeight = options.outHeight / 2;
                final int halfWidth = options.outWidth / 2;

                while ((halfHeight / inSampleSize) > 612
                        && (halfWidth / inSampleSize) > 816) {
                    inSampleSize *= 2;
                }
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            // decodeFile returns null for an undecodable file, and the method then returns false.
            Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            if (bmp == null) {
                return false;
            }

            // The output keeps the source file name, so images with the same name from different
            // source folders write to the same file, and the later one wins.
            String tempFileName = StorageHelper.getRootPath() + imageFolder + File.separator + imageFile.getName();
            FileOutputStream _fos = new FileOutputStream(new File(tempFileName));

            success = bmp.compress(Bitmap.CompressFormat.JPEG, quality, _fos);

            _fos.flush();
            _fos.close();

            // recycle releases the bitmap's pixel memory right away instead of waiting for
            // collection, which matters when many photos are compressed in one pass.
            bmp.recycle();
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Runs or resumes the upload of one case. Returns "true" when final processing succeeds,
     * "Customer" for a case whose tat status is 99, and otherwise "false", "Error" or the failing
     * step's message. schemaId and responseType select the image batch; tabInstanceReference
     * selects the case row and its folders.
     */
    public String publishSurvey(String schemaId, int responseType, String tabInstanceReference, String recommedLogin) {
        String webReferenceNo = "";
        String result = "false";
        Boolean success = false;
        DatabaseQueries db = new DatabaseQueries(context);
        // imageFolder must be set here, before any stage runs, because compressImage writes into
        // it and the image upload zips from it.
        imageFolder = context.getString(R.string.appfolder) + tabInstanceReference + File.separator + "CompressedImages";
        try {
            // A failure here is only logged; if the folder is then missing, opening each output in
            // compressImage throws, each image counts as failed and the compression stage saves
            // status 3210.
            EvidensFramework.folderManager.createFolder("CompressedImages", context.getString(R.string.appfolder) + tabInstanceReference);
        } catch (Exception ex) {
            EvidensFramework.logger.logEvent(ExceptionFormatter.format(ex), getClass().getSimpleName() + ": constructor", null, "Error");
        }
        try {
            // Built once here and reused by the final processing stage to obtain a token.
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setUserName(EvidensFramework.preferences.getValue(context.getString(R.string.username), 3).toString());
            loginRequest.setPassword(EvidensFramework.preferences.getValue(context.getString(R.string.passWord), 3).toString());
            loginRequest.setDeviceImei(DeviceInformation.deviceId);
            loginRequest.setAppVersion(DeviceInformation.appVersion);

            // The same batch is sent along with the case data in submitCaseData.
            org.json.JSONArray imagebatch = db.getResponseForId(schemaId, responseType);
            String isRecommed = (String) EvidensFramework.preferences.getValue(
                    context.getString(R.string.isRecommedlogin), 3);
            long startTime;
            EvidensServiceImpl service = new EvidensServiceImpl(context);
            String caseRequest = "";
            service.setSoapUrl(context.getString(R.string.serviceurl));
            // Unless imagebatch.length() is positive and tabInstanceReference is non-empty, nothing is
            // uploaded, the case flag is reset and "false" is returned.
            if (imagebatch.length() > 0) {
                if (tabInstanceReference != null && tabInstanceReference.length() > 0) {
                    DatabaseQueries dbquery = new DatabaseQueries(context);
                    int status = 0;
                    try {
                        // An empty list makes get(0) throw, which the catch below turns into
                        // "false"; only the first matching record is used.
                        List<CaseRecord> caseRecordList = dbquery.getCasesByTabReference(DbSchema.caseResponseTable, tabInstanceReference);
                        webReferenceNo = caseRecordList.get(0).getWebReference();
                        Calendar cal = Calendar.getInstance();
                        startTime = cal.getTimeInMillis();
                        status = caseRecordList.get(0).getStatus();
                        // A case with tat status 99 skips every upload stage: the customer link is
                        // resent, a reply of "2" marks the case with status 4, and "Customer" is
                        // returned whatever the reply.
                        if (caseRecordList.get(0).getTatStatus() == 99) {
                            String isSent = this.service.resendCustomerLinkWithoutSms(webReferenceNo);
                            if (isSent.equals("2")) {
                                updateCaseStatus(4, tabInstanceReference, false);
                                notifyCaseCompleted(tabInstanceReference);
                            }
                            return "Customer";
                        }
                    } catch (Exception ex) {
                        lastError = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(lastError, "SubmitResponse : GetCaseResponses", null, "Error");
                        return "false";
                    }
                    // The text from getInvestigatorName is the case payload passed to both
                    // submitCaseData and processEvidenceCase.
                    caseRequest = db.getInvestigatorName(tabInstanceReference);
                    // Each status resumes the upload at its step and falls through to the later ones
                    switch (status) {
                        // Stage 1, case data: 30 marks it running and 310 its failure. Example: a
                        // case saved with 310 after a failed upload re-enters here on the next
                        // call.
                        case 3:
                        case 30:
                        case 310:
                            updateCaseStatus(30, tabInstanceReference, false);
                            notifyCaseCompleted(tabInstanceReference);
                            result = submitCaseData(caseRequest, service, webReferenceNo, tabInstanceReference, isRecommed, startTime, imagebatch);
                            if (!result.equalsIgnoreCase("true")) {
                                EvidensFramework.logger.logEventDetailed("uploadDataError", "SubmitResponse : uploadDataError", null, "uploadDataError", tabInstanceReference);
                                updateCaseStatus(310, tabInstanceReference, true);
                                notifyCaseCompleted(tabInstanceReference);
                                return result;
                            }
                            EvidensFramework.logger.logEventDetailed("uploadDataSuccess", "SubmitResponse : uploadDataSuccess", null, "uploadDataSuccess", tabInstanceReference);
                            updateCaseStatus(3110, tabInstanceReference, false);
                            // result is reset because submitCaseData left "true" in it, and a
                            // later stage that returns early must not report success.
                            result = "false";
                            // Reloads the web reference that submitCaseData just stored from the
                            // IR number, since the file uploaders below are built with it; null
                            // becomes an empty string.
                            String webReference = dbquery.getWebReference(DbSchema.caseResponseTable, tabInstanceReference);
                            webReferenceNo = webReference == null ? "" : webReference;
                            notifyCaseCompleted(tabInstanceReference);

                        // Stage 2, image compression: 3110 marks it running, 3211 a lack of free
                        // space and 3210 a compression failure. On direct entry, result still
                        // holds its initial "false".
                        case 3110:
                        case 3210:
                        case 3211:
                            updateCaseStatus(3110, tabInstanceReference, false);
                            notifyCaseCompleted(tabInstanceReference);
                            // The space check runs before compression, so a full device is
                            // recorded as 3211 rather than as failed images.
                            Boolean hasMemory = MemoryValidator.hasEnoughSpace(400L);
                            if (!hasMemory.booleanValue()) {
                                updateCaseStatus(3211, tabInstanceReference, true);
                                notifyCaseCompleted(tabInstanceReference);
                                return result;
                            }
                            EvidensFramework.logger.logEventDetailed("imageCompressStart", "SubmitResponse : imageCompressStart", null, "imageCompressStart", tabInstanceReference);
                            // A false result saves 3210, so the next call retries compression
                            // without re-uploading the case data.
                            Boolean imageCompressionStatus = compressCaseImages(tabInstanceReference);
                            if (!imageCompressionStatus) {
                                updateCaseStatus(3210, tabInstanceReference, true);
                                result = "false";
                                notifyCaseCompleted(tabInstanceReference);
                                return result;
                            }
                            EvidensFramework.logger.logEventDetailed("imageCompressSuccess", "SubmitResponse : imageCompressSuccess", null, "imageCompressSuccess", tabInstanceReference);
                            updateCaseStatus(311, tabInstanceReference, false);
                            result = "false";
                            success = false;
                            notifyCaseCompleted(tabInstanceReference);
                        // Stage 3, image upload: 311 marks it running and 320 its failure.
                        // Example: a case saved with 320 enters here on the next call, skipping
                        // the data upload and compression, and on success moves on to 331.
                        case 311:
                        case 320:
                            updateCaseStatus(311, tabInstanceReference, false);
                            notifyCaseCompleted(tabInstanceReference);
                            FileUploader files = new FileUploader(context, tabInstanceReference, webReferenceNo);
                            EvidensFramework.logger.logEventDetailed("imageUploadFtpStart", "SubmitResponse : imageUploadFtpStart", null, "imageUploadFtpStart", tabInstanceReference);
                            // Zips the compressed .jpg files from imageFolder and uploads them;
                            // any reply other than "true" is returned to the caller as the result.
                            result = files.zipAndUpload("images", imageFolder, ".jpg");
                            if (!result.equalsIgnoreCase("true")) {
                                EvidensFramework.logger.logEventDetailed("imageUploadFtpError", "SubmitResponse : imageUploadFtpError", null, "imageUploadFtpError", tabInstanceReference);
                                updateCaseStatus(320, tabInstanceReference, true);
                                notifyCaseCompleted(tabInstanceReference);
                                return result;
                            }
                            EvidensFramework.logger.logEventDetailed("imageUploadFtpSuccess", "SubmitResponse : imageUploadFtpSuccess", null, "imageUploadFtpSuccess", tabInstanceReference);
                            updateCaseStatus(331, tabInstanceReference, false);
                            notifyCaseCompleted(tabInstanceReference);
                        // Stage 4, video upload from the case's MultiVideos folder: 331 marks it
                        // running and 340 its failure.
                        case 331:
                        case 340:
                            updateCaseStatus(331, tabInstanceReference, false);
                            notifyCaseCompleted(tabInstanceReference);
                            FileUploader video = new FileUploader(context, tabInstanceReference, webReferenceNo);
                            EvidensFramework.logger.logEventDetailed("videoFtpStart", "SubmitResponse : videoFtpStart", null, "video", tabInstanceReference);
                            result = video.zipVideo("video", context.getString(R.string.appfolder) + tabInstanceReference + File.separator + "MultiVideos", ".mp4");
                            if(result.equalsIgnoreCase("true")) {
                                EvidensFramework.logger.logEventDetailed("videoFtpSuccess", "SubmitResponse : videoFtpSuccess", null, "videoFtpSuccess", tabInstanceReference);
                                updateCaseStatus(341, tabInstanceReference, false);
                                notifyCaseCompleted(tabInstanceReference);
                            } else if(result.equalsIgnoreCase("No Video files")) {
                                // A case without videos counts as success and moves to 341, like
                                // an upload that returned "true".
                                updateCaseStatus(341, tabInstanceReference, false);
                                notifyCaseCompleted(tabInstanceReference);
                            }
                            else {
                                EvidensFramework.logger.logEventDetailed("videoFtpError", "SubmitResponse : videoFtpError", null, "videoFtpError", tabInstanceReference);
                                updateCaseStatus(340, tabInstanceReference, true);
                                notifyCaseCompleted(tabInstanceReference);
                                return result;
                            }
                        // Stage 5, video processing on the service: 341 marks it running and 350
                        // its failure. The uploader's boolean is turned into "true" or "false" so
                        // the same result check applies.
                        case 341:
                        case 350:
                            updateCaseStatus(341, tabInstanceReference, false);
                            notifyCaseCompleted(tabInstanceReference);
                            FileUploader processvideoupload = new FileUploader(context, tabInstanceReference, webReferenceNo);
                            EvidensFramework.logger.logEventDetailed("processVideoStart", "SubmitResponse : processVideoStart", null, "processVideoStart", tabInstanceReference);
                            result = processvideoupload.uploadToService() ? "true" : "false";
                            if (!result.equalsIgnoreCase("true")) {
                                EvidensFramework.logger.logEventDetailed("processVideoError", "SubmitResponse : processVideoError", null, "processVideoError", tabInstanceReference);
                                updateCaseStatus(350, tabInstanceReference, true);
                                notifyCaseCompleted(tabInstanceReference);
                                return result;
                            }
                            EvidensFramework.logger.logEventDetailed("processVideoSuccess", "SubmitResponse : processVideoSuccess", null, "processVideoSuccess", tabInstanceReference);
                            updateCaseStatus(351, tabInstanceReference, false);
                            notifyCaseCompleted(tabInstanceReference);
                        // Stage 6, final case processing: 351 marks it running and 360 its
                        // failure, and success sets status 4 and returns "true". Every path
                        // through this stage ends in the return below.
                        case 351:
                        case 360:
                            updateCaseStatus(351, tabInstanceReference, false);
                            notifyCaseCompleted(tabInstanceReference);
                            try {
                                EvidensFramework.logger.logEventDetailed("processCaseStart", "SubmitResponse : processCaseStart", null, "processCaseStart", tabInstanceReference);
                                // Logs in again with the request built at the start; without a
                                // token no processing call is made, serviceResponse stays null and
                                // status 360 is saved.
                                UserDetails user = this.service.validateLogin(loginRequest);
                                String transactionReference = "";
                                if (user != null && user.getTokenId() != null) {
                                    transactionReference = user.getTokenId();
                                }
                                ServiceResponse serviceResponse = null;
                                if (transactionReference != null && !transactionReference.isEmpty()) {
                                    serviceResponse = this.service.processEvidenceCase(caseRequest, tabInstanceReference, transactionReference);
                                }
                                if (serviceResponse != null) {
                                    EvidensFramework.logger.logEventDetailed("processCaseSuccess", "SubmitResponse : processCaseSuccess", null, "processCaseSuccess", tabInstanceReference);
                                    // Result must be non-empty and not "false", and an IR number
                                    // must be present. A false or empty Result returns "Error", a
                                    // missing IR number returns "false", and both save 360.
                                    if (!TextUtils.isEmpty(serviceResponse.getResult()) && !serviceResponse.getResult().equalsIgnoreCase("false")) {
                                        if (!TextUtils.isEmpty(serviceResponse.getIrNumber())) {
                                            String lastStatus = serviceResponse.getResult().toLowerCase();
                                            String sIrNumberStatus = serviceResponse.getIrNumber();
                                            String processedDate = TextUtils.isEmpty(serviceResponse.getUpdatedDate()) ? "" : serviceResponse.getUpdatedDate();
                                            updateCaseStatus(4, tabInstanceReference, false);
                                            result = "true";
                                        } else {
                                            result = "false";
                                            updateCaseStatus(360, tabInstanceReference, true);
                                        }
                                    } else {
                                        result = "Error";
                                        updateCaseStatus(360, tabInstanceReference, true);
                                    }
                                } else {
                                    EvidensFramework.logger.logEventDetailed("processCaseError", "SubmitResponse : processCaseError", null, "processCaseError", tabInstanceReference);
                                    result = "false";
                                    updateCaseStatus(360, tabInstanceReference, true);
                                }
                                notifyCaseCompleted(tabInstanceReference);
                            } catch (Exception ex) {
                                // Any exception in this stage also saves 360 and returns "false",
                                // so the next call retries only this step.
                                updateCaseStatus(360, tabInstanceReference, true);
                                result = "false";
                                notifyCaseCompleted(tabInstanceReference);
                            }
                            return result;
                        // Statuses outside the listed ones, such as 4, which the success paths
                        // set, return the initial "false" without writing a status or resetting
                        // the case flag.
                        default:
                            return result;
                    }
                }
            } else {
                result = "false";
            }
            // Reached only when the batch or the tab reference is empty, because every path
            // through the switch returns; the outer catch repeats the reset when an exception
            // escapes.
            db.updateCaseFlag(tabInstanceReference, 0);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "SubmitResponse : publishSurveyForId", null, "Error");
            result = "false";
            db.updateCaseFlag(tabInstanceReference, 0);
        }
        return result;
    }

    /**
     * Sends an app-local broadcast whose action comes from the broadforcase string resource,
     * carrying the tab reference and "completed" as fromFragment. publishSurvey calls it after its
     * status writes so that receivers registered for that action can see each stage change.
     */
    public void notifyCaseCompleted(String tabInstanceReference) {
        Intent updateIntent = new Intent();
        updateIntent.putExtra("tabReferenceNo", tabInstanceReference);
        updateIntent.putExtra("fromFragment", "completed");
        updateIntent.setAction(context.getResources().getString(R.string.broadforcase));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
    }


    /**
     * Compresses the case's .jpg images, one variant of each multi-image and the signature images
     * into imageFolder. Returns true when no folder exists. Otherwise it returns false when any
     * compressImage call fails.
     */
    public Boolean compressCaseImages(String tabInstanceReference) {
        try {
            AppInfoHelper.getInstance().getCurrentTimeMillis();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Boolean success = true;
        File[] files;
        // The filter built with ".jpg" is used for the Images folder, its sub folders and the
        // signature listing, while the two listings used for multi-image matching pass no filter.
        ExtensionFilter imageFilter = new ExtensionFilter(".jpg");
        String imageFolderPath = context.getString(R.string.appfolder) + tabInstanceReference + File.separator + "Images";
        boolean imageFolderExists = EvidensFramework.folderManager.isDirectory(imageFolderPath);
        if (imageFolderExists) {
            files = EvidensFramework.folderManager.listFiles(imageFolderPath, imageFilter);
            if (files != null && files.length > 0) {
                for (File _ufile : files) {
                    if (!_ufile.isDirectory()) {
                        // compressImage is called before the && so every file is still compressed
                        // after a failure; with success first, short-circuiting would skip the
                        // remaining files.
                        success = compressImage(_ufile, getCompressQuality(1)) && success;
                    }
                }
            } else {
                EvidensFramework.logger.logEvent(null, getClass().getSimpleName() + " : zip - images", context.getString(R.string.file_null_or_empty), "Error");
            }
        }
        // The image rotator's and the image marker's photos sit in the Images folder's unmarked
        // and marked folders.
        for (String folder : new String[]{context.getString(R.string.unmarkedfolder), context.getString(R.string.markedfolder)}) {
            if (EvidensFramework.folderManager.isDirectory(imageFolderPath + folder)) {
                for (File _ufile : EvidensFramework.folderManager.listFiles(imageFolderPath + folder, imageFilter)) {
                    success = compressImage(_ufile, getCompressQuality(1)) && success;
                }
            }
        }
        // Marked copies from the Images folder's marked folder are collected here, to be matched
        // by name against the MultiImages unmarked files below.
        File[] markedFiles = null;
        String markedimagesfolderPath = context.getString(R.string.appfolder) + tabInstanceReference + File.separator + "Images" + context.getString(R.string.markedfolder);
        boolean markedImageFolderExists = EvidensFramework.folderManager.isDirectory(markedimagesfolderPath);
        if (markedImageFolderExists) {
            markedFiles = EvidensFramework.folderManager.listFiles(markedimagesfolderPath, (FilenameFilter) null);
        }
        String unmarkedimagesfolderPath = context.getString(R.string.appfolder) + tabInstanceReference + File.separator + "MultiImages" + context.getString(R.string.unmarkedfolder);
        boolean unmarkedfolderEist = EvidensFramework.folderManager.isDirectory(unmarkedimagesfolderPath);
        if (unmarkedfolderEist) {
            File[] unmarkedfolderFiles = EvidensFramework.folderManager.listFiles(unmarkedimagesfolderPath, (FilenameFilter) null);
            if (unmarkedfolderFiles != null && unmarkedfolderFiles.length > 0) {
                for (File _ufile : unmarkedfolderFiles) {
                    // Names are compared with their prefixes removed: unmarkedImage_12.jpg matches
                    // markedImage_12.jpg, so the marked copy is compressed instead of the unmarked
                    // one. An unmarked file with no match, or with no marked files at all, is
                    // compressed itself.
                    String unmarkedFileName = _ufile.getName().replace("unmarkedImage_", "");
                    if (markedFiles != null && markedFiles.length > 0) {
                        boolean matched = false;
                        for (File markedFile : markedFiles) {
                            String markedFileName = markedFile.getName().replace("markedImage_", "");
                            if (unmarkedFileName.contentEquals(markedFileName)) {
                                // A marked file may already have been compressed by the loop over
                                // the Images sub folders; since outputs keep the file name, this
                                // rewrites the same output.
                                success = compressImage(markedFile, getCompressQuality(1)) && success;
                                matched = true;
                                break;
                            }
                        }
                        if (!matched) {
                            success = compressImage(_ufile, getCompressQuality(1)) && success;
                        }
                    } else {
                        success = compressImage(_ufile, getCompressQuality(1)) && success;
                    }
                }
            }
        } else {
            // Only a missing MultiImages unmarked folder is logged here; an empty one is passed
            // over without a log entry.
            EvidensFramework.logger.logEvent(null, getClass().getSimpleName() + " : zip - unmarkedimages", context.getString(R.string.file_null_or_empty), "Error");
        }
        // Signatures live under the app folder's Signatures folder, keyed by tab reference, rather
        // than inside the case folder.
        String signatureFolderPath = context.getString(R.string.appfolder) + "Signatures" + File.separator + tabInstanceReference;
        boolean signaturefolderEist = EvidensFramework.folderManager.isDirectory(signatureFolderPath);
        if (signaturefolderEist) {
            files = EvidensFramework.folderManager.listFiles(signatureFolderPath, imageFilter);
            if (files != null && files.length > 0) {
                for (File _ufile : files) {
                    if (!_ufile.isDirectory()) {
                        success = compressImage(_ufile, getCompressQuality(1)) && success;
                    }
                }
            } else {
                EvidensFramework.logger.logEvent(null, "SubmitResponse : zip - signatures", context.getString(R.string.file_null_or_empty), "Error");
            }
        }
        try {
            AppInfoHelper.getInstance().getCurrentTimeMillis();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }
}
