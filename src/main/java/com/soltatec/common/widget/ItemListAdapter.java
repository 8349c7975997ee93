/*
 * Backs an AdapterView with a list of items and leaves the row layout to subclasses through
 * newView and bindView. Each mutating method changes the list inside a synchronized block on a
 * private lock, then calls notifyDataSetChanged outside that block so attached views redraw.
 * getView reuses a recycled row when one is given, creates one through newView otherwise, and then
 * binds the item at that position.
 */
package com.soltatec.common.widget;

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

/**
 * Adaptador que dibuja ítems de la clase {@code T}.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter implements Iterable<T> {
    //----------------------------------------------------------------------------------------------

    private final Object lock = new Object();
    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * The constructor's list is kept, not copied. Changes made through the adapter appear in the
     * caller's list, and direct changes by the caller are seen by getCount and getItem at once but
     * are not redrawn until notifyDataSetChanged.
     */
    protected final List<T> objects;
    //----------------------------------------------------------------------------------------------

    public ItemListAdapter(Context context, List<T> objects) {
        this.context = context;
        // The inflater comes from the application context, so it does not carry the Activity's
        // theme.
        this.inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.objects = objects;
    }
    //----------------------------------------------------------------------------------------------

    public ItemListAdapter(Context context) {
        // Starts from an empty ArrayList, which supports all the mutating methods below.
        this(context, new ArrayList<>());
    }
    //----------------------------------------------------------------------------------------------

    public void setItem(int position, T item) {
        synchronized (lock) {
            // Replaces in place, so the count stays the same; position must lie within
            // 0..getCount()-1.
            this.objects.set(position, item);
        }

        notifyDataSetChanged();
    }
    //----------------------------------------------------------------------------------------------

    public void addItem(T item) {
        synchronized (lock) {
            this.objects.add(item);
        }

        notifyDataSetChanged();
    }
    //----------------------------------------------------------------------------------------------

    public void addItem(int position, T item) {
        synchronized (lock) {
            this.objects.add(position, item);
        }

        notifyDataSetChanged();
    }
    //----------------------------------------------------------------------------------------------

    public void addItems(Collection<T> items) {
        synchronized (lock) {
            this.objects.addAll(items);
        }

        notifyDataSetChanged();
    }
    //----------------------------------------------------------------------------------------------

    public boolean containsItem(T item) {
        return this.objects.contains(item);
    }
    //----------------------------------------------------------------------------------------------

    public void removeItem(T item) {
        synchronized (lock) {
            // Removes only the first element equal to item, and later duplicates stay. This calls
            // remove(Object) even when T is Integer, because the parameter is typed T.
            this.objects.remove(item);
        }

        notifyDataSetChanged();
    }
    //----------------------------------------------------------------------------------------------

    public void removeItemPosition(int position) {
        synchronized (lock) {
            // Removes by index; later items shift down one position, and their getItemId values
            // change with them.
            this.objects.remove(position);
        }

        notifyDataSetChanged();
    }
    //----------------------------------------------------------------------------------------------

    public void clearItems() {
        synchronized (lock) {
            this.objects.clear();
        }

        notifyDataSetChanged();
    }
    //----------------------------------------------------------------------------------------------

    public void setItems(Collection<T> items) {
        synchronized (lock) {
            // Clearing and refilling form one change with one notifyDataSetChanged, so views
            // redraw once for the whole replacement.
            this.objects.clear();
            this.objects.addAll(items);
        }

        notifyDataSetChanged();
    }
    //----------------------------------------------------------------------------------------------

    public void setItems(T... items) {
        // Arrays.asList only wraps the array; setItems copies its elements into the list.
        setItems(Arrays.asList(items));
    }
    //----------------------------------------------------------------------------------------------

    /**
     * Ordena los objetos usando el tipo de ordenación especificado.
     */
    public void sort(Comparator<? super T> comparator) {
        synchronized (lock) {
            // Collections.sort is stable, so items that compare equal keep their current relative
            // order.
            Collections.sort(objects, comparator);
        }

        notifyDataSetChanged();
    }
    //----------------------------------------------------------------------------------------------

    public void reverse() {
        synchronized (lock) {
            Collections.reverse(objects);
        }

        notifyDataSetChanged();
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public int getCount() {
        return objects.size();
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift after inserts, removals, sorts and reverses.
        return position;
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public Iterator<T> iterator() {
        return objects.iterator();
    }
    //----------------------------------------------------------------------------------------------

    public boolean isNotEmpty() {
        // BaseAdapter.isEmpty is true when getCount() is 0.
        return !isEmpty();
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // newView runs only when no recycled row is offered, so setup done there happens once
            // per created row.
            view = newView(parent);
        }

        // bindView runs on every call, for new and recycled rows alike, so it has to set every
        // field the row shows; otherwise a reused row keeps the previous item's values.
        bindView(position, view, getItem(position));
        return view;
    }
    //----------------------------------------------------------------------------------------------

    /**
     * Se ejecuta una sola vez por cada vista fila creada.
     */
    protected abstract View newView(ViewGroup parent);
    //----------------------------------------------------------------------------------------------

    /**
     * Se ejecuta cada vez que se muestra una fila, nueva o reutilizada.
     */
    protected abstract void bindView(int position, View view, T item);
    //----------------------------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------------------------
