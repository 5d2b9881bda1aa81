/*
 * Turns text from a subclass's getItemText into row views for a wheel and keeps the list of
 * data-set observers. Each row is either a centred TextView made in code or a view inflated from
 * itemResourceId. getTextView then finds the TextView that receives the text. Subclasses call
 * notifyDataChangedEvent after changing their data so that registered wheels rebuild.
 */
package com.zalveno.qdguanghan.ui.kankan.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose rows are text: a plain TextView, or a layout (setItemResource) holding the
 * TextView named by setItemTextResource.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    /**
     * Sentinel for itemResourceId: build a plain centred TextView in code instead of inflating a
     * layout.
     */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    /**
     * Sentinel for itemTextResourceId: the row itself is used as the TextView.
     */
    protected static final int NO_RESOURCE = 0;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    /**
     * Created on the first registration.
     */
    private List<DataSetObserver> observers;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = TEXT_VIEW_ITEM_RESOURCE;
        this.itemTextResourceId = NO_RESOURCE;
    }

    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public int getItemResource() {
        return itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public int getItemTextResource() {
        return itemTextResourceId;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index gives null rather than a row.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = createView(parent);
        }
        TextView textView = getTextView(convertView);
        if (textView != null) {
            CharSequence text = getItemText(index);
            // A null text is shown as empty.
            textView.setText(text == null ? "" : text);
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(parent);
        }
        TextView textView = getTextView(convertView);
        if (textView != null) {
            textView.setText("");
        }
        return convertView;
    }

    private View createView(ViewGroup parent) {
        if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            return view;
        }
        // Inflated with the parent so its layout parameters are resolved, but not attached; the
        // caller adds it.
        return inflater.inflate(itemResourceId, parent, false);
    }

    private TextView getTextView(View view) {
        // With a layout resource but no text id, a row whose root is not a TextView gets null
        // here, and its text is never set.
        if (itemTextResourceId == NO_RESOURCE && view instanceof TextView) {
            return (TextView) view;
        }
        if (itemTextResourceId != NO_RESOURCE) {
            // findViewById gives null when the id is absent, and then no text is set.
            return (TextView) view.findViewById(itemTextResourceId);
        }
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new ArrayList<DataSetObserver>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * Tells every registered observer; nothing happens before the first registration.
     */
    protected void notifyDataChangedEvent() {
        if (observers != null) {
            for (DataSetObserver observer : observers) {
                observer.onChanged();
            }
        }
    }
}
