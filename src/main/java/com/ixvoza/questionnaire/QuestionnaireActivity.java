package com.ixvoza.questionnaire;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.ixvoza.questionnaireLib.ui.AbstractQuestionnaireActivity;

import logging.Logger;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.ViewIds;

/**
 * QuestionnaireActivity is a sub class of AbstractQuestionnaireActivity and
 * defines the layout and specific behaviour of the top level activity of the
 * UI. Here we use the provided layout and the activity lifecycle callbacks to
 * customize the behaviour.
 *
 */
public class QuestionnaireActivity extends AbstractQuestionnaireActivity {

	private Toolbar toolbar;

	/** Indents the toolbar title by three spaces unless it already is. */
	private void addTitlePadding() {
		if (toolbar != null) {
			String title = toolbar.getTitle().toString();
			// The pattern matches any title that begins with three whitespace characters, so
			// an already indented title is not padded again on each resume.
			if (!title.matches("(?s)\\s{3}.*")) {
				title = "   " + title;
				toolbar.setTitle(title);
			}
		}
	}

	/** Sets up the application's toolbar */
	protected void setupToolbar() {
		toolbar = (Toolbar) findViewById(ViewIds.toolbar);
		if (toolbar == null) {
			Logger.e("Toolbar must be provided in the layout!");
		} else {
			setSupportActionBar(toolbar);
			toolbar.setLogo(DrawableRes.toolbar_logo);
		}
	}

	// ===========================================================
	// Methods from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is set first so that findViewById in setupToolbar can find the toolbar.
		setContentView(LayoutIds.activity_questionnaire);
		setUpLayout(ViewIds.layout_container);
		setupToolbar();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // This runs on every resume, after onCreate has assigned the toolbar; the pattern check
        // keeps repeat calls from stacking indents.
        addTitlePadding();
	}
}
