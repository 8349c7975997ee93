/*
 * Generic list adapter that keeps its rows in a List and builds row views through two subclass
 * hooks. Each mutator changes the list inside a synchronized block on a private lock, then calls
 * notifyDataSetChanged outside that block so attached views redraw. getView reuses a recycled row
 * when one is passed, creates one through newView only when none is, and then always fills it with
 * bindView. Reads such as getCount, getItem, containsItem and iterator do not take the lock.
 */
package com.soltatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter implements Iterable<T> {

    private final Object lock = new Object();
    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * The list passed to the constructor is stored by reference, so this adapter and its caller
     * share the same instance.
     */
    protected final List<T> objects;

    public BaseAdapter(Context context, List<T> objects) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.objects = objects;
    }

    public BaseAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public void setItem(int position, T item) {
        synchronized (lock) {
            objects.set(position, item);
        }
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        synchronized (lock) {
            objects.add(item);
        }
        notifyDataSetChanged();
    }

    public void addItem(int position, T item) {
        synchronized (lock) {
            objects.add(position, item);
        }
        notifyDataSetChanged();
    }

    public void addItems(Collection<T> objects) {
        synchronized (lock) {
            this.objects.addAll(objects);
        }
        notifyDataSetChanged();
    }

    public boolean containsItem(T item) {
        return this.objects.contains(item);
    }

    /**
     * Removes the first element equal to item and does nothing when none matches; it still
     * notifies.
     */
    public void removeItem(T item) {
        synchronized (lock) {
            objects.remove(item);
        }
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position throws from the list before notifyDataSetChanged runs, so views are
     * not notified.
     */
    public void removeItemPosition(int position) {
        synchronized (lock) {
            objects.remove(position);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        synchronized (lock) {
            objects.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * The same list instance is cleared and refilled rather than replaced. If the argument is this
     * adapter's own list, the clear empties it first and the adapter ends empty.
     */
    public void setItems(Collection<T> objects) {
        synchronized (lock) {
            this.objects.clear();
            this.objects.addAll(objects);
        }
        notifyDataSetChanged();
    }

    public void setItems(T... objects) {
        // Arrays.asList wraps the varargs as a fixed-size list that is only read by addAll, so the
        // adapter's own list stays resizable.
        this.setItems(Arrays.asList(objects));
    }

    public void sort(Comparator<? super T> comparator) {
        synchronized (lock) {
            Collections.sort(objects, comparator);
        }
        notifyDataSetChanged();
    }

    public void reverse() {
        synchronized (lock) {
            Collections.reverse(objects);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    /**
     * Ids are row positions, so an item's id changes whenever items before it are added, removed,
     * sorted or reversed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Iterator<T> iterator() {
        return objects.iterator();
    }

    public boolean isNotEmpty() {
        // isEmpty is inherited from the platform adapter and is based on getCount.
        return !isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent);
        }
        bindView(position, convertView);
        return convertView;
    }

    /**
     * Fills a row, fresh from newView or recycled, with the item at position; it must set every
     * field, since a recycled row still shows its previous item.
     */
    protected abstract void bindView(int position, View convertView);

    /**
     * Called only when no recycled row is available, and its result goes straight to bindView.
     */
    protected abstract View newView(ViewGroup parent);
}
