/*
 * Stand-in for the sectioned RecyclerView adapter library (com.truizlop.sectionedrecyclerview),
 * which no reachable registry serves. Own code on androidx RecyclerView, written from its callers
 * (lxHfvAdapter, FrgmAlbum): a flat list of positions built from sections, each section being a
 * header, its items, and an optional footer.
 */
package com.truizlop.sectionedrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Flattens sections into adapter positions, each section giving a header, its items and, if
 * hasFooterInSection says so, a footer; the tables are rebuilt on every getItemCount call and
 * whenever a position lies past them. Sections of 2 and 0 items, with a footer only on the first,
 * give header, item 0, item 1, footer, header: a count of 5. View type and bind dispatch follow
 * the stored index.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_SECTION_HEADER = -1;
    public static final int TYPE_SECTION_FOOTER = -2;
    public static final int TYPE_ITEM = -3;

    /** Per flat position: section index, index inside the section (-1 header, -2 footer). */
    private int[] sectionOf = new int[0];
    private int[] indexOf = new int[0];
    private int count = 0;

    /** Rebuilds the position table from the section counts. */
    private void setupIndices() {
        int total = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            total += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        sectionOf = new int[total];
        indexOf = new int[total];
        int p = 0;
        for (int s = 0; s < sections; s++) {
            sectionOf[p] = s;
            indexOf[p++] = -1;
            int items = getItemCountForSection(s);
            for (int i = 0; i < items; i++) {
                sectionOf[p] = s;
                indexOf[p++] = i;
            }
            if (hasFooterInSection(s)) {
                sectionOf[p] = s;
                indexOf[p++] = -2;
            }
        }
        count = total;
    }

    @Override
    public int getItemCount() {
        setupIndices();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionOf.length <= position) setupIndices();
        if (indexOf[position] == -1) return TYPE_SECTION_HEADER;
        if (indexOf[position] == -2) return TYPE_SECTION_FOOTER;
        return TYPE_ITEM;
    }

    public boolean isSectionHeaderPosition(int position) {
        if (sectionOf.length <= position) setupIndices();
        return position < indexOf.length && indexOf[position] == -1;
    }

    public boolean isSectionFooterPosition(int position) {
        if (sectionOf.length <= position) setupIndices();
        return position < indexOf.length && indexOf[position] == -2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) return onCreateSectionHeaderViewHolder(parent, viewType);
        if (viewType == TYPE_SECTION_FOOTER) return onCreateSectionFooterViewHolder(parent, viewType);
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (sectionOf.length <= position) setupIndices();
        int section = sectionOf[position];
        int index = indexOf[position];
        if (index == -1) onBindSectionHeaderViewHolder((H) holder, section);
        else if (index == -2) onBindSectionFooterViewHolder((F) holder, section);
        else onBindItemViewHolder((VH) holder, section, index);
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
