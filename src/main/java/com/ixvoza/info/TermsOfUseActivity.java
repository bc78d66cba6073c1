/*
 * Shows the terms of use. onCreate inflates the layout, sets up the toolbar and renders the terms
 * text as Markdown into the binding's titleText view.
 */
package com.ixvoza.info;

import android.os.Bundle;
import android.view.LayoutInflater;

import app.content.TermsOfUse;
import app.core.Screen;
import app.ui.binding.SectionBinding;

import com.ixvoza.gui.ToolbarActivity;

public class TermsOfUseActivity extends ToolbarActivity {
    private SectionBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SectionBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        initToolbar();
        enableHomeAsUp();
        loadTerms();
    }

    /**
     * clearLogo runs on every resume, not just once at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        clearLogo();
    }

    private void loadTerms() {
        String tos = TermsOfUse.readTermsOfUse(this);
        TermsOfUse.setMarkdown(this, binding.titleText, tos);
    }

    @Override
    public Screen getSelectedItem() {
        return Screen.INFO;
    }
}
