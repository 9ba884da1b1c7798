/*
 * Reports an item click on an lxHelpItView, with the index of the item clicked.
 */
package com.almeDor;

public interface ItemClickListener
{
    void onItemClick(lxHelpItView view, int index);
}
