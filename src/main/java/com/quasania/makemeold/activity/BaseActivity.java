/*
 * Base activity giving subclasses a permission check with a single result callback, a message
 * helper and fullscreen setup. ensurePermissions requests only the permissions not yet granted;
 * the platform then calls onRequestPermissionsResult, which folds the grant array into one boolean
 * and passes it with the request code to onPermissionResult for subclasses to override.
 */
package com.quasania.makemeold.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Default does nothing; it runs only after a request was actually made, never when
     * ensurePermissions returned true.
     */
    void onPermissionResult(int reqCode, boolean granted)
    {

    }

    void showMessage(CharSequence message)
    {
        // Snackbar needs a view to attach to, so a Toast is used when the content frame is absent.
        View contentView = findViewById(android.R.id.content);
        if (contentView != null)
            Snackbar.make(contentView, message, Snackbar.LENGTH_LONG).show();
        else
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true only when every listed permission is already granted; then no request is made
     * and onPermissionResult is not called, so the caller must act on true itself. An empty array
     * returns true.
     */
    boolean ensurePermissions(String[] permissions, int reqCode)
    {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                denied.add(permission);

        if (denied.size() > 0)
        {
            String[] deniedPermissions = new String[denied.size()];
            for (int i=0; i<denied.size(); i++)
                deniedPermissions[i] = denied.get(i);
            ActivityCompat.requestPermissions(this, deniedPermissions, reqCode);
        }

        return (denied.size() == 0);
    }

    void setFullscreen()
    {
        // requestWindowFeature must run before setContentView, so subclasses call this first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty result array, as when the request is interrupted, counts as denied; otherwise
        // every entry must be granted.
        boolean allGranted = grantResults.length > 0;
        for (int grantResult : grantResults)
            allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;

        onPermissionResult(requestCode, allGranted);

    }
}
