/*
 * Fills a question's view with its title and text and, when the question has an image URL, loads
 * that image with Picasso into the view's ImageView. A progress view shows during loading. The
 * small image is preferred, and the big one is used only when the small URL is empty.
 */
package com.ixvoza.questionnaireLib.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.questionnaireLib.model.Question;

import app.res2.IdResources;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class UIUtilities {

    public static void setQuestion(final Question question, final View view, Context context) {
        String imageUrl;
        TextView title = (TextView) view.findViewById(IdResources.resIdR);
        TextView description = (TextView) view.findViewById(IdResources.resIdQ);
        title.setText(question.getTitle());
        description.setText(question.getText());
        final ImageView imageView = (ImageView) view.findViewById(IdResources.resIdM);
        // With an empty small URL and a non-empty big URL the big one is used; when both are empty
        // the URL is "" and the image area is hidden.
        if (!TextUtils.isEmpty(question.getSmallImageURL())) {
            imageUrl = question.getSmallImageURL();
        } else if (TextUtils.isEmpty(question.getBigImageURL())) {
            imageUrl = "";
        } else {
            imageUrl = question.getBigImageURL();
        }
        if (TextUtils.isEmpty(imageUrl)) {
            view.findViewById(IdResources.resIdL).setVisibility(View.GONE);
            // Nothing to load, so no Picasso request is made.
            return;
        }
        final View progressView = view.findViewById(IdResources.resIdN);
        final View imageContainer = view.findViewById(IdResources.resIdL);
        imageContainer.setVisibility(View.VISIBLE);
        // Both are made visible before loading, since the view may still show a hidden state from
        // an earlier question.
        progressView.setVisibility(View.VISIBLE);
        Picasso.with(context).load(imageUrl).into(imageView, new Callback() {
            @Override
            public void onError() {
                // Hiding the whole container on failure also hides the progress view inside it.
                imageContainer.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess() {
                progressView.setVisibility(View.GONE);
            }
        });
    }
}
