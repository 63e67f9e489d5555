/*
 * Edits the free-text note attached to one numbered path on one image. The caller passes the image
 * path and path number as arguments. onAttach opens the shared marking database and onDetach
 * closes it again. In between, onCreateView loads any existing note into the edit box, and Save
 * writes the text back through updateComment. Save and Cancel both dismiss the dialog.
 */
package com.dorridex.generali.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.database.MarkingInfoDb;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.model.Settings2;

public class CommentsDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * These are the argument keys that callers use when they build this dialog's arguments bundle.
     */
    public static String ARG_IMAGE_PATH = "imagePath";
    public static String ARG_PATH_NUMBER = "pathNumber";
    EditText commentArea;
    int pathNumber = 0;
    String imagePath;
    MarkingDbTransaction markingDb = null;
    private String errorMessage = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point the dialog exists, so its window can be given the fixed width and height
        // read from dimension resources.
        int dialogWidth = getResources().getDimensionPixelSize(R.dimen.marking_activity_comment_fragment_dialog_width);
        int dialogHeight = getResources().getDimensionPixelSize(R.dimen.marking_activity_comment_fragment_dialog_height);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The database is opened here and closed in onDetach, so it stays open the whole time the
        // dialog is attached.
        markingDb = MarkingDbTransaction.getInstance(getActivity());
        markingDb.openDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View commentFragmentView = inflater.inflate(
                R.layout.fragment_comments, container);
        Button saveButton = (Button) commentFragmentView
                .findViewById(R.id.save);
        Button cancelButton = (Button) commentFragmentView
                .findViewById(R.id.cancel);
        commentArea = (EditText) commentFragmentView
                .findViewById(R.id.commentArea);
        imagePath = getArguments().getString(ARG_IMAGE_PATH);
        // If the argument is missing, the path number reads as 0.
        pathNumber = getArguments().getInt(ARG_PATH_NUMBER);
        Settings2 model = markingDb.getPathModel(imagePath, pathNumber);
        if (model != null) {
            // The cursor goes after the last character so that typing continues the existing note.
            if (model.getNote() != null) {
                commentArea.setText("" + model.getNote());
                commentArea.setSelection(model.getNote().length());
            }
        }
        TextView commentNumber = (TextView) commentFragmentView
                .findViewById(R.id.commentNumber);
        // The path number is joined straight onto the label text, so path 3 shows as that label
        // followed by "3".
        commentNumber.setText(getString(R.string.comments_for_path) + pathNumber);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The row is identified by image path and path number, and the edited text
                    // becomes its new comment.
                    ContentValues values = new ContentValues();
                    values.put(MarkingInfoDb.imagePathColumn, imagePath);
                    values.put(MarkingInfoDb.pathNumberColumn, pathNumber);
                    values.put(MarkingInfoDb.pathCommentsColumn,
                            commentArea.getText().toString());
                    markingDb.updateComment(values);
                } catch (Exception e) {
                    errorMessage = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(errorMessage, "CommentsFragment : onClick", null, "Error");
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return commentFragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (markingDb != null) {
            markingDb.closeDatabase();
        }
    }
}
