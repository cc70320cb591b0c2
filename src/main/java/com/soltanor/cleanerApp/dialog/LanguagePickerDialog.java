/*
 * Shows the selectable languages in a list dialog and marks the saved choice. On a tap it stores
 * the tapped index in shared preferences, applies that entry's language code as the app locale and
 * relaunches MainActivity. The static languages array is shared state: its chosen flags outlive
 * each dialog instance, and a saved index is a position in it, so reordering entries changes what
 * stored indices mean. The prefs field is assigned only in onCreate, so saveLanguageIndex works
 * only after the dialog has been shown.
 */
package com.soltanor.cleanerApp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.MainActivity;
import com.soltanor.cleanerApp.Object.Language;
import com.soltanor.cleanerApp.adapter.LanguageAdapter;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.event.ItemTouchListener;

import java.util.Arrays;
import java.util.Locale;

public class LanguagePickerDialog extends Dialog {
    private SharedPreferences prefs;

    /**
     * Entry 0 takes the device's default language when this class is initialised, not when it is
     * picked, so a later system locale change is not reflected while the process lives.
     */
    public static final Language languages[] = {
            new Language("Automatic", Locale.getDefault().getLanguage()),
            new Language("English", "en"),
            new Language("Spanish", "es"),
            new Language("Deutsch", "de"),
            new Language("French", "fr"),
            new Language("Russian", "ru"),
            new Language("Turkish", "tr"),
            new Language("Viet Nam", "vi")
    };

    public RecyclerView recyclerView;
    public Context context;
    public Activity activity;

    public LanguagePickerDialog(Activity activity) {
        super(activity);
        this.context = activity.getApplicationContext();
        this.activity = activity;
    }

    /**
     * Stores the index as a string to match the Integer.parseInt read in onCreate. commit writes
     * synchronously, so the value is persisted before setLocale finishes the activity.
     */
    private void saveLanguageIndex(int languageIndex) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(PrefKeys.languageKey, languageIndex + "");
        editor.commit();
    }

    /**
     * Clears every chosen flag and refreshes those rows, then flags and refreshes the given index,
     * leaving one chosen entry. For example, with entry 2 chosen and index 5 passed, rows 2 and 5
     * are redrawn.
     */
    public void notifyAdapterChangeAll(LanguageAdapter adapter, int languageIndex) {
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].getChosen()) {
                languages[i].setChosen(false);
                adapter.notifyItemChanged(i);
            }
        }
        languages[languageIndex].setChosen(true);
        adapter.notifyItemChanged(languageIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language_picker);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // Integer division happens first, so a 1080 px screen gives 270*3 = 810 px, and a 1081 px
        // screen also gives 810 px.
        lp.width = width/4*3;
        getWindow().setAttributes(lp);
        prefs = getContext().getSharedPreferences(
                PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE);
        // With nothing saved, "0" selects the Automatic entry. A stored value that is not a
        // number, or one of 8 or more, would throw here.
        int languageIndex = Integer.parseInt(prefs.getString(PrefKeys.languageKey, "0"));
        // Only sets the saved entry. Because the array is static, flags set here stay set after
        // this dialog closes.
        languages[languageIndex].setChosen(true);


        recyclerView = (RecyclerView) findViewById(R.id.language_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Arrays.asList wraps the array without copying, so the adapter reads the same Language
        // objects whose flags notifyAdapterChangeAll updates.
        final LanguageAdapter adapter = new LanguageAdapter(Arrays
                .asList(languages));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemTouchListener(getContext(),
                recyclerView, new ItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Language selectedLanguage = languages[position];
                // The index is saved, and the dialog closed, before setLocale finishes the activity.
                saveLanguageIndex(position);
                dismiss();
                setLocale(selectedLanguage.getLangCode());
                notifyAdapterChangeAll(adapter, position);


            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        ImageButton btnClose = (ImageButton) findViewById(R.id.img_btn_close_dialog);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    private Locale locale;
    /**
     * Overwrites the locale in the activity's Resources configuration in place. It then starts a
     * fresh MainActivity and finishes the current one, so screens are rebuilt with strings for the
     * new language. Locale(lang) takes a bare language code such as "de".
     */
    public void setLocale(String lang) {
        locale = new Locale(lang);
        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = locale;
        resources.updateConfiguration(conf, dm);

        Intent refresh = new Intent(activity, MainActivity.class);
        activity.startActivity(refresh);
        activity.finish();
    }
}
