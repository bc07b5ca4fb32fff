/*
 * Shows one stored image full-screen with Glide, plus three actions: change, delete and close.
 * newInstance stores the image and the callback in fields. onCreateView finds the views, sets
 * listeners and loads the image. In onClick, change and delete dismiss the dialog and then report
 * the same image through onImageSelected or onImageDelete, and close only dismisses it. Where the
 * image is loaded from depends on the Android version.
 */
package com.evroro.dmsapollo.ux.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.Image;
import com.evroro.dmsapollo.interfaces.ImageInterface;
import com.evroro.dmsapollo.utils.ImageUtils;
import com.bumptech.glide.Glide;

public class FullImageDialog extends DialogFragment implements View.OnClickListener {

    private View viewChange, viewClose, viewDelete;
    private ImageView imageView;
    private ImageInterface imageInterface;
    private Image image;


    /**
     * The arguments Bundle stays empty; the image and callback live only in the fields that
     * setData and onClick read.
     */
    public static FullImageDialog newInstance(Image image, ImageInterface imageInterface) {
        Bundle args = new Bundle();
        FullImageDialog fragment = new FullImageDialog();
        fragment.setArguments(args);
        fragment.imageInterface = imageInterface;
        fragment.image = image;
        return fragment;
    }

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setLayout(width, height);
                window.setWindowAnimations(R.style.dialogFragmentAnimation);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_image, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
        initData(view);
        // Runs after initData because it loads into the imageView assigned there.
        setData();
        return view;
    }

    private void setData() {
        // Android 10+ loads the image through a content Uri, older versions by file path
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // ImageUtils turns the stored image name into a Uri that Glide can load.
            Glide.with(getActivity()).load(ImageUtils.getUriFromFile(image.getImageName(), getActivity())).into(imageView);
        } else {
            // The path is built as folder + "/" + name, so a folder "/x/Pictures" and the name
            // "a.jpg" give "/x/Pictures/a.jpg".
            Glide.with(getActivity()).load(ImageUtils.getFolderImages(false) + "/" + image.getImageName()).into(imageView);
        }

    }

    private void initData(View view) {
        viewChange = view.findViewById(R.id.view_change_image);
        viewDelete = view.findViewById(R.id.view_delete);
        viewDelete.setOnClickListener(this);
        viewClose = view.findViewById(R.id.view_close);
        viewClose.setOnClickListener(this);
        imageView = view.findViewById(R.id.img_image);
        // All three action views share this fragment as their listener, and onClick tells them
        // apart by view id.
        viewChange.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Each case dismisses the dialog before any callback runs, so the dialog is already gone
        // when the caller acts on the image.
        switch (view.getId()) {
            case R.id.view_change_image:
                dismiss();
                imageInterface.onImageSelected(image);
                break;
            case R.id.view_close:
                dismiss();
                break;

            case R.id.view_delete:
                dismiss();
                imageInterface.onImageDelete(image);
                break;
        }
    }
}
