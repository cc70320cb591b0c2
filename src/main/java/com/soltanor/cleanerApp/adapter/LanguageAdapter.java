/*
 * Shows a language list in which each row shows a Language's name and a check icon only when that
 * language is marked chosen. The adapter has no click handling; the chosen flag lives in the
 * Language objects, so the caller must change those and notify the adapter to redraw.
 */
package com.soltanor.cleanerApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.Language;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    /**
     * Held by reference; chosen flags are read fresh on each bind.
     */
    private List<Language> languages;

    public LanguageAdapter(List<Language> languages) {
        this.languages = languages;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        holder.setData(languages.get(position));
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_language_chosen, parent, false);
        return new LanguageViewHolder(v);
    }

    public static class LanguageViewHolder extends RecyclerView.ViewHolder {

        private ImageView chosenIcon;
        private TextView languageNameView;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            chosenIcon = (ImageView) itemView.findViewById(R.id.img_language_chosen);
            languageNameView = (TextView) itemView.findViewById(R.id.txt_language_name);
        }

        public void setData(Language language){
            if (language.getChosen()){
                chosenIcon.setVisibility(View.VISIBLE);
                // The image is set again on every chosen bind, so a recycled holder always shows
                // the check drawable.
                chosenIcon.setImageResource(R.drawable.ic_selective);
            }else{
                // INVISIBLE rather than GONE keeps the icon's space, so names line up whether or
                // not a row is chosen.
                chosenIcon.setVisibility(View.INVISIBLE);
            }
            languageNameView.setText(language.getLanguageName());
        }
    }
}
