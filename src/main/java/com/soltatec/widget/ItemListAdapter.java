/*
 * Base list adapter that keeps items in a List, guards each mutation with a private lock and then
 * calls notifyDataSetChanged so attached views refresh. Subclasses supply newView to create a row
 * and bindView to fill it; getView reuses a recycled row when one is given.
 */
package com.soltatec.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter implements Iterable<T> {
    protected final Context context;
    protected final LayoutInflater inflater;
    protected final List<T> objects;
    /**
     * Serializes changes to objects; reads such as getCount, getItem and containsItem do not take
     * it.
     */
    private final Object lock = new Object();

    public ItemListAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    public ItemListAdapter(Context context, List<T> objects) {
        this.context = context;
        // The string is the system-service name for the layout inflater, fetched from the
        // application context.
        this.inflater = (LayoutInflater) context.getApplicationContext().getSystemService("layout_inflater");
        // The given list is kept as is, so later changes made through the caller's reference also
        // change the adapter.
        this.objects = objects;
    }

    public void setItem(int pos, T item) {
        synchronized (this.lock) {
            this.objects.set(pos, item);
        }
        // Notification happens outside the lock, after the change is complete.
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        synchronized (this.lock) {
            this.objects.add(item);
        }
        notifyDataSetChanged();
    }

    public void addItem(int pos, T item) {
        synchronized (this.lock) {
            this.objects.add(pos, item);
        }
        notifyDataSetChanged();
    }

    public void addItems(Collection<T> items) {
        synchronized (this.lock) {
            this.objects.addAll(items);
        }
        notifyDataSetChanged();
    }

    public boolean containsItem(T item) {
        return this.objects.contains(item);
    }

    public void removeItem(T item) {
        synchronized (this.lock) {
            this.objects.remove(item);
        }
        notifyDataSetChanged();
    }

    public void removeItemPosition(int position) {
        synchronized (this.lock) {
            this.objects.remove(position);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        synchronized (this.lock) {
            this.objects.clear();
        }
        notifyDataSetChanged();
    }

    public void setItems(Collection<T> items) {
        synchronized (this.lock) {
            this.objects.clear();
            // Clear and add run under one lock so no other mutation can slip in between them.
            this.objects.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setItems(T... items) {
        // Arrays.asList gives a fixed view; its elements are copied into objects by setItems.
        setItems(Arrays.asList(items));
    }

    public void sort(Comparator<? super T> comparator) {
        synchronized (this.lock) {
            Collections.sort(this.objects, comparator);
        }
        notifyDataSetChanged();
    }

    public void reverse() {
        synchronized (this.lock) {
            Collections.reverse(this.objects);
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.objects.size();
    }

    public T getItem(int position) {
        return this.objects.get(position);
    }

    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items are added, removed, sorted
        // or reversed.
        return position;
    }

    public Iterator<T> iterator() {
        return this.objects.iterator();
    }

    public boolean isNotEmpty() {
        // isEmpty from BaseAdapter is based on getCount, so this is true once objects has any
        // item.
        return !isEmpty();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rv = convertView;
        // A new row is built only when no recycled view is passed in; binding runs for every call.
        if (rv == null) {
            rv = newView(parent);
        }
        bindView(position, rv, getItem(position));
        return rv;
    }

    protected abstract void bindView(int i, View view, T t);

    protected abstract View newView(ViewGroup viewGroup);
}
