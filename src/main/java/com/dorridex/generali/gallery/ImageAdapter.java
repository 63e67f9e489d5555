/*
 * Displays a card per ImageData with a thumbnail, file name and delete icon, and lets the user
 * open an image for marking or delete it. Each card shows the first non-empty of the temp-marked,
 * marked and original paths. Tapping the thumbnail locks the activity to landscape and swaps a
 * MarkingFragment into the preview_marklayout container; tapping delete opens a confirm dialog
 * whose confirm button calls deleteItem. deleteItem removes the item's database rows, its marking
 * records, its files and finally its list entry. A mode preference read in the constructor, when
 * it equals 2, turns off both tapping and deleting in the holders.
 */
package com.dorridex.generali.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.database.MarkingInfoDb;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.fragments.MarkingFragment;
import com.dorridex.generali.utils.Logger;
import com.dorridex.generali.utils.ThumbnailLoader;

import java.io.File;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MediaViewHolder> {

    DatabaseQueries database = null;
    Dialog deleteDialog;
    /**
     * Read as a string preference (type 3) in the constructor and passed, with the item's list and
     * field ids, to both delete queries.
     */
    String uniqueIdentifier;
    LayoutInflater inflater;
    List<ImageData> items;
    private Context context;
    String errorMessage;
    /**
     * Passed on to MarkingFragment and checked for "MultiImage", which makes file names visible.
     */
    String widgetControl = "";
    String userId;
    /**
     * Left at 0 if the preference read fails; only the value 2 changes holder behaviour.
     */
    int mode;

    public ImageAdapter(Context context, String userId, List<ImageData> items, String widgetControl) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.userId = userId;
        this.widgetControl = widgetControl;
        database = new DatabaseQueries(context);

        try {
            uniqueIdentifier = (String) EvidensFramework.preferences.getValue(context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            PreferenceHelper appPreferences = PreferenceHelper.getInstance(this.context, this.context.getString(R.string.sharedpreference), Context.MODE_PRIVATE);
            mode = (int) appPreferences.getValue(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "GridViewAdapter", e.getMessage(), "error");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder mediaViewHolder, int position) {
        bindItem(mediaViewHolder, position);
    }

    public MediaViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.galleryitem_new, parent, false);
        return new MediaViewHolder(view);
    }

    /**
     * Finds the item with indexOf rather than taking a position, so it still works after earlier
     * removals shift indexes; an item not in the list gives -1 and the following get throws, which
     * the dialog's click handler catches and logs.
     */
    public void deleteItem(ImageData item) {
        int position = items.indexOf(item);
        String markedImageName = item.getMarkedImagePath();
        String preLoadImageName = item.getTempMarkedImagePath();
        // Database rows go first, keyed by the unique identifier plus the item's list and field
        // ids, then marking records, then files.
        database.deleteImageData(uniqueIdentifier, items.get(position).getListId(), items.get(position).getFieldId());
        Logger.logInfo("GridViewAdapter", "deleteImageData");
        database.deleteResponseData(items.get(position).getListId(), uniqueIdentifier, items.get(position).getFieldId());
        Logger.logInfo("GridViewAdapter", "deleteResponseDataByListID");

        // Marking records are removed only for a non-empty path; each removal opens the marking
        // database and closes it again in finally.
        if ((markedImageName != null) && (!markedImageName.isEmpty()) && (
                !markedImageName.contentEquals(""))) {
            MarkingDbTransaction markingdb = null;
            try {
                markingdb = MarkingDbTransaction.getInstance(context);
                markingdb.openDatabase();
                ContentValues values = new ContentValues();
                values.put(MarkingInfoDb.imagePathColumn, markedImageName);
                markingdb.deleteImage(values);
            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage,
                        "GridViewAdapter : onClick", null, "Error");
            } finally {
                markingdb.closeDatabase();
            }
        }

        // Same cleanup for the temporary marked image, which bindItem prefers over the marked one
        // when choosing a thumbnail.
        if ((preLoadImageName != null) && (!preLoadImageName.isEmpty()) && (
                !preLoadImageName.contentEquals(""))) {
            MarkingDbTransaction markingDb = null;
            try {
                markingDb = MarkingDbTransaction.getInstance(context);
                markingDb.openDatabase();
                ContentValues values = new ContentValues();
                values.put(MarkingInfoDb.imagePathColumn, item.getTempMarkedImagePath());
                markingDb.deleteImage(values);
            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage,
                        "GridViewAdapter : onClick", null, "Error");
            } finally {
                markingDb.closeDatabase();
            }
        }

        // Each of the three files is deleted only if it exists on disk.
        File file = new File(items.get(position).getImagePath());
        if (file.exists())
            file.delete();
        Logger.logInfo("GridViewAdapter", "recordsID.get(position).getImageName()");

        File markedFile = new File(items.get(position).getMarkedImagePath());
        if (markedFile.exists())
            markedFile.delete();
        Logger.logInfo("GridViewAdapter", "recordsID.get(position).getMarkedImageName()");

        File preLoadFile = new File(items.get(position).getTempMarkedImagePath());
        if (preLoadFile.exists())
            preLoadFile.delete();

        // The list entry is removed last, since the steps above still read it by position;
        // notifyItemRemoved lets the RecyclerView animate just that row.
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Binds one row: picks the path to show, loads its thumbnail, and wires the tap-to-mark and
     * delete handlers for this item.
     */
    public void bindItem(final MediaViewHolder holder, final int position) {
        final ImageData item = items.get(position);
        Logger.logInfo("GridViewAdapter", "onBindViewHolder called");

        String markedImageName = items.get(position).getMarkedImagePath();
        // Prefers the temp-marked path, then the marked path, then the original; with an empty
        // temp path and a marked path of /a/m.jpg, the marked path is used.
        String selectedPath = (!items.get(position).getTempMarkedImagePath().equals("")) ? items.get(position).getTempMarkedImagePath() : (!markedImageName.equals("")) ? items.get(position).getMarkedImagePath() : items.get(position).getImagePath();

        // A null thumbnail falls back to the system gallery icon, so a recycled row does not keep
        // another item's picture.
        Bitmap thumbnail = ThumbnailLoader.createThumbnail(selectedPath);

        if (thumbnail != null) {
            holder.thumbnail.setImageBitmap(thumbnail);
        } else {
            holder.thumbnail.setImageResource(android.R.drawable.ic_menu_gallery);
        }

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Looks the item up again at tap time, because deletions since binding may have
                // moved it.
                int pos = items.indexOf(item);
                Fragment fragment = null;
                Bundle bundle = null;
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                fragment = new MarkingFragment();
                bundle = new Bundle();
                // The fragment receives the position, the original unmarked image path, the user
                // id and widgetControl; the context must be an Activity for the casts here.
                bundle.putInt("position", pos);
                bundle.putString("unmarkedImagePath", items.get(pos).getImagePath());
                bundle.putString("uID", userId);
                bundle.putString("widgetControl", widgetControl);
                fragment.setArguments(bundle);

                FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.preview_marklayout, fragment);
                // Added to the back stack so Back pops the marking fragment and returns to the
                // gallery.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // Shows only the last path segment, e.g. /sdcard/pics/img_1.jpg is shown as img_1.jpg.
        String[] arr = selectedPath.split("/");
        selectedPath = arr[arr.length - 1];
        holder.nameText.setText(selectedPath);

        // Only "MultiImage" makes the name visible here; otherwise the name view keeps the
        // visibility it already has.
        if (widgetControl.contentEquals("MultiImage")) {
            holder.nameText.setVisibility(View.VISIBLE);
        }

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {

                deleteDialog = new Dialog(context);
                deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                deleteDialog.setContentView(R.layout.custom_alert_dialog);


                TextView alertTitle = ((TextView) deleteDialog.findViewById(R.id.textView_alertTitle));
                alertTitle.setText(R.string.app_name);
                TextView alertMsg = ((TextView) deleteDialog.findViewById(R.id.textView_alertMessage));
                alertMsg.setText("Do you want to delete this Image?");
                // Ids and labels are crossed: the button with the cancel id reads Yes and deletes,
                // while the submit-id button reads No and only closes the dialog.
                Button button_Cancel = (Button) deleteDialog.findViewById(R.id.button_alertCancel);
                button_Cancel.setText("Yes");
                Button button_Ok = (Button) deleteDialog.findViewById(R.id.button_alertSubmit);
                button_Ok.setText("No");
                deleteDialog.show();

                button_Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            deleteItem(item);
                            Logger.logInfo("GridViewAdapter", "remove");
                        } catch (Exception e) {
                            Logger.logInfo("GridViewAdapter", "Exception");
                            Logger.logException(e);
                        }
                        // The dialog closes even when deleteItem throws, since that exception is
                        // caught just above.
                        deleteDialog.dismiss();
                    }
                });

                button_Ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });

            }
        });
    }


    /**
     * Inner, non-static class: its constructor reads the adapter's mode field directly.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {

        public CardView card;
        public ImageView thumbnail;
        public ImageView deleteView;
        public TextView nameText;

        public MediaViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card_view);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbImage_new);
            deleteView = (ImageView) itemView.findViewById(R.id.galleryitem_delete_new);
            nameText = (TextView) itemView.findViewById(R.id.imageName);


            // With mode 2 the thumbnail ignores taps and the delete icon is hidden.
            if (mode == 2) {
                thumbnail.setEnabled(false);
                deleteView.setVisibility(View.GONE);
            }
        }
    }
}
