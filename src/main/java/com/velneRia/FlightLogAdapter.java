/*
 * Feeds a list of flight records into a list widget, one row per record, showing a search icon,
 * start time, distance, height and drone latitude and longitude. Each row view is built once, when
 * it is inflated: getView caches its child views in a ViewHolder stored as the row's tag and sizes
 * them from rowHeight, leftMargin and columnWeights, so those settings must be in place before
 * rows are first created. On every bind the row gets the current text colour, the record's values
 * and the search icon's enabled look. Taps on the search icon reach onClick, which reads the
 * record back from the icon's tag and forwards it to the registered OnSearchClickListener.
 */
package com.velneRia;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mjx.deercgo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.GeoMath;
import unnamed.UiUtils;
import unnamed.ViewFactory;

public class FlightLogAdapter extends BaseAdapter implements View.OnClickListener {
    public static final String TAG = "FlyLogApt";
    /**
     * Whether search icons accept taps; when false, getView also dims them to 30% alpha. It is
     * applied on each bind.
     */
    public boolean clickable = false;
    /**
     * Backing list, which may be null until addItem creates one; getCount and getItem treat null
     * as empty.
     */
    public List<LogManager.FlightRecord> items = null;
    public Context context = null;
    public LayoutInflater inflater = null;
    /**
     * Row height in pixels, read only when a row is inflated, for the row frame, the text size
     * (33%) and the icon padding (15%).
     */
    public float rowHeight = 120.0f;
    public float leftMargin = 20.0f;
    public int textColor = -13421773;
    public boolean useMetric = false;
    /**
     * Fractions of the content width for the six columns, in the order search, date, distance,
     * height, latitude, longitude. The list is locked on itself so setColumnWeights and
     * getColumnWeight don't interleave.
     */
    public final List<Float> columnWeights = new ArrayList();
    /**
     * Receives search icon taps; while it is null, taps are ignored.
     */
    public OnSearchClickListener listener = null;

    public interface OnSearchClickListener {
        void onSearchClick(FlightLogAdapter flightLogAdapter, LogManager.FlightRecord flightRecord);
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    public static class ViewHolder {
        private TextView dateView;
        private TextView distView;
        private TextView heightView;
        private TextView latView;
        private View lineView;
        private TextView lonView;
        private ImageView searchView;

        private ViewHolder() {
        }
    }

    public FlightLogAdapter(Context context, List<LogManager.FlightRecord> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Appends without calling notifyDataSetChanged, so the list shows the new row only after a
     * later refresh.
     */
    public void addItem(LogManager.FlightRecord item) {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        this.items.add(item);
    }

    /**
     * Returns the weight at index, or 0.2 when the index is out of range or no weights were set,
     * so an empty list gives every column a fifth of the content width.
     */
    public float getColumnWeight(int index) {
        synchronized (this.columnWeights) {
            if (index >= 0) {
                if (index < this.columnWeights.size()) {
                    return this.columnWeights.get(index).floatValue();
                }
            }
            return 0.2f;
        }
    }

    /**
     * Stores the flag and calls notifyDataSetChanged so visible rows rebind with it.
     */
    public void setClickable2(boolean val) {
        this.clickable = val;
        notifyDataSetChanged();
    }

    /**
     * Switches distance and height between the two unit modes that lxFlySetView handles, from the
     * next bind on.
     */
    public void setUseMetric(boolean val) {
        this.useMetric = val;
        notifyDataSetChanged();
    }

    public void setTextColor2(int val) {
        this.textColor = val;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh rows: the new sizes apply only to rows inflated afterwards, because
     * recycled rows keep the frames set at inflation.
     */
    public void setDimensions(float rowHeight, float leftMargin) {
        this.rowHeight = rowHeight;
        this.leftMargin = leftMargin;
    }

    /**
     * Replaces all weights. Passing null or no values leaves the list empty, which makes
     * getColumnWeight fall back to 0.2.
     */
    public void setColumnWeights(float... weights) {
        synchronized (this.columnWeights) {
            this.columnWeights.clear();
            if (weights != null) {
                for (float weight : weights) {
                    this.columnWeights.add(Float.valueOf(weight));
                }
            }
        }
    }

    @Override // android.widget.Adapter
    public int getCount() {
        List<LogManager.FlightRecord> list = this.items;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        List<LogManager.FlightRecord> list = this.items;
        if (list != null && position >= 0 && position < list.size()) {
            return this.items.get(position);
        }
        return null;
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates with no parent, so the layout attributes of the XML root are not applied;
            // the row's frame comes from the calls below.
            convertView = this.inflater.inflate(R.layout.apt_flightlog, (ViewGroup) null);
            holder = new ViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.flightLogViewDate);
            // Text colour is set when a row is inflated and again on every bind, so recycled rows
            // follow the current colour.
            holder.dateView.setTextColor(this.textColor);
            holder.searchView = (ImageView) convertView.findViewById(R.id.flightLogViewSearch);
            holder.distView = (TextView) convertView.findViewById(R.id.flightLogViewDist);
            holder.distView.setTextColor(this.textColor);
            holder.heightView = (TextView) convertView.findViewById(R.id.flightLogViewHeig);
            holder.heightView.setTextColor(this.textColor);
            holder.latView = (TextView) convertView.findViewById(R.id.flightLogViewLat);
            holder.latView.setTextColor(this.textColor);
            holder.lonView = (TextView) convertView.findViewById(R.id.flightLogViewLon);
            holder.lonView.setTextColor(this.textColor);
            holder.lineView = convertView.findViewById(R.id.LanguageListItemLine);
            convertView.setTag(holder);
            // Sizes depend on the parent's current width, so a row inflated before the parent has
            // been laid out gets width 0.
            float viewWidth = parent.getWidth();
            float rh = this.rowHeight;
            float lm = this.leftMargin;
            // The content width leaves leftMargin on both sides; for a 1000 px parent and the
            // default margin of 20, it is 960.
            float contentWidth = viewWidth - (2.0f * lm);
            UiUtils.setRowFrame(0.0f, 0.0f, viewWidth, rh, convertView);
            ViewFactory.setFrame(this.leftMargin, 0.0f, contentWidth, 1.0f, holder.lineView);
            // Columns are laid out left to right, each taking its weight of the content width
            float left = lm;
            // With no weights set, each column is 0.2 × 960 = 192 wide, so search starts at 20,
            // date at 212 and distance at 404; each left edge is the previous left plus its width.
            float w = getColumnWeight(0) * contentWidth;
            ViewFactory.setFrame(left, 0.0f, w, rh, holder.searchView);
            float left2 = left + w;
            float w2 = getColumnWeight(1) * contentWidth;
            ViewFactory.setFrame(left2, 0.0f, w2, rh, holder.dateView);
            float left3 = left2 + w2;
            float w3 = getColumnWeight(2) * contentWidth;
            ViewFactory.setFrame(left3, 0.0f, w3, rh, holder.distView);
            float left4 = left3 + w3;
            float w4 = getColumnWeight(3) * contentWidth;
            ViewFactory.setFrame(left4, 0.0f, w4, rh, holder.heightView);
            float left5 = left4 + w4;
            float w5 = getColumnWeight(4) * contentWidth;
            ViewFactory.setFrame(left5, 0.0f, w5, rh, holder.latView);
            ViewFactory.setFrame(left5 + w5, 0.0f, getColumnWeight(5) * contentWidth, rh, holder.lonView);
            // Font size follows row height: the default 120 px row gives 39.6 px text and 18 px of
            // icon padding.
            holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rh * 0.33f);
            holder.distView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rh * 0.33f);
            holder.heightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rh * 0.33f);
            holder.latView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rh * 0.33f);
            holder.lonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rh * 0.33f);
            int pad = (int) (rh * 0.15f);
            holder.searchView.setPadding(pad, pad, pad, pad);
            // The adapter is the single click listener for all search icons; the clicked record is
            // recovered from the icon's tag.
            holder.searchView.setOnClickListener(this);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.dateView.setTextColor(this.textColor);
        holder.distView.setTextColor(this.textColor);
        holder.heightView.setTextColor(this.textColor);
        holder.latView.setTextColor(this.textColor);
        holder.lonView.setTextColor(this.textColor);
        // If the item is missing or not a record, the row keeps its previous contents and only the
        // separator visibility is updated.
        Object item = getItem(position);
        if (item instanceof LogManager.FlightRecord) {
            LogManager.FlightRecord record = (LogManager.FlightRecord) item;
            record.getPhonePos();
            GeoMath.LatLng2 dronePos = record.getDronePos();
            // The tag is rewritten on every bind so a recycled icon refers to the record this row
            // now shows.
            holder.searchView.setTag(record);
            holder.dateView.setText(UiUtils.formatTime("yyyy-MM-dd HH:mm:ss", record.getStartTimeMs()));
            // lxFlySetView converts distance and height and supplies the unit suffix according to
            // useMetric. Values are printed with one decimal in the English locale, so the decimal
            // separator is a dot.
            holder.distView.setText(String.format(Locale.ENGLISH, "%.1f%s", Float.valueOf(lxFlySetView.toDisplayAltitude(this.useMetric, (float) record.distance)), lxFlySetView.distanceUnitSuffix(this.useMetric)));
            holder.heightView.setText(String.format(Locale.ENGLISH, "%.1f%s", Float.valueOf(lxFlySetView.toDisplayAltitude(this.useMetric, (float) record.high)), lxFlySetView.distanceUnitSuffix(this.useMetric)));
            // Coordinates come from the drone position and are printed with six decimals.
            holder.latView.setText(String.format(Locale.ENGLISH, "%.6f", Double.valueOf(dronePos.lat)));
            holder.lonView.setText(String.format(Locale.ENGLISH, "%.6f", Double.valueOf(dronePos.lng)));
            holder.searchView.setClickable(this.clickable);
            holder.searchView.setAlpha(!this.clickable ? 0.3f : 1.0f);
        }
        // The first row hides its separator line.
        holder.lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Checks the view id, so only the search icon triggers the listener.
        if (v.getId() == R.id.flightLogViewSearch) {
            Object tag = v.getTag();
            if (tag instanceof LogManager.FlightRecord) {
                LogManager.FlightRecord record = (LogManager.FlightRecord) tag;
                OnSearchClickListener onSearchClickListener = this.listener;
                if (onSearchClickListener != null) {
                    onSearchClickListener.onSearchClick(this, record);
                }
            }
        }
    }
}
