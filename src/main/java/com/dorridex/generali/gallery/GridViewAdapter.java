/*
 * Shows a list of ImageData records as RecyclerView cards, each with a thumbnail, a file name and
 * a delete button. For each card the shown file is the temp marked path if it is non-empty, else
 * the marked path, else the original image path. Tapping the thumbnail opens ShowMediaPreview on
 * that file. Delete asks for confirmation in a custom dialog and then calls removeItem, which
 * clears the database rows, marking entries and files through deleteRecord and removes the item
 * from the list. The function string passed in, kept as source, and a navigation-drawer preference
 * decide whether the delete button shows at all and which items have their stored data deleted.
 */
package com.dorridex.generali.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.model.ImageData;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.PreferenceHelper;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.ShowMediaPreview;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.database.MarkingInfoDb;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.StorageHelper;
import com.dorridex.generali.utils.Logger;
import com.dorridex.generali.utils.ThumbnailLoader;

import java.io.File;
import java.util.List;

public class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.ItemViewHolder> {
    LayoutInflater inflater;
    /**
     * The caller's list itself, not a copy, so removals here change it for the caller too.
     */
    List<ImageData> records;
    String errorMessage;
    DatabaseQueries database = null;
    /**
     * Shared across all cards and overwritten on each bind and click; the name text reads the
     * value set just before in the same bind.
     */
    String selectedPath = "";
    private Context context;
    Dialog dialog;
    /**
     * Falls back to an empty string when function is null, so the contentEquals checks still run.
     */
    String source = "";
    /**
     * Read from preferences once at construction; left null if that read throws.
     */
    String userId;
    /**
     * Stays 0 when the preference read fails; the value 2 hides every delete button.
     */
    int selectedItem;

    public GridViewAdapter(Context context, List<ImageData> records, String function) {
        super();
        this.context = context;
        this.records = records;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (function != null)
            source = function;
        database = new DatabaseQueries(context);
        try {
            userId = (String) EvidensFramework.preferences.getValue(context.getString(R.string.uniqueIdentifier), 3);

        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context, context.getString(R.string.sharedpreference), 0);
            selectedItem = (int) preferenceHelper.getValue(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "VideoGridViewAdapter", e.getMessage(), "error");
        }
    }
    /**
     * Runs in a fixed order: the image and response rows keyed by user, record id and field id
     * first, then the marking entries for the marked and temp marked paths, each with its own open
     * and close, and last the three files on disk.
     */
    private void deleteRecord(ImageData imageData, int position) {
        String markingPath = imageData.getMarkedImagePath();
        String editPath = imageData.getTempMarkedImagePath();

        MarkingDbTransaction markingDbTransaction;
        database.deleteImageData(userId, records.get(position).getId(), records.get(position).getFieldId());
        database.deleteResponseData(records.get(position).getId(), userId, records.get(position).getFieldId());

        Logger.logInfo("GridViewAdapter", "deleteResponseDataByListID");
        // Runs only when the record has a non-empty marked path.
        if (markingPath != null && !markingPath.isEmpty() && !markingPath.contentEquals("")) {
            markingDbTransaction = null;
            try {
                markingDbTransaction = MarkingDbTransaction.getInstance(context);
                markingDbTransaction.openDatabase();

                ContentValues values = new ContentValues();
                values.put(MarkingInfoDb.imagePathColumn, markingPath);

                markingDbTransaction.deleteImage(values);

            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "VideoGridViewAdapter : onClick", null, "Error");
            } finally {
                // Closes the marking database opened above even when deleteImage throws.
                markingDbTransaction.closeDatabase();
            }
        }
        // Same cleanup for the temp marked path, in a separate open and close.
        if (editPath != null && !editPath.isEmpty() && !editPath.contentEquals("")) {
            markingDbTransaction = null;

            try {
                markingDbTransaction = MarkingDbTransaction.getInstance(context);
                markingDbTransaction.openDatabase();

                ContentValues values = new ContentValues();
                values.put(MarkingInfoDb.imagePathColumn, imageData.getTempMarkedImagePath());

                markingDbTransaction.deleteImage(values);

            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "VideoGridViewAdapter : onClick", null, "Error");
            } finally {
                markingDbTransaction.closeDatabase();
            }
        }

        // The result of each delete is not checked, so a file that cannot be removed stays on disk
        // after its rows are gone.
        File file = new File(records.get(position).getImagePath());
        if (file.exists())
            file.delete();
        Logger.logInfo("GridViewAdapter", "recordsID.get(position).getImageName()");
        file = new File(records.get(position).getMarkedImagePath());
        if (file.exists())
            file.delete();
        Logger.logInfo("GridViewAdapter", "recordsID.get(position).getMarkedImageName()");
        file = new File(records.get(position).getTempMarkedImagePath());
        if (file.exists())
            file.delete();

    }
    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public GridViewAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every item uses the video_galleryitem layout, whatever the view type.
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_galleryitem, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final GridViewAdapter.ItemViewHolder holder, final int position) {
        final ImageData item = records.get(position);
        Logger.logInfo("GridViewAdapter", "onBindViewHolder called");
        // Example: temp marked "" and marked "/x/m.jpg" give "/x/m.jpg"; if both are empty the
        // original image path is used.
        selectedPath = (!records.get(position).getTempMarkedImagePath().equals("")) ? records.get(position).getTempMarkedImagePath() : ((!records.get(position).getMarkedImagePath().equals("")) ? records.get(position).getMarkedImagePath() : records.get(position).getImagePath());
        Bitmap bitmap = ThumbnailLoader.createThumbnail(selectedPath);
        // A null thumbnail, for example from an unreadable file, shows the platform gallery icon
        // instead.
        if (bitmap != null)
            holder.thumbImage.setImageBitmap(bitmap);
        else
            holder.thumbImage.setImageResource(android.R.drawable.ic_menu_gallery);
        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The path is worked out again from this card's own item, because the shared
                    // selectedPath may have been overwritten by later binds.
                    selectedPath = (!item.getTempMarkedImagePath().equals("")) ? item.getTempMarkedImagePath() : ((!item.getMarkedImagePath().equals("")) ? item.getMarkedImagePath() : item.getImagePath());
                    Intent intent = new Intent(context, ShowMediaPreview.class);
                    intent.putExtra("PreviewPath", selectedPath);
                    ((Activity) context).startActivity(intent);
                }catch (Exception e){
                    Logger.logException(e);
                }
            }
        });
        String path = null;
        String[] pathArray;
        // Uses the last path segment as the name: "/a/u1/Images/p.jpg" shows "p.jpg", and a path
        // with no slash shows whole.
        pathArray = selectedPath.split("/");
        path = pathArray[pathArray.length - 1];
        holder.nameText.setText(path);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog replaces the field on each tap; the buttons dismiss whatever dialog
                // the field holds when they are pressed.
                dialog = new Dialog(context);
                dialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_alert_dialog);
                TextView textView_alertTitle = (TextView) dialog.findViewById(R.id.textView_alertTitle);
                textView_alertTitle.setText(R.string.app_name);
                TextView textView_alertMessage = (TextView) dialog.findViewById(R.id.textView_alertMessage);
                textView_alertMessage.setText("Do you want to delete this Image?");
                Button button_uploadVideoCancel = (Button) dialog.findViewById(R.id.button_alertCancel);
                // The button with the cancel id is relabelled Yes and performs the removal; the
                // submit-id button, labelled No, only closes the dialog.
                button_uploadVideoCancel.setText("Yes");
                Button button_uploadVideoSubmit = (Button) dialog.findViewById(R.id.button_alertSubmit);
                button_uploadVideoSubmit.setText("No");
                dialog.show();
                button_uploadVideoCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Failures are logged and the dialog is closed either way.
                            removeItem(item);
                            Logger.logInfo("GridViewAdapter", "remove");
                        } catch (Exception e) {
                            Logger.logInfo("GridViewAdapter", "Exception");
                            Logger.logException(e);
                        }
                        dialog.dismiss();
                    }
                });
                button_uploadVideoSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }
    public void removeItem(ImageData item) {
        // The position is found by looking the item up in the list rather than from the bound
        // position, which may be out of date after earlier removals.
        int position = records.indexOf(item);
        if (source.contentEquals("AttachImage") || source.contentEquals("AttachVideo")) {
            // For attach sources, stored data is deleted only if a path lies under the app
            // folder's Images directory for this user, or the image path lies under its Videos
            // directory; other items are just dropped from the list.
            if (item.getImagePath().contains(StorageHelper.getRootPath() + context.getString(R.string.appfolder) + userId + File.separator + "Images") ||
                    item.getTempMarkedImagePath().contains(StorageHelper.getRootPath() + context.getString(R.string.appfolder) + userId + File.separator + "Images") ||
                    item.getMarkedImagePath().contains(StorageHelper.getRootPath() + context.getString(R.string.appfolder) + userId + File.separator + "Images") ||
                    item.getImagePath().contains(StorageHelper.getRootPath() + context.getString(R.string.appfolder) + userId + File.separator + "Videos")) {
                deleteRecord(item, position);
            }
        } else {
            deleteRecord(item, position);
        }
        // The item leaves the list in every case, and notifyItemRemoved updates only that row.
        records.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Declared as an inner class so it can read the adapter's selectedItem and source.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public ImageView thumbImage;
        public ImageView deleteButton;
        public TextView nameText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card_gridview);
            thumbImage = (ImageView) itemView.findViewById(R.id.thumbImage_new);
            deleteButton = (ImageView) itemView.findViewById(R.id.galleryitem_delete_video);
            nameText = (TextView) itemView.findViewById(R.id.videoName);
            // The delete button's visibility is set once, when the holder is created, and is not
            // changed again on later binds.
            if(selectedItem == 2){
                deleteButton.setVisibility(View.GONE);
            }
            if (source.contentEquals("AttachImage") || source.contentEquals("AttachVideo")) {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }
}
