/*
 * Hosts the album page in layer 1 of the base activity: initViews shows that layer and adds a
 * FrgmAlbum set to mode 1, under its class name as tag, into the layer's container id.
 */
package com.activity.album;

import android.view.View;
import android.view.ViewGroup;

import com.activity.basic.ActBasic;
import com.activity.home.fragment.FrgmAlbum;

/**
 * 功能：飞行界面打开的相册（FrgmAlbum 的 mode 1：深色，带返回按钮）
 */
public class ActAlbum extends ActBasic {
    public ViewGroup contentView = null;
    public FrgmAlbum albumFragment = null;

    @Override
    public void initViews() {
        contentView = getContainer(1);
        contentView.setVisibility(View.VISIBLE);
        albumFragment = new FrgmAlbum();
        albumFragment.mode = 1;
        getSupportFragmentManager().beginTransaction()
                .add(contentView.getId(), albumFragment, FrgmAlbum.class.getName()).commit();
    }
}
