/*
 * Hosts a single FrgmHelp inside container 1 of the ActBasic layout. The help type comes from the
 * launching intent and is set on the fragment before the fragment is added.
 */
package com.activity.other;

import android.view.View;
import android.view.ViewGroup;

import com.activity.basic.ActBasic;
import com.activity.home.fragment.FrgmHelp;

/**
 * 功能：图片帮助界面，显示 FrgmHelp；eHelpTypeKey 选择帮助类型（0 手势两页，1 GPS 一页）
 */
public class ActHelp extends ActBasic {
    public static final String HELP_TYPE_KEY = "eHelpTypeKey";

    public ViewGroup contentView = null;
    public FrgmHelp helpFragment = null;

    @Override
    public void initViews() {
        contentView = getContainer(1);
        contentView.setVisibility(View.VISIBLE);
        helpFragment = new FrgmHelp();
        // An intent without the extra gets mode 0. The mode is assigned before commit, so the
        // fragment already holds it when the transaction runs.
        helpFragment.helpMode = getIntent().getIntExtra(HELP_TYPE_KEY, 0);
        getSupportFragmentManager().beginTransaction()
                .add(contentView.getId(), helpFragment, FrgmHelp.class.getName()).commit();
    }
}
