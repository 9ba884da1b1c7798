/*
 * Single callback that reports an item click on an lxHTextBtn.
 */
package com.almeDor;

public interface ClickListener
{
    void onItemClick(lxHTextBtn view);
}
