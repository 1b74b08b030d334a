/*
 * Start screen where the user takes a photo or picks an image and then moves on to the editor,
 * with an interstitial in between when one is ready. The camera and gallery buttons go through
 * ensurePermissions with codes 520 and 521: when already granted the action runs at once,
 * otherwise onPermissionResult runs it after the grant. Both flows return through onActivityResult
 * with codes 52 and 53, which turn the result into a URI string for showAdAndEdit; that shows a
 * loaded interstitial and opens the editor once it closes, or opens the editor directly. imageUri
 * is kept in the saved instance state because the activity can be recreated before the camera
 * result arrives.
 */
package com.quasania.makemeold.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.quasania.makemeold.R;
import com.quasania.makemeold.util.ImageSaver;

public class StartActivity extends ConsentAdActivity implements View.OnClickListener {

    /**
     * Target the camera writes into; read back for request code 52.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before any result can arrive, under the same key onSaveInstanceState writes.
        if (savedInstanceState != null)
            imageUri = savedInstanceState.getParcelable("imageUri");

        setFullscreen();

        setContentView(R.layout.activity_start);
        setupConsentDialog();
        setupStartButtons();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    private void setupStartButtons()
    {
        ImageView cameraBtn = findViewById(R.id.CameraBtn);
        cameraBtn.setOnClickListener(this);

        ImageView galleryBtn = findViewById(R.id.GalleryBtn);
        galleryBtn.setOnClickListener(this);

        ImageView moreAppsBtn = findViewById(R.id.MoreAppsBtn);
        moreAppsBtn.setOnClickListener(this);

        ImageView infoBtn = findViewById(R.id.InfoBtn);
        infoBtn.setOnClickListener(this);
    }

    private void openCamera()
    {
        // The camera app writes the captured photo to imageUri
        imageUri = ImageSaver.createImageUri(this);

        if (imageUri != null) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The read-URI grant flag travels with the intent to the handling camera app.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Starts only when some activity can capture; otherwise nothing happens and no message
            // is shown.
            if (takePictureIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, 52);
            }
        }
    }

    private void openGallery()
    {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        // Chooser built on GET_CONTENT, with the media PICK intent added as an extra initial
        // choice.
        Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { pickIntent });

        startActivityForResult(chooserIntent, 53);
    }

    @Override
    public void onPermissionResult(int reqCode, boolean granted) {
        // A denial is ignored without any message.
        if (!granted)
            return;

        // These codes match the ones passed to ensurePermissions in onClick.
        switch (reqCode) {
            case 520: openCamera(); break;
            case 521: openGallery(); break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving imageUri as it was.
        if (resultCode != RESULT_OK)
            return;

        try
        {
            String imagePath = "";

            switch (requestCode)
            {
                case 52: imagePath = imageUri.toString(); break;
                // The gallery result carries the chosen image's URI in the intent data.
                case 53: imagePath = data.getData().toString(); break;
                default: return;
            }

            showAdAndEdit(imagePath);

        }
        catch (Exception ex)
        {

            // Exceptions from reading the result are printed and, when they carry a message, shown
            // through showMessage instead of ending the activity.
            ex.printStackTrace();
            if (ex.getMessage() != null)
                showMessage(ex.getMessage());
        }
    }

    private void showAdAndEdit(final String imagePath)
    {
        // Both stay null until the consent check has loaded ads; in that case the editor opens
        // directly.
        if (adRequest != null && interstitialAd != null)
        {
            if (interstitialAd.isLoaded())
            {
                // The listener is set just before show so the editor opens only after the ad is
                // dismissed; the return stops a second, immediate open.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                        openEditImage(imagePath);

                    }
                }) ;
                interstitialAd.show();

                return;
            }
            else
            {
                // When the ad is not ready yet, control falls through and the editor opens at
                // once.
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
        }

        openEditImage(imagePath);

    }

    private void openEditImage(String imagePath)
    {
        Intent intent = new Intent(StartActivity.this, EditImageActivity.class);
        // The image is passed as a URI string under this extra key.
        intent.putExtra("StartActivity.Extra.ImageUri", imagePath);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.CameraBtn:
                 // The camera needs both permissions; the gallery needs only external storage.
                 if (ensurePermissions(new String[] { android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 520))
                     openCamera();
                break;
            case R.id.GalleryBtn:
                if (ensurePermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 521))
                    openGallery();
                break;
            case R.id.InfoBtn:
                startActivity(new Intent(StartActivity.this, InfoActivity.class));
                break;
            case R.id.MoreAppsBtn:
                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
                // Opens the store page in whatever app handles ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
        }

    }
}
