/*
 * Fills a RecyclerView with one card per CaseRecord in the cases list and turns each card's taps
 * into case actions: open the investigation screen, preview the report, upload, download media or
 * delete. Each card gets header rows for the header field definitions read once at construction.
 * On every bind the case's row in the case response table decides which sections show: progress,
 * failure banner, manual upload, media download, resend link and report, depending also on
 * listStatus. Outside code reports a database status change through updateStatus. That call copies
 * the status into the list and then rebinds the card, forces a failure banner through
 * pendingRefresh and refreshCase, or removes the case. Binds share adapter fields, so irNo,
 * caseStatusCode and resendButton always hold values from the most recent bind.
 */
package com.dorridex.generali.gallery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.model.CaseRecord;
import com.example.model.FieldDefinition;
import com.calsator.investigation.InvestigationActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.NavigationDrawer;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.MediaZipDownloader;
import com.dorridex.generali.helper.ResendLinkTask;
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.services.CaseUploader;
import com.dorridex.generali.utils.Logger;
import com.dorridex.generali.utils.PdfPreviewer;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Every position is its own view type, so each position builds its own card and header rows and
 * never reuses a holder made for another position. The lint suppression covers the header rows and
 * refresh cards, which are inflated without a parent.
 */
@SuppressLint("InflateParams")
public class InboxAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The list the cards are drawn from. removeCase deletes entries from it in place, and
     * updateStatus writes new statuses into its items.
     */
    List<CaseRecord> cases;
    LayoutInflater inflater;
    /**
     * Compared with "submitted" and "completed" throughout. Any other value makes a card tap open
     * the investigation screen.
     */
    String listStatus;
    /**
     * Reassigned by buildViewHolder and by every bindCase, so it points at the resend button of
     * whichever card was built or bound last.
     */
    Button resendButton;
    /**
     * Holds the formatted text of the most recent caught exception before it is logged.
     */
    private String errorMessage = "";
    Typeface typeface = null;
    /**
     * Header field definitions, read once in the constructor. Every card builds the same rows from
     * them. The field stays null if that database read throws.
     */
    List<FieldDefinition> fields;
    DatabaseQueries caseDatabase = null;
    String[] monthNames =
            {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Assigned in each holder's bindViews, so it ends up holding the delete icon of the most
     * recently created card.
     */
    public ImageView actionDeleteView;
    /**
     * Web reference of the last bound case's database row. A resend tap also writes it before it
     * starts the resend task.
     */
    String irNo;
    /**
     * The case set by refreshCase, cleared by the next bindCase of that case that reaches the
     * refresh block.
     */
    String pendingRefresh;
    /**
     * The database row's tat status, read during the latest bind. It controls the resend button in
     * the completed list. The list item's own tat status, in bindCase's statusCode, controls the
     * progress and banner views.
     */
    Integer caseStatusCode;
    /**
     * Starts false and is set true by updateStatus. Nothing here resets it, so after the first
     * status update, completed-list binds never show the manual upload button again.
     */
    Boolean statusUpdated = false;
    /**
     * Read once from preferences at construction, defaulting to false. When true,
     * updateUploadVisibility and the completed-list rule keep the manual upload button hidden.
     */
    boolean autoSyncEnabled;

    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    /**
     * Leaves every field at its default. With cases null, getItemCount returns 0 and no card is
     * ever bound.
     */
    public InboxAdapter() {
    }

    public InboxAdapter(Context context, LayoutInflater inflater, List<CaseRecord> cases, String listStatus) {

        this.context = context;
        this.cases = cases;
        // The inflater argument is not used. The layout inflater is fetched from the context's
        // system service instead.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listStatus = listStatus;

        // All setup runs in one try block, so a failure stops the remaining steps. For example, a
        // missing font asset leaves caseDatabase, preferences and autoSyncEnabled at their
        // defaults.
        try {
            DatabaseQueries databaseQueries = new DatabaseQueries(context);
            fields = databaseQueries.getHeaderFields();
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTW1G-BdCn.otf");
            caseDatabase = new DatabaseQueries(this.context);

            preferences = this.context.getSharedPreferences(this.context.getString(R.string.sharedpreference), Context.MODE_PRIVATE);

            autoSyncEnabled = preferences.getBoolean("isAutoSyncEnabled", false);
            preferencesEditor = preferences.edit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public int getItemCount() {

        int count = 0;
        // A null or empty list gives 0 items.
        if (cases != null && cases.size() > 0) {
            count = cases.size();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type keeps holders tied to positions, as noted on the
        // class.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType carries the position here. buildViewHolder takes it but builds the same card
        // layout for every position.
        CaseViewHolder viewHolder = buildViewHolder(parent, viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because every holder comes from buildViewHolder.
        bindCase((CaseViewHolder) viewHolder, position);
    }

    /**
     * An inner class, so its clicks read the adapter's context, cases, listStatus and
     * caseDatabase. Each handler looks up its case through getAdapterPosition at click time, which
     * gives the case shown at that moment rather than the one present at bind time.
     */
    public class CaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView cardView;
        public LinearLayout rootContainer, headerLayout, uploadLayout, buttonLayout, errorAssignLayout, irNoLayout, recommendedLayout, uploadButtonLayout, uploadFailedLayout, downloadMediaLayout;
        public Button viewReportButton, uploadButton, downloadMediaButton;
        public TextView progressText, failedText;

        public CaseViewHolder(View v) {
            super(v);
            bindViews(v);
        }

        /**
         * Sets progressText from the upload status right after an upload tap. Codes 3 and 30 share
         * the pending-upload label. Any code not listed leaves the current text in place.
         */
        private void setLabelForStatus(int status, TextView progressText) {
            switch (status) {
                case 3:
                case 30:
                    progressText.setText(context.getString(R.string.pendingUpload));
                    break;
                case 310:
                    progressText.setText(context.getString(R.string.dataUpload));
                    break;
                case 320:
                    progressText.setText(context.getString(R.string.uploadImage));
                    break;
                case 330:
                    progressText.setText(context.getString(R.string.imageProcess));
                    break;
                case 340:
                    progressText.setText(context.getString(R.string.videoUpload));
                    break;
                case 350:
                    progressText.setText(context.getString(R.string.videoProcess));
                    break;
                case 360:
                    progressText.setText(context.getString(R.string.processCase));
                    break;
                default:
                    break;
            }

        }

        /**
         * The ids must all exist in template_cardview. The card, report, upload, download and
         * delete views all route their clicks to this holder's onClick.
         */
        private void bindViews(View v) {
            cardView = (CardView) v.findViewById(R.id.card_view);
            headerLayout = (LinearLayout) v.findViewById(R.id.headerlayout);
            rootContainer = (LinearLayout) v.findViewById(R.id.rootcontainor_inbox);
            uploadLayout = (LinearLayout) v.findViewById(R.id.upload_layout);
            buttonLayout = (LinearLayout) v.findViewById(R.id.button_layout);
            uploadButtonLayout = (LinearLayout) v.findViewById(R.id.uploadButton_layout);
            errorAssignLayout = (LinearLayout) v.findViewById(R.id.error_rassign_layout);
            irNoLayout = (LinearLayout) v.findViewById(R.id.irno_layout);
            recommendedLayout = (LinearLayout) v.findViewById(R.id.recommended_layout);
            uploadFailedLayout = (LinearLayout) v.findViewById(R.id.uploadFailed_layout);
            downloadMediaLayout = (LinearLayout) v.findViewById(R.id.downloadMediaButton_layout);
            viewReportButton = (Button) v.findViewById(R.id.button_ViewReport);
            uploadButton = (Button) v.findViewById(R.id.button_Upload);
            downloadMediaButton = (Button) v.findViewById(R.id.button_DownloadMedia);
            actionDeleteView = (ImageView) v.findViewById(R.id.imageView_actionDelete);
            progressText = (TextView) v.findViewById(R.id.textView_ProgressText);
            failedText = (TextView) v.findViewById(R.id.textView_failedToUpload);
            actionDeleteView.setOnClickListener(this);
            cardView.setOnClickListener(this);
            viewReportButton.setOnClickListener(this);
            uploadButton.setOnClickListener(this);
            downloadMediaButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.card_view:

                    // Cards in the submitted and completed lists only show a toast. All other
                    // lists open the investigation screen.
                    if (listStatus.equals("submitted") || listStatus.equals("completed")) {

                        String message = "";
                        if (listStatus.equals("completed")) {
                            message = "Uploading under process, please wait !";
                        } else {
                            message = "Cases cannot be reviewed after submission!";
                        }

                        ToastHelper.showToast(context, message);

                    } else {

                        Intent investigationIntent = new Intent(context,
                                InvestigationActivity.class);
                        investigationIntent.putExtra("intentFrom", listStatus);
                        CaseRecord currentCase = cases.get(getAdapterPosition());


                        // When a response is stored for field 22565 of this case, its value goes
                        // into the intent as responseProductType. Without one, the extra is left
                        // out.
                        List<CaseRecord> listCases = caseDatabase.getCaseResponsesWithLabels(22565, currentCase.getTabReference());

                        if (listCases != null && listCases.size() > 0) {

                            investigationIntent.putExtra("responseProductType", listCases.get(0).getFieldValue());
                        }

                        // Each preference write has its own try, so one failed write does not skip
                        // the others or stop the activity from starting.
                        try {
                            EvidensFramework.preferences.putValue(context.getString(R.string.uniqueIdentifier), currentCase.getTabReference(),
                                    3);
                        } catch (Exception ex) {
                            errorMessage = ExceptionFormatter.format(ex);
                            EvidensFramework.logger.logEvent(errorMessage, "Inbox  : AdapterView.OnItemClickListener", null, "Error");
                        }

                        try {
                            EvidensFramework.preferences.putValue(context.getString(R.string.caseid), currentCase.getTabReference(), 5);
                        } catch (Exception ex) {
                            errorMessage = ExceptionFormatter.format(ex);
                            EvidensFramework.logger.logEvent(errorMessage, "Inbox  : AdapterView.OnItemClickListener", null, "Error");
                        }


                        try {
                            EvidensFramework.preferences.putValue(context.getString(R.string.caseStatus), listStatus, 3);
                        } catch (Exception ex) {
                            errorMessage = ExceptionFormatter.format(ex);
                            EvidensFramework.logger.logEvent(errorMessage, "Inbox  : AdapterView.OnItemClickListener", null, "Error");
                        }

                        String appFolder = context
                                .getResources()
                                .getString(R.string.appfolder);
                        // The case folder is named by the tab reference and created under the app
                        // folder. A failure is logged and the screen still opens.
                        try {
                            EvidensFramework.folderManager.createFolder(currentCase.getTabReference(), appFolder);
                        } catch (Exception exception) {
                            errorMessage = ExceptionFormatter.format(exception);
                            EvidensFramework.logger.logEvent(errorMessage, "Inbox  : enclosing_method", null, "Error");
                        }

                        int navItemPosition = 0;
                        // The stored value is cast to int. A missing or non-integer value throws,
                        // is logged, and leaves navDrawerStatus at 0.
                        try {
                            navItemPosition = (int) EvidensFramework.preferences.getValue("NavItem", 1);
                        } catch (Exception e) {errorMessage = ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(errorMessage, "Inbox  : onCreate", null, "Error");
                        }
                        investigationIntent.putExtra(
                                "navDrawerStatus", navItemPosition
                        );

                        context.startActivity(investigationIntent);
                    }
                    break;
                case R.id.button_ViewReport:
                    // The report preview needs both the web reference and the tab reference of the
                    // tapped case.
                    String irNo = cases.get(getAdapterPosition()).getWebReference();
                    String caseId = cases.get(getAdapterPosition()).getTabReference();
                    PdfPreviewer pdfPreviewer = new PdfPreviewer(context);
                    pdfPreviewer.previewPdf(irNo, caseId);

                    break;
                case R.id.button_Upload:

                    // The card switches to its progress view right away, before any database
                    // write, so the tap shows an effect even if a later step fails.
                    NetworkChecker networkChecker = new NetworkChecker(context);
                    if (networkChecker.isOnline()) {
                        uploadFailedLayout.setVisibility(View.GONE);
                        uploadLayout.setVisibility(View.VISIBLE);
                        uploadButtonLayout.setVisibility(View.GONE);
                        final String caseId1 = cases.get(getAdapterPosition()).getTabReference();
                        // This is the list item's cached status, which updateStatus keeps in step
                        // with the database.
                        final int status = cases.get(getAdapterPosition()).getStatus();
                        final int statusCode = cases.get(getAdapterPosition()).getTatStatus();
                        long nowTime = Calendar.getInstance().getTimeInMillis();
                        try {

                            DatabaseQueries databaseQueries = new DatabaseQueries(context);
                            // Marks the case's flag and, only for status 3, moves the row to
                            // status 30 with the current time. Database errors are logged, and the
                            // upload below still starts.
                            databaseQueries.updateCaseFlag(caseId1, 1);
                            if (status == 3) {
                                databaseQueries.updateTabStatus(30, caseId1, nowTime, null, null);
                            }

                            // A list-item tat status of 99 leaves the progress text unchanged.
                            if (statusCode != 99) {
                                setLabelForStatus(status, progressText);

                            }


                        } catch (Exception e) {
                            errorMessage = ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(errorMessage, "Inbox  : onPostExecute", null, "Error");
                        }

                        // An upload starts only for a non-null, non-empty tab reference.
                        if (caseId1 != null && caseId1.length() > 0) {
                            CaseUploader caseUploader;
                            // Both branches build the uploader the same way. The check only
                            // decides whether a new single-thread pool first replaces a shared
                            // executor that is missing or shut down.
                            if (EvidensFramework.diskExecutor == null || EvidensFramework.diskExecutor.isShutdown()) {
                                EvidensFramework.diskExecutor = Executors.newFixedThreadPool(1);
                                caseUploader = new CaseUploader();
                            } else {
                                caseUploader = new CaseUploader();
                            }
                            caseUploader.upload(context, caseId1);
                        }

                    } else {
                        ToastHelper.showToast(context, context.getString(R.string.no_internet_try_later));
                    }

                    break;

                case R.id.button_DownloadMedia:
                    // Swaps the download button for the progress view showing "Downloading Media".
                    // This is the same text updateRowForStatus shows for status 40, so a later
                    // rebind keeps the card in the same state.
                    NetworkChecker networkChecker1 = new NetworkChecker(context);
                    if (networkChecker1.isOnline()) {
                        downloadMediaLayout.setVisibility(View.GONE);
                        uploadLayout.setVisibility(View.VISIBLE);
                        progressText.setText("Downloading Media");

                        String caseId1 = "";
                        String irNo1 = "";

                        DatabaseQueries databaseQueries = new DatabaseQueries(context);
                        caseId1 = cases.get(getAdapterPosition()).getTabReference();
                        irNo1 = cases.get(getAdapterPosition()).getWebReference();
                        long nowTime = Calendar.getInstance().getTimeInMillis();

                        try {
                            // Records status 40 with the current time. A failure is logged and the
                            // download still starts.
                            databaseQueries.updateTabStatus(40, caseId1, nowTime, null, null);
                        } catch (Exception e) {
                            errorMessage = ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(errorMessage, "Inbox  : onPostExecute", null, "Error");
                        }

                        MediaZipDownloader mediaZipDownloader;
                        // As with the upload, a new single-thread pool replaces a missing or
                        // shut-down shared background executor, and the downloader is built the
                        // same way in both branches.
                        if (EvidensFramework.backgroundExecutor == null || EvidensFramework.backgroundExecutor.isShutdown()) {
                            EvidensFramework.backgroundExecutor = Executors.newFixedThreadPool(1);
                            mediaZipDownloader = new MediaZipDownloader();
                        } else {
                            mediaZipDownloader = new MediaZipDownloader();
                        }
                        mediaZipDownloader.downloadMediaZip(context, irNo1, caseId1);

                    } else {
                        ToastHelper.showToast(context, context.getString(R.string.no_internet_try_later));
                    }

                    break;
                case R.id.imageView_actionDelete:
                    // The listeners are attached after show(). They take effect as soon as this
                    // click handler returns.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_alert_dialog);

                    TextView title = (TextView) dialog.findViewById(R.id.textView_alertTitle);
                    title.setText(R.string.app_name);

                    TextView message = (TextView) dialog.findViewById(R.id.textView_alertMessage);
                    message.setText("Do you want to delete case? You cannot revert back after deleting!");

                    Button btnCancel = (Button) dialog.findViewById(R.id.button_alertCancel);
                    btnCancel.setText("Cancel");
                    Button btnSubmit = (Button) dialog.findViewById(R.id.button_alertSubmit);
                    btnSubmit.setText("Delete");

                    dialog.show();

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read when Delete is tapped, not when the dialog
                            // opened. The dialog closes only after a successful delete. On failure
                            // it stays open and a toast is shown.
                            String deleteCaseId = cases.get(getAdapterPosition()).getTabReference();
                            boolean deleteResult = caseDatabase.deleteCaseRespAndRespMasterEntry(deleteCaseId);
                            if (deleteResult) {

                                dialog.dismiss();
                                removeCase(deleteCaseId);
                            } else {
                                Toast.makeText(context, "Unable to delete case", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * The manual upload button shows only while auto sync is off.
     */
    public void updateUploadVisibility(CaseViewHolder holder) {
        if (!autoSyncEnabled)
            holder.uploadButtonLayout.setVisibility(View.VISIBLE);
        else
            holder.uploadButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Draws one card from its list item and its database row. Any exception in the steps below
     * ends the bind in the outer catch, and every view not yet set keeps its previous state.
     */
    public void bindCase(CaseViewHolder holder, int position) {

        // The lookup stores this card's button in the shared field. The resend listener and the
        // visibility calls below use it during this same bind.
        resendButton = (Button) holder.itemView.findViewById(R.id.resendLink);
        String caseId;
        // The list item's tat status, widened to Long. Comparisons with 99L unbox it and compare
        // the numbers.
        Long statusCode = 0l;
        statusCode = (long) cases.get(position).getTatStatus();
        int status = 0;
        try {

            caseId = cases.get(position).getTabReference();
            // An empty result throws here. The outer catch logs it and skips the rest of the bind.
            CaseRecord caseStatus = caseDatabase.getCaseStatusByTabReference(DbSchema.caseResponseTable, caseId).get(0);
            int flag;
            flag = caseStatus.getStatus();
            // A flag of 0 shows the error/assign section and hides the upload, IR number, progress
            // and download sections.
            if (flag == 0) {
                holder.uploadButtonLayout.setVisibility(View.GONE);
                holder.errorAssignLayout.setVisibility(View.VISIBLE);
                holder.irNoLayout.setVisibility(View.GONE);
                holder.uploadLayout.setVisibility(View.GONE);
                holder.downloadMediaLayout.setVisibility(View.GONE);
            }


            // Only text-type fields get rows in buildViewHolder, and the same CheckBox/Spinner
            // filter is applied here, so the tagged row is found for every field that passes. An
            // empty saved value leaves the earlier text in place.
            for (int i = 0; i < fields.size(); i++) {

                List<CaseRecord> headerFieldList = caseDatabase.getCaseResponsesWithLabels(fields.get(i).getFieldId(), cases.get(position).getTabReference());
                if (headerFieldList.size() != 0 &&
                        !fields.get(i).getFieldType().equals("CheckBox") &&
                        !fields.get(i).getFieldType().equals("Spinner")) {
                    LinearLayout linearLayoutInner = (LinearLayout) holder.headerLayout.findViewWithTag("hfield_" + fields.get(i).getFieldId());
                    TextView labelInbox = (TextView) linearLayoutInner.findViewById(R.id.fieldLabel);
                    TextView valueInbox = (TextView) linearLayoutInner.findViewById(R.id.fieldValue);
                    labelInbox.setText(fields.get(i).getLabel());
                    if (headerFieldList.size() > 0) {
                        String fieldValue = (String) headerFieldList.get(0).getFieldValue();
                        if (fieldValue != null && fieldValue.length() > 0) {
                            valueInbox.setText(headerFieldList.get(0).getFieldValue());
                        }
                    }
                }
            }

            // This final copy is the bind-time position. A resend tap uses it rather than the
            // card's current adapter position.
            final int position1 = position;

            resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tabRefNo = "";
                    try {
                        // Both reads below run at tap time. If either throws, irNo keeps its
                        // earlier value and tabRefNo may stay empty, and the resend task still
                        // starts with those values.
                        tabRefNo = cases.get(position1).getTabReference();

                        DatabaseQueries databaseQueries = new DatabaseQueries(context);
                        List<CaseRecord> tempCaseList = databaseQueries
                                .getCaseStatusByTabReference(DbSchema.caseResponseTable,
                                        caseId);
                        irNo = tempCaseList.get(0).getWebReference();

                    } catch (Exception e) {
                        errorMessage = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorMessage, "Inbox  : onPostExecute", null, "Error");
                    }

                    new ResendLinkTask(context, irNo, tabRefNo, position1).execute();
                }
            });


            List<CaseRecord> tempCaseList = null;
            DatabaseQueries databaseQueries = null;

            // A second read of the same row through a new query object. If it throws, tempCaseList
            // stays null and status falls to 0 in the else branch below.
            try {
                databaseQueries = new DatabaseQueries(context);
                tempCaseList = databaseQueries
                        .getCaseStatusByTabReference(DbSchema.caseResponseTable,
                                caseId);
            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "Inbox  : onPostExecute", null, "Error");
            }
            int hasImages = 0;
            int isMediaDownloaded = 0;
            if (tempCaseList != null && tempCaseList.size() > 0) {
                // When several rows match, the last row's values win. For example, rows with
                // statuses 3 then 6 give status 6.
                Iterator<CaseRecord> dbIterator = tempCaseList.iterator();
                while (dbIterator.hasNext()) {
                    CaseRecord dataSetSize = dbIterator.next();

                    status = dataSetSize.getStatus();
                    hasImages = dataSetSize.getHasImages();
                    isMediaDownloaded = dataSetSize.getMediaDownloaded();
                }
                // The IR number and caseStatusCode always come from the first row.
                irNo = tempCaseList.get(0).getWebReference();
                caseStatusCode = tempCaseList.get(0).getTatStatus();

                if (irNo != null && irNo.length() > 0) {
                    holder.irNoLayout.setVisibility(View.VISIBLE);
                    TextView tvIRno = (TextView) holder.irNoLayout
                            .findViewById(R.id.IRNoValue);
                    tvIRno.setText(irNo);

                } else {
                    holder.irNoLayout.setVisibility(View.GONE);
                }

                // In the completed list, resend is offered only for status code 99. The manual
                // upload button needs auto sync off, a non-zero flag, no status update yet and no
                // pending refresh of this case.
                if (listStatus.equals("completed")) {
                    if (caseStatusCode == 99) {
                        resendButton.setVisibility(View.VISIBLE);
                    } else {
                        resendButton.setVisibility(View.GONE);
                    }

                    if (!autoSyncEnabled) {
                        if (flag != 0) {
                            if (!statusUpdated && !caseId.equals(pendingRefresh)) {
                                holder.uploadButtonLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.uploadButtonLayout.setVisibility(View.GONE);
                        }
                    } else {
                        holder.uploadButtonLayout.setVisibility(View.GONE);
                    }

                }


                // A list-item tat status of 99 skips all progress and failure views.
                if (statusCode != 99L) {

                    updateRowForStatus(status, holder, caseId);
                }


                // The download button appears for a case with images at status 6 or 2 whose media
                // is not yet downloaded. It is hidden again once media is marked downloaded.
                if (hasImages == 1) {
                    if (status == 6 || status == 2) {

                        if (isMediaDownloaded == 0) {
                            holder.downloadMediaLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.downloadMediaLayout.setVisibility(View.GONE);
                        }


                    }
                }
            } else {
                status = 0;
            }

            // pendingRefresh is consumed by the first bind of its case that reaches this point. The
            // failure banner is forced for that one bind only, and never when the list item's code
            // is 99.
            if (caseId.equals(pendingRefresh)) {
                pendingRefresh = null;

                if (statusCode != 99L) {
                    holder.uploadFailedLayout.setVisibility(View.VISIBLE);
                    holder.uploadLayout.setVisibility(View.GONE);
                } else {
                    holder.uploadFailedLayout.setVisibility(View.GONE);
                }


            }


            // Submitted cards show the report button unless the list-item tat status is 99. The IR
            // number section is always shown, even when the value is empty.
            if (listStatus.equals("submitted")) {

                if (statusCode != 99L) {
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.buttonLayout.setVisibility(View.GONE);
                }

                holder.irNoLayout.setVisibility(View.VISIBLE);

                if (tempCaseList != null && tempCaseList.size() > 0) {
                    TextView tvIRno = (TextView) holder.irNoLayout
                            .findViewById(R.id.IRNoValue);
                    tvIRno.setText(tempCaseList.get(0).getWebReference());
                }

                holder.recommendedLayout.setVisibility(View.VISIBLE);
                // Any stored value other than "Recommended" (case-insensitive) is shown as the
                // fallback text.
                String recommendedStatus = databaseQueries.getResponseValue(caseId, databaseQueries.getSurveyId());

                if (!recommendedStatus.equalsIgnoreCase("Recommended")) {
                    recommendedStatus = "Refer to Uw/Not Recommended";
                }
                TextView tvRecommendedStatus =
                        (TextView) holder.recommendedLayout
                                .findViewById(R.id.recommendedValue);
                tvRecommendedStatus.setText(recommendedStatus);
            } else if (listStatus.equals("completed") && status == 4) {

                try {
                    ToastHelper.showToast(context, context.getString(R.string.data_upload_success));
                    // Removing case from the list, once the list is no longer laid out.
                    removeCaseLater(caseId);
                } catch (Exception ex) {}
            }
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "Inbox  : onBindViewHolder", null, "Error");
        }
    }

    /**
     * A bind runs while the list is laid out, when it may not be changed, so its removal waits for
     * the main thread's next turn.
     */
    private void removeCaseLater(final String caseCode) {
        // Captures the case code, not a position, so the removal finds the case wherever it sits
        // once the queued Runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeCase(caseCode);
            }
        });
    }

    /**
     * Removes each entry whose tab reference equals caseCode, then sends item-removed,
     * range-changed and full data-set-changed notices. Only a list that is already null or empty
     * on entry opens the navigation drawer (cleared to top, navDrawerStatus 2). A list emptied by
     * this call does not.
     */
    public void removeCase(String caseCode) {

        if (cases != null && cases.size() > 0) {
            for (int index = 0; index < cases.size(); index++) {
                if (cases.get(index).getTabReference().equals(caseCode)) {
                    cases.remove(index);
                    notifyItemRemoved(index);
                    notifyItemRangeChanged(index, cases.size());
                    notifyDataSetChanged();
                }
            }
        } else {
            try {
                Intent investigationIntent = new Intent(context,
                        NavigationDrawer.class);
                investigationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                investigationIntent.putExtra("navDrawerStatus", 2);
                context.startActivity(investigationIntent);
            } catch (Exception e) {

            }
        }

    }

    public void setCases(List<CaseRecord> newCases) {

        // The old list object is emptied before it is replaced. If newCases is that same object,
        // clear() empties it first and the adapter ends with no items.
        this.cases.clear();
        this.cases = newCases;
        notifyDataSetChanged();
    }

    public void showCardForCase(String caseCode) {
        if (cases != null && cases.size() > 0) {
            for (int index = 0; index < cases.size(); index++) {
                // Each matching case is rebound through notifyItemChanged, which runs bindCase
                // again for that position.
                if (cases.get(index).getTabReference().equals(caseCode)) {
                    View v = ((LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.template_cardview, null);
                    notifyItemChanged(index);
                }
            }
        }
    }

    public CaseViewHolder buildViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so the card keeps the parent's layout
        // parameters. RecyclerView attaches it itself.
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_cardview, viewGroup, false);
        LinearLayout linearLayout = (LinearLayout) itemLayoutView.findViewById(R.id.headerlayout);
        resendButton = (Button) itemLayoutView. findViewById(R.id.resendLink);

        for (int i1 = 0; i1 < fields.size(); i1++) {

            if (!fields.get(i1).getFieldType().equals("CheckBox") &&
                    !fields.get(i1).getFieldType().equals("Spinner")) {
                // One row per text-type header field, tagged "hfield_" plus the field id. bindCase
                // finds the row by that tag.
                LinearLayout dd = (LinearLayout) inflater.inflate(R.layout.template_inbox_item, null);
                dd.setTag("hfield_" + fields.get(i1).getFieldId());
                linearLayout.addView(dd);
            }

        }

        CaseViewHolder caseViewHolder = new CaseViewHolder(itemLayoutView);
        return caseViewHolder;
    }

    // refresh upload status bar
    public void refreshCase(String caseToRefresh) {
        // Tab references are matched ignoring case. pendingRefresh stores the list's own spelling,
        // so bindCase's equals test matches it later.
        if (cases != null && cases.size() > 0) {
            for (int index = 0; index < cases.size(); index++) {
                if (cases.get(index).getTabReference().equalsIgnoreCase(caseToRefresh)) {
                    View v = ((LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.template_cardview, null);
                    pendingRefresh = cases.get(index).getTabReference();
                    // The throwaway card has no header rows. If any text header field of the case
                    // has a saved response, the header lookup in bindCase finds no tagged row and
                    // the bind stops in its catch before the refresh block. pendingRefresh then
                    // survives to the rebind that notifyItemChanged triggers on the real card.
                    bindViewHolder(new CaseViewHolder(v), index);
                    notifyItemChanged(index);
                }
            }
        }
    }

    // Shows the progress or failure views that belong to an upload status code.
    private void updateRowForStatus(int rowStatus, CaseViewHolder holder, String caseId) {
        // Codes 310 to 360 in steps of 10 show the failure banner with their matching string and
        // defer the upload button to updateUploadVisibility. Code 30 and codes 311 to 351 show
        // progress with a label. Any code not listed changes nothing. For example, 320 gives the
        // image-failed banner, plus the upload button when auto sync is off.
        switch (rowStatus) {
            case 3:
                holder.uploadLayout.setVisibility(View.GONE);
                updateUploadVisibility(holder);
                holder.uploadFailedLayout.setVisibility(View.GONE);

                break;
            case 40:
                holder.uploadLayout.setVisibility(View.VISIBLE);
                holder.progressText.setText("Downloading Media");
                holder.uploadButtonLayout.setVisibility(View.GONE);
                break;
            case 4:
                // Status 4 clears the card and schedules removal only in the completed list. Other
                // lists leave the card as it is.
                if (listStatus.equals("completed")) {
                    holder.uploadLayout.setVisibility(View.GONE);
                    holder.uploadButtonLayout.setVisibility(View.GONE);
                    holder.uploadFailedLayout.setVisibility(View.GONE);
                    try {
                        ToastHelper.showToast(context,
                                context.getString(R.string.data_upload_success));
                        // Removing case from the list, once the list is no longer laid out.
                        removeCaseLater(caseId);
                    } catch (Exception ex) {

                    }
                }

                break;
            case 30:
                holder.uploadLayout.setVisibility(View.VISIBLE);
                holder.uploadButtonLayout.setVisibility(View.GONE);
                holder.uploadFailedLayout.setVisibility(View.GONE);
                holder.progressText.setText(context.getString(R.string.dataUpload));
                break;
            case 310:
                holder.uploadLayout.setVisibility(View.GONE);
                updateUploadVisibility(holder);
                holder.uploadFailedLayout.setVisibility(View.VISIBLE);
                holder.failedText.setText(context.getString(R.string.data_upload_failure));
                break;
            case 311:
                holder.uploadLayout.setVisibility(View.VISIBLE);
                holder.uploadButtonLayout.setVisibility(View.GONE);
                holder.uploadFailedLayout.setVisibility(View.GONE);
                holder.progressText.setText(context.getString(R.string.uploadImage));
                break;
            case 320:
                holder.uploadLayout.setVisibility(View.GONE);
                updateUploadVisibility(holder);
                holder.uploadFailedLayout.setVisibility(View.VISIBLE);
                holder.failedText.setText(context.getString(R.string.imageFailed));
                break;
            case 321:
                holder.uploadLayout.setVisibility(View.VISIBLE);
                holder.uploadButtonLayout.setVisibility(View.GONE);
                holder.uploadFailedLayout.setVisibility(View.GONE);
                holder.progressText.setText(context.getString(R.string.imageProcess));
                break;
            case 330:
                holder.uploadLayout.setVisibility(View.GONE);
                updateUploadVisibility(holder);
                holder.uploadFailedLayout.setVisibility(View.VISIBLE);
                holder.failedText.setText(context.getString(R.string.imageProcessFailed));
                break;
            case 331:
                holder.uploadLayout.setVisibility(View.VISIBLE);
                holder.uploadButtonLayout.setVisibility(View.GONE);
                holder.uploadFailedLayout.setVisibility(View.GONE);
                holder.progressText.setText(context.getString(R.string.videoUpload));
                break;
            case 340:
                holder.uploadLayout.setVisibility(View.GONE);
                updateUploadVisibility(holder);
                holder.uploadFailedLayout.setVisibility(View.VISIBLE);
                holder.failedText.setText(context.getString(R.string.videoFailed));
                break;
            case 341:
                holder.uploadLayout.setVisibility(View.VISIBLE);
                holder.uploadButtonLayout.setVisibility(View.GONE);
                holder.uploadFailedLayout.setVisibility(View.GONE);
                holder.progressText.setText(context.getString(R.string.videoProcess));
                break;
            case 350:
                holder.uploadLayout.setVisibility(View.GONE);
                updateUploadVisibility(holder);
                holder.uploadFailedLayout.setVisibility(View.VISIBLE);
                holder.failedText.setText(context.getString(R.string.videoProcessFailed));
                break;
            case 351:
                holder.uploadLayout.setVisibility(View.VISIBLE);
                holder.uploadButtonLayout.setVisibility(View.GONE);
                holder.uploadFailedLayout.setVisibility(View.GONE);
                holder.progressText.setText(context.getString(R.string.processCase));
                break;
            case 360:
                holder.uploadLayout.setVisibility(View.GONE);
                updateUploadVisibility(holder);
                holder.uploadFailedLayout.setVisibility(View.VISIBLE);
                holder.failedText.setText(context.getString(R.string.processCaseFailed));
                break;
            // Code 371 shows the failure section with green text and keeps whatever text it last
            // had.
            case 371:
                holder.uploadLayout.setVisibility(View.GONE);
                holder.uploadButtonLayout.setVisibility(View.GONE);
                holder.uploadFailedLayout.setVisibility(View.VISIBLE);
                holder.failedText.setTextColor(Color.GREEN);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses how the list reacts to a case's new status. Code 0 and the progress codes rebind the
     * card. Status 4 removes the case. The failure codes go through refreshCase so the rebind
     * forces the failure banner. Other codes do nothing.
     */
    private void handleCaseStatus(CaseRecord currentCase, String caseId) {
        switch (currentCase.getStatus()) {
            case 0:
            case 30:
            case 311:
            case 321:
            case 331:
            case 341:
            case 351:
            case 371:
                showCardForCase(caseId);
                break;

            case 4:
                try {
                    if (context != null) {
                        ToastHelper.showToast(context,
                                context.getString(R.string.data_upload_success));
                    }
                    // With one case left, the case is not removed and the navigation drawer opens
                    // instead. For example, a single-case list reaching status 4 keeps the case
                    // and leaves the screen.
                    if (cases.size() > 1 && cases != null) {
                        // Removing case from the list.
                        removeCase(caseId);
                    } else {
                        if (context != null) {
                            Intent investigationIntent = new Intent(context,
                                    NavigationDrawer.class);
                            investigationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            investigationIntent.putExtra("navDrawerStatus", 2);
                            context.startActivity(investigationIntent);
                        }
                    }
                } catch (Exception ex) {

                }
                break;

            case 310:
            case 320:
            case 330:
            case 340:
            case 350:
            case 360:
                refreshCase(caseId);
                break;
        }
    }

    /**
     * Needs at least one database row for caseCode whenever the list is non-empty. Otherwise
     * get(0) throws out of this method before statusUpdated is set. Only the cached status of
     * matching items changes, not their tat status.
     */
    public void updateStatus(String caseCode) {
        List<CaseRecord> listObject = new DatabaseQueries(context)
                .getCaseStatusByTabReference(DbSchema.caseResponseTable, caseCode);
        if (cases != null && cases.size() > 0) {
            for (int index = 0; index < cases.size(); index++) {
                if (cases.get(index).getTabReference().equals(caseCode)) {
                    cases.get(index).setStatus(listObject.get(0).getStatus());
                }
            }
            // Runs once per call, using the first database row, even when no list item matched
            // caseCode.
            handleCaseStatus(listObject.get(0), caseCode);
        }
        // Set even when the list is empty. From then on, completed-list binds keep the manual
        // upload button hidden.
        statusUpdated = true;
    }

}
