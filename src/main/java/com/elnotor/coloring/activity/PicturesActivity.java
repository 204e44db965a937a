/*
 * Shows a PicturesFragment in topic mode for the topic id passed as an intent extra; when the
 * intent has no extras the fragment gets a null topic id.
 */
package com.elnotor.coloring.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnotor.coloring.R;
import com.elnotor.coloring.fragment.PicturesFragment;
import com.elnotor.coloring.model.Menu;

public class PicturesActivity extends BaseActivity {
    /**
     * Extra key under which callers pass the topic whose pictures are listed.
     */
    public static final String TOPIC_ID_EXTRA_KEY = "topic_id";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictures);
        configureActionBar();

        String topicId = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            topicId = extras.getString(TOPIC_ID_EXTRA_KEY);
        }

        PicturesFragment picturesFragment = new PicturesFragment();
        picturesFragment.setMenuType(Menu.MenuType.Topic);
        picturesFragment.setTopicId(topicId);
        openFragment(R.id.content_layout, picturesFragment);
    }
}
