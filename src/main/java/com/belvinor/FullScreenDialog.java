/*
 * Shows a full-screen dialog with an app name from the arguments and a photo whose file path is
 * stored in preferences under the package name. The image is decoded from that path and turned 270
 * degrees before display. Cancel blanks the stored path and dismisses, and any dismissal then
 * notifies the registered onDismissListener.
 */
package com.belvinor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.utils.PreferencesUtils;

import java.io.File;

public class FullScreenDialog extends DialogFragment {

    public static final String TAG = FullScreenDialog.class.getSimpleName();
    TextView txtAppname;
    Button btnCancel;
    String packageName = null;
    private onDismissListener onDismissListener;
    ImageView image_user;

    public interface onDismissListener {
        void onDismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, so it is done here rather than in
        // onStart.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    public void setOnDismissListener(onDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        // Runs after super.onStart so the dialog window exists; it is stretched to match its
        // parent in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = getActivity().getLayoutInflater().inflate(R.layout.full_screen_dialog, container, false);
        txtAppname = root.findViewById(R.id.txtAppname);
        btnCancel = root.findViewById(R.id.btnCancel);
        image_user = root.findViewById(R.id.image_user);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String name = bundle.getString("name");
            packageName = bundle.getString("packageName");
            txtAppname.setText(name);
            // The preference key is the package name and its value is the image file path.
            String imagePath = PreferencesUtils.getString(getActivity(), packageName, "");
            File file = new File(imagePath);
            if (!file.exists()) {
                // dismiss does not return from this method; the decode below still runs and gives
                // null for an unreadable path, so no image is set.
                dismiss();
            }
            Bitmap photoBitmap = BitmapFactory.decodeFile(imagePath);
            if (photoBitmap != null) {
                Bitmap image = RotateBitmap(photoBitmap, 270f);
                image_user.setImageBitmap(image);
            }
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blanks the stored path for this package before closing.
                PreferencesUtils.putString(getActivity(), packageName, "");
                dismiss();
            }
        });
        return root;
    }

    /**
     * Rotates the whole source about its origin with filtering on; a 400x300 bitmap turned 270
     * degrees comes back 300x400.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dialog that the system re-created after a configuration change has no listener.
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }
}
