/*
 * Displays a selectable card per ImageData with a thumbnail, file name and checkbox. Each card
 * uses the first non-empty of the temp-marked, marked and original paths, and tapping it opens
 * ShowMediaPreview with that path under the "PreviewPath" extra. Checking a box writes both the
 * item's selected flag (1 or 0) and its boolean selected state onto the ImageData objects in the
 * list passed in, so callers can read the choice from that list. Mode 2 from preferences hides the
 * checkbox and disables tapping.
 */
package com.dorridex.generali.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.dorridex.generali.utils.Logger;
import com.dorridex.generali.utils.ThumbnailLoader;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.AttachViewHolder> {

    DatabaseQueries database = null;
    String uniqueId;
    LayoutInflater inflater;
    List<ImageData> items;
    private Context context;
    /**
     * Shared by every bind: bindItem overwrites it for each row, so it holds only the path of the
     * row bound last.
     */
    String selectedPath = "";
    /**
     * Stays 0 if the preference read fails; only the value 2 changes the holders.
     */
    int mode;

    public ImageGridAdapter(Context context, List<ImageData> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        database = new DatabaseQueries(context);

        try {
            uniqueId = (String) EvidensFramework.preferences.getValue(context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            PreferenceHelper appPreferences = PreferenceHelper.getInstance(context, context.getString(R.string.sharedpreference), Context.MODE_PRIVATE);
            mode = (int) appPreferences.getValue(context.getString(R.string.nav_drawer_selected_item), 1);
        }
        catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "AttachGridViewAdapter", e.getMessage(), "error");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AttachViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(AttachViewHolder attachViewHolder, int position) {
        bindItem(attachViewHolder, position);
    }

    public AttachViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attach_galleryitem, parent, false);
        return new AttachViewHolder(view);
    }

    public void bindItem(final AttachViewHolder holder, final int position) {
        ImageData item = items.get(position);
        Logger.logInfo("GridViewAdapter", "onBindViewHolder called");

        // Temp-marked path wins, then the marked path, then the original.
        selectedPath = !items.get(position).getTempMarkedImagePath().equals("") ? items.get(position).getTempMarkedImagePath() :
                (!items.get(position).getMarkedImagePath().equals("") ? items.get(position).getMarkedImagePath()
                        : items.get(position).getImagePath());

        // A null thumbnail shows the placeholder, not the recycled holder's previous image.
        Bitmap thumbnail = ThumbnailLoader.createThumbnail(selectedPath);
        if (thumbnail != null) {
            holder.thumbnail.setImageBitmap(thumbnail);
        } else {
            holder.thumbnail.setImageResource(android.R.drawable.ic_menu_gallery);
        }

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    // Recomputes the path at tap time because the shared field has since been
                    // overwritten by later binds.
                    selectedPath = !items.get(position).getTempMarkedImagePath().equals("") ? items.get(position).getTempMarkedImagePath() :
                            (!items.get(position).getMarkedImagePath().equals("") ? items.get(position).getMarkedImagePath()
                                    : items.get(position).getImagePath());
                    Intent intent = new Intent(context, ShowMediaPreview.class);
                    intent.putExtra("PreviewPath", selectedPath);
                    ((Activity) context).startActivity(intent);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        // The name is the last path segment, taken before any later bind changes the shared field.
        String[] arr = selectedPath.split("/");
        String fileName = arr[arr.length - 1];
        holder.nameText.setText(fileName);


        // Detaching the listener first keeps setChecked from firing a recycled holder's old
        // listener, which would write this state onto the item it was last bound to.
        holder.selectBox.setOnCheckedChangeListener(null);
        holder.selectBox.setChecked(items.get(position).isSelected());


        // Setting the listener and code for this listener
        holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // The int flag and the boolean are kept in step for the item at the bound
                    // position.
                    items.get(position).setSelectedFlag(1);
                } else {
                    items.get(position).setSelectedFlag(0);
                }
                items.get(position).setSelected(isChecked);
            }
        });
    }

    public class AttachViewHolder extends RecyclerView.ViewHolder {

        public CardView card;
        public ImageView thumbnail;
        public CheckBox selectBox;
        public TextView nameText;

        public AttachViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.attach_card_gridview);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbImage_attach);
            selectBox = (CheckBox) itemView.findViewById(R.id.media_selected);
            nameText = (TextView) itemView.findViewById(R.id.mediaName);
            // With mode 2 the thumbnail ignores taps and the checkbox is hidden, so the selection
            // cannot change.
            if (mode == 2) {
                thumbnail.setEnabled(false);
                selectBox.setVisibility(View.GONE);
            }
        }
    }
}
