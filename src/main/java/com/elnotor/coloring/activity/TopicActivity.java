/*
 * An activity that adds nothing of its own and relies entirely on BaseActivity.
 */
package com.elnotor.coloring.activity;

public class TopicActivity extends BaseActivity {
}
