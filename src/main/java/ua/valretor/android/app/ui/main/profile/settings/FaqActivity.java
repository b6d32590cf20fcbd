/*
 * Builds an FAQ screen: nine title/body string-resource pairs become spoiler views appended in
 * order to a container, a call button asks for the phone-call permission before dialing a fixed
 * number, and the back button finishes the activity.
 */
package ua.valretor.android.app.ui.main.profile.settings;

import android.Activity;
import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.main.profile.FaqSpoilerViewCreator;

public class FaqActivity extends Activity {
    @Override
    protected void implementOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_faq);
        LayoutInflater inflater = getLayoutInflater();

        // Each pair holds two resource ids, first the title and second the body; list order is
        // on-screen order, so a new question needs a new pair here plus its two string resources.
        List<Pair<Integer, Integer>> entries = Arrays.asList(
            new Pair<>(R.string.title_1, R.string.body_1),
            new Pair<>(R.string.title_2, R.string.body_2),
            new Pair<>(R.string.title_3, R.string.body_3),
            new Pair<>(R.string.title_4, R.string.body_4),
            new Pair<>(R.string.title_5, R.string.body_5),
            new Pair<>(R.string.title_6, R.string.body_6),
            new Pair<>(R.string.title_7, R.string.body_7),
            new Pair<>(R.string.title_8, R.string.body_8),
            new Pair<>(R.string.title_9, R.string.body_9)
        );

        //Spoilers
        ViewGroup spoilersContainer = findViewById(R.id.spoilers_container);
        for (Pair<Integer, Integer> item : entries) {
            // Both ids are resolved to strings before the creator gets them, and the view returned
            // by createView is appended, so the entries stack in list order.
            spoilersContainer.addView(new FaqSpoilerViewCreator(
                getString(item.first), getString(item.second)
            ).createView(inflater, spoilersContainer));
        }

        //Buttons
        //Button call to faq center
        ViewGroup callFaqButton = findViewById(R.id.call_faq_button);
        // The ACTION_CALL intent, which dials directly and needs CALL_PHONE, is built only inside
        // onGranted; a denial leaves the screen unchanged.
        callFaqButton.setOnClickListener((view) -> requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, new PermissionsRequestCallback() {
            @Override
            public void onGranted() {
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0 800 000 000"));
                startActivity(callIntent);
            }

            @Override
            public void onDenied() {

            }
        }));

        //Button back
        findViewById(R.id.back_button).setOnClickListener((view -> finish()));
    }

}
