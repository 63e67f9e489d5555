/*
 * Dialog where the user draws a signature on a CustomDrawableView; saving shows the drawing in the
 * ImageView given to the constructor. onCreateView reads a unique id from shared preferences,
 * creates that id's signature folder through folderManager into the static signatureFile, and
 * wires save, undo and redo to the drawing view. loadSignature separately finds the field
 * definition whose id is the numeric filename. When a JPEG named after its label exists in
 * folderPath, it shows that JPEG in the same image view.
 */
package com.dorridex.generali.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.example.model.FieldDefinition;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;

import java.io.File;
import java.util.List;

@SuppressLint("ValidFragment")
public class SignatureDialogFragment extends DialogFragment {

    View rootView;
    CustomDrawableView drawingView;
    /**
     * Static: each onCreateView replaces it with the folder just created, for every instance
     * alike.
     */
    public static File signatureFile;
    String uniqueId, name;
    ImageView signatureImage;
    String folderPath;
    String filename = "";

    /**
     * Used when the system recreates the fragment; such an instance has no signature image, and
     * onCreateView then closes it.
     */
    public SignatureDialogFragment() {
    }

    @SuppressLint({"ValidFragment", "NewApi"})
    public SignatureDialogFragment(ImageView signatureImage, View view, String name, String folderPath, String filename) {
        this.signatureImage = signatureImage;
        view = signatureImage.getRootView();
        view.getId();
        this.name = name;
        this.folderPath = folderPath;
        this.filename = filename;
    }

    public void loadSignature() {
        try {
            // filename must hold a decimal section id; otherwise parseInt throws and the failure
            // is only logged. With no matching field the label stays empty and the lookup is for
            // folderPath + "/.jpg".
            int sectionId = Integer.parseInt(filename);
            DatabaseQueries databaseQueries = new DatabaseQueries(getContext());
            List<FieldDefinition> fields = databaseQueries.getFieldsById(sectionId);
            FieldDefinition fieldDefinition = null;
            if (fields != null) {
                if (fields.size() > 0) {
                    fieldDefinition = fields.get(0);
                }
            }
            String fileName = "";
            if (fieldDefinition != null) {
                fileName = fieldDefinition.getLabel();
            }
            fileName = fileName.replaceAll("", "");
            if (EvidensFramework.folderManager.fileExists(folderPath + "/" + fileName + ".jpg")) {
                this.signatureImage.setImageBitmap(BitmapFactory.decodeFile(folderPath + "/" + fileName + ".jpg"));
            }
        } catch (Exception ex) {
            EvidensFramework.logger.logEvent(ExceptionFormatter.format(ex), getClass().getSimpleName() + ": loadSignature", null, "Error");
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilt by the system, the dialog has no signature image to fill, so it closes itself.
        if (signatureImage == null) {
            dismissAllowingStateLoss();
            return null;
        }
        try {
            Bundle bundle = getArguments();
            Activity activity = getActivity();
            // MODE_WORLD_READABLE throws SecurityException from API 24, hence the branch; both
            // paths fall back to "1" when no identifier is stored.
            if (Build.VERSION.SDK_INT < 24)
                uniqueId = activity.getSharedPreferences(getString(R.string.sharedpreference), Context.MODE_WORLD_READABLE).getString(getString(R.string.uniqueIdentifier), "1");
            else
                uniqueId = activity.getSharedPreferences(getString(R.string.sharedpreference), Context.MODE_PRIVATE).getString(getString(R.string.uniqueIdentifier), "1");
            // Arguments, when set, override the constructor's filename, with "medicalexaminee"
            // used if the key is absent.
            if (bundle != null) {
                this.filename = bundle.getString("filename", "medicalexaminee");
            }
            signatureFile = EvidensFramework.folderManager.createFolder(getString(R.string.appfolder) + getString(R.string.signaturefolder) + uniqueId, "");
            // Window features must be requested before the dialog's content is set, which
            // DialogFragment does after onCreateView returns.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
            // Neither the back key nor an outside tap closes the dialog; a successful save does.
            getDialog().setCancelable(false);
            rootView = inflater.inflate(R.layout.fragment_signature, container, false);
            drawingView = (CustomDrawableView) rootView.findViewById(R.id.customDrawableView1);
            TextView save = rootView.findViewById(R.id.save);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty result from finishPath() counts as no signature, and the user is
                    // prompted instead.
                    if (drawingView.finishPath().size() > 0) {
                        // The cache is turned on only to capture the view as a bitmap, and it is
                        // turned off in finally however the save ends.
                        drawingView.setDrawingCacheEnabled(true);
                        Bitmap bitmap = drawingView.getDrawingCache();
                        try {
                            // Decoding a PNG copy gives the image view its own bitmap, since
                            // disabling the cache in finally releases the cached one.
                            byte[] imageBytes = EvidensFramework.folderManager.toPngBytes(bitmap);
                            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            if (bitmap != null) {
                                signatureImage.setImageBitmap(bitmap);
                            }
                            dismiss();
                        } catch (Exception ex) {
                            EvidensFramework.logger.logEvent(ExceptionFormatter.format(ex), getClass().getSimpleName() + ": loadSignature", null, "Error");
                        } finally {
                            drawingView.setDrawingCacheEnabled(false);
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please provide the signature", Toast.LENGTH_LONG).show();
                    }
                }
            });

            ImageView undo = (ImageView) rootView.findViewById(R.id.undo);
            undo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawingView.undo();
                }
            });
            ImageView redo = (ImageView) rootView.findViewById(R.id.redo);
            redo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawingView.redo();
                }
            });
        } catch (Exception ex) {
            EvidensFramework.logger.logEvent(ExceptionFormatter.format(ex), getClass().getSimpleName() + ": loadSignature", null, "Error");
        }
        return rootView;
    }


}
