/*
 * Screen for building a custom password style: over a blurred background it shows a horizontal
 * list of number styles and hosts a CustomPasswordFragement in the materials container. The chosen
 * image URIs and style id come from saved state or the launching intent, and the fragment reads
 * them back through the public getters. Tapping a style passes the matching NumberStyleModel to
 * the fragment, and Save hands off to the fragment's saveTemplate. The activity finishes on Back,
 * on Cancel, or when an ACTION_FINISH broadcast arrives, and it recycles any bitmaps handed to it
 * when destroyed.
 */
package com.zennovan.locker.custom;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.zennovan.locker.R;
import com.zennovan.locker.activity.FullscreenActivity;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.wallpaper.views.WallPaperBlurView;
import com.fotoable.comlib.ui.HorizontalListView;
import com.instamag.model.TemplateInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomPasswordActivity extends FullscreenActivity {

    private String TAG = "CustomPasswordActivity";
    /**
     * Image URIs passed in by the caller; they are kept across recreation through
     * onSaveInstanceState.
     */
    private ArrayList<String> selectedImageUris = null;
    /**
     * Bitmaps handed over through setBitmaps; onDestroy recycles those still in the list.
     */
    private ArrayList<Bitmap> bitmaps = null;

    private ProgressDialog progressDialog;

    /**
     * Defaults differ by source: a missing saved key gives 1, a missing intent extra gives 3, and
     * a null intent leaves 0.
     */
    private int styleId;

    private Receiver receiver;

    private FrameLayout btnCancel;
    private FrameLayout btnSave;

    private HorizontalListView styleListView;
    private NumberStyleAdapter styleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_password);

        ((WallPaperBlurView) findViewById(R.id.blur_bg)).refreshBlur();

        styleListView = (HorizontalListView) findViewById(R.id.hor_number_style);
        // Styles load before the saved state or intent is read, so the list does not depend on
        // styleId.
        loadNumberStyles();

        Log.v(TAG, TAG + "onCreate");
        // Saved state wins over the intent, so a recreated activity keeps its selection rather
        // than resetting to the launch values.
        if (savedInstanceState != null) {
            selectedImageUris = savedInstanceState.getStringArrayList("SelectedImageUriStrings");
            styleId = savedInstanceState.getInt("SelectedStyleId", 1);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                selectedImageUris = intent.getStringArrayListExtra("SelectedImageUriStrings");
                styleId = intent.getIntExtra("SelectedStyleId", 3);
            }
        }

        CustomPasswordFragement customPasswordFragement = new CustomPasswordFragement();
        // replace, not add, leaves exactly one fragment in the container even after the system
        // restores an old one on recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.materials_contrainer, customPasswordFragement).commitAllowingStateLoss();

        btnCancel = (FrameLayout) findViewById(R.id.btn_cancel);
        btnSave = (FrameLayout) findViewById(R.id.btn_save);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClicked(view);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClicked(view);
            }
        });

        // Registered here and unregistered in onDestroy; the receiver is always set once onCreate
        // completes.
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PrefKeys.ACTION_FINISH);
        registerReceiver(receiver, filter);
    }

    private void loadNumberStyles() {
        ArrayList<NumberStyleModel> styles = NumberStyleManager.getInstance().numberStyles;
        setupStyleList(styles);
    }

    /**
     * Builds the adapter only once, while styleAdapter is null; a null list leaves the strip
     * empty, and any exception is printed and swallowed.
     */
    private void setupStyleList(List<NumberStyleModel> numberStyleModels) {
        try {
            if (numberStyleModels != null && styleAdapter == null) {
                styleAdapter = new NumberStyleAdapter(this, numberStyleModels);
                styleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Order matters: the style is applied first, every visible highlight is
                        // cleared, then the tapped row gets the red border and the adapter records
                        // the position.
                        selectStyle(position);

                        clearStyleSelection();

                        View selectedBg = view.findViewById(R.id.bg_selected);
                        if (selectedBg != null) {
                            selectedBg.setBackgroundResource(R.drawable.bg_red_boder);
                        }
                        styleAdapter.setSelectedPosition(position);
                    }
                });
                styleListView.setAdapter(styleAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only currently attached children are visited, since the list view holds views just for
     * visible rows; a background of 0 removes the highlight.
     */
    private void clearStyleSelection() {
        if (styleListView != null) {
            int childCount = styleListView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View item = styleListView.getChildAt(i);
                View selectedBg = item.findViewById(R.id.bg_selected);
                if (selectedBg != null) {
                    selectedBg.setBackgroundResource(0);
                }
            }
        }
    }

    private void selectStyle(int position) {
        ArrayList<NumberStyleModel> styles = NumberStyleManager.getInstance().numberStyles;
        // A position past the end of the style list is ignored, and the instanceof check also
        // covers the case where no fragment is attached.
        if (styles != null && styles.size() > position) {
            NumberStyleModel model = styles.get(position);
            Fragment materialFragment = getSupportFragmentManager().findFragmentById(R.id.materials_contrainer);
            if (materialFragment instanceof CustomPasswordFragement) {
                ((CustomPasswordFragement) materialFragment).applyNumberStyle(model);
            }
        }
    }

    @Override
    protected void onResume() {

        Log.v(TAG, TAG + " onResume");

        super.onResume();

        // Re-enables Save, which onSaveClicked disables, so returning to this screen allows
        // another save.
        if (btnSave != null) {
            btnSave.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {

        // Runs before super.onDestroy so no dialog window is still attached when the activity goes
        // away.
        dismissProgressDialog();

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        // Each bitmap not yet recycled is recycled and then removed, leaving the list empty; null
        // entries are just removed.
        if (bitmaps != null) {
            Iterator<Bitmap> it = bitmaps.iterator();
            while (it.hasNext()) {
                Bitmap bitmap = it.next();
                if (bitmap != null && !bitmap.isRecycled()) {
                    Log.v(TAG, TAG + " onDestroy recycle bitmap");
                    bitmap.recycle();
                }
                it.remove();
            }
        }

        super.onDestroy();

        Log.v(TAG, TAG + "onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, TAG + " onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, TAG + " onStop");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("SelectedImageUriStrings", selectedImageUris);
        outState.putInt("SelectedStyleId", styleId);
    }

    /**
     * Does nothing while a dialog is already showing or the activity is finishing. The dialog can
     * be cancelled with Back but not by touching outside it, and cancelling takes no further
     * action.
     */
    protected void showProgressDialog(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
        } else {
            if (isFinishing()) {
                return;
            }
            try {
                progressDialog = ProgressDialog.show(this, "", message);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                progressDialog.setCancelable(true);
            } catch (Exception e) {
            }
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                // The field is nulled only after a successful dismiss, so a dialog that failed to
                // dismiss is still referenced.
                progressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    public TemplateInfo getSelectedTemplate() {
        // The template is looked up by styleId, so the defaults chosen in onCreate decide the
        // template when no id was supplied.
        return TemplateManager.getInstance().getTemplate(styleId);
    }

    public int getStyleId() {
        return styleId;
    }

    public List<String> getSelectedImageUris() {
        return selectedImageUris;
    }

    /**
     * Empties the previous list before replacing it; only the list held at destroy time gets
     * recycled.
     */
    public void setBitmaps(ArrayList<Bitmap> bitmaps) {
        if (this.bitmaps != null) {
            this.bitmaps.clear();
        }
        this.bitmaps = bitmaps;
    }

    public ArrayList<Bitmap> getBitmaps() {
        return bitmaps;
    }

    private void onCancelClicked(View view) {
        closeActivity();
    }

    private void onSaveClicked(View view) {
        // Disabling the button blocks repeated taps until onResume re-enables it; the save itself
        // is done by the fragment.
        view.setEnabled(false);
        Fragment materialFragement = getSupportFragmentManager().findFragmentById(R.id.materials_contrainer);
        if (materialFragement instanceof CustomPasswordFragement) {
            ((CustomPasswordFragement) materialFragement).saveTemplate();
        }
    }

    public void closeActivity() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        do {
            // Only the first Back press closes the screen; for example, a held Back with repeat
            // count 1 leaves result false and falls through to super.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                closeActivity();
                result = true;
                break;
            }

        } while (false);

        if (!result)
            result = super.onKeyDown(keyCode, event);

        return result;
    }

    /**
     * Inner receiver, so finish() acts on this activity; any component can close the screen by
     * broadcasting ACTION_FINISH.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PrefKeys.ACTION_FINISH)) {
                finish();
            }
        }
    }
}
